/*
 * Full-screen text entry built on ListBase, taking a title, initial text, maximum size and
 * constraint flags such as those defined in TextField. Its editing calls work on character arrays
 * or strings at given positions. In this class each getter returns 0 or null and each setter
 * stores nothing, so no text is held between calls; openResource forwards names to AppContext.
 */
package app.core;

import java.io.InputStream;

public class TextEditor extends ListBase {
    public TextEditor(String title, String text, int maxSize, int constraints) {
    }

    public static final InputStream openResource(Class type, String name) {
        return AppContext.getResourceAsStream(name);
    }

    public void setInputBounds(int w, int h) {
        
    }

    @Override
    public void setOverlay(TextHolder overlay) {
        
    }

    public void insertChars(char[] sourceChars, int count, int offset, int pos) {
        
    }

    public int getCaretPosition(int type) {
        return 0;
    }

    public void setCaretPosition(int position) {
        
    }

    @Override
    public void setTitle(String title) {
        
    }

    public void appendText(String s) {
        
    }

    public int indexOfChars(char[] mainChars) {
        return 0;
    }

    public void replaceChars(char[] sourceChars, int count, int offset) {
        
    }

    public int getCharCount() {
        return 0;
    }

    public int getCapacity() {
        return 0;
    }

    public int getMaxSize() {
        return 0;
    }

    public String getString() {
        return null;
    }

    public void insertString(String text, int position) {
        
    }

    public void setString(String text) {
        
    }

    public int size() {
        return 0;
    }

}
