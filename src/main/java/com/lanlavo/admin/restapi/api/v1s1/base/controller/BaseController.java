package com.lanlavo.admin.restapi.api.v1s1.base.controller;

import com.lanlavo.admin.biz.device.service.DeviceCacheService;
import com.lanlavo.admin.biz.role.bean.RoleChannelSearch;
import com.lanlavo.admin.biz.role.bean.RoleDeviceSearch;
import com.lanlavo.admin.biz.role.service.RoleChannelService;
import com.lanlavo.admin.biz.role.service.RoleDeviceService;
import com.lanlavo.admin.biz.role.service.RoleService;
import com.lanlavo.admin.biz.user.service.UserService;
import com.lanlavo.base.page.Page;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.auth.TokenInfo;
import com.lanlavo.commons.util.ResponseUtil;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.MDC;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Base of the REST controllers: the signed-in caller, the locale and the building of answers.
 */
public abstract class BaseController {

    /**
     * getClass() gives the concrete controller, so log lines carry the subclass name rather than
     * BaseController.
     */
    protected final EnhancedLogger logger = EnhancedLogger.getLogger(getClass());

    /**
     * One proxy is injected into the singleton controller. Spring resolves it on each call to the
     * request bound to the current thread, so concurrent requests do not share state through this
     * field.
     */
    @Resource
    protected HttpServletRequest request;

    @Resource
    protected UserService userService;

    @Resource
    protected DeviceCacheService deviceCacheService;

    @Resource
    private RoleService roleService;

    @Resource
    private RoleDeviceService roleDeviceService;

    @Resource
    private RoleChannelService roleChannelService;

    /**
     * The caller as the sign-in check found it.
     */
    protected TokenInfo getCurrentTokenInfo() {
        // Null when the sign-in check set no attribute. getCurrentUserId then throws
        // NullPointerException rather than returning null.
        return (TokenInfo) request.getAttribute(TokenInfo.REQUEST_ATTRIBUTE);
    }

    protected Long getCurrentUserId() {
        return getCurrentTokenInfo().getUserId();
    }

    /**
     * The caller's sign-in token.
     */
    protected String getToken() {
        // Null when the header is absent. The value is passed on unchanged when requests are
        // forwarded to other servers.
        return request.getHeader("X-Subject-Token");
    }

    /**
     * The locale of the request being served; the default locale outside a request.
     */
    protected Locale getLocale() {
        return LocaleContextHolder.getLocale();
    }

    /**
     * The address prefix of exported files (the server's context and servlet path, e.g. "/brms/api"); the files are
     * served below it at the URL their export gives.
     */
    protected String getExportAddrPre() {
        return request.getContextPath() + request.getServletPath();
    }

    /**
     * Gives the request being served a new sequence (the log key "sequence") and returns it.
     */
    protected String currentSequence() {
        // 32 hex characters: the 36-character UUID text with its four hyphens removed. MDC is
        // bound to the thread, so the key stays until it is overwritten or cleared.
        String sequence = UUID.randomUUID().toString().replace("-", "");
        MDC.put("sequence", sequence);
        return sequence;
    }

    /**
     * True when one of the caller's roles is granted the device or one of its channels.
     */
    protected boolean checkPrivilege(String deviceCode) {
        // A device grant answers true at once. The channel lookup runs only when no role holds the
        // device itself, so it is skipped in the common case.
        Set<Long> roleIds = roleService.getEffectiveRoleIdsByUserId(getCurrentUserId());
        RoleDeviceSearch deviceSearch = new RoleDeviceSearch();
        deviceSearch.setKeyRoleIds(roleIds);
        deviceSearch.setDeviceCodes(Collections.singleton(deviceCode));
        if (!roleDeviceService.getAuthDeviceCodes(deviceSearch).isEmpty()) {
            return true;
        }
        RoleChannelSearch channelSearch = new RoleChannelSearch();
        channelSearch.setKeyRoleIds(roleIds);
        channelSearch.setDeviceCodes(Collections.singleton(deviceCode));
        return !roleChannelService.findSimpleRoleChannelByCondition(channelSearch).isEmpty();
    }

    protected <T> ResponseInfo<T> success() {
        return ResponseUtil.build();
    }

    /**
     * Answers with what the function makes of the value.
     */
    protected <T, R> ResponseInfo<R> success(T value, Function<T, R> function) {
        return ResponseUtil.build(function.apply(value));
    }

    /**
     * Answers with what the function makes of the value, converted by the converter.
     */
    protected <T, E, V> ResponseInfo<V> success(T value, Function<T, E> function, Function<E, V> converter) {
        return ResponseUtil.build(converter.apply(function.apply(value)));
    }

    /**
     * Answers with the page the function finds for the query, its rows converted by the converter.
     */
    @SuppressWarnings("rawtypes")
    protected <Q, E, V> ResponseInfo getPageResponse(Q query, Function<Q, Page<E>> function,
                                                     Function<E, V> converter) {
        Page<E> page = function.apply(query);
        Page<V> result = new Page<>();
        result.setPage(page.getPage());
        result.setPageSize(page.getPageSize());
        result.setTotalCount(page.getTotalCount());
        // Only the rows are converted. Page, page size and total are copied unchanged, so the
        // total still counts the rows before conversion.
        result.setResult(page.getResult().stream().map(converter).collect(Collectors.toList()));
        return ResponseUtil.build(result);
    }
}
