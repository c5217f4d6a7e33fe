/*
 * A stand-in for the AWS Lambda Invoke API, for running lpt on this machine. It is not the Lambda
 * service: every function is an echo function that answers with the payload it was sent.
 *
 * It listens on 127.0.0.1 only, over HTTPS with a self-signed key for localhost that the JDK's
 * keytool makes when it starts. regions.xml, beside it, points the SDK's lambda endpoint for
 * us-east-1 at its default port.
 *
 * Start it with: java stubs/LambdaStub.java [port]
 */

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LambdaStub {

    private static final int DEFAULT_PORT = 9443;
    private static final String FUNCTIONS = "/2015-03-31/functions/";
    private static final String INVOCATIONS = "/invocations";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext(FUNCTIONS, exchange -> {
            // getPath decodes the ARN, whose colons the SDK sends as %3A.
            String path = exchange.getRequestURI().getPath();
            byte[] payload = exchange.getRequestBody().readAllBytes();
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith(INVOCATIONS)) {
                String function = path.substring(FUNCTIONS.length(), path.length() - INVOCATIONS.length());
                System.out.println("Invoked " + function);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, payload.length);
                exchange.getResponseBody().write(payload);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Lambda stand-in listening on https://localhost:" + port);
    }

    private static SSLContext sslContext() throws Exception {
        Path store = Files.createTempDirectory("lambda-stub").resolve("localhost.p12");
        String password = "lambda-stub";
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", password).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed to make the key");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
