/*
 * Wraps the list of PersonFailureStatusVo results. The getter returns the stored list itself, so
 * callers can change it in place.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.vo;

import java.util.List;

/**
 * Which failure categories each person has.
 */
public class PersonFailureStatusListVo {

    private List<PersonFailureStatusVo> results;

    public List<PersonFailureStatusVo> getResults() {
        return results;
    }

    public void setResults(List<PersonFailureStatusVo> results) {
        this.results = results;
    }
}
