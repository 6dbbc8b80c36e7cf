/*
 * Holds one receiver's mail address as a plain string, which is null until set.
 */
package com.lanlavo.obms.mail.bean;

/**
 * A mail receiver.
 */
public class MailAddress {

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
