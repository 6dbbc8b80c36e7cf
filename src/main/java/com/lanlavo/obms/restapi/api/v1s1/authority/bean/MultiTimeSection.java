/*
 * Mutable bean pairing one door number with its time-template and holiday index sets, listed in
 * AuthorityPersonRelation.multiTimeSections.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

import java.util.Set;

/**
 * The time template and holiday indexes of one door, for devices with several time regions.
 */
public class MultiTimeSection {

    private Integer door;

    /**
     * Both sets start null, unlike the collections of AuthorityPersonRelation, so a caller must
     * set them before adding indexes.
     */
    private Set<Integer> timeSection;

    private Set<Integer> specialDaysSchedule;

    public Integer getDoor() {
        return door;
    }

    public void setDoor(Integer door) {
        this.door = door;
    }

    public Set<Integer> getTimeSection() {
        return timeSection;
    }

    public void setTimeSection(Set<Integer> timeSection) {
        this.timeSection = timeSection;
    }

    public Set<Integer> getSpecialDaysSchedule() {
        return specialDaysSchedule;
    }

    public void setSpecialDaysSchedule(Set<Integer> specialDaysSchedule) {
        this.specialDaysSchedule = specialDaysSchedule;
    }

}
