package com.lanlavo.admin.biz.server.mapper;

import com.lanlavo.admin.biz.server.bean.Server;

public interface ServerMapper {

    /**
     * Returns null when no server has this ip, and ServerService turns that into an error.
     */
    Server findByIp(String ip);

    Server findByCode(String code);

    /**
     * The server keeping the fewest domains (the first of them by id).
     */
    Server findLeastLoaded();
}
