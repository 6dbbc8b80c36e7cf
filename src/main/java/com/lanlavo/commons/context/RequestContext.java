package com.lanlavo.commons.context;

import com.lanlavo.commons.auth.TokenInfo;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;

/**
 * What a call is made in: its language, its HTTP request and its signed-in caller.
 */
public class RequestContext {

    /**
     * All fields are final and set once.
     */
    private final Locale locale;

    private final HttpServletRequest request;

    /**
     * May be null when the sign-in check stored no caller in the request.
     */
    private final TokenInfo tokenInfo;

    public RequestContext(Locale locale, HttpServletRequest request, TokenInfo tokenInfo) {
        this.locale = locale;
        this.request = request;
        this.tokenInfo = tokenInfo;
    }

    public Locale getLocale() {
        return locale;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }
}
