/*
 * Stand-in for the game's score server, which is not rebuilt here: a small HTTP server on this
 * machine's loopback address speaking NetworkClient's protocol. It keeps the scores it receives in
 * memory. POST /score with the lines name, score and count answers "true", the score's rank among
 * all received, the score and name, then the count best as name/score rows. POST /invite with the
 * lines name and message answers "true" and a confirmation naming the friend, or "false" and a
 * reason when the message is empty. Start it with: java stubs/server/ScoreServer.java [port]
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer {
    private final List<Object[]> scores = new ArrayList<>();
    private final HttpServer server;

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/score", exchange -> answer(exchange, true));
        server.createContext("/invite", exchange -> answer(exchange, false));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean score) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] reply;
        int status = 200;
        try {
            reply = (score ? score(body.split("\n")) : invite(body.split("\n", 2))).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            reply = "false\tBad request".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    synchronized String score(String[] lines) {
        String name = lines[0];
        int score = Integer.parseInt(lines[1].trim());
        int count = Integer.parseInt(lines[2].trim());
        scores.add(new Object[] {name, score});
        int rank = 1;
        for (Object[] entry : scores) {
            if ((Integer) entry[1] > score) {
                rank++;
            }
        }
        List<Object[]> best = new ArrayList<>(scores);
        best.sort(Comparator.comparing((Object[] entry) -> (Integer) entry[1]).reversed());
        StringBuilder reply = new StringBuilder("true\t" + rank + "\n" + score + "\t" + name);
        for (int i = 0; i < count; i++) {
            reply.append('\n').append(i < best.size() ? best.get(i)[0] + "\t" + best.get(i)[1] : "-\t0");
        }
        return reply.toString();
    }

    String invite(String[] lines) {
        if (lines.length < 2 || lines[1].trim().isEmpty()) {
            return "false\tWrite a message for your friend first.";
        }
        return "true\tInvitation sent to " + lines[0].trim() + ".";
    }
}
