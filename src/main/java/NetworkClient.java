import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the score server named by the JAD property Score-Server. A request is posted as UTF-8
 * lines; the reply is UTF-8 text with one row per line and tab-separated cells. Row 0 is "true" or
 * another word, then a text. A failed connection or an HTTP status other than 200 throws.
 */
public final class NetworkClient {
    private String serverUrl;
    private String playerName;

    public NetworkClient(MainMidlet midlet) {
        serverUrl = midlet.getAppProperty("Score-Server");
        playerName = midlet.getAppProperty("email");
        if (playerName == null) {
            playerName = "-";
        }
    }

    /**
     * Submits a score under the player's name. Rows 1 to count + 1 of the reply are laid out as
     * ScoreStore.leaderboard.
     */
    public String[][] request(int score, int count) throws IOException {
        return post("score", playerName + "\n" + score + "\n" + count);
    }

    /**
     * Sends an invitation to the named friend.
     */
    public String[][] request(String name, String message) throws IOException {
        return post("invite", name + "\n" + message);
    }

    private String[][] post(String path, String body) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(serverUrl + path);
        try {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            byte[] data = body.getBytes("UTF-8");
            OutputStream out = connection.openOutputStream();
            out.write(data);
            out.close();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int read;
            while ((read = in.read()) != -1) {
                reply.write(read);
            }
            in.close();
            return parse(new String(reply.toByteArray(), "UTF-8"));
        } finally {
            connection.close();
        }
    }

    private static String[][] parse(String text) {
        String[] rows = split(text, '\n');
        String[][] table = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            table[i] = split(rows[i], '\t');
        }
        return table;
    }

    private static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
