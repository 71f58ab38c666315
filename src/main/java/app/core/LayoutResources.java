/*
 * Holds fifty-three integer constants whose values form one unbroken run with no repeats, though
 * declared out of numeric order. Being static final ints set by literals, they are compile-time
 * constants: the compiler copies each value into the classes that use it, and those classes keep
 * the old value until they are recompiled.
 */
package app.core;

public final class LayoutResources {

	/**
	 * Lowest value of the run; layout_7f0b0034 holds the highest, and the fifty-three constants
	 * cover every value between them once.
	 */
	public static final int layout_7f0b0000 = 2131427328;
	public static final int layout_7f0b0004 = 2131427332;
    /**
     * Holds the start plus seven, declared before the start plus three on the next line.
     */
    public static final int layout_7f0b0007 = 2131427335;
    public static final int layout_7f0b0003 = 2131427331;
    public static final int layout_7f0b0008 = 2131427336;
    public static final int layout_7f0b0009 = 2131427337;
    public static final int layout_7f0b000a = 2131427338;
    public static final int layout_7f0b000b = 2131427339;
    public static final int layout_7f0b000c = 2131427340;
    public static final int layout_7f0b000d = 2131427341;
    public static final int layout_7f0b000e = 2131427342;
    /**
     * Declared between the constants holding the start plus fourteen and plus fifteen, yet holds
     * the start plus thirty; declaration order here says nothing about value.
     */
    public static final int layout_7f0b001e = 2131427358;
    public static final int layout_7f0b000f = 2131427343;
    public static final int layout_7f0b0010 = 2131427344;
    public static final int layout_7f0b0011 = 2131427345;
    public static final int layout_7f0b0012 = 2131427346;
    public static final int layout_7f0b0013 = 2131427347;
    public static final int layout_7f0b0014 = 2131427348;
    public static final int layout_7f0b0015 = 2131427349;
    public static final int layout_7f0b0016 = 2131427350;
    public static final int layout_7f0b0017 = 2131427351;
    public static final int layout_7f0b0018 = 2131427352;
    public static final int layout_7f0b0019 = 2131427353;
    public static final int layout_7f0b001a = 2131427354;
    public static final int layout_7f0b001b = 2131427355;
    public static final int layout_7f0b001c = 2131427356;
    public static final int layout_7f0b001d = 2131427357;
    /**
     * Resumes at the start plus thirty-one, right after layout_7f0b001e by value, and climbs by
     * one per line up to layout_7f0b0034.
     */
    public static final int layout_7f0b001f = 2131427359;
    public static final int layout_7f0b0020 = 2131427360;
    public static final int layout_7f0b0021 = 2131427361;
    public static final int layout_7f0b0022 = 2131427362;
    public static final int layout_7f0b0023 = 2131427363;
    public static final int layout_7f0b0024 = 2131427364;
    public static final int layout_7f0b0025 = 2131427365;
    public static final int layout_7f0b0026 = 2131427366;
    public static final int layout_7f0b0027 = 2131427367;
    public static final int layout_7f0b0028 = 2131427368;
    public static final int layout_7f0b0029 = 2131427369;
    public static final int layout_7f0b002a = 2131427370;
    public static final int layout_7f0b002b = 2131427371;
    public static final int layout_7f0b002c = 2131427372;
    public static final int layout_7f0b002d = 2131427373;
    public static final int layout_7f0b002e = 2131427374;
    public static final int layout_7f0b002f = 2131427375;
    public static final int layout_7f0b0030 = 2131427376;
    public static final int layout_7f0b0031 = 2131427377;
    public static final int layout_7f0b0032 = 2131427378;
    public static final int layout_7f0b0033 = 2131427379;
    public static final int layout_7f0b0034 = 2131427380;
    /**
     * These last four fill the gaps left above: the start plus one, two, six and five, in that
     * order.
     */
    public static final int layout_7f0b0001 = 2131427329;
    public static final int layout_7f0b0002 = 2131427330;
    public static final int layout_7f0b0006 = 2131427334;
    public static final int layout_7f0b0005 = 2131427333;

}
