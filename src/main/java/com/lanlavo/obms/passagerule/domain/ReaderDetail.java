/*
 * Holds one reader's id and direction as strings, unlike PointReader, which keeps reader ids and a
 * direction as Integer values.
 */
package com.lanlavo.obms.passagerule.domain;

/**
 * A reader of a door and its direction ("0" or "1").
 */
public class ReaderDetail {

    private String readerId;

    private String direction;

    public String getReaderId() {
        return readerId;
    }

    public void setReaderId(String readerId) {
        this.readerId = readerId;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
