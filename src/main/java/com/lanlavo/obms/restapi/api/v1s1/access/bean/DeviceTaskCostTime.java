package com.lanlavo.obms.restapi.api.v1s1.access.bean;

/**
 * How many authority tasks a device has worked off, kept as JSON text in DEVICE_TASK_COST_TIME_CACHE; updateTime
 * is in seconds.
 */
public class DeviceTaskCostTime {

    /**
     * A primitive, so 0 on a new instance.
     */
    private int taskCount;

    /**
     * In seconds, so convert before comparing with a millisecond clock.
     */
    private long updateTime;

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "DeviceTaskCostTime{taskCount=" + taskCount + ", updateTime=" + updateTime + "}";
    }
}
