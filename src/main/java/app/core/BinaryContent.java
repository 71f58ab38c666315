/*
 * Envelope whose content is a byte array, read and replaced whole.
 */
package app.core;

public interface BinaryContent extends Envelope {

    public abstract byte[] getContent();

    public abstract void setContent(byte abyte0[]);
}
