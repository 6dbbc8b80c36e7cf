package com.lanlavo.obms.restapi.api.v1s1.authority.param;

import com.lanlavo.obms.interfaces.costants.ACDGMethod;

import java.util.List;

/**
 * A batch of users sent to one access-control device for one task. With needIssueAcdg false nothing is written to
 * the device: the users only carry results (error codes) back through the response.
 */
public class AuthorityRequest<T> {

    private String devId;

    /**
     * Together with devId, this keys the pending request that a response is matched against.
     */
    private Long taskId;

    private ACDGMethod method;

    /**
     * A response is accepted only if it has the same number of users and contains every id in this
     * list. Otherwise it is discarded and this request keeps waiting.
     */
    private List<T> userList;

    private boolean needIssueAcdg;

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

    public ACDGMethod getMethod() {
        return method;
    }

    public void setMethod(ACDGMethod method) {
        this.method = method;
    }

    public List<T> getUserList() {
        return userList;
    }

    public void setUserList(List<T> userList) {
        this.userList = userList;
    }

    public boolean isNeedIssueAcdg() {
        return needIssueAcdg;
    }

    public void setNeedIssueAcdg(boolean needIssueAcdg) {
        this.needIssueAcdg = needIssueAcdg;
    }

}
