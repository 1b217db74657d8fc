/*
 * Drives AldaRen's Submit command in the emulator, with Emulator.Gateway as the HTTP proxy
 * recording each posted body. AldaRenTest.setup saves the credentials, the blog fields are filled
 * and the command is fired. Refusals are checked at once, while answers to posts are polled for.
 */
import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

/** AldaRen's Submit, with a local server in the gateway's place as the emulator's HTTP proxy. */
public class AldaRenSubmitTest {

  @Test
  public void submitPostsTheEncodedEntryAndShowsTheAnswer() throws Exception {
    try (Emulator.Gateway gateway = new Emulator.Gateway("Mailed to alice.pw42@blogger.com")) {
      AldaRen midlet = (AldaRen) Emulator.start("AldaRen", false);
      AldaRenTest.setup(midlet, "alice", "pw42");
      midlet.get_textBlogTitle().setString("Tea & cake");
      midlet.get_textBlogText().setString("first\nsecond");
      midlet.commandAction(midlet.get_cmdBlogSubmit(), midlet.get_formBlog());
      // Polls for up to ten seconds for the gateway's answer to become the result text.
      Emulator.await(() -> midlet.get_stringResult().getText().equals("Mailed to alice.pw42@blogger.com"));
      // Exactly one body is posted. The to field joins user name and secret with a dot, spaces
      // become '+', '&' becomes %26, and a break tag goes before each newline, so "first\nsecond"
      // is sent as first%3cbr%3e%0asecond.
      assertEquals(Arrays.asList("to=alice.pw42&subject=Tea+%26+cake&text=first%3cbr%3e%0asecond"), gateway.bodies);
      midlet.commandAction(midlet.get_cmdResultClose(), midlet.get_formResult());
      Emulator.awaitCurrent(midlet, midlet.get_formBlog());
    }
  }

  @Test
  public void anEntryWithoutSetupOrTitleIsNotPostedAndIsKept() throws Exception {
    try (Emulator.Gateway gateway = new Emulator.Gateway("unexpected")) {
      AldaRen midlet = (AldaRen) Emulator.start("AldaRen", false);
      midlet.get_textBlogTitle().setString("Title");
      midlet.get_textBlogText().setString("Text");
      // Without saved credentials the refusal appears at once, with no wait.
      midlet.commandAction(midlet.get_cmdBlogSubmit(), midlet.get_formBlog());
      assertEquals("Please configure Google Blogger username and secret in Setup. See Help for instructions.",
          midlet.get_stringResult().getText());
      AldaRenTest.setup(midlet, "alice", "pw42");
      // With credentials saved, an empty title alone is enough to refuse the entry, and both
      // fields keep their text.
      midlet.get_textBlogTitle().setString("");
      midlet.commandAction(midlet.get_cmdBlogSubmit(), midlet.get_formBlog());
      assertEquals("Please enter information in the Title and Text fields.", midlet.get_stringResult().getText());
      assertEquals("", midlet.get_textBlogTitle().getString());
      assertEquals("Text", midlet.get_textBlogText().getString());
      // Neither refused attempt reached the gateway.
      assertEquals(Collections.emptyList(), gateway.bodies);
    }
  }

  @Test
  public void anUnreachableGatewayShowsTheError() throws Exception {
    // Binding port 0 and then closing the socket gives a port with nothing listening, so the
    // proxied post fails to connect and the exception text becomes the result.
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    Emulator.Gateway.proxy(closedPort);
    AldaRen midlet = (AldaRen) Emulator.start("AldaRen", false);
    AldaRenTest.setup(midlet, "alice", "pw42");
    midlet.get_textBlogTitle().setString("Title");
    midlet.get_textBlogText().setString("Text");
    midlet.commandAction(midlet.get_cmdBlogSubmit(), midlet.get_formBlog());
    Emulator.await(() -> midlet.get_stringResult().getText().startsWith("java.net.ConnectException"));
  }
}
