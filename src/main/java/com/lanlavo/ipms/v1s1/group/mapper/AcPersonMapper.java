package com.lanlavo.ipms.v1s1.group.mapper;

import com.lanlavo.ipms.v1s1.group.bean.AcPersonBean;

/**
 * Persons and person organizations as the vehicle import reads them.
 */
public interface AcPersonMapper {

    /**
     * The source of the person organization, see PersonSourceEnum.
     */
    String getPersonOrgSourceByCode(String orgCode);

    /**
     * One bean per person; its orgCodes hold every organization of that person.
     */
    AcPersonBean findByPersonId(String personId);
}
