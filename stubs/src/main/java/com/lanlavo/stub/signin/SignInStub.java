// Stands in for the sign-in server: accepts the tokens listed in the settings.
package com.lanlavo.stub.signin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.commons.annotations.AuthCheck;
import com.lanlavo.commons.auth.TokenInfo;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.util.ResponseUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Checks the X-Subject-Token header of every call marked @AuthCheck against the settings stub.sign-in.tokens
 * (token to user id). A known token passes with its TokenInfo in the request; any other call is answered with
 * User_NOT_Login. Keeps the tokens it was shown.
 */
@Component
@ConfigurationProperties(prefix = "stub.sign-in")
public class SignInStub implements HandlerInterceptor, WebMvcConfigurer {

    private static final EnhancedLogger LOGGER = EnhancedLogger.getLogger(SignInStub.class);

    private final ObjectMapper objectMapper = new ObjectMapper();

    private Map<String, Long> tokens = new HashMap<>();

    private final List<String> received = new ArrayList<>();

    public Map<String, Long> getTokens() {
        return tokens;
    }

    public void setTokens(Map<String, Long> tokens) {
        this.tokens = tokens;
    }

    /**
     * The tokens of the checked calls, in order (null for a call without one).
     */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(this);
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (!(handler instanceof HandlerMethod) || !((HandlerMethod) handler).hasMethodAnnotation(AuthCheck.class)) {
            return true;
        }
        String token = request.getHeader("X-Subject-Token");
        synchronized (this) {
            received.add(token);
        }
        Long userId = token == null ? null : tokens.get(token);
        LOGGER.info("sign-in check of " + request.getRequestURI() + ": user " + userId);
        if (userId == null) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.setContentType(MediaType.APPLICATION_JSON_VALUE);
            response.getWriter().write(objectMapper.writeValueAsString(ResponseUtil.build(ReturnCode.User_NOT_Login)));
            return false;
        }
        request.setAttribute(TokenInfo.REQUEST_ATTRIBUTE, new TokenInfo(token, userId));
        return true;
    }
}
