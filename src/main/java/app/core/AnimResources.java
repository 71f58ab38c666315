/*
 * Distinct, gap-free integer constants; as compile-time constants they are copied into each
 * reading class.
 */
package app.core;

public final class AnimResources {
	
    public static final int anim_7f0a0004 = 2131361796;
    public static final int anim_7f0a0000 = 2131361792;
    public static final int anim_7f0a0003 = 2131361795;
    public static final int anim_7f0a0001 = 2131361793;
    public static final int anim_7f0a0002 = 2131361794;
}
