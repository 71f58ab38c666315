package app.core;

/**
 * Notified with the message it concerns.
 */
public interface MessageListener {
	
	public abstract void onMessage(MessageConnection connection);

}
