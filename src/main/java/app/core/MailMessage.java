/*
 * Envelope for a mail-style message that adds a subject, a body, named headers that may carry
 * several values, attachments looked up by name, recipients and a send call. It declares
 * getAddress and setAddress again with the same signatures as Envelope, which changes nothing for
 * implementers.
 */
package app.core;

public interface MailMessage extends Envelope {
	
	public abstract void addAttachment(MessagePart messagepart);

	public abstract String[] getHeaders(String s);

	public abstract String getHeader(String s);

	public abstract MessagePart getAttachment(String s);

	public abstract void removeHeader(String s);

	public abstract boolean hasAttachment(String s);

	public abstract boolean hasHeader(String s);

	public abstract void removeAttachment(String s);

	public abstract boolean containsAttachment(MessagePart messagepart);

	public abstract String getAddress();

	public abstract String getSubject();

	public abstract MessagePart[] getAttachments();

	public abstract String getBody();
	
	public abstract void send();

	public abstract boolean addRecipient(String s, String s1);

	public abstract boolean addHeader(String s, String s1);

	public abstract void setAddress(String s);

	public abstract void setHeader(String s, String s1);

	public abstract void setSubject(String s);
	
}
