package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server: a small HTTP server on a free loopback port that the JVM's proxy
 * settings (http.proxyHost / http.proxyPort) point at, so it takes the app's requests for all the hosts the app
 * names (www.server.example, www.bookserver.example, www.driftbook.example, file.images.example) with their full
 * URLs. It answers POST /DriftBookApp/&lt;action&gt;.do in the envelope {success, code, msg, data} and serves the
 * uploaded images back by their path. Data lives in memory ({@link Store}); each group of actions is a class
 * that registers its actions here.
 */
public class StubServer {

    /** One action of the API: takes the call, returns the envelope (see {@link Call#ok()}). */
    public interface Action {
        JSONObject handle(Call call) throws Exception;
    }

    /** A refused call: answered as {"success":false,"code":code,"msg":msg}. */
    public static class Refusal extends RuntimeException {
        final String code;

        public Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }

        public Refusal(String msg) {
            this("500", msg);
        }
    }

    public final Store store = new Store();
    private final Map<String, Action> actions = new ConcurrentHashMap<>();
    private HttpServer server;
    final Accounts accounts = new Accounts(this);
    final Common common = new Common(this);
    final Rooms rooms = new Rooms(this);
    final Books books = new Books(this);
    final Discovery discovery = new Discovery(this);
    final Community community = new Community(this);
    final Orders orders = new Orders(this);
    final Money money = new Money(this);
    final Friends friends = new Friends(this);
    final Rankings rankings = new Rankings(this);

    public void register(String action, Action handler) {
        actions.put(action, handler);
    }

    /** Starts on a free loopback port and points this JVM's HTTP proxy settings at it. */
    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] image = store.images.get(path);
            if (image != null) {
                send(exchange, 200, "image/jpeg", image);
                return;
            }
            byte[] file = store.files.get(path);
            if (file != null) {
                send(exchange, 200, path.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream", file);
                return;
            }
            int at = path.indexOf("/DriftBookApp/");
            String name = at < 0 ? null : path.substring(at + "/DriftBookApp/".length()).replaceFirst("\\.do$", "");
            Action action = name == null ? null : actions.get(name);
            if (action == null) {
                send(exchange, 404, "text/plain", ("no such action: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call(this, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
            JSONObject reply;
            try {
                synchronized (store) {
                    reply = action.handle(call);
                }
            } catch (Refusal refusal) {
                reply = new JSONObject().put("success", false).put("code", refusal.code).put("msg", refusal.getMessage());
            }
            send(exchange, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
