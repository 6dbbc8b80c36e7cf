package com.lanlavo.obms.passagerule.domain;

import java.util.List;

/**
 * A group of an anti-passback route: its readers as "pointId_readerId".
 */
public class AntiPassBackRouteGroup {

    /**
     * Each entry holds both the point and its reader in one string.
     */
    private List<String> readerIds;

    public List<String> getReaderIds() {
        return readerIds;
    }

    public void setReaderIds(List<String> readerIds) {
        this.readerIds = readerIds;
    }
}
