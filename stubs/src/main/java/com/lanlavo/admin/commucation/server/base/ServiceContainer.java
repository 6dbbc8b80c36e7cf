// Stand-in for the program's connections to the DMS servers: one HttpService per server type and server code.
package com.lanlavo.admin.commucation.server.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceContainer {

    private static final ServiceContainer INSTANCE = new ServiceContainer();

    private final Map<String, Map<String, HttpService>> services = new ConcurrentHashMap<>();

    private ServiceContainer() {
    }

    public static ServiceContainer getInstance() {
        return INSTANCE;
    }

    public HttpService getServiceByServerCode(String type, String serverCode) {
        return services.computeIfAbsent(type, t -> new ConcurrentHashMap<>())
                .computeIfAbsent(serverCode, code -> new HttpService(type, code));
    }
}
