// Stand-in for the app's chat backend and socket server, which can't be had here: serves the
// REST hosts on 127.0.0.1:443 and socket.io on 127.0.0.2:443, both over TLS with a local certificate.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    private static final String PASSWORD = "changeit";

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StandInServer <data.json> <keystore.p12>");
            System.exit(2);
        }
        try {
            Data data = Data.load(Path.of(args[0]));
            Path keyStore = Path.of(args[1]);
            HttpsServer rest = startRest(data, keyStore);
            SocketIOServer socket = startSocketIo(keyStore);
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                socket.stop();
                rest.stop(0);
            }));
        } catch (Exception e) {
            // e.g. a port in use: exit rather than linger half started (the REST threads would keep the JVM up)
            e.printStackTrace();
            System.exit(1);
        }
        System.out.println("stand-in ready");
        System.out.flush();
    }

    /** The REST backends: JDK HttpsServer, TLS from SunJSSE with the PKCS12 key. */
    private static HttpsServer startRest(Data data, Path keyStore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new RestApi(data));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** The socket server: relays every "send_message" to every connected client, the sender included. */
    @SuppressWarnings("rawtypes")
    private static SocketIOServer startSocketIo(Path keyStore) throws Exception {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.2");
        config.setPort(443);
        config.getSocketConfig().setReuseAddress(true); // restart at once, despite connections in TIME_WAIT
        // Polling only: the websocket upgrade left some connections stuck (BUILD.md).
        config.setTransports(Transport.POLLING);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStorePassword(PASSWORD);
        config.setSSLProtocol("TLS");
        try (InputStream in = Files.newInputStream(keyStore)) {
            config.setKeyStore(in); // read when the server starts
            SocketIOServer server = new SocketIOServer(config);
            server.addConnectListener(client -> System.out.println("socket.io connect " + client.getSessionId()));
            server.addDisconnectListener(client -> System.out.println("socket.io disconnect " + client.getSessionId()));
            server.addEventListener("send_message", Map.class, (client, message, ack) -> {
                System.out.println("socket.io send_message from " + client.getSessionId() + ": " + message);
                server.getBroadcastOperations().sendEvent("send_message", message);
            });
            server.start();
            return server;
        }
    }
}
