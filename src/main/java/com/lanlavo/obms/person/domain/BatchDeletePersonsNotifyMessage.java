/*
 * Gathers the progress of one batch delete: how many persons succeeded and failed, which persons
 * failed, and the session the report goes to. The add methods grow the totals as each part of the
 * batch finishes, while the setters overwrite them.
 */
package com.lanlavo.obms.person.domain;

import java.util.List;

/**
 * Progress of a batch delete of persons, pushed to the client that started it.
 */
public class BatchDeletePersonsNotifyMessage {

    private String session;
    private int totalCount;
    private int successfulCount;
    private int failedCount;
    /**
     * Starts null, so setFailedPersons must give it a mutable list before addFailedPersons is
     * called, or that call throws NullPointerException.
     */
    private List<BatchDeletePersonsInfo> failedPersons;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getSuccessfulCount() {
        return successfulCount;
    }

    public void setSuccessfulCount(int successfulCount) {
        this.successfulCount = successfulCount;
    }

    /**
     * Adds to the running count; a part of 3 after a part of 2 leaves successfulCount at 5.
     */
    public void addSuccessfulCount(int count) {
        this.successfulCount += count;
    }

    public int getFailedCount() {
        return failedCount;
    }

    public void setFailedCount(int failedCount) {
        this.failedCount = failedCount;
    }

    public void addFailedCount(int count) {
        this.failedCount += count;
    }

    public List<BatchDeletePersonsInfo> getFailedPersons() {
        return failedPersons;
    }

    public void setFailedPersons(List<BatchDeletePersonsInfo> failedPersons) {
        this.failedPersons = failedPersons;
    }

    public void addFailedPersons(List<BatchDeletePersonsInfo> persons) {
        this.failedPersons.addAll(persons);
    }
}
