package com.evvino.data;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's one HTTP client. Callers run it from AsyncTask.doInBackground, so it blocks until the
 * answer is read.
 */
public class post_connection_json {

    public post_connection_json() {
    }

    /**
     * POSTs the name/value pairs as application/x-www-form-urlencoded fields (UTF-8) to url, whose
     * query string is kept. Returns the body read as UTF-8, or "" when the call fails (any
     * exception or a status outside 2xx).
     */
    public String makePostRequest(String url, String[] names, String[] values) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                if (i > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(names[i], "UTF-8"));
                body.append('=');
                body.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
            }
            byte[] data = body.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);

            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();

            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                return "";
            }

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            is.close();
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
