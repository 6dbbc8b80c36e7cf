package com.lanlavo.obms.restapi.api.v1s1.person.dao;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonUserDefinedField;

import java.util.List;

/**
 * Names of the user defined person fields (table person_user_defined_field).
 */
public interface PersonDefinedFieldDao {

    /**
     * Takes no filter, so every stored field name comes back in one list.
     */
    List<PersonUserDefinedField> getUserDefinedFieldList();
}
