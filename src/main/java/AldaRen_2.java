/*
 * A MIDlet that lets the user type a title and text and posts them as form fields to a fixed HTTP
 * address, showing the server's reply on a result screen. Each form, command and item is built by
 * a lazy getter on first call and cached in a field, and commandAction switches screens by
 * comparing the source screen and command by identity. The user name and secret are loaded from a
 * RecordPrefs store on the first startApp, edited through the Setup form, and written back in
 * destroyApp. Submit checks the inputs, copies them into shared fields and starts a worker thread
 * whose run method does the POST, so the network wait happens off the UI thread.
 */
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
 * Acts as the CommandListener for every form and as the Runnable for the submit thread.
 */
public class AldaRen_2 extends MIDlet implements CommandListener, Runnable {
	
	// Forms
	private Form mainForm;
	private Form setupForm;
	
	// Commands
	private Command exitCommand;
	private Command setupCommand;
	private Command saveCommand;
	private Command cancelCommand;
	private Command submitCommand;
	private Command helpCommand;
	private Command aboutCommand;
	private Command abiroCommand;
	
	// main form items
	private TextField titleField;
	private TextField textField;
	
	// setup form item
	private TextField userNameField;
	
	// help form item
	private Form helpForm;
	
	// about form item
	private Form aboutForm;
	
	// help form item
	private StringItem helpText;
	
	// about form items
	private StringItem aboutText;
	private Command aboutCloseCommand;
	private Command helpCloseCommand;
	
	// result form
	private Form resultForm;
	private Command resultCloseCommand;
	private StringItem resultText;
	private StringItem debugText;
	
	// setup form
	private TextField secretField;
	
	// splash screen
	private Alert splashAlert;
    private Image splashImage;
    
    // ticker
    private Ticker ticker;
    
    // global variables for state
	private boolean started = false;
	
	/**
	 * Written by submitEntry on the UI thread just before the worker starts, and read by run on
	 * that worker.
	 */
	private String toAddress;
	private String subject;
	private String body;
	
	// persistence
	private RecordPrefs store;

	// settings
	private String username = "";
	/**
	 * An empty value means not configured, and submitEntry refuses to post while either is empty.
	 * loadSettings replaces both on first start, and readSetupFields replaces them on Save.
	 */
	private String secret = "";
	
	// CONSTRUCTOR
	public AldaRen_2() {
	}
	
	// Event Handling
	public void commandAction(Command c, Displayable d) {
		// Dispatch goes first on the screen and then on the command. A command that does not
		// belong to the matched screen falls through and does nothing.
		if (d == mainForm) {
			if (c == helpCommand) {
				getDisplay().setCurrent(get_formHelp());
			} else if (c == setupCommand) {
				getDisplay().setCurrent(get_formSetup());
				// get_formSetup must run first because it creates the setup text fields that
				// fillSetupFields writes into.
				fillSetupFields();
			} else if (c == aboutCommand) {
				getDisplay().setCurrent(get_formAbout());
			} else if (c == submitCommand) {
				getDisplay().setCurrent(get_formResult());
				// The result form is shown before submitting. submitEntry then sets its text to a
				// validation message, or run sets it to progress and then the reply.
				submitEntry();
			} else if (c == exitCommand) {
				exitMIDlet();
			}
		} else if (d == setupForm) {
			if (c == cancelCommand) {
				getDisplay().setCurrent(get_formBlog());
			} else if (c == saveCommand) {
				// Save changes only the in-memory values. They reach the store when destroyApp
				// runs.
				readSetupFields();
				getDisplay().setCurrent(get_formBlog());
			}
		} else if (d == aboutForm) {
			if (c == aboutCloseCommand) {
				getDisplay().setCurrent(get_formBlog());
			}
		} else if (d == helpForm) {
			if (c == helpCloseCommand) {
				getDisplay().setCurrent(get_formBlog());
			}
		} else if (d == resultForm) {
			if (c == resultCloseCommand) {
				getDisplay().setCurrent(get_formBlog());
			}
		}
	}
	
	/**
	 * Shows the splash alert, followed by the blog form.
	 */
	private void showSplash() {
		// With an alert and a next screen, the alert is shown first and the blog form replaces it
		// when the alert's timeout ends or the user dismisses it.
		getDisplay().setCurrent(get_alertSplash(), get_formBlog());
	}
	
	public Display getDisplay () {
		return Display.getDisplay(this);
	}
	
	/**
	 * Exits MIDlet.
	 */
	public void exitMIDlet() {
		// destroyApp is called here directly because notifyDestroyed only tells the platform the
		// MIDlet is done, and the platform does not call destroyApp after it; this is the path
		// where settings are saved on Exit.
		getDisplay().setCurrent(null);
		destroyApp(true);
		notifyDestroyed();
	}
	
	/**
	 * Returns an initiliazed instance of blogForm component.
	 * @return the initialized component instance
	 */
	public Form get_formBlog() {
		// Building the form also creates titleField and textField through their getters.
		// submitEntry depends on those fields being non-null.
		if (mainForm == null) {
			mainForm = new Form(
				"Mobile Blogger",
				new Item[] { 
					get_textBlogTitle(),
					get_textBlogText(),
					// debug text
					get_stringDebug()
				}
			);
			mainForm.addCommand(get_cmdBlogExit());
			mainForm.addCommand(get_cmdBlogSetup());
			mainForm.addCommand(get_cmdBlogSubmit());
			mainForm.addCommand(get_cmdBlogHelp());
			mainForm.addCommand(get_cmdBlogAbout());
			mainForm.setCommandListener(this);
		}
		return mainForm;
	}
	
	/**
	 * Returns an initiliazed instance of setupForm component.
	 * @return the initialized component instance
	 */
	public Form get_formSetup() {
		if (setupForm == null) {
			setupForm = new Form(
				"Setup",
				new Item[] { 
					get_textSetupUserName(),
					get_textSetupSecret()
				}
			);
			setupForm.addCommand(get_cmdSetupSave());
			setupForm.addCommand(get_cmdSetupCancel());
			setupForm.setCommandListener(this);
		}
		return setupForm;
	}
	
	public Command get_cmdBlogExit() {
		if (exitCommand == null) {
			// A lower priority number means more important. Submit at 10 ranks ahead of Setup at
			// 50, Help at 60, About at 70 and Exit at 100.
			exitCommand = new Command("Exit", Command.BACK, 100);
		}
		return exitCommand;
	}
	
	public Command get_cmdBlogSetup() {
		if (setupCommand == null) {
			setupCommand = new Command("Setup", Command.SCREEN, 50);
		}
		return setupCommand;
	}
	
	public Command get_cmdSetupSave() {
		if (saveCommand == null) {
			saveCommand = new Command("Save", Command.SCREEN, 10);
		}
		return saveCommand;
	}
	
	public Command get_cmdSetupCancel() {
		if (cancelCommand == null) {
			cancelCommand = new Command("Cancel", Command.BACK, 100);
		}
		return cancelCommand;
	}
	
	public Command get_cmdBlogSubmit() {
		if (submitCommand == null) {
			submitCommand = new Command("Submit", Command.SCREEN, 10);
		}
		return submitCommand;
	}
	
	public Command get_cmdBlogHelp() {
		if (helpCommand == null) {
			helpCommand = new Command("Help", Command.SCREEN, 60);
		}
		return helpCommand;
	}
	
	public Command get_cmdBlogAbout() {
		if (aboutCommand == null) {
			aboutCommand = new Command("About", Command.SCREEN, 70);
		}
		return aboutCommand;
	}
	
	public Command get_cmdBlogAbiro() {
		if (abiroCommand == null) {
			abiroCommand = new Command("Vexa", Command.SCREEN, 80);
		}
		return abiroCommand;
	}
	
	public TextField get_textBlogTitle() {
		if (titleField == null) {
			// A null initial text gives an empty field. Input is capped at 200 characters.
			titleField = new TextField("Title", null, 200, TextField.ANY);
		}
		return titleField;
	}
	
	public TextField get_textBlogText() {
		if (textField == null) {
			textField = new TextField("Text", "", 2000, TextField.ANY);
		}
		return textField;
	}
	
	public TextField get_textSetupUserName() {
		if (userNameField == null) {
			userNameField = new TextField("Google Blogger user name", "", 120, TextField.ANY);
		}
		return userNameField;
	}
	
	public Form get_formHelp() {
		if (helpForm == null) {
			helpForm = new Form(
					"Help",
					new Item[] { 
						get_stringHelp()
					}
				);
			helpForm.addCommand(get_cmdHelpClose());
			helpForm.setCommandListener(this);
		}
		return helpForm;
	}
	
	public Form get_formAbout() {
		if (aboutForm == null) {
			aboutForm = new Form(
					"About",
					new Item[] { 
						get_stringAbout()
					}
				);
			aboutForm.addCommand(get_cmdAboutClose());
			aboutForm.setCommandListener(this);
			aboutForm.setTicker(get_tickerAbout());
			// aboutText is already non-null here because get_stringAbout ran while the item array
			// was built. If MIDlet-Version is absent, getAppProperty returns null and the
			// concatenation shows the word null.
			aboutText.setText("Vexa Mobile Blogger\nVersion " +
					getAppProperty("MIDlet-Version") +
					"\n(c) 2006, Vexa\nAll rights reserved.\n");
		}
		return aboutForm;
	}
	
	public StringItem get_stringHelp() {
		if (helpText == null) {
			helpText = new StringItem(
					"",
					"Mobile Blogger makes it simple to submit text entries to " +
					"Google Blogger.\r\n\r\nSteps for setting up mobile blogging " + 
					"(assuming you already have an account at Google Blogger):\r\n" +
					"* Log in to your account at www.blogger.com from a PC and go to " +
					"Settings / Email and define a Mail-to-Blogger secret. Check Publish " +
					"for immediate publishing.\r\n" +
					"* Test that it works by emailing something from a PC to the set " +
					"address (username.secret@blogger.com).\n" +
					"* Enter your username and the previously set secret in Mobile Blogger's " +
					"Setup.\n" +
					"* Done."
				);
		}
		return helpText;
	}
	
	public StringItem get_stringAbout() {
		if (aboutText == null) {
			aboutText = new StringItem(
					"",
					"");
		}
		return aboutText;
	}
	
	public Command get_cmdAboutClose() {
		if (aboutCloseCommand == null) {
			aboutCloseCommand = new Command("Close", Command.OK, 1);
		}
		return aboutCloseCommand;
	}
	
	public Command get_cmdHelpClose() {
		if (helpCloseCommand == null) {
			helpCloseCommand = new Command("Close", Command.OK, 1);
		}
		return helpCloseCommand;
	}
	
	public Form get_formResult() {
		if (resultForm == null) {
			resultForm = new Form(
					"Result",
					new Item[] { 
						get_stringResult()
					}
				);
			resultForm.addCommand(get_cmdResultClose());
			resultForm.setCommandListener(this);
		}
		return resultForm;
	}
	
	public Command get_cmdResultClose() {
		if (resultCloseCommand == null) {
			resultCloseCommand = new Command("Close", Command.OK, 1);
		}
		return resultCloseCommand;
	}
	
	public StringItem get_stringResult() {
		if (resultText == null) {
			resultText = new StringItem(
					"",
					"");
		}
		return resultText;
	}
	
	public StringItem get_stringDebug() {
		if (debugText == null) {
			debugText = new StringItem(
					"",
					"");
		}
		return debugText;
	}
	
	public TextField get_textSetupSecret() {
		if (secretField == null) {
			secretField = new TextField("Google Blogger email secret", "", 120, TextField.ANY);
		}
		return secretField;
	}
	
	/**
	 * Splash screen alert.
	 */
	public Alert get_alertSplash() {
		if (splashAlert == null) {
			splashAlert = new Alert(
					"Mobile Blogger",
					"",
					get_imageSplash(),
					AlertType.INFO);
			// Timeout is in milliseconds, so the splash stays up for 3 seconds unless dismissed.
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
			// If the resource cannot be loaded, the exception is ignored and null is returned. The
			// splash alert is then created without an image.
			try {
				splashImage = Image.createImage("/icons/SplashIcon.png");
			} catch (java.io.IOException e) {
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
			ticker = new Ticker("Visit www.vexa.example and wap.vexa.example for ringtones, " +
					"pictures, games, news and more for your mobile phone...");
		}
		return ticker;
	}
	
	/**
	 * Called when MIDlet is started.
	 * Shows the splash and loads the settings on the first start only.
	 */
	public void startApp() {
		// startApp is called again after every pause. The flag makes the splash and the settings
		// load happen once, until destroyApp clears it.
		if (!started) {
			started = true;
			showSplash();
			// do initialization here
			loadSettings();
		}
	}
	
	/**
	 * Called when MIDlet is paused. (Not used.)
	 */
	public void pauseApp() {
	}
	
	/**
	 * Called to signal the MIDlet to terminate.
	 * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
	 */
	public void destroyApp(boolean unconditional) {
		// Saving only after a start keeps values that were never loaded from replacing stored ones
		// with empty strings. Clearing the flag makes a second call do nothing.
		if (started) {
			// do cleanup here
			saveSettings();
			started = false;
		}
	}
	
	private void submitEntry() {
		// Field text is read on the UI thread before the worker starts, so run never touches the
		// widgets.
		subject = titleField.getString();
		body = textField.getString();
		// Settings are checked before the entry fields. If both are missing, only the setup
		// message appears.
		if (username.equals("") || secret.equals("")) {
			showResult("Please configure Google Blogger username and secret in " +
					"Setup. See Help for instructions.");
		} else if (subject.equals("") || body.equals("")) {
			showResult("Please enter information in the Title and Text fields.");
		} else {
			// For example, user name alice and secret abc123 give toAddress alice.abc123.
			toAddress = username + "." + secret;
			new Thread(this).start();
			// The fields are cleared as soon as the thread starts, not after success. The typed
			// entry is gone even if the post then fails.
			titleField.setString("");
			textField.setString("");
		}
	}

	/**
	 * Posts the entry to the mail gateway and shows the server's reply.
	 */
	public void run() {
		// submit entry
		HttpConnection c = null;
		InputStream is = null;
		OutputStream os = null;
		// At most 1024 bytes of the reply are kept, and anything longer is cut off.
		byte[] response = new byte[1024];
		int length = 1024;
		int rn;
		String url = "http://wap.vexa.example/blogpost/javasend.php";
		// The request body has three fields, to, subject and text, and each value is passed
		// through AldaRen.encode before joining.
		String content = "to=" + AldaRen.encode(toAddress)
							+ "&subject=" + AldaRen.encode(subject)
							+ "&text=" + AldaRen.encode(body);
		showResult("Submitting blog entry.\nPlease wait...");
		try {
			// open connection
			c = (HttpConnection)Connector.open(url);
			// set POST
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.setRequestProperty("Content-Length", Integer.toString(content.length()));
			// get request stream
			os = c.openOutputStream();
			os.write(content.getBytes());
			// get response
			is = c.openInputStream();
			rn = is.read(response, 0, length);
			int n;
			// A single read may return only part of the reply. The loop keeps reading into the
			// remaining space until the buffer is full, a read returns 0, or the stream ends with
			// -1. For example, reads of 300, then 200, then -1 leave rn at 500.
			while (rn > 0 && rn < length && (n = is.read(response, rn, length - rn)) > 0) {
				rn += n;
			}
			// If the first read hit end of stream, rn is -1 and is clamped to 0, which shows an
			// empty reply. The bytes are decoded with the platform default encoding.
			showResult(new String(response, 0, rn > 0 ? rn : 0));
		} catch (IOException ioe) {
			// Any I/O failure, including a failed connect, shows the exception's text on the
			// result form instead of a reply.
			showResult(ioe.toString());
		} finally {
			// Each close has its own try, so a failure closing one stream still lets the other
			// stream and the connection close.
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException ioe) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe) {
			}
			try {
				if (c != null) {
					c.close();
				}
			} catch (IOException ioe) {
			}
		}
	}

	private void showResult(String s) {
		// Called from both the UI thread and the worker thread. Each call brings the result form
		// to the front, which also guarantees resultText exists before its text is set.
		getDisplay().setCurrent(get_formResult());
		resultText.setText(s);
	}
	
	private void loadSettings() {
		try {
			if (store == null)
    			store = new RecordPrefs("preferences");
			username = store.get("username", "");
			secret = store.get("secret", "");
		} catch (RecordStoreException rse) {
		}		
	}
	
	private void saveSettings() {
		try {
			if (store == null)
    			store = new RecordPrefs("preferences");
    		// Any RecordStoreException from opening, put or save is ignored, and the user is not
    		// told.
    		store.put("username", username);
			store.put("secret", secret);
			store.save();
		} catch (RecordStoreException rse) {
		}		
	}
	
	private void fillSetupFields() {
		// Requires get_formSetup to have run, since that getter creates both text fields.
		userNameField.setString(username);
		secretField.setString(secret);
	}
	
	private void readSetupFields() {
		// Values are taken exactly as typed. An empty entry makes submitEntry ask for setup again.
		username = userNameField.getString();
		secret = secretField.getString();
	}
	
}
