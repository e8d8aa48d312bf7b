/*
 * Stand-in (stub) for the app's three web services, for tests and local runs only; it is not the
 * real service. One server on http://127.0.0.1:8089 answers:
 *   /Web/...            the central service (Web_URL): login, branches, stores, store items, news,
 *                       adverts and orders (Central.java);
 *   /Agent/...          the agent service (WebAgentApp_URL) (Agent.java);
 *   /Company/<id>/...   the per-company web services (APIDomain from the login answer) (Company.java);
 *   /Images/...         placeholder image files from the class path folder /images.
 * The data live in an in-memory H2 database created from /data.sql (class path) at start and on
 * reset(). Every answer is computed from that data with parameterised queries and written as a
 * JSON array the way the app's callers read it: raw UTF-8, no escapes, "" instead of null.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8089;
    public static final String BASE = "http://" + HOST + ":" + PORT + "/";

    static final String DB_URL = "jdbc:h2:mem:stub;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";

    /* Requests and reset() take this lock, so a reset never meets a half-answered request. */
    static final Object LOCK = new Object();

    private static HttpServer server;
    private static Front front;

    private StubServer() {
    }

    /* Starts the server once per JVM (later calls do nothing while it runs). */
    public static synchronized void start() {
        if (server != null)
            return;
        try {
            reset();
            // The JDK server rejects request lines with raw spaces or raw UTF-8 bytes, which the app
            // sends for some search texts; Front takes the connections on PORT, percent-encodes the
            // request target and hands the bytes on to this server on a free loopback port.
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 0), 0);
            s.createContext("/", StubServer::handle);
            s.start();
            try {
                front = new Front(PORT, s.getAddress().getPort());
            } catch (IOException e) {
                s.stop(0);
                throw e;
            }
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start on " + HOST + ":" + PORT
                    + " (already used by another process, or by a stub started from another class loader,"
                    + " e.g. a second Robolectric sandbox)", e);
        }
    }

    public static synchronized void stop() {
        if (server == null)
            return;
        front.close();
        server.stop(0);
        server = null;
        front = null;
    }

    /* Drops every table and loads /data.sql again. */
    public static synchronized void reset() {
        synchronized (LOCK) {
            try (Connection c = db(); Statement st = c.createStatement()) {
                st.execute("DROP ALL OBJECTS");
                InputStream in = StubServer.class.getResourceAsStream("/data.sql");
                if (in == null)
                    throw new IllegalStateException("/data.sql is not on the class path");
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    org.h2.tools.RunScript.execute(c, r);
                }
            } catch (SQLException | IOException e) {
                throw new IllegalStateException("stub database could not be loaded", e);
            }
        }
    }

    public static Connection db() {
        try {
            return DriverManager.getConnection(DB_URL, "sa", "");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Stub server on " + BASE + " (Web/, Agent/, Company/<id>/, Images/); "
                + "login admin / 1234. Ctrl+C stops it.");
    }

    // ------------------------------------------------------------------ HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/Images/")) {
                sendImage(ex, path.substring("/Images/".length()));
                return;
            }
            Req r = new Req(ex);
            String body;
            synchronized (LOCK) {
                try (Connection c = db()) {
                    r.c = c;
                    body = route(path, r);
                } catch (SQLException e) {
                    e.printStackTrace();
                    body = path.endsWith("/SaveOrder") ? "[{\"PostedStatus\":\"Faild\"}]" : "[]";
                }
            }
            if (body == null)
                send(ex, 404, "text/plain; charset=utf-8", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
            else
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8", "[]".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String route(String path, Req r) throws SQLException {
        String[] parts = path.split("/");
        // "", base, [company id,] method
        if (parts.length == 3 && parts[1].equals("Web"))
            return Central.call(parts[2], r);
        if (parts.length == 3 && parts[1].equals("Agent"))
            return Agent.call(parts[2], r);
        if (parts.length == 4 && parts[1].equals("Company")) {
            Integer id = toInt(parts[2]);
            if (id == null)
                return null;
            r.company = id;
            return Company.call(parts[3], r);
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // one request per connection: Front repairs only the first request line of a connection
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /* Images/News/<Id><Img1>, Images/Advertise/<Id><Img1>, Images/Store/<StoreId><Logo>,
       Images/Items/<StoreId>/<ImageName>: files under /images on the class path, else 404. */
    private static void sendImage(HttpExchange ex, String rest) throws IOException {
        byte[] bytes = null;
        if (rest.matches("(News|Advertise|Store)/[A-Za-z0-9_.-]+|Items/[0-9]+/[A-Za-z0-9_.-]+") && !rest.contains("..")) {
            try (InputStream in = StubServer.class.getResourceAsStream("/images/" + rest)) {
                if (in != null)
                    bytes = in.readAllBytes();
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = rest.endsWith(".png") ? "image/png" : rest.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    // ------------------------------------------------------------------ request

    /* One request: its parameters (query string and form body, decoded leniently) and a connection. */
    static final class Req {
        final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Connection c;
        int company;

        Req(HttpExchange ex) throws IOException {
            parse(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (body.length > 0)
                parse(new String(body, StandardCharsets.ISO_8859_1), params);
        }

        /* The trimmed value, or "" when absent. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /* An integer parameter, or dflt when absent or not a number. */
        int i(String name, int dflt) {
            Integer v = toInt(p(name));
            return v == null ? dflt : v;
        }

        int offset(int size) {
            return Math.max(0, i("MaxLastRowNumber", 0)) * size;
        }

        /* A yyyyMMdd (or ddMMyyyy) date parameter; dflt when absent or not a date. */
        LocalDate date(String name, LocalDate dflt) {
            String d = arabicDigits(p(name)).replaceAll("[^0-9]", "");
            if (d.length() != 8)
                return dflt;
            try {
                int y = Integer.parseInt(d.substring(0, 4));
                if (y >= 1900 && y <= 2999)
                    return LocalDate.of(y, Integer.parseInt(d.substring(4, 6)), Integer.parseInt(d.substring(6, 8)));
                return LocalDate.of(Integer.parseInt(d.substring(4)), Integer.parseInt(d.substring(2, 4)), Integer.parseInt(d.substring(0, 2)));
            } catch (RuntimeException e) {
                return dflt;
            }
        }

        LocalDate from() {
            return date("FromDate", LocalDate.of(1900, 1, 1));
        }

        LocalDate to() {
            return date("ToDate", LocalDate.of(2999, 12, 31));
        }

        /* The customer DBconn sent by the app: URL-decoded already, with "**" back to "//". */
        String dbconn() {
            return p("DBconn").replace("**", "//");
        }
    }

    /* Parses a=b&c=d, percent-decoding as UTF-8; a "%" not followed by two hex digits stays as is. */
    static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty())
            return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '+') {
                out.write(' ');
            } else if (ch == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (ch < 256) {
                out.write(ch); // raw bytes (ISO-8859-1 chars) of unencoded UTF-8 text
            } else {
                byte[] b = String.valueOf(ch).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    static Integer toInt(String s) {
        try {
            return Integer.valueOf(arabicDigits(s).trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(arabicDigits(s).trim());
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    static String arabicDigits(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            if (ch >= '\u0660' && ch <= '\u0669')
                ch = (char) ('0' + ch - '\u0660');
            else if (ch >= '\u06F0' && ch <= '\u06F9')
                ch = (char) ('0' + ch - '\u06F0');
            sb.append(ch);
        }
        return sb.toString();
    }

    /* "" , "0" and "-1" mean all branches (and all users, all types...). */
    static boolean all(String v) {
        return v.isEmpty() || v.equals("0") || v.equals("-1") || toInt(v) == null;
    }

    // ------------------------------------------------------------------ SQL

    /* A WHERE clause built from conditions and their parameters. */
    static final class Where {
        final StringBuilder sql = new StringBuilder(" WHERE 1 = 1");
        final List<Object> args = new ArrayList<>();

        Where and(String cond, Object... a) {
            sql.append(" AND ").append(cond);
            args.addAll(Arrays.asList(a));
            return this;
        }

        /* text found anywhere in any of the columns, case-insensitive; "_" matches any one character */
        Where like(String text, String... cols) {
            if (text.isEmpty())
                return this;
            StringBuilder cond = new StringBuilder("(");
            for (int i = 0; i < cols.length; i++) {
                cond.append(i > 0 ? " OR " : "").append("UPPER(").append(cols[i]).append(") LIKE ?");
                args.add("%" + text.toUpperCase(Locale.ROOT) + "%");
            }
            sql.append(" AND ").append(cond).append(')');
            return this;
        }

        /* a code: the leading "_" the app adds to mark a code is dropped; matches the start of a column */
        Where code(String text, String... cols) {
            String t = text.replaceFirst("^_+", "");
            if (t.isEmpty())
                return this;
            StringBuilder cond = new StringBuilder("(");
            for (int i = 0; i < cols.length; i++) {
                cond.append(i > 0 ? " OR " : "").append("UPPER(").append(cols[i]).append(") LIKE ?");
                args.add(t.toUpperCase(Locale.ROOT) + "%");
            }
            sql.append(" AND ").append(cond).append(')');
            return this;
        }
    }

    static List<Map<String, Object>> rows(Connection c, String sql, List<Object> args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.size(); i++)
                ps.setObject(i + 1, args.get(i));
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                List<Map<String, Object>> out = new ArrayList<>();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++)
                        row.put(md.getColumnLabel(i), rs.getObject(i));
                    out.add(row);
                }
                return out;
            }
        }
    }

    static List<Map<String, Object>> rows(Connection c, String sql, Object... args) throws SQLException {
        return rows(c, sql, Arrays.asList(args));
    }

    static int update(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }

    /* The first column of the first row, or null. */
    static Object one(Connection c, String sql, Object... args) throws SQLException {
        List<Map<String, Object>> r = rows(c, sql, args);
        return r.isEmpty() ? null : r.get(0).values().iterator().next();
    }

    static BigDecimal dec(Object o) {
        if (o == null)
            return BigDecimal.ZERO.setScale(3);
        if (o instanceof BigDecimal)
            return ((BigDecimal) o).setScale(3, RoundingMode.HALF_UP);
        return new BigDecimal(o.toString()).setScale(3, RoundingMode.HALF_UP);
    }

    // ------------------------------------------------------------------ JSON

    /* A JSON array of flat objects. Keys named in ints become JSON integers, in doubles JSON numbers,
       all others JSON strings. Keys starting with "x_" are helpers and are left out. */
    static String json(List<Map<String, Object>> rows, String ints, String doubles) {
        Set<String> intKeys = new HashSet<>(Arrays.asList(ints.split(" ")));
        Set<String> doubleKeys = new HashSet<>(Arrays.asList(doubles.split(" ")));
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, Object> row : rows) {
            if (sb.length() > 1)
                sb.append(',');
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : row.entrySet()) {
                String k = e.getKey();
                if (k.startsWith("x_"))
                    continue;
                if (!first)
                    sb.append(',');
                first = false;
                sb.append('"').append(k).append("\":");
                Object v = e.getValue();
                if (intKeys.contains(k))
                    sb.append(v == null ? 0 : v instanceof Number ? ((Number) v).longValue() : (long) Double.parseDouble(v.toString()));
                else if (doubleKeys.contains(k))
                    sb.append(dec(v).toPlainString());
                else
                    sb.append('"').append(text(v)).append('"');
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH);

    /* A value as the app may read it: no quote, no backslash, no leading "[", no line breaks. */
    static String text(Object v) {
        String s;
        if (v == null)
            s = "";
        else if (v instanceof BigDecimal)
            s = dec(v).toPlainString();
        else if (v instanceof java.sql.Date || v instanceof LocalDate)
            s = DAY.format(v instanceof LocalDate ? (LocalDate) v : ((java.sql.Date) v).toLocalDate());
        else if (v instanceof java.sql.Time || v instanceof LocalTime)
            s = TIME.format(v instanceof LocalTime ? (LocalTime) v : ((java.sql.Time) v).toLocalTime()).toLowerCase(Locale.ROOT);
        else if (v instanceof java.sql.Timestamp || v instanceof LocalDateTime)
            s = STAMP.format(v instanceof LocalDateTime ? (LocalDateTime) v : ((java.sql.Timestamp) v).toLocalDateTime()).toLowerCase(Locale.ROOT);
        else
            s = v.toString();
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\')
                continue;
            sb.append(ch < ' ' ? ' ' : ch);
        }
        while (sb.length() > 0 && sb.charAt(0) == '[')
            sb.deleteCharAt(0);
        return sb.toString();
    }
}
