/*
 * Base type for form entries, with default label, layout, padding, minimum size and command
 * members, plus the shared layout and alignment constants. The default getters report 0 or null
 * and the setters store nothing. loadResource forwards a path to AppContext.
 */
package app.core;

import java.io.InputStream;

public abstract class FormItem {
    public void setPreferredSize(int width, int height) {
    }
    public void addCommand(MenuCommand cmd) {
    }
    public void setItemListener(ItemListener listener) {
    }
    public void setLabel(String label) {
    }
    public void removeCommand(MenuCommand cmd) {
    }
    public void setDefaultCommand(MenuCommand cmd) {
    }
    public void setLayout(int layout) {
    }
    public String getLabel() {
        return null;
    }
    public int getLayout() {
        return 0;
    }
    public int getPaddingWidth() {
        return 0;
    }
    public int getPaddingHeight() {
        return 0;
    }
    public void invalidate2() {
    }
    public int getMinimumHeight() {
        return 0;
    }
    public int getMinimumWidth() {
        return 0;
    }

    /**
     * The type argument is ignored; only the path reaches AppContext.
     */
    public static InputStream loadResource(Class type, String path) {
        return AppContext.getResourceAsStream(path);
    } public static final int ALIGN_DEFAULT = 0;
    /**
     * Alignment codes are plain values 0 to 3, not bits, so they are compared rather than
     * combined.
     */
    public static final int ALIGN_TOP = 1;
    public static final int ALIGN_BOTTOM = 2;
    public static final int ALIGN_VCENTER = 3;
    /**
     * Layout values are bit flags meant to be OR-ed; for example LAYOUT_NEWLINE_BEFORE |
     * LAYOUT_EXPAND_X gives 0x1100.
     */
    public static final int LAYOUT_NEWLINE_BEFORE = 0x0100;
    public static final int LAYOUT_NEWLINE_AFTER = 0x0200;
    public static final int LAYOUT_TOP_PAD = 0x0010;
    public static final int LAYOUT_BOTTOM_PAD = 0x0020;
    /**
     * 0x0030 equals TOP_PAD | BOTTOM_PAD (0x0010 | 0x0020), so a test for either single bit also
     * matches it.
     */
    public static final int LAYOUT_MIDDLE_PAD = 0x0030;
    public static final int LAYOUT_SHRINK_X    = 0x0400;
    public static final int LAYOUT_SHRINK_Y    = 0x0800;
    public static final int LAYOUT_EXPAND_X    = 0x1000;
    public static final int LAYOUT_EXPAND_Y    = 0x2000;
    public static final int LAYOUT_CENTER      = 0x4000;
    /**
     * Kinds are plain values 0 to 2.
     */
    public static final int KIND_PLAIN = 0x0000;
    public static final int KIND_MIN   = 0x0001;
    public static final int KIND_MAX   = 0x0002;

}
