package com.lanlavo.obms.i18n;

import com.lanlavo.commons.util.ResourceBundleUtil;
import org.springframework.stereotype.Component;

import java.util.Locale;

/**
 * Texts of the message bundles for the beans that have it injected (the same bundles as ResourceBundleUtil).
 */
@Component
public class I18nUtil {

    /**
     * The text of the key in the locale's bundle; the key itself when no bundle has it.
     */
    public String getMessage(String key, Locale locale) {
        // Delegates to ResourceBundleUtil, so both give the same text for the same key and locale.
        return ResourceBundleUtil.get(key, locale);
    }
}
