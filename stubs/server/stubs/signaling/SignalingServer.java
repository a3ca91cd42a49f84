/*
 * Stand-in for the call SDK vendor's servers on one port (default 127.0.0.1:8091): the signaling
 * WebSocket at /vendor/<protocol version> (protocol in Signaling) and the HTTP API under
 * /api/call (leave a message) and /api/security (users). Netty serves both.
 */
package stubs.signaling;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SignalingServer {

    /** The one setting: where the SDK's URLs point (model/Constants.kt). */
    public static final String HOST = System.getProperty("signaling.host", "127.0.0.1");
    public static final int PORT = Integer.getInteger("signaling.port", 8091);

    /** System property keys of the running server's settings: one server per JVM, whatever class loader asks. */
    private static final String SETTINGS = "stubs.signaling.settings";
    private static final String PRO = "stubs.signaling.pro";

    private final Signaling signaling;
    private final EventLoopGroup group = new NioEventLoopGroup(2);

    private SignalingServer(Map<String, String> settings, Set<String> pro) throws InterruptedException {
        signaling = new Signaling(HOST, settings, pro);
        new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20),
                                new IdleStateHandler(Integer.parseInt(settings.get("idleSeconds")), 0, 0), new Handler());
                    }
                }).bind(HOST, PORT).sync();
    }

    /**
     * Starts the server once per JVM; later calls find it running. The test runner may load this
     * class in several class loaders, so the settings live in the system properties, in JDK types.
     */
    public static void startOnce() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(SETTINGS) != null) return;
            Map<String, String> settings = new ConcurrentHashMap<>();
            settings.put("latestVersion", "1.7");
            settings.put("oldestVersion", "1.0");
            settings.put("reconnectionTimeout", "30");
            settings.put("idleSeconds", "60");
            Set<String> pro = ConcurrentHashMap.newKeySet();
            try {
                new SignalingServer(settings, pro);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            System.getProperties().put(SETTINGS, settings);
            System.getProperties().put(PRO, pro);
            System.out.println("Signaling stand-in on ws://" + HOST + ":" + PORT + "/vendor/"
                    + settings.get("latestVersion") + " and http://" + HOST + ":" + PORT + "/api/");
        }
    }

    /**
     * The running server's settings, for test code: "latestVersion" (older clients are told they
     * are outdated), "oldestVersion" (older ones are unsupported), "reconnectionTimeout" (seconds),
     * "idleSeconds" (a socket silent this long, no ping, no message, is closed and its party dropped).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> settings() {
        return (Map<String, String>) System.getProperties().get(SETTINGS);
    }

    /** Accounts (api client ids or usernames) with a pro subscription: only test code adds one. */
    @SuppressWarnings("unchecked")
    public static Set<String> proAccounts() {
        return (Set<String>) System.getProperties().get(PRO);
    }

    public static void main(String[] args) throws InterruptedException {
        startOnce();
        Thread.currentThread().join();
    }

    private final class Handler extends SimpleChannelInboundHandler<Object> {
        private WebSocketServerHandshaker handshaker;
        private Signaling.Conn conn;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            if (msg instanceof FullHttpRequest) {
                request(ctx, (FullHttpRequest) msg);
            } else if (msg instanceof CloseWebSocketFrame) {
                handshaker.close(ctx.channel(), ((CloseWebSocketFrame) msg).retain());
            } else if (msg instanceof PingWebSocketFrame) {
                ctx.writeAndFlush(new PongWebSocketFrame(((WebSocketFrame) msg).content().retain()));
            } else if (msg instanceof TextWebSocketFrame && conn != null) {
                signaling.received(conn, ((TextWebSocketFrame) msg).text());
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object event) {
            if (event instanceof IdleStateEvent) ctx.close();
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (conn != null) signaling.closed(conn);
            conn = null;
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }

        private void request(ChannelHandlerContext ctx, FullHttpRequest req) {
            String path = new QueryStringDecoder(req.uri()).path();
            if (path.startsWith("/vendor/") && req.headers().contains(HttpHeaderNames.UPGRADE)) {
                String version = path.substring("/vendor/".length());
                if (!version.matches("\\d+(\\.\\d+)*")) {
                    respond(ctx, req, HttpResponseStatus.NOT_FOUND, null);
                    return;
                }
                handshaker = new WebSocketServerHandshakerFactory("ws://" + HOST + ":" + PORT + path, null, true)
                        .newHandshaker(req);
                if (handshaker == null) {
                    WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                    return;
                }
                Channel ch = ctx.channel();
                handshaker.handshake(ch, req).addListener(f -> {
                    if (f.isSuccess()) conn = signaling.open(new Signaling.Sink() {
                        @Override
                        public void send(String text) {
                            ch.writeAndFlush(new TextWebSocketFrame(text));
                        }

                        @Override
                        public void close() {
                            ch.writeAndFlush(new CloseWebSocketFrame(1000, "Closing channel"))
                                    .addListener(ChannelFutureListener.CLOSE);
                        }
                    }, version);
                });
            } else if (path.equals("/api/call/unavailabilityMessenger") && req.method() == HttpMethod.POST) {
                JsonObject body;
                try {
                    body = JsonParser.parseString(req.content().toString(StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    respond(ctx, req, HttpResponseStatus.BAD_REQUEST, error("malformed"));
                    return;
                }
                String to = signaling.leaveMessage(text(body, "token"), text(body, "contact"), text(body, "message"));
                if (to == null) {
                    respond(ctx, req, HttpResponseStatus.NOT_FOUND, error("invalid_token"));
                } else {
                    JsonObject out = new JsonObject();
                    out.addProperty("to", to);
                    respond(ctx, req, HttpResponseStatus.OK, out);
                }
            } else if (path.startsWith("/api/security/users/") && req.method() == HttpMethod.GET) {
                String auth = req.headers().get(HttpHeaderNames.AUTHORIZATION);
                if (auth != null && auth.contains(" ")) auth = auth.substring(auth.lastIndexOf(' ') + 1);
                JsonObject user = signaling.userJson(path.substring("/api/security/users/".length()), auth);
                if (user == null) {
                    respond(ctx, req, HttpResponseStatus.NOT_FOUND, error("not_found"));
                } else {
                    respond(ctx, req, HttpResponseStatus.OK, user);
                }
            } else {
                respond(ctx, req, HttpResponseStatus.NOT_FOUND, error("not_found"));
            }
        }

        private JsonObject error(String code) {
            JsonObject e = new JsonObject();
            e.addProperty("code", code);
            JsonObject out = new JsonObject();
            out.add("error", e);
            return out;
        }

        private String text(JsonObject o, String name) {
            return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
        }

        private void respond(ChannelHandlerContext ctx, FullHttpRequest req, HttpResponseStatus status,
                             JsonObject body) {
            byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status,
                    Unpooled.wrappedBuffer(bytes));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8");
            HttpUtil.setContentLength(res, bytes.length);
            boolean keepAlive = HttpUtil.isKeepAlive(req);
            HttpUtil.setKeepAlive(res, keepAlive);
            if (keepAlive) {
                ctx.writeAndFlush(res);
            } else {
                ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
            }
        }
    }
}
