package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import java.io.InputStream;

/**
 * The Graphics class provides an API for 2D graphics on an Android Canvas.
 * Anchor values: 1 = horizontal center, 2 = vertical center, LEFT, RIGHT,
 * TOP and BOTTOM.
 */
public class Graphics {

    /**
     * Vertical positioning constant
     */
    public static final int BOTTOM = 32;
    /**
     * Flip: no flipping
     */
    public static final int TRANS_NONE = 0;
    /**
     * Flip: flip in vertical axis
     */
    public static final int TRANS_FLIP_V = 1;
    /**
     * Flip: same value as TRANS_FLIP_V
     */
    public static final int TRANS_FLIP_V_ALT = 1;
    /**
     * Flip: flip in horizontal axis
     */
    public static final int TRANS_FLIP_H = 2;

    /**
     * Flag value 64
     */
    public static final int FLAG_NEAREST = 64;

    /**
     * Anchor: horizontally positioned to the left
     */
    public static final int LEFT = 4;

    /**
     * Anchor: horizontally positioned to the right
     */
    public final static int RIGHT = 8;
    /**
     * Anchor: vertically positioned to the top
     */
    public final static int TOP = 16;
    private final static int MODE_FILL = 0;
    private final static int MODE_STROKE = 1;
    /**
     * Toggle canvas based transforms in drawBitmapTransformed (otherwise pixels are mirrored)
     */
    public static boolean useCanvasDraw = true;
    /**
     * Kept per instance, for its own canvas; pushScale stores a canvas.save() result here, setClip
     * restores to it before saving again, and popScale decrements it.
     */
    private int saveCount = -1;
    private int color;
    private byte blendMode;
    public Bitmap bitmap;
    public Canvas canvas;
    private int translateX = 0;
    private int translateY = 0;
    /**
     * Prevent the creation of temporary 1-char String objects
     */
    private char[] charBuffer;
    /**
     * Global Paint instance - Graphics primitives (drawing calls) are NOT to be
     * used by different Graphics class instances *concurrently*
     */
    private Paint paint;
    private TextStyle style;
    private RectF rectF;
    private Path path;
    /**
     * Canvas width
     */
    private int canvasWidth;
    /**
     * Canvas Height
     */
    private int canvasHeight;
    /**
     * Clip Start X position
     */
    private int clipX;
    /**
     * Clip Start Y Position
     */
    private int clipY;
    /**
     * Clip Width
     */
    private int clipWidth;
    /**
     * Clip Height
     */
    private int clipHeight;

    /**
     * Default constructor - used for self-drawn bitmaps
     */
    public Graphics() {

        init();

    }

    /**
     * Class constructor using an existing Canvas
     *
     * @param canvas the canvas to draw on
     */
    public Graphics(Canvas canvas) {

        setCanvas(canvas);

        init();
    }

    /**
     * Get a stream to a resource file. Obtain the associated resource stream
     * and return it.
     *
     * @param resource The name of the resource file.
     * @param type     not used
     * @return the resource stream
     */
    public static final InputStream getResourceStream(Class type, String resource) {
        return AppContext.getResourceAsStream(resource);
    }

    /**
     * Prepare the shared paint object for the type of draw operation to be
     * performed (either fill or stroke), with anti-aliasing enabled.
     *
     * @param mode MODE_FILL for filling shapes or MODE_STROKE for drawing lines,
     *             outline shapes and text glyphs
     * @return Paint instance for this draw operation
     */
    private Paint preparePaint(int mode) {
        Paint p = paint;

        //always enable anti-alias
        p.setAntiAlias(true);

        //enable stroke or fill mode
        p.setStyle(mode == MODE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);

        //we're done with this object
        return p;
    }

    /**
     * Mirror a pixel array horizontally. May be slow
     */
    private static int[] mirrorPixels(int[] pixelArray, int imageWidth, int imageHeight) {
        int[] output = new int[pixelArray.length];
        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < imageWidth; x++) {
                // Row y reads its own row right to left, so a 3-pixel row [a,b,c] becomes [c,b,a];
                // rows never mix, which is why pixelArray must hold at least
                // imageWidth*imageHeight entries.
                output[y * imageWidth + x] = pixelArray[y * imageWidth + imageWidth - x - 1];
            }
        }
        return output;
    }

    private void init() {

        //init global paint class
        paint = new Paint();

        //no dithering
        paint.setDither(false);

        //prepare for line drawing
        paint.setStrokeWidth(1f);

        //square line ends
        paint.setStrokeCap(Paint.Cap.SQUARE);

        //init default style
        style = TextStyle.getDefault();

        //create char buffer
        charBuffer = new char[1];

        //allocate rectF instance
        rectF = new RectF();

        //allocate Path
        path = new Path();
    }

    /**
     * A dummy method - does nothing.
     */
    public void placeholder(int x, int y, int width, int height, int glyphs, int scaleX, int scaleY) {
    }

    public void drawChar(char character, int x, int y, int anchor) {
        charBuffer[0] = character;

        drawChars(charBuffer, 0, 1, x, y, anchor);
    }

    /**
     * Set a text style.
     *
     * @param style The new text style.
     */
    public void setStyle(TextStyle style) {

        //safety!
        if (style == null) {
            style = TextStyle.getDefault();
        }

        //set our style reference
        this.style = style;

        //apply style onto the textured paint private object.
        style.applyTo(paint);
    }

    public void drawBitmap(BitmapImage image, int drawX, int drawY, int anchor) {

        //get prepared paint object for fill operations
        Paint paint = preparePaint(MODE_FILL);

        //cache BitmapImage's with,height
        final int width = image.getWidth(), height = image.getHeight();

        //check for attached anchors (2 = vertical center, 1 = horizontal center)
        if ((anchor & RIGHT) != 0) {
            drawX -= width;
        }
        if ((anchor & BOTTOM) != 0) {
            drawY -= height;
        }
        // For this method bit 2 is vertical center and bit 1 horizontal center, and each bit is
        // applied on its own, so RIGHT with center shifts by 1.5 widths.
        if ((anchor & 2) != 0) {
            drawY -= height >> 1;
        }
        if ((anchor & 1) != 0) {
            drawX -= width >> 1;
        }

        //perform the blitting
        canvas.drawBitmap(image.bitmap, drawX, drawY, paint);
    }

    /**
     * Draw a portion of an image. Draw a portion of a bitmap (srcX, srcY, width,
     * height) into this drawing canvas at destX, destY position.
     *
     * @param rawBitmap The source bitmap to draw a portion of.
     * @param srcX      The x position from the source bitmap where to extract a
     *                  portion.
     * @param srcY      The y position from the source bitmap where to extract a
     *                  portion.
     * @param width     The width of the portion to draw.
     * @param height    The height of the portion to draw.
     * @param transform The transform (i.e. flip operation) to perform on the
     *                  source bitmap indicated by one of the Graphics.TRANS_ constants.
     * @param destX     The destination x position where to draw the transformed and
     *                  cropped bitmap.
     * @param destY     The destination y position where to draw the transformed and
     *                  cropped bitmap.
     * @param anchor    The anchor of the destination position.
     */
    public void drawBitmapTransformed(BitmapImage rawBitmap, int srcX, int srcY, int width, int height, int transform, int destX, int destY, int anchor) {
        if (width <= 0 || height <= 0) {
            return;
        }

        /**
         *
         * Two approaches to drawing bitmapimage:
         *
         * 1: Use canvas transforms
         *
         * 2: Use mirrorPixels() method (slower than canvas renderer)
         */
        if (useCanvasDraw) {

            //cache calling states
            if (transform != TRANS_NONE) {
                // The save is matched by the restore after drawing; both use the same transform !=
                // TRANS_NONE test so the save stack stays balanced.
                canvas.save();
            }

            /**
             * Pre-transform anchor X and Y before rendering
             */
            if (transform <= 3) {
                // Horizontal center wins over RIGHT and vertical center wins over BOTTOM; with
                // anchor 1 and width 40, destX moves left by 20.
                if ((anchor & 1) != 0) {
                    destX -= width >> 1;
                } else if ((anchor & RIGHT) != 0) {
                    destX -= width;
                }

                if ((anchor & 2) != 0) {
                    destY -= height >> 1;
                } else if ((anchor & BOTTOM) != 0) {
                    destY -= height;
                }

            } else {
                if ((anchor & 1) != 0) {
                    destX -= height >> 1;
                } else if ((anchor & RIGHT) != 0) {
                    destX -= height;
                }

                if ((anchor & 2) != 0) {
                    destY -= width >> 1;
                } else if ((anchor & BOTTOM) != 0) {
                    destY -= width;
                }
            }

            /**
             * Apply transforms
             */
            switch (transform) {
                case Graphics.TRANS_FLIP_V:
                    //flip in vertical axis
                    canvas.scale(1, -1, destX, destY + height);
                    destY += height;

                    break;
                case Graphics.TRANS_FLIP_H:
                    //flip in horizontal axis
                    canvas.scale(-1, 1, destX + width, destY);
                    destX += width;
                    break;

                case Graphics.TRANS_NONE: //0 rotation
                    break;

                case 3:
                    //rotate 180 degrees
                    canvas.rotate(180, destX + width, destY + height);

                    //shift the destination to the rotation pivot
                    destX += width;
                    destY += height;
                    break;

                case 4:
                    //flip horizontally, rotate 90 deg. counter clockwise
                    canvas.rotate(-90, destX, destY);
                    canvas.scale(-1, 1, destX, destY);
                    break;

                case 5:
                    //rotate 90 deg. clockwise
                    canvas.rotate(90, destX + height, destY);
                    destX += height;
                    break;

                case 6:
                    //rotate 90 deg. counter clockwise
                    canvas.rotate(-90, destX, destY + width);
                    destY += width;
                    break;

                case 7:
                    //flip horizontally, rotate 90 deg. clockwise
                    canvas.rotate(90, destX + height, destY + width);
                    canvas.scale(-1, 1, destX + height, destY + width);
                    destX += height;
                    destY += width;
                    break;
            }

            /**
             * Draw the whole bitmap directly, or clip to the requested portion
             */
            if (width == rawBitmap.width && height == rawBitmap.height) {
                canvas.drawBitmap(rawBitmap.bitmap, destX, destY, null);
            } else {
                // This save is separate from the transform save so the clip is dropped right after
                // drawing while the transform stays until its own restore.
                canvas.save(Canvas.CLIP_SAVE_FLAG);
                canvas.clipRect(destX, destY, destX + width, destY + height, Region.Op.INTERSECT);
                canvas.drawBitmap(rawBitmap.bitmap, destX - srcX, destY - srcY, null);
                canvas.restore();
            }

            //cache calling states
            if (transform != TRANS_NONE) {
                canvas.restore();
            }//if rotated

        } else {

            /**
             * Pre-transform anchor X and Y before rendering
             */
            if ((anchor & RIGHT) != 0) {
                destX -= width;
            }
            if ((anchor & BOTTOM) != 0) {
                destY -= height;
            }
            if ((anchor & 2) != 0) {
                destY -= height >> 1;
            }
            if ((anchor & 1) != 0) {
                destX -= width >> 1;
            }

            //cache calling states
            if (transform != TRANS_NONE) {
                canvas.save();
            }

            //get prepared paint object for fill operations
            Paint paint = preparePaint(MODE_FILL);

            canvas.save();

            //is pre-processing required?
            boolean doFlip = ((transform == Graphics.TRANS_FLIP_H) || (transform == Graphics.TRANS_FLIP_V));
            // Transforms 4 and 7 include a mirror, so they take the same pixel mirroring as the
            // plain flips before the canvas rotation.
            boolean doRotatedFlip = (transform == 4) || (transform == 7);
            int[] map = null;
            Bitmap source = rawBitmap.bitmap;

            if (doFlip || doRotatedFlip) {

                // The pixels are read from the top-left of the source bitmap, not from srcX, srcY,
                // and assume it is at least width by height.
                map = new int[width * height];

                //get pixels from source bitmap
                rawBitmap.bitmap.getPixels(map, 0, width, 0, 0, width, height);

                //safety!
                if (!rawBitmap.isMutable()) {
                    //got no choice but allocate a 'workspace'
                    rawBitmap.bitmap = Bitmap.createBitmap(width, height, rawBitmap.bitmap.getConfig());
                }

                //transform pixels properly
                int[] pixels = mirrorPixels(map, width, height);

                //store extracted pixels in source bitmap
                rawBitmap.bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            }

            //do we need to perform any fixes to the dest/source rectf objects?
            Rect src, dst;
            switch (transform) {
                case TRANS_NONE: //0 rotation
                    src = new Rect(srcX, srcY, srcX + width, srcY + height);
                    dst = new Rect(destX, destY, destX + width, destY + height);
                    break;
                case TRANS_FLIP_H: //horizontal flip
                    // width - width - srcX is just -srcX, so the source rectangle starts at -srcX.
                    src = new Rect(width - width - srcX, srcY, width - width - srcX + width, srcY + height);
                    dst = new Rect(destX, destY, destX + width, destY + height);
                    break;
                case TRANS_FLIP_V: //vertical flip
                    src = new Rect(width - width - srcX, srcY, width - width - srcX + width, srcY + height);
                    dst = new Rect(destX - width, destY + height, destX + width - width, destY + height + height);
                    canvas.rotate(180, destX, destY + height);
                    break;
                case 3: //rotate 180 deg
                    src = new Rect(srcX, srcY, srcX + width, srcY + height);
                    dst = new Rect(destX - width, destY + height, destX, destY + height + height);
                    canvas.rotate(180, destX, destY + height);
                    break;
                case 4: //mirrored, rotated counter-clockwise
                    src = new Rect(width - width - srcX, srcY, width - width - srcX + width, srcY + height);
                    dst = new Rect(destX - width, destY, destX + width - width, destY + height);
                    canvas.rotate(-90, destX, destY);
                    break;
                case 5: //rotated clockwise
                    src = new Rect(srcX, srcY, srcX + width, srcY + height);
                    dst = new Rect(destX - height, destY, destX + width - height, destY + height);
                    canvas.rotate(90, destX, destY + height);
                    break;
                case 6: //rotated counter-clockwise
                    src = new Rect(srcX, srcY, srcX + width, srcY + height);
                    dst = new Rect(destX - width, destY, destX + width - width, destY + height);
                    canvas.rotate(-90, destX, destY);
                    break;
                case 7: //flip horizontally, rotate 90 deg. clockwise
                    src = new Rect(width - width - srcX, srcY, width - width - srcX + width, srcY + height);
                    dst = new Rect(destX - height, destY, destX + width - height, destY + height);
                    canvas.rotate(90, destX, destY + height);
                    break;
                default:
                    src = new Rect(srcX, srcY, srcX + width, srcY + height);
                    dst = new Rect(destX, destY, destX + width, destY + height);
                    break;
            }

            //perform blitting
            canvas.drawBitmap(rawBitmap.bitmap, src, dst, paint);

            //restore source pixels
            if (doFlip || doRotatedFlip) {
                //write the original pixels back, and give back an immutable image its own bitmap
                rawBitmap.bitmap.setPixels(map, 0, width, 0, 0, width, height);
                rawBitmap.bitmap = source;
            }

            canvas.restore();

            //balance the extra save made for transforms
            if (transform != TRANS_NONE) {
                canvas.restore();
            }

        }
    }

    public void drawString(String text, int x, int y, int anchor) {
        drawStringAligned(text, 0, text.length(), x, y, anchor);
    }

    /**
     * Draw the characters of a string from offset up to end at the anchored position.
     */
    public void drawStringAligned(String string, int offset, int end, int x, int y, int anchor) {
        //correct anchor when unspecified at level where drawing is happening (compatibility)
        if ((anchor & TOP) == 0 && (anchor & BOTTOM) == 0 && (anchor & 2) == 0) {
            anchor |= TOP;
        }
        if ((anchor & LEFT) == 0 && (anchor & 1) == 0 && (anchor & RIGHT) == 0) {
            anchor |= LEFT;
        }

        //set anchor
        if ((anchor & LEFT) != 0) {
            paint.setTextAlign(Paint.Align.LEFT);
        } else if ((anchor & RIGHT) != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
        } else if ((anchor & 1) != 0) {
            paint.setTextAlign(Paint.Align.CENTER);
        }

        //run vertical shifting?
        if ((anchor & TOP) != 0) {
            // ascent() is negative, so subtracting it moves the baseline down by the ascent and
            // the text top lands near y; for the vertical center the move is half of that.
            y -= paint.ascent();
        } else if ((anchor & 2) != 0) {
            y -= paint.ascent() / 2;
        }

        // The text paint is set to stroke style, so glyphs are drawn as outlines with the current
        // stroke width.
        canvas.drawText(string, offset, end, x, y, preparePaint(MODE_STROKE));
    }

    /**
     * Draw a text. Draws a char string at screen coordinates using a proper
     * position.
     *
     * @param data   The data of the characters.
     * @param offset The offset.
     * @param length The length.
     * @param x      The x position.
     * @param y      The y position.
     * @param anchor The anchor, top left = Graphics.LEFT | Graphics.TOP, bottom
     *               right = Graphics.RIGHT | Graphics.BOTTOM
     */
    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        //correct anchor when unspecified at level where drawing is happening (compatibility)
        if ((anchor & TOP) == 0 && (anchor & BOTTOM) == 0 && (anchor & 2) == 0) {
            anchor |= TOP;
        }
        if ((anchor & LEFT) == 0 && (anchor & 1) == 0 && (anchor & RIGHT) == 0) {
            anchor |= LEFT;
        }

        //set anchor
        if ((anchor & LEFT) != 0) {
            paint.setTextAlign(Paint.Align.LEFT);
        } else if ((anchor & RIGHT) != 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
        } else if ((anchor & 1) != 0) {
            paint.setTextAlign(Paint.Align.CENTER);
        }

        //run vertical shifting?
        if ((anchor & TOP) != 0) {
            y -= paint.ascent();
        } else if ((anchor & 2) != 0) {
            y -= paint.ascent() / 2;
        }

        //draw text (note: Paint object's textAlign property must be set)
        canvas.drawText(data, offset, length, x, y, preparePaint(MODE_STROKE));
    }

    /**
     * ARGB: A red green blue color model.
     *
     * @param rgbArray an array of ARGB color values, at least width*height in
     *                 length
     * @param offset   the offset into the array of the first RGB value
     * @param stride   the row stride; nothing is drawn if its magnitude is below width
     * @param x        the horizontal location of the region to render
     * @param y        the vertical location of the region to render
     * @param width    the width of the region to render
     * @param height   the height of the region to render
     * @param alpha    true if rgbData has an alpha channel, false if all pixels
     *                 should be treated as fully opaque
     */
    public void drawPixels(int[] rgbArray, int offset, int stride, int x, int y, int width, int height, boolean alpha) {
        Paint paint = preparePaint(MODE_FILL);

        // When the stride magnitude is smaller than the width, rows would overlap, so nothing is
        // drawn; the message that is built is not printed or stored.
        if (Math.abs(stride) < width) {
            new StringBuilder().append("DRAWRGB ERROR: ").append(offset).append(" ").append(stride).append(" ").append(x).append(" ").append(y).append(" ").append(width).append(" ").append(height).append(" ").append(alpha).toString();
        } else {
            canvas.drawBitmap(rgbArray, offset, stride, x, y, width, height, alpha, paint);
        }
    }

    /**
     * Set the paint's color property
     */
    public void setPaintColor(int value) {
        paint.setColor(value);
    }

    /**
     * Set the color just using a gray value.
     *
     * @param gray The color of a gray as 8bit value.
     */
    public void setGray(int gray) {
        setRgb(gray, gray, gray);
    }

    public void setBlendMode(int mode) {
        if (mode != 0 && mode != 1) {
            throw new IllegalArgumentException();
        } else {
            blendMode = (byte) mode;
        }
    }

    /**
     * Set the color just using a RGB value.
     *
     * @param red   The red component (0 .. 255).
     * @param green The green component (0 .. 255).
     * @param blue  The blue component (0 .. 255).
     */
    public void setRgb(int red, int green, int blue) {
        // Any component outside 0..255 sets a bit at 8 or above in the OR, so the shift is
        // nonzero; a negative value also fails this way.
        if ((red | green | blue) >> 8 != 0) {
            throw new IllegalArgumentException();
        } else {
            // For red 0x12, green 0x34, blue 0x56 the stored color is 0x123456 and the paint gets
            // 0xFF123456, fully opaque.
            color = red << 16 | green << 8 | blue;

            //update paint object
            paint.setColor(0xff000000 | color);
        }
    }

    /**
     * Returns the argument unchanged
     */
    public int identity(int arg) {
        return arg;
    }

    /**
     * Save current canvas state before scaling
     *
     * @param scaleX
     * @param scaleY
     */
    public void pushScale(float scaleX, float scaleY) {
        saveCount = canvas.save();
        canvas.scale(scaleX, scaleY);
    }

    /**
     * Update the Graphics class instance to include pointers to the new Canvas
     *
     * @param canvas
     */
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;

        //update clip bounds
        clipWidth = canvas.getWidth();
        clipHeight = canvas.getHeight();

        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

    }

    /**
     * Draw the outline of a circular or elliptical arc covering the specified
     * rectangle using the current color and stroke style.
     *
     * @param x          of the upper-left corner of the arc to be drawn
     * @param y          of the upper-left corner of the arc to be drawn
     * @param width      of the arc to be drawn
     * @param height     of the arc to be drawn
     * @param startAngle Beginning angle
     * @param arcAngle   Angular extent of the arc
     */
    public void drawArcStroke(int x, int y, int width, int height, int startAngle, int arcAngle) {
        Paint paint = preparePaint(MODE_STROKE);
        RectF rectf = new RectF(x, y, x + width, y + height);

        // Angles are taken counter-clockwise from 3 o'clock, while Canvas turns clockwise, so the
        // start is mirrored to 360-start and the sweep negated, as in fillArc.
        canvas.drawArc(rectf, 360 - startAngle, -arcAngle, false, paint);
    }

    /**
     * Fill a circular or elliptical arc covering the specified rectangle.
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @param startAngle Beginning angle
     * @param arcAngle   Angular extent of the arc
     */
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        Paint paint = preparePaint(MODE_FILL);
        RectF rectf = new RectF(x, y, x + width, y + height);

        canvas.drawArc(rectf, 360 - startAngle, -arcAngle, true, paint);
    }

    public int getRed() {
        // color keeps only 24 bits, so this shift needs no mask.
        return color >> 16;
    }

    public int getGreen() {
        return color >> 8 & 255;
    }

    public int getBlue() {
        return color & 255;
    }

    /**
     * Fill a triangle, using current color.
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param x3
     * @param y3
     */
    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        //reset path class for reuse
        path.reset();

        //initial path data
        path.moveTo(x1, y1);

        //draw side 2
        path.lineTo(x2, y2);

        //draw side 3
        path.lineTo(x3, y3);

        //fill the path
        canvas.drawPath(path, preparePaint(MODE_FILL));
    }

    /**
     * Gets the RGB value which is used when rendering.
     *
     * @return This color as 0x00RRGGBB value.
     */
    public int getRgb() {
        return color;
    }

    public int getLuma() {
        // The weights add up to 65536, so the result stays within 0..255; white gives
        // 255*65536>>16 = 255.
        return getRed() * 19661 + getGreen() * 38666 + getBlue() * 7209 >> 16;
    }

    /**
     * Returns the style in use by this graphics object
     *
     * @return style the current style
     */
    public TextStyle getStyle() {
        return style;
    }

    /**
     * Get the blend mode
     *
     * @return the blend mode
     */
    public int getBlendMode() {
        return blendMode;
    }

    /**
     * @return the translateX
     */
    public int getTranslateX() {
        return this.translateX;
    }

    /**
     * @return the translateY
     */
    public int getTranslateY() {
        return this.translateY;
    }

    /**
     * Gets the current clipping Height.
     *
     * @return The height of the current clipping rectangle.
     */
    public int getClipHeight() {
        return clipHeight;
    }

    /**
     * Gets the current clipping width.
     *
     * @return The width of the current clipping rectangle.
     */
    public int getClipWidth() {
        return clipWidth;
    }

    /**
     * Gets the current clipping X.
     *
     * @return The x position of the current clipping rectangle.
     */
    public int getClipX() {
        return clipX;
    }

    /**
     * Gets the current clipping Y.
     *
     * @return The y position of the current clipping rectangle.
     */
    public int getClipY() {
        return clipY;
    }

    /**
     * Restore currently loaded canvas matrix (canvas.restore())
     */
    public void popScale() {
        // Only a positive shared count restores, so popScale without a matching pushScale does
        // nothing; every restore lowers the count by one.
        if (saveCount > 0) {
            canvas.restore();
            saveCount--;
        }
    }

    public int getMode() {
        return blendMode;
    }

    /**
     * Draw the outline of the specified rounded corner rectangle using the
     * specified rectangle and the current color and stroke style.
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @param arcW   The horizontal diameter of the arc at the corners.
     * @param arcH   The vertical diameter of the arc at the corners.
     */
    public void drawRoundRect(int x, int y, int width, int height, int arcW, int arcH) {
        RectF rectf = rectF;
        // The half-pixel offset centers the one-pixel stroke on pixel centers so outlines hit
        // whole pixels instead of spreading across two.
        rectf.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
        canvas.drawRoundRect(rectf, arcW / 2f, arcH / 2f, preparePaint(MODE_STROKE));
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcW, int arcH) {
        RectF rectf = rectF;
        rectf.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);

        canvas.drawRoundRect(rectf, arcW / 2f, arcH / 2f, preparePaint(MODE_FILL));
    }

    /**
     * Gets the current color that this object uses to render.
     *
     * @return This color as 0x00RRGGBB value.
     */
    public int getColor() {
        return color;
    }

    /**
     * Draws a line between the points (x1, y1) and (x2, y2).
     *
     * @param startX The x position of the start of the line.
     * @param startY The y position of the start of the line.
     * @param endX   The x position of the end of the line.
     * @param endY   The y position of the end of the line.
     */
    public void drawLine(int startX, int startY, int endX, int endY) {
        // A zero-length stroke may draw nothing, so a single point is filled as a 1x1 rectangle.
        if (startX == endX && startY == endY) {
            //single pixel drawing - set to fill
            fillRect(startX, startY, 1, 1);
        } else {
            Paint paint = preparePaint(MODE_STROKE);
            int temp;

            //always draw from the smaller y to the larger y
            if (startY > endY) {
                temp = startY;
                startY = endY;
                endY = temp;

                temp = startX;
                startX = endX;
                endX = temp;
            }

            canvas.drawLine(startX + 0.5f, startY + 0.5f, endX + 0.5f, endY + 0.5f, paint);
        }
    }

    /**
     * Draw the outline of the specified rectangle using the current color and
     * stroke style.
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void drawRect(int x, int y, int width, int height) {
        // The OR is negative if either size is negative, so a negative size draws nothing.
        if ((width | height) >= 0) {
            // The OR is zero only when both sizes are zero, which draws a single pixel.
            if ((width | height) == 0) {
                fillRect(x, y, 1, 1);
            } else if (width == 0) {
                drawLine(x, y, x, y + height);
            } else if (height == 0) {
                drawLine(x, y, x + width, y);
            } else {
                canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, preparePaint(MODE_STROKE));
            }
        }
    }

    /**
     * Fill the specified rectangle using the current color.
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, preparePaint(MODE_FILL));
    }

    /**
     * Restricts the drawing to a rectangular area. This replaces the current
     * clipping rectangle; the area is cut to the canvas size.
     *
     * @param x      The x value of the starting point.
     * @param y      The y value of the starting point.
     * @param width  The width of the clipping area.
     * @param height The height of the clipping area.
     */
    public void setClip(int x, int y, int width, int height) {

        try {
            /**
             * Validate data (No negatives)
             */
            if (x < 0) {
                // A negative origin shrinks the size by the overhang: x=-5, width=20 becomes x=0,
                // width=15, so the right edge stays at 15.
                width += x;
                x = 0;
            }
            if (y < 0) {
                height += y;
                y = 0;
            }

            /**
             * Save values to variable
             */
            clipX = x;
            clipY = y;
            // The width is cut at the right canvas edge: x=90, width=30 on a 100-wide canvas gives
            // clipWidth 10, while x=10, width=30 keeps 30.
            clipWidth = (x + width) >= canvasWidth ? canvasWidth - x : width;
            // Same cut as the width, written the other way round: with y=90, height=30 on a
            // 100-high canvas clipHeight becomes 10.
            clipHeight = (y + height) < canvasHeight ? height : canvasHeight - y;

            /**
             * Drop the previous clip state, then save and clip
             */
            try {
                // Restoring to the count saved by the previous setClip discards that clip before
                // the new one is applied, so repeated setClip calls replace the clip instead of
                // nesting saves; any exception from the restore is swallowed.
                if (saveCount > 0) {
                    canvas.restoreToCount(saveCount);
                }
            } catch (Exception e) {
            }

            saveCount = canvas.save();
            // REPLACE sets the clip to this rectangle regardless of the current one, which is what
            // lets setClip enlarge the clip, unlike clipRect.
            canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight, Region.Op.REPLACE);
        } catch (Exception e) {
            // A platform that rejects REPLACE still intersects; with the previous clip restored
            // away above, that gives the same rectangle inside the frame.
            canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
        }
    }

    /**
     * Intersects the current clip with the specified rectangle. The resulting
     * clipping area is the intersection of the current clipping area and the
     * specified rectangle. This method can only be used to make the current
     * clip smaller. To set the current clip larger, use the setClip method.
     * Rendering operations have no effect outside of the clipping area.
     *
     * @param x
     * @param y
     * @param width  The width of the clipping rectangle.
     * @param height The height of the clipping rectangle.
     * @see #setClip(int, int, int, int)
     */
    public void clipRect(int x, int y, int width, int height) {
        //counter negative values
        if ((width | height) < 0) {
            width = height = 0;
        }

        //clip canvas rectangle
        canvas.clipRect(x, y, x + width, y + height);

        //update clip bounds
        clipX = canvas.getClipBounds().left;
        clipY = canvas.getClipBounds().top;

        clipWidth = canvas.getClipBounds().right - clipX;
        clipHeight = canvas.getClipBounds().bottom - clipY;
    }

    /**
     * Sets the color to use for rendering. The given color is the combined
     * representation of the red, green and blue components. The integer value
     * is in the format of 0x00RRGGBB, the lower 24bits act as the color
     * components as seen above. The upper 8bit are not used.
     *
     * @param color The value of the rgb color to be used for rendering.
     */
    public void setColor(int color) {
        // The top byte is dropped, so alpha is always forced to opaque in the paint.
        color &= 0xffffff;
        this.color = color;

        //update paint object
        paint.setColor(0xff000000 | this.color);
    }

    /**
     * Translates the current coordinate origin by the given offsets. All
     * subsequent rendering operations apply relative to translated position.
     * The translation is the cumulation of all translation operations.
     * Calling translate(0, 0) has no effect.
     *
     * @param dx The x offset to add to the origin.
     * @param dy The y offset to add to the origin.
     */
    public void translate(int dx, int dy) {
        // Both offsets zero means no change; the stored totals mirror what is applied to the
        // canvas so getTranslateX and getTranslateY report the total offset.
        if ((dx | dy) != 0) {
            translateX += dx;
            translateY += dy;
            canvas.translate(dx, dy);
        }
    }
}
