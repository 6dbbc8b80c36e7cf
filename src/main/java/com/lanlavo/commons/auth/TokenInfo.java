package com.lanlavo.commons.auth;

/**
 * The signed-in caller of a request. The sign-in check stores it in the request attribute
 * REQUEST_ATTRIBUTE, where BaseController reads it.
 */
public class TokenInfo {

    /**
     * Keyed by the fully qualified class name, so it changes if the class is moved or renamed.
     */
    public static final String REQUEST_ATTRIBUTE = TokenInfo.class.getName();

    private String token;

    private Long userId;

    /**
     * This is the only settable field and is filled after construction. It is null until then.
     */
    private String userName;

    public TokenInfo() {
    }

    public TokenInfo(String token, Long userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
