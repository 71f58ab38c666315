package app.core;

/**
 * Notified with the message it concerns.
 */
public interface MultiPartListener {
	
	public abstract void onMessage(MessageConnection connection);

}
