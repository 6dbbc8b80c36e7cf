package com.lanlavo.obms.restapi.api.v1s1.person.dao;

import com.lanlavo.base.dao.MyBatisDao;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.obms.person.domain.BatchDeletePersonsInfo;
import com.lanlavo.obms.person.domain.PersonDoorRight;
import com.lanlavo.obms.person.domain.PersonFaceRepository;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RepositoryPersonCountInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceRepositoryBean;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.ParkingLotQuota;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.ParkingSpaceQuota;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonBean;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CarVo;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Map;

/**
 * Persons (table person) and what hangs on them: face repositories (person_face_repository), door rights
 * (person_door_right), cars (car, car_group_rel) and parking quotas (person_parking_quota). Tel, email and
 * id number are stored as cipher text.
 */
public interface PersonDao extends MyBatisDao<Person, Long> {

    int insert(Person person);

    int update(Person person);

    /**
     * Writes what a face comparison group keeps of a person: names, gender, id, nationality, birthday,
     * picture and enable flags.
     */
    int updateFromFace(Person person);

    /**
     * Writes the base information of a person: names, gender, tel, email and remark.
     */
    int updatePersonBaseByEcos(Person person);

    int batchInsertAll(@Param("list") List<Person> personList);

    /**
     * Sets the main and all organizations of each person; the number of persons found.
     */
    int batchMoveToGroup(@Param("list") List<Person> personList);

    /**
     * Cards, fingerprints, face pictures, face features and palm veins each have their own
     * deleteByPersonIds.
     */
    int batchDeleteByPersonIdList(@Param("personIds") List<String> personIds);

    /**
     * One validity window is written to every person of the list.
     */
    int updateExpireTimeById(@Param("personIds") List<String> personIds, @Param("startTime") Long startTime,
                             @Param("endTime") Long endTime);

    /**
     * The same card count is written to every person given.
     */
    int updateCardNumById(@Param("personIds") List<String> personIds, @Param("cardNum") int cardNum);

    int batchUpdatePersonPic(@Param("list") List<Person> personList);

    /**
     * Writes the names, gender and organizations of persons coming from another domain.
     */
    int batchUpdateDomainPerson(@Param("list") List<Person> personList);

    /**
     * An access state of "1" makes Authority2ndUserBuilder send the user and its cards frozen.
     */
    int updatePersonAccessStateWithPersonId(@Param("personId") String personId, @Param("accessState") String accessState);

    /**
     * A page of persons with their pictures; filter "ids" (person ids).
     */
    List<Person> getPersonsByPage(PageRequest pageRequest);

    /**
     * Number of persons matching the filters of getPersonsByPage, over all pages.
     */
    int countPersonsByPage(PageRequest pageRequest);

    /**
     * A page of persons ordered by row id; filter "orgCodeList" (persons in any of the organizations).
     */
    List<Person> getPersonPage(PageRequest pageRequest);

    /**
     * A page of persons with tel and email as stored; filters "orgCode" (persons in the organization) and
     * "searchKey" (part of the name or person id).
     */
    List<Person> getSummaryPage(PageRequest pageRequest);

    /**
     * "num" persons from row "startNo" on, of the organizations "orgCodeList" (and their children when
     * "containChild" is "1").
     */
    List<Person> getPersonRange(Map<String, Object> filters);

    /**
     * Persons of the face repository "faceComparisonGroupId", from row "startNo" on, at most "num".
     */
    List<Person> getFacePersonPage(Map<String, Object> filters);

    Long getFacePersonCount(Map<String, Object> filters);

    /**
     * Persons of the face repository "faceComparisonGroupId" whose face could not be issued (stat 3).
     */
    List<PersonBean> getErrorFacePersonPage(Map<String, Object> filters);

    /**
     * The persons of the ids, from row "startNo" on, at most "num".
     */
    List<Person> findErrorPersonList(@Param("personIds") List<String> personIds, @Param("filters") Map<String, Object> filters);

    List<Person> pureFindByIds(@Param("personIds") List<String> personIds);

    List<Person> findPersonInfoByIdsWithAuthority(@Param("personIds") List<String> personIds);

    /**
     * Person id, main organization and all organizations.
     */
    List<Person> getPersonOrgByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * sipId names a room; a room can have several persons, see getHouseHolderPersonId.
     */
    List<Person> findPersonBySipIds(@Param("sipIds") List<String> sipIds);

    /**
     * The persons of the rooms that are not bound to a user.
     */
    List<Person> findUnBlindPersonBySipIds(@Param("sipIds") List<String> sipIds);

    List<Person> findByDbIds(@Param("ids") List<Long> ids);

    List<Person> getPersonBaseInfoByEmail(@Param("email") String email);

    /**
     * Persons who were visited, matched by person id and part of the name (each when given).
     */
    List<Person> getVisitedPersonListForTpda(@Param("personId") String personId, @Param("personName") String personName);

    /**
     * A page of the persons "personIds"; filter "searchKey" (part of the name or person id).
     */
    List<Person> getAccessAuthorizePersons(PageRequest pageRequest);

    /**
     * The person with cards, fingerprints, face pictures and face comparison groups.
     */
    Person findByPersonId(@Param("personId") String personId);

    /**
     * The persons whose main or other organizations are among the codes (not their children).
     */
    List<String> getPersonIdsByOrgCodes(@Param("orgCodes") List<String> orgCodes);

    /**
     * countPersonByOrgCodes counts persons below the code as well.
     */
    int getPersonCountByOrgCode(@Param("orgCode") String orgCode);

    /**
     * Persons whose organizations are the code or below it.
     */
    int countPersonByOrgCodes(@Param("orgCode") String orgCode);

    /**
     * Cars of the persons whose organizations are the code or below it.
     */
    int countVehicleByOrgCodes(@Param("orgCode") String orgCode);

    /**
     * The number of persons of each of the repositories, leaving out one person (when given).
     */
    List<RepositoryPersonCountInfo> getRepositoryPersonCount(@Param("excludePersonId") String excludePersonId,
                                                             @Param("groups") List<FaceComparisonInfo> groups);

    /**
     * Persons in any face repository.
     */
    int getAllFaceRepositoryPersonCount();

    int getAllFaceRepositoryPersonCountNotEqualsPersonId(@Param("personId") String personId);

    int isVisitorByPersonId(@Param("personId") String personId);

    /**
     * The householder among the persons of the room sipId.
     */
    String getHouseHolderPersonId(@Param("sipId") String sipId);

    String getPersonId(@Param("personId") String personId);

    /**
     * The row id, of the Long key type of MyBatisDao, not the person id string.
     */
    Long getIdWithPersonId(@Param("personId") String personId);

    /**
     * Loads the whole person cache; getPersonBaseInfoForCache loads only the persons given.
     */
    List<PersonInfo> getAllPersonBaseInfoForCache();

    /**
     * What the person cache keeps of the persons, with their face repositories.
     */
    List<PersonInfo> getPersonBaseInfoForCache(@Param("personIds") List<String> personIds);

    /**
     * What the person cache keeps of the persons of the rooms, leaving out the persons given.
     */
    List<PersonInfo> getPersonInfoBySipIdList(@Param("sipIds") List<String> sipIds, @Param("excludeIds") List<String> excludeIds);

    List<PersonFaceRepository> getAllPersonFaceRepositoryRelation();

    List<FaceComparison> pureFindFaceByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * groupId is a primitive long, so a null group cannot be passed.
     */
    List<PersonBean> getStatByPersonIds(@Param("groupId") long groupId, @Param("personIds") List<String> personIds);

    List<PersonDoorRight> pureFindPersonDoorRightByPersonIds(@Param("personIds") List<String> personIds);

    List<CarVo> pureFindCarByPersonIds(@Param("personIds") List<String> personIds);

    List<String> getAllOpenDoorPassword();

    /**
     * 1 when the person is bound to a user (can be reached remotely), else 0.
     */
    int getRemotingCount(@Param("personId") String personId);

    /**
     * Row ids of the persons "personIds" (see getAccessAuthorizePersons).
     */
    List<Long> getAccessAuthorizePersonIds(Map<String, Object> filters);

    /**
     * How many of the persons exist.
     */
    int isPersonExist(@Param("personIds") List<String> personIds);

    /**
     * Those of the ids that are persons.
     */
    List<String> getPersonIdsByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * Persons (no visitors) with the email, given as stored.
     */
    List<String> getPersonByEmail(@Param("email") String email);

    /**
     * Visitors with the email, given as stored.
     */
    List<String> getPersonByEmailForVisitor(@Param("email") String email);

    /**
     * Those of the ids that are third-party persons.
     */
    List<String> getThirdPersonIds(@Param("personIds") List<String> personIds);

    /**
     * Third-party persons of the ids in the third-party system.
     */
    List<String> getThirdPersonIdsBySourceIds(@Param("sourceIds") List<String> sourceIds);

    /**
     * Persons with the id number, given as stored, and id type.
     */
    List<String> findByIdNo(@Param("idNo") String idNo, @Param("idType") Integer idType);

    /**
     * Persons in the organizations "orgCodeList".
     */
    Long getDeletePersonCount(Map<String, Object> filters);

    /**
     * Persons of the ids "personIds" in the organizations "orgCodeList".
     */
    Long getMoveAndDelPersonCount(Map<String, Object> filters);

    List<ParkingSpaceQuota> getParkingLotQuotaByPersonId(@Param("personIds") List<String> personIds);

    /**
     * Stores persons read from devices (the person rows only).
     */
    int ExtractPersonBatchInsert(@Param("list") List<Person> personList);

    /**
     * Drops the persons' parking space quotas, in the parking lot when one is given.
     */
    int deleteParkingLotQuota(@Param("parkingLotId") String parkingLotId, @Param("personIds") List<String> personIds);

    /**
     * Number of persons allowed to log in to the devices.
     */
    int getAdminPersonCount();

    List<BatchDeletePersonsInfo> getDeletePersonInfosByPersonIds(@Param("personIds") List<String> personIds);

    /**
     * The face repositories the person is in.
     */
    List<Long> getFaceComparisonId(@Param("personId") String personId);

    /**
     * The ids among those given that belong to stored persons.
     */
    List<String> getIdWithPersonIds(@Param("personIds") List<String> personIds);

    /**
     * The persons' parking space quotas with the parking lot's name and its parent lot's name.
     */
    List<ParkingLotQuota> getParkingLotQuotas(@Param("personIds") List<String> personIds);

    /**
     * Number of persons in any of the organizations of orgCodeList (all persons without it).
     */
    int getPersonCount(Map<String, Object> filters);

    /**
     * A page of person ids, filtered as getPersonPage.
     */
    List<String> getPersonIdPage(PageRequest pageRequest);

    /**
     * The person ids from startNo on, num of them, filtered as getPersonRange.
     */
    List<String> getPersonIdRange(Map<String, Object> filters);

    List<FaceRepositoryBean> getRepositoryIdsByNames(@Param("names") List<String> names);
}
