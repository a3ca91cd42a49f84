package com.zalvizo.vmcare.network;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalvizo.vmcare.listeners.BusinessListener;
import com.zalvizo.vmcare.models.AppointmentCancel;
import com.zalvizo.vmcare.models.AppointmentCancelResponse;
import com.zalvizo.vmcare.models.ClearallNotifications;
import com.zalvizo.vmcare.models.NotificationResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ApiService against a tiny HTTP server on the server_url address (127.0.0.1:3000): run these
 * tests in a private network namespace (README).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private static HttpServer server;
    private static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private static volatile int httpCode;
    private static volatile String answer;

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 3000), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    body.write(b);
                }
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("Authorization") + " " + body.toString("UTF-8"));
                byte[] out = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(httpCode, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Records what ApiService hands on, and on which thread. */
    static class Listener implements BusinessListener {
        Response response;
        String failure;
        boolean onMainThread;

        @Override
        public void onSuccess(Response response) {
            this.response = response;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(String message) {
            failure = message;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        void await() throws InterruptedException {
            for (int i = 0; i < 500 && response == null && failure == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }
    }

    private Listener listener;
    private ApiService apiService;

    @Before
    public void setUp() {
        requests.clear();
        httpCode = 200;
        answer = "{\"statusCode\":200,\"message\":\"done\"}";
        listener = new Listener();
        apiService = new ApiService(listener, RuntimeEnvironment.getApplication());
    }

    @Test
    public void notificationsArriveOnTheMainThreadWithTheModelFilled() throws Exception {
        answer = "{\"statusCode\":200,\"message\":\"ok\",\"data\":[{\"_id\":\"n1\",\"read\":false,"
                + "\"avatar\":\"http://127.0.0.1:3000/files/a.png\",\"createdAt\":\"2024-03-05T04:00:00.000Z\","
                + "\"message\":\"Appointment booked\",\"username\":{\"firstname\":\"Asha\",\"lastname\":\"Rao\"}}]}";
        apiService.callUserNotifications("u1", "tok");
        listener.await();

        assertEquals("GET /api/notifications/u1 Bearer tok ", requests.poll(1, TimeUnit.SECONDS));
        assertTrue(listener.onMainThread);
        NotificationResponse.Data row = ((NotificationResponse) listener.response.body()).getData().get(0);
        assertFalse(row.getRead());
        assertEquals("n1", row.get_id());
        assertEquals("Asha", row.getUsername().getFirstname());
    }

    @Test
    public void readMarksUnreadAndClearAllClears() throws Exception {
        ClearallNotifications ids = new ClearallNotifications();
        ids.setIdentity(Arrays.asList("n1", "n2"));
        apiService.callreadNotifications(ids, "tok");
        listener.await();
        assertEquals("POST /api/notifications/unread Bearer tok {\"identity\":[\"n1\",\"n2\"]}",
                requests.poll(1, TimeUnit.SECONDS));

        listener = new Listener();
        new ApiService(listener, RuntimeEnvironment.getApplication()).callClearAllNotifications(ids, "tok");
        listener.await();
        assertEquals("POST /api/notifications/clearAll Bearer tok {\"identity\":[\"n1\",\"n2\"]}",
                requests.poll(1, TimeUnit.SECONDS));
        assertTrue(listener.onMainThread);
    }

    @Test
    public void sessionEndRefusalAndServerErrorTakeTheirPaths() throws Exception {
        AppointmentCancel cancel = new AppointmentCancel();
        cancel.setAppointmentId("7");
        cancel.setComment("cannot come");

        // 603 (session ended) reaches onSuccess, where the screens sign the user out
        answer = "{\"statusCode\":603,\"message\":\"Session expired\"}";
        apiService.callCancelAppointment(cancel, "old");
        listener.await();
        assertEquals(603, ((AppointmentCancelResponse) listener.response.body()).getStatusCode());

        // any other body status is a refusal shown with the server's message
        listener = new Listener();
        answer = "{\"statusCode\":400,\"message\":\"Appointment already closed\"}";
        new ApiService(listener, RuntimeEnvironment.getApplication()).callCancelAppointment(cancel, "tok");
        listener.await();
        assertNull(listener.response);
        assertEquals("Appointment already closed", listener.failure);

        // an HTTP error gets the call's own text
        listener = new Listener();
        httpCode = 500;
        new ApiService(listener, RuntimeEnvironment.getApplication()).callCancelAppointment(cancel, "tok");
        listener.await();
        assertEquals("Error while cancelling appointment", listener.failure);
        assertTrue(listener.onMainThread);
    }
}
