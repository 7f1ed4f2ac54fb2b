package stub.wallet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Routes a request by method and path to its handler. Paths match case-insensitively; a path
 * ending in "/*" takes any rest, which the handler reads as {@link Call#rest}. Handlers run one at
 * a time, so each rule of the store sees and leaves a whole state.
 */
final class Router implements HttpHandler {

    /** One area of the API: registers its routes. */
    interface Area {
        void routes(Router r);
    }

    interface Handler {
        void handle(Call c) throws Exception;
    }

    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    Router(Area... areas) {
        for (Area a : areas) {
            a.routes(this);
        }
    }

    void get(String path, Handler h) {
        add("GET", path, h);
    }

    void post(String path, Handler h) {
        add("POST", path, h);
    }

    /** Any method. */
    void any(String path, Handler h) {
        add("*", path, h);
    }

    private void add(String method, String path, Handler h) {
        String key = method + " " + path.toLowerCase(Locale.ROOT);
        if (key.endsWith("/*")) {
            prefixes.put(key.substring(0, key.length() - 1), h);
        } else {
            exact.put(key, h);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Store store = WalletServer.store();
        Call c = new Call(ex, store);
        try {
            synchronized (store) {
                Handler h = find(c);
                if (h == null) {
                    c.send(404, "text/plain", "no route".getBytes(StandardCharsets.UTF_8));
                } else {
                    h.handle(c);
                }
            }
        } catch (Call.Unauthorized e) {
            c.send(401, "text/plain", "token missing, forged or expired".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            WalletServer.log("error in " + c.method + " " + c.path + ": " + e);
            c.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            WalletServer.log(c.method + " " + ex.getRequestURI() + " -> " + c.status);
            ex.close();
        }
    }

    private Handler find(Call c) {
        String path = c.path.toLowerCase(Locale.ROOT);
        for (String m : new String[]{c.method, "*"}) {
            String key = m + " " + path;
            Handler h = exact.get(key);
            if (h != null) {
                return h;
            }
            for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                if (key.startsWith(e.getKey())) {
                    c.rest = c.path.substring(e.getKey().length() - m.length() - 1);
                    return e.getValue();
                }
            }
        }
        return null;
    }
}
