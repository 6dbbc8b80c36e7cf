/*
 * Declares person operations as abstract methods with no defaults, so all behaviour comes from the
 * class that implements the interface. The stored Person and the request-side PersonXo travel
 * together through addPerson, updatePerson and needUpdateAuthority, and a Locale goes to each
 * method that builds text for a user. The sheet methods share a picture directory, since
 * parseToPersonXoBeans, uploadPersonPic and uploadFacePic all take picDir, and the import and
 * export calls carry the acting userId.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.service;

import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.obms.accesscontrol.domain.ExtractPerson;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.mail.service.MailService;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.eventnotify.handler.visitor.PersonInfoEventNotify;
import com.lanlavo.obms.message.eventnotify.info.visitor.ExportMsgInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureListVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureStatusListVo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The person jobs that reach beyond the person tables: adding, changing and deleting persons together with their
 * devices, face repositories, vehicles and app accounts; importing and exporting them; their authorization failures.
 */
public interface PersonBizService {

    /**
     * sourceType is a primitive int here and in deletePersonsByPersonOrgCodes, so those two can
     * never receive null, while batchDeletePersons and updatePerson take an Integer that may be
     * null.
     */
    void addPerson(Person person, PersonXo personXo, int sourceType);

    List<String> batchDeletePersons(List<String> allPersonIdList, PersonOperateSourceEnum operateSourceEnum,
                                    String mode, String orgCode, String containChild, Integer sourceType);

    void updatePersonBaseByEcos(Person person, Person dbPerson);

    void deletePersonsByPersonOrgCodes(List<String> orgCodes, String mode, String orgCode, String containChild,
                                       PersonOperateSourceEnum personOperateSourceEnum, int sourceType);

    PersonFailureListVo getPersonFailureInfos(List<String> personIdList, int dataType, Locale locale);

    PersonFailureStatusListVo getPersonFailureStatus(List<String> personIdList, int dataType, Locale locale);

    /**
     * The result is an untyped map, so callers read it by key and cast each value.
     */
    Map<String, Object> saveExtractPerson(List<ExtractPerson> extractPersons, String personOrgCode,
                                          List<String> personOrgCodes, Locale locale, Long userId);

    void batchAddPerson(List<Person> personList);

    File getExportPersonTemplateFile(String fileName, int exportType, int productType, Locale locale, Long userId);

    /**
     * start and total arrive as strings, as do hasSub, isExportImage and exportRange, so any
     * parsing is left to the implementation; the method returns nothing, which leaves the notifier
     * and the message info as the arguments it can report through.
     */
    void exportPersonInfo(String fileName, List<String> orgCodeList, List<String> personIdList, String hasSub,
                          String password, String isExportImage, String exportRange, String start, String total,
                          Locale locale, String displayTimezoneOffset, PersonInfoEventNotify personExportEventNotify,
                          ExportMsgInfo importExportMsgVo, Timezone timeZone, List<String> authoritiedPersonOrgList,
                          Long userId);

    boolean validPersonInfoExcelTitle1(String[] titles, Integer productType, Locale locale);

    boolean validPersonInfoExcelTitle2(String[] titles, Integer productType, Locale locale);

    /**
     * saveRowList and failedDataList are handed in by the caller next to rowList, so the caller
     * keeps those lists and sees any change the implementation makes to them.
     */
    List<PersonXo> parseToPersonXoBeans(List<String[]> rowList, Integer dssType, List<String[]> saveRowList,
                                        List<List<String>> failedDataList, Locale locale, String picDir,
                                        boolean allFailFlag, Long userId);

    List<String> getFaceFailurePersonIds(List<String> personIdList);

    PersonInfo getPersonInfoByIdWithCache(String personId);

    List<Person> addBasePersons(List<Person> personList);

    void updatePerson(Person person, Person dbPerson, PersonXo personXo, Integer sourceType);

    void releaseBatchDeleteFlag();

    boolean needUpdateAuthority(PersonXo personXo, Person dbPerson);

    void autoRegisterVdpUser(Person person, PersonXo personXo, Locale locale);

    void processAlarmLocalCache(List<String> personIdList);

    void reissueFailurePersons(List<String> personIdList, String ruleId, int dataType);

    /**
     * Returns a boxed Boolean, unlike the boolean of the title checks, needUpdateAuthority and
     * checkFaceGroupChange, so a caller that unboxes the result depends on it not being null.
     */
    Boolean checkPersonIdFormat(String personIdStr);

    List<Long> findRolesByResource(String id, Integer type);

    boolean checkFaceGroupChange(Person dbperson, Person person);

    void notifyUserPersonDelete(List<String> allPersonIdList, List<String> successList, ObmsMessageTypeEnum typeEnum,
                                List<RolePersonListBo> data);

    List<RolePersonListBo> getRolePersonListByPersonIds(List<String> personIdList, Integer resourceType, Person person);

    List<RolePersonListBo> mergeRolePersonList(List<RolePersonListBo> firstList, List<RolePersonListBo> secondList,
                                               List<RolePersonListBo> thirdList);

    /**
     * Both picture uploads take an id, a picture cell and picDir and return a String; picDir is
     * the same kind of directory argument that parseToPersonXoBeans and PersonRepeat carry.
     */
    String uploadPersonPic(String personId, String facePicture, String picDir);

    String uploadFacePic(String personIdStr, String facePicture2, String picDir);

    File getExportPersonPictureTemplateFile(String fileName, Locale locale, Long userId);

    MailService.SendResult sendPersonVdpInfo(String password, String mailAddress, String vdpUserName, Locale locale);

    String generateQRCode(String fileName, String content, Boolean overGenerate);

    List<Person> getPersonOrgInfoByIds(List<String> checkPersonIds);

    Set<String> getComparisonGroupIds(PersonXo personXo);

    /**
     * authorizeIds are String values while unAuthorizeIds are Long values, so the two lists hold
     * ids of different types and cannot be swapped.
     */
    void comparisonGroupInfoDispatcher(Person dbPerson, Person person, List<String> authorizeIds,
                                       List<Long> unAuthorizeIds);
}
