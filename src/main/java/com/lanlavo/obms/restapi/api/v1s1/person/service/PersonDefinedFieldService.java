package com.lanlavo.obms.restapi.api.v1s1.person.service;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonUserDefinedField;

import java.util.List;

/**
 * The user defined person fields.
 */
public interface PersonDefinedFieldService {

    /**
     * The defined fields, by slot.
     */
    List<PersonUserDefinedField> getUserDefinedFieldList();
}
