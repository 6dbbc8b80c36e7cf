package com.lanlavo.obms.restapi.api.v1s1.person.dao;

import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceEigen;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Face features of persons (table face_eigen), one a picture and algorithm version.
 */
public interface FaceEigenDao {

    /**
     * Inserts the features; a feature of the same person, picture and algorithm version is replaced.
     */
    int batchInsertOrUpdate(@Param("list") List<FaceEigen> list);

    /**
     * Drops the persons' features of every picture and algorithm version.
     */
    int deleteByPersonIds(@Param("personIds") List<String> personIds);

    List<FaceEigen> findByPersonIds(@Param("personIds") List<String> personIds);
}
