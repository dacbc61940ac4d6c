import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's saved table: named fields of type INT or STRING, kept in order in one record of a
 * MIDP record store.
 */
public final class GameStore {

    private RecordStore recordStore = null;

    private String[][] fields = null;

    private String[] values = null;

    /**
     * Opens the record store of that name, creating it on first use.
     * @return whether it is open
     */
    public final boolean open(String name) {
        try {
            // The second argument creates the store when it is missing. On failure the error is
            // logged and open returns false.
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            GameScreen2.errorLog.addElement(e.getMessage() + "#-->" + name);
        }
        return recordStore != null;
    }

    /**
     * Sets up the table: each field {name, INT or STRING} takes its saved value, else the default
     * at the same index.
     */
    public final void init(String[][] fieldDefs, String[] defaults) {
        fields = fieldDefs;
        values = new String[fieldDefs.length];
        // defaults needs at least as many entries as fieldDefs. This copy runs before the try, so
        // a shorter array throws to the caller.
        System.arraycopy(defaults, 0, values, 0, values.length);
        try {
            // With an empty store, every field keeps its default.
            if (recordStore.getNumRecords() == 0) return;
            // In a fresh store the first record added gets id 1, and save only ever writes record
            // 1.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
            // A field added since the last save keeps its default.
            for (int i = 0; i < values.length && in.available() > 0; i++) {
                // Fields are read by position, not by name, so reordering fieldDefs would misread
                // an old save. Adding fields at the end is harmless.
                values[i] = "INT".equals(fields[i][1]) ? String.valueOf(in.readInt()) : in.readUTF();
            }
            in.close();
        } catch (Exception e) {
            // A read that fails part way keeps the values already read; the rest stay at their
            // defaults.
            GameScreen2.errorLog.addElement(e.getMessage() + "#-->" + "load");
        }
    }

    public final String[] getValues(String name) {
        // Builds a new one-element array on every call, so changing it leaves the table as it was.
        return new String[] {values[indexOf(name)]};
    }

    public final void setValue(String name, String value) {
        // Changes memory only; the value lasts past this run only once save() writes it.
        values[indexOf(name)] = value;
    }

    /**
     * Writes every field, so that the next launch reads it back.
     */
    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < values.length; i++) {
                if ("INT".equals(fields[i][1])) {
                    // An INT field must hold text that parseInt accepts. Otherwise the exception
                    // lands in the catch before the record is written, and the stored record stays
                    // as it was.
                    out.writeInt(Integer.parseInt(values[i]));
                } else {
                    out.writeUTF(values[i]);
                }
            }
            out.close();
            byte[] record = bytes.toByteArray();
            // The first save adds record 1; every later save overwrites it.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(record, 0, record.length);
            } else {
                recordStore.setRecord(1, record, 0, record.length);
            }
        } catch (Exception e) {
            GameScreen2.errorLog.addElement(e.getMessage() + "#-->" + "save");
        }
    }

    private int indexOf(String name) {
        int i = 0;
        // A name that is not in the table runs off the end and throws
        // ArrayIndexOutOfBoundsException.
        while (!fields[i][0].equals(name)) {
            i++;
        }
        return i;
    }
}
