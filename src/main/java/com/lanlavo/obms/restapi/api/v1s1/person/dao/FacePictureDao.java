package com.lanlavo.obms.restapi.api.v1s1.person.dao;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Set;

/**
 * Face pictures of persons (table face_picture).
 */
public interface FacePictureDao {

    int batchInsert(@Param("list") List<FacePicture> list);

    /**
     * Removes every face picture of the persons.
     */
    int deleteByPersonIds(@Param("personIds") List<String> personIds);

    List<FacePicture> findByPersonIds(@Param("personIds") List<String> personIds);

    List<Long> findIdByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * Row ids, as findIdByPersonIds gives them; other persons' pictures stay.
     */
    int deleteByIds(@Param("ids") List<Long> ids);

    /**
     * Those of the persons that have at least one.
     */
    Set<String> findPersonIdSetByPersonId(@Param("personIds") List<String> personIds);
}
