package com.lanlavo.iams.biz.caselibrary.service;

import com.lanlavo.iams.biz.caselibrary.util.CaseUtil;
import jakarta.servlet.http.HttpServletRequest;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Addresses of the storage server (suboss) that keeps the case files.
 */
@Service
public class CaseLibraryCommonService {

    /**
     * The port used in built file addresses. It is 8081 when suboss.http.port is not set.
     */
    @Value("${suboss.http.port:8081}")
    private String subossHttpPort;

    /**
     * The centre's address as the caller reached it.
     */
    public String getCenterIP(HttpServletRequest request) {
        return request.getServerName();
    }

    public String getSubossHttpPort() {
        return subossHttpPort;
    }

    /**
     * request is not used. The address is built from ip, port and url alone.
     */
    public String getImageUrl(String ip, String url, String port, HttpServletRequest request) {
        return CaseUtil.toUrl(url, ip, port, null);
    }
}
