/*
 * Form text input whose constraints argument packs one input kind and several modifier flags into
 * a single int. Its editing calls match TextEditor's. In this class getters return 0 or null and
 * setters keep nothing.
 */
package app.core;

import java.io.InputStream;

public class TextField extends FormItem {
    public TextField(String label, String text, int maxSize, int constraints) {
    }
    public static final InputStream loadResource( Class type, String path) {
        return AppContext.getResourceAsStream(path);
    }
    public void setInputBounds(int w, int h) {
        
    }
    public void insertChars(char[] sourceChars, int position, int offset, int type) {
        
    }
    public int getCaretPosition(int n) {
        return 0;
    }
    public void setCaretPosition(int position) {
        
    }
    public void appendText(String s) {
        
    }
    public int indexOfChars(char[] substr) {
        return 0;
    }
    public void replaceChars(char[] sourceChars, int expectedLength, int offset) {
        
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
    public void insertString(String text, int offset) {
        
    }
    public void setString(String text) {
        
    }
    public int size() {
        return 0;
    }
    /**
     * The low 16 bits hold one input kind from 0 to 5; these are values, not bits, so compare them
     * after masking with CONSTRAINT_MASK.
     */
    public static final int ANY = 0x0000;
    public static final int EMAIL = 0x0001;
    public static final int NUMERIC = 0x0002;
    public static final int PHONE = 0x0003;
    public static final int URL = 0x0004;
    public static final int DECIMAL = 0x0005;
    /**
     * Modifier flags sit above the mask, one bit each, and are OR-ed onto a kind; for example
     * NUMERIC | PASSWORD is 0x10002, and masking with 0xFFFF gives back NUMERIC.
     */
    public  static final int PASSWORD         = 0x10000;
    public static final int UNEDITABLE = 0x20000;
    public static final int SENSITIVE = 0x40000;
    public static final int NON_PREDICTIVE = 0x80000;
    public  static final int INITIAL_CAPS_SENTENCE = 0x100000;
    public  static final int INITIAL_CAPS_WORD = 0x200000;
    public static final int CONSTRAINT_MASK = 0xFFFF;



}
