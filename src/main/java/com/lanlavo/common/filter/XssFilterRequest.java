package com.lanlavo.common.filter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import org.apache.commons.text.StringEscapeUtils;

import java.util.Map;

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

    /**
     * Only this method applies the override and the escaping; getParameterValues and
     * getParameterMap still give the wrapped request's raw values.
     */
    @Override
    public String getParameter(String name) {
        // containsKey lets a given null value hide the request's own parameter.
        String value = parameters.containsKey(name) ? parameters.get(name) : super.getParameter(name);
        return filter && value != null ? StringEscapeUtils.escapeHtml4(value) : value;
    }
}
