package app.core;

/**
 * Notified with the connection a message arrived on.
 */
public interface MessageListener {
	
	/**
	 * The message itself is not passed; it has to be fetched from the connection.
	 */
	public abstract void onMessage(MessageConnection connection);

}
