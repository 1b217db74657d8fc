/*
 * Stand-in for the blog gateway (/blogpost/javasend.php) that the MIDlets post to; the real one can't be had here.
 * A small HTTP server on 127.0.0.1 that the emulator reaches as its HTTP proxy. It reads the form fields to,
 * subject and text, writes the mail that the gateway would send to <to>@blogger.com on standard output
 * instead of sending it, and answers in plain text what it did.
 * Run: java stubs/BlogGateway.java [port]   (default port 8080)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BlogGateway {
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/blogpost/javasend.php", BlogGateway::post);
    server.start();
    System.out.println("Blog gateway stand-in listening on 127.0.0.1:" + port);
  }

  private static void post(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      answer(exchange, 405, "Error: only POST is accepted.");
      return;
    }
    // The MIDlets escape each character by the low byte of its code, so the escapes are read as ISO-8859-1.
    String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
    Map<String, String> fields = new HashMap<>();
    for (String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
      }
    }
    for (String name : new String[] {"to", "subject", "text"}) {
      if (fields.getOrDefault(name, "").isEmpty()) {
        answer(exchange, 400, "Error: the field '" + name + "' is missing or empty. Nothing was sent.");
        return;
      }
    }
    String to = fields.get("to") + "@blogger.com";
    String text = fields.get("text");
    synchronized (System.out) {
      System.out.println("To: " + to);
      System.out.println("Subject: " + fields.get("subject"));
      System.out.println();
      System.out.println(text);
    }
    answer(exchange, 200, "Blog entry \"" + fields.get("subject") + "\" (" + text.length()
        + " characters) mailed to " + to + ".");
  }

  private static void answer(HttpExchange exchange, int status, String message) throws IOException {
    byte[] bytes = message.getBytes(StandardCharsets.ISO_8859_1);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
