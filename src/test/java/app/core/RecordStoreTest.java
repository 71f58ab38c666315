package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    @Test
    public void savesReadsEnumeratesAndDeletesRecordsAcrossReopen() throws Exception {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        RecordStore.prepare();
        try {
            // Without create, a store that does not exist throws instead of being made.
            RecordStore.open("scores", false);
            fail("a missing store opened without create");
        } catch (StoreException expected) {
        }
        RecordStore store = RecordStore.open("scores", true);
        int first = store.addRecord("abc".getBytes(), 0, 3);
        // Offset 1 and length 3 store "def".
        int second = store.addRecord("xdef".getBytes(), 1, 3);
        store.setRecord(second, "ghi".getBytes(), 0, 3);
        store.deleteRecord(first);
        // Closes every store, so the reopen below reads what was saved.
        RecordStore.shutdown();

        store = RecordStore.open("scores", false);
        assertEquals(1, store.getRecordCount());
        // Ids start at 1, and the deleted id 1 is not reused, so the next one is 3.
        assertEquals(3, store.getNextRecordID());
        RecordCursor records = store.enumerateRecords(null, null, false);
        assertEquals(1, records.count());
        assertEquals("ghi", new String(records.nextBytes()));
        assertFalse(records.hasNext());
        // Rewinds the cursor so the same record can be read again, this time by id.
        records.reset();
        assertEquals(second, records.nextId());
        try {
            store.readRecord(first);
            fail("a deleted record was read");
        } catch (RecordNotFoundException expected) {
        }
        store.close();
    }
}
