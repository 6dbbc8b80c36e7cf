/*
 * Wraps a servlet request so that parameter reads take values from a given map first and fall back
 * to the wrapped request, HTML-escaping every value when the filter flag is set. getParameterMap
 * is built from getParameterNames and getParameterValues, so it shows the same overrides and the
 * same escaping as single reads.
 */
package com.lanlavo.common.filter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import org.apache.commons.text.StringEscapeUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A request whose parameters are HTML-escaped when filtering is on; the given parameters take the place of the
 * request's own ones of the same name.
 */
public class XssFilterRequest extends HttpServletRequestWrapper {

    private final Map<String, String> parameters;

    private final boolean filter;

    public XssFilterRequest(HttpServletRequest request, Map<String, String> parameters, boolean filter) {
        super(request);
        this.parameters = parameters;
        this.filter = filter;
    }

    @Override
    public String getParameter(String name) {
        // containsKey, not get, picks the source, so a key mapped to null yields null and hides
        // the request's own value for that name.
        String value = parameters.containsKey(name) ? parameters.get(name) : super.getParameter(name);
        return filter && value != null ? StringEscapeUtils.escapeHtml4(value) : value;
    }

    @Override
    public String[] getParameterValues(String name) {
        if (parameters.containsKey(name)) {
            // Going through getParameter escapes the override exactly once, and the request's own
            // values for this name are hidden behind the single override value.
            String value = getParameter(name);
            return value == null ? null : new String[]{value};
        }
        String[] values = super.getParameterValues(name);
        return filter && values != null ? Arrays.stream(values).map(StringEscapeUtils::escapeHtml4).toArray(String[]::new) : values;
    }

    @Override
    public Enumeration<String> getParameterNames() {
        // The LinkedHashSet keeps the request's names first, in their order, and then adds
        // override names not yet present, so no name appears twice.
        Set<String> names = new LinkedHashSet<>(Collections.list(super.getParameterNames()));
        names.addAll(parameters.keySet());
        return Collections.enumeration(names);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> map = new LinkedHashMap<>();
        for (String name : Collections.list(getParameterNames())) {
            map.put(name, getParameterValues(name));
        }
        return Collections.unmodifiableMap(map);
    }
}
