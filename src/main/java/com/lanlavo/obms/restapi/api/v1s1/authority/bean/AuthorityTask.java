/*
 * Mutable bean for one authority task row, as AuthorityTaskBuilder writes them in batches of up to
 * 500 through AuthorityTaskDao.batchInsertTasks. The builder sets the shared taskId, device,
 * person, channel, operation, level, rule ids, status 0, source, remark and creation time, and
 * leaves id and updateTime unset.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

/**
 * One authority task row: issue (operateType ADD/UPDATE/DELETE) one person's right on one door (channelSeq) of one
 * device. passageRuleIds lists the rules giving the right as ":a:b:", ":-1:" for a visitor's door right.
 * Status: 0 waiting, 1 issuing, 2 succeeded, 3 failed.
 */
public class AuthorityTask {

    private Long id;

    /**
     * Shared by every row of one builder call: the string task id is parsed with Long.parseLong,
     * so "42" becomes 42L.
     */
    private Long taskId;

    private String deviceCode;

    private String personId;

    /**
     * Taken from after the last '$' of the door key, so "D1$3" gives 3.
     */
    private Integer channelSeq;

    /**
     * Primitive int, so an unset row reads 0, the value of AuthorityOperateType.DELETE.
     */
    private int operateType;

    private Integer taskLevel;

    /**
     * Rule ids come from a TreeSet of strings, so they sort as text: rules 9 and 10 give ":10:9:".
     */
    private String passageRuleIds;

    private Integer status;

    /**
     * May be null, since some builder entry points pass no source type.
     */
    private Integer sourceType;

    private String remark;

    private Long createTime;

    /**
     * Left unset by the builder; only createTime is stamped, in epoch milliseconds.
     */
    private Long updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public Integer getChannelSeq() {
        return channelSeq;
    }

    public void setChannelSeq(Integer channelSeq) {
        this.channelSeq = channelSeq;
    }

    public int getOperateType() {
        return operateType;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public Integer getTaskLevel() {
        return taskLevel;
    }

    public void setTaskLevel(Integer taskLevel) {
        this.taskLevel = taskLevel;
    }

    public String getPassageRuleIds() {
        return passageRuleIds;
    }

    public void setPassageRuleIds(String passageRuleIds) {
        this.passageRuleIds = passageRuleIds;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

}
