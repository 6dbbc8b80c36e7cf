/*
 * Holds one person's id and name and three failure flags, one each for passage, face comparison
 * and entrance. The flags are strings, not booleans, and only the passage flag has a getter.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.vo;

/**
 * Failure flags ("1" when failed) of one person.
 */
public class PersonFailureStatusVo {

    private String personId;
    private String personName;
    /**
     * Flags stay null until set, so a check such as "1".equals(getHasPassageFailure()) treats an
     * unset flag as no failure.
     */
    private String hasPassageFailure;
    private String hasFaceComparisonFailure;
    private String hasEntranceFailure;

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getHasPassageFailure() {
        return hasPassageFailure;
    }

    public void setHasPassageFailure(String hasPassageFailure) {
        this.hasPassageFailure = hasPassageFailure;
    }

    public void setHasFaceComparisonFailure(String hasFaceComparisonFailure) {
        this.hasFaceComparisonFailure = hasFaceComparisonFailure;
    }

    public void setHasEntranceFailure(String hasEntranceFailure) {
        this.hasEntranceFailure = hasEntranceFailure;
    }
}
