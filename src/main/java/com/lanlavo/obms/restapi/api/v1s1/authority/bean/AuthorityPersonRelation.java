/*
 * Mutable working set for building one person's user on one device within one task: the device and
 * its unit, the person, what the device held before (snapshot), the last failure, plus the door,
 * schedule, first-entry, repeat-entry and floor lists. Getters hand out the live collections, so
 * callers fill them in place. A setter replaces a whole collection, and the old one is no longer
 * seen.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

import com.lanlavo.obms.device.domain.AccessControlUnit;
import com.lanlavo.obms.device.domain.Device;
import com.lanlavo.obms.device.domain.DeviceTimezone;
import com.lanlavo.obms.liftcontroller.domain.LiftControllerUnit;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Everything needed to build one person's user for one device in one batch. The collections start empty, never
 * null: the task taker adds to them directly.
 */
public class AuthorityPersonRelation {

    private Long taskId;

    private String personId;

    private String deviceCode;

    /**
     * Device object next to the plain deviceCode; the two are set separately, so nothing here
     * keeps them in step.
     */
    private Device device;

    /**
     * The access-control unit and the lift-controller unit below are separate fields; both start
     * null and either may stay unset.
     */
    private AccessControlUnit accessControlUnit;

    private LiftControllerUnit liftControllerUnit;

    private DeviceTimezone deviceTimezone;

    private Person person;

    /**
     * Unlike the collections, the snapshot and the failure record below start null; check for null
     * before reading cardNos or an error code.
     */
    private AuthorityPersonSnapshot personSnapshot;

    private AuthorityFailureRecord failureRecord;

    /**
     * Primitive int, so 0 until set; it is a count kept apart from the doors list, and nothing
     * here ties it to doors.size().
     */
    private int doorNum;

    /**
     * Door numbers as Integers; being a List it keeps order and duplicates, so adding door 2 twice
     * leaves [2, 2].
     */
    private List<Integer> doors = new ArrayList<>();

    private List<Integer> timeSections = new ArrayList<>();

    /**
     * The only HashSet among the collections: adding index 3 twice leaves one 3, and iteration
     * does not follow insertion order.
     */
    private Set<Integer> specialDaysSchedules = new HashSet<>();

    /**
     * Per-door schedule entries for devices with several time regions; each MultiTimeSection
     * starts with null sets, unlike this list.
     */
    private List<MultiTimeSection> multiTimeSections = new ArrayList<>();

    private List<Integer> firstEnterDoors = new ArrayList<>();

    private List<Integer> firstEnterTimeSections = new ArrayList<>();

    /**
     * Kept with repeatEnterRouteTimeOut below, a primitive int that reads 0 when never set.
     */
    private List<Integer> repeatEnterRoutes = new ArrayList<>();

    private int repeatEnterRouteTimeOut;

    /**
     * Floors are Strings, unlike the Integer door numbers above.
     */
    private List<String> floors = new ArrayList<>();

    /**
     * Boxed, so null until a record number is set, distinct from a real 0.
     */
    private Integer unlockingPwdRecNo;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public AccessControlUnit getAccessControlUnit() {
        return accessControlUnit;
    }

    public void setAccessControlUnit(AccessControlUnit accessControlUnit) {
        this.accessControlUnit = accessControlUnit;
    }

    public LiftControllerUnit getLiftControllerUnit() {
        return liftControllerUnit;
    }

    public void setLiftControllerUnit(LiftControllerUnit liftControllerUnit) {
        this.liftControllerUnit = liftControllerUnit;
    }

    public DeviceTimezone getDeviceTimezone() {
        return deviceTimezone;
    }

    public void setDeviceTimezone(DeviceTimezone deviceTimezone) {
        this.deviceTimezone = deviceTimezone;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public AuthorityPersonSnapshot getPersonSnapshot() {
        return personSnapshot;
    }

    public void setPersonSnapshot(AuthorityPersonSnapshot personSnapshot) {
        this.personSnapshot = personSnapshot;
    }

    public AuthorityFailureRecord getFailureRecord() {
        return failureRecord;
    }

    public void setFailureRecord(AuthorityFailureRecord failureRecord) {
        this.failureRecord = failureRecord;
    }

    public int getDoorNum() {
        return doorNum;
    }

    public void setDoorNum(int doorNum) {
        this.doorNum = doorNum;
    }

    /**
     * Returns the live list, not a copy: getDoors().add(1) changes this object.
     */
    public List<Integer> getDoors() {
        return doors;
    }

    /**
     * A null argument is stored as is, after which adding through the getter throws
     * NullPointerException.
     */
    public void setDoors(List<Integer> doors) {
        this.doors = doors;
    }

    public List<Integer> getTimeSections() {
        return timeSections;
    }

    public void setTimeSections(List<Integer> timeSections) {
        this.timeSections = timeSections;
    }

    public Set<Integer> getSpecialDaysSchedules() {
        return specialDaysSchedules;
    }

    public void setSpecialDaysSchedules(Set<Integer> specialDaysSchedules) {
        this.specialDaysSchedules = specialDaysSchedules;
    }

    public List<MultiTimeSection> getMultiTimeSections() {
        return multiTimeSections;
    }

    public void setMultiTimeSections(List<MultiTimeSection> multiTimeSections) {
        this.multiTimeSections = multiTimeSections;
    }

    public List<Integer> getFirstEnterDoors() {
        return firstEnterDoors;
    }

    public void setFirstEnterDoors(List<Integer> firstEnterDoors) {
        this.firstEnterDoors = firstEnterDoors;
    }

    public List<Integer> getFirstEnterTimeSections() {
        return firstEnterTimeSections;
    }

    public void setFirstEnterTimeSections(List<Integer> firstEnterTimeSections) {
        this.firstEnterTimeSections = firstEnterTimeSections;
    }

    public List<Integer> getRepeatEnterRoutes() {
        return repeatEnterRoutes;
    }

    public void setRepeatEnterRoutes(List<Integer> repeatEnterRoutes) {
        this.repeatEnterRoutes = repeatEnterRoutes;
    }

    public int getRepeatEnterRouteTimeOut() {
        return repeatEnterRouteTimeOut;
    }

    public void setRepeatEnterRouteTimeOut(int repeatEnterRouteTimeOut) {
        this.repeatEnterRouteTimeOut = repeatEnterRouteTimeOut;
    }

    public List<String> getFloors() {
        return floors;
    }

    public void setFloors(List<String> floors) {
        this.floors = floors;
    }

    public Integer getUnlockingPwdRecNo() {
        return unlockingPwdRecNo;
    }

    public void setUnlockingPwdRecNo(Integer unlockingPwdRecNo) {
        this.unlockingPwdRecNo = unlockingPwdRecNo;
    }

}
