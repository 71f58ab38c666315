/*
 * A generic control for a window. It covers position, size, depth and alpha getters, byte data for
 * a string argument, enable and visibility switches, and the property lookup inherited from
 * GenericControl. FLAG_NONE is zero.
 */
package app.core;

public interface WindowControl extends GenericControl {

    public void setPosition(final int newX, final int newY);

    public void setSize(final int w, final int h);

    @Override
    public Object getProperty(final int key, final Object value);

    public byte[] getBytes(final String a1);

    public int getX();

    public int getY();

    public int getWidth();

    public int getHeight();

    public int getDepth();

    public int getAlpha();

    public void setEnabled(final boolean enable);

    public void setVisible(final boolean visible);

    public static final int FLAG_NONE = 0;
}
