package com.lanlavo.obms.restapi.api.v1s1.person.vo;

import java.util.List;

/**
 * Authorization failures of persons, one entry per person.
 */
public class PersonFailureListVo {

    /**
     * Stores the caller's list as given, without copying.
     */
    private List<PersonFailureVo> results;

    public void setResults(List<PersonFailureVo> results) {
        this.results = results;
    }
}
