/*
 * Runs AldaRen_2 through the same emulator helpers. Its setup must survive Exit in the file
 * RecordStore, and a refused entry must be posted once credentials exist. Unlike AldaRen, it sends
 * newlines without break tags and empties the title after a successful post.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

/** The other version of the MIDlet, started by its class name. */
public class AldaRen_2Test {

  @Test
  public void startSetupAndExitKeepTheSetupInTheRecordStore() throws Exception {
    AldaRen_2 midlet = (AldaRen_2) Emulator.start("AldaRen_2", true);
    // The commands below are sent while the splash may still be current, without waiting for the
    // blog form.
    Emulator.awaitCurrent(midlet, midlet.get_alertSplash());
    midlet.commandAction(midlet.get_cmdBlogSetup(), midlet.get_formBlog());
    midlet.get_textSetupUserName().setString("carol");
    midlet.get_textSetupSecret().setString("k9");
    midlet.commandAction(midlet.get_cmdSetupSave(), midlet.get_formSetup());
    midlet.commandAction(midlet.get_cmdBlogExit(), midlet.get_formBlog());
    AldaRen_2 next = (AldaRen_2) Emulator.start("AldaRen_2", true);
    next.commandAction(next.get_cmdBlogSetup(), next.get_formBlog());
    assertEquals("carol", next.get_textSetupUserName().getString());
    assertEquals("k9", next.get_textSetupSecret().getString());
  }

  @Test
  public void submitPostsTheTextWithoutBreakTags() throws Exception {
    try (Emulator.Gateway gateway = new Emulator.Gateway("Mailed")) {
      AldaRen_2 midlet = (AldaRen_2) Emulator.start("AldaRen_2", false);
      midlet.get_textBlogTitle().setString("Hi");
      midlet.get_textBlogText().setString("one\ntwo");
      midlet.commandAction(midlet.get_cmdBlogSubmit(), midlet.get_formBlog()); // refused: no setup yet
      midlet.commandAction(midlet.get_cmdBlogSetup(), midlet.get_formBlog());
      midlet.get_textSetupUserName().setString("carol");
      midlet.get_textSetupSecret().setString("k9");
      midlet.commandAction(midlet.get_cmdSetupSave(), midlet.get_formSetup());
      midlet.commandAction(midlet.get_cmdBlogSubmit(), midlet.get_formBlog()); // the refused entry was kept
      Emulator.await(() -> midlet.get_stringResult().getText().equals("Mailed"));
      // The to field joins user name and secret with a dot, and "one\ntwo" goes out as one%0atwo.
      assertEquals(Arrays.asList("to=carol.k9&subject=Hi&text=one%0atwo"), gateway.bodies);
      // A successful post clears the title.
      assertEquals("", midlet.get_textBlogTitle().getString());
    }
  }
}
