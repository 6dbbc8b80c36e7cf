package com.lanlavo.common.util;

import com.lanlavo.obms.config.domain.Timezone;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Times as the pages and exports show them.
 */
public final class TimezoneUtil {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimezoneUtil() {
    }

    /**
     * The default pattern is yyyy-MM-dd HH:mm:ss.
     */
    public static String displayDateColumn(long seconds, Timezone timezone, boolean showOffset) {
        return displayDateColumn(seconds, timezone, showOffset, DEFAULT_PATTERN);
    }

    /**
     * The time (epoch seconds) in the server's zone in the pattern, followed by " UTC+hh:mm" when showOffset is
     * set. The timezone (a daylight saving rule) is not used: the server's zone rules decide.
     */
    public static String displayDateColumn(long seconds, Timezone timezone, boolean showOffset, String pattern) {
        ZonedDateTime time = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault());
        // An invalid pattern throws IllegalArgumentException. A new formatter is built on each
        // call.
        String text = time.format(DateTimeFormatter.ofPattern(pattern));
        if (showOffset) {
            // For a zero offset getId returns "Z", which is replaced so the text always reads as
            // "+hh:mm". For example, 0 seconds on a UTC server shows "1970-01-01 00:00:00
            // UTC+00:00".
            String offset = time.getOffset().getId();
            text += " UTC" + ("Z".equals(offset) ? "+00:00" : offset);
        }
        return text;
    }
}
