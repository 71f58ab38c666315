import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Makes src/main/assets/dataIGP, the promotion menu's data, in the format PromoMenu's openData,
 * readChunk, loadData and loadStage read: a u16 chunk count and u32 chunk offsets (little
 * endian, the last one the end), then the chunks: 0 the lists (languages, promoted games, the
 * "new" and "best seller" kinds), 1 the texts, 2 the font (a palette PNG whose colour 1 the menu
 * patches, and the glyph table), 3 the 15 tiles (arrows, the two soft-key buttons, the header,
 * the list's last icon, the frame corner with its palette and tRNS), 4 the promoted games'
 * pictures, 5 the promotion picture and its badge, 6 and 7 the list icons, 8 the operator
 * picture. The art is placeholder: one solid shape each, a word on each button, the font
 * rendered from the machine's DejaVu Sans Bold.
 * Run from the project folder: java tools/DataIgp.java
 */
public class DataIgp {

    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
    static final String[] LANGUAGES = {"EN"};
    /** The promoted games, bought by SMS; the settings' IGP-PROMOS and URL-<name> give their links. */
    static final String[] GAMES = {"CHESS", "GOLF", "POOL"};
    /** The kinds of the "new games" and "best sellers" lists; the last one is the whole list. */
    static final String[] NEW = {"PUZZLE", "RACER", "WORDS", "TOWER", "WN"};
    static final String[] BEST = {"SOLITAIRE", "DOMINO", "BS"};
    /** The texts by PromoMenu's indexes: one per menu entry, then the fixed ones, then the lists'. */
    static final String[] TEXTS = {
        "Pocket Chess: the classic game of kings", "Mini Golf: 18 holes in your pocket",
        "Pool Hall: 8-ball and 9-ball", "Special offer", "New games", "Best sellers",
        "More games from your operator", "Games by SMS", "Buy games by SMS from your operator",
        "Press OK to visit", "Press OK to buy, DOWN for the terms", "Promotion", "New games",
        "Open", "Back", "Visit", "Exit", "Best sellers", "More", "Open the link in the browser?",
        "Tile Puzzle", "Street Racer", "Word Hunt", "Tower Defence", "All new games",
        "Solitaire", "Dominoes", "All best sellers", "More games", "Loading...",
    };

    static Font font;

    public static void main(String[] args) throws Exception {
        // Must be set before any AWT use, so the tool runs without a display.
        System.setProperty("java.awt.headless", "true");
        font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT));
        List<byte[]> chunks = new ArrayList<>();
        chunks.add(lists());
        chunks.add(texts());
        chunks.add(glyphs(18));
        chunks.add(blocks(tiles()));
        chunks.add(blocks(pictures(GAMES)));
        chunks.add(blocks(new byte[][] {picture(360, 180, new Color(0xC62828), "SPECIAL OFFER", 0),
                picture(72, 36, new Color(0xF2B600), "NEW", 18)}));
        // The last kind is the whole list, which uses tile 11, so it gets no icon here.
        chunks.add(blocks(icons(NEW.length - 1, 0.3f, false)));
        chunks.add(blocks(icons(BEST.length - 1, 0.8f, true)));
        chunks.add(blocks(new byte[][] {picture(420, 160, new Color(0x00695C), null, 0)}));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One offset more than chunks, because the last offset marks the end of the data.
        short16(out, chunks.size() + 1);
        int offset = 0;
        // Offsets count from the first chunk, not from the file's start: chunks of 10 and 20 bytes
        // give 0, 10 and 30.
        for (int i = 0; i <= chunks.size(); i++) {
            for (int b = 0; b < 4; b++) {
                // write keeps the low byte, so shifting by 0, 8, 16 and 24 gives the four bytes
                // little endian.
                out.write(offset >> 8 * b);
            }
            offset += i < chunks.size() ? chunks.get(i).length : 0;
        }
        for (byte[] chunk : chunks) {
            out.write(chunk);
        }
        // The path is relative, so the tool only works when run from the project folder.
        Files.write(Paths.get("src/main/assets/dataIGP"), out.toByteArray());
        System.out.println("dataIGP: " + out.size() + " bytes");
    }

    /**
     * Only the low 16 bits are written, so lengths or counts over 65535 wrap without an error.
     */
    static void short16(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
    }

    static void string(ByteArrayOutputStream out, String text) {
        // The prefix counts UTF-8 bytes, not characters.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        short16(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    static void strings(ByteArrayOutputStream out, String[] texts) {
        short16(out, texts.length);
        for (String text : texts) {
            string(out, text);
        }
    }

    /**
     * Chunk 0: a u16 and four blocks the menu skips, the screen class, two u16 it skips, the logo
     * flag (off: the operator picture once), the lists, the SMS-panel flag (off), the version
     * ("1.0d": glyph coordinates in one byte).
     */
    static byte[] lists() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Zero-length blocks are just a zero u16, so five zeros give the leading u16 and the four
        // skipped blocks.
        for (int i = 0; i < 5; i++) {
            short16(out, 0);
        }
        string(out, "800x");
        // The two skipped u16.
        short16(out, 0);
        short16(out, 0);
        // The logo flag.
        short16(out, 0);
        strings(out, LANGUAGES);
        strings(out, GAMES);
        strings(out, NEW);
        strings(out, BEST);
        // A fifth list, left empty.
        strings(out, new String[0]);
        // The SMS-panel flag.
        short16(out, 0);
        string(out, "1.0d");
        return out.toByteArray();
    }

    /** Chunk 1, per language: its length, the UTF-8 texts, then the table of their end offsets. */
    static byte[] texts() {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        ByteArrayOutputStream ends = new ByteArrayOutputStream();
        // The count covers every text, but only the first TEXTS.length - 1 ends are written. The
        // last text ends at the text length. For "ab" and "cde" this gives a count of 2 and one
        // end, 2.
        short16(ends, TEXTS.length);
        for (int i = 0; i < TEXTS.length; i++) {
            byte[] bytes = TEXTS[i].getBytes(StandardCharsets.UTF_8);
            text.write(bytes, 0, bytes.length);
            if (i < TEXTS.length - 1) {
                short16(ends, text.size());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The length leaves out its own two bytes.
        short16(out, 2 + text.size() + 2 + ends.size());
        short16(out, text.size());
        out.write(text.toByteArray(), 0, text.size());
        short16(out, ends.size());
        out.write(ends.toByteArray(), 0, ends.size());
        return out.toByteArray();
    }

    /**
     * Chunk 2: the glyphs of ASCII 32..126 in white on a 256-pixel-wide sheet, then per glyph its
     * code, x, y, width (the advance and one pixel the menu's kerning takes back) and height.
     */
    static byte[] glyphs(int size) throws Exception {
        Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics metrics = measure.getFontMetrics(font.deriveFont((float) size));
        int height = metrics.getHeight();
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        int[][] place = new int[127][];
        int x = 0;
        int y = 0;
        for (char c = 32; c < 127; c++) {
            // One pixel more than the advance, for the pixel the menu's kerning takes back.
            int width = metrics.charWidth(c) + 1;
            // Wrapping at 256 keeps x within one byte. y must also stay under 256, or the byte
            // stored for it wraps.
            if (x + width > 256) {
                x = 0;
                y += height;
            }
            place[c] = new int[] {x, y};
            short16(table, c);
            // Coordinates in single bytes, as the "1.0d" version in chunk 0 declares.
            table.write(new byte[] {(byte) x, (byte) y, (byte) width, (byte) height}, 0, 4);
            x += width;
        }
        // The sheet ends after the last row of glyphs.
        BufferedImage sheet = new BufferedImage(256, y + height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(sheet);
        g.setFont(metrics.getFont());
        g.setColor(Color.WHITE);
        // The space has a table entry but nothing to draw, so drawing starts at 33.
        for (char c = 33; c < 127; c++) {
            // The baseline is set at the cell's top plus the ascent, so every glyph sits inside
            // its cell.
            g.drawString(String.valueOf(c), place[c][0], place[c][1] + metrics.getAscent());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(blocks(new byte[][] {png(sheet)}));
        // The table size is in bytes: 6 per glyph, 570 for the 95 glyphs.
        short16(out, table.size());
        short16(out, 126);
        out.write(table.toByteArray());
        return out.toByteArray();
    }

    /** Tiles 0..7 arrows (left and right, inner and outer, lit and plain), 8 and 9 the soft keys, 10 the header, 11 the list's last icon, 12 and 13 unused, 14 the frame corner. */
    static byte[][] tiles() throws Exception {
        byte[][] tiles = new byte[15][];
        Color[] inner = {new Color(0xFF9800), new Color(0x90CAF9)};
        Color[] outer = {new Color(0xFFEB3B), Color.WHITE};
        // The even tile of each pair uses colour 0 and the odd one colour 1.
        for (int plain = 0; plain < 2; plain++) {
            tiles[plain] = shape(20, 32, triangle(20, 32, true), inner[plain]);
            tiles[2 + plain] = shape(20, 32, triangle(20, 32, false), inner[plain]);
            tiles[4 + plain] = shape(28, 44, triangle(28, 44, true), outer[plain]);
            tiles[6 + plain] = shape(28, 44, triangle(28, 44, false), outer[plain]);
        }
        tiles[8] = picture(130, 40, new Color(0xC62828), "BACK", 16);
        tiles[9] = picture(130, 40, new Color(0x2E7D32), "SELECT", 16);
        tiles[10] = picture(230, 48, new Color(0xEF6C00), "MORE GAMES", 16);
        tiles[11] = shape(48, 48, new Ellipse2D.Float(0, 0, 48, 48), new Color(0xF2B600));
        tiles[12] = shape(8, 8, new Rectangle2D.Float(0, 0, 8, 8), Color.GRAY);
        tiles[13] = tiles[12];
        // The 20-pixel circle on a 10-pixel image leaves only its top-left quarter, the rounded
        // corner.
        tiles[14] = shape(10, 10, new Ellipse2D.Float(0, 0, 20, 20), Color.BLACK);
        return tiles;
    }

    static Polygon triangle(int w, int h, boolean left) {
        return left ? new Polygon(new int[] {0, w, w}, new int[] {h / 2, 0, h}, 3)
                : new Polygon(new int[] {0, w, 0}, new int[] {0, h / 2, h}, 3);
    }

    /** Promoted games: a box in its own colour with its name; list icons: circles or squares in steps of hue. */
    static byte[][] pictures(String[] names) throws Exception {
        byte[][] pictures = new byte[names.length][];
        for (int i = 0; i < names.length; i++) {
            // HSBtoRGB uses only the fractional part of the hue, so 0.6, 0.9 and 1.2 give three
            // distinct hues.
            pictures[i] = picture(260, 160, new Color(Color.HSBtoRGB(0.6f + i * 0.3f, 0.7f, 0.7f)), names[i], 0);
        }
        return pictures;
    }

    static byte[][] icons(int count, float hue, boolean square) throws Exception {
        byte[][] icons = new byte[count][];
        for (int i = 0; i < count; i++) {
            Color colour = new Color(Color.HSBtoRGB(hue + i * 0.12f, 0.7f, 0.8f));
            icons[i] = shape(48, 48, square ? new Rectangle2D.Float(0, 0, 48, 48) : new Ellipse2D.Float(0, 0, 48, 48), colour);
        }
        return icons;
    }

    static byte[] shape(int w, int h, Shape shape, Color colour) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(image);
        g.setColor(colour);
        g.fill(shape);
        return png(image);
    }

    /** A rounded box in one colour with a white word in the middle (none when word is null). */
    static byte[] picture(int w, int h, Color colour, String word, int size) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(image);
        g.setColor(colour);
        g.fill(new RoundRectangle2D.Float(0, 0, w, h, 12, 12));
        if (word != null) {
            // A size of 0 takes a fifth of the height: 36 for a 180-pixel picture.
            g.setFont(font.deriveFont((float) (size > 0 ? size : h / 5)));
            FontMetrics m = g.getFontMetrics();
            // Light colours get black text: 0xF2B600 gives 242 + 182 = 424, over 400. 0xC62828
            // gives 238, so white.
            g.setColor(colour.getRed() + colour.getGreen() > 400 ? Color.BLACK : Color.WHITE);
            g.drawString(word, (w - m.stringWidth(word)) / 2, (h - m.getHeight()) / 2 + m.getAscent());
        }
        return png(image);
    }

    /** Drawing without antialiasing keeps the art to a few colours. */
    static Graphics2D pen(BufferedImage image) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        return g;
    }

    /** Length-prefixed blocks, as PromoMenu.readBlock reads them. */
    static byte[] blocks(byte[][] blocks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] block : blocks) {
            short16(out, block.length);
            out.write(block, 0, block.length);
        }
        return out.toByteArray();
    }

    /** An 8-bit palette PNG with a full tRNS, the transparent colour first. */
    static byte[] png(BufferedImage image) throws Exception {
        int w = image.getWidth();
        int h = image.getHeight();
        Map<Integer, Integer> palette = new LinkedHashMap<>();
        // Index 0 is kept for fully transparent pixels even when the image has none.
        palette.put(0, 0);
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Each row starts with PNG filter type 0 (none).
            rows.write(0);
            for (int x = 0; x < w; x++) {
                int argb = image.getRGB(x, y);
                // Partial alpha is forced opaque, so every palette entry is either fully
                // transparent or fully opaque.
                argb = argb >>> 24 == 0 ? 0 : argb | 0xFF000000;
                Integer index = palette.get(argb);
                if (index == null) {
                    palette.put(argb, index = palette.size());
                }
                // The index is written as one byte, so more than 256 colours would wrap. This is
                // why drawing avoids antialiasing.
                rows.write(index);
            }
        }
        ByteArrayOutputStream plte = new ByteArrayOutputStream();
        ByteArrayOutputStream trns = new ByteArrayOutputStream();
        for (int argb : palette.keySet()) {
            plte.write(new byte[] {(byte) (argb >> 16), (byte) (argb >> 8), (byte) argb}, 0, 3);
            // One alpha per palette entry: 0 for entry 0, 255 for the rest.
            trns.write(argb >>> 24);
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            rows.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        // Width and height as big-endian u32 with the top two bytes zero, so each must be at most
        // 65535. Bit depth 8, colour type 3 (palette).
        chunk(out, "IHDR", new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 3, 0, 0, 0});
        chunk(out, "PLTE", plte.toByteArray());
        chunk(out, "tRNS", trns.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        // The PNG CRC covers the type and the data but not the length.
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
