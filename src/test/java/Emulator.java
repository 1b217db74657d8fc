import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlets in MicroEmulator, headless, as the README's commands start them in its window. */
final class Emulator {
  static {
    try {
      // The file RecordStore lives under user.home: a fresh one for each test JVM.
      System.setProperty("user.home", Files.createTempDirectory("emulator-home").toString());
    } catch (java.io.IOException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** Starts a MIDlet by its class name with the suite's descriptor; fileStore keeps the RecordStore across starts. */
  static MIDlet start(String midletClass, boolean fileStore) throws Exception {
    MIDlet before = MIDletBridge.getCurrentMIDlet();
    if (before != null) {
      // The emulator would end it only after the next start has opened its RecordStore, and save it there.
      MIDletBridge.getMIDletAccess(before).destroyApp(true);
    }
    Headless.main(new String[] {"--rms", fileStore ? "file" : "memory", "--appclassloader", "system",
        midletClass, "--propertiesjad", "src/main/jad/MobileBlogger.jad"});
    await(() -> MIDletBridge.getCurrentMIDlet() != before && MIDletBridge.getCurrentMIDlet() != null);
    return MIDletBridge.getCurrentMIDlet();
  }

  /** Waits until the MIDlet shows the displayable. */
  static void awaitCurrent(MIDlet midlet, Displayable displayable) throws Exception {
    await(() -> javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent() == displayable);
  }

  static void await(Callable<Boolean> condition) throws Exception {
    for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
    }
  }

  /** A local HTTP server that the emulator reaches as its proxy: keeps each body posted to the gateway's path. */
  static final class Gateway implements AutoCloseable {
    final List<String> bodies = new ArrayList<>();
    private final HttpServer server;

    Gateway(String answer) throws Exception {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/blogpost/javasend.php", exchange -> {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        for (int b; (b = in.read()) != -1; ) {
          body.write(b);
        }
        synchronized (bodies) {
          bodies.add(body.toString("ISO-8859-1"));
        }
        exchange.sendResponseHeaders(200, answer.length());
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(answer.getBytes("ISO-8859-1"));
        }
      });
      server.start();
      proxy(server.getAddress().getPort());
    }

    static void proxy(int port) {
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", Integer.toString(port));
    }

    @Override
    public void close() {
      server.stop(0);
    }
  }
}
