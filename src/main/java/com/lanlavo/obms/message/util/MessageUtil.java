package com.lanlavo.obms.message.util;

import java.util.UUID;

/**
 * Helpers for the messages sent to the subsystems.
 */
public class MessageUtil {

    private MessageUtil() {
    }

    /**
     * A new message id.
     */
    public static String generateId() {
        // A random UUID string, 36 characters with hyphens, new on every call.
        return UUID.randomUUID().toString();
    }
}
