// Stand-in for the game's server (game.example), which is not rebuilt: it serves GET /u2.aspx on
// 127.0.0.1 and answers KEY=U&ID=<id> with the message it was given for that id, or 404.
// Start: java -cp target/classes game.example.MessageServer PORT ID=text [ID=text ...]
package game.example;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class MessageServer {

    public static HttpServer start(int port, String... messages) throws Exception {
        final Map<String, String> byId = new HashMap<>();
        for (String message : messages) {
            int eq = message.indexOf('=');
            byId.put(message.substring(0, eq), message.substring(eq + 1));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/u2.aspx", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String text = null;
            if (query != null && query.startsWith("KEY=U&ID=")) {
                text = byId.get(query.substring("KEY=U&ID=".length()));
            }
            byte[] body = text == null ? new byte[0] : text.getBytes("UTF-8");
            exchange.sendResponseHeaders(text == null ? 404 : 200, text == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        String[] messages = new String[args.length - 1];
        System.arraycopy(args, 1, messages, 0, messages.length);
        start(Integer.parseInt(args[0]), messages);
        System.out.println("game.example stand-in on 127.0.0.1:" + args[0]);
    }
}
