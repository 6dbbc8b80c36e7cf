// Stand-in for one VMS or DMS server: keeps and logs every message it is sent, answers the video wall messages
// from the tv-wall state it keeps (tasks, opened windows, fish-eye settings) and hands the DMS messages to its
// DmsServer.
package com.lanlavo.admin.commucation.server.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlavo.admin.commucation.constants.ServiceType;
import com.lanlavo.admin.commucation.http.HttpResult;
import com.lanlavo.admin.commucation.server.notify.constants.Cms2ServiceMessageEnum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpService.class);

    /** The error code the video wall server answers when a window is opened twice on one screen. */
    public static final int WINDOW_ALREADY_OPEN = 50001;

    private final String type;

    private final String serverCode;

    private final Gson gson = new Gson();

    private final AtomicInteger sequence = new AtomicInteger();

    private final List<String> received = new CopyOnWriteArrayList<>();

    private final List<Map<String, String>> tasks = new CopyOnWriteArrayList<>();

    private final Map<String, Set<Integer>> openedWindows = new ConcurrentHashMap<>();

    private final Map<String, String> fishEyeParams = new ConcurrentHashMap<>();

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

    public HttpResult sendRequest(String method, Map<String, String> body) {
        return answer(method, gson.toJson(body));
    }

    public HttpResult sendRequest(String method, Object body) {
        return answer(method, gson.toJson(body));
    }

    public HttpResult sendRequest(String method, String json) {
        return answer(method, json);
    }

    public HttpResult sendRequest(String method, String json, boolean isJson, int timeoutSeconds) {
        return answer(method, json);
    }

    /** Each message as "name body", in the order received. */
    public List<String> getReceived() {
        return received;
    }

    /** The fish-eye settings (JSON) by "tvWallDBId/matrixId". */
    public Map<String, String> getFishEyeParams() {
        return fishEyeParams;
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
        JsonObject in = JsonParser.parseString(body).getAsJsonObject();
        if (Cms2ServiceMessageEnum.VMS_CONTROLMATRIX.getName().equals(method)) {
            String session = createSequence();
            if (text(in, "task") != null && !text(in, "task").isEmpty()) {
                Map<String, String> task = new LinkedHashMap<>();
                task.put("dataType", text(in, "type"));
                task.put("tvWallId", text(in, "tvWallDBId"));
                task.put("taskId", session);
                task.put("taskName", text(in, "task"));
                tasks.add(task);
            }
            String deviceCode = String.valueOf(text(in, "matrixId")).replace("&", "&amp;").replace("<", "&lt;");
            return new HttpResult(200, "OK", "<response><deviceCode>" + deviceCode + "</deviceCode><session>"
                    + session + "</session></response>");
        }
        if (Cms2ServiceMessageEnum.VMS_MATRIX_OPENWINDOWS.getName().equals(method)) {
            Set<Integer> opened = openedWindows.computeIfAbsent(in.get("tvWallId") + "/" + in.get("screenId"), k -> new HashSet<>());
            Set<Integer> windowIds = new HashSet<>();
            for (JsonElement window : in.getAsJsonArray("wins")) {
                int windowId = window.getAsJsonObject().get("windowId").getAsInt();
                if (opened.contains(windowId)) {
                    return reply(false, null, Map.of("code", WINDOW_ALREADY_OPEN, "message", "window " + windowId + " is already open"));
                }
                windowIds.add(windowId);
            }
            opened.addAll(windowIds);
            return reply(true, Map.of("windowIds", windowIds), null);
        }
        if (Cms2ServiceMessageEnum.VMS_MATRIX_GETCURRENTTASK.getName().equals(method)) {
            return reply(true, Map.of("tasks", tasks), null);
        }
        if ("generalJsonTransport".equals(method)
                && Cms2ServiceMessageEnum.VMS_MATRIX_SETFISHEYEPARAM.getName().equals(in.get("method").getAsString())) {
            JsonObject params = in.getAsJsonObject("params");
            fishEyeParams.put(text(params, "tvWallDBId") + "/" + text(params, "matrixId"),
                    String.valueOf(params.get("FishOPTParam")));
            return reply(true, Map.of("id", in.get("id")), null);
        }
        return new HttpResult(404, "unknown message " + method, null);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private HttpResult reply(boolean result, Object params, Object error) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("result", result);
        reply.put("params", params);
        reply.put("error", error);
        return new HttpResult(200, "OK", gson.toJson(reply));
    }
}
