/*
 * Lists the card numbers and plate numbers refused when a person's credentials or vehicles are
 * saved. It keeps three separate lists and a person count limit.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.vo;

import java.util.List;

/**
 * Card and plate numbers refused when a person's credentials or vehicles are saved.
 */
public class RepeatOrExistCardsCarsVo {

    private List<String> existCardNos;
    private List<String> existPlateNos;
    /**
     * Plates refused for exceeding a limit are kept apart from plates that already exist, so
     * callers can report the two cases differently.
     */
    private List<String> overstepPlateNos;
    /**
     * Boxed, so it is null when never set, instead of the zero an int would default to.
     */
    private Integer limitPersonCount;

    public List<String> getExistCardNos() {
        return existCardNos;
    }

    public List<String> getExistPlateNos() {
        return existPlateNos;
    }

    public void setExistPlateNos(List<String> existPlateNos) {
        this.existPlateNos = existPlateNos;
    }

    public List<String> getOverstepPlateNos() {
        return overstepPlateNos;
    }

    public void setOverstepPlateNos(List<String> overstepPlateNos) {
        this.overstepPlateNos = overstepPlateNos;
    }

    public void setLimitPersonCount(Integer limitPersonCount) {
        this.limitPersonCount = limitPersonCount;
    }
}
