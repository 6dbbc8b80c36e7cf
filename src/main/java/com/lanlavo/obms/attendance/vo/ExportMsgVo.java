package com.lanlavo.obms.attendance.vo;

/**
 * A push about an export: its session, the file's address and either the progress (percent) or whether it ended
 * well.
 */
public class ExportMsgVo {

    private final String session;

    private final String url;

    private String progress;

    /**
     * Boxed so that it stays null in progress messages, just as progress stays null in result
     * messages.
     */
    private Boolean success;

    public ExportMsgVo(String session, String url, String progress) {
        this.session = session;
        this.url = url;
        this.progress = progress;
    }

    /**
     * A boolean third argument picks this constructor; a String third argument picks the progress
     * one.
     */
    public ExportMsgVo(String session, String url, boolean success) {
        this.session = session;
        this.url = url;
        this.success = success;
    }

    public String getSession() {
        return session;
    }

    public String getUrl() {
        return url;
    }

    public String getProgress() {
        return progress;
    }

    public Boolean getSuccess() {
        return success;
    }
}
