/*
 * Loads a named resource through AppContext; the class argument is ignored.
 */
package app.core;

public class ResourceLoader2 {
    
    public static final java.io.InputStream openResource(Class cla, String str) {
        return AppContext.getResourceAsStream(str);
    }

}
