package com.lanlavo.iams.commucation.server.request.dms;

import com.google.gson.annotations.SerializedName;

/**
 * A feature vector and the version of the algorithm that made it.
 */
public class VectorInfo {

    @SerializedName("Vector")
    private float[] vector;

    @SerializedName("Version")
    private String version;

    /**
     * Returns the stored array itself, so writes by the caller change this object.
     */
    public float[] getVector() {
        return vector;
    }

    public void setVector(float[] vector) {
        this.vector = vector;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
