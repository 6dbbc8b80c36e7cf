// Stand-in for the LC P2P web service (SOAP over HTTPS): looks devices up by serial number among the devices it holds.
package com.lanlavo.stub.p2p;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers getDeviceByDevSequence at the web service's path with the device's JSON, XML-escaped, inside
 * &lt;return&gt;; an unknown serial number gives an empty &lt;return&gt;.
 * <p>
 * For a try: {@code java -cp target/classes com.lanlavo.stub.p2p.P2PWebServiceStandIn <port> <keystore.p12>
 * <password> [sn,ip,port,onlineStatus ...]}
 */
public class P2PWebServiceStandIn {

    private static final Logger LOGGER = Logger.getLogger(P2PWebServiceStandIn.class.getName());

    private final Map<String, String[]> devices = new ConcurrentHashMap<>();

    private final List<String> received = new CopyOnWriteArrayList<>();

    private HttpsServer server;

    public void addDevice(String sn, String ip, int port, int onlineStatus) {
        devices.put(sn, new String[] {ip, String.valueOf(port), String.valueOf(onlineStatus)});
    }

    /**
     * Starts on the loopback address (port 0: any free port) and gives the port.
     */
    public int start(int port, String keyStorePath, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/ddns/webservice/deviceService", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> getReceived() {
        return received;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(body);
        LOGGER.info("P2P web service received: " + body);
        String sn;
        try {
            sn = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagName("devSequence").item(0).getTextContent();
        } catch (Exception e) {
            // A body that does not parse or has no devSequence element gets status 500 with an
            // empty body, where SOAP 1.1 answers a failed request with 500 and a Fault envelope.
            reply(exchange, 500, "");
            return;
        }
        String[] device = devices.get(sn);
        String json = device == null ? "" : "{\"devSequence\":\"" + sn.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"devIp\":\"" + device[0] + "\",\"devPort\":" + device[1] + ",\"onlineStatus\":" + device[2] + "}";
        reply(exchange, 200, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:getDeviceByDevSequenceResponse xmlns:ns2=\"http://webservice.ddns.lanlavo.com/\"><return>"
                + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                + "</return></ns2:getDeviceByDevSequenceResponse></soap:Body></soap:Envelope>");
    }

    private static void reply(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        P2PWebServiceStandIn standIn = new P2PWebServiceStandIn();
        for (int i = 3; i < args.length; i++) {
            String[] device = args[i].split(",");
            standIn.addDevice(device[0], device[1], Integer.parseInt(device[2]), Integer.parseInt(device[3]));
        }
        LOGGER.info("P2P web service stand-in on port " + standIn.start(Integer.parseInt(args[0]), args[1], args[2].toCharArray()));
    }
}
