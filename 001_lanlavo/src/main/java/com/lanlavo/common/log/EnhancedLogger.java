package com.lanlavo.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The program's logger; a Throwable given as the message is logged with its stack trace.
 */
public class EnhancedLogger {

    private final Logger logger;

    private EnhancedLogger(Logger logger) {
        this.logger = logger;
    }

    public static EnhancedLogger getLogger(Class<?> clazz) {
        return new EnhancedLogger(LoggerFactory.getLogger(clazz));
    }

    public void error(Object message) {
        if (message instanceof Throwable) {
            logger.error(((Throwable) message).getMessage(), (Throwable) message);
        } else {
            logger.error(String.valueOf(message));
        }
    }

    /**
     * The logger of the REST API calls.
     */
    public static EnhancedLogger getApiLogger() {
        return new EnhancedLogger(LoggerFactory.getLogger("api"));
    }
}
