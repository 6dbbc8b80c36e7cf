package com.lanlavo.commons.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Texts of the bundle i18n/messages; a key the bundle lacks is returned as it is.
 */
public class ResourceBundleUtil {

    private static final String BUNDLE = "i18n/messages";

    public static String get(String key, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale);
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }
}
