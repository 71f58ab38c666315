/*
 * Walks a RecordStore's records by id, counting id N as present when the app's private file
 * storeName_N exists. position holds the last id returned and consumed the net forward steps.
 * nextId and previousId skip ids without files, and the Bytes variants read the found id through
 * the store. Filters, comparator and the keep-updated flag are not used.
 */
package app.core;

import java.io.File;
import java.io.InputStream;

class StoreCursor implements RecordCursor {

    RecordStore store;
    /**
     * -1 means not yet computed. reset leaves it alone, so files added after the first count() are
     * not reflected in hasNext.
     */
    int cachedCount = -1;
    /**
     * 0 means before the first record, since ids start at 1.
     */
    int position = 0;
    /**
     * Incremented by nextId and decremented by previousId. hasNext compares it with count() and
     * hasPrevious with zero.
     */
    int consumed;

    public StoreCursor(RecordStore rstore, ByteFilter rfilter, ByteComparator rcmp, boolean rkeepUpdated) {
        // filters and comparators are ignored
        if ((rfilter == null && rcmp == null) || AppContext.lenientMode) {
        }

        store = rstore;
        reset();

    }

    /** Loads a resource through the application context. */
    public static final InputStream getResourceAsStream(Class c, String s) {
        return AppContext.getResourceAsStream(s);
    }

    private boolean hasRecord(int recordId) {

        // Probes the file system rather than asking the store, so each check is a file lookup.
        File fstore = AppContext.getContext().getFileStreamPath(store.storeName + "_" + recordId);
        if (fstore == null)
            return false;

        return fstore.exists();
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean hasPrevious() {
        return consumed > 0;
    }

    @Override
    public void rewind() {
        this.reset();
    }

    @Override
    public boolean isRefreshing() {
        return false;
    }

    @Override
    public int count() {

        // Computed once. For example, lastId 5 with files for ids 1, 2 and 4 gives 3.
        if (cachedCount < 0) {
            cachedCount = 0;
            try {
                // Scans ids 1 through the store's last id. Any failure makes the count 0.
                int max = store.lastId;

                for (int id = 1; id <= max; id++) {
                    if (hasRecord(id))
                        cachedCount++;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failure part-way discards the partial tally, and the 0 stays cached.
                cachedCount = 0;
            }
        }
        return cachedCount;
    }

    @Override
    public byte[] nextBytes() throws RecordNotFoundException {
        int nid = this.nextId();
        return store.readRecord(nid);
    }

    @Override
    public int nextId() throws RecordNotFoundException {

        int currentWind = position + 1;

        // Example: position 2, lastId 5, no file for 3 but one for 4 returns 4 and sets position
        // to 4. With no file up to lastId it throws with lastId+1, leaving position and consumed
        // unchanged.
        if (currentWind > store.lastId || !hasRecord(currentWind)) {

            while (currentWind <= store.lastId && !hasRecord(currentWind)) {
                currentWind++;
            }

            if (currentWind > store.lastId) {
                throw new RecordNotFoundException("id: " + currentWind);
            }

            consumed++;
            position = currentWind;
            return currentWind;

        }

        consumed++;
        position = currentWind;
        return currentWind;
    }

    @Override
    public byte[] previousBytes() throws RecordNotFoundException {
        int nid = this.previousId();
        return store.readRecord(nid);
    }

    @Override
    public int previousId() throws RecordNotFoundException {

        int currentWind = position - 1;

        // Example: position 4, no file for 3 but one for 2 returns 2. From position 0 or 1 the
        // scan is skipped, and it throws with id -1 or 0.
        if (currentWind < 1 || !hasRecord(currentWind)) {

            while (currentWind > 0 && !hasRecord(currentWind)) {
                currentWind--;
            }

            if (currentWind < 1) {
                throw new RecordNotFoundException("id: " + currentWind);
            }

            consumed--;
            position = currentWind;
            return currentWind;

        }

        consumed--;
        position = currentWind;
        return currentWind;

    }

    @Override
    public boolean hasNext() {
        // Holds only while the ids returned match the files counted, since consumed is a step
        // count, not an id.
        return consumed < count();
    }

    @Override
    public void setRefreshing(boolean state) {
    }

    @Override
    public void reset() {
        consumed = 0;
        position = 0;

    }

}
