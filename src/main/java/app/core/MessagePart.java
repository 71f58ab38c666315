/*
 * Attachment value whose three constructors keep none of their arguments, so every getter returns
 * null or zero regardless of how the part was built.
 */
package app.core;

import java.io.InputStream;

public class MessagePart {

	public MessagePart(InputStream inputstream, String s, String s1, String s2, String s3) {}
	
	public MessagePart(byte abyte0[], int i, int j, String s, String s1, String s2, String s3) {}
	
	public MessagePart(byte abyte0[], String s, String s1, String s2, String s3) {}

	/**
	 * Ignores the class argument and resolves the name through AppContext alone.
	 */
	public static final InputStream getResourceAsStream(Class c, String s) {
		return AppContext.getResourceAsStream(s);
	}
	
	public String getEncoding() {
		return null;
	}

	public int getLength() {
		return 0;
	}
	
	public byte[] getData() {
		return null;
	}

	public InputStream getStream() {
		return null;
	}

	public String getFileName() {
		return null;
	}

	public String getContentType() {
		return null;
	}

	public String getContentId() {
		return null;
	}

}
