/*
 * Mutable bean for one task on one device after a request is answered: which persons succeeded,
 * the failure record per person, and the unlocking-password record numbers to add and remove. No
 * field has an initializer, so every list and the map are null until set, unlike in
 * AuthorityPersonRelation.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.bean;

import com.lanlavo.obms.accesscontrol.domain.PublicPasswordRecno;

import java.util.List;
import java.util.Map;

/**
 * The outcome of one answered request (or of persons that needed nothing) for one task on one device.
 */
public class AuthorityResultRelation {

    /**
     * Boxed Long, the same type as AuthorityTask.taskId.
     */
    private Long taskId;

    private String deviceCode;

    private List<String> succeedPersonIds;

    /**
     * Keyed by a String, with each value an AuthorityFailureRecord that also carries its own
     * personId and deviceCode.
     */
    private Map<String, AuthorityFailureRecord> failurePersonRecords;

    private List<PublicPasswordRecno> addUnlockingPwdRecNos;

    /**
     * Removals carry person ids only, while the additions above carry full PublicPasswordRecno
     * objects.
     */
    private List<String> delUnlockingPwdRecNoPersonIds;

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

    public List<String> getSucceedPersonIds() {
        return succeedPersonIds;
    }

    public void setSucceedPersonIds(List<String> succeedPersonIds) {
        this.succeedPersonIds = succeedPersonIds;
    }

    public Map<String, AuthorityFailureRecord> getFailurePersonRecords() {
        return failurePersonRecords;
    }

    public void setFailurePersonRecords(Map<String, AuthorityFailureRecord> failurePersonRecords) {
        this.failurePersonRecords = failurePersonRecords;
    }

    public List<PublicPasswordRecno> getAddUnlockingPwdRecNos() {
        return addUnlockingPwdRecNos;
    }

    public void setAddUnlockingPwdRecNos(List<PublicPasswordRecno> addUnlockingPwdRecNos) {
        this.addUnlockingPwdRecNos = addUnlockingPwdRecNos;
    }

    public List<String> getDelUnlockingPwdRecNoPersonIds() {
        return delUnlockingPwdRecNoPersonIds;
    }

    public void setDelUnlockingPwdRecNoPersonIds(List<String> delUnlockingPwdRecNoPersonIds) {
        this.delUnlockingPwdRecNoPersonIds = delUnlockingPwdRecNoPersonIds;
    }

}
