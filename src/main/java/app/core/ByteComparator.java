package app.core;

/**
 * Provides a method to compare two records.
 */
public interface ByteComparator {

    /** Record1 is equivalent to record2. */
    public static final int EQUIVALENT = 0;

    /** Record1 follows record2. */
    public static final int FOLLOWS = 1;

    /** Record1 precedes record2. */

    public static final int PRECEDES = -1;

    /**
     * Compares two records.
     *
     * @param rec1 the first record
     * @param rec2 the second record
     * @return PRECEDES if rec1 precedes rec2, 
     * FOLLOWS if rec1 follows rec2,
     * EQUIVALENT if they are equivalent
     */

    public int compare(byte[] rec1, byte[] rec2);
}
