package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.util.AesUtil;
import com.lanlavo.common.util.Base64ImageUtil;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.EncryptionUtils;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.car.dao.CarDao;
import com.lanlavo.obms.car.domain.ExportVehicleListRecord;
import com.lanlavo.obms.passagerule.domain.OrgCodeNameInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PassageRulePersonLimitBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonOrgBaseInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FacePictureDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.EntranceVehicleGroup;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.ParkingSpaceQuota;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CarVo;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.service.PersonOrganizationService;
import com.lanlavo.obms.syscode.dao.SysCodeDao;
import com.lanlavo.obms.syscode.domain.SysCodeBean;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonServiceImpl extends BaseServiceImpl<Person> implements PersonService {

	@Resource
	private PersonDao personDao;
	@Resource
	private FacePictureDao facePictureDao;
    @Resource
    private CarDao carDao;
	@Resource
	private SysCodeDao sysCodeDao;
	@Resource
	private BrmsClient brmsClient;

    @Resource
    private PassageRuleService passageRuleService;
    @Resource
    private PersonOrganizationService personOrganizationService;


	/**
	 * Shared by all instances; maps nationality item codes to their i18n keys.
	 */
	public static Map<String, String> countryIdNameI18n = new HashMap<>();

      /**
     * Add dept authority, calc the passageRuleInfo relationship
     * **/
    @Override
    public void updatePersonPassageRuleResourceInfo(Person person, Person dbPerson, boolean isCheckLimit) {
        // A null person is a no-op and leaves no relations set.
        if (null == person) return;

        // New person or assigning to new department, need to inherit the org passage rule info
        List<String> orgCodes = PersonOrgUtil.splitOrgWithColon(person.getOrgCodes());
        List<PassageRuleResourceInfo> ruleInfos =
                passageRuleService.getRuleInfoWithResourceCodes("3", orgCodes);

        List<PersonPassageRuleRelation> allPassageRuleRelation = new ArrayList<>();
        List<String> orgRuleIds = new ArrayList<>();
        if (!org.springframework.util.CollectionUtils.isEmpty(ruleInfos)) {
            for (PassageRuleResourceInfo resourceInfo : ruleInfos) {
                // A rule bound to several of the person's orgs yields only one inherited relation.
                if (!orgRuleIds.contains(resourceInfo.getRuleId())) {
                    orgRuleIds.add(resourceInfo.getRuleId());
                    PersonPassageRuleRelation relation = new PersonPassageRuleRelation(person.getPersonId(), person.getFirstName(), resourceInfo.getRuleId());
                    relation.setInherited(TrueFalse.TRUE.getStrCode());
                    allPassageRuleRelation.add(relation);
                }
            }
        }
        // This stays empty for a new person or an unchanged org set, so no direct relation is
        // filtered out on that account.
        List<String> oldPersonOrgRuleIds = new ArrayList<>();
        if (null != dbPerson) {
            List<String> dbOrgCodes = PersonOrgUtil.splitOrgWithColon(dbPerson.getOrgCodes());
            // Person is transfered from one org to another
            if ((orgCodes.size() != dbOrgCodes.size()) || !orgCodes.containsAll(dbOrgCodes)) {
                List<PassageRuleResourceInfo> oldPersonOrgRuleInfos = passageRuleService.getRuleInfoWithResourceCodes("3", dbOrgCodes);
                if (!org.springframework.util.CollectionUtils.isEmpty(oldPersonOrgRuleInfos)) {
                    oldPersonOrgRuleIds = oldPersonOrgRuleInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toList());
                }
            }
        }

        //Calc persons direct passage rule bind records
        Cache passageRuleCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
        List<PersonPassageRuleRelation> passageRuleRelation = person.getPersonPassageRuleRelations();
        if (!org.springframework.util.CollectionUtils.isEmpty(passageRuleRelation)) {
            List<String> personMaxRuleName = new ArrayList<>();
                //  persons direct passage rule bind records will not be covered by dept bind info.
            for (PersonPassageRuleRelation relation : passageRuleRelation) {
                // A direct relation is kept only if its rule is not inherited from a current org
                // and not bound to an org the person just left. Relations for a left org's rules
                // are therefore dropped, not turned into direct bindings.
                if (!orgRuleIds.contains(relation.getRuleId())
                        && !oldPersonOrgRuleIds.contains(relation.getRuleId())) {
                    relation.setInherited(TrueFalse.FALSE.getStrCode());
                    allPassageRuleRelation.add(relation);
                    //Check rule bind person size
                    if(passageRuleCache != null) {
                        PassageRuleInfo ruleInfo = (PassageRuleInfo)passageRuleCache.get(relation.getRuleId());
                        if(ruleInfo != null && !CollectionUtils.isEmpty(ruleInfo.getPersonIds())) {
                            List<String> personIds = ruleInfo.getPersonIds();
                            // A rule that already has 1000 direct persons rejects one more, but a
                            // person already on that rule can be saved again without tripping the
                            // limit. A rule with no direct persons is never checked.
                            if((!personIds.contains(person.getPersonId())) && personIds.size() >= 1000) {
                                personMaxRuleName.add(ruleInfo.getRuleName());
                            }
                        }
                    }
                }
            }
            // Every over-limit rule name is collected before throwing, so the error lists them
            // all. The person's relations are only replaced below, so on failure they stay as the
            // caller passed them.
            if(!personMaxRuleName.isEmpty()) {
                Map<String, List<String>> map = new HashMap<>();
                map.put("accessRules", personMaxRuleName);
                throw new BusinessException(ReturnCode.RULE_DIRECT_BINDING_PERSON_COUNT_MAX, map);
            }
        }
        // The caller's relation list is replaced: inherited relations come first, then the kept
        // direct ones. Direct relations matching an inherited rule are no longer present.
        person.setPersonPassageRuleRelations(allPassageRuleRelation);

    }

    @Override
    public PassageRulePersonLimitBo analysisPassageRulePersonLimit(String personId) {
        Cache passageRuleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
        Set<String> distinctPersonIds = new HashSet<>();
        Set<String> distinctOrgCodes = new HashSet<>();
        Set<String> distinctPersonIdsWithLift = new HashSet<>();
        Set<String> distinctOrgCodesWithLift = new HashSet<>();

        // Works on a snapshot of the cached rules, so rules added during the count are not
        // included.
        List<PassageRuleInfo> passageRuleInfos = (List<PassageRuleInfo>)passageRuleInfoCache.values().stream().map(p -> (PassageRuleInfo)p).collect(Collectors.toList());
        if(!CollectionUtils.isEmpty(passageRuleInfos)) {
            for(PassageRuleInfo ruleInfo : passageRuleInfos) {
                List<String> directPersonIds = ruleInfo.getPersonIds();
                List<String> orgs = new ArrayList<>();
                if(CollectionUtils.isNotEmpty(ruleInfo.getOrgs())) {
                    orgs = ruleInfo.getOrgs().stream().map(OrgCodeNameInfo::getOrgCode).collect(Collectors.toList());
                }

                // Only point type 1 counts toward the door limit; every other type counts toward
                // the lift limit.
                if(ruleInfo.getPointType() == 1) { //Compute control rule and lift rule separately
                    if(!CollectionUtils.isEmpty(directPersonIds)) {
                        distinctPersonIds.addAll(directPersonIds);
                    }
                    if(!CollectionUtils.isEmpty(orgs)) {
                        distinctOrgCodes.addAll(orgs);
                    }
                }else{
                    if(!CollectionUtils.isEmpty(directPersonIds)) {
                        distinctPersonIdsWithLift.addAll(directPersonIds);
                    }
                    if(!CollectionUtils.isEmpty(orgs)) {
                        distinctOrgCodesWithLift.addAll(orgs);
                    }
                }
            }// end for
        }
        //Calc persons of Dept
        if(!CollectionUtils.isEmpty(distinctOrgCodes)) {
            List<String> orgPersonIds = personDao.getPersonIdsByOrgCodes(new ArrayList<>(distinctOrgCodes));
            if(!CollectionUtils.isEmpty(orgPersonIds)) {
                distinctPersonIds.addAll(orgPersonIds);
            }
        }
        if(!CollectionUtils.isEmpty(distinctOrgCodesWithLift)) {
            List<String> orgPersonIds = personDao.getPersonIdsByOrgCodes(new ArrayList<>(distinctOrgCodesWithLift));
            if(!CollectionUtils.isEmpty(orgPersonIds)) {
                distinctPersonIdsWithLift.addAll(orgPersonIds);
            }
        }

        PassageRulePersonLimitBo passageRulePersonLimitBo = new PassageRulePersonLimitBo();
        int doorPersonMaxCount = brmsClient.getPassageRuleDoorPersonMaxCount();
        int liftPersonMaxCount = brmsClient.getPassageRuleLiftPersonMaxCount();
        passageRulePersonLimitBo.setDoorRuleLimit(doorPersonMaxCount);
        passageRulePersonLimitBo.setLiftRuleLimit(liftPersonMaxCount);
        // Remaining can go negative: a limit of 1000 with 1003 distinct persons gives -3.
        passageRulePersonLimitBo.setDoorRuleRemain(doorPersonMaxCount - distinctPersonIds.size());
        passageRulePersonLimitBo.setLiftRuleRemain(liftPersonMaxCount - distinctPersonIdsWithLift.size());
        // True only for a non-empty id already counted, so saving that person again does not need
        // a free slot.
        passageRulePersonLimitBo.setDoorRuleUpdate(StringUtils.isNotEmpty(personId) && distinctPersonIds.contains(personId));
        passageRulePersonLimitBo.setLiftRuleUpdate(StringUtils.isNotEmpty(personId) && distinctPersonIdsWithLift.contains(personId));

        logger.debug("analysisPassageRulePersonLimit: " + passageRulePersonLimitBo);
        return passageRulePersonLimitBo;
    }
	
	@Override
	public List<ExportVehicleListRecord> getVehicleInfoByPersonIds(List<String> personIds) {
		if (CollectionUtils.isEmpty(personIds)) {
			return new ArrayList<>();
		}
		return carDao.selectExportVehicleInfoByPersonIds(personIds);
	}


	@Override
	public void batchUpdatePersonPic(List<Person> personList) {
		if (CollectionUtils.isEmpty(personList)) {
			return;
		}
		personDao.batchUpdatePersonPic(personList);
	}




    @Override
    public void batchUpdateDomainPerson(List<Person> personList) {
        if(CollectionUtils.isEmpty(personList)) {
            return;
        }
        personDao.batchUpdateDomainPerson(personList);
    }



	@Override
	public void batchUpdateFacePicture(List<FacePicture> facePicturesList) {
		if (CollectionUtils.isEmpty(facePicturesList)) {
			return;
		}
		logger.info("batchUpdateFacePicture : size = " + facePicturesList.size());
		// All existing pictures of each listed person are deleted before the insert, so a person's
		// pictures are replaced as a whole. Persons not in the list keep theirs. Inserting first
		// would delete the new rows.
		Set<String> personIdSet = facePicturesList.stream().map(FacePicture::getPersonId).collect(Collectors.toSet());
		facePictureDao.deleteByPersonIds(new ArrayList<>(personIdSet));
		facePictureDao.batchInsert(facePicturesList);
	}

    //Release import person task flag
    @Override
    public void relaseImportPersonTaskCache() {
        //delete import person task flag...
        Cache batchDeletePersonCache = CacheManager.getInstance().getCache(CacheName.BATCH_DELETE_PERSON_TASK);
        // Only the import flag key is removed; other entries in this cache are left alone.
        if(!batchDeletePersonCache.isEmpty() && batchDeletePersonCache.get("import_person_task_flag") != null) {
            batchDeletePersonCache.remove("import_person_task_flag");
        }
    }

    @Override
    public List<String> getPersonIdsByPersonIds(List<String> personIds) {
        return this.personDao.getPersonIdsByPersonIds(personIds);
    }

    @Override
    public List<String> getPersonByEmail(String email){
        return this.personDao.getPersonByEmail(email);
    }

    @Override
    public List<String> getPersonByEmailForVisitor(String email){
        return this.personDao.getPersonByEmailForVisitor(email);
    }

    @Override
    public List<Person> getPersonBaseInfoByEmail(String email){
        return this.personDao.getPersonBaseInfoByEmail(email);
    }

    @Override
    public List<String> getThirdPersonIds(List<String> personIds) {
        if (CollectionUtils.isEmpty(personIds)) {
            return new ArrayList<>();
        }
        return personDao.getThirdPersonIds(personIds);
    }

    @Override
    public List<String> getThirdPersonIdsBySourceIds(List<String> sourceIds) {
        if (CollectionUtils.isEmpty(sourceIds)) {
            return new ArrayList<>();
        }
        return personDao.getThirdPersonIdsBySourceIds(sourceIds);
    }

    @Override
    public Long getDeletePersonCount(Map<String, Object> map){
		return this.personDao.getDeletePersonCount(map);
	}

    @Override
    public Long getMoveAndDelPersonCount(Map<String, Object> map) {
        return this.personDao.getMoveAndDelPersonCount(map);
    }

    /**
     * Delete old face picture
     * **/
    @Override
    public void deleteOldFacePicForUpdate(Person dbPerson){
        // Only the stored image files are deleted; the list on dbPerson is left as it is.
        List<FacePicture> oldFacePictures = dbPerson.getFacePictures();
        if(!CollectionUtils.isEmpty(oldFacePictures)){
            oldFacePictures.forEach(e -> {
                if(!StringUtils.isEmpty(e.getFacePicture())){
                    Base64ImageUtil.deleteImage(e.getFacePicture());
                }
            });
        }
    }


    /**
     * Delete old palm vein picture
     * **/
    @Override
    public void deleteOldPalmVeinPicForUpdate(Person dbPerson){
        List<PalmVein> oldPalmVeinPictures = dbPerson.getPalmVeins();
        if(!CollectionUtils.isEmpty(oldPalmVeinPictures)){
            oldPalmVeinPictures.forEach(e -> {
                if(!StringUtils.isEmpty(e.getPicture())){
                    Base64ImageUtil.deleteImage(e.getPicture());
                }
            });
        }
    }

    @Override
    public List<Person> findByDbIds(List<Long> personIdList) {
        if (CollectionUtils.isNotEmpty(personIdList)) {
            return personDao.findByDbIds(personIdList);
        }

        // Empty or null input gives null rather than an empty list, unlike the other lookups here.
        return null;
    }
    @Override
    public void updatePersonAccessStateWithPersonId(String personId, String accessState){
        this.personDao.updatePersonAccessStateWithPersonId(personId,accessState);
    }

    @Override
    public List<ParkingSpaceQuota> getParkingLotQuotaByPersonId(List<String> personIdList) {
        if(CollectionUtils.isEmpty(personIdList))return new ArrayList<>();
        return personDao.getParkingLotQuotaByPersonId(personIdList);
    }

    @Override
    public List<String> findByIdNo(String idNo, Integer idType) {
        // Stored id numbers are matched by ciphertext, so the id is encrypted with the same cached
        // AES key and CV as on write. A different key or CV finds nothing.
        return personDao.findByIdNo(EncryptionUtils.encryptByAesCbc(idNo, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV()), idType);
    }

	@Override
	public void addNationality(Person person, Locale locale) {
		// The static map is filled once, on the first call that finds it empty. Later dictionary
		// changes are not picked up, and an empty dictionary result means the query runs again on
		// every call.
		if (countryIdNameI18n.size() == 0) {

			SysCodeBean queryBean = new SysCodeBean();
			queryBean.setItemType(com.lanlavo.commons.constants.Constants.DICT_TYPE_NATIONALITY);
			queryBean.setStat(1);
			List<SysCodeBean> sysCodeList = sysCodeDao.readSysCode(queryBean);
			for (SysCodeBean bean : sysCodeList) {
				// Every item name with this prefix is collapsed to the one key so they share one
				// bundle entry.
				if (StringUtils.isNotBlank(bean.getItemName()) && bean.getItemName().startsWith("dict.country.Palestinian")) {
					bean.setItemName("dict.country.Palestinian");
				}
				countryIdNameI18n.put(bean.getItemCode(), bean.getItemName());
			}
		}

		String i18nKey = countryIdNameI18n.get(person.getNationalityId());
		// A missing nationality id or an unmapped code falls back to the unknown-country key
		// rather than leaving the name empty.
		if (StringUtil.isEmpty(i18nKey)) {
			i18nKey = "dict.country.Unknow";
		}

		String nationality = ResourceBundleUtil.get(i18nKey, locale);
		person.setNationalityName(nationality);
	}


	@Override
	public List<Person> getVisitedPersonListForTpda(String personId, String personName) {
		List<Person> dbPersonList = personDao.getVisitedPersonListForTpda(personId, personName);
		if (!CollectionUtils.isEmpty(dbPersonList)) {
			dbPersonList.forEach(person -> {
				if (!StringUtil.isBlank(person.getOrgCodes())) {
					List<String> orgCodes = PersonOrgUtil.splitOrgWithColon(person.getOrgCodes());
					List<PersonOrgBaseInfo> orgBaseInfos = new ArrayList<PersonOrgBaseInfo>();
					// The org cache is tried first; the service is only queried on a cache miss.
					Cache orgCache = CacheManager.getInstance().getCache(CacheName.PERSON_ORG_OBJECT_PREFIX);
					for (String orgCode : orgCodes) {
						PersonOrganization personOrganization = (PersonOrganization) orgCache.get(orgCode);
						if (null == personOrganization) {
							personOrganization = personOrganizationService.getOrgNameByOrgCode(orgCode);
						}
						PersonOrgBaseInfo baseInfo = new PersonOrgBaseInfo();
						baseInfo.setOrgCode(orgCode);
						baseInfo.setOrgName(personOrganization.getOrgName());
						orgBaseInfos.add(baseInfo);
					}
					person.setOrgInfos(orgBaseInfos);
				}
			});
		}
		return dbPersonList;
	}


	private static List<EntranceVehicleGroup> getEntranceVehicleGroups(CarVo carVo) {
		EntranceVehicleGroup entranceVehicleGroup = new EntranceVehicleGroup();

		entranceVehicleGroup.setParkingLotId(carVo.getParkingLotId());
		entranceVehicleGroup.setEntranceLongTerm(carVo.getEntranceLongTerm());
		entranceVehicleGroup.setEntranceStartTime(String.valueOf(Long.parseLong(carVo.getEntranceStartTime()) / 1000));
		entranceVehicleGroup.setEntranceEndTime(String.valueOf(Long.parseLong(carVo.getEntranceEndTime()) / 1000));
		List<String> groupIds = new ArrayList<>();
		groupIds.add(carVo.getEntranceGroupId());
		entranceVehicleGroup.setEntranceGroupIds(groupIds);

		List<EntranceVehicleGroup> groups = new ArrayList<>();
		groups.add(entranceVehicleGroup);

		return groups;
	}

}
