package app.core;

/**
 * Envelope that also carries a text string.
 */
public interface TextEnvelope extends Envelope {

    public abstract void setText(String s);

    /**
     * SmsConnectionImpl sends this value as the message body and counts segments from it.
     */
    public abstract String getText();

}
