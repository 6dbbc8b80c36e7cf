package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.enums.PersonSourceEnum;
import com.lanlavo.common.enums.SourceTypeEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.commons.business.BuzFunAuthEnum;
import com.lanlavo.commons.util.EnhancedBeanUtils;
import com.lanlavo.commons.util.ListUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.accesscontrol.domain.ExtractPerson;
import com.lanlavo.obms.accesscontrol.domain.ExtractPersonCard;
import com.lanlavo.obms.i18n.I18nUtil;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.AvailablePersonBo;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.user.service.UserService;

import jakarta.annotation.Resource;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonBizServiceImpl implements PersonBizService {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private BrmsClient brmsClient;

    @Resource
    private PersonService personService;

    @Resource
    private AuthorityTaskBuilder authorityTaskBuilder;

    @Resource
    private PersonDao personDao;
    
    @Resource
    private I18nUtil i18nUtil;
    
    @Resource
    private UserService userService;
    
    @Resource
    private ResourceRoleService resourceRoleService;

    @Resource
    private PassageRuleService passageRuleService;
    
    
    /**
     * Imports extracted persons into the platform in batches and returns "successPersonList"
     * (saved Person objects) and "failExtractPersonList" (ExtractPerson entries with a fail
     * reason). A batch that fails to save does not undo batches already committed.
     */
    @Override
    public Map<String,Object> saveExtractPerson(List<ExtractPerson> extractPersons,String personOrgCode,List<String> personOrgCodes, Locale locale,Long userId) {
        List<Person> successExtractPersonList = new ArrayList<>();
        List<ExtractPerson> failExtractPersonList = new ArrayList<>();
        
    	List<Long> roleIds = userService.getRoleIdByUserId(userId);
 	    List<String> functions = resourceRoleService.getMenuFunctionByRoleIds(roleIds);
     	
        // 单次导入人员大小不能超过可用授权人员数量
        AvailablePersonBo availablePersonCount = brmsClient.getPersonAvailableCount(extractPersons.size());
        // Only the first availableCount persons, in input order, are imported. The rest fail with
        // the limit message. For example, 120 persons with 100 available import the first 100 and
        // fail the last 20.
        if ( availablePersonCount.getAvailableCount()  < extractPersons.size()) {
            failExtractPersonList = extractPersons.subList( availablePersonCount.getAvailableCount(), extractPersons.size());
            String failReason =  MessageFormat.format(i18nUtil.getMessage("ac.person.import.exceed.limit", locale), brmsClient.getPersonMaxCount());
            for (ExtractPerson extractPerson : failExtractPersonList) {
            	extractPerson.setImportToPlatformFailReason(failReason);
            }
            extractPersons = extractPersons.subList(0, availablePersonCount.getAvailableCount());
        }

        boolean needDealAuthority = false;
        // Device authority is pushed only if at least one rule bound to these org codes has a
        // point. The loop stops at the first such rule.
        List<PassageRuleResourceInfo> resourceInfos = passageRuleService.getRuleInfoWithResourceCodes("3",personOrgCodes);
        if (!CollectionUtils.isEmpty(resourceInfos)) {
        	Iterator<PassageRuleResourceInfo> it = resourceInfos.iterator();
        	while(it.hasNext()) {
        		PassageRuleResourceInfo resourceInfo = it.next();
        		List<String> pointIds = passageRuleService.getPointIdsWithRuleId(resourceInfo.getRuleId());
        		if (!CollectionUtils.isEmpty(pointIds)) {
        			needDealAuthority=true;
        			break;
        		}
        	}
        }
        
        // remaining count of persons allowed to log in to devices
        int adminCount = personDao.getAdminPersonCount();
		// This is the login-device quota left across the platform. When it is zero or negative, no
		// imported person gets device login.
		int adminCountRest = Constants.PERSON_ENABLE_LOGINDEVICE_LIMIT - adminCount;

        // Each batch of up to 5000 persons is saved and committed on its own, so a failure marks
        // only that batch as failed.
        List<List<ExtractPerson>> splitExtractPersonList = ListUtils.splitList(extractPersons, 5000);
        for (List<ExtractPerson> list : splitExtractPersonList) {
        	List<Person> personList = new ArrayList<>();
    		List<Card> cardList = new ArrayList<Card>();
    		List<Fingerprint> fingerprintList = new ArrayList<Fingerprint>();
    		List<FacePicture> facePictureList = new ArrayList<FacePicture>();
    		List<PalmVein> palmVeinList = new ArrayList<PalmVein>();
	    	for (ExtractPerson extractPerson : list) {
	            Person person = new Person();
	            String personId = extractPerson.getPersonId();
	            person.setPersonId(personId);
	            if ( StringUtil.isBlank( extractPerson.getPersonName())) {
	                person.setFirstName(personId);
	            }else {
	                person.setFirstName(extractPerson.getPersonName());
	            }

	            person.setLastName("");
	            person.setZhName(extractPerson.getPersonName());
	            person.setEnName(extractPerson.getPersonName());
				person.setAccessType( null == extractPerson.getPersonType() ? 0 : extractPerson.getPersonType());
	            person.setGender(0);

	            //set personOrgCode
	            person.setOrgCode(personOrgCode);
	            // When no org code list is given, the single personOrgCode is used. After the
	            // first person the list is no longer empty, so this assignment runs once per call.
	            if (CollectionUtils.isEmpty(personOrgCodes)) {
	            	personOrgCodes = Collections.singletonList(personOrgCode);
	            }
	            person.setOrgCodes(PersonOrgUtil.mergerOrgWithColon(personOrgCodes));

				// Login permission goes to persons with authority 1, in input order, until the
				// remaining quota is used up. Later ones get 0 even if they asked for it.
				if ( extractPerson.getAuthority() == 1  && adminCountRest > 0 ) {
					person.setAllowLoginDevice( extractPerson.getAuthority() );
					adminCountRest -- ;
				}else{
					person.setAllowLoginDevice(0);
				}

	            person.setIdType(6);
	            person.setNationalityId("9999");
	            person.setGuestUseTimes(200);
	            person.setHouseholder(0);
	            person.setParkingSpaceNum(0);

	            person.setSource(PersonSourceEnum.PLAT_FORM.getIntCode());

	            // The validity runs from today 00:00:00 to the same date ten years on at 23:59:59.
	            // Milliseconds are not cleared, so both times keep the current millisecond.
	            Date now = new Date();
	            Calendar calendar = Calendar.getInstance();
				calendar.setTime(now);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				person.setStartTime(calendar.getTime());
				person.setStartTimeUTC(calendar.getTime().getTime());
				calendar.add(Calendar.YEAR, 10);
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				person.setEndTime(calendar.getTime());
				person.setEndTimeUTC(calendar.getTime().getTime());


	            // 导入卡片
	            List<ExtractPersonCard> extractPersonCards = extractPerson.getCards();
                // The card permission check comes before any card is built. cardList therefore
                // never holds cards of a person who is skipped here.
                if ( !CollectionUtils.isEmpty(extractPersonCards) ) {
                  // 导入卡片时，需要检验是否具有凭证维护权限
 	                if ( !functions.contains(BuzFunAuthEnum.PERSON_CREDENTIAL_MAINTENANCE.getFunctionPointCode())) {
 	                	// 无权限时，需要跳过该人员，并设置失败原因
 	                	extractPerson.setImportToPlatformFailReason(i18nUtil.getMessage("ac.person.credential.maintenance.error", locale));
 	                	failExtractPersonList.add(extractPerson);
 	                	// A skipped person is not added to personList, so none of that person's
 	                	// data is saved. They are reported only in the fail list.
 	                	continue;
 	                }
 	                
 	                List<Card> cards = new ArrayList<>();
		            // The first card with a non-empty number becomes the main card. Empty numbers
		            // are skipped and do not take the main flag.
		            boolean mainFlag = true;
		            for (ExtractPersonCard extractPersonCard : extractPersonCards) {
	                    if ( StringUtil.isEmpty( extractPersonCard.getCardNumber() )) {
	                        continue;
	                    }
	                    Card card = new Card();
	                    card.setPersonId(personId);
	                    card.setCardNo(extractPersonCard.getCardNumber());
	                    if (mainFlag){
		                    mainFlag = false;
                            card.setMainFlag(1);
                        }else{
	                        card.setMainFlag(0);
                        }
                        card.setDuressFlag( Constants.DURESS_CARD_TYPE.equals( extractPersonCard.getCardType()) ? 1 : 0 );

	                    cards.add(card);
	                    cardList.add(card);
	                }
		            person.setCards(cards);
	                person.setCardNum(cards.size());
	            }

	            // 导入指纹
	            List<Fingerprint> personFingerPts = new ArrayList<>();
	            // Credential permission is checked for fingerprints only when at least one
	            // fingerprint is present. Face pictures and palm veins are not checked.
	            if ( !functions.contains(BuzFunAuthEnum.PERSON_CREDENTIAL_MAINTENANCE.getFunctionPointCode())
	            		&& (!StringUtil.isEmpty(extractPerson.getFingerPt1()) 
	            		|| !StringUtil.isEmpty(extractPerson.getFingerPt2()) 
	            		|| !StringUtil.isEmpty(extractPerson.getFingerPt3()))) {
                	// 无权限时，需要跳过该人员，并设置失败原因
                	extractPerson.setImportToPlatformFailReason(i18nUtil.getMessage("ac.person.credential.maintenance.error", locale));
                	failExtractPersonList.add(extractPerson);
                	continue;
                }
	            // 胁迫指纹序号
	            Integer duressFingerPtIndex = extractPerson.getDuressFingerPtIndex();
	            if (!StringUtil.isEmpty(extractPerson.getFingerPt1())) {
	                Fingerprint personFpt1 = new Fingerprint();
	                personFpt1.setPersonId(personId);
	                // With no name given, the fingerprint is named after its slot number.
	                personFpt1.setName(StringUtil.isEmpty(extractPerson.getFingerPt1Name()) ? "1" : extractPerson.getFingerPt1Name());
	                personFpt1.setFingerprint(extractPerson.getFingerPt1());
	                // Every imported fingerprint is flagged as main, not only the first.
	                personFpt1.setMainFlag(1);
	                personFpt1.setDuressFlag(duressFingerPtIndex != null && duressFingerPtIndex == 1 ? 1 : 0);
	                personFingerPts.add(personFpt1);
	                fingerprintList.add(personFpt1);
	            }
	            if (!StringUtil.isEmpty(extractPerson.getFingerPt2())) {
	                Fingerprint personFpt2 = new Fingerprint();
	                personFpt2.setPersonId(personId);
	                personFpt2.setName(StringUtil.isEmpty(extractPerson.getFingerPt2Name()) ? "2" : extractPerson.getFingerPt2Name());
	                personFpt2.setFingerprint(extractPerson.getFingerPt2());
	                personFpt2.setMainFlag(1);
	                personFpt2.setDuressFlag(duressFingerPtIndex != null && duressFingerPtIndex == 2 ? 1 : 0);
	                personFingerPts.add(personFpt2);
	                fingerprintList.add(personFpt2);
	            }
	            if (!StringUtil.isEmpty(extractPerson.getFingerPt3())) {
	                Fingerprint personFpt3 = new Fingerprint();
	                personFpt3.setPersonId(personId);
	                personFpt3.setName(StringUtil.isEmpty(extractPerson.getFingerPt3Name()) ? "3" : extractPerson.getFingerPt3Name());
	                personFpt3.setFingerprint(extractPerson.getFingerPt3());
	                personFpt3.setMainFlag(1);
	                personFpt3.setDuressFlag(duressFingerPtIndex != null && duressFingerPtIndex == 3 ? 1 : 0);
	                personFingerPts.add(personFpt3);
	                fingerprintList.add(personFpt3);
	            }
	            person.setFingerprints(personFingerPts);
	            person.setFingerprintNum(personFingerPts.size());

	            List<FacePicture> personFacePictures = new ArrayList<>();
	            if (!StringUtils.isEmpty(extractPerson.getFacePicture1())) {
	                // Only the last path segment of the source is kept, so the picture is stored
	                // under headPic with its original file name.
	                String[] dirStrs = extractPerson.getFacePicture1().split("/");
	                // A failed copy, or a path that resolves outside the project path, is only
	                // logged. The picture record below is still created with the target path.
	                try {
	                    File faceFile = resolveUnderProjectPath("upload/obms/headPic/" + dirStrs[dirStrs.length - 1]);
	                    FileUtils.copyFile(resolveUnderProjectPath(extractPerson.getFacePicture1()), faceFile);
	                }catch (IOException e){
	                    logger.info("PersonBizServiceImpl saveExtractPerson IOException",e);
	                }
	                FacePicture personFacePicture = new FacePicture();
	                personFacePicture.setPersonId(extractPerson.getPersonId());
	                personFacePicture.setFacePicture("upload/obms/headPic/" + dirStrs[dirStrs.length - 1]);
	                personFacePictures.add(personFacePicture);
	                // Only picture 1 becomes the person's head picture. Picture 2 is stored under
	                // facePic as a face picture only.
	                person.setPersonPic(personFacePicture.getFacePicture());
					facePictureList.add(personFacePicture);
	            }
	            if (!StringUtils.isEmpty(extractPerson.getFacePicture2())) {
	                String[] dirStrs = extractPerson.getFacePicture2().split("/");
	                try {
	                    File faceFile = resolveUnderProjectPath("upload/obms/facePic/" + dirStrs[dirStrs.length - 1]);
	                    FileUtils.copyFile(resolveUnderProjectPath(extractPerson.getFacePicture2()), faceFile);
	                }catch (IOException e){
	                    logger.info("PersonBizServiceImpl saveExtractPerson IOException",e);
	                }
	                FacePicture personFacePicture = new FacePicture();
	                personFacePicture.setPersonId(extractPerson.getPersonId());
	                personFacePicture.setFacePicture("upload/obms/facePic/" + dirStrs[dirStrs.length - 1]);
	                personFacePictures.add(personFacePicture);
					facePictureList.add(personFacePicture);
	            }
	            person.setFacePictures(personFacePictures);
	            person.setEnableFlags("0000");

	            List<PalmVein> palmVeinPts = new ArrayList<>();
	            if (!StringUtils.isEmpty(extractPerson.getEigenValue1()))  {
	                PalmVein palmVein = new PalmVein();
	                palmVein.setPersonId(extractPerson.getPersonId());
	                // palmType follows the field suffix (1 or 2). Style 2 is used for the eigen
	                // values and style 1 for the infrared ones.
	                palmVein.setPalmType(1);
	                palmVein.setStyle(2);
	                palmVein.setFeature(extractPerson.getEigenValue1());
	                palmVein.setVersion(extractPerson.getVersion());
	                palmVeinPts.add(palmVein);
					palmVeinList.add(palmVein);
	            }
	            if (!StringUtils.isEmpty(extractPerson.getEigenValue2())) {
	                PalmVein palmVein = new PalmVein();
	                palmVein.setPersonId(extractPerson.getPersonId());
	                palmVein.setPalmType(2);
	                palmVein.setStyle(2);
	                palmVein.setFeature(extractPerson.getEigenValue2());
	                palmVein.setVersion(extractPerson.getVersion());
	                palmVeinPts.add(palmVein);
					palmVeinList.add(palmVein);
	            }
	            if (!StringUtils.isEmpty(extractPerson.getInfraredEigenValue1())) {
	                PalmVein palmVein = new PalmVein();
	                palmVein.setPersonId(extractPerson.getPersonId());
	                palmVein.setPalmType(1);
	                palmVein.setStyle(1);
	                palmVein.setFeature(extractPerson.getInfraredEigenValue1());
	                palmVein.setVersion(extractPerson.getVersion());
	                palmVeinPts.add(palmVein);
					palmVeinList.add(palmVein);
	            }
	            if (!StringUtils.isEmpty(extractPerson.getInfraredEigenValue2())) {
	                PalmVein palmVein = new PalmVein();
	                palmVein.setPersonId(extractPerson.getPersonId());
	                palmVein.setPalmType(2);
	                palmVein.setStyle(1);
	                palmVein.setFeature(extractPerson.getInfraredEigenValue2());
	                palmVein.setVersion(extractPerson.getVersion());
	                palmVeinPts.add(palmVein);
					palmVeinList.add(palmVein);
	            }
	            person.setPalmVeinNum(palmVeinPts.size());
	            person.setPalmVeins(palmVeinPts);

	            personList.add(person);
	        }
	    	// personList holds only persons not skipped by the permission checks, and the
	    	// credential lists match it.
	    	boolean result = this.batchSaveExtractPersonWithCommit(personList, cardList, fingerprintList, facePictureList, palmVeinList);
            if (result) {
                successExtractPersonList.addAll(personList);
                // 更新缓存
                personService.updateCache(personList);
                
                // 下发设备,需要判断是否需要同步
	            if ( needDealAuthority) {
	        		List<AuthorityPerson> authorityPersonList = new ArrayList<>();
	        		// 获取授权点关联关系，供下面复制给每个人员
	        		personService.updatePersonPassageRuleResourceInfo(personList.get(0),null,false);
	        		List<PersonPassageRuleRelation> ruleRelationList = personList.get(0).getPersonPassageRuleRelations();
	        		personList.forEach( personItem -> {
		        		// Each person gets its own copy, so setting the person id does not change
		        		// the relations shared with other persons.
		        		List<PersonPassageRuleRelation> copyRuleRelationList = EnhancedBeanUtils.createAndCopyToList(ruleRelationList, PersonPassageRuleRelation.class);  
		        		copyRuleRelationList.forEach(ruleRelation -> {
		        			ruleRelation.setPersonId(personItem.getPersonId());
		        			ruleRelation.setPersonName(personItem.getEnName());
		        		});
		        		AuthorityPerson authorityPerson = new AuthorityPerson(personItem.getPersonId(), copyRuleRelationList);
			            authorityPersonList.add(authorityPerson);
		        	});
		            
		            if (!CollectionUtils.isEmpty(authorityPersonList)) {
		            	// The task id comes from System.nanoTime(), so it is unique only as far as
		            	// those readings differ.
		            	String taskId = String.valueOf(System.nanoTime());
		            	logger.info("import person from device,create authority task,personIds=" + authorityPersonList.stream().map(AuthorityPerson::getPersonId).collect(Collectors.toList()) + 
		        				",taskId=" + taskId);
		            	authorityTaskBuilder.createAddPersonTasks(authorityPersonList, taskId, 1, null,SourceTypeEnum.IMPORT_PERSON_FROM_DEVICE.getCode());
		            }
	            }
	            // 更新规则关联的人员数
				for (Person person : personList) {
					// personRuleIds combines direct and group rules as a set, so a rule reached
					// both ways adds only one to its count.
					Set<String> personRuleIds = new HashSet<>();
					Set<String> directRuleIds = new HashSet<>();
					if (!CollectionUtils.isEmpty(person.getPersonPassageRuleRelations())) {
						// 取人员直接关联的规则ID
						List<String> ruleIds = person.getPersonPassageRuleRelations().stream().map(PersonPassageRuleRelation::getRuleId).distinct().collect(Collectors.toList());
						if (!CollectionUtils.isEmpty(ruleIds)) {
							personRuleIds.addAll(ruleIds);
							directRuleIds.addAll(ruleIds);
						}
					}
					Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
					// 查询组的关联的规则ID
					if (!CollectionUtils.isEmpty(resourceInfos)) {
						personRuleIds.addAll(resourceInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toSet()));
					}
					for (String ruleId : personRuleIds) {
						// Rules missing from the cache are skipped. Their counts are not updated
						// here.
						PassageRuleInfo ruleInfo = (PassageRuleInfo) ruleInfoCache.get(ruleId);
						if (ruleInfo != null) {
							ruleInfo.setPersonCount(ruleInfo.getPersonCount() + 1);
							// Only direct rules record the person id. Group rules only get a
							// higher count.
							if (directRuleIds.contains(ruleId)) {
								List<String> personIds = ruleInfo.getPersonIds();
								if (CollectionUtils.isEmpty(personIds)) {
									personIds = new ArrayList<>();
								}
								personIds.add(person.getPersonId());
								ruleInfo.setPersonIds(personIds);
							}
							ruleInfoCache.put(ruleId, ruleInfo);
						}
					}
				}
            }else {
            	// Every person in the failed batch gets the save error, including those already
            	// given a permission fail reason.
            	String failReason = i18nUtil.getMessage("ac.person.sava.exception", locale);
            	for (ExtractPerson extractPerson : list) {
                	extractPerson.setImportToPlatformFailReason(failReason);
                }
                failExtractPersonList.addAll(list);
            }
        }
        
    	Map<String,Object> result = new HashMap<String,Object>();
    	result.put("successPersonList", successExtractPersonList);
    	result.put("failExtractPersonList", failExtractPersonList);

    	return result;
    }

    /**
     * Resolves a path under Constants.projectPath and rejects anything whose canonical form lies
     * outside it. Canonical form resolves ".." and symbolic links. Path.startsWith compares whole
     * name elements, so a sibling such as "base2" does not count as inside "base". projectPath is
     * joined without a separator, so it is expected to end with one.
     */
    private File resolveUnderProjectPath(String relativePath) throws IOException {
        File base = new File(Constants.projectPath).getCanonicalFile();
        File file = new File(Constants.projectPath + relativePath).getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath())) {
            throw new IOException("File is outside of project path: " + relativePath);
        }
        return file;
    }
    
}
