/*
 * Base for drawable layers: holds a position changed by setPosition or moveBy, a size that
 * subclasses write through the protected width and height, and a visibility flag that starts true.
 * Subclasses supply paintTo.
 */
package app.core;

import java.io.InputStream;

public abstract class Layer {

    private int x;
    private int y;
    /**
     * Protected so subclasses such as AnimatedSprite can set the frame size directly, while the
     * getters stay final.
     */
    protected int width;
    protected int height;
    private boolean visible = true;
 
    public static final InputStream loadResource( Class type, String name) {
        return AppContext.getResourceAsStream(name);
    }

    public void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
    }

    public void moveBy(int offsetX, int offsetY) {
        // Offsets add to the current position, so moveBy(2, -1) from (5, 5) ends at (7, 4).
        x+=offsetX;
        y+=offsetY;
    }

    public abstract void paintTo(Graphics graphics);

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }
    
    public final int getX() {
        return x;
    }

    public final int getY(){
        return y;
    }
    
    public final boolean isVisible() {
        return visible;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
