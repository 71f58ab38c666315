package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    /** Answers each request with a header and its method and body. */
    private static void answer(HttpExchange exchange) throws IOException {
        // The reply is the method, a space, then the request body, so a GET with no body echoes
        // "GET " and a POST of "hello" echoes "POST hello".
        byte[] body = (exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes())).getBytes();
        exchange.getResponseHeaders().add("X-Echo", "yes");
        // The body is never empty because it holds at least the method and a space, so the length
        // given is always positive. HttpServer would take 0 as a reply of unknown length.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void checkGetAndPost(String url) throws Exception {
        GenericConnection get = (GenericConnection) Connector.open(url);
        assertEquals(200, get.getResponseCode());
        assertEquals("yes", get.getHeaderField("X-Echo"));
        assertEquals("GET ", new String(get.openInputStream().readAllBytes()));
        get.close();
        GenericConnection post = (GenericConnection) Connector.open(url);
        post.setRequestMethod("POST");
        post.openOutputStream().write("hello".getBytes());
        assertEquals(200, post.getResponseCode());
        assertEquals("POST hello", new String(post.openInputStream().readAllBytes()));
        post.close();
    }

    @Test
    public void getsAndPostsOverHttp() throws Exception {
        // Port 0 lets the system pick a free port, read back below. A backlog of 0 asks for the
        // system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ConnectionsTest::answer);
        server.start();
        try {
            checkGetAndPost("http://127.0.0.1:" + server.getAddress().getPort() + "/echo");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void getsAndPostsOverHttpsWithATrustedCertificate() throws Exception {
        String keystore = getClass().getResource("/test.p12").getPath();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The one PKCS12 file gives the server its key here and the client its trust store below,
        // so the server's certificate is trusted without a CA.
        keys.load(new FileInputStream(keystore), "testpass".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "testpass".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // With null trust managers and random source, defaults are used. The server asks no
        // certificate of the client.
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ConnectionsTest::answer);
        server.start();
        // JSSE reads these properties when it first builds the JVM's default SSL context. They
        // take effect only if that has not already happened in this JVM.
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStorePassword", "testpass");
        try {
            checkGetAndPost("https://127.0.0.1:" + server.getAddress().getPort() + "/echo");
        } finally {
            // The properties are cleared so later tests in the same JVM do not inherit this trust
            // store.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            server.stop(0);
        }
    }

    @Test
    public void echoesOverASocketAndRefusesAUrlWithNoPort() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The peer reads exactly four bytes and writes them back. An IOException, such as the
        // server closing before anyone connects, ends the thread quietly.
        new Thread(() -> {
            try (Socket peer = server.accept()) {
                byte[] data = new byte[4];
                // readFully blocks until all four bytes have come, so "ping" split over several
                // TCP reads still echoes whole.
                new DataInputStream(peer.getInputStream()).readFully(data);
                peer.getOutputStream().write(data);
            } catch (IOException e) {
            }
        }).start();
        SocketConnection socket = (SocketConnection) Connector.open("socket://127.0.0.1:" + server.getLocalPort());
        socket.openOutputStream().write("ping".getBytes());
        byte[] reply = new byte[4];
        // readFully here too, so a reply that arrives in pieces still fills all four bytes.
        socket.openDataInput().readFully(reply);
        assertEquals("ping", new String(reply));
        socket.close();
        server.close();
        try {
            // A socket URL without ":port" must be refused with IllegalArgumentException, not
            // opened on some default port.
            Connector.open("socket://127.0.0.1");
            fail("a socket URL with no port opened");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void sendsATextMessage() throws Exception {
        MessageConnection messages = (MessageConnection) Connector.open("sms://+15550100");
        TextEnvelope message = (TextEnvelope) messages.newMessage(MessageConnection.TYPE_TEXT);
        message.setText("hello");
        messages.send(message);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550100", sent.getDestinationAddress());
        assertEquals("hello", sent.getText());
        messages.close();
    }
}
