package com.lanlavo.admin.domain.handler;

import com.lanlavo.admin.biz.server.bean.Server;
import com.lanlavo.admin.biz.server.mapper.ServerMapper;

import org.springframework.stereotype.Component;

/**
 * Chooses the server of the cluster that takes a new domain.
 */
@Component
public class DomainHandler {

    private static DomainHandler instance;

    private final ServerMapper serverMapper;

    public DomainHandler(ServerMapper serverMapper) {
        this.serverMapper = serverMapper;
        // The static field is set when Spring builds this bean, so getInstance returns null before
        // then.
        instance = this;
    }

    public static DomainHandler getInstance() {
        return instance;
    }

    /**
     * The server keeping the fewest domains.
     */
    public Server getOneAvailableServer() {
        // Which server counts as least loaded is decided by the mapper's query.
        return serverMapper.findLeastLoaded();
    }
}
