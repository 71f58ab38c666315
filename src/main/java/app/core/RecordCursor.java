package app.core;

/**
 * Interface for traversing the contents of a record store.
 */
public interface RecordCursor {

    /**
     * Returns the number of records available.
     *
     * @return the number of records available
     */

    public abstract int count();
    
    /**
     * Returns <code>true</code> if there is a previous
     * record available in the traversal.
     *
     * @return <code>true</code> if a previous element exists,
     * <code>false</code> otherwise
     */

    public abstract boolean hasPrevious();
    
    /**
     * Returns <code>true</code> if more elements exist.
     *
     * @return <code>true</code> if more elements are available
     */

    public abstract boolean hasNext();
    
    /**
     * Returns the byte array representing the next record when traversing
     * in the forward direction.
     *
     * @return the next record
     *
     * @exception RecordNotFoundException If there is no next record
     */

    public abstract byte[] nextBytes() throws RecordNotFoundException;
    
    /**
     * Returns the id representing the next record when traversing
     * in the forward direction.
     *
     * @return the next record id
     *
     * @exception RecordNotFoundException If there is no next record
     */

    public abstract int nextId() throws RecordNotFoundException;
    
    /**
     * Returns the byte array representing the previous record when traversing
     * in the reverse direction.
     *
     * @return the previous record
     *
     * @exception RecordNotFoundException If there is no previous record
     */

    public abstract byte[] previousBytes() throws RecordNotFoundException;
    
    /**
     * Returns the id representing the previous record when traversing
     * in the reverse direction.
     *
     * @return the previous record id
     *
     * @exception RecordNotFoundException If there is no previous record
     */

    public abstract int previousId() throws RecordNotFoundException;

    /**
     * Sets whether the cursor tracks changes to the record set.
     *
     * @param state the new state
     */
    void setRefreshing(boolean state);
    
    /**
     * Returns to the start of the traversal.
     */
    void rewind();
    
    /**
     * Resets the cursor to the default state.
     */
    void reset();
    
    /**
     * Returns whether the cursor is being refreshed from the record set.
     * 
     * @return <code>true</code> if the cursor is being refreshed
     */
    boolean isRefreshing();

    /**
     * Releases the resources used by the cursor.
     */

    public void destroy();
}
