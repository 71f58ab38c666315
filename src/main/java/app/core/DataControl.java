/*
 * Declares a control that addresses cells and regions by x and y, reads cell text, writes raw
 * bytes and reports row, column and offset sizes. MODE_DEFAULT and MODE_NONE share the value 0, so
 * code cannot tell them apart.
 */
package app.core;

public interface DataControl extends Control {

    public abstract void setRegion(int x, int y);

    public abstract String getRegionName(int x, int y);

    public abstract int[] getRowSizes(int code);

    public abstract int getColumnCount(int code);

    public abstract int[] getColumnSizes(int code);

    public abstract boolean isReady();

    public abstract int writeBytes(byte[] data, int a, int l);

    public abstract void setCell(int x, int y, int a);

    public abstract String getCellText(int x, int y, int lengthCode);

    public abstract void clearCell(int x, int y, int a);

    public abstract int[] getOffsets(boolean endian);

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_NONE = 0;
}
