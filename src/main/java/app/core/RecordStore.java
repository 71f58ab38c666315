package app.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A record store, as J2ME's RecordStore. Each record is the file storeName + "_" + id in the
 * app's files folder; ids start at 1. The store itself is the file storeName + "_0", which holds
 * the last id given out. The launcher prepares the stores before the demo and shuts them on exit.
 */
public class RecordStore {

    private static Context context;
    /**
     * One instance per store name, shared by every caller that opens that name; closing it removes
     * it for all of them.
     */
    private static final Hashtable openStores = new Hashtable();

    String storeName;
    int lastId;

    private RecordStore(String name) {
        storeName = name;
    }

    /**
     * Binds the stores to the app's files folder.
     */
    public static void prepare() {
        context = AppContext.getContext().getApplicationContext();
    }

    /**
     * Closes every open store.
     */
    public static void shutdown() {
        for (Enumeration e = openStores.elements(); e.hasMoreElements(); ) {
            ((RecordStore) e.nextElement()).close();
        }
    }

    /**
     * @param create makes the store when it does not exist yet
     * @throws StoreException when the store does not exist and create is false, or cannot be read
     */
    public static RecordStore open(String name, boolean create) throws StoreException {
        // open may run before prepare, so the folder is bound on first use.
        if (context == null) {
            prepare();
        }
        RecordStore store = (RecordStore) openStores.get(name);
        if (store == null) {
            store = new RecordStore(name);
            try {
                // Id 0 is the index file; read gives null only when it does not exist yet.
                byte[] index = store.read(0);
                if (index == null) {
                    if (!create) {
                        throw new StoreException("no store " + name);
                    }
                    // A new store saves lastId 0, so its first record gets id 1.
                    store.writeIndex();
                } else {
                    // The index is decimal text, e.g. "12" gives lastId 12; trim drops surrounding
                    // whitespace, and anything unparsable is reported as corrupt.
                    store.lastId = Integer.parseInt(new String(index, "UTF-8").trim());
                }
            } catch (IOException e) {
                throw new StoreException(e.toString());
            } catch (NumberFormatException e) {
                throw new StoreCorruptException(name);
            }
            // Cached only after the index was read or written, so a failed open leaves nothing
            // behind.
            openStores.put(name, store);
        }
        return store;
    }

    public void close() {
        // Only forgets the instance; the files stay, and the next open rereads the index.
        openStores.remove(storeName);
    }

    /**
     * Enumerates the records from the lowest id up; filter and comparator are not applied.
     */
    public RecordCursor enumerateRecords(ByteFilter filter, ByteComparator comparator, boolean keepUpdated) {
        return new StoreCursor(this, filter, comparator, keepUpdated);
    }

    /**
     * Probes every id from 1 to lastId, so the cost grows with lastId, and deleted ids are skipped
     * as gaps.
     */
    public int getRecordCount() {
        int count = 0;
        for (int id = 1; id <= lastId; id++) {
            if (file(id).exists()) {
                count++;
            }
        }
        return count;
    }

    /**
     * lastId never goes down, so ids are not reused after a delete.
     */
    public int getNextRecordID() {
        return lastId + 1;
    }

    /**
     * @return the new record's id
     */
    public int addRecord(byte[] data, int offset, int length) throws StoreException {
        // The record is written before lastId moves, so a failed write leaves the id unused.
        int id = lastId + 1;
        write(id, data, offset, length);
        lastId = id;
        writeIndex();
        return id;
    }

    public void setRecord(int id, byte[] data, int offset, int length) throws StoreException {
        if (!file(id).exists()) {
            throw new RecordNotFoundException("id: " + id);
        }
        write(id, data, offset, length);
    }

    public void deleteRecord(int id) throws RecordNotFoundException {
        // The id < 1 check keeps the index file (id 0) from being deleted; a missing file makes
        // delete return false and is reported as not found.
        if (id < 1 || !file(id).delete()) {
            throw new RecordNotFoundException("id: " + id);
        }
    }

    public byte[] readRecord(int id) throws RecordNotFoundException {
        byte[] data = null;
        try {
            // The id < 1 check keeps the index from being read as a record; an IOException is
            // treated the same as a missing record.
            data = id < 1 ? null : read(id);
        } catch (IOException e) {
        }
        if (data == null) {
            throw new RecordNotFoundException("id: " + id);
        }
        return data;
    }

    private File file(int id) {
        // E.g. store "scores" and id 3 give the file "scores_3".
        return context.getFileStreamPath(storeName + "_" + id);
    }

    /** @return the file's bytes, or null when there is no such file */
    private byte[] read(int id) throws IOException {
        File f = file(id);
        if (!f.exists()) {
            return null;
        }
        FileInputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Stops at end of stream, when read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void write(int id, byte[] data, int offset, int length) throws StoreException {
        try {
            FileOutputStream out = new FileOutputStream(file(id));
            try {
                out.write(data, offset, length);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Every IOException on writing is reported as a full store.
            throw new StoreFullException(e.toString());
        }
    }

    private void writeIndex() throws StoreException {
        // Only ASCII digits and possibly a minus sign, so default-charset bytes read back the same
        // when open decodes them as UTF-8.
        byte[] index = String.valueOf(lastId).getBytes();
        write(0, index, 0, index.length);
    }
}
