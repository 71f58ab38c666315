package app.core;

/**
 * Message connection holding parts; the type constants name the part kinds createPart may take.
 */
public interface MultiPartMessage extends CloseableConnection {
    public static String TYPE_TEXT = "text";
    public static String TYPE_BINARY = "binary";
    public static String TYPE_MULTIPART = "multipart";
    
	
    public abstract void addPart(Envelope envelope);
	
	public abstract void addListener(MultiPartListener multipartlistener);
	
	public abstract Envelope getPart(String s);
	
	public abstract int indexOf(Envelope envelope);
	
	public abstract Envelope getFirstPart();
	
	public abstract Envelope createPart(String s, String s1);
	
}
