/*
 * Abstract Screen base for list-style screens; it adds only a resource lookup through AppContext.
 */
package app.core;

import java.io.InputStream;

public abstract class ListBase extends Screen {
    
    public static InputStream openResource(Class type, String name) {
        return AppContext.getResourceAsStream(name);
    }
}
