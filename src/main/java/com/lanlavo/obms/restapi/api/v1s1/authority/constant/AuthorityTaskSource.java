package com.lanlavo.obms.restapi.api.v1s1.authority.constant;

/**
 * Why authority tasks are made. When the person's own data changed (cards, face, ...), every device the person
 * reaches gets the person again; otherwise only the devices whose doors changed do.
 */
public enum AuthorityTaskSource {

    /**
     * Any other source, null included, makes the builder compare doors and write incremental
     * tasks.
     */
    PERSON_INFO_CHANGE_ALWAYS_ISSUE,
    PERSON_INFO_UNCHANGE_INCREMENT_ISSUE
}
