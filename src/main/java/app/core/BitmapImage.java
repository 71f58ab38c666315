package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;

public class BitmapImage {

    /**
     * Recycle the bitmap when equals("freeBitmap") is called
     */
    public static boolean recycleOnEquals = false;
    /**
     * Use low memory bitmap configs
     */
    public static boolean lowMemoryConfig = false;
    /**
     * Internal bitmap reference
     */
    public Bitmap bitmap;
    /**
     * The height and width of the image are available as public finals and must
     * not change. They mirror respective methods getHeight and getWidth.
     */
    public final int width, height;
    private Graphics graphics;
    private int saveCount;

    public BitmapImage(Bitmap source) {
        super();

        bitmap = source;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /**
     * Creates a BitmapImage of the width and height given.
     *
     * @param width
     * @param height
     * @return new BitmapImage
     */
    public static BitmapImage create(int width, int height) {
        // With lowMemoryConfig on, the image uses RGB_565, which has no alpha.
        return new BitmapImage(Bitmap.createBitmap(width, height, lowMemoryConfig ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888));
    }

    /**
     * Create a rectangular bitmap cut out from the input image.
     *
     * @param input  The source image.
     * @param x      The x position of the top left corner.
     * @param y      The y position of the top left corner.
     * @param width  The width of the new image.
     * @param height The height of the new image.
     * @param color  not used
     * @return The new created image.
     */
    public static BitmapImage crop(BitmapImage input, int x, int y, int width, int height, int color) {
        //create a new bitmap from input BitmapImage
        Bitmap newBitmap = Bitmap.createBitmap(input.bitmap, x, y, width, height, null, false);

        return new BitmapImage(newBitmap);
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
     * Set the low memory config flag and the recycle flag.
     *
     * @param convert565
     * @param recycle
     */
    public static void setConfigFlags(boolean convert565, boolean recycle) {
        lowMemoryConfig = convert565;
        recycleOnEquals = recycle;
    }

    /**
     * Create a image from a byte array containing image data.
     *
     * @param input   The input byte array with the image data.
     * @param offset  The start offset of the image data.
     * @param length  The length of the image data.
     * @return The new create  image.
     */
    public static BitmapImage fromBytes(byte[] input, int offset, int length) {
        Bitmap b = BitmapFactory.decodeByteArray(input, offset, length);
        return new BitmapImage(b);
    }

    /**
     * Create a image from a resource file.
     *
     * @param file The name of the resource file.
     * @return The new created Image.
     */
    public static BitmapImage fromResource(String file) {
        InputStream b = AppContext.getResourceAsStream(file);
        Bitmap bit = BitmapFactory.decodeStream(b);
        try {
            b.close();
        } catch (Exception e) {
        }
        return new BitmapImage(bit);
    }

    /**
     * Creates a new  BitmapImage from an array of ARGB pixels.
     *
     * @param pixelArray ARGB data for all pixels.
     * @param width      The width of the new Image.
     * @param height     The height of the new Image.
     * @param compact    With low memory config: true for ARGB_4444, false for RGB_565.
     * @return The new created Image.
     */
    public static BitmapImage fromPixels(int[] pixelArray, int width, int height, boolean compact) {

        //allocate config (32-bit color def.)
        Bitmap.Config format = Bitmap.Config.ARGB_8888;

        //switch to low memory?
        if (lowMemoryConfig) {
            format = Bitmap.Config.RGB_565;
            // ARGB_4444 keeps alpha at 4 bits per channel; RGB_565 drops alpha.
            if (compact) {
                format = Bitmap.Config.ARGB_4444;
            }
        }

        //create and return new bitmap object
        return new BitmapImage(Bitmap.createBitmap(pixelArray, width, height, format));
    }

    /**
     * Creates a new BitmapImage that shares the bitmap of another one.
     *
     * @param image
     * @return the new BitmapImage
     */
    public static BitmapImage copy(BitmapImage image) {
        //just create new object which points to the same bitmap
        return new BitmapImage(image.bitmap);
    }

    /**
     * Creates a BitmapImage by decoding an input stream.
     *
     * @param stream the stream with the image data
     * @return the new BitmapImage
     */
    public static BitmapImage fromStream(InputStream stream) {
        return new BitmapImage(BitmapFactory.decodeStream(stream));
    }

    /**
     * Read image data and store it as pixels of the specified array.
     *
     * @param rgbData The array where the image data is stored.
     * @param offset  The first index to write into rgbData.
     * @param scanLength The row stride in rgbData.
     * @param x       The left corner of the area to read.
     * @param y       The top of the area to read.
     * @param width   The width of the pixel area to read in the image.
     * @param height  The height of the pixel area to read in the image.
     */
    public void getPixels(int[] rgbData, int offset, int scanLength, int x, int y, int width, int height) {
        bitmap.getPixels(rgbData, offset, scanLength, x, y, width, height);
    }

    /**
     * Get Graphics on the BitmapImage.
     *
     * @return the Graphics drawing into this image
     */
    public Graphics getGraphics() {

        //disallow creation of graphics on non-mutable bitmaps
        if (!bitmap.isMutable()) {
            throw new IllegalStateException();
        }

        //check whether we already have a graphics object
        if (graphics == null) {
            //create new graphics object
            graphics = new Graphics(new Canvas(bitmap));

            //save canvas (allow restore of scaling)
            saveCount = graphics.canvas.save();
        } else {

            //restore last save state
            if (saveCount > 0) {
                graphics.canvas.restoreToCount(saveCount);
            }

            //save canvas (allow restore of scaling)
            saveCount = graphics.canvas.save();

        }

        return graphics;
    }

    @Override
    public boolean equals(Object object) {
        boolean ret = super.equals(object);

        if (recycleOnEquals) {
            //passing the "freeBitmap" literal recycles the bitmap
            if (object == "freeBitmap") {
                if (bitmap != null && !bitmap.isRecycled()) {
                    try {
                        bitmap.recycle();
                        // After recycling the bitmap field is null, so getWidth still answers but
                        // isMutable, getPixels and getGraphics would fail.
                        bitmap = null;
                    } catch (Exception e) {
                        if (AppHost.debugMode) {
                            e.printStackTrace();
                        }
                        bitmap = null;
                    }
                }
            }
        }

        return ret;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isMutable() {
        return bitmap.isMutable();
    }

    /**
     * Create a rectangular cut out from this image.
     *
     * @param x      The x position of the top left corner.
     * @param y      The y position of the top left corner.
     * @param width  The width of the new image.
     * @param height The height of the new image.
     * @return The new created bitmap
     */
    public Bitmap subBitmap(int x, int y, int width, int height) {
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }
}
