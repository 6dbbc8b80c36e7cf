/*
 * Declares the person service contract on top of BaseService<Person>, so implementations inherit
 * its generic operations and add person-specific ones. The methods fall into a few groups: cache
 * refreshes, write operations that take a PersonOperateSourceEnum or commit themselves,
 * validations that return a ReturnCode, export and template builders driven by Locale and time
 * bounds, and id-list lookups that return Person, AuthorityPerson or plain id strings. Callers
 * reach all of these through this interface, so any change to a signature must be made in each
 * implementation as well.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.service;

import com.lanlavo.base.page.Page;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.base.service.BaseService;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.obms.accesscontrol.domain.ExtractPerson;
import com.lanlavo.obms.car.domain.ExportVehicleListRecord;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PassageRulePersonLimitBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonCardBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonChangeBo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.ParkingSpaceQuota;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonBean;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CardBatchAddVO;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.RepeatOrExistCardsCarsVo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 
 * <p>Title: PersonService</p>
 * <p>Description:人员的service接口</p>
 */
public interface PersonService extends BaseService<Person> {

	/**
	 * 包含缓存的获取人员信息
	 *
	 * @param id
	 * @return
	 */
	PersonInfo getPerByIdWitchCache(String id);

	/**
	 * 获取有图片的人员信息
	 *
	 * @param pageRequest
	 * @return
	 */
    Page<Person> getPicPage(PageRequest pageRequest);

    /**
     * 批量转移到其他组
     *
     * @param bo
     */
    boolean batchMoveToGroup(PersonChangeBo bo);

    /**
     * 批量添加卡（电子凭证）
     *
     * @param bo
     */
    ResponseInfo<CardBatchAddVO> batchAddCard(PersonCardBo bo);

    /**
     * 保存人员其他信息
     *
     * @param person
     * @param operateSourceEnum
     */
    void savePersonOtherInfo(Person person, PersonOperateSourceEnum operateSourceEnum);

    /**
     * 批量保存，并且提交
     * @param personList
     * @param operateSourceEnum
     */
    boolean batchSavePersonWithCommit(List<Person> personList, PersonOperateSourceEnum operateSourceEnum);

    /**
     * 批量保存人员其他信息
     *
     * @param personList
     */
    void batchSavePersonOtherInfo(List<Person> personList);

    /**
     * 删除人员信息，传入标记,根据状态标记修改
     *
     * @param personIdList
     * @param operateSourceEnum
     */
    void deletePersonOtherInfo(List<String> personIdList, PersonOperateSourceEnum operateSourceEnum);

    /**
     * 根据ecos人员库修改人员的基础信息
     *
     * @param person
     */
    void updatePersonBaseByEcos(Person person);

    /**
     * 保存人员,执行完保存动作后提交，添加日志
     *
     * @param person
     */
    boolean savePersonWithCommit(Person person, PersonOperateSourceEnum operateSourceEnum);

    /**
     * 根据组id的集合查询人员id
     *
     * @param groupIds
     * @return
     */
    List<String> getPersonIdsByOrgCodes(List<String> groupIds);

    /**
     * 根据orgCode计算总人数
     *
     * @param orgCode
     * @return
     */
    int getPersonCountByOrgCode(String orgCode);

    /**
     * 批量删除，执行完删除动作后提交，并且写日志
     *
     * @param personIds
     */
    boolean batchDeleteWithCommit(List<String> personIds);

    /**
     * 删除人员信息
     *
     * @param personIds
     * @param operateSourceEnum
     */
    void deletePersonOtherInfoForUpdate(List<String> personIds, PersonOperateSourceEnum operateSourceEnum);

    /**
     * 通行规则校验
     *
     * @param person
     * @return
     */
    ReturnCode validPassageRule(Person person);

    /**
     * 通行权限具体校验新增person
     *
     * @param person
     * @return
     */
    ReturnCode validAddPerson(Person person, RepeatOrExistCardsCarsVo repeatOrExistCardsCars, String orgCode);

    /**
     * 通行权限校验修改person
     *
     * @param person
     * @param newPerson
     * @return
     */
    ReturnCode validUpdatePerson(Person person, Person newPerson, RepeatOrExistCardsCarsVo repeatOrExistCardsCars);

    /**
     * 根据人员编号查询人员id
     *
     * @param personCode
     * @return
     */
    String getPersonId(String personCode);

    /**
     * 根据人员编号查询人员基本信息
     */
    Person findByPersonId(String personCode);

    /**
     * Takes only person ids, unlike updateCache and updatePersonInfosCache, which receive whole
     * Person objects.
     */
    void updatePersonCache(List<String> personIds);

    /**
     * Takes PersonInfo, the same type that getPerByIdWitchCache returns, rather than a list of
     * ids.
     */
    void updateSipIdCache(List<PersonInfo> personInfos);

    /**
     * 获取人员批量导入模板文件对象
     *
     * @param createTitle
     * @param startTime
     */
	File getExportPersonTemplateFile(String createTitle, int startTime, int endTime, Locale locale);

	/**
	 * This overload drops the title and adds rootDir; startTime and endTime stay int values, as in
	 * the first overload.
	 */
	File getExportPersonTemplateFile(int startTime, int endTime, Locale locale, String rootDir);

    /**
     * 人员批量导入,获取导出人员数据
     *
     * @param extractPersonPage
     * @param locale
     * @return
     */
    List<List<String>> getExtractPersonExportData(List<ExtractPerson> extractPersonPage, Locale locale, String language, String countryCode, Timezone timezone);

    /**
     * 分页获取有人脸图片的人员列表
     *
     * @param pageRequest
     * @return
     */
    List<Person> getFacePersonPage(Map<String, Object> pageRequest);

    /**
     * 分页获取有人脸图片的人员数目
     *
     * @param pageRequest
     * @return
     */
    Long getFacePersonCount(Map<String, Object> pageRequest);

    /**
     * 获取异常的人脸人员列表
     *
     * @param pageRequest
     * @return
     */
    List<PersonBean> getErrorFacePersonPage(Map<String, Object> pageRequest);

    /**
     * Takes doorLvIds alongside the same Map-based paging parameters as getErrorFacePersonPage,
     * but returns Person rather than PersonBean.
     */
    List<Person> findErrorPersonList(List<String> doorLvIds, Map<String, Object> pageRequest);


    /**
     * 获取已修改的人员摘要列表
     *
     * @param pageRequest
     * @return
     */
    List<Person> getSummaryPage(PageRequest pageRequest);

    /**
     * 按照人员id范围获取人员（人像文件）
     *
     * @param pageRequest
     * @return
     */
    List<Person> getPersonRange(Map<String, Object> pageRequest);


    /**
     * Shares the int t111 parameter with both findPersonByIds overloads.
     */
    List<Person> findPersonByPage(PageRequest pageRequest, int t111);

    /**
     * The parameter is named cardIds, but the result is a list of Person; the three-argument
     * overload below adds a List<Person>.
     */
    List<Person> findPersonByIds(List<String> cardIds, int t111);

    /**
     * Returns AuthorityPerson rather than Person for the given person ids.
     */
    List<AuthorityPerson> findAuthorityPersonsByIds(List<String> personIds);

    /**
     * searchCondition is an int and personType a String; findPersonInfoByIdsWithAuthority also
     * takes an int searchCondition.
     */
    List<Person> findPersonByIdAndPointType(List<String> personIds, int searchCondition, String personType);

    /**
     * Extends the two-argument overload with a List<Person> named cameraInfoByUrl.
     */
    List<Person> findPersonByIds(List<String> cardIds, int t111, List<Person> cameraInfoByUrl);

    /**
     * 获取人员导入失败数据
     *
     * @param extractPersonPage
     * @param locale
     * @return
     */
    List<List<String>> getExtractPersonAddFailData(List<ExtractPerson> extractPersonPage, Locale locale);

    /**
     * 根据SipId获取人员
     *
     * @param sipIds
     * @return
     */
    List<Person> findPersonBySipIds(List<String> sipIds);

    /**
     * 获取所有开门密码
     *
     * @return
     */
    List<String> getAllOpenDoorPassword();

    /**
     * 添加验证
     *
     * @param person
     * @param locale
     * @return
     */
    ReturnCode validAddPersonGroupInfo(Person person, Locale locale, int nationality);

    /**
     * 更新缓存
     * @param persons
     */
    void updateCache(List<Person> persons);

    /**
     * 批量删除
     * @param personIdList
     */
    void batchDeleteByPersonIdList(List<String> personIdList);

    /**
     * 更新人员信息缓存
     * @param personInfos
     */
    void updatePersonInfosCache(List<Person> personInfos);

    /**
     * Takes one String named orgCodes and returns an int count; countVehicleByOrgCodes has exactly
     * the same shape.
     */
    int countPersonByOrgCodes(String orgCodes);

    /**
     * Same String-in, int-out shape as countPersonByOrgCodes.
     */
    int countVehicleByOrgCodes(String orgCodes);

    /**
     * Has the same parameter and return types as findPersonBySipIds; only the name tells the two
     * apart.
     */
    List<Person> findUnBlindPersonBySipIds(List<String> sipIds);

    /**
     * Takes an organ name as a String and returns an int.
     */
    int getRemoting(String organName);

    /**
     * Combines old and new access id lists, two int values named inAccess and t1, and a free-form
     * params map; the next method returns Long ids for a similar condition instead of Person
     * objects.
     */
    List<Person> getAccessAuthorizePersonsByCondition(List<String> oldAccessInfoIds, List<String> newAccessId, int inAccess, int t1, Map<String, Object> params);

    /**
     * Returns numeric Long ids, while every other id lookup here returns String ids.
     */
    List<Long> getAccessAuthorizePersonIdsByCondition(List<String> newPersonIds, List<String> newAccessIds, Map<String, Object> params);

    /**
     * Returns nothing, so a caller sees its effect only through side effects, such as changes made
     * to the passed Person.
     */
    void getPassageRuleInfoDetail(Person person);

    /**
     * Returns an int rather than a boolean for the whole id list.
     */
    int isPersonExist(List<String> personIds);

    /**
     * Takes the new Person, the old Person and an isDelete boolean in a single call.
     */
    void updatePersonPassageRuleResourceInfo(Person person, Person oldPerson, boolean isDelete);

    /**
     * Returns ExportVehicleListRecord rows, the car-domain export type, for the given person ids.
     */
    List<ExportVehicleListRecord> getVehicleInfoByPersonIds(List<String> personIds);

    /**
     * Batch update over Person objects that returns nothing; the caller gets no per-item result.
     */
    void batchUpdatePersonPic(List<Person> personList);

    /**
     * Same List<Person>-in, void-out shape as batchUpdatePersonPic.
     */
    void batchUpdateDomainPerson(List<Person> personList);

    /**
     * Takes FacePicture records rather than Person objects.
     */
    void batchUpdateFacePicture(List<FacePicture> facePictureList);

    /**
     * Takes no arguments and returns nothing, so it can act only on state held by the
     * implementation.
     */
    void relaseImportPersonTaskCache();

    /**
     * Accepts a list of person ids and returns String ids.
     */
    List<String> getPersonIdsByPersonIds(List<String> personIds);

    /**
     * Returns String ids for one email; the ForVisitor variant below has the same signature.
     */
    List<String> getPersonByEmail(String email);

    /**
     * Same String-in, List<String>-out signature as getPersonByEmail.
     */
    List<String> getPersonByEmailForVisitor(String email);

    List<Person> getPersonBaseInfoByEmail(@Param("email") String email);

    /**
     * Looks up third person ids from person ids; the next method does the same from source ids.
     */
    List<String> getThirdPersonIds(List<String> personIds);

    /**
     * Same List<String>-in, List<String>-out shape as getThirdPersonIds.
     */
    List<String> getThirdPersonIdsBySourceIds(List<String> sourceIds);

    /**
     * Returns a boxed Long count taken from a free-form params map.
     */
    Long getDeletePersonCount(Map<String, Object> params);

    /**
     * Same Map-in, Long-out shape as getDeletePersonCount.
     */
    Long getMoveAndDelPersonCount(Map<String, Object> params);

    /**
     * 删除旧的人脸图片
     * @param oldPerson
     */
    void deleteOldFacePicForUpdate(Person oldPerson);

    /**
     * 删除旧的掌静脉图片
     * @param oldPerson
     */
    void deleteOldPalmVeinPicForUpdate(Person oldPerson);

    /**
     * Combines an id list, an int searchCondition, an existing Person list and a boolean.
     */
    List<Person> findPersonInfoByIdsWithAuthority(List<String> personIds, int searchCondition, List<Person> personlist, boolean b);

    /**
     * Takes String ids and returns Person objects.
     */
    List<Person> findPersonAuthorityInfo(List<String> ids);

    /**
     * Takes Long database ids, unlike the lookups that take String person ids.
     */
    List<Person> findByDbIds(List<Long> personDbIds);

    /**
     * Acts on a single personId together with a sipUrl string.
     */
    void updatePersonAccessStateWithPersonId(String personId, String sipUrl);

    /**
     * Returns ParkingSpaceQuota entries for a list of person ids.
     */
    List<ParkingSpaceQuota> getParkingLotQuotaByPersonId(List<String> personIds);

    List<String> findByIdNo(@Param("idNo") String idNo, @Param("idType") Integer idType);

    /**
     * Returns nothing and takes the Person together with a Locale.
     */
    void addNationality(Person person, Locale locale);

    /**
     * 获取指定时间段内的访客人员
     *
     * @return
     */
	List<Person> getVisitedPersonListForTpda(String beginTime, String endTime);

    /**
     * Turns the String passRuleLimit into a PassageRulePersonLimitBo.
     */
    PassageRulePersonLimitBo analysisPassageRulePersonLimit(String passRuleLimit);

    /**
     * 基本信息转xo
     *
     * @param person
     * @return
     */
    PersonXo convertPerson(Person person);

    /**
     * 权限校验
     *
     * @param personXo
     * @param userId
     * @param modifyFlag     是否修改模式
     */
    void checkUserFunction(PersonXo personXo, Long userId, Boolean modifyFlag);

    /**
     * Takes an existing map of the same type that it returns, plus a viewOrder string.
     */
    Map<String, List<PersonPassageRuleRelation>> getPersonPassageRuleRelationMap(List<String> personIds, Map<String, List<PersonPassageRuleRelation>> existedPersonPassageRelationMap, String viewOrder);
}
