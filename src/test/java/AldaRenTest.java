/*
 * Exercises the commands of AldaRen's blog form in the emulator: the start-up splash, saving and
 * cancelling Setup, Help, About and Exit. Each test starts a MIDlet, fires commands through
 * commandAction, and waits with Emulator.awaitCurrent for the screen each command leads to. The
 * setup helper at the end is shared with the Submit tests. It saves the credentials but does not
 * wait for the form that follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import org.junit.Test;

/** AldaRen's jobs, driven through its own commands in the emulator. */
public class AldaRenTest {

  @Test
  public void startShowsTheSplashThenTheBlogForm() throws Exception {
    AldaRen midlet = (AldaRen) Emulator.start("AldaRen", false);
    // The splash is already current when start returns, and the blog form replaces it later.
    assertSame(midlet.get_alertSplash(), Display.getDisplay(midlet).getCurrent());
    assertEquals("Mobile Blogger", midlet.get_alertSplash().getTitle());
    assertNotNull("splash icon", midlet.get_alertSplash().getImage());
    Emulator.awaitCurrent(midlet, midlet.get_formBlog());
    // The title field is the form's first item and the text field is its second.
    assertSame(midlet.get_textBlogTitle(), midlet.get_formBlog().get(0));
    assertSame(midlet.get_textBlogText(), midlet.get_formBlog().get(1));
  }

  @Test
  public void setupSavesWhatWasTypedAndCancelDropsIt() throws Exception {
    AldaRen midlet = (AldaRen) Emulator.start("AldaRen", false);
    setup(midlet, "alice", "pw42");
    // Waits for Save to return to the blog form before the next command is sent.
    Emulator.awaitCurrent(midlet, midlet.get_formBlog());
    // Cancel must discard the typed name, so reopening Setup shows the last saved values again.
    midlet.commandAction(midlet.get_cmdBlogSetup(), midlet.get_formBlog());
    midlet.get_textSetupUserName().setString("mallory");
    midlet.commandAction(midlet.get_cmdSetupCancel(), midlet.get_formSetup());
    Emulator.awaitCurrent(midlet, midlet.get_formBlog());
    midlet.commandAction(midlet.get_cmdBlogSetup(), midlet.get_formBlog());
    assertEquals("alice", midlet.get_textSetupUserName().getString());
    assertEquals("pw42", midlet.get_textSetupSecret().getString());
  }

  @Test
  public void helpExplainsTheMailAddressAndCloses() throws Exception {
    AldaRen midlet = (AldaRen) Emulator.start("AldaRen", false);
    midlet.commandAction(midlet.get_cmdBlogHelp(), midlet.get_formBlog());
    Emulator.awaitCurrent(midlet, midlet.get_formHelp());
    assertTrue(midlet.get_stringHelp().getText().contains("(username.secret@blogger.com)"));
    midlet.commandAction(midlet.get_cmdHelpClose(), midlet.get_formHelp());
    Emulator.awaitCurrent(midlet, midlet.get_formBlog());
  }

  @Test
  public void aboutShowsTheSuiteVersionAndCloses() throws Exception {
    AldaRen midlet = (AldaRen) Emulator.start("AldaRen", false);
    midlet.commandAction(midlet.get_cmdBlogAbout(), midlet.get_formBlog());
    Emulator.awaitCurrent(midlet, midlet.get_formAbout());
    // Only the first two lines of the About text are fixed, and the rest is not checked.
    assertTrue(midlet.get_stringAbout().getText().startsWith("Kestrel Mobile Blogger\nVersion 1.0.0\n"));
    assertSame(midlet.get_tickerAbout(), midlet.get_formAbout().getTicker());
    midlet.commandAction(midlet.get_cmdAboutClose(), midlet.get_formAbout());
    Emulator.awaitCurrent(midlet, midlet.get_formBlog());
  }

  @Test
  public void exitSavesTheSetupForTheNextStart() throws Exception {
    // A file RecordStore, unlike the memory one, outlives the MIDlet, so the second start can read
    // what Exit saved.
    AldaRen midlet = (AldaRen) Emulator.start("AldaRen", true);
    setup(midlet, "bob", "s3cret");
    midlet.commandAction(midlet.get_cmdBlogExit(), midlet.get_formBlog());
    AldaRen next = (AldaRen) Emulator.start("AldaRen", true);
    next.commandAction(next.get_cmdBlogSetup(), next.get_formBlog());
    assertEquals("bob", next.get_textSetupUserName().getString());
    assertEquals("s3cret", next.get_textSetupSecret().getString());
  }

  /** Types a user name and secret in Setup and saves them. */
  static void setup(AldaRen midlet, String username, String secret) throws Exception {
    midlet.commandAction(midlet.get_cmdBlogSetup(), midlet.get_formBlog());
    Emulator.awaitCurrent(midlet, midlet.get_formSetup());
    midlet.get_textSetupUserName().setString(username);
    midlet.get_textSetupSecret().setString(secret);
    midlet.commandAction(midlet.get_cmdSetupSave(), midlet.get_formSetup());
  }
}
