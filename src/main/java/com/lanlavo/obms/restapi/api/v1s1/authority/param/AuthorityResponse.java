package com.lanlavo.obms.restapi.api.v1s1.authority.param;

import com.lanlavo.common.constants.IssueErrorCode;

import java.util.List;

/**
 * A device's answer to an AuthorityRequest: the same device, task and method, one user per requested user in the
 * request's order. autoCreateErrorCode, when set, fails every credential of every user.
 */
public class AuthorityResponse<T> {

    /**
     * This is parsed as an integer to pick the handler queue. A non-numeric or negative id means
     * the response is dropped.
     */
    private String devId;

    private Long taskId;

    /**
     * This is compared as a string with the ACDGMethod method names. Any other value means the
     * response is consumed without effect, and the pending request stays in place.
     */
    private String method;

    private IssueErrorCode autoCreateErrorCode;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public IssueErrorCode getAutoCreateErrorCode() {
        return autoCreateErrorCode;
    }

    public void setAutoCreateErrorCode(IssueErrorCode autoCreateErrorCode) {
        this.autoCreateErrorCode = autoCreateErrorCode;
    }

    private List<T> userList;

    /**
     * Raw on purpose: the response handler reads it through an {@code AuthorityResponse<?>} into a typed list.
     */
    @SuppressWarnings("rawtypes")
    public List getUserList() {
        return userList;
    }

    public void setUserList(List<T> userList) {
        this.userList = userList;
    }

}
