package app.core;

/**
 * A filter used to determine the records that
 * will be returned when traversing a record store.
 */
public interface ByteFilter {
    
    /** 
     * If this method returns <code>true</code>, the record
     * will be included.
     *
     * @param candidate the record to consider
     * @return <code>true</code> if the record should be included
     */
    boolean accept(byte[] candidate);
}
