/*
 * Holds the point ids of one interlocked door group as a list, which is stored and returned
 * without copying.
 */
package com.lanlavo.obms.passagerule.domain;

import java.util.List;

/**
 * A group of interlocked doors.
 */
public class InterDoorLockGroup {

    private List<String> pointIds;

    public List<String> getPointIds() {
        return pointIds;
    }

    public void setPointIds(List<String> pointIds) {
        this.pointIds = pointIds;
    }
}
