package com.lanlavo.commons.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the i18n/messages bundles.
 */
public final class ResourceBundleUtil {

    private static final String BUNDLE = "i18n/messages";

    private ResourceBundleUtil() {
    }

    /**
     * The text of the key in the locale's bundle; the key itself when no bundle has it.
     */
    public static String get(String key, Locale locale) {
        try {
            // getBundle falls back to the default locale's bundle and then to the base one. A
            // missing bundle and a missing key both throw MissingResourceException.
            return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * The text of the key with {0}, {1}, ... replaced by the arguments.
     */
    public static String messageFormat(String key, Locale locale, Object... arguments) {
        // Single quotes in the text are MessageFormat escapes, so a literal ' must be written ''.
        return new MessageFormat(get(key, locale), locale).format(arguments);
    }
}
