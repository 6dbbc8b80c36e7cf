/*
 * Carries a mail to send: its receivers, subject, body text and the paths of the files to attach;
 * every field is null until set.
 */
package com.lanlavo.obms.mail.bean;

import java.util.List;

/**
 * A mail: receivers, subject, text and attached files.
 */
public class MailMessage {

    /**
     * Setters keep the lists they are given and getters return them as they are, so later changes
     * by a caller show up here.
     */
    private List<MailAddress> receivers;
    private String subject;
    private String message;
    private List<String> attachmentPaths;

    public List<MailAddress> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<MailAddress> receivers) {
        this.receivers = receivers;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getAttachmentPaths() {
        return attachmentPaths;
    }

    public void setAttachmentPaths(List<String> attachmentPaths) {
        this.attachmentPaths = attachmentPaths;
    }
}
