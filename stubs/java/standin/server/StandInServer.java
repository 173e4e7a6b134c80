/*
 * Stand-in for the app's server, which can't be had here: the business server (app/..., appLogin/...,
 * appVersion/...) and the inspection server (inspection/...) in one small HTTP server on the JDK's
 * com.sun.net.httpserver. State lives in memory, seeded from /stubs/seed.json and the small files beside it;
 * every answer is computed from the request and that state. Tests start it in-process on a free port
 * (start(0)) and point the system property langkunzw.server at url(); main(args) runs it for the start command.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** Answers one path: a JSON object, or a Reply (page, file, status). */
    interface Route {
        Object answer(Req req);
    }

    private final State state = new State();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private StandInServer(int port) throws IOException {
        new Accounts(state).routes(this);
        new Documents(state).routes(this);
        new Meetings(state).routes(this);
        new Reports(state).routes(this);
        new Others(state).routes(this);
        new Inspection(state).routes(this);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a server on port (0 = a free port). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8811);
        System.out.println("stand-in server at " + server.url());
    }

    void on(String path, Route route) {
        routes.put(path, route);
    }

    /** Paths that need no x-access-token. */
    private static boolean open(String path) {
        return path.equals("/appLogin/login.do") || path.equals("/appVersion/versionInspect.do")
                || path.startsWith("/inspection/app/page/") || path.startsWith("/h5/");
    }

    private void exchange(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Req req = Req.read(ex);
            synchronized (state) {
                answer = answer(req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = new Reply(500, "application/json; charset=utf-8",
                    json(State.fail(String.valueOf(e))));
        }
        Reply reply = answer instanceof Reply ? (Reply) answer
                : new Reply(200, "application/json; charset=utf-8", json(answer));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Object answer(Req req) {
        if (req.path.startsWith("/files/")) {
            return seedFile(req.path.substring("/files/".length()));
        }
        if (req.path.startsWith("/upload/")) {
            byte[] data = state.uploads.get(req.path.substring(1));
            return data == null ? notFound() : Reply.file(req.path, data);
        }
        if (!open(req.path)) {
            req.user = state.userOf(req.token);
            if (req.user == null) {
                // no Location header: the app reads 301 as "logged in elsewhere"
                return new Reply(301, "application/json; charset=utf-8",
                        json(State.fail("登录已失效，请重新登录")));
            }
        }
        Route route = routes.get(req.path);
        return route == null ? notFound() : route.answer(req);
    }

    private static Object seedFile(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream("/stubs/" + name)) {
            return in == null ? notFound() : Reply.file(name, Req.readAll(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Reply notFound() {
        return new Reply(404, "application/json; charset=utf-8", json(State.fail("not found")));
    }

    static byte[] json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }
}
