package com.lanlavo.iams.util;

import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.iams.biz.dictionary.bean.DictionaryBean;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DictionaryUtils {

    /**
     * A new map of each entry's code to its text in the locale.
     */
    public static Map<Object, Object> toMap(List<DictionaryBean> dictionaries, Locale locale) {
        Map<Object, Object> map = new HashMap<>();
        for (DictionaryBean dictionary : dictionaries) {
            // A later entry with the same code replaces an earlier one; an empty list gives an
            // empty map.
            map.put(dictionary.getCode(), ResourceBundleUtil.get(dictionary.getName(), locale));
        }
        return map;
    }
}
