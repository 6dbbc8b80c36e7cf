/*
 * Plain mutable holder of one alarm plan's id, name, alarm type and source node code, filled
 * through its setters. It checks nothing, so any field may be null, and alarmType and nodeCode are
 * free-form strings.
 */
package com.lanlavo.commons.bean;

/**
 * An alarm plan: which alarm type from which source node it handles.
 */
public class AlarmPlanBaseInfo {

    private Long id;

    private String name;

    private String alarmType;

    private String nodeCode;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public void setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
    }
}
