package com.lanlavo.obms.user.domain;

/**
 * A user bound to a person (table user_person).
 */
public class UserPerson {

    /**
     * The user side of the binding; personId is the person side.
     */
    private Long userId;
    private String personId;

    public Long getUserId() {
        return userId;
    }

    public String getPersonId() {
        return personId;
    }
}
