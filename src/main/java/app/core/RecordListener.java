package app.core;

/**
 * Callbacks take the DemoLauncher that raised the event and the record id it touched.
 */
public interface RecordListener {

    /**
     * Called when a record is written.
     * 
     * @param record record source
     * @param id id of the record
     */
    void onRecordWritten(DemoLauncher record, int id);

    /**
     * Called when a record is read.
     * 
     * @param record record source
     * @param id id of the record
     */
    void onRecordRead(DemoLauncher record, int id);
    
    /**
     * Called when a record is deleted.
     * 
     * @param record record source
     * @param id id of the record
     */
    void onRecordDeleted(DemoLauncher record, int id);
}
