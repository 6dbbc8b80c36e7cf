package com.lanlavo.obms.restapi.api.v1s1.authority.dao;

import com.lanlavo.obms.passagerule.domain.TaskAnomalyInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureAccessInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureEntranceInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureLiftInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureFaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.PersonFailureFaceComparison;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Failed issues of persons to access-control devices (table authority_failure_record), failed face authorizations
 * (table authority_person_failure_face) and vehicle authorizations (table authority_person_failure_entrance).
 */
public interface AuthorityPersonFailureDao {

    /**
     * The persons among those given with a failed vehicle authorization.
     */
    List<String> getFailureEntranceInfosPersons(@Param("personIds") List<String> personIds);

    /**
     * The persons among those given with a failed face authorization, with the face repository.
     */
    List<PersonFailureFaceComparison> getFailureFaceComparisonInfosPersons(@Param("personIds") List<String> personIds);

    /**
     * The failed face authorizations of the persons, with their details.
     */
    List<AuthorityPersonFailureFaceComparisonInfo> getPersonFailureFaceComparisonInfos(@Param("personIds") List<String> personIds);

    /**
     * The failed vehicle authorizations of the persons, with their details.
     */
    List<AuthorityPersonFailureEntranceInfo> getPersonFailureEntranceInfos(@Param("personIds") List<String> personIds);

    /**
     * The persons with a failed issue to a device, among those given (all when null).
     */
    List<String> getFailureAccessPersons(@Param("personIds") List<String> personIds);

    /**
     * The failed issues of the persons, with the operation of the last task of the person on the device.
     */
    List<AuthorityPersonFailureAccessInfo> getPersonFailureAccessInfos(@Param("personIds") List<String> personIds);

    /**
     * The failed issues of the persons to devices of the (lift controller) category.
     */
    List<AuthorityPersonFailureLiftInfo> getPersonFailureLiftInfos(@Param("personIds") List<String> personIds,
                                                                   @Param("liftCategory") Integer liftCategory);

    List<TaskAnomalyInfo> getPersonTaskAnomaly(@Param("personIds") List<String> personIds);
}
