/*
 * Gson fills the fields from a face capture's JSON through the capitalized keys, and the four
 * predicates turn the coded mask and glass values into yes or no answers. Each pair is not a
 * complement: a null or unlisted code makes both predicates of the pair false, so callers test the
 * positive and the negative case separately.
 */
package com.lanlavo.iams.commucation.server.request.dms;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Attributes of a captured face. Mask: 1 without, 2 with. Glass: 1 glasses, 2 none, 3 and 4 sunglasses.
 * An unknown age is -1.
 */
public class HumanFaceAttrInfo {

    /**
     * A primitive, so a missing "Gender" key leaves it at 0 rather than null.
     */
    @SerializedName("Gender")
    private int gender;

    @SerializedName("Feature")
    private List<Integer> feature;

    @SerializedName("Glass")
    private Integer glass;

    @SerializedName("BoundingBox")
    private BoundingBoxInfo boundingBox;

    @SerializedName("Beard")
    private Integer beard;

    @SerializedName("Mask")
    private Integer mask;

    /**
     * Also primitive, so a missing key reads as 0, not as -1.
     */
    @SerializedName("Age")
    private int age;

    public boolean isWithMask() {
        // Calling equals on the constant handles a null mask, giving false instead of an unboxing
        // exception.
        return Integer.valueOf(2).equals(mask);
    }

    public boolean isWithoutMask() {
        return Integer.valueOf(1).equals(mask);
    }

    public boolean isWithGlass() {
        // The null test must come first, because glass == 1 on a null Integer unboxes and throws.
        return glass != null && (glass == 1 || glass == 3 || glass == 4);
    }

    public boolean isNotWithGlass() {
        return Integer.valueOf(2).equals(glass);
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public List<Integer> getFeature() {
        return feature;
    }

    public void setFeature(List<Integer> feature) {
        this.feature = feature;
    }

    public Integer getGlass() {
        return glass;
    }

    public void setGlass(Integer glass) {
        this.glass = glass;
    }

    public BoundingBoxInfo getBoundingBox() {
        return boundingBox;
    }

    public void setBoundingBox(BoundingBoxInfo boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Integer getBeard() {
        return beard;
    }

    public void setBeard(Integer beard) {
        this.beard = beard;
    }

    public Integer getMask() {
        return mask;
    }

    public void setMask(Integer mask) {
        this.mask = mask;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

}
