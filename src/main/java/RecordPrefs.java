import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A preferences RecordStore wrapper that allows the easy storing and retrieval
 * of string values in the MIDP RecordStore.
 */
public final class RecordPrefs {
  private String storeName;
  private Hashtable values;

  /**
   * Loads the preferences from the specified RecordStore.
   * @param store Name of the RecordStore.
   * @throws RecordStoreException
   */
  public RecordPrefs(String store) throws RecordStoreException {
    storeName = store;
    values = new Hashtable();
    load();
  }

  /**
   * Returns a value from the Prefs according to the key.
   * @param key The requested value's key identifier
   * @param defVal The default value if the key doesn't exist
   * @return The value, or defVal if the key doesn't exist.
   */
  public final String get(String key, String defVal) {
    String val;
    if ( (val = (String) values.get(key)) != null) {
      return val;
    }
    return defVal;
  }

  /**
   * Stores 'val' under the 'key' key. A null 'val' is stored as an empty string.
   * @param key The key identifier
   * @param val The value to be saved
   */
  public final void put(String key, String val) {
    if (val == null) {
      val = "";
    }
    values.put(key, val);
  }

  /**
   * Loads preferences from the specified record store.
   * Each record holds a "key|value" string.
   * @throws RecordStoreException
   */
  private void load() throws RecordStoreException {
    RecordStore rs = null;
    RecordEnumeration en = null;
    try {
      rs = RecordStore.openRecordStore(storeName, true);
      en = rs.enumerateRecords(null, null, false);
      DataInputStream dataIS;
      ByteArrayInputStream byteIS;
      String record;
      byte[] tempData;
      while (en.hasNextElement()) {
        try {
          tempData = en.nextRecord();
          byteIS = new ByteArrayInputStream(tempData);
          dataIS = new DataInputStream(byteIS);
          record = dataIS.readUTF();
          int x = record.indexOf('|');
          put(record.substring(0, x), record.substring(x + 1));
        } catch (Exception e) {}
      }
    } finally {
      if (en != null) {
        en.destroy();
      }
      if (rs != null) {
        rs.closeRecordStore();
      }
    }
  }

  /**
   * Saves all values to the preferences record store.
   * @throws RecordStoreException
   */
  public final void save() throws RecordStoreException {
    RecordStore rs = null;
    RecordEnumeration en = null;
    try {
      // Clear existing entries first
      rs = RecordStore.openRecordStore(storeName, true);
      en = rs.enumerateRecords(null, null, false);
      while (en.hasNextElement()) {
        rs.deleteRecord(en.nextRecordId());
      }
      // Write new entries
      Enumeration vals = values.keys();
      String key;
      String val;
      String record;
      ByteArrayOutputStream byteOS;
      DataOutputStream dataOS;
      byte[] data;
      while (vals.hasMoreElements()) {
        key = (String) vals.nextElement();
        val = get(key, "");
        record = key + "|" + val;
        try {
          byteOS = new ByteArrayOutputStream();
          dataOS = new DataOutputStream(byteOS);
          dataOS.writeUTF(record);
          data = byteOS.toByteArray();
          rs.addRecord(data, 0, data.length);
        } catch (IOException e) {
          throw new RecordStoreException(e.toString());
        }
      }
    } finally {
      if (en != null) {
        en.destroy();
      }
      if (rs != null) {
        rs.closeRecordStore();
      }
    }
  }

}
