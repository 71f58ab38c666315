/*
 * Runs a fixed-rate game loop on a canvas and reads game data from packed resource files. The
 * thread started by startLoop repaints about every frameDelayMs milliseconds. Each paint measures
 * the elapsed time, folds the key bits gathered by keyPressed and keyReleased into keyState, and
 * calls the subclass's update with that frame's Graphics. Data flows through one shared static
 * stream: selectResource opens a resource and reads its entry index, selectChunk seeks to an
 * entry, and readChunk or decompressChunk turn it into typed arrays or bytes, inflating
 * LZMA-compressed entries. Nearly all state is static, so every instance shares it, and streamPos
 * must track every byte read for seeks to land correctly.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

public abstract class GameCanvas extends BaseCanvas implements Runnable {

    /**
     * Set while update runs and from construction until run starts; paint does nothing while it is
     * true, so frames never overlap.
     */
    private static boolean frameBusy;
    /**
     * Negative means stopped and zero means running; run loops while it is non-negative, and paint
     * or stop can end the loop from another thread.
     */
    private static volatile int runState;
    /**
     * Byte offsets of each entry in the current chunk file, with one extra element so entry i
     * spans offsets i to i+1.
     */
    private static int[] chunkOffsets;
    /**
     * Read position in inputBuf for the range decoder.
     */
    private static int inputPos;
    /**
     * Start offsets of each string in stringData; element 0 stays 0 and there are stringCount + 1
     * elements.
     */
    private static int[] stringOffsets;
    private static int totalFrameTime;
    /**
     * heldKeys, pressedEvents and releasedEvents are bit masks where bit n stands for action n
     * from the key maps.
     */
    private static int heldKeys;
    private static int pressedEvents;
    private static int releasedEvents;
    /**
     * Bytes consumed from stream since it was opened; selectChunk compares it with the target
     * offset to decide whether to skip forward or reopen.
     */
    private static int streamPos;
    /**
     * Which file of the resource the stream is on: 0 is the base path, n is the path with suffix
     * "." plus n.
     */
    private static int chunkIndex;
    private static int inputLength;
    private static String resourcePath;
    /**
     * Set by selectChunk from the first byte of the selected entry.
     */
    private static boolean compressed;
    /**
     * First global entry number held by each chunk file, in ascending order.
     */
    private static short[] chunkStarts;
    /**
     * Raw UTF-8 strings loaded by loadStringTable and decoded on demand by getStringAt.
     */
    private static byte[][] stringBytes;
    private static byte[] skipBuffer;
    /**
     * A 16 by 16 block of fillColor pixels that fillTiles stamps repeatedly.
     */
    private static int[] tileBuffer;
    private static String[] stringCache;
    static volatile boolean paused;
    static AppHost host;
    static boolean suspended;
    private static Hashtable keyMap;
    /**
     * Adaptive probabilities for decodeBit on an 11-bit scale, where 2048 stands for certainty and
     * 1024 for even odds.
     */
    private static short[] probs;
    private static long lastTickTime;
    private static long lastPaintTime;
    private static long startTime;
    private static int stringCount;
    private static byte[] inputBuf;
    private static byte[] outputBuf;
    private static byte[] stringData;
    /**
     * One past the last global entry number; it bounds the entry count of the final chunk.
     */
    private static short chunkEnd;
    private static int fillColor;
    private static short chunkCount;
    private static ScreenManager display;
    /**
     * Milliseconds since the previous frame, clamped to 0..1000 so a long stall cannot produce a
     * huge step.
     */
    static int frameDelta;
    static int frameCount;
    static GameCanvas instance;
    /**
     * Snapshot of action bits taken at the start of each paint; isKeyHeld tests it.
     */
    static int keyState;
    private static Hashtable softKeyMap;
    private static Random random;
    private static InputStream stream;
    /**
     * First byte of the selected entry, reduced by 127 when that byte marks the entry as
     * compressed.
     */
    static int lastByte;
    /**
     * Range coder state is kept in longs so the unsigned 32-bit interval and code never turn
     * negative.
     */
    private static long rangeSize;
    private static long rangeCode;
    public static Graphics graphics = null;
    private static Graphics currentGraphics = null;
    static int screenWidth = 800;
    static int screenHeight = 480;
    /**
     * Target frame period; 66 ms gives roughly 15 frames per second.
     */
    private static int frameDelayMs = 66;
    private static int noKey = -9999;
    private static int tileWidth = 256;
    private static int tileHeight = 256;
    private static int bufferLimit = 804;
    /**
     * Bytes counted by readUnsignedByte and readFully; readChunk resets it and adds it to
     * streamPos after parsing from the stream.
     */
    private static int bytesRead = 0;
    static String charset = "UTF-8";
    private static boolean ready = false;
    static int pendingCount = 0;
    static int[][] terrainTiles = null;
    private static BitmapImage sharedImage = null;
    private static Graphics backBuffer = null;
    private static int scrollX = 0;
    private static int scrollY = 0;
    private BitmapImage image = null;
    private Graphics imageGraphics = null;
    /**
     * Time at the end of the last sleep in run, used to subtract repaint time from the next sleep.
     */
    private long lastUpdateTime;

    public GameCanvas(Object hostObject, Object displayObject) {
        // Registers the canvas in static state, keeps the loop stopped, and marks a frame as busy
        // so paint stays idle until run begins.
        instance = this;
        runState = -1;
        frameBusy = true;
        host = (AppHost)hostObject;
        display = (ScreenManager)displayObject;
        attachDisplay();
        softKeyMap = new Hashtable();
        keyMap = new Hashtable();
        // Each action number is used as a shift in the key masks; shifting 1 by 32 or more wraps
        // in Java, so actions above 31 would share bits with lower ones.
        keyMap.put(new Integer(48), new Integer(6));
        keyMap.put(new Integer(49), new Integer(7));
        keyMap.put(new Integer(50), new Integer(1));
        keyMap.put(new Integer(51), new Integer(9));
        keyMap.put(new Integer(52), new Integer(3));
        keyMap.put(new Integer(53), new Integer(5));
        keyMap.put(new Integer(54), new Integer(4));
        keyMap.put(new Integer(55), new Integer(13));
        keyMap.put(new Integer(56), new Integer(2));
        keyMap.put(new Integer(57), new Integer(15));
        keyMap.put(new Integer(35), new Integer(17));
        keyMap.put(new Integer(42), new Integer(16));
        keyMap.put(new Integer(-6), new Integer(18));
        keyMap.put(new Integer(-7), new Integer(19));
        // softKeyMap is consulted only when keyMap has no entry for a code.
        softKeyMap.put(new Integer(-5), new Integer(5));
        softKeyMap.put(new Integer(-1), new Integer(1));
        softKeyMap.put(new Integer(-2), new Integer(2));
        softKeyMap.put(new Integer(-3), new Integer(3));
        softKeyMap.put(new Integer(-4), new Integer(4));
        // Timing starts at construction, so the first frameDelta is measured from here.
        startTime = lastUpdateTime = System.currentTimeMillis();
    }

    // Positions the stream at the given entry and returns its remaining length.
    private static int selectChunk(int currentChunk) {
        // Finds the last chunk whose first entry is not above the requested one; with starts {0,
        // 40, 90} and entry 57 it picks chunk 1, local entry 17.
        int newChunk = chunkCount - 1;
        while (newChunk >= 0 && chunkStarts[newChunk] > currentChunk) {
            --newChunk;
        }
        if (chunkIndex != newChunk) {
            chunkIndex = newChunk;
            closeStream();
            // resourcePath is cleared first because selectResource skips loading when the path is
            // unchanged; this forces the header and chunk 0 offsets to be read again.
            if (chunkIndex == 0) {
                String path = resourcePath;
                resourcePath = null;
                selectResource(path);
            } else {
                stream = openStream(String.valueOf(resourcePath + "." + chunkIndex));
                loadChunkOffsets();
            }
        } else if (stream == null) {
            if (chunkIndex == 0) {
                String path = resourcePath;
                resourcePath = null;
                selectResource(path);
            } else {
                stream = openStream(String.valueOf(resourcePath + "." + chunkIndex));
            }
        }
        int localEntry = currentChunk - chunkStarts[chunkIndex];
        int offset = chunkOffsets[localEntry];
        int length = chunkOffsets[localEntry + 1] - chunkOffsets[localEntry];
        // Streams only move forward: if already past the entry, the file is reopened and skipped
        // from 0; otherwise only the gap is skipped.
        if (streamPos != offset) {
            if (streamPos > offset) {
                closeStream();
                if (chunkIndex == 0) {
                    stream = openStream(resourcePath);
                } else {
                    stream = openStream(String.valueOf(resourcePath + "." + chunkIndex));
                }
            } else {
                offset -= streamPos;
            }
            skipBytes(offset);
        }
        // A first byte of 127 or more flags compression; for example 130 gives lastByte 3 and
        // compressed true. The returned length excludes this byte.
        compressed = false;
        if (length > 0) {
            lastByte = (readByteValue() & 0xFF);
            if (lastByte >= 127) {
                lastByte -= 127;
                compressed = true;
            }
            --length;
        }
        return length;
    }

    private static int decodeBit(int probIndex) {
        // Splits the interval by the bit's probability; the bit is 0 when the code falls below the
        // split, and the probability then moves 1/32 of the way toward 2048.
        long bound = (rangeSize >> 11) * probs[probIndex];
        if (rangeCode < bound) {
            rangeSize = bound;
            probs[probIndex] += (2048 - probs[probIndex]) >> 5;
            // Renormalizes once the interval drops below 2^24 by shifting in another input byte,
            // keeping about 32 bits of precision.
            if (rangeSize < 16777216L) {
                rangeCode = (rangeCode << 8 | nextInputByte());
                rangeSize <<= 8;
            }
            return 0;
        }
        rangeSize -= bound;
        rangeCode -= bound;
        // A 1 bit lowers the probability by 1/32 of its value.
        probs[probIndex] -= probs[probIndex] >> 5;
        if (rangeSize < 16777216L) {
            rangeCode = (rangeCode << 8 | nextInputByte());
            rangeSize <<= 8;
        }
        return 1;
    }

    private static InputStream openStream(String string) {
        return getResource("".getClass(), string);
    }

    static void selectResource(String string) {
        // Does nothing when the same path is already selected, so repeated calls keep the current
        // stream and position.
        if (resourcePath == null || string.compareTo(resourcePath) != 0) {
            closeStream();
            resourcePath = string;
            stream = openStream(string);
            // Header values are 16-bit little-endian: the entry end, the chunk count, then each
            // chunk's first entry, followed by chunk 0's offset table.
            chunkEnd = (short)readShort();
            chunkCount = (short)readShort();
            chunkStarts = new short[chunkCount];
            for (int i = 0; i < chunkCount; ++i) {
                chunkStarts[i] = (short)readShort();
            }
            chunkIndex = 0;
            loadChunkOffsets();
        }
    }

    /**
     * Reads the string table only once; the shared stream and its position are saved and put back
     * so a selected resource stays in place.
     */
    static void loadStringTable(String string) {
        // Format is a count byte, then a length byte and that many bytes per string, so both
        // counts fit in 0..255.
        if (stringBytes == null) {
            InputStream savedStream = stream;
            int savedPos = streamPos;
            stream = openStream(string);
            int count = readByteValue();
            stringBytes = new byte[count][];
            for (int i = 0; i < count; ++i) {
                int length = readByteValue();
                stringBytes[i] = new byte[length];
                readStreamBytes(stringBytes[i], 0, length);
            }
            try {
                stream.close();
            } catch (Exception ex) {}
            stream = savedStream;
            // streamPos is restored because the reads above advanced it for the string file, not
            // the saved stream.
            streamPos = savedPos;
        }
    }

    /**
     * Loops until the requested length has arrived, writing from the start of buffer; an exception
     * ends the loop early, but the full requested length is still added to bytesRead.
     */
    private static int readFully(InputStream inputStream, byte[] buffer, int offset, int length) {
        int remaining = length;
        int pos = 0;
        while (remaining > 0) {
            try {
                int read = inputStream.read(buffer, pos, remaining);
                remaining -= read;
                pos += read;
            } catch (Exception ex) {
                break;
            }
        }
        bytesRead += length;
        return length;
    }

    /**
     * Same loop as readFully but on the shared stream, and it advances streamPos by the requested
     * length.
     */
    private static int readStreamBytes(byte[] buffer, int offset, int length) {
        int remaining = length;
        int pos = 0;
        while (remaining > 0) {
            try {
                int read = stream.read(buffer, pos, remaining);
                remaining -= read;
                pos += read;
            } catch (Exception ex) {
                break;
            }
        }
        streamPos += length;
        return length;
    }

    static final BitmapImage createImage(int[] pixels, int width, int height, boolean alpha) {
        return BitmapImage.fromPixels(pixels, width, height, alpha);
    }

    public static final InputStream getResource(Class clazz, String string) {
        return AppContext.getResourceAsStream(string);
    }

    /**
     * Tag byte: high nibble is the value width, bit 3 selects a 16-bit count instead of an 8-bit
     * one, and the low three bits give the type. Any exception makes the result null.
     */
    private static Object readObject(InputStream inputStream) {
        Object list;
        try {
            int tag = readUnsignedByte(inputStream);
            int width = tag >> 4;
            int type = tag & 0x7;
            int count;
            if ((tag & 0x8) != 0x0) {
                count = readUnsignedShort(inputStream);
            } else {
                count = readUnsignedByte(inputStream);
            }
            switch (type) {
                case 0: {
                    // Type 0 is a byte array whose values are read one byte each.
                    list = new byte[count];
                    for (int i = 0; i < count; ++i) {
                        ((byte[])list)[i] = (byte)readUnsignedByte(inputStream);
                    }
                    break;
                }
                case 1: {
                    list = new short[count];
                    // For short and int arrays, width 0 reads bytes and width 1 reads 16-bit
                    // values; the casts sign-extend, so a stored 0xFF becomes -1.
                    if (width == 0) {
                        for (int j = 0; j < count; ++j) {
                            ((short[])list)[j] = (byte)readUnsignedByte(inputStream);
                        }
                        break;
                    }
                    for (int k = 0; k < count; ++k) {
                        ((short[])list)[k] = (short)readUnsignedShort(inputStream);
                    }
                    break;
                }
                case 2: {
                    list = new int[count];
                    if (width == 0) {
                        for (int l = 0; l < count; ++l) {
                            ((int[])list)[l] = (byte)readUnsignedByte(inputStream);
                        }
                        break;
                    }
                    if (width == 1) {
                        for (int i = 0; i < count; ++i) {
                            ((int[])list)[i] = (short)readUnsignedShort(inputStream);
                        }
                        break;
                    }
                    // Width 2 or more in an int array reads full 32-bit little-endian values.
                    for (int i = 0; i < count; ++i) {
                        ((int[])list)[i] = readInt(inputStream);
                    }
                    break;
                }
                default: {
                    // Types 3 to 7 are nested arrays: type & 3 picks byte, short or int elements
                    // and width 2 makes them 2-D, else 3-D; each element is parsed recursively.
                    // Tag 0x2C, for example, is width 2, type 4, a 16-bit count, giving
                    // byte[count][].
                    switch (type & 0x3) {
                        case 0: {
                            list = ((width == 2) ? new byte[count][] : new byte[count][][]);
                            break;
                        }
                        case 1: {
                            list = ((width == 2) ? new short[count][] : new short[count][][]);
                            break;
                        }
                        default: {
                            list = ((width == 2) ? new int[count][] : new int[count][][]);
                            break;
                        }
                    }
                    for (int i = 0; i < count; ++i) {
                        ((Object[])list)[i] = readObject(inputStream);
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            list = null;
        }
        return list;
    }

    public static void fillTiles(Graphics g, int startX, int startY, int width, int height) {
        // Clips to the intersection of the current clip and the target rectangle; a clip of x
        // 0..40 and a rectangle of x 10..50 give x 10..40, width 30.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        setClip((startX > clipX) ? startX : clipX, (startY > clipY) ? startY : clipY, ((startX + width < clipX + clipW) ? (startX + width) : (clipX + clipW)) - ((startX > clipX) ? startX : clipX), ((startY + height < clipY + clipH) ? (startY + height) : (clipY + clipH)) - ((startY > clipY) ? startY : clipY));
        // Stamps 16 by 16 tiles of tileBuffer across the area, so setFillColor must have run
        // first; tiles overhanging the edge are cut by the clip.
        for (int n = startX; n < width + startX; n += 16) {
            for (int m = startY; m < height + startY; m += 16) {
                drawPixelsAt(g, tileBuffer, 0, 16, n, m, 16, 16, true);
            }
        }
        // Puts back the caller's clip.
        setClip(clipX, clipY, clipW, clipH);
    }

    private static void drawPixels(Graphics graphics, int maxW, int maxH, int[] pixels, int scan, int srcX, int srcY, int destX, int destY, int w, int h, boolean alpha) {
        int offset = srcX + srcY * scan;
        int y = destY;
        int x = destX;
        // Only drawing onto the current frame is clipped to the screen bounds.
        if (graphics == currentGraphics) {
            if (destX >= maxW || destX + w <= 0 || destY >= maxH || destY + h <= 0) {
                return;
            }
            if (destX <= 0) {
                offset -= destX;
                w += destX;
                x = 0;
            }
            if (x + w >= maxW) {
                w = maxW - x;
            }
            if (destY + h >= maxH) {
                h = maxH - destY;
            }
            if (destY <= 0) {
                offset -= destY * scan;
                h += destY;
                y = 0;
            }
        }
        // Exceptions from the platform drawPixels are swallowed, so a bad rectangle draws nothing
        // instead of stopping the frame.
        try {
            graphics.drawPixels(pixels, offset, scan, x, y, w, h, alpha);
        } catch (Exception ex) {
        }
    }

    /**
     * Draws w by h pixels from the start of pixels with row stride scan, clipped to screenWidth by
     * screenHeight when the target is the current frame.
     */
    static final void drawPixelsAt(Graphics graphics, int[] pixels, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        int srcX = 0 % scan;
        int srcY = 0 / scan;
        drawPixels(graphics, screenWidth, screenHeight, pixels, scan, srcX, srcY, x, y, w, h, alpha);
    }

    static void startLevel(String string, int n, int n2) {
        // Reads entries 0 and 1 in order, then closes the stream.
        selectResource(string);
        readChunk(0);
        readChunk(1);
        closeStream();
    }

    public static void mapKey(boolean b, int keyCode, int action) {
        Integer key = new Integer(keyCode);
        Hashtable map = keyMap;
        // Replaces any existing binding; keyToAction checks keyMap before softKeyMap, so this
        // mapping wins over a soft-key entry with the same code.
        if ((Integer)map.get(key) != null) {
            map.remove(key);
        }
        map.put(key, new Integer(action));
    }

    public static void setFillColor(int color) {
        // Refills the 256-pixel tile only on first use or when the colour changes.
        if (color != fillColor || tileBuffer == null) {
            fillColor = color;
            if (tileBuffer == null) {
                tileBuffer = new int[256];
            }
            for (int i = 256; i > 0; tileBuffer[--i] = color) {
            }
        }
    }

    private static byte keyToAction(int key) {
        Integer boxedKey = new Integer(key);
        Integer action = (Integer)keyMap.get(boxedKey);
        if (action != null) {
            return action.byteValue();
        }
        Integer softAction = (Integer)softKeyMap.get(boxedKey);
        // Unmapped keys give action 0, so they set bit 0 in the key masks.
        return (softAction != null) ? softAction.byteValue() : 0;
    }

    static Object readChunk(int chunk) {
        selectChunk(chunk);
        bytesRead = 0;
        // Compressed entries are inflated whole and parsed from memory; decompressChunk
        // repositions the stream and advances streamPos itself.
        if (compressed) {
            byte[] decompressChunk = decompressChunk(chunk);
            return readObject(new ByteArrayInputStream(decompressChunk));
        }
        Object o = readObject(stream);
        // readObject counted its bytes in bytesRead, which keeps streamPos in step for the next
        // seek.
        streamPos += bytesRead;
        return o;
    }

    static String getString(int index) {
        if (stringCache != null) {
            return stringCache[index];
        }
        String s = null;
        try {
            int length = stringOffsets[index + 1] - stringOffsets[index];
            // An empty string yields null; with offsets {0, 5, 5, 9}, index 1 is null and index 2
            // covers bytes 5..8.
            s = ((length == 0) ? null : new String(stringData, stringOffsets[index], length, charset));
        } catch (Exception ex) {}
        return s;
    }

    private static int readUnsignedByte(InputStream inputStream) throws IOException {
        // Only real bytes are counted; at end of stream -1 is returned and later masked to 0xFF by
        // the multi-byte readers.
        int read = inputStream.read();
        if (read >= 0) {
            ++bytesRead;
        }
        return read;
    }

    private static int readShort() {
        // Java evaluates the left operand first, so the first byte read is the low byte.
        return (readByteValue() & 0xFF) | (readByteValue() & 0xFF) << 8;
    }

    private static void buildStringCache() {
        // Must run while stringCache is null, because getString reads stringOffsets and stringData
        // until the cache is assigned; the raw data is then dropped.
        String[] array = new String[stringCount];
        for (int i = 0; i < stringCount; ++i) {
            array[i] = getString(i);
        }
        stringCache = array;
        stringOffsets = null;
        stringData = null;
        System.gc();
    }

    private static int nextInputByte() {
        // Past the end of the input the decoder is fed 255 instead of failing.
        return (inputPos == inputLength) ? 255 : (inputBuf[inputPos++] & 0xFF);
    }

    private static int readByteValue() {
        int read = 0;
        try {
            // Returns -1 at end of stream and 0 after an exception, but always counts one byte
            // into streamPos.
            read = stream.read();
        } catch (Exception ex) {}
        ++streamPos;
        return read;
    }

    private void attachDisplay() {
        if (display.getScreen() != this) {
            display.setScreen(this);
        }
        setFullScreen(true);
    }

    private static void loadChunkOffsets() {
        // Entry count of the current chunk; with starts {0, 40} and chunkEnd 70, chunk 1 holds 30
        // entries and 31 little-endian 4-byte offsets are read.
        int n;
        if (chunkIndex == chunkCount - 1) {
            n = chunkEnd - chunkStarts[chunkIndex];
        } else {
            n = chunkStarts[chunkIndex + 1] - chunkStarts[chunkIndex];
        }
        chunkOffsets = new int[n + 1];
        for (int i = 0; i < n + 1; ++i) {
            chunkOffsets[i] = ((readByteValue() & 0xFF) | (readByteValue() & 0xFF) << 8 | (readByteValue() & 0xFF) << 16 | (readByteValue() & 0xFF) << 24);
        }
    }

    private static int readUnsignedShort(InputStream inputStream) throws IOException {
        return (readUnsignedByte(inputStream) & 0xFF) | (readUnsignedByte(inputStream) & 0xFF) << 8;
    }

    public static void stop() {
        runState = -1;
    }

    public static void clearKeys() {
        keyState = 0;
        heldKeys = 0;
        pressedEvents = 0;
        releasedEvents = 0;
    }

    static void closeStream() {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ex) {}
            stream = null;
        }
        // streamPos is reset even with no open stream, so the next selectChunk measures from a
        // fresh file.
        streamPos = 0;
        System.gc();
    }

    private static int readInt(InputStream inputStream) throws IOException {
        return (readUnsignedByte(inputStream) & 0xFF) | (readUnsignedByte(inputStream) & 0xFF) << 8 | (readUnsignedByte(inputStream) & 0xFF) << 16 | (readUnsignedByte(inputStream) & 0xFF) << 24;
    }

    static final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    private static int readStringTable(InputStream inputStream) {
        try {
            // Format is a 32-bit count, count end offsets (the first start is implicitly 0), then
            // the string data whose size is the last offset.
            stringCount = readInt(inputStream);
            stringOffsets = new int[stringCount + 1];
            for (int i = 1; i < stringCount + 1; ++i) {
                stringOffsets[i] = readInt(inputStream);
            }
            stringData = new byte[stringOffsets[stringCount]];
            readFully(inputStream, stringData, 0, stringData.length);
        } catch (Exception ex) {}
        // Returns the bytes consumed: data plus 4 per offset slot including the count; a count of
        // 3 adds 16.
        return stringData.length + (stringCount + 1 << 2);
    }

    static final void clearRect(int x, int y, int width, int height) {
        // Fills with whatever colour is set on the current Graphics.
        graphics.fillRect(x, y, width, height);
    }

    static void loadStringResource(String string, int n) {
        // Drops the previous strings before reading the table held in entry 0, inflating it if
        // flagged.
        if (stringCache != null) {
            for (int i = 0; i < stringCount; ++i) {
                stringCache[i] = null;
            }
            stringCache = null;
        }
        stringOffsets = null;
        stringData = null;
        stringCount = 0;
        selectResource(string);
        selectChunk(0);
        if (compressed) {
            byte[] decompressChunk = decompressChunk(0);
            readStringTable(new ByteArrayInputStream(decompressChunk));
        } else {
            readStringTable(stream);
        }
        closeStream();
        buildStringCache();
    }

    static int randomBetween(int lo, int hi) {
        if (hi != lo) {
            int nextInt = random.nextInt();
            if (nextInt < 0) {
                nextInt = -nextInt;
            }
            // Gives a value in lo inclusive to hi exclusive when hi exceeds lo; lo 3, hi 7 and a
            // draw of 10 give 10 % 4 + 3 = 5. Equal bounds return hi.
            hi = nextInt % (hi - lo) + lo;
        }
        return hi;
    }

    private static int decodeBits(int baseIndex, int numBits) {
        // Bit-tree decode: each bit is appended to a node that starts at 1, and the leading 1 is
        // removed at the end; bits 1, 0, 1 give nodes 3, 6, 13 and result 5.
        int i = 1;
        int n = numBits;
        while (n > 0) {
            i = decodeBit(baseIndex + i) + (i << 1);
            --n;
        }
        return i - (1 << numBits);
    }

    // Compressed entries start with a 13-byte LZMA header followed by range-coded data.
    static byte[] decompressChunk(int entry) {
        int entryLength = selectChunk(entry);
        byte[] array;
        if (compressed) {
            array = null;
            try {
                InputStream inputStream = stream;
                // Header is a properties byte, four size bytes not used here, then the output
                // size, of which the low four little-endian bytes at 5..8 are read.
                byte[] header = new byte[13];
                byte[] packed = new byte[entryLength - 13];
                readFully(inputStream, header, 0, 13);
                readFully(inputStream, packed, 0, entryLength - 13);
                int[] headerBytes = new int[5];
                for (int i = 0; i < 5; ++i) {
                    headerBytes[i] = (header[i] & 0xFF);
                }
                int outSize = 0;
                for (int j = 0; j < 4; ++j) {
                    outSize += (header[j + 5] & 0xFF) << (j << 3);
                }
                int lc = headerBytes[0];
                // The properties byte packs (pb * 5 + lp) * 9 + lc; for example 93 gives pb 2, lp
                // 0, lc 3.
                int pb = lc / 45;
                lc %= 45;
                int lp = lc / 9;
                lc %= 9;
                // 1846 fixed probabilities plus 768 for each literal context; lc 3 and lp 0 give
                // 768 * 8 + 1846 = 7990.
                int probCount = (768 << lc + lp) + 1846;
                outputBuf = new byte[outSize];
                probs = new short[probCount];
                int length = packed.length;
                int probLimit = (768 << lc + lp) + 1846;
                short[] probTable = probs;
                int afterMatch = 0;
                int posMask = (1 << pb) - 1;
                int literalPosMask = (1 << lp) - 1;
                if (probCount << 1 >= probLimit << 1) {
                    for (int k = 0; k < probLimit; ++k) {
                        probTable[k] = 1024;
                    }
                    inputBuf = packed;
                    inputLength = length;
                    inputPos = 0;
                    rangeCode = 0L;
                    // The interval starts full width and five input bytes prime the code value.
                    rangeSize = 4294967295L;
                    for (int l = 0; l < 5; ++l) {
                        rangeCode = (rangeCode << 8 | nextInputByte());
                    }
                    int outPos = 0;
                    // All four repeat distances start at 1.
                    int rep3 = 1;
                    int rep2 = 1;
                    int rep1 = 1;
                    int rep0 = 1;
                    int state = 0;
                    int prevByte = 0;
                    while (outPos < outSize) {
                        int posState = outPos & posMask;
                        // Each position first decodes whether it is a literal or a match, using
                        // the state and the low bits of the output position.
                        if (decodeBit((state << 4) + 0 + posState) == 0) {
                            // Each literal coder owns 768 probabilities and is chosen from the
                            // high lc bits of the previous byte and the low lp bits of the
                            // position.
                            int literalBase = (((prevByte & 0xFF) >> 8 - lc) + ((outPos & literalPosMask) << lc)) * 768 + 1846;
                            state = ((state < 4) ? 0 : ((state < 10) ? (state - 3) : (state - 6)));
                            // Right after a match, the literal is decoded with the bits of the
                            // byte at distance rep0 as context until the first bit that differs,
                            // then continues plainly.
                            if (afterMatch != 0) {
                                byte matchByte = outputBuf[outPos - rep0];
                                int symbol = 1;
                                do {
                                    int matchBit = matchByte >> 7 & 0x1;
                                    matchByte <<= 1;
                                    int bit = decodeBit((matchBit + 1 << 8) + literalBase + symbol);
                                    symbol = (symbol << 1 | bit);
                                    if (matchBit != bit) {
                                        while (symbol < 256) {
                                            symbol = decodeBit(symbol + literalBase) | symbol << 1;
                                        }
                                        break;
                                    }
                                } while (symbol < 256);
                                prevByte = symbol & 0xFF;
                                afterMatch = 0;
                            } else {
                                int symbol = 1;
                                do {
                                    symbol = decodeBit(symbol + literalBase) | symbol << 1;
                                } while (symbol < 256);
                                prevByte = symbol & 0xFF;
                            }
                            outputBuf[outPos] = (byte)prevByte;
                            outPos++;
                            continue;
                        }
                        int len;
                        // Probabilities from 192 choose a repeat distance over a new match; from
                        // 240 a 0 bit means copy just one byte at rep0.
                        if (decodeBit(state + 192) == 1) {
                            if (decodeBit(state + 204) == 0) {
                                if (decodeBit((state << 4) + 240 + posState) == 0) {
                                    state = ((state < 7) ? 9 : 11);
                                    prevByte = outputBuf[outPos - rep0] & 0xFF;
                                    outputBuf[outPos] = (byte)prevByte;
                                    outPos++;
                                    afterMatch = 1;
                                    continue;
                                }
                            } else {
                                // Moves the chosen repeated distance to the front by successive swaps.
                                if (decodeBit(state + 216) != 0) {
                                    if (decodeBit(state + 228) != 0) {
                                        int swap = rep2;
                                        rep2 = rep3;
                                        rep3 = swap;
                                    }
                                    int swap = rep1;
                                    rep1 = rep2;
                                    rep2 = swap;
                                }
                                int swap = rep0;
                                rep0 = rep1;
                                rep1 = swap;
                            }
                            // Repeat matches use the length coder at 1332; new matches use the one
                            // at 818 and then a 6-bit distance slot chosen by the length, capped
                            // at 3.
                            len = decodeLength(1332, posState);
                            state = ((state < 7) ? 8 : 11);
                        } else {
                            state = ((state < 7) ? 7 : 10);
                            len = decodeLength(818, posState);
                            int distance = decodeBits((((len < 4) ? len : 3) << 6) + 432, 6);
                            if (distance >= 4) {
                                // Slots 4 and up add footer bits to a base; slot 9 gives 3 footer
                                // bits and base 24, so distances 24..31.
                                int footerBits = (distance >> 1) - 1;
                                int base = (distance & 0x1 | 0x2) << footerBits;
                                if (distance < 14) {
                                    distance = decodeReverse(base + 688 - distance - 1, footerBits) + base;
                                } else {
                                    // Direct bits carry no probabilities: the interval is halved
                                    // for each bit, using local copies that are written back
                                    // afterwards.
                                    long rangeSize2 = rangeSize;
                                    long rangeCode2 = rangeCode;
                                    int directValue = 0;
                                    int bitsLeft = footerBits - 4;
                                    while (bitsLeft > 0) {
                                        rangeSize2 >>= 1;
                                        directValue <<= 1;
                                        if (rangeCode2 >= rangeSize2) {
                                            rangeCode2 -= rangeSize2;
                                            directValue |= 1;
                                        }
                                        if (rangeSize2 < 16777216L) {
                                            rangeSize2 <<= 8;
                                            rangeCode2 = (rangeCode2 << 8 | nextInputByte());
                                        }
                                        --bitsLeft;
                                    }
                                    rangeSize = rangeSize2;
                                    rangeCode = rangeCode2;
                                    distance = (directValue << 4) + base + decodeReverse(802, 4);
                                }
                            }
                            // Stored distances are one above the decoded value; the new one goes
                            // in front and the oldest repeat is dropped.
                            distance++;
                            rep3 = rep2;
                            rep2 = rep1;
                            rep1 = rep0;
                            rep0 = distance;
                        }
                        // The shortest match is 2 bytes; the copy stops at outSize even if the
                        // length runs past it.
                        len += 2;
                        do {
                            prevByte = outputBuf[outPos - rep0] & 0xFF;
                            outputBuf[outPos++] = (byte)prevByte;
                        } while (--len > 0 && outPos < outSize);
                        afterMatch = 1;
                    }
                }
                // Releases decoder buffers and advances streamPos by the entry's compressed
                // length, since readFully does not touch it. Any exception leaves the result null.
                probs = null;
                inputBuf = null;
                System.gc();
                streamPos = entryLength + streamPos;
                array = outputBuf;
                outputBuf = null;
            } catch (Exception ex) {}
        } else {
            // Uncompressed entries are returned as their raw bytes.
            array = new byte[entryLength];
            readStreamBytes(array, 0, array.length);
        }
        return array;
    }

    private static int decodeLength(int base, int posState) {
        // Lengths 0..7 and 8..15 come from 3-bit trees per position state and 16..271 from one
        // 8-bit tree; with the later + 2 this covers 2..273.
        if (decodeBit(base) == 0) {
            return decodeBits(base + 2 + (posState << 3), 3);
        }
        if (decodeBit(base + 1) == 0) {
            return decodeBits(base + 130 + (posState << 3), 3) + 8;
        }
        return decodeBits(base + 258, 8) + 16;
    }

    static String getStringAt(int index) {
        String s = "";
        // Indexes past the end give an empty string; loadStringTable must have run first.
        if (index >= stringBytes.length) {
            return s;
        }
        try {
            s = new String(stringBytes[index], "UTF-8");
        } catch (Exception ex) {}
        return s;
    }

    private static void skipBytes(int count) {
        if (count != 0) {
            if (skipBuffer == null) {
                skipBuffer = new byte[256];
            }
            // Skips by reading into a 256-byte scratch buffer, which also advances streamPos.
            while (count > 256) {
                readStreamBytes(skipBuffer, 0, 256);
                count -= 256;
            }
            if (count > 0) {
                readStreamBytes(skipBuffer, 0, count);
            }
        }
    }

    public static boolean isKeyHeld(int action) {
        return (keyState & 1 << action) != 0x0;
    }

    private static int decodeReverse(int baseIndex, int numBits) {
        // Reverse bit-tree decode places the first bit lowest; bits 1, 1, 0 give 3.
        int result = 0;
        int node = 1;
        for (int i = 0; i < numBits; ++i) {
            int bit = decodeBit(baseIndex + node);
            node = (node << 1) + bit;
            result |= bit << i;
        }
        return result;
    }

    @Override
    protected void keyReleased(int key) {
        // Key events only set bits; paint turns them into keyState on the next frame.
        int bit = 1 << keyToAction(key);
        releasedEvents |= bit;
        heldKeys &= ~bit;
    }

    @Override
    protected void keyPressed(int key) {
        int bit = 1 << keyToAction(key);
        pressedEvents |= bit;
        heldKeys |= bit;
    }

    protected void pause() {
        paused = true;
    }

    protected void resume() {
        // Resets timers so the next frameDelta is small, rebinds the display, and marks the next
        // frame as following a suspension.
        if (!paused) {
            return;
        }
        lastUpdateTime = (startTime = (lastTickTime = System.currentTimeMillis()));
        paused = false;
        attachDisplay();
        suspended = true;
        repaint();
        clearKeys();
    }

    abstract void update() throws ResourceException;

    public final void startLoop() {
        // Starts only when stopped, so repeated calls cannot start a second loop thread.
        if (runState >= 0) {
            return;
        }
        screenWidth = 800;
        screenHeight = 480;
        long millis = System.currentTimeMillis();
        if (random == null) {
            random = new Random(millis);
        } else {
            random.setSeed(millis);
        }
        runState = 0;
        new Thread(this).start();
    }

    @Override
    public void hideNotify() {
        pause();
    }

    @Override
    public void showNotify() {
        resume();
    }

    @Override
    public void paint(Graphics g) {
        final long sincePaint = System.currentTimeMillis() - lastPaintTime;
        // More than 3 seconds without a paint is handled as a pause and resume, resetting timing
        // and keys.
        if (sincePaint > 3000L && lastPaintTime != 0L) {
            pause();
            resume();
        }
        lastPaintTime = System.currentTimeMillis();
        if (paused || frameBusy) {
            return;
        }
        frameBusy = true;
        // keyState takes the bits of keys released since the previous frame, and both event masks
        // start empty for the next one.
        keyState = releasedEvents;
        pressedEvents = 0;
        releasedEvents = 0;
        lastTickTime = System.currentTimeMillis();
        // Timestamps 1000 then 1070 give frameDelta 70.
        frameDelta = (int) (lastTickTime - startTime);
        if (frameDelta < 0) {
            frameDelta = 0;
        }
        if (frameDelta > 1000) {
            frameDelta = 1000;
        }
        startTime = lastTickTime;
        totalFrameTime += frameDelta;
        ++frameCount;
        try {
            GameCanvas.currentGraphics = g;
            GameCanvas.graphics = g;
            update();
        } catch (Exception ex) {
            runState = -1;
        }
        suspended = false;
        frameBusy = false;
    }

    @Override
    public void run() {
        try {
            attachDisplay();
            frameBusy = false;
            while (runState >= 0) {
                if (!paused) {
                    repaint();
                    serviceRepaints();
                    final long now = System.currentTimeMillis();
                    // Sleeps for the rest of the frame period after repaint time, never less than
                    // 1 ms; a 20 ms repaint gives a 46 ms sleep.
                    lastUpdateTime = Math.min(lastUpdateTime, now);
                    try {
                        Thread.sleep(Math.max(1L, frameDelayMs - (now - lastUpdateTime)));
                    } catch (Exception ex) {
                    }
                    lastUpdateTime = System.currentTimeMillis();
                } else {
                    // While paused the loop polls every millisecond without painting.
                    lastUpdateTime = Math.min(lastUpdateTime, System.currentTimeMillis());
                    try {
                        Thread.sleep(1L);
                    } catch (Exception ex2) {
                    }
                }
            }
        } catch (Exception ex) {
            runState = -1;
        }
        // After the loop ends the loaded strings are released and the host is notified.
        GameCanvas.stringBytes = null;
        System.gc();
        GameCanvas.host.onExit();
    }

    @Override
    public void setScreenSize(final int width, final int height) {
        // Later draws clip against these dimensions.
        GameCanvas.screenWidth = width;
        GameCanvas.screenHeight = height;
    }
}
