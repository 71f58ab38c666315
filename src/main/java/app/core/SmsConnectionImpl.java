package app.core;

import android.telephony.SmsManager;

/**
 * A client connection for "sms://number" URLs: it makes text messages and sends them through the
 * phone's SmsManager. It receives none.
 */
public class SmsConnectionImpl implements MessageConnection {

    private final String address;
    private MessageListener listener;

    public SmsConnectionImpl(String url) {
        address = url;
    }

    /**
     * @return a text message to the connection's number, or null for any other type
     */
    public Envelope newMessage(String type) {
        return newMessage(type, address);
    }

    /**
     * @return a text message to the given address, or null for any other type
     */
    public Envelope newMessage(String type, String address) {
        if (!TYPE_TEXT.equals(type)) {
            return null;
        }
        TextEnvelopeImpl message = new TextEnvelopeImpl();
        message.setAddress(address);
        return message;
    }

    /**
     * Sends a text message.
     */
    public void send(Envelope envelope) {
        // Only text envelopes can be sent; any other envelope throws ClassCastException.
        TextEnvelope message = (TextEnvelope) envelope;
        // A null service centre uses the default one, and null intents mean no sent or delivery
        // report comes back.
        SmsManager.getDefault().sendTextMessage(message.getAddress(), null, message.getText(), null, null);
    }

    /**
     * @return the number of SMS the text message takes
     */
    public int numberOfSegments(Envelope envelope) {
        // divideMessage splits the text at the SMS length limit, so the result is at least 1 for a
        // non-empty text.
        return SmsManager.getDefault().divideMessage(((TextEnvelope) envelope).getText()).size();
    }

    /**
     * A client connection is told of no incoming message, so the listener is only kept.
     */
    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    /**
     * @return null: a client connection receives no message
     */
    public Envelope receive() {
        return null;
    }

    public void close() {
        listener = null;
    }
}
