/*
 * Draws one frame of a sprite sheet cut into a grid of equal cells, and steps through those frames
 * in a chosen order. setFrameGrid sets the cell size in Layer's width and height, checks that it
 * divides the sheet, and resets the order to 0..n-1. setSequence replaces that order, and
 * nextFrame, previousFrame and setFrameIndex move the cursor frameIndex through it, with
 * wrap-around for the first two. paintTo maps the current sequence entry to a cell, counting row
 * by row from the top left, and draws that cell at the layer position with the stored transform.
 * The overlap tests compare rectangles only.
 */
package app.core;

import java.io.InputStream;

public class AnimatedSprite extends Layer {
    public AnimatedSprite(BitmapImage image) {
        // The whole image becomes a single frame, a 1x1 grid.
        this(image, image.getWidth(), image.getHeight());
    }
    public AnimatedSprite(AnimatedSprite animatedSprite) {
        // Shares the other sprite's sheet and frame size, but the sequence restarts as the
        // identity order at step 0, and position and transform are not carried over.
        this(animatedSprite.sheet, animatedSprite.getWidth(), animatedSprite.getHeight());
    }
    /**
     * The type argument is ignored; only the name is passed to AppContext.
     */
    public static final InputStream openResource(Class type, String name) {
        return AppContext.getResourceAsStream(name);
    }
    private BitmapImage sheet;
    /**
     * Frame numbers in play order; setSequence and setFrameGrid keep each entry within
     * 0..getFrameCount()-1.
     */
    private int[] sequence;
    /**
     * A step within sequence, not a frame number; kept within 0..sequence.length-1.
     */
    private int frameIndex;
    /**
     * Passed unchanged to drawBitmapTransformed when painting.
     */
    private int transform;
    public void setFrameOffset(int frameOffsetX, int frameOffsetY) {
        
    }
    public void setFrameStep(int stepX, int stepY) {
        
    }
    public AnimatedSprite(BitmapImage image, int frameWidth, int frameHeight) {
        setFrameGrid(image, frameWidth, frameHeight);
    }
    public void setFrameGrid(BitmapImage image, int frameWidth, int frameHeight) {
        if(image==null)
            throw new NullPointerException();
        sheet=image;
        // Sizes must be positive before the modulo checks below, which would otherwise divide by
        // zero.
        if(frameWidth < 1 || frameHeight < 1)
            throw new IllegalArgumentException("invalid width or height ("+frameWidth+","+frameHeight+")");
        // For example, a 64-pixel-wide sheet accepts frame widths 16 or 32 but rejects 24.
        if(image.getWidth()%frameWidth!=0)
            throw new IllegalArgumentException("Image width "+image.getWidth()+" must be multiple of "+frameWidth);
        if(image.getHeight()%frameHeight!=0)
            throw new IllegalArgumentException("Image height "+image.getHeight()+" must be multiple of "+frameHeight);
        // These must be set before getFrameCount runs below, since it divides the sheet size by
        // them.
        width=frameWidth;
        height=frameHeight;
        // Resets to the identity order, at its first step. For example, a 2x2 grid gives the
        // sequence 0,1,2,3.
        sequence=new int[getFrameCount()];
        for(int i=0; i < sequence.length; ++i){
            sequence[i]=i;
        }
        frameIndex=0;
    }
    public final boolean overlapsImage(BitmapImage image, int x, int y, boolean pixelLevel) {
        // Bounds are inclusive, so rectangles that only share an edge count as overlapping: this
        // sprite at x=0 with width 10 overlaps an image at x=10, because 10 <= 0+10.
        return getX() <= x + image.getWidth() &&
                getY() <= y + image.getHeight() &&
                x <= getX()+getWidth() &&
                y <= getY()+getHeight();
    }

    public final boolean overlapsSprite(AnimatedSprite sprite, boolean pixelLevel) {
        // Same inclusive rectangle test, against another animated sprite's current position and
        // frame size.
        return getX() <= sprite.getX() + sprite.getWidth() &&
                getY() <= sprite.getY() + sprite.getHeight() &&
                sprite.getX() <= getX()+getWidth() &&
                sprite.getY() <= getY()+getHeight();
    }
    public final boolean overlapsSpriteBase(Sprite sprite, boolean pixelLevel) {
        // Same inclusive rectangle test, against a Sprite's position and size.
        return getX() <= sprite.getX() + sprite.getWidth() &&
                getY() <= sprite.getY() + sprite.getHeight() &&
                sprite.getX() <= getX()+getWidth() &&
                sprite.getY() <= getY()+getHeight();
    }
    public void setFrameIndex(int frameIndex) {
       // The valid range follows the sequence length, not the frame count, because the value
       // selects a step in the sequence.
       if(frameIndex < 0 || frameIndex >= sequence.length)
           throw new IndexOutOfBoundsException("Invalid frame "+frameIndex);
       this.frameIndex=frameIndex;
    }
    public void setFrameTransform(int transform) {
        this.transform=transform;
        
    }
    @Override
    public final void paintTo(Graphics graphics) {
        // Grid size from the sheet; for example, a 48x32 sheet with 16x16 frames has 3 columns and
        // 2 rows.
        int columns=sheet.getWidth()/getWidth();
        int rows=sheet.getHeight()/getHeight();
        // Translate the current step into the frame number to draw.
        int index=sequence[frameIndex];
        // First row: the column is the index itself and the source y is 0.
        if(index < columns){
            graphics.drawBitmapTransformed(sheet, index*getWidth(), 0, getWidth(),
                    getHeight(),transform,getX(),getY(),0);
        }else{
            // With 3 columns, index 5 gives (5+1)%3 = 0, the last-column case: column 2, row 6/3-1
            // = 1. Index 4 gives 2, so column 1, row 5/3 = 1.
            int columnNumber=(index+1)%columns;
            if(columnNumber==0){//last column
                graphics.drawBitmapTransformed(sheet, (columns-1)*getWidth(), ((index+1)/(columns)-1)*getHeight(),getWidth(),
                        getHeight(),transform,getX(),getY(),0);
            }else{//other columns
                graphics.drawBitmapTransformed(sheet, (columnNumber-1)*getWidth(), ((index+1)/(columns))*getHeight(),getWidth(),
                        getHeight(),transform,getX(),getY(),0);
            }
        }
    }
    public final int getFrameIndex() {
        return frameIndex;
    }
    public int getFrameCount() {
      // For example, a 64x32 sheet with 16x16 frames has 4*2 = 8 frames.
      return (sheet.getWidth()/getWidth())*(sheet.getHeight()/getHeight());
    }
    public int getSequenceLength() {
        return sequence.length;
    }
    public void nextFrame() {
        // Wraps to the first step after the last, so playback loops.
        frameIndex++;
        if(frameIndex >=sequence.length)
            frameIndex=0;
    }
    public void previousFrame() {
        // Wraps to the last step when stepping back from the first.
        frameIndex--;
        if(frameIndex <0)
            frameIndex=sequence.length-1;
    }
    public int getRefX() {
        return 0;
    }
    public int getRefY() {
        return 0;
    }
    public void setSequence(int[] newSequence) {
        // An empty sequence is refused because frameIndex 0 would have no step to read; a null
        // array throws NullPointerException on the length check.
        if(newSequence.length == 0)
            throw new IllegalArgumentException();
        for(int i=0; i < newSequence.length; ++i) {
            // Entries are frame numbers, so they are checked against the grid's frame count and
            // may repeat.
            if(newSequence[i] < 0 || newSequence[i]>=getFrameCount()){
                throw new ArrayIndexOutOfBoundsException("Invalid frame number "+newSequence[i]);
            }
        }
        // All entries are validated before the sequence is replaced, so a failure keeps the old
        // one. The array is copied, so later edits by the caller have no effect. The new sequence
        // starts at its first step.
        sequence=new int[newSequence.length];
        System.arraycopy(newSequence, 0, sequence, 0, newSequence.length);
        frameIndex=0;
    }
    public void setFrameBounds(int collX, int collY, int collWidth, int collHeight) {
        
    }
    public static final int FRAME_FIRST = 0;
    public static final int FRAME_COLUMN = 1;
    public static final int FRAME_ROW    = 2;
    public static final int FRAME_REVERSE= 3;
    public static final int FRAME_STILL = 4;
    public static final int FRAME_ANIMATE = 5;
    public static final int FRAME_SEQUENCE= 6;
    public static final int FRAME_LOOP    = 7;
}
