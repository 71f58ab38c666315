/*
 * Layer for a sprite built from a sheet with a frame size and starting frame, with per-frame
 * rectangles, timing and a collision box. In this class paintTo draws nothing, each size and
 * collision getter returns 0, and the constructor and setters keep none of their arguments, so
 * width and height stay at Layer's default of 0.
 */
package app.core;

import java.io.InputStream;

public class Sprite extends Layer {

    public Sprite(int frameWidth, int frameHeight, BitmapImage sheet, int currentFrameX, int currentFrameY) {
    }

    public static final InputStream openResource(Class type, String name) {
        return AppContext.getResourceAsStream(name);
    }

    public void setSpriteOffset(int x, int y) {
        
    }

    /**
     * Returns 0 for any point.
     */
    public int collidesWith(int x, int y) {
        return 0;
    }

    public int getFrameWidth(int frame) {
        return 0;
    }

    public int getFrameHeight(int frame) {
        return 0;
    }

    public void setFrameRect(int n, int frameX, int frameY, int frameWidth, int frameHeight) {
        
    }

    public void setFrameImage(BitmapImage sheet, int color, int alphaWeight) {
        
    }

    public void setFrameTick(int n, int minTicks, int maxTick) {
        
    }

    @Override
    public final void paintTo(Graphics graphics) {
        
    }

    public final int getCollisionX() {
        return 0;
    }

    public final int getCollisionY() {
        return 0;
    }

    public final int getCollisionWidth() {
        return 0;
    }

    public final int getCollisionHeight() {
        return 0;
    }

}
