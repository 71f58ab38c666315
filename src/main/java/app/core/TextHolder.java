/*
 * Holds a string that lists and editors take through setOverlay; here getString returns null and
 * the constructor and setString keep nothing.
 */
package app.core;

import java.io.InputStream;

public class TextHolder {
    public TextHolder(String initialText) {
    }

    public static final InputStream loadResource(Class type, String name) {
        return AppContext.getResourceAsStream(name);
    }

    public String getString() {
        return null;
    }

    public void setString(String text) {
        
    }

}
