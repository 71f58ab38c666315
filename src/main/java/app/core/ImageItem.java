package app.core;

import java.io.InputStream;

/**
 * Image item whose alignment and newline constants repeat FormItem's values, so either class's names
 * can be used.
 */
public class ImageItem extends FormItem {
    public static final int ALIGN_DEFAULT = 0;
    public static final int ALIGN_TOP = 1;
    public static final int ALIGN_BOTTOM = 2;
    public static final int ALIGN_VCENTER = 3;

    public ImageItem(String label, BitmapImage image, int layout, String altText) {
    }
    public ImageItem(String label, BitmapImage image, int layout, String altText, int appearance) {
    }
    /**
     * The type argument is ignored; only the path is passed to AppContext.
     */
    public static final InputStream loadResource( Class type,  String path) {
        return AppContext.getResourceAsStream(path);
    }
    public void setImage(BitmapImage image) {
        
    }
    public void setAltText(String altText) {
        
    }
    @Override
    public void setLayout(int layout) {
        
    }
    public BitmapImage getImage() {
        return null;
    }
    public String getAltText() {
        return null;
    }
    @Override
    public int getLayout() {
        return 0;
    }
    public int getPreferredHeight() {
        return 0;
    }
    /**
     * Same bit values as FormItem.LAYOUT_NEWLINE_BEFORE (0x0100) and LAYOUT_NEWLINE_AFTER (0x0200).
     */
    public static final int LAYOUT_NEWLINE_BEFORE = 256;
    public static final int LAYOUT_NEWLINE_AFTER = 512;



}
