package com.lanlavo.common.auth;

import com.lanlavo.commons.context.RequestContext;
import com.lanlavo.commons.context.RequestContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in users of the current call.
 */
public final class AuthManager {

    private AuthManager() {
    }

    /**
     * The id of the user the current call is made for; empty outside a signed-in call.
     */
    public static List<Long> getUserIds() {
        // A new list each call, so callers may change it. It holds at most one id.
        List<Long> userIds = new ArrayList<>();
        RequestContext context = RequestContextHolder.getRequestContext();
        // No context or no token gives an empty list, never null.
        if (context != null && context.getTokenInfo() != null) {
            userIds.add(context.getTokenInfo().getUserId());
        }
        return userIds;
    }
}
