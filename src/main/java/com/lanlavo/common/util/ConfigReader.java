package com.lanlavo.common.util;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;

/**
 * Reads the application's settings for static callers; a key that is not set gives the caller's default.
 * It takes the environment as soon as the application prepares it (META-INF/spring.factories), so classes
 * whose static fields read settings see them whenever they are loaded.
 */
public class ConfigReader implements EnvironmentPostProcessor {

    /**
     * Set once at startup and not volatile; until it is set every getter returns the caller's
     * default.
     */
    private static Environment environment;

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment env, SpringApplication application) {
        environment = env;
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return environment == null ? defaultValue : environment.getProperty(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        // A value that is not an integer makes getProperty throw instead of giving the default.
        return environment == null ? defaultValue : environment.getProperty(key, Integer.class, defaultValue);
    }
}
