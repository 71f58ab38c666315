/*
 * Declares a write call for raw bytes, plus negative byte result codes: END -1, BUSY -2 and
 * NOT_READY -3, then one lower for each code down to TIMEOUT -9.
 */
package app.core;

public interface ControlCodes extends Control {

    public abstract void write(byte[] charsToWrite);

    public static final byte CODE_END = -1;
    public static final byte CODE_BUSY = -2;
    public static final byte CODE_NOT_READY = -3; 
    public static final byte CODE_UNSUPPORTED_FORMAT = CODE_NOT_READY - 1;
    public static final byte CODE_IO_ERROR = CODE_NOT_READY - 2;
    public static final byte CODE_OUT_OF_MEMORY = CODE_NOT_READY - 3;
    public static final byte CODE_INVALID_ARGUMENT = CODE_NOT_READY - 4;
    public static final byte CODE_UNKNOWN = CODE_NOT_READY - 5;
    public static final byte CODE_TIMEOUT = CODE_NOT_READY - 6;
    static final byte CODE_BUFFER_SIZE = 60;
}
