/*
 * Writes one info line per operation to the logger named operation, through a single shared
 * instance.
 */
package com.lanlavo.obms.log;

import com.lanlavo.common.enums.OperateResultEnum;
import com.lanlavo.obms.log.type.LogContentEnum;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the operation log: one line per operation, to the "operation" logger.
 */
public final class LogProcessor {

    private static final LogProcessor INSTANCE = new LogProcessor();

    private static final Logger OPERATION_LOGGER = LoggerFactory.getLogger("operation");

    private LogProcessor() {
    }

    public static LogProcessor getInstance() {
        return INSTANCE;
    }

    public void addLog(LogContentEnum content, Locale locale, OperateResultEnum result, String... params) {
        // Example: DOMAIN_ADD with Locale.ENGLISH and params "a", "b" logs DOMAIN_ADD, then the
        // result, then [a, b] and en, separated by spaces.
        OPERATION_LOGGER.info("{} {} {} {}", content, result, Arrays.toString(params), locale);
    }
}
