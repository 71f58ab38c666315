/*
 * Turns a byte array into text using a 32-symbol alphabet, 5 bits per character. encode reads the
 * input in 5-byte groups, packs each group into a 40-bit long and emits 8 characters from it. A
 * final group of 1 to 4 bytes is emitted with trailing '=' characters, so every output length is a
 * multiple of 8.
 */
package app.core;

public class Base32Encoder {
    
    /**
     * Index 0 to 31 maps each 5-bit value to one character; the table must keep exactly 32 entries
     * because every lookup masks with 0x1f.
     */
    private final char[] alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray(); 

    public char[] encode(byte[] src) {
        assert src != null;
        // The bound keeps the size arithmetic inside int: for 1342177271 bytes the output length
        // is (1342177271 + 4) / 5 * 8 = 2147483640. Both asserts only run when assertions are
        // enabled.
        assert src.length <= 1342177271;

        // Allocate output buffer.
        char[] dst = new char[(src.length + 5 - 1) / 5 * 8];

        // s and d advance in step, 5 input bytes to 8 output characters; e.g. 7 input bytes
        // allocate (7 + 4) / 5 * 8 = 16 characters, the loop fills 8 and the 2-byte branch fills
        // the rest.
        int s = 0; // source index
        int d = 0; // destination index

        // Encode each complete 5-byte word.
        while (s + 4 < src.length) {

            // Combine 5 bytes into a word.
            long word = ((src[s + 0] & 0xffL) << 32) |
                        ((src[s + 1] & 0xffL) << 24) |
                        ((src[s + 2] & 0xffL) << 16) |
                        ((src[s + 3] & 0xffL) <<  8) |
                        ((src[s + 4] & 0xffL) <<  0);

            // Extract 5-bit pieces.
            dst[d + 0] = alphabet[(int) (word >> 35) & 0x1f];
            dst[d + 1] = alphabet[(int) (word >> 30) & 0x1f];
            dst[d + 2] = alphabet[(int) (word >> 25) & 0x1f];
            dst[d + 3] = alphabet[(int) (word >> 20) & 0x1f];
            dst[d + 4] = alphabet[(int) (word >> 15) & 0x1f];
            dst[d + 5] = alphabet[(int) (word >> 10) & 0x1f];
            dst[d + 6] = alphabet[(int) (word >>  5) & 0x1f];
            dst[d + 7] = alphabet[(int) (word >>  0) & 0x1f];

            // Next word.
            s += 5;
            d += 8;
        }

        // Convert last word(s).
        if (s+4 == src.length) {
            // 32 bits remaining.
            long word = ((src[s + 0] & 0xffL) << 32) |
                        ((src[s + 1] & 0xffL) << 24) |
                        ((src[s + 2] & 0xffL) << 16) |
                        ((src[s + 3] & 0xffL) <<  8);
            // The loop stops once fewer than 5 bytes remain. Four bytes fill the top 32 bits of
            // the 40-bit word, so 7 characters (35 bits) cover them, the seventh holding 2 data
            // bits and 3 zero bits; only the eighth slot is padding.
            dst[d + 0] = alphabet[(int) (word >> 35) & 0x1f];
            dst[d + 1] = alphabet[(int) (word >> 30) & 0x1f];
            dst[d + 2] = alphabet[(int) (word >> 25) & 0x1f];
            dst[d + 3] = alphabet[(int) (word >> 20) & 0x1f];
            dst[d + 4] = alphabet[(int) (word >> 15) & 0x1f];
            dst[d + 5] = alphabet[(int) (word >> 10) & 0x1f];
            dst[d + 6] = alphabet[(int) (word >>  5) & 0x1f];
            dst[d + 7] = '='; // special symbol marks absence of last char            
        } else if (s+3 == src.length) {
            // 24 bits remaining.
            long word = ((src[s + 0] & 0xffL) << 32) |
                        ((src[s + 1] & 0xffL) << 24) |
                        ((src[s + 2] & 0xffL) << 16);
            // Three bytes are 24 bits, held by 5 characters (25 bits) with one zero bit, leaving 3
            // padding slots.
            dst[d + 0] = alphabet[(int) (word >> 35) & 0x1f];
            dst[d + 1] = alphabet[(int) (word >> 30) & 0x1f];
            dst[d + 2] = alphabet[(int) (word >> 25) & 0x1f];
            dst[d + 3] = alphabet[(int) (word >> 20) & 0x1f];
            dst[d + 4] = alphabet[(int) (word >> 15) & 0x1f];
            dst[d + 5] = '=';
            dst[d + 6] = '=';
            dst[d + 7] = '='; // special symbol marks absence of last char
        } else if (s+2 == src.length) {
            // 16 bits remaining.
            long word = ((src[s + 0] & 0xffL) << 32) |
                        ((src[s + 1] & 0xffL) << 24);
            // Two bytes are 16 bits, held by 4 characters (20 bits).
            dst[d + 0] = alphabet[(int) (word >> 35) & 0x1f];
            dst[d + 1] = alphabet[(int) (word >> 30) & 0x1f];
            dst[d + 2] = alphabet[(int) (word >> 25) & 0x1f];
            dst[d + 3] = alphabet[(int) (word >> 20) & 0x1f];
            dst[d + 4] = '=';
            dst[d + 5] = '=';
            dst[d + 6] = '=';
            dst[d + 7] = '='; // special symbol marks absence of last char            
        } else if (s+1 == src.length) {
            // 8 bits remaining.
            long word = ((src[s + 0] & 0xffL) << 32);
            // One byte is 8 bits, held by 2 characters (10 bits), so 6 padding slots follow; e.g.
            // a single 0xFF gives indexes 31 and 28.
            dst[d + 0] = alphabet[(int) (word >> 35) & 0x1f];
            dst[d + 1] = alphabet[(int) (word >> 30) & 0x1f];
            dst[d + 2] = '=';
            dst[d + 3] = '=';
            dst[d + 4] = '=';
            dst[d + 5] = '=';
            dst[d + 6] = '=';
            dst[d + 7] = '='; // special symbol marks absence of last char
        }

        // Empty input matches no branch and returns a zero-length array; a length that is a
        // multiple of 5 also skips every branch because the loop consumed it all.
        return dst;
    }
}
