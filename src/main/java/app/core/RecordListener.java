package app.core;

/**
 * Callbacks take the RecordStore that raised the event and the record id it touched.
 */
public interface RecordListener {

    /**
     * Called when a record is written.
     * 
     * @param record record source
     * @param id id of the record
     */
    void onRecordWritten(RecordStore record, int id);

    /**
     * Called when a record is read.
     * 
     * @param record record source
     * @param id id of the record
     */
    void onRecordRead(RecordStore record, int id);
    
    /**
     * Called when a record is deleted.
     * 
     * @param record record source
     * @param id id of the record
     */
    void onRecordDeleted(RecordStore record, int id);
}
