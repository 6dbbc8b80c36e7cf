/*
 * Reads body attributes from JSON through Gson and offers boolean helpers that test one code
 * against the values in the class comment. Each helper compares with Integer.equals, so a missing
 * (null) attribute gives false instead of throwing. Each helper reads a single field: isWithHat
 * looks only at hat and isWithHelmet only at hatType, so a caller that needs both must test both.
 */
package com.lanlavo.iams.commucation.server.request.dms;

import com.google.gson.annotations.SerializedName;

/**
 * Attributes of a captured body. Hat and bag: 1 none, 2 present. Hat type: 1 cap, 2 helmet, 3 safety hat.
 * Coat 3 is a vest. Bag type: 1 handbag, 2 shoulder bag, 3 backpack.
 */
public class HumanAttrInfo {

    @SerializedName("Coat")
    private Integer coat;

    @SerializedName("CoatColor")
    private Integer coatColor;

    @SerializedName("Trousers")
    private Integer trousers;

    @SerializedName("TrousersColor")
    private Integer trousersColor;

    @SerializedName("Hat")
    private Integer hat;

    @SerializedName("HatType")
    private Integer hatType;

    @SerializedName("Bag")
    private Integer bag;

    @SerializedName("BagType")
    private Integer bagType;

    /**
     * The nested object under the BoundingBox key, read with the Top, Left, Bottom and Right
     * names; null when the JSON has no such key.
     */
    @SerializedName("BoundingBox")
    private BoundingBoxInfo boundingBox;

    /**
     * True only when hatType is 3. A hat value of 2 with any other type gives false.
     */
    public boolean isWithSafetyHat() {
        return Integer.valueOf(3).equals(hatType);
    }

    /**
     * Tests coat, not coatColor, for the code 3.
     */
    public boolean isWithVest() {
        return Integer.valueOf(3).equals(coat);
    }

    /**
     * 2 means present; 1 (none) and null both give false.
     */
    public boolean isWithHat() {
        return Integer.valueOf(2).equals(hat);
    }

    /**
     * Reads hatType alone, for the code 2, and does not look at hat.
     */
    public boolean isWithHelmet() {
        return Integer.valueOf(2).equals(hatType);
    }

    /**
     * 2 means present; 1 (none) and null both give false.
     */
    public boolean isCarryBag() {
        return Integer.valueOf(2).equals(bag);
    }

    /**
     * Tests bagType for the code 2. Handbag (1) and backpack (3) have no helper and must be read
     * through getBagType.
     */
    public boolean isShoulderBag() {
        return Integer.valueOf(2).equals(bagType);
    }

    public Integer getCoat() {
        return coat;
    }

    public void setCoat(Integer coat) {
        this.coat = coat;
    }

    public Integer getCoatColor() {
        return coatColor;
    }

    public void setCoatColor(Integer coatColor) {
        this.coatColor = coatColor;
    }

    public Integer getTrousers() {
        return trousers;
    }

    public void setTrousers(Integer trousers) {
        this.trousers = trousers;
    }

    public Integer getTrousersColor() {
        return trousersColor;
    }

    public void setTrousersColor(Integer trousersColor) {
        this.trousersColor = trousersColor;
    }

    public Integer getHat() {
        return hat;
    }

    public void setHat(Integer hat) {
        this.hat = hat;
    }

    public Integer getHatType() {
        return hatType;
    }

    public void setHatType(Integer hatType) {
        this.hatType = hatType;
    }

    public Integer getBag() {
        return bag;
    }

    public void setBag(Integer bag) {
        this.bag = bag;
    }

    public Integer getBagType() {
        return bagType;
    }

    public void setBagType(Integer bagType) {
        this.bagType = bagType;
    }

    public BoundingBoxInfo getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(BoundingBoxInfo boundingBox) {
        this.boundingBox = boundingBox;
    }

}
