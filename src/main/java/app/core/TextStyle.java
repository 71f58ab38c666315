package app.core;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.InputStream;

/**
 * Font metrics and styling information for text rendering.
 * Provides static font lookup by face/style/size and a shared Paint.
 */
public class TextStyle {
  public static final int FACE_DEFAULT             = 0;
  public static final int FACE_SANS             = 1;

  public static final int STYLE_PLAIN      = 0;

  public static final int WEIGHT_NONE = 0;
  public static final int STYLE_BOLD = 1;
  public static final int STYLE_ITALIC = 2;
  public static final int STYLE_UNDERLINED = 4;

  /**
   * 4 << 3 = 32; FACE_PROPORTIONAL is 64.
   */
  public static final int FACE_MONOSPACE   = STYLE_UNDERLINED << 3;
  public static final int FACE_PROPORTIONAL = FACE_MONOSPACE << 1;
  public static final int ALIGN_DEFAULT    = 0;
  public static final int SIZE_SMALL       = 8;
  public static final int SIZE_LARGE       = 16;
  private byte fontFace;
  private byte height;
  private byte size;
  private byte style;
  private byte baseline;
  private static Typeface[] typefaces;
  private static byte[] styleFlags;
  /**
   * Indexed by size >> 3: size 0 gives 14, size 8 gives 11, size 16 gives 18.
   */
  private static float[] textSizes = new float[]{14.0F, 11.0F, 18.0F};
  private static TextStyle defaultInstance = null;
  private char[] charBuffer;

  static {
    // Eight typefaces: bits 0..1 are Typeface style (bold, italic), bit 2 selects monospace.
    typefaces = new Typeface[8];
    styleFlags = new byte[8];

    for(int index = 0; index < 8; ++index) {
      String family = null;
      if((index & 4) != 0) {
        family = "monospace";
      }

      typefaces[index] = Typeface.create(family, index & 3);
      // Records the requested style bits the created typeface lacks, so applyTo can fake them with
      // fake bold and skew.
      styleFlags[index] = (byte)(index & 3 & ~typefaces[index].getStyle());
    }

    // One Paint is shared by all instances, so applyTo reconfigures it before each measurement.
    sharedPaint = new Paint();
    TextStyle.sharedPaint.setAntiAlias(true);
  }
  /**
   * Returns the default font style instance.
   *
   * @param specifier style flags bitmask (ignored, returns default)
   * @return the default TextStyle
   */
  public static TextStyle getFontStyle(int specifier) {
    return getDefaultInstance();
  }

  /**
   * Returns a font instance matching the specified face, style flags, and size.
   *
   * @param face face constant (0, 32 or 64)
   * @param style style flags (0, 1, 2 or 4)
   * @param size size constant (0, 8 or 16)
   * @return the matching TextStyle
   */
  public static TextStyle getFont(int face, int style, int size) {
    // Face must be 0, 32 or 64, style 0, 1, 2 or 4, size 0, 8 or 16; anything else throws. Styles
    // cannot be combined.
    if (face != 32 && face != 64 && face != 0) {
      throw new IllegalArgumentException();
    } else if (style != 1 && style != 2 && style != 0 && style != 4) {
      throw new IllegalArgumentException();
    } else if (size != 16 && size != 0 && size != 8) {
      throw new IllegalArgumentException();
    } else if (face == 0 && style == 0 && size == 0) {
      return getDefaultInstance();
    } else {
      return new TextStyle(face, style, size);
    }
  }

  public static final InputStream openResource(Class c, String name) {
    return AppContext.getResourceAsStream(name);
  }

  /**
   * Returns the default font style (plain, no weight, medium size).
   *
   * @return the default TextStyle
   */
  public static TextStyle getDefault() {
    return getDefaultInstance();
  }

  private static TextStyle getDefaultInstance() {
    if (defaultInstance == null) {
      defaultInstance = new TextStyle(0, 0, 0);
    }

    return defaultInstance;
  }
  public int measureString(String text) {
    return this.measureSubstring(text, 0, text.length());
  }

  public int measureChar(char c) {
    // Reuses a one-char buffer to avoid allocating per call; this makes the method unsafe for
    // concurrent use.
    if (this.charBuffer == null) {
      this.charBuffer = new char[1];
    }

    this.charBuffer[0] = c;
    return this.measureChars(this.charBuffer, 0, 1);
  }

  /**
   * Measures a substring without clipping or reconstructing the string.
   *
   * @param text text to measure
   * @param offset start index
   * @param end end index (exclusive)
   * @return the pixel width of the substring
   */
  public int measureSubstring(String text, int offset, int end) {
    // The shared paint is reconfigured for this style before measuring.
    Paint p = this.getConfiguredPaint();
    return Math.round(p.measureText(text, offset, end));
  }

  /**
   * Measures a range of characters in a character array.
   *
   * @param chars character array to measure
   * @param offset start index in the array
   * @param length number of characters to measure
   * @return the pixel width of the character range
   */
  public int measureChars(char[] chars, int offset, int length) {
    Paint p = this.getConfiguredPaint();
    return Math.round(p.measureText(chars, offset, length));
  }

  public int getAscent() {
    return this.baseline;
  }

  public int getFace() {
    return this.fontFace;
  }

  public boolean isPlain() {
    return this.style == 0;
  }

  public boolean isUnderlined() {
    // Style bit 4 is underline, 1 bold, 2 italic.
    return (this.style & 4) != 0;
  }

  public int getHeight() {
    return this.height;
  }

  public int getSize() {
    return this.size;
  }

  public int getStyle() {
    return this.style;
  }

  public boolean isBold() {
    return (this.style & 1) != 0;
  }

  public boolean isItalic() {
    return (this.style & 2) != 0;
  }

  static Paint sharedPaint;
  private TextStyle(int face, int style, int size) {
    this.fontFace = (byte)face;
    this.style = (byte)style;
    this.size = (byte)size;
    // Locks the shared paint while it is configured and its metrics are read. Height is descent
    // minus ascent, for example ascent -11 and descent 3 give height 14 and baseline 11.
    synchronized(sharedPaint) {
      Paint paint = this.getConfiguredPaint();
      int ascent = Math.round(paint.ascent());
      this.height = (byte)(Math.round(paint.descent()) - ascent);
      this.baseline = (byte)(-ascent);
    }
  }
  private Paint getConfiguredPaint() {
    return this.applyTo(sharedPaint);
  }
  /**
   * Applies this TextStyle's face, style flags, and size to the given Paint.
   * Sets typeface, text size, fake bold and skew for italic.
   * Returns the paint instance for chaining.
   *
   * @param paint the paint to configure
   * @return the configured paint (same instance as passed in)
   */
  public Paint applyTo(Paint paint) {
    // Index = style bits 0..1 plus 4 when face has bit 32. Face 32 with style 1 gives 5, monospace
    // bold; face 64 falls back to the default family.
    int typefaceIndex = this.style & 3 | (this.fontFace & 32) >> 3;
    byte missingStyle = styleFlags[typefaceIndex];
    paint.setTypeface(typefaces[typefaceIndex]);
    // A style of 4 (underline) has no style bits in 0..1, so underline is not applied to the
    // paint.
    paint.setTextSize(textSizes[this.size >> 3]);
    paint.setFakeBoldText((missingStyle & 1) != 0);
    // 0.25 skew fakes italic only when the typeface lacks it.
    paint.setTextSkewX((missingStyle & 2) == 0 ? 0.0F : 0.25f);
    return paint;
  }
}
