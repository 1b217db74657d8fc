/*
 * Checks RecordPrefs against the emulator's memory RecordStore. Values saved under one store name
 * are read by a new instance, a null value reads back as empty, and a missing key gives the
 * default. A value too long to save makes save throw.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStoreException;
import org.junit.Test;

public class RecordPrefsTest {

  @Test
  public void savedValuesAreReadBackByANewInstance() throws Exception {
    Emulator.start("AldaRen", false); // the RecordStore is the emulator's
    RecordPrefs prefs = new RecordPrefs("rules");
    prefs.put("path", "a|b|c");
    prefs.put("empty", null);
    assertEquals("", prefs.get("empty", "default"));
    prefs.save();
    RecordPrefs read = new RecordPrefs("rules");
    assertEquals("a|b|c", read.get("path", null));
    assertEquals("", read.get("empty", "default"));
    assertEquals("default", read.get("missing", "default"));
  }

  @Test(expected = RecordStoreException.class)
  public void aValueThatCannotBeSavedIsReported() throws Exception {
    Emulator.start("AldaRen", false);
    RecordPrefs prefs = new RecordPrefs("rules");
    // Each 'x' takes one byte in modified UTF-8, so 70000 of them exceed 65535.
    prefs.put("long", new String(new char[70000]).replace('\0', 'x')); // over writeUTF's 65535 bytes
    prefs.save();
  }
}
