import static org.junit.Assert.assertEquals;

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
}
