/*
 * Form item carrying a label and text, with an optional appearance value and font. Here getText
 * and getFont return null, getPreferredHeight returns 0, and the setters store nothing;
 * loadResource passes the path to AppContext.
 */
package app.core;

import java.io.InputStream;

public class StringItem extends FormItem {
    public StringItem(String label, String text) {
    }
    public StringItem(String label, String text, int appearance) {
    }
    public static final InputStream loadResource( Class type, String path) {
        return AppContext.getResourceAsStream(path);
    }
    @Override
    public void setPreferredSize(int width, int height) {
        
    }
    public void setFont(TextStyle font) {
        
    }
    public TextStyle getFont() {
        return null;
    }
    public int getPreferredHeight() {
        return 0;
    }
    public String getText() {
        return null;
    }
    public void setText(String text) {
        
    }
    
 

}
