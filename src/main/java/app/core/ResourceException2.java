/*
 * A checked exception with an optional message, plus a static helper that fetches a named resource
 * stream through AppContext.
 */
package app.core;

import java.io.InputStream;

public class ResourceException2 extends Exception {
    
    public ResourceException2() {
        super();
    }
    
    public ResourceException2(String message) {
        super(message);
    }
    
    public static final InputStream openResource(Class resourceClass, String resourceName) {        
        return AppContext.getResourceAsStream(resourceName);
    }
    
}
