package com.lanlavo.obms.message.eventnotify.info.visitor;

/**
 * Progress of an export, pushed to the web client.
 */
public class ExportMsgInfo {

    private String processRatio;

    public String getProcessRatio() {
        return processRatio;
    }

    public void setProcessRatio(String processRatio) {
        this.processRatio = processRatio;
    }
}
