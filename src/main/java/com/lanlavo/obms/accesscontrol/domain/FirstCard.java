package com.lanlavo.obms.accesscontrol.domain;

import java.util.List;

/**
 * A first-card setting of one door (channel) of a device: while enabled, the door opens for others only after one
 * of its persons has opened it.
 */
public class FirstCard {

    private Long id;

    private String deviceCode;

    /**
     * Number of the door channel on the device that this setting applies to.
     */
    private Integer channelSeq;

    /** 1 enabled. */
    private Integer enable;

    /**
     * Persons who may open the door first. This is null until setPersons is called.
     */
    private List<FirstCardPerson> persons;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Integer getChannelSeq() {
        return channelSeq;
    }

    public void setChannelSeq(Integer channelSeq) {
        this.channelSeq = channelSeq;
    }

    public Integer getEnable() {
        return enable;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public List<FirstCardPerson> getPersons() {
        return persons;
    }

    public void setPersons(List<FirstCardPerson> persons) {
        this.persons = persons;
    }

}
