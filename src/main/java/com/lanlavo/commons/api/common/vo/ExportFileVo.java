package com.lanlavo.commons.api.common.vo;

/**
 * The answer of a started export: the session its progress is pushed under and the file's address (empty until
 * the push of its end).
 */
public class ExportFileVo {

    /**
     * The key under which the client receives the progress and then the file's address.
     */
    private String session;

    private String fileUrl;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
