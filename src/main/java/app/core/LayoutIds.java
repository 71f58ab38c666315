/*
 * Holds one layout resource id as a compile-time int constant.
 */
package app.core;

public final class LayoutIds {
	public static final int LAYOUT_7F040000 = 2130968576;

}
