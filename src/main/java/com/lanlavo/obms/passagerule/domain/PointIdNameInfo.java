/*
 * Pairs a point's id with its display name as a plain holder, both fields null until their setters
 * are called.
 */
package com.lanlavo.obms.passagerule.domain;

/**
 * A point id and name.
 */
public class PointIdNameInfo {

    private String pointId;

    private String pointName;

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }
}
