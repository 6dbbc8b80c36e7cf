package com.lanlavo.common.util;

import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Reads the application's settings for static callers; a key that is not set gives the caller's default.
 */
@Component
public class ConfigReader implements EnvironmentAware {

    private static Environment environment;

    @Override
    public void setEnvironment(Environment env) {
        environment = env;
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return environment == null ? defaultValue : environment.getProperty(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return environment == null ? defaultValue : environment.getProperty(key, Integer.class, defaultValue);
    }
}
