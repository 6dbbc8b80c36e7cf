package com.lanlavo.commons.context;

import com.lanlavo.commons.auth.TokenInfo;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The context of the call the current thread works for: the one set for this thread, else the HTTP request being
 * served, with the caller the sign-in check stored in it; null outside both.
 */
public final class RequestContextHolder {

    private RequestContextHolder() {
    }

    private static final ThreadLocal<RequestContext> CONTEXT = new ThreadLocal<>();

    /**
     * The context set for this thread (a worker thread doing a call's work), else the one of the HTTP request.
     */
    public static RequestContext getRequestContext() {
        // The thread's own context wins over the HTTP request, even on a request thread.
        if (CONTEXT.get() != null) {
            return CONTEXT.get();
        }
        // Fully qualified because this class shares the Spring class's simple name.
        RequestAttributes attributes = org.springframework.web.context.request.RequestContextHolder.getRequestAttributes();
        // Also false for null, so outside a request and with no thread context the result is null.
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        // A new context is built on each call. The caller is null if the sign-in check stored
        // nothing.
        return new RequestContext(request.getLocale(), request, (TokenInfo) request.getAttribute(TokenInfo.REQUEST_ATTRIBUTE));
    }

    /**
     * Sets the context of the call this thread works for.
     */
    public static void setRequestContext(RequestContext context) {
        CONTEXT.set(context);
    }

    /**
     * Drops the context set for this thread.
     */
    public static void destoryContext() {
        // Call after the work. Otherwise a pooled thread carries this call's context into its next
        // task.
        CONTEXT.remove();
    }
}
