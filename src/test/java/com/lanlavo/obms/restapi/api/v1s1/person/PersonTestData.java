package com.lanlavo.obms.restapi.api.v1s1.person;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;

/**
 * The person the person, passage-rule and authority tests start from: a named employee of the organization.
 */
public final class PersonTestData {

    private PersonTestData() {
    }

    /**
     * orgCodes wraps the single code in colons, so "001" gives ":001:". Tests that add
     * organizations extend this form.
     */
    public static Person person(String personId, String orgCode) {
        Person person = new Person();
        person.setPersonId(personId);
        person.setFirstName("First " + personId);
        person.setLastName("Last");
        person.setGender(1);
        person.setOrgCode(orgCode);
        person.setOrgCodes(":" + orgCode + ":");
        person.setHouseholder(0);
        return person;
    }
}
