/*
 * Connection that creates, sends and receives envelopes, counts the segments an envelope needs and
 * can register a listener for arrivals. The type constants are implicitly static and final, as
 * every interface field is.
 */
package app.core;

/**
 * Message connection; the type constants name the message kinds newMessage may take.
 */
public interface MessageConnection extends CloseableConnection {
    public static String TYPE_TEXT = "text";
    public static String TYPE_BINARY = "binary";
    public static String TYPE_MULTIPART = "multipart";
    
	
    public abstract void send(Envelope envelope);
	
	public abstract void setMessageListener(MessageListener listener);
	
	public abstract Envelope newMessage(String type);
	
	public abstract int numberOfSegments(Envelope envelope);
	
	public abstract Envelope receive();
	
	public abstract Envelope newMessage(String type, String address);
	
}
