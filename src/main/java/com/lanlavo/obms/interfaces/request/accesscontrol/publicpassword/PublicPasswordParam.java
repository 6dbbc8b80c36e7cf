/*
 * Request and result holder for one password operation on one device. The sender fills status,
 * ids, channels and password, then reads result and errorCode back from the same object after the
 * device answers.
 */
package com.lanlavo.obms.interfaces.request.accesscontrol.publicpassword;

import java.util.List;

/**
 * A person's unlocking password on a device (status: the AuthorityOperateType), kept under the device's record number
 * recNo. result and errorCode are the device's answer, written into this object by whoever sends it.
 */
public class PublicPasswordParam {

    private int status;

    private String id;

    /**
     * An Integer, so it can be absent, unlike status, whose int default is 0.
     */
    private Integer recNo;

    private String devId;

    /**
     * Sequence numbers of the device channels the password applies to; null unless set.
     */
    private List<Integer> channelSeqList;

    private String password;

    /**
     * A primitive, so it is false until set. A param that was never sent or answered therefore
     * reads as failed.
     */
    private boolean result;

    /**
     * Null until the answer sets it. Read it only when result is false.
     */
    private String errorCode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getRecNo() {
        return recNo;
    }

    public void setRecNo(Integer recNo) {
        this.recNo = recNo;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public List<Integer> getChannelSeqList() {
        return channelSeqList;
    }

    public void setChannelSeqList(List<Integer> channelSeqList) {
        this.channelSeqList = channelSeqList;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

}
