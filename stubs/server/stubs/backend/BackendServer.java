/*
 * Stand-in for the app's backend server (the REST API of network/ApiInterface and its socket.io
 * server), which cannot be had here. One Netty server on 127.0.0.1:3000 speaks socket.io
 * (netty-socketio: Engine.IO v3 for socket.io-client 1.0.0, path /socket.io/) and, through the
 * same pipeline, the REST paths "api/...", the uploaded files and the e-mail verification links.
 * Everything is kept in memory (see Api).
 */
package stubs.backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer implements Api.Push {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 3000;
    /** Base of every absolute URL the server hands out (pictures, documents, icons, links). */
    public static final String BASE_URL = "http://" + HOST + ":" + PORT + "/";

    /** System property key of the running server's outbox: one server per JVM, whatever class loader asks. */
    private static final String RUNNING = "stubs.backend.outbox";

    final Api api;
    private final SocketIOServer io;
    private final Map<String, Set<UUID>> sockets = new HashMap<>();
    private final ObjectMapper json = new ObjectMapper();

    /**
     * Starts the server once per JVM; later calls find it running. The test runner may load this
     * class in several class loaders, so the mark is kept in the system properties, as the outbox
     * (a list of {to, subject, body}) that only holds JDK types.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RUNNING) == null) {
                BackendServer server = new BackendServer();
                server.io.start();
                System.getProperties().put(RUNNING, server.api.outbox);
                System.out.println("Backend stand-in listening on " + BASE_URL);
            }
        }
    }

    /** The body of the last mail the running server sent to this address, or null. */
    @SuppressWarnings("unchecked")
    public static String lastMail(String to) {
        List<String[]> outbox = (List<String[]>) System.getProperties().get(RUNNING);
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--) {
                if (outbox.get(i)[0].equalsIgnoreCase(to)) {
                    return outbox.get(i)[2];
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private BackendServer() {
        api = new Api(BASE_URL, this);
        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(PORT);
        config.getSocketConfig().setReuseAddress(true);
        config.setAllowCustomRequests(true);
        config.setMaxHttpContentLength(32 * 1024 * 1024);
        io = new SocketIOServer(config);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "rest", new Rest());
            }
        });
        io.addEventListener("socketInitUserData", Map.class, (client, data, ack) -> {
            String userId = String.valueOf(data.get("userid"));
            client.set("userid", userId);
            synchronized (api) {
                sockets.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(client.getSessionId());
            }
        });
        io.addDisconnectListener(client -> {
            String userId = client.get("userid");
            synchronized (api) {
                Set<UUID> ids = userId == null ? null : sockets.get(userId);
                if (ids != null && ids.remove(client.getSessionId()) && ids.isEmpty()) {
                    sockets.remove(userId);
                }
            }
        });
        io.addEventListener("message", Map.class, (client, data, ack) -> {
            synchronized (api) {
                api.socketMessage(client.get("userid"), data);
            }
        });
    }

    @Override
    public boolean online(String userId) {
        return sockets.containsKey(userId);
    }

    @Override
    public void emit(String userId, String event, JsonObject payload) {
        try {
            Object data = json.readValue(payload.toString(), Map.class);
            for (UUID id : sockets.getOrDefault(userId, Collections.<UUID>emptySet())) {
                SocketIOClient client = io.getClient(id);
                if (client != null) {
                    client.sendEvent(event, data);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One HTTP request as the Api reads it: decoded path segments, query, headers, body, parts. */
    static class Req {
        String method;
        String[] path;
        Map<String, List<String>> query;
        String auth;
        String body = "";
        final List<Part> parts = new ArrayList<>();

        String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        Part part(String name, boolean withFile) {
            for (Part p : parts) {
                if (p.name.equals(name) && (p.filename != null) == withFile) {
                    return p;
                }
            }
            return null;
        }
    }

    static class Part {
        String name, filename, contentType;
        byte[] bytes;
    }

    /** An answer: HTTP status, content type and bytes. */
    static class Res {
        final int status;
        final String type;
        final byte[] bytes;

        Res(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Res json(JsonObject body) {
            return new Res(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Res text(int status, String text) {
            return new Res(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Serves every request that is not socket.io's. */
    private class Rest extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
            Res res;
            try {
                Req req = read(request);
                synchronized (api) {
                    res = api.handle(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = Res.text(400, "Bad request: " + e);
            }
            FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                    HttpResponseStatus.valueOf(res.status), Unpooled.wrappedBuffer(res.bytes));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, res.type);
            HttpUtil.setContentLength(response, res.bytes.length);
            boolean keepAlive = HttpUtil.isKeepAlive(request);
            HttpUtil.setKeepAlive(response, keepAlive);
            if (keepAlive) {
                ctx.writeAndFlush(response);
            } else {
                ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
            }
        }

        private Req read(FullHttpRequest request) throws Exception {
            Req req = new Req();
            req.method = request.method().name();
            QueryStringDecoder uri = new QueryStringDecoder(request.uri());
            String[] raw = uri.rawPath().replaceFirst("^/", "").split("/", -1);
            req.path = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                // a "+" in a path segment is a plus, not a space
                req.path[i] = URLDecoder.decode(raw[i].replace("+", "%2B"), "UTF-8");
            }
            req.query = uri.parameters();
            req.auth = request.headers().get(HttpHeaderNames.AUTHORIZATION);
            String type = request.headers().get(HttpHeaderNames.CONTENT_TYPE, "");
            if (type.startsWith("multipart/")) {
                HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request);
                try {
                    for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
                        Part part = new Part();
                        part.name = data.getName();
                        if (data instanceof FileUpload) {
                            FileUpload file = (FileUpload) data;
                            part.filename = file.getFilename();
                            part.contentType = file.getContentType();
                            part.bytes = file.get();
                        } else if (data instanceof Attribute) {
                            part.bytes = ((Attribute) data).get();
                        } else {
                            continue;
                        }
                        req.parts.add(part);
                    }
                } finally {
                    decoder.destroy();
                }
            } else {
                req.body = request.content().toString(StandardCharsets.UTF_8);
            }
            return req;
        }
    }
}
