/*
 * Holds thirty-four integer constants whose values form one unbroken run with no value repeated,
 * listed out of numeric order, two of them with plain names. As static final ints set by literals
 * they are compile-time constants, copied into each class that reads them, so a changed value
 * reaches those classes only once they are recompiled.
 */
package app.core;

public final class DrawableResources {
	
    public static final int drawable_7f020014 = 2130837524;
    public static final int drawable_7f02000e = 2130837518;
    public static final int drawable_7f020002 = 2130837506;
    public static final int drawable_7f02000d = 2130837517;
    public static final int drawable_7f020011 = 2130837521;
    public static final int drawable_7f02001c = 2130837532;
    /**
     * Lowest value in the run; drawable_7f020021 holds the highest, and every value between them
     * belongs to exactly one constant here.
     */
    public static final int background = 2130837504;
    public static final int drawable_7f020004 = 2130837508;
    public static final int drawable_7f02001d = 2130837533;
    public static final int drawable_7f020009 = 2130837513;
    public static final int drawable_7f02001f = 2130837535;
    public static final int drawable_7f020003 = 2130837507;
    public static final int drawable_7f020005 = 2130837509;
    public static final int drawable_7f020012 = 2130837522;
    public static final int drawable_7f02000f = 2130837519;
    public static final int drawable_7f02001e = 2130837534;
    public static final int drawable_7f02001b = 2130837531;
    public static final int drawable_7f020010 = 2130837520;
    public static final int drawable_7f020016 = 2130837526;
    public static final int drawable_7f020021 = 2130837537;
    public static final int drawable_7f02000b = 2130837515;
    public static final int drawable_7f02001a = 2130837530;
    public static final int drawable_7f020020 = 2130837536;
    public static final int drawable_7f020019 = 2130837529;
    public static final int drawable_7f020018 = 2130837528;
    public static final int drawable_7f020007 = 2130837511;
    public static final int drawable_7f02000c = 2130837516;
    /**
     * Lies inside the run: drawable_7f020016 holds the value one below and drawable_7f020018 the
     * value one above.
     */
    public static final int icon = 2130837527;
    public static final int drawable_7f020013 = 2130837523;
    public static final int drawable_7f02000a = 2130837514;
    public static final int drawable_7f020008 = 2130837512;
    public static final int drawable_7f020006 = 2130837510;
    public static final int drawable_7f020001 = 2130837505;
    public static final int drawable_7f020015 = 2130837525;

}
