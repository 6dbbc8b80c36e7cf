package com.lanlavo.commons.constants;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Addresses of this server as its clients reach it, from the settings web.mapping-ip (the address behind a
 * port mapping, empty for none), web.center-ip and web.center-https-port; set when the application starts.
 */
@Component
public class HotDataConsts implements EnvironmentAware {

    public static String WEB_MAPPING_IP = "";

    public static String WEB_CENTER_IP = "";

    public static String WEB_CENTER_NGINX_HTTPS_PORT = "443";

    @Override
    public void setEnvironment(Environment environment) {
        // Each default matches the field's initial value. Until Spring calls setEnvironment,
        // readers see "" and "443"; an absent setting keeps those values.
        WEB_MAPPING_IP = environment.getProperty("web.mapping-ip", "");
        WEB_CENTER_IP = environment.getProperty("web.center-ip", "");
        WEB_CENTER_NGINX_HTTPS_PORT = environment.getProperty("web.center-https-port", "443");
    }
}
