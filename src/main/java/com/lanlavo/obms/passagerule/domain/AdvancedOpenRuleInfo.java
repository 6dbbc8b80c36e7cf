/*
 * Plain holder whose three lists start null and are stored and returned by reference, with no
 * copying or checks.
 */
package com.lanlavo.obms.passagerule.domain;

import java.util.List;

/**
 * The groups of an advanced passage rule: multi-card person groups, anti-passback route groups and
 * interlocked door groups.
 */
public class AdvancedOpenRuleInfo {

    /**
     * Each entry names one person group by its group id.
     */
    private List<MultiCardPersonGroupInfo> multiCardPersonGroupInfo;

    /**
     * Entries are AntiPassBackRouteGroup objects, each holding one list of reader ids.
     */
    private List<AntiPassBackRouteGroup> antiPassBackRouteInfo;

    /**
     * Each entry holds the point ids of one set of interlocked doors.
     */
    private List<InterDoorLockGroup> interDoorLockInfo;

    public List<MultiCardPersonGroupInfo> getMultiCardPersonGroupInfo() {
        return multiCardPersonGroupInfo;
    }

    public void setMultiCardPersonGroupInfo(List<MultiCardPersonGroupInfo> multiCardPersonGroupInfo) {
        this.multiCardPersonGroupInfo = multiCardPersonGroupInfo;
    }

    public List<AntiPassBackRouteGroup> getAntiPassBackRouteInfo() {
        return antiPassBackRouteInfo;
    }

    public void setAntiPassBackRouteInfo(List<AntiPassBackRouteGroup> antiPassBackRouteInfo) {
        this.antiPassBackRouteInfo = antiPassBackRouteInfo;
    }

    public List<InterDoorLockGroup> getInterDoorLockInfo() {
        return interDoorLockInfo;
    }

    public void setInterDoorLockInfo(List<InterDoorLockGroup> interDoorLockInfo) {
        this.interDoorLockInfo = interDoorLockInfo;
    }
}
