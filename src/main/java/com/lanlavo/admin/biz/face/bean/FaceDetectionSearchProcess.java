/*
 * Carries a face search task's progress as text fields: the session it belongs to, the current
 * count and the progress value. The fields are set one by one through setters before the object is
 * sent.
 */
package com.lanlavo.admin.biz.face.bean;

/**
 * Progress of a face search task, pushed to the user who started it.
 */
public class FaceDetectionSearchProcess {

    private String session;

    private String currentCount;

    private String process;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(String currentCount) {
        this.currentCount = currentCount;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }
}
