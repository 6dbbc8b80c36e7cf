/*
 * Holds a fish-eye mode's start values: two offsets and a use-region setting as text, plus a list
 * of RegionParametersInfo. It is read only through getters, and FishEyeParametersVo nests it as
 * modeInitParameters.
 */
package com.lanlavo.admin.restapi.api.v1s0.vo;

import java.util.List;

/**
 * Start parameters of a fish-eye mode.
 */
public class ModeInitParametersInfo {

    private String circularOffset;

    private String panoramaOffset;

    private String useRegionParameters;

    private List<RegionParametersInfo> regionParameters;

    public String getCircularOffset() {
        return circularOffset;
    }

    public String getPanoramaOffset() {
        return panoramaOffset;
    }

    public String getUseRegionParameters() {
        return useRegionParameters;
    }

    public List<RegionParametersInfo> getRegionParameters() {
        return regionParameters;
    }
}
