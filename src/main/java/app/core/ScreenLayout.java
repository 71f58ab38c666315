/*
 * Screen constants for an 800 by 480 display, plus positions derived from them by shifts and
 * integer division; implementing classes can read them without qualification. Example: col2X is
 * (800 << 1) / 3 = 533 and row3Y is 480 * 3 / 4 - 40 = 320.
 */
package app.core;

public interface ScreenLayout {

    public static final int screenWidth = 800;
    public static final int screenHeight = 480;

    public final static int centerX = screenWidth >> 1;
    public final static int centerY = screenHeight >> 1;
    public final static int quarterW = screenWidth >> 2;

    public final static int row3Y = (screenHeight * 3) / 4 - 40;

    public final static int col1X = (screenWidth >> 2);
    public final static int col2X = (screenWidth << 1) / 3;

    public final static int row2Y = centerY;

    public final static int row4Y = screenHeight - 9;
    public final static int row5Y = screenHeight - 20;

    public final static int col4X = centerX + 120;

    public final static int menu1Y = screenHeight - 50;

    public final static int col7X = screenWidth - 55 - 16;
    public final static int col8X = centerX - 150 - 20;

    /**
     * These sit 170 pixels either side of centre: 240 - 170 = 70 and 240 + 170 = 410.
     */
    public final static int row6Y = centerY - 150 - 20;
    public final static int row7Y = centerY + 150 + 20;
}
