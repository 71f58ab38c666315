/*
 * XXTEA cipher with hex helpers. encryptToHex packs the text's default-charset bytes into
 * little-endian 32-bit words, appends the byte length as a final word, enciphers with defaultKey
 * and hex-encodes the result. decryptFromHex reverses this and uses the decrypted length word to
 * trim padding. Keys become words the same way, without a length word, and are zero-padded to four
 * words. The int-array routines change their input array in place.
 */
package app.core;

/**
 * @file Xxtea.java
 *
 * Class containing methods for xxtea encoding/decoding.
 */
public class Xxtea {
	
	static final String defaultKey = "<xxtea-key>";
	static final String altKey = "<alt-xxtea-key>";
	
	public static byte[] hexStringToBytes(String a){
		byte [] ret;
		try{
			// length >> 1 drops a trailing odd digit, so "3F0" gives one byte, 0x3F. A non-hex
			// pair or a null input throws, and the catch turns it into a null result.
			ret = new byte[a.length() >> 1];
			for(int i = 0; i < ret.length; i++){
				ret[i] = (byte) (Integer.parseInt(a.substring(i * 2, i * 2 + 2), 16) & 0xff);
			}
		}
		catch(Exception e){
			ret = null;
		}
		return ret;
	}

	public static String encryptToHex(String text){
		// For 5 input bytes there are two data words plus the length word, so the output is 12
		// bytes, or 24 hex digits.
		return bytesToHex(encryptBytes(text.getBytes(), defaultKey));
	}
	public static String decryptFromHex(String hex){
		byte [] bytes = hexStringToBytes(hex);
		// A null from hexStringToBytes passes through xxteaDecrypt unchanged, so malformed hex
		// ends in an exception from the String constructor.
		String dest = new String(decryptBytes(bytes, defaultKey));
		return dest;
	}
	
	static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'  };
	
	public static byte[] encryptBytes(byte[] data, String key){
		byte[] key_b = null;
	     if(!"".equals(key) && key != null){
	         key_b = key.getBytes();
	     }
	     return xxteaEncrypt(data, key_b);
	}
	
	public static byte[] xxteaEncrypt(byte[] data, byte[] key){
	    // Empty input returns as is, with no length word, so an empty plaintext encrypts to zero
	    // bytes.
	    if(data.length == 0){
	         return data;
	    }
	    // A true flag appends data.length as an extra word, which is enciphered with the rest and
	    // read back by xxteaDecrypt.
	    int [] data_l = bytesToInts(data, true, null);
	    int[] key_l = bytesToInts(key, false, null);
	    return intsToBytesWithLength(xxteaEncodeInts(data_l, key_l), false, null);
	}
	
	public static byte[] intsToBytes(int[] a){
	    return intsToBytesWithLength(a, false, null);
	}
	
	public static byte[] intsToBytesWithLength(int[] data, boolean w, byte[] out){
	    int n = 0;
	    int n1 = data.length << 2;
	    if(w){
	        // With w set, the last word is the true byte count. A count beyond the available
	        // bytes, as from a wrong key or corrupt data, gives null.
	        n = data[data.length - 1];
	        if(n > n1)
	            return null;
	        n1 = n;
	    }
	    if(out == null){
	        out = new byte[n1];
	    }
	    // Byte i comes from bits 8*(i mod 4) of word i/4, so words are little-endian: 0x11223344
	    // gives 44 33 22 11.
	    for(int i = 0; i < n1; i++)
	        out[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3) & 0xff);

	    return out;
	}
	
	public static int[] bytesToInts(byte[] data, boolean flag, int[] out){
	    int n = 0;
	    // The word count rounds up: 5 bytes need two words, and the top three bytes of the second
	    // word stay zero.
	    if((data.length & 3) == 0)
	        n = data.length >>> 2;
	    else
	        n = (data.length >>> 2) + 1;
	    if(flag){
	        if(out == null){
	            out = new int[n + 1];
	        }
	        // With the flag set, the extra slot holds the byte count, so 5 bytes give [w0, w1, 5].
	        out[n] = data.length;
	    } else
	    if(out == null){
	        out = new int[n];
	    }
	    n = data.length;
	    for(int j = 0; j < n; j++)
	        out[j >>> 2] |= (data[j] & 0xff) << ((j & 3) << 3);

	    return out;
	}
	
	/**
	 * Enciphers caller-supplied words directly, with no length word added, changing data in place.
	 */
	public static int[] encryptInts(int[] data, String key){
		  byte[] key_b = null;
	     if(!"".equals(key) && key != null){
	         key_b = key.getBytes();
	     }
	     int[] key_l = bytesToIntsNoLength(key_b);
	     return xxteaEncodeInts(data, key_l);	
	}

	public static int[] xxteaEncodeInts(int[] v, int[] k_old){
	    // n is the last index; arrays with fewer than two words come back unchanged.
	    int n = v.length - 1;
	    if(n < 1){
	        return v;
	    }
	    int [] k;
	    // A short key is copied into a new zero-padded four-word array so k[p & 3 ^ e] stays in
	    // range, and the caller's key is left as is.
	    if(k_old.length < 4){
	        k = new int[4];
	        System.arraycopy(k_old, 0, k, 0, k_old.length);
	    }
	    else{
	        k = k_old;
	    }
	    // The round count is 6 + 52/(n+1): three words give 6 + 17 = 23 rounds.
	    int z = v[n], v0 = v[0], sum =0, q = 6 + 52 / (n + 1);
	    while(q-- > 0){
	        // Subtracting -1640531527 adds the 32-bit pattern 0x9e3779b9, the delta that
	        // xxteaDecodeInts names. After q rounds, sum is rounds times delta, the value decoding
	        // starts from.
	        sum -= -1640531527;
	        // e, combined with the word index as p & 3 ^ e, picks the key word each position uses
	        // this round.
	        int e = sum >>> 2 & 3;
	        int p;
	        for(p = 0; p < n; p++){
	            v0 = v[p + 1];
	            z = v[p] += ((z ^ k[p & 3 ^ e]) + (v0 ^ sum)) ^ ((z >>> 5 ^ v0 << 2) + (v0 >>> 3 ^ z << 4));
	        }
	        v0 = v[0];
	        // The last word wraps around and uses v[0] as its right neighbour, with p equal to n
	        // for the key index.
	        z = v[n] += ((z ^ k[p & 3 ^ e]) + (v0 ^ sum)) ^ ((z >>> 5 ^ v0 << 2) + (v0 >>> 3 ^ z << 4));
	    }
	    return v;
	}
	
	public static byte[] decryptBytes(byte[] data, String key){
		byte[] key_b = null;
	     if(!"".equals(key) && key != null){
	         key_b = key.getBytes();
	     }
	     return xxteaDecrypt(data, key_b);	
	}
	
	public static byte[] xxteaDecrypt(byte[] data, byte[] key){
	    if(data == null || data.length == 0){
	        return data;
	    }
	    // The input already holds the enciphered length word, so it is converted without adding
	    // another.
	    int [] data_l = bytesToInts(data, false, null);
	    int [] dest = xxteaDecodeInts(data_l, bytesToInts(key, false, null));
	    return intsToBytesWithLength(dest, true, null);
	}
	
	public static int[] bytesToIntsNoLength(byte[] a){
	    return bytesToInts(a, false, null);
	}	
	
	/**
	 * Deciphers caller-supplied words in place, without reading any length word.
	 */
	public static int[] decryptInts(int[] data, String key) {
		byte[] key_b = null;
	     if(!"".equals(key) && key != null){
	         key_b = key.getBytes();
	     }
	     int[] key_l = bytesToIntsNoLength(key_b);
	     return xxteaDecodeInts(data, key_l);
	}
	
	public static int[] xxteaDecodeInts(int[] data, int[] k){
		int n = data.length - 1;
	    if(n < 1){
	        return data;
	    }
	    if(k.length < 4){
	        int k_[] = new int[4];
	        System.arraycopy(k, 0, k_, 0, k.length);
	        k = k_;
	    }
	    // sum starts at rounds times delta, wrapping mod 2^32, and drops by delta each round.
	    // Because delta is odd, sum reaches zero exactly after the same number of rounds encoding
	    // ran.
	    int z = data[n], y = data[0], delta = 0x9e3779b9, sum = (6 + 52 / (n + 1))
	                    * delta, i;
	    while(sum != 0){
	        int e = sum >>> 2 & 3;
	        // Words are restored from last to first, reversing the encoding order.
	        for(i = n; i > 0; i--){
	            z = data[i - 1];
	            y = data[i] -= ((z ^ k[i & 3 ^ e]) + (y ^ sum)) ^ ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4));
	        }
	        z = data[n];
	        // After the loop i is 0, so data[0] uses the same key index that encoding used for
	        // v[0].
	        y = data[0] -= ((z ^ k[i & 3 ^ e]) + (y ^ sum)) ^ ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4));
	        sum -= delta;
	    }
	    return data;
	}

	public static String bytesToHex(byte[] bytes){
		// Each byte becomes two uppercase digits, high nibble first: byte -1 masks to 15 and 15,
		// giving "FF".
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for(int i = 0; i < bytes.length; i++){
			sb.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
			sb.append(HEX_DIGITS[(bytes[i]) & 0x0f]);
		}
		return sb.toString();
	}
}
