/*
 * A control that records into a chosen output stream or named file. It takes bytes one at a time,
 * with open, flush, commit and reset steps around them.
 */
package app.core;

import java.io.OutputStream;

public interface RecordControl extends Control {

    public abstract void setOutputStream(OutputStream outputStream);

    public abstract void setFileName(String string);

    public abstract int writeByte(int b);

    public abstract void commit();

    public abstract void open();

    public abstract void flush();

    public abstract String getContentType();

    public abstract void reset();
}
