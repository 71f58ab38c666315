/*
 * Style resource ids as compile-time int constants, covering a theme and the default Button,
 * ScrollView and TextView styles named by their fields. Because the values are inlined into
 * callers, every caller must be recompiled if a value changes.
 */
package app.core;

public final class StyleIds {
	public static final int Theme = 2131165190;
	public static final int Widget_Button = 2131165184;
	public static final int Widget_ScrollView = 2131165188;
	public static final int Widget_TextView = 2131165189;
	/**
	 * The styles from here on are named only by their id, so their role is not visible from this
	 * class.
	 */
	public static final int STYLE_7F07000F = 2131165199;
	public static final int STYLE_7F070007 = 2131165191;
	public static final int STYLE_7F070008 = 2131165192;
	public static final int STYLE_7F07000A = 2131165194;
	public static final int STYLE_7F070009 = 2131165193;
	public static final int STYLE_7F070002 = 2131165186;
	public static final int STYLE_7F070001 = 2131165185;
	public static final int STYLE_7F070003 = 2131165187;
	public static final int STYLE_7F07000B = 2131165195;
	public static final int STYLE_7F07000C = 2131165196;
	public static final int STYLE_7F07000D = 2131165197;
	public static final int STYLE_7F07000E = 2131165198;

}
