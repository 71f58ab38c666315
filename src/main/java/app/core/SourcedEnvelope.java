package app.core;

/**
 * Envelope that also carries a source string.
 */
public interface SourcedEnvelope extends Envelope {

    public abstract void setSource(String s);

    public abstract String getSource();

}
