/*
 * Stand-in for the web panel (it can't be had here): an HTTP server on loopback serving the routes
 * that the plugin's core calls. Every request must carry the secret key the panel was started with
 * (Authorization: Bearer <key>), else it is refused with 401. It prints each request it takes,
 * route and JSON body. Start: StandInPanel <secret-key> [port, default 8080].
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInPanel {

    private static final String[] ROUTES = {"server/register/", "server/player/join", "server/player/quit", "server/heartbeat"};

    /**
     * Each accepted request as "route body".
     */
    final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final HttpServer http;
    private final String secretKey;

    public StandInPanel(int port, String secretKey) throws IOException {
        this.secretKey = secretKey;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String route : ROUTES) {
            http.createContext("/" + route, exchange -> handle(route, exchange));
        }
        http.start();
    }

    public static void main(String[] args) throws IOException {
        StandInPanel panel = new StandInPanel(args.length > 1 ? Integer.parseInt(args[1]) : 8080, args[0]);
        System.out.println("Panel stand-in listening on http://127.0.0.1:" + panel.port() + "/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(String route, HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, read);
            }
        }
        String json = new String(body.toByteArray(), StandardCharsets.UTF_8);

        int status;
        if (!exchange.getRequestURI().getPath().equals("/" + route) || !"POST".equals(exchange.getRequestMethod())) {
            status = 404;
        } else if (!("Bearer " + secretKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else {
            status = 200;
            received.add(route + " " + json);
        }
        System.out.println("[panel] " + status + " " + route + " " + json);

        byte[] answer = (status == 200 ? "{\"ok\":true}" : "{\"ok\":false}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
