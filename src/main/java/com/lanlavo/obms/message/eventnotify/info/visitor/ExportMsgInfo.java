package com.lanlavo.obms.message.eventnotify.info.visitor;

/**
 * Progress of an export, pushed to the web client.
 */
public class ExportMsgInfo {

    /**
     * Held as text, not a number, so its format is set by whoever fills it.
     */
    private String processRatio;

    /**
     * "1" when the export failed.
     */
    private String status;

    public String getProcessRatio() {
        return processRatio;
    }

    public void setProcessRatio(String processRatio) {
        this.processRatio = processRatio;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
