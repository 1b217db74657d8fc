import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * AldaRen is a MIDlet that makes it simple to post text entries to Google Blogger.
 */
public class AldaRen extends MIDlet implements CommandListener, Runnable {
  /** State variables */
  private boolean started = false;
  private String toAddress,
      subject,
      body;
  private RecordPrefs prefs;

  private String username = "";
  private String secret = "";

  private Form blogForm;
  private Form setupForm;
  private Command exitCommand;
  private Command setupCommand;
  private Command saveCommand;
  private Command cancelCommand;
  private Command submitCommand;
  private Command helpCommand;
  private Command aboutCommand;
  private Command abiroCommand;
  private TextField titleField;
  private TextField textField;
  private TextField userNameField;
  private Form helpForm;
  private Form aboutForm;
  private StringItem helpItem;
  private StringItem aboutItem;
  private Command aboutCloseCommand;
  private Command helpCloseCommand;
  private Form resultForm;
  private Command resultCloseCommand;
  private StringItem resultItem;
  private StringItem debugItem;
  private TextField secretField;
  private Alert splashAlert;
  private Image splashImage;
  private Ticker ticker;

  /**
   * The AldaRen constructor.
   */
  public AldaRen() {
  }

  /**
   * Called by the system to indicate that a command has been invoked on a particular displayable.
   * @param command the Command that was invoked
   * @param displayable the Displayable where the command was invoked
   */
  public void commandAction(Command command, Displayable displayable) {
    if (displayable == blogForm) {
      if (command == helpCommand) {
        getDisplay().setCurrent(get_formHelp());

      } else if (command == setupCommand) {
        getDisplay().setCurrent(get_formSetup());

        copyPrefsToSetup();
        return;

      } else if (command == aboutCommand) {
        getDisplay().setCurrent(get_formAbout());

      } else if (command == submitCommand) {
        getDisplay().setCurrent(get_formResult());
        submitEntry();
        return;

      } else if (command == exitCommand) {
        exitMIDlet();

        return;
      }
    } else if (displayable == setupForm) {
      if (command == cancelCommand) {
        getDisplay().setCurrent(get_formBlog());

      } else if (command == saveCommand) {
        copySetupToPrefs();

        getDisplay().setCurrent(get_formBlog());
      }
    } else if (displayable == aboutForm) {
      if (command == aboutCloseCommand) {
        getDisplay().setCurrent(get_formBlog());

      }
    } else if (displayable == helpForm) {
      if (command == helpCloseCommand) {
        getDisplay().setCurrent(get_formBlog());

      }
    } else if (displayable == resultForm) {
      if (command == resultCloseCommand) {
        getDisplay().setCurrent(get_formBlog());

      }
    }
  }

  /**
   * First displays the splash screen with an associated displayable.
   * This method is called only once.
   */
  private void showSplash() {
    getDisplay().setCurrent(get_alertSplash(), get_formBlog());
  }

  /**
   * Returns a display instance of this MIDlet.
   * @return the display instance
   */
  public Display getDisplay() {
    return Display.getDisplay(this);
  }

  /**
   * Exits this MIDlet.
   */
  public void exitMIDlet() {
    getDisplay().setCurrent(null);
    destroyApp(true);
    notifyDestroyed();
  }

/**
 * Returns an initialized instance of blogForm component.
 * @return the initialized component instance
 */
  public Form get_formBlog() {
    if (blogForm == null) {
      blogForm = new Form("Mobile Blogger", new Item[]{get_textBlogTitle(), get_textBlogText(), get_stringDebug()});
      blogForm.addCommand(get_cmdBlogExit());
      blogForm.addCommand(get_cmdBlogSetup());
      blogForm.addCommand(get_cmdBlogSubmit());
      blogForm.addCommand(get_cmdBlogHelp());
      blogForm.addCommand(get_cmdBlogAbout());
      blogForm.setCommandListener(this);
    }
    return blogForm;
  }

  /**
   * Returns an initialized instance of setupForm component.
   * @return the initialized component instance
   */
  public Form get_formSetup() {
    if (setupForm == null) {
      setupForm = new Form("Setup", new Item[]{get_textSetupUserName(), get_textSetupSecret()});
      setupForm.addCommand(get_cmdSetupSave());
      setupForm.addCommand(get_cmdSetupCancel());
      setupForm.setCommandListener(this);
    }
    return setupForm;
  }

  /**
   * Returns an initialized instance of exitCommand component.
   * @return the initialized component instance
   */
  public Command get_cmdBlogExit() {
    if (exitCommand == null) {
      exitCommand = new Command("Exit", Command.EXIT, 100);
    }
    return exitCommand;
  }

  /**
   * Returns an initialized instance of setupCommand component.
   * @return the initialized component instance
   */
  public Command get_cmdBlogSetup() {
    if (setupCommand == null) {
      setupCommand = new Command("Setup", Command.SCREEN, 50);
    }
    return setupCommand;
  }

  /**
   * Returns an initialized instance of saveCommand component.
   * @return the initialized component instance
   */
  public Command get_cmdSetupSave() {
    if (saveCommand == null) {
      saveCommand = new Command("Save", Command.SCREEN, 10);
    }
    return saveCommand;
  }

  /**
   * Returns an initialized instance of cancelCommand component.
   * @return the initialized component instance
   */
  public Command get_cmdSetupCancel() {
    if (cancelCommand == null) {
      cancelCommand = new Command("Cancel", Command.BACK, 100);
    }
    return cancelCommand;
  }

  /**
   * Returns an initialized instance of submitCommand component.
   * @return the initialized component instance
   */
  public Command get_cmdBlogSubmit() {
    if (submitCommand == null) {
      submitCommand = new Command("Submit", Command.OK, 10);
    }
    return submitCommand;
  }

  /**
   * Returns an initialized instance of helpCommand component.
   * @return the initialized component instance
   */
  public Command get_cmdBlogHelp() {
    if (helpCommand == null) {
      helpCommand = new Command("Help", Command.SCREEN, 60);
    }
    return helpCommand;
  }

  /**
   * Returns an initialized instance of aboutCommand component.
   * @return the initialized component instance
   */
  public Command get_cmdBlogAbout() {
    if (aboutCommand == null) {
      aboutCommand = new Command("About", Command.SCREEN, 70);
    }
    return aboutCommand;
  }

  /**
   * Returns an initialized instance of abiroCommand component.
   * @return the initialized component instance
   */
  public Command get_cmdBlogAbiro() {
    if (abiroCommand == null) {
      abiroCommand = new Command("Kestrel", Command.SCREEN, 80);
    }
    return abiroCommand;
  }

  /**
   * Returns an initialized instance of titleField component.
   * @return the initialized component instance
   */
  public TextField get_textBlogTitle() {
    if (titleField == null) {
      titleField = new TextField("Title", null, 200, TextField.ANY);
    }
    return titleField;
  }

  /**
   * Returns an initialized instance of textField component.
   * @return the initialized component instance
   */
  public TextField get_textBlogText() {
    if (textField == null) {
      textField = new TextField("Text", "", 2000, TextField.ANY);
    }
    return textField;
  }

  /**
   * Returns an initialized instance of userNameField component.
   * @return the initialized component instance
   */
  public TextField get_textSetupUserName() {
    if (userNameField == null) {
      userNameField = new TextField("Google Blogger user name", "", 120, TextField.ANY);
    }
    return userNameField;
  }

  /**
   * Returns an initialized instance of helpForm component.
   * @return the initialized component instance
   */
  public Form get_formHelp() {
    if (helpForm == null) {
      helpForm = new Form("Help", new Item[]{get_stringHelp()});
      helpForm.addCommand(get_cmdHelpClose());
      helpForm.setCommandListener(this);
    }
    return helpForm;
  }

  /**
   * Returns an initialized instance of aboutForm component.
   * @return the initialized component instance
   */
  public Form get_formAbout() {
    if (aboutForm == null) {
      aboutForm = new Form("About", new Item[]{get_stringAbout()});
      aboutForm.addCommand(get_cmdAboutClose());
      aboutForm.setCommandListener(this);
      aboutForm.setTicker(get_tickerAbout());
      aboutItem.setText(
          "Kestrel Mobile Blogger\n" +
          "Version " + this.getAppProperty("MIDlet-Version") +
          "\n(c) 2006, Kestrel\nAll rights reserved.\n");
    }
    return aboutForm;
  }

  /**
   * Returns an initialized instance of helpItem component.
   * @return the initialized component instance
   */
  public StringItem get_stringHelp() {
    if (helpItem == null) {
      helpItem = new StringItem("", "Mobile Blogger makes it simple to submit text entries to Google Blogger.\r\n\r\nSteps for setting up mobile blogging (assuming you already have an account at Google Blogger):\r\n" +
          "* Log in to your account at www.blogger.com from a PC and go to Settings / Email and define a Mail-to-Blogger secret. Check Publish for immediate publishing.\r\n" +
          "* Test that it works by emailing something from a PC to the set address (username.secret@blogger.com).\n" +
          "* Enter your username and the previously set secret in Mobile Blogger's Setup.\n" +
          "* Done.");
    }
    return helpItem;
  }

  /**
   * Returns an initialized instance of aboutItem component.
   * @return the initialized component instance
   */
  public StringItem get_stringAbout() {
    if (aboutItem == null) {
      aboutItem = new StringItem("", "");
    }
    return aboutItem;
  }

  /**
   * Returns an initialized instance of aboutCloseCommand component.
   * @return the initialized component instance
   */
  public Command get_cmdAboutClose() {
    if (aboutCloseCommand == null) {
      aboutCloseCommand = new Command("Close", Command.OK, 1);
    }
    return aboutCloseCommand;
  }

  /**
   * Returns an initialized instance of helpCloseCommand component.
   * @return the initialized component instance
   */
  public Command get_cmdHelpClose() {
    if (helpCloseCommand == null) {
      helpCloseCommand = new Command("Close", Command.OK, 1);
    }
    return helpCloseCommand;
  }

  /**
   * Returns an initialized instance of resultForm component.
   * @return the initialized component instance
   */
  public Form get_formResult() {
    if (resultForm == null) {
      resultForm = new Form("Result", new Item[]{get_stringResult()});
      resultForm.addCommand(get_cmdResultClose());
      resultForm.setCommandListener(this);
    }
    return resultForm;
  }

  /**
   * Returns an initialized instance of resultCloseCommand component.
   * @return the initialized component instance
   */
  public Command get_cmdResultClose() {
    if (resultCloseCommand == null) {
      resultCloseCommand = new Command("Close", Command.OK, 1);
    }
    return resultCloseCommand;
  }

  /**
   * Returns an initialized instance of resultItem component.
   * @return the initialized component instance
   */
  public StringItem get_stringResult() {
    if (resultItem == null) {
      resultItem = new StringItem("", "");
    }
    return resultItem;
  }

  /**
   * Returns an initialized instance of debugItem component.
   * @return the initialized component instance
   */
  public StringItem get_stringDebug() {
    if (debugItem == null) {
      debugItem = new StringItem("", "");
    }
    return debugItem;
  }

  /**
   * Returns an initialized instance of secretField component.
   * @return the initialized component instance
   */
  public TextField get_textSetupSecret() {
    if (secretField == null) {
      secretField = new TextField("Google Blogger email secret", "", 120, TextField.ANY);
    }
    return secretField;
  }

  /**
   * Returns an initialized instance of splashAlert component.
   * @return the initialized component instance
   */
  public Alert get_alertSplash() {
    if (splashAlert == null) {
      splashAlert = new Alert("Mobile Blogger", "", get_imageSplash(), AlertType.INFO);
      splashAlert.setTimeout(3000);
    }
    return splashAlert;
  }

  /**
   * Returns an initialized instance of splashImage component.
   * @return the initialized component instance
   */
  public Image get_imageSplash() {
    if (splashImage == null) {
      try {
        splashImage = Image.createImage("/icons/SplashIcon.png");
      } catch (java.io.IOException e) {
        e.printStackTrace();
      }
    }
    return splashImage;
  }

  /**
   * Returns an initialized instance of ticker component.
   * @return the initialized component instance
   */
  public Ticker get_tickerAbout() {
    if (ticker == null) {
      ticker = new Ticker("Visit www.kestrel.example and wap.kestrel.example for ringtones, pictures, games, news and more for your mobile phone...");
    }
    return ticker;
  }

/**
  * Called when MIDlet is started.
  * Shows the splash and loads the preferences on the first start.
  */
  public void startApp() {
    if (!started) {
      started = true;
      showSplash();
      loadPreferences();
    }
  }

  /**
   * Called when MIDlet is paused.
   */
  public void pauseApp() {
  }

  /**
   * Called to signal the MIDlet to terminate. Saves the preferences if the MIDlet was started.
   * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has
   *        to be released.
   */
  public void destroyApp(boolean unconditional) {
    if (started) {
      savePreferences();
      started = false;
    }
  }

  /**
   * Validates the entry and starts posting it in a background thread.
   */
  private void submitEntry() {
    int i;
    subject = titleField.getString();
    body = textField.getString();
    // Replace line breaks with <br> and paragraph separators with <hr>.
    StringBuffer buf = new StringBuffer("");
    int len = body.length();
    char ch;
    for (i = 0; i < len; i++) {
      if ( (ch = body.charAt(i)) == '\n') {
        buf.append("<br>\n");
      } else if (ch == '\u2029') {
        buf.append("<hr>\n");
      } else {
        buf.append(ch);
      }
    }
    body = buf.toString();
    if (username.equals("") || secret.equals("")) {
      showResult(
          "Please configure Google Blogger username and secret in Setup. See Help for instructions.");
      return;
    }
    if (subject.equals("") || body.equals("")) {
      showResult("Please enter information in the Title and Text fields.");
      return;
    }
    toAddress = username + "." + secret;
    new Thread(this).start();
    titleField.setString("");
    textField.setString("");
  }

  /**
   * Posts the entry to the blog gateway over HTTP and shows the server's reply.
   */
  public void run() {
    int bytesRead;
    HttpConnection httpConn = null;
    OutputStream outs = null;
    InputStream inps = null;
    byte[] readBuf = new byte[1024];
    // Assemble the form POST data from the input fields
    StringBuffer httpPacket = new StringBuffer("")
        .append(
        "to=").append(encode(toAddress))
        .append(
        "&subject=").append(encode(subject))
        .append(
        "&text=").append(encode(body));
    // Send the request and receive the response message
    showResult("Submitting blog entry.\nPlease wait...");
    try {
      // Open the connection, set header properties
      String uri = "http://wap.kestrel.example/blogpost/javasend.php";
      httpConn = (HttpConnection) Connector.open(uri);
      httpConn.setRequestMethod(HttpConnection.POST);
      httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      // Send data
      httpConn.setRequestProperty("Content-Length", Integer.toString(httpPacket.length()));
      outs = httpConn.openOutputStream();
      outs.write(httpPacket.toString().getBytes());
      // Receive result message
      inps = httpConn.openInputStream();
      bytesRead = inps.read(readBuf, 0, readBuf.length);
      int n;
      while (bytesRead != -1 && bytesRead < readBuf.length && (n = inps.read(readBuf, bytesRead, readBuf.length - bytesRead)) != -1) {
        bytesRead += n;
      }
      if (bytesRead != -1) {
        showResult(new String(readBuf, 0, bytesRead));
      } else {
        showResult("Response error. Submit probably failed.");
      }
    } catch (IOException io) {
      showResult(io.toString());
    } finally {
      try {
        if (outs != null) {
          outs.close();
        }
      } catch (IOException io) {}
      try {
        if (inps != null) {
          inps.close();
        }
      } catch (IOException io) {}
      try {
        if (httpConn != null) {
          httpConn.close();
        }
      } catch (IOException io) {}
    }
  }

  /**
   * URL-encodes a string for the form submission.
   * Characters are escaped by the low byte of their code.
   */
  static String encode(String s) {
    StringBuffer sb = new StringBuffer();
    int len = s.length();
    for (int i = 0; i < len; i++) {
      char ch = s.charAt(i);
      if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')
          || ch == '.' || ch == '-' || ch == '*' || ch == '_') {
        sb.append(ch);
      } else if (ch == ' ') {
        sb.append('+');
      } else {
        String hex = "0" + Integer.toHexString(ch);
        sb.append("%" + hex.substring(hex.length() - 2));
      }
    }
    return sb.toString();
  }

  /**
   * Shows result on the result form.
   * @param info The info String to display
   */
  private void showResult(String info) {
    getDisplay().setCurrent(get_formResult());
    resultItem.setText(info);
  }

  /**
   * Reads AldaRen's preferences from the RecordStore.
   */
  private void loadPreferences() {
    try {
      if (prefs == null) {
        prefs = new RecordPrefs("preferences");
      }
      username = prefs.get("username", "");
      secret = prefs.get("secret", "");
    } catch (RecordStoreException rse) {
      // Store is not available, use defaults
    }
  }

  /**
   * Saves AldaRen's preferences to the RecordStore.
   */
  private void savePreferences() {
    try {
      if (prefs == null) {
        prefs = new RecordPrefs("preferences");
      }
      prefs.put("username", username);
      prefs.put("secret", secret);
      prefs.save();
    } catch (RecordStoreException rse) {
      // We couldn't open the store. We have to give up.
    }
  }

  /**
   * Copies AldaRen's preferences to the setupForm fields.
   */
  private void copyPrefsToSetup() {

    userNameField.setString(username);
    secretField.setString(secret);
  }

  /**
   * Copies AldaRen's preferences from the setupForm fields.
   */
  private void copySetupToPrefs() {

    username = userNameField.getString();
    secret = secretField.getString();
  }
}
