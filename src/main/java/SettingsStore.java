/*
 * Keeps SystemData.difficulty as the first byte of record 1 in a record store that each call opens
 * (creating it if absent) and closes. A load before any save finds no record and leaves the
 * default.
 */
import javax.microedition.rms.RecordStore;

/**
 * Keeps the chosen difficulty across runs in a record store of one record.
 */
public class SettingsStore {
    private static final String STORE_NAME = "CombineDemo";

    public void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // A fresh store has no records, and the first addRecord gets id 1, which is why both
            // methods address record 1.
            if (store.getNumRecords() > 0) {
                SystemData.difficulty = store.getRecord(1)[0];
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public void save() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // One byte holds the whole setting, e.g. ORIGINAL is stored as {0}.
            byte[] data = new byte[] { SystemData.difficulty };
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
