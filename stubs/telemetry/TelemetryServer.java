/*
 * Stand-in for the telemetry server at https://telemetry.example, which cannot be had here: HTTPS on
 * 127.0.0.1:443 with stubs/telemetry.p12, a certificate for telemetry.example. For each POST it
 * decrypts the body when the encryption header is there, decompresses it, prints the path and the
 * JSON, and answers gzip JSON with the record's command and how many records it has taken, encrypted
 * back when the request was. The JVM finds it through stubs/hosts and trusts it through
 * stubs/truststore.p12. Start it from the project's root: java stubs/telemetry/TelemetryServer.java
 */
package telemetry;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TelemetryServer {

    // The key, header and cipher that the SDK's NetworkSecurity and Constants use.
    private static final SecretKeySpec KEY = new SecretKeySpec("hybrid-telemetry".getBytes(UTF_8), "AES");
    private static final String ENCRYPTION_HEADER = "X-Encryption";
    private static final int IV_SIZE = 12;
    private static final char[] PASSWORD = "telemetry".toCharArray();
    private static final Pattern COMMAND = Pattern.compile("\"command\"\\s*:\\s*\"([^\"]*)\"");

    /** Every record taken, in order: its path, then its JSON. */
    public static final List<String[]> RECORDS = new CopyOnWriteArrayList<>();

    private TelemetryServer() {}

    public static void main(String[] args) throws Exception {
        start("stubs/telemetry.p12");
        System.out.println("Telemetry stub listening on https://telemetry.example (127.0.0.1:443)");
    }

    public static HttpsServer start(String keyStorePath) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", TelemetryServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            boolean encrypted = exchange.getRequestHeaders().containsKey(ENCRYPTION_HEADER);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (encrypted) body = crypt(Cipher.DECRYPT_MODE, body);
            String json = new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), UTF_8);
            String path = exchange.getRequestURI().getPath();
            RECORDS.add(new String[] {path, json});
            System.out.println("POST " + path + " " + json);

            Matcher command = COMMAND.matcher(json);
            String answer = "{\"status\":\"received\",\"command\":\"" + (command.find() ? command.group(1) : "")
                    + "\",\"records\":" + RECORDS.size() + "}";
            ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
                out.write(answer.getBytes(UTF_8));
            }
            byte[] reply = encrypted ? crypt(Cipher.ENCRYPT_MODE, gzipped.toByteArray()) : gzipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "application/gzip");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    // AES-GCM; an encrypted message starts with its 12-byte IV.
    private static byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, KEY, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(data);
            byte[] message = Arrays.copyOf(iv, IV_SIZE + sealed.length);
            System.arraycopy(sealed, 0, message, IV_SIZE, sealed.length);
            return message;
        }
        cipher.init(mode, KEY, new GCMParameterSpec(128, data, 0, IV_SIZE));
        return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
    }
}
