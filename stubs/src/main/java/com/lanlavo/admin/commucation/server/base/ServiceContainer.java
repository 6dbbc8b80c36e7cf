// Stand-in for the program's connections to the VMS and DMS servers: one HttpService per server type and server code.
package com.lanlavo.admin.commucation.server.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceContainer {

    /** The server code under which the center server of each type is kept. */
    public static final String CENTER = "center";

    private static final ServiceContainer INSTANCE = new ServiceContainer();

    private final Map<String, Map<String, HttpService>> services = new ConcurrentHashMap<>();

    private ServiceContainer() {
    }

    public static ServiceContainer getInstance() {
        return INSTANCE;
    }

    public HttpService getCenterService(String type) {
        return getServiceByServerCode(type, CENTER);
    }

    public HttpService getServiceByServerCode(String type, String serverCode) {
        return services.computeIfAbsent(type, t -> new ConcurrentHashMap<>())
                .computeIfAbsent(serverCode, code -> new HttpService(type, code));
    }
}
