package com.lanlavo.obms.passagerule.domain;

/**
 * A passage task: the record of one issue of passage rules to the devices.
 */
public class PassageTaskInfo {

    /**
     * Null on a new object; savePassageTask fills it with the generated id.
     */
    private String taskId;

    /** 1 add, 2 edit, 3 delete of rules. */
    private Integer taskType;

    /**
     * Persons the task issues to; for an edit or delete, the size of a set of person ids.
     */
    private Integer personCount;

    /** "1" issuing, "2" done. */
    private String taskStatus;

    private Long createTime;

    private Long updateTime;

    /** Door tasks (person and door) to issue, and issued so far. */
    private int subTaskCount;

    /**
     * Both counts start at 0 on a new task; PassageTaskBuilder sets neither.
     */
    private int subTaskIssued;

    /** "1" once any of its authority tasks failed. */
    private String hasFailed;

    /** What the task was made for, e.g. "ac.passage.all.reissue". */
    private String remark;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Integer getTaskType() {
        return taskType;
    }

    public void setTaskType(Integer taskType) {
        this.taskType = taskType;
    }

    public Integer getPersonCount() {
        return personCount;
    }

    public void setPersonCount(Integer personCount) {
        this.personCount = personCount;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public int getSubTaskCount() {
        return subTaskCount;
    }

    public void setSubTaskCount(int subTaskCount) {
        this.subTaskCount = subTaskCount;
    }

    public int getSubTaskIssued() {
        return subTaskIssued;
    }

    public void setSubTaskIssued(int subTaskIssued) {
        this.subTaskIssued = subTaskIssued;
    }

    /**
     * Null on a task just created, since PassageTaskBuilder sets neither this nor remark.
     */
    public String getHasFailed() {
        return hasFailed;
    }

    public void setHasFailed(String hasFailed) {
        this.hasFailed = hasFailed;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
