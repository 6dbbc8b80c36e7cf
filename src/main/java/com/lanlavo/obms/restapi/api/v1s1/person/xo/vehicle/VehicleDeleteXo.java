package com.lanlavo.obms.restapi.api.v1s1.person.xo.vehicle;

import java.util.List;

/**
 * Vehicles to delete on the parking server: those of the given persons, or of the persons of the given
 * organizations.
 */
public class VehicleDeleteXo {

    /**
     * Either list may be null; the other one then picks the vehicles.
     */
    private List<String> personIds;

    private List<String> orgCodes;

    public VehicleDeleteXo() {
    }

    /**
     * Both lists are kept as given, not copied.
     */
    public VehicleDeleteXo(List<String> personIds, List<String> orgCodes) {
        this.personIds = personIds;
        this.orgCodes = orgCodes;
    }

    public List<String> getPersonIds() {
        return personIds;
    }

    public void setPersonIds(List<String> personIds) {
        this.personIds = personIds;
    }

    public List<String> getOrgCodes() {
        return orgCodes;
    }
}
