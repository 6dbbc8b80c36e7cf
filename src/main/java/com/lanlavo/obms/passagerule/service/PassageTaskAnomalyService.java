package com.lanlavo.obms.passagerule.service;

import com.lanlavo.commons.util.ResourceBundleUtil;
import org.springframework.stereotype.Service;

import java.util.Locale;

/**
 * Tips for the errors devices report when a passage task fails for a person.
 */
@Service
public class PassageTaskAnomalyService {

    private static final String TIP_KEY = "passage.task.anomaly.tip.";

    /**
     * The tip of the error code (message key passage.task.anomaly.tip.&lt;code&gt;); the general tip naming the code
     * when there is none for it.
     */
    public String getTipWithTipCode(int code, Locale locale) {
        String key = TIP_KEY + code;
        String tip = ResourceBundleUtil.get(key, locale);
        // A lookup result equal to the key is taken to mean there is no tip for this code. The
        // general "other" tip is then formatted with the code as its argument.
        return key.equals(tip) ? ResourceBundleUtil.messageFormat(TIP_KEY + "other", locale, String.valueOf(code)) : tip;
    }
}
