import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the card game's data files in src/main/assets, in the formats GameCanvas and BitmapFont
 * read: "texts" (the string table) and "gfx" (the sprite sheets and the fonts with their char
 * maps), all plain entries. The art is placeholder: each card face one solid shape in its colour
 * with its rank as text, the backs in one colour, the fonts rendered from the machine's DejaVu
 * Sans Bold. Run from the project folder: java tools/GameAssets.java
 */
public class GameAssets {

    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
    /** Colour groups 1..4: red, yellow, green, blue. */
    static final int[] COLOURS = {0xFFD32F2F, 0xFFF2B600, 0xFF2E9E44, 0xFF1E63C8};
    static final int WILD = 0xFF222222, BACK = 0xFF7A1F1F, WHITE = 0xFFFFFFFF, DARK = 0xFF111111;
    static final int W = 60, H = 90;
    static final String[] RANKS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "REV", "SKIP", "+2", "WILD", "+4"};
    static final String[] CORNERS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "R", "S", "+2", "W", "+4"};

    /** The string table; Game names these by index. */
    static final String[] TEXTS = {
        "Card Game", "Play", "Options", "More games", "Exit", "Back",
        "Difficulty", "Fair deal", "Auto cursor", "Dim unplayable cards", "Wild +4 anytime",
        "Wilds need another move", "Stacking +2 / +4", "Jump-in", "7-0 rule", "Controls", "Hand",
        "Off", "On", "Easy", "Normal", "Hard", "Keys", "Touch", "Spread", "By colour",
        "You", "West", "North", "East", "Red", "Yellow", "Green", "Blue",
        "Choose a colour", "Your turn: play a card, or draw from the deck", "Last card!",
        "is caught: +2", "wins the round!", "Points: ", "Tap or press 5 to go on", "Call",
        "Play it, or tap the deck to pass", "draws", "Skip!", "Reverse!", "Jump-in!",
        "Hands swapped", "Hands rotated", "Stack a card, or tap the deck to take them", "draw",
        "win the round!", "are caught: +2",
    };

    static Font font;

    public static void main(String[] args) throws Exception {
        // This is set before AWT is first used, so the tool runs without a display.
        System.setProperty("java.awt.headless", "true");
        font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT));
        write("texts", archive(stringTable()));
        Sheet big = font(30);
        Sheet text = font(18);
        // The game finds sheets by their position in this list, so the order is part of the
        // format. The fonts are built first because the plates need the text font's line height.
        write("gfx", archive(cards23().bytes(), faces24().bytes(), flips25().bytes(), hud16().bytes(),
                plates(text.lineHeight).bytes(), big.bytes(), charMap(), text.bytes(), charMap()));
    }

    static void write(String name, byte[] data) throws Exception {
        // The path is relative to the working directory, and an existing file is replaced.
        Files.write(Paths.get("src/main/assets", name), data);
        System.out.println(name + ": " + data.length + " bytes");
    }

    /** One archive file: entry count, file count 1, first entry 0, offsets, then flag 0 and data. */
    static byte[] archive(byte[]... entries) {
        Out o = new Out();
        o.u16(entries.length).u16(1).u16(0);
        // Offsets count from the file start: a 6-byte header, then one u32 per entry plus an end
        // offset. Each entry is preceded by its flag byte, hence the + 1. Entries of 10 and 5
        // bytes give offsets 18, 29 and 35.
        int at = 6 + 4 * (entries.length + 1);
        for (byte[] e : entries) {
            o.u32(at);
            at += e.length + 1;
        }
        o.u32(at);
        for (byte[] e : entries) {
            o.u8(0).bytes(e);
        }
        return o.toByteArray();
    }

    static byte[] stringTable() {
        Out data = new Out();
        Out o = new Out();
        o.u32(TEXTS.length);
        for (String s : TEXTS) {
            data.bytes(s.getBytes(StandardCharsets.UTF_8));
            // Each offset is where its string ends in the data, counted in UTF-8 bytes, not chars.
            // String i runs from the previous offset (0 for the first) and has no terminator.
            o.u32(data.size());
        }
        return o.bytes(data.toByteArray()).toByteArray();
    }

    /** A short[] in readChunk's encoding: 128 buckets, one (code, frame) pair each. */
    static byte[] charMap() {
        Out o = new Out();
        o.u8(0x19).u16(257).u16(128);
        for (int c = 0; c < 128; c++) {
            // Printable codes map to frame c - 30, so 'A' (65) maps to frame 35. Every other code
            // maps to frame 1, the '?' glyph that font() draws first.
            o.u16(c >= 32 && c < 127 ? c : 0).u16(c >= 32 && c < 127 ? c - 30 : 1);
        }
        return o.toByteArray();
    }

    // ---- card art ----

    /** Palette indices of a card: 0 clear, 1 white, 2 body, 3 outline, 4..6 text edge. */
    static byte[] face(String centre, String corner, int size) {
        int[] outer = mask(W, H, g -> g.fillRoundRect(0, 0, W, H, 12, 12));
        int[] edge = mask(W, H, g -> g.fillRoundRect(1, 1, W - 2, H - 2, 10, 10));
        int[] inner = mask(W, H, g -> g.fillRoundRect(4, 4, W - 8, H - 8, 8, 8));
        int[] label = mask(W, H, g -> {
            text(g, centre, size, W / 2, H / 2, true);
            text(g, corner, 12, 6, 17, false);
        });
        byte[] idx = new byte[W * H];
        for (int i = 0; i < idx.length; i++) {
            // Each mask is tested at half coverage: outside the card is clear, the 1-pixel ring is
            // outline, the next 3 pixels are the white rim, and the rest is body.
            int v = outer[i] < 128 ? 0 : edge[i] < 128 ? 3 : inner[i] < 128 ? 1 : 2;
            if (v == 2 && label[i] > 40) {
                // Text is laid only over body pixels, and its antialiased edge takes the 25, 50
                // and 75 percent blends toward white.
                v = label[i] > 210 ? 1 : label[i] > 150 ? 6 : label[i] > 90 ? 5 : 4;
            }
            idx[i] = (byte) v;
        }
        return idx;
    }

    static int[] cardPalette(int body) {
        // The palette is padded to 16 entries, since all palettes of a sheet must share one
        // length.
        return new int[] {0, WHITE, body, DARK, mix(body, WHITE, 25), mix(body, WHITE, 50), mix(body, WHITE, 75),
            0, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    static int[] dimmed(int[] palette) {
        int[] p = palette.clone();
        for (int i = 1; i < p.length; i++) {
            // Index 0 and the zero padding stay transparent; the other entries move 65 percent
            // toward grey.
            p[i] = p[i] == 0 ? 0 : mix(p[i], 0xFF505050, 65);
        }
        return p;
    }

    /** Sheet 23: wild faces 0-3 (2 and 3 dimmed), deck 4, backs 5-8, seat-to-seat moves 9-14. */
    static Sheet cards23() {
        // 0x400 is needed for the deck frame's offsets 270 and -73. Module sizes stay one byte
        // each, so W and H must stay below 256.
        Sheet s = new Sheet(0x400);
        s.palettes = new int[][] {cardPalette(WILD)};
        int wild = s.bitmap(W, H, face(RANKS[13], CORNERS[13], 16));
        int wild4 = s.bitmap(W, H, face(RANKS[14], CORNERS[14], 30));
        int dim = s.rect(0x99000000, W, H, true);
        int back = s.rect(BACK, W, H, true), backLine = s.rect(DARK, W - 1, H - 1, false);
        int side = s.rect(BACK, H, W, true), sideLine = s.rect(DARK, H - 1, W - 1, false);
        int fWild = s.frame(W, H, wild, 0, 0);
        int fWild4 = s.frame(W, H, wild4, 0, 0);
        int fAlt = s.frame(W, H, wild, 0, 0, dim, 0, 0);
        int fAlt4 = s.frame(W, H, wild4, 0, 0, dim, 0, 0);
        int fBack = s.frame(W, H, back, 0, 0, backLine, 0, 0);
        int fSide = s.frame(H, W, side, 0, 0, sideLine, 0, 0);
        // The deck sits at (0, 268); it is drawn left of the discard pile, as a small stack.
        int dx = 270, dy = -73;
        // Later parts cover earlier ones. The outline at +4 shows past the back at +2, which shows
        // past the top card at 0, so three edges form the stack.
        int fDeck = s.frame(W, H, backLine, dx + 4, dy + 4, back, dx + 2, dy + 2, backLine, dx + 2, dy + 2,
                back, dx, dy, backLine, dx, dy);
        // Animation indices follow call order, and the game relies on wild 0-3, deck 4, backs 5-8
        // and moves from 9.
        s.anim(9, fWild);
        s.anim(9, fWild4);
        s.anim(9, fAlt);
        s.anim(9, fAlt4);
        s.anim(9, fDeck);
        s.anim(9, fBack);
        s.anim(9, fSide);
        s.anim(9, fBack);
        s.anim(9, fSide);
        // 1->2, 1->3, 2->1, 2->3, 3->2, 3->1: the back turns from the seat's way to the other's.
        int[][] moves = {{fSide, fBack}, {fSide, fSide}, {fBack, fSide}, {fBack, fSide}, {fSide, fBack}, {fSide, fSide}};
        for (int[] m : moves) {
            s.anim(1, m);
        }
        return s;
    }

    /** Sheet 24: faces of ranks 0-14, palettes 0-3 the colour groups, 4-7 the same dimmed. */
    static Sheet faces24() {
        Sheet s = new Sheet(0);
        s.palettes = new int[8][];
        for (int g = 0; g < 4; g++) {
            s.palettes[g] = cardPalette(COLOURS[g]);
            s.palettes[g + 4] = dimmed(s.palettes[g]);
        }
        for (int r = 0; r < 15; r++) {
            int size = r < 10 ? 40 : r == 12 || r == 14 ? 30 : 16;
            s.anim(9, s.frame(W, H, s.bitmap(W, H, face(RANKS[r], CORNERS[r], size)), 0, 0));
        }
        return s;
    }

    /** Sheet 25, colours baked in: a card flying to the centre turns from its back to its colour. */
    static Sheet flips25() {
        Sheet s = new Sheet(0);
        int fBack = s.frame(W, H, s.rect(BACK, W, H, true), 0, 0, s.rect(DARK, W - 1, H - 1, false), 0, 0);
        int fSide = s.frame(H, W, s.rect(BACK, H, W, true), 0, 0, s.rect(DARK, H - 1, W - 1, false), 0, 0);
        // A 10-pixel dark bar in the middle (x 25..34) stands for the card seen edge-on halfway
        // through a flip.
        int fEdge = s.frame(W, H, s.rect(DARK, 10, H, true), W / 2 - 5, 0);
        int white = s.rect(WHITE, W, H, true), line = s.rect(DARK, W - 1, H - 1, false);
        int[] fFace = new int[5];
        for (int g = 0; g < 5; g++) {
            int body = s.rect(g == 0 ? WILD : COLOURS[g - 1], W - 8, H - 8, true);
            fFace[g] = s.frame(W, H, white, 0, 0, body, 4, 4, line, 0, 0);
        }
        // group * 3 + seat - 1: from seat 1, 2 or 3 to the centre
        for (int g = 0; g < 5; g++) {
            for (int seat = 1; seat <= 3; seat++) {
                // The seat-2 card starts upright and seats 1 and 3 start sideways. Each then shows
                // the edge-on bar, then the face.
                s.anim(1, seat == 2 ? fBack : fSide, fEdge, fFace[g]);
            }
        }
        // 15-19 are not used; group + 20: from the bottom to a seat; group + 25: from a seat to the bottom
        for (int g = 0; g < 5; g++) {
            // These five single-frame fillers push the groups below to start at 20 and 25.
            s.anim(1, fBack);
        }
        for (int g = 0; g < 5; g++) {
            s.anim(1, fFace[g], fEdge, fBack);
        }
        for (int g = 0; g < 5; g++) {
            s.anim(1, fBack, fEdge, fFace[g]);
        }
        return s;
    }

    /**
     * Sheet 16, the HUD: 0-3 colour buttons, 4 the call button, 5 and 6 the turn direction, 7-11
     * colour swatches of groups 0-4, 12 and 13 a menu button and the chosen one, 14 a panel, 15
     * and 16 an option row and the chosen one.
     */
    static Sheet hud16() {
        // 0x10 is set as well, because the buttons, panel and rows are up to 640 wide.
        Sheet s = new Sheet(0x410);
        // Frames are used by their index in call order, with no animations, so the order must
        // match the class comment.
        for (int c : COLOURS) {
            s.frame(80, 80, s.rect(c, 80, 80, true), 0, 0, s.rect(WHITE, 79, 79, false), 0, 0,
                    s.rect(WHITE, 77, 77, false), 1, 1);
        }
        s.frame(120, 44, s.rect(0xFFEF6C00, 120, 44, true), 0, 0, s.rect(WHITE, 119, 43, false), 0, 0);
        int ring = s.arc(WHITE, 34, 34, 0, 360, false);
        s.frame(40, 40, ring, 3, 3, s.triangle(WHITE, -10, -7, -10, 7), 26, 3);
        s.frame(40, 40, ring, 3, 3, s.triangle(WHITE, 10, -7, 10, 7), 14, 3);
        int swatchRing = s.arc(WHITE, 36, 36, 0, 360, true);
        for (int g = 0; g < 5; g++) {
            s.frame(36, 36, swatchRing, 0, 0, s.arc(g == 0 ? WILD : COLOURS[g - 1], 30, 30, 0, 360, true), 3, 3);
        }
        s.frame(300, 46, s.rect(0xFF1B3A5C, 300, 46, true), 0, 0, s.rect(0xFF6FA8DC, 299, 45, false), 0, 0);
        s.frame(300, 46, s.rect(0xFF2E5C8A, 300, 46, true), 0, 0, s.rect(0xFFFFD54F, 299, 45, false), 0, 0,
                s.rect(0xFFFFD54F, 297, 43, false), 1, 1);
        s.frame(520, 200, s.rect(0xC0000000, 520, 200, true), 0, 0, s.rect(WHITE, 519, 199, false), 0, 0);
        s.frame(640, 30, s.rect(0xFF1B3A5C, 640, 30, true), 0, 0);
        s.frame(640, 30, s.rect(0xFF2E5C8A, 640, 30, true), 0, 0, s.rect(0xFFFFD54F, 639, 29, false), 0, 0);
        return s;
    }

    /**
     * The name plates: one 120x30 plate centred on its point, palette 0 dark, 1 lit (whose turn).
     * Frame 0's height is set so that Player.paint puts the label in the plate's middle.
     */
    static Sheet plates(int lineHeight) {
        Sheet s = new Sheet(0);
        s.palettes = new int[][] {{0, WHITE, 0xFF263238}, {0, WHITE, 0xFFFFC107}};
        int[] outer = mask(120, 30, g -> g.fillRoundRect(0, 0, 120, 30, 14, 14));
        int[] inner = mask(120, 30, g -> g.fillRoundRect(2, 2, 116, 26, 12, 12));
        byte[] idx = new byte[120 * 30];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = (byte) (outer[i] < 128 ? 0 : inner[i] < 128 ? 1 : 2);
        }
        // The offset -60 centres the 120-wide plate on its point. The frame height depends on the
        // text font's line height.
        s.anim(9, s.frame(120, 30 - lineHeight, s.bitmap(120, 30, idx), -60, 0));
        return s;
    }

    // ---- fonts ----

    /**
     * A BitmapFont: frame 0 holds the metrics, frame 1 is drawn for unmapped characters ('?'),
     * frame c - 30 is character c (32..126): an empty module placed at the advance, then the glyph.
     * Palettes: 0 white, 1 dark, 2 yellow, 3 grey.
     */
    static Sheet font(int size) {
        Sheet s = new Sheet(0);
        int[] colours = {0xFFFFFF, 0x202020, 0xFFD54F, 0xA0A0A0};
        s.palettes = new int[4][];
        for (int p = 0; p < 4; p++) {
            s.palettes[p] = new int[] {0, 0x55000000 | colours[p], 0xAA000000 | colours[p], 0xFF000000 | colours[p]};
        }
        Font f = font.deriveFont((float) size);
        FontMetrics m = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics().getFontMetrics(f);
        // The ascent is trimmed by size / 6 (5 at size 30, 3 at size 18), and lineHeight uses the
        // trimmed value.
        int ascent = m.getAscent() - size / 6, descent = m.getDescent();
        s.lineHeight = ascent + descent;
        int empty = s.empty();
        // Frame 0 carries the metrics as offsets of empty modules: -ascent, descent and descent +
        // 2.
        s.frame(0, 0, empty, 0, -ascent, empty, 0, descent, empty, 0, descent + 2);
        // The update expressions run left to right, so first is still 1 when the ternary is
        // tested. That makes '?' frame 1, then 32..126 frames 2..96, matching charMap's c - 30.
        for (int c = '?', first = 1; c < 127; c = first == 1 ? 32 : c + 1, first = 0) {
            String ch = String.valueOf((char) c);
            int box = size * 2;
            int[] cover = mask(box, box, g -> {
                g.setFont(f);
                // The baseline sits at (size / 2, 3 * size / 2) in a 2 * size box, so overhangs on
                // every side still fit. The glyph offset subtracts it again, placing the glyph
                // relative to the pen on the baseline.
                g.drawString(ch, size / 2, size * 3 / 2);
            });
            int x0 = box, y0 = box, x1 = -1, y1 = -1;
            for (int y = 0; y < box; y++) {
                for (int x = 0; x < box; x++) {
                    if (cover[y * box + x] > 50) {
                        x0 = Math.min(x0, x);
                        y0 = Math.min(y0, y);
                        x1 = Math.max(x1, x);
                        y1 = Math.max(y1, y);
                    }
                }
            }
            // A glyph with no pixel above 50, such as the space, gets only its advance.
            if (x1 < 0) {
                s.frame(m.charWidth(c), size, empty, m.charWidth(c), 0);
                continue;
            }
            int w = x1 - x0 + 1, h = y1 - y0 + 1;
            byte[] idx = new byte[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int v = cover[(y + y0) * box + x + x0];
                    // Coverage is cut into four steps matching the palette alphas 0, 0x55, 0xAA
                    // and 0xFF.
                    idx[y * w + x] = (byte) (v > 190 ? 3 : v > 120 ? 2 : v > 50 ? 1 : 0);
                }
            }
            s.frame(m.charWidth(c), size, empty, m.charWidth(c), 0, s.bitmap(w, h, idx), x0 - size / 2, y0 - size * 3 / 2);
        }
        return s;
    }

    // ---- drawing helpers ----

    interface Painter {
        void paint(Graphics2D g);
    }

    /** Coverage 0..255 of what the painter draws in white on black, antialiased. */
    static int[] mask(int w, int h, Painter p) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(java.awt.Color.WHITE);
        p.paint(g);
        return im.getRaster().getPixels(0, 0, w, h, new int[w * h]);
    }

    /** Draws s centred on (x, y), or with its left edge at x and baseline at y. */
    static void text(Graphics2D g, String s, int size, int x, int y, boolean centred) {
        g.setFont(font.deriveFont((float) size));
        FontMetrics m = g.getFontMetrics();
        if (centred) {
            g.drawString(s, x - m.stringWidth(s) / 2, y + (m.getAscent() - m.getDescent()) / 2);
        } else {
            g.drawString(s, x, y);
        }
    }

    static int mix(int a, int b, int percent) {
        int r = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int ca = a >> shift & 0xFF, cb = b >> shift & 0xFF;
            // Alpha is forced opaque and the inputs' alpha is ignored. Division truncates: mixing
            // red 0xD3 with white at 50 gives 211 + 44 * 50 / 100 = 233.
            r |= (ca + (cb - ca) * percent / 100) << shift;
        }
        return r;
    }

    // ---- the sheet format ----

    /** A sprite sheet in BitmapFont's layout: modules, frame modules, frames, animation frames, animations. */
    static class Sheet {
        final int flags;
        final Out modules = new Out();
        final List<byte[]> pixels = new ArrayList<>();
        final Out frameModules = new Out();
        final Out frames = new Out();
        final Out rects = new Out();
        final Out animFrames = new Out();
        final Out anims = new Out();
        int moduleCount, fmCount, frameCount, afCount, animCount, lineHeight;
        int[][] palettes;

        /** 0x10 wide module sizes, 0x400 wide offsets and frame rectangles. */
        Sheet(int flags) {
            this.flags = flags;
        }

        Out size(Out o, int w, int h) {
            return (flags & 0x10) != 0 ? o.u16(w).u16(h) : o.u8(w).u8(h);
        }

        int bitmap(int w, int h, byte[] indices) {
            modules.u8(0);
            size(modules, w, h);
            pixels.add(rle(indices));
            return moduleCount++;
        }

        int rect(int argb, int w, int h, boolean fill) {
            modules.u8(fill ? 0xFE : 0xFF).u32(argb);
            size(modules, w, h);
            pixels.add(null);
            return moduleCount++;
        }

        int empty() {
            modules.u8(0xFD);
            size(modules, 0, 0);
            pixels.add(null);
            return moduleCount++;
        }

        int arc(int argb, int w, int h, int start, int angle, boolean fill) {
            modules.u8(fill ? 0xFB : 0xFC).u32(argb);
            size(modules, w, h).u16(start).u16(angle);
            pixels.add(null);
            return moduleCount++;
        }

        int triangle(int argb, int x1, int y1, int x2, int y2) {
            modules.u8(0xF9).u32(argb).u16(x1).u16(y1).u16(x2).u16(y2);
            pixels.add(null);
            return moduleCount++;
        }

        /** A frame of (module, ox, oy) triples, with its rectangle w x h. */
        int frame(int w, int h, int... parts) {
            // Parts must come in triples. Counts, module indices and, without 0x400, offsets are
            // one byte each, so an offset such as -60 keeps only its low byte.
            frames.u8(parts.length / 3).u8(0).u16(fmCount);
            for (int i = 0; i < parts.length; i += 3) {
                frameModules.u8(parts[i]);
                if ((flags & 0x400) != 0) {
                    frameModules.u16(parts[i + 1]).u16(parts[i + 2]);
                } else {
                    frameModules.u8(parts[i + 1]).u8(parts[i + 2]);
                }
                frameModules.u8(0);
                fmCount++;
            }
            for (int v : new int[] {0, 0, w, h}) {
                if ((flags & 0x400) != 0) {
                    rects.u16(v);
                } else {
                    rects.u8(v);
                }
            }
            return frameCount++;
        }

        /** An animation of the given frames, each shown for duration x 40 ms. */
        int anim(int duration, int... frameIds) {
            anims.u8(frameIds.length).u8(0).u16(afCount);
            for (int f : frameIds) {
                // Frame ids and durations take one byte each, so a sheet can animate at most 256
                // frames.
                animFrames.u8(f).u8(duration).u8(0).u8(0).u8(0);
                afCount++;
            }
            return animCount++;
        }

        byte[] bytes() {
            // Pixel data is written only when there are palettes, so a sheet that calls bitmap()
            // must set them. Only palettes[0].length is stored, so every palette must have that
            // length.
            boolean paged = palettes != null;
            Out o = new Out();
            o.u8(0).u8(0).u32(flags | (paged ? 0x01000000 : 0));
            o.u16(moduleCount).bytes(modules.toByteArray());
            o.u16(fmCount).bytes(frameModules.toByteArray());
            o.u16(frameCount).bytes(frames.toByteArray()).bytes(rects.toByteArray());
            o.u16(afCount).bytes(animFrames.toByteArray());
            o.u16(animCount).bytes(anims.toByteArray());
            if (paged) {
                o.u16(0x8888).u8(palettes.length).u8(palettes[0].length);
                for (int[] p : palettes) {
                    for (int c : p) {
                        o.u32(c);
                    }
                }
                o.u16(0x56F2);
                // There is one entry per module in module order, with shape modules at length 0,
                // so entry n belongs to module n.
                for (byte[] px : pixels) {
                    o.u16(px == null ? 0 : px.length).bytes(px == null ? new byte[0] : px);
                }
            }
            return o.toByteArray();
        }
    }

    /** Format 0x56F2: a byte n <= 127 is a run of n copies of the next index, 128 + n is n literals. */
    static byte[] rle(byte[] idx) {
        Out o = new Out();
        int i = 0;
        while (i < idx.length) {
            int run = 1;
            while (i + run < idx.length && idx[i + run] == idx[i] && run < 127) {
                run++;
            }
            // Only runs of 3 or more pay off; shorter ones join a literal block.
            if (run >= 3) {
                o.u8(run).u8(idx[i]);
                i += run;
                continue;
            }
            int n = 0;
            while (i + n < idx.length && n < 127
                    && !(i + n + 2 < idx.length && idx[i + n] == idx[i + n + 1] && idx[i + n] == idx[i + n + 2])) {
                n++;
            }
            o.u8(128 + n);
            for (int k = 0; k < n; k++) {
                o.u8(idx[i + k]);
            }
            i += n;
        }
        return o.toByteArray();
    }

    /** Little-endian writer. */
    static class Out extends ByteArrayOutputStream {
        Out u8(int v) {
            write(v);
            return this;
        }

        Out u16(int v) {
            // Low byte first, and bits above the width are dropped, so u16(-73) writes 0xB7, 0xFF.
            return u8(v).u8(v >> 8);
        }

        Out u32(int v) {
            return u16(v).u16(v >> 16);
        }

        Out bytes(byte[] b) {
            write(b, 0, b.length);
            return this;
        }
    }
}
