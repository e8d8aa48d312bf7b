/*
 * Part of the stand-in (stub) for the app's web services (see StubServer); not the real service.
 * The app appends some search texts to its URLs unencoded, so request lines can hold raw spaces,
 * raw UTF-8 bytes or a lone "%", which the JDK's com.sun.net.httpserver refuses (400) or cuts off.
 * Front listens on the stub's public port, percent-encodes whatever is not allowed in the request
 * target of the first request line of each connection, and passes the connection on, byte for byte,
 * to the JDK server on a free loopback port. The JDK server answers "Connection: close", so each
 * connection carries one request.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class Front {

    private final ServerSocket listener;
    private final int backPort;

    Front(int port, int backPort) throws IOException {
        this.backPort = backPort;
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName(StubServer.HOST), port), 50);
        Thread t = new Thread(this::acceptLoop, "stub-front");
        t.setDaemon(true);
        t.start();
    }

    void close() {
        try {
            listener.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                Thread t = new Thread(() -> serve(s), "stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // listener closed, or one failed accept
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getByName(StubServer.HOST), backPort)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n')
                line.write(b);
            if (line.size() == 0)
                return;
            OutputStream bo = back.getOutputStream();
            bo.write(fixRequestLine(line.toByteArray()));
            bo.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            bo.flush();
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(bo);
                    back.shutdownOutput();
                } catch (IOException e) {
                    // the connection was closed after the answer
                }
            }, "stub-conn-up");
            up.setDaemon(true);
            up.start();
            back.getInputStream().transferTo(c.getOutputStream());
            c.getOutputStream().flush();
        } catch (IOException e) {
            // client or server went away
        }
    }

    /* "GET <target> HTTP/1.1": the target is everything between the first and the last space. */
    static byte[] fixRequestLine(byte[] line) {
        int n = line.length;
        if (n > 0 && line[n - 1] == '\r')
            n--;
        String ascii = new String(line, 0, n, StandardCharsets.ISO_8859_1);
        int s1 = ascii.indexOf(' ');
        int s2 = ascii.lastIndexOf(' ');
        if (s1 < 0 || s2 <= s1 || !ascii.startsWith("HTTP/", s2 + 1))
            return ascii.getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder sb = new StringBuilder(ascii.substring(0, s1 + 1));
        for (int i = s1 + 1; i < s2; i++) {
            char ch = ascii.charAt(i);
            boolean escape = ch == '%' && i + 2 < s2 && Character.digit(ascii.charAt(i + 1), 16) >= 0
                    && Character.digit(ascii.charAt(i + 2), 16) >= 0;
            if (escape || (ch < 128 && (Character.isLetterOrDigit(ch) || "-._~!$&'()*+,;=:@/?".indexOf(ch) >= 0)))
                sb.append(ch);
            else
                sb.append('%').append(Character.toUpperCase(Character.forDigit(ch >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(ch & 15, 16)));
        }
        sb.append(ascii.substring(s2));
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
