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

    /**
     * Each call makes a new wrapper around SLF4J's logger of the class.
     */
    public static EnhancedLogger getLogger(Class<?> clazz) {
        return new EnhancedLogger(LoggerFactory.getLogger(clazz));
    }

    /**
     * The logger of the parts that have no logger of their own.
     */
    public static EnhancedLogger getOtherLogger() {
        return new EnhancedLogger(LoggerFactory.getLogger("other"));
    }

    /**
     * True when debug output is on for the program.
     */
    public static boolean isDebugAble() {
        // Checks the "com.lanlavo" logger, not the caller's, so a debug level set on one class
        // alone is not seen here.
        return LoggerFactory.getLogger("com.lanlavo").isDebugEnabled();
    }

    public static EnhancedLogger getServiceLogger() {
        return new EnhancedLogger(LoggerFactory.getLogger("service"));
    }

    public static EnhancedLogger getMqLogger() {
        return new EnhancedLogger(LoggerFactory.getLogger("mq"));
    }

    public void error(String message, Throwable throwable) {
        logger.error(message, throwable);
    }

    public void info(String message) {
        logger.info(message);
    }

    /**
     * With "{}" placeholders for the arguments.
     */
    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void debug(String message) {
        logger.debug(message);
    }

    /**
     * A Throwable is logged with its message and stack trace, anything else as text; a null
     * message logs "null".
     */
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
