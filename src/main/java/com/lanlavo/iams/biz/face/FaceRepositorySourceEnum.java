package com.lanlavo.iams.biz.face;

/**
 * Where a face repository is kept.
 */
public enum FaceRepositorySourceEnum {

    /**
     * Kept by this platform.
     */
    PLATFORM(1);

    /**
     * The number stored as repositorySource in face records.
     */
    private final Integer source;

    FaceRepositorySourceEnum(Integer source) {
        this.source = source;
    }

    public Integer getSource() {
        return source;
    }
}
