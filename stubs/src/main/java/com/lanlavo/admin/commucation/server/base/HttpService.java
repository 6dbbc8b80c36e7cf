// Stand-in for one DMS server: keeps and logs every message it is sent and hands the DMS messages to its DmsServer.
package com.lanlavo.admin.commucation.server.base;

import com.lanlavo.admin.commucation.constants.ServiceType;
import com.lanlavo.admin.commucation.http.HttpResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpService.class);

    private final String type;

    private final String serverCode;

    private final AtomicInteger sequence = new AtomicInteger();

    private final List<String> received = new CopyOnWriteArrayList<>();

    /** The DMS behind a server of type DMS, else null. */
    private final DmsServer dms;

    HttpService(String type, String serverCode) {
        this.type = type;
        this.serverCode = serverCode;
        this.dms = ServiceType.DMS.getType().equals(type) ? new DmsServer(serverCode) : null;
    }

    public String createSequence() {
        return String.valueOf(sequence.incrementAndGet());
    }

    public HttpResult sendRequest(String method, String json, boolean isJson, int timeoutSeconds) {
        return answer(method, json);
    }

    /** Each message as "name body", in the order received. */
    public List<String> getReceived() {
        return received;
    }

    public DmsServer getDms() {
        return dms;
    }

    private synchronized HttpResult answer(String method, String body) {
        received.add(method + " " + body);
        LOGGER.info("{} server {} received {} {}", type, serverCode, method, body);
        if (dms != null && "generalJsonTransport".equals(method)) {
            return dms.answer(body);
        }
        return new HttpResult(404, "unknown message " + method, null);
    }
}
