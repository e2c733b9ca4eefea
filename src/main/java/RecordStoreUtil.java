/*
 * Wraps RecordStore calls so that none of them throws. Failures come back as null, -1, an empty
 * string or zero records, or are silently ignored. Records hold strings: getBytes and new String
 * both use the platform default encoding, so a record is read back in the same encoding it was
 * written with.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
    public static RecordStore openStore(String storeName) {
        try {
            // The true flag creates the store if it does not exist yet.
            return RecordStore.openRecordStore(storeName, true);
        } catch (Exception error) {
            return null;
        }
    }

    public static void closeStore(RecordStore store) {
        try {
            store.closeRecordStore();
        } catch (Exception error) {
        }
    }

    public static void deleteStore(String storeName) {
        try {
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception error) {
        }
    }

    public static int addRecord(RecordStore store, String text) {
        try {
            byte[] data = text.getBytes();
            // Returns the new record id, or -1 if the add fails.
            return store.addRecord(data, 0, data.length);
        } catch (Exception error) {
            return -1;
        }
    }

    public static void setRecord(RecordStore store, String text, int recordId) {
        try {
            byte[] data = text.getBytes();
            store.setRecord(recordId, data, 0, data.length);
        } catch (Exception error) {
        }
    }

    public static String getRecord(RecordStore store, int recordId) {
        try {
            byte[] data = store.getRecord(recordId);
            // A record with no data, a missing record and any failure all give an empty string, so
            // callers cannot tell them apart.
            if (data == null) return "";
            return new String(data);
        } catch (Exception error) {
            return "";
        }
    }

    public static int getNumRecords(RecordStore store) {
        try {
            return store.getNumRecords();
        } catch (Exception error) {
            return 0;
        }
    }
}
