package com.lanlavo.iams.biz.featureanalyse;

/**
 * Feature vectors as the platform's vector search stores them.
 */
public class PlatFeatureQueryTask {

    /**
     * One byte per component: each component (from -1 to 1) scaled to -127..127.
     */
    public static byte[] featureCompress(float[] vector) {
        byte[] bytes = new byte[vector.length];
        for (int i = 0; i < vector.length; i++) {
            // Clamping before scaling keeps the result within -127..127, so the byte cast never
            // wraps. For example 0.5 gives 64 (63.5 rounded up), 1.7 gives 127, and NaN gives 0.
            bytes[i] = (byte) Math.round(Math.max(-1f, Math.min(1f, vector[i])) * 127);
        }
        return bytes;
    }
}
