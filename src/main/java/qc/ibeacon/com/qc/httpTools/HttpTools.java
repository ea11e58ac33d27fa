/*
 * Fetches a URL's body through a blocking HttpURLConnection and returns it as UTF-8 text. It
 * returns null for any status other than 200 and for any exception, so callers must handle null.
 * Android forbids network calls on the main thread, so call this from a worker thread.
 */
package qc.ibeacon.com.qc.httpTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTools {

    public static String GetContent(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10 s, and the read limit applies to each wait for data, not to the
            // whole download.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A status such as 201 or 304 also returns null, the same as a failure does.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The buffer grows as 4096-byte chunks are copied in, until read returns -1 at the end
            // of the stream.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null return and exceptions.
                conn.disconnect();
            }
        }
    }
}
