package com.lanlavo.admin.biz.server.service;

import com.lanlavo.admin.biz.server.bean.Server;
import com.lanlavo.admin.biz.server.mapper.ServerMapper;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.exception.BusinessException;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * The servers of the cluster, from the server table.
 */
@Service
public class ServerService {

    @Resource
    private ServerMapper serverMapper;

    /**
     * The base URL (http://ip:port) of the server at this ip.
     */
    public String getServerAddressByIp(String ip) {
        return getAddress(serverMapper.findByIp(ip));
    }

    /**
     * The base URL (http://ip:port) of the server with this code.
     */
    public String getServerAddressByServerCode(String serverCode) {
        return getAddress(serverMapper.findByCode(serverCode));
    }

    private String getAddress(Server server) {
        if (server == null) {
            throw new BusinessException(ReturnCode.Server_Not_Exist);
        }
        return "http://" + server.getIp() + ":" + server.getPort();
    }
}
