/*
 * Provides a base item type that only subclasses can construct, with five marker constants that
 * are all null and an accepts check that returns false for any manager.
 */
package app.core;

import java.io.InputStream;

public class Item {

    public static final Item MARKER_0 = null;
    public static final Item MARKER_1 = null;
    public static final Item MARKER_2 = null;
    public static final Item MARKER_3 = null;
    public static final Item MARKER_4 = null;

    protected Item() {
    }

    public boolean accepts(ScreenManager manager) {
        return false;
    }

    public static final InputStream loadResource(Class cls, String resource) {
        return AppContext.getResourceAsStream(resource);
    }
}
