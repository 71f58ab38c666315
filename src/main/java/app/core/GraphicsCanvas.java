/*
 * Canvas base over BaseCanvas that records at construction whether drawing is buffered, and
 * defines single-bit FLAG_ constants named after their values. paint draws nothing and getGraphics
 * returns null here; loadResource forwards the name to AppContext.
 */
package app.core;

import java.io.InputStream;

public abstract class GraphicsCanvas extends BaseCanvas {


    
    /**
     * Set once by the constructor; nothing here changes it later.
     */
    private boolean buffered;

    @Override
    public void paint(Graphics g) {
        
    }

    protected GraphicsCanvas(boolean buffered) {
        this.buffered = buffered;
    }

    
    protected Graphics getGraphics() {
        return null;
    }
    
    /**
     * Each flag is one distinct bit, so they can be combined with |.
     */
    public static final int FLAG_2 = 2;
    public static final int FLAG_64 = 64;
    public static final int FLAG_4 = 4;
    public static final int FLAG_32 = 32;
    public static final int FLAG_256 = 256;
    public static final int FLAG_512 = 512;
    public static final int FLAG_1024 = 1024;
    public static final int FLAG_2048 = 2048;
    public static final int FLAG_4096 = 4096;

    public int getWidthHint() {
        return 0;
    }

    public static final InputStream loadResource(Class type, String name) {
        return AppContext.getResourceAsStream(name);
    }

    public void repaintAll() {
        
    }

    public void setClip(int regionX, int regionY, int regionWidth, int regionHeight) {
        
    }

}
