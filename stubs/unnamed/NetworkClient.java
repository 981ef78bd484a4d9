// Smallest type named by the library-internal FileCacheHelper (no caller in the app): posts a payload to
// its URL and returns the reply body.
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkClient {
    private static final NetworkClient INSTANCE = new NetworkClient();

    public static NetworkClient getInstance() {
        return INSTANCE;
    }

    public StringBuffer post(EncryptedPayload payload) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(payload.target).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload.data);
            }
            StringBuffer reply = new StringBuffer();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    reply.append(line);
                }
            }
            return reply;
        } finally {
            connection.disconnect();
        }
    }
}
