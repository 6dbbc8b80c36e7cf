package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.constants.FileFormateEnum;
import com.lanlavo.common.util.Base64ImageUtil;
import com.lanlavo.common.util.CollectionFilterAndSortUtils;
import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.common.util.GlobalParamUtil;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.context.RequestContextHolder;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.CloudStorageUtils;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.ExportFileUtils;
import com.lanlavo.commons.util.FileUtil;
import com.lanlavo.commons.util.ImageValidatorUtils;
import com.lanlavo.commons.util.ListUtils;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.person.domain.PersonFaceRepository;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RepositoryPersonCountInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.CardDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.RepeatOrExistCardsCarsVo;
import com.sun.jna.Platform;

import jakarta.annotation.Resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonServiceImpl extends BaseServiceImpl<Person> implements PersonService {

	@Resource
	private PersonDao personDao;
	@Resource
	private CardDao cardDao;

	@Resource
	private BrmsClient brmsClient;

	/**
	 * Allows at most 5 cards and at most one duress card. Numbers repeated within the request are
	 * collected in existCardList but do not fail the check by themselves.
	 */
	private ReturnCode validCardNum(List<Card> cards, List<Card> dbCards, List<String> existCardList) {
		if (CollectionUtils.isEmpty(cards)) {
			return ReturnCode.Success;
		}
		if (cards.size() > 5) {
			return ReturnCode.Param_Error;
		}
		List<String> cardNumList = new ArrayList<String>();
		int duressNum = 0;
		for (Card card : cards) {
			if (Integer.valueOf(1).equals(card.getDuressFlag())) {
				++duressNum;
			}
			boolean hasRepeatCardInCards = cardNumList.contains(card.getCardNo());
			if (hasRepeatCardInCards) {
				existCardList.add(card.getCardNo());
			}
			cardNumList.add(card.getCardNo());
		}
		if (duressNum > 1) {
			return ReturnCode.Param_Error;
		}
		// The person's stored cards are taken out first so that keeping an existing number does
		// not count as a clash. List.remove drops only one occurrence per stored card: a request
		// of [A, A] against stored [A] still queries A and returns CARD_NUM_REPEAT.
		if (!CollectionUtils.isEmpty(dbCards)) {
			for (Card dbCard : dbCards)
				cardNumList.remove(dbCard.getCardNo());
		}
		if ((!cardNumList.isEmpty()) && (!CollectionUtils.isEmpty(findByCardNos(cardNumList)))) {
			return ReturnCode.CARD_NUM_REPEAT;
		}
		return ReturnCode.Success;
	}

	/**
	 * Returns null rather than an empty list when no numbers are given.
	 */
	public List<Card> findByCardNos(List<String> list) {
		if (CollectionUtils.isEmpty(list)) {
			return null;
		}
		List<Card> personCards = cardDao.findByCardNos(list);
		return personCards;
	}

	/**
	 * Returns null when no room is given or the person is not a householder. Otherwise returns the
	 * current householder of that room, if there is one.
	 */
	public String validAddHouseHolder(String roomNumber, Integer houseHolder) {
		if (StringUtils.isEmpty(roomNumber)) {
			return null;
		}
		if (houseHolder == null || houseHolder == 0) {
			return null;
		}
		return personDao.getHouseHolderPersonId(roomNumber);
	}
	
	/**
	 * Order of checks: passage rule, empty plate numbers, card numbers, plate numbers. The
	 * householder, face-repository and picture checks run only when cards pass and no plate clash
	 * was found.
	 */
	@Override
	public ReturnCode validUpdatePerson(Person person, Person personDb, RepeatOrExistCardsCarsVo repeatOrExistCardsCarsVo) {
		ReturnCode returnCode = validPassageRule(person);
		if(ReturnCode.Success != returnCode) {
			return returnCode;
		}

		boolean isPlatNoEmpty = isPlateNoEmpty(person.getCars());
		if (isPlatNoEmpty) {
			return ReturnCode.CAR_PLATENO_EMPTY;
		}

		List<String> existCardList = new ArrayList<>();
		List<String> existPlateNoList = new ArrayList<>();
		returnCode = validCardNum(person.getCards(), personDb.getCards(), existCardList);
		validatePlateNo(person.getCars(), existPlateNoList, person.getPersonId(), false);

		if (returnCode==ReturnCode.Success && !CollectionUtils.isNotEmpty(existPlateNoList)) {
			// Both the new and stored room and householder values are passed so that an unchanged
			// householder is not reported as clashing with itself.
			String houseHolderPersonId = validUpdateHouseHolder(person.getSipId(), person.getHouseholder(),  personDb.getSipId() ,personDb.getHouseholder());
			if (StringUtils.isNotEmpty(houseHolderPersonId)) {
				return ReturnCode.PERSON_HOUSE_HOLDER_EXISTS;
			}
			if(person.getPersonFaceComparison() != null && person.getPersonFaceComparison().getFaceComparisonGroups() != null) {
				List<RepositoryPersonCountInfo> personCountList = personDao.getRepositoryPersonCount(person.getPersonId(), person.getPersonFaceComparison().getFaceComparisonGroups());
				int singleRepositoryPersonMaxNum = brmsClient.getSingleFaceRepositoryPersonCount();
				// Adding this person must not push any target repository over the limit. With a
				// limit of 1000, a repository already holding 1000 gives 1001 > 1000 and is
				// rejected.
				boolean isOverSingleRepositoryPersonMaxNum = personCountList.stream().map(RepositoryPersonCountInfo::getCount).anyMatch(x -> x + 1 > singleRepositoryPersonMaxNum);
				if(isOverSingleRepositoryPersonMaxNum) {
					// Each product type maps to either the PRO or the EXPRESS message. Unlisted
					// types fall back to EXPRESS.
					if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_PRO) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO;
					} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_EXPRESS) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
					} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116
							|| GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO;
					} else {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
					}
				} else if(Platform.isWindows() || CloudStorageUtils.isCloudStorage()) {// the total person count is only checked on Windows or with cloud storage
					Integer count = brmsClient.getAllFaceRepositoryPersonCount();
					// The total excludes this person and then adds one, so updating an existing
					// person does not count them twice.
					if(this.personDao.getAllFaceRepositoryPersonCountNotEqualsPersonId(person.getPersonId())+1 > count) {
						repeatOrExistCardsCarsVo.setLimitPersonCount(count);
						return ReturnCode.PERSON_MAX_COUNT;
					}
				}
			}
			if(person.getFacePictures()!=null) {
				int maxWidth = ConfigReader.getInt("face.pixel.max.width", 540);
				int maxHeight = ConfigReader.getInt("face.pixel.max.height", 1080);
				for(FacePicture facePicture : person.getFacePictures()) {
					// The relative path comes from the request, so it is resolved and checked
					// against the project path before the file is read.
					File pictureFile = new File(Base64ImageUtil.projectPath + facePicture.getFacePicture());
					if (!isInsideProjectPath(pictureFile)) {
						return ReturnCode.Param_Error;
					}
					logger.debug("image kb size:" + (float) (pictureFile.length() / 1024.00) + "");
					// A picture whose file does not exist is not rejected here. Size and pixel
					// limits apply only to files that are present.
					if (pictureFile.isFile() && pictureFile.exists()) {
						if (pictureFile.length() > Constants.PERSON_FACE_SIZE_LIMIT.intValue()) {
							return ReturnCode.PERSON_FACE_SIZE_OVER_LIMIT;
						}

						if (!ImageValidatorUtils.isValidFacePixel(pictureFile, maxWidth, maxHeight)) {
							return ReturnCode.PERSON_PICTURE_PIXEL_INVALID;
						}
					}
				}
			}
		} else if (CollectionUtils.isNotEmpty(existPlateNoList)) {
			returnCode = ReturnCode.ERROR_CAR_EXIST_REPEAT;
		}
		return returnCode;
	}
	
	/**
	 * Canonical paths resolve "..", so a path that climbs out of the base is refused.
	 * Path.startsWith compares whole name elements, so "/a/bc" is not inside "/a/b". An empty
	 * project path means the working directory, and any resolution error counts as outside.
	 */
	private static boolean isInsideProjectPath(File file) {
		try {
			String basePath = StringUtils.isEmpty(Base64ImageUtil.projectPath) ? "." : Base64ImageUtil.projectPath;
			File base = new File(basePath).getCanonicalFile();
			return file.getCanonicalFile().toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The lookup is skipped when neither the room nor the householder flag changed.
	 */
	private String validUpdateHouseHolder(String roomNumber, Integer houseHolder, String roomNumberDb, Integer houseHolderDb) {
		if (StringUtils.isEmpty(roomNumber)) {
			return null;
		}
		if (houseHolder == null || houseHolder == 0) {
			return null;
		}
		if (roomNumber.equals(roomNumberDb) && (houseHolder.intValue() == houseHolderDb.intValue())) {
			return null;
		}
		return personDao.getHouseHolderPersonId(roomNumber);
	}

	@Override
	public String getPersonId(String personId) {
		return personDao.getPersonId(personId);
	}

	@Override
	public Person findByPersonId(String personId) {
	    Person person = personDao.findByPersonId(personId);
	    if (null == person) {
	    	return null;
		}

		List<FaceComparison> list = person.getFaceComparisons();
		person.setFaceComparisons(getDSSFaceComparisons(list, false));

		Map<String, List<PersonPassageRuleRelation>> personPassageRuleRelationMap = new HashMap<>(10);
		personPassageRuleRelationMap = this.getPersonPassageRuleRelationMap(Collections.singletonList(person.getPersonId()), personPassageRuleRelationMap, null);
        if (personPassageRuleRelationMap.containsKey(personId)) {
			person.setPersonPassageRuleRelations(personPassageRuleRelationMap.get(personId));
        }

		return person;
	}

	@Override
	public void updatePersonCache(List<String> personIdList) {
	    logger.info("start update person cache");
		List<PersonInfo> personInfos;
        if (CollectionUtils.isEmpty(personIdList)) {
			personInfos = personDao.getAllPersonBaseInfoForCache();
			List<PersonFaceRepository> personFaceRepositories = personDao.getAllPersonFaceRepositoryRelation();
			if (!CollectionUtils.isEmpty(personFaceRepositories)) {   	// 人员关联的所有人脸库
				Map<String, List<Long>> personFaceRepositoryListMap = new HashMap<>(personFaceRepositories.size());  	// 人员关联的所有人脸库
				for (PersonFaceRepository personFaceRepository : personFaceRepositories) {
					if (!personFaceRepositoryListMap.containsKey(personFaceRepository.getPersonId())) {
						personFaceRepositoryListMap.put(personFaceRepository.getPersonId(), new ArrayList<>());
					}
					personFaceRepositoryListMap.get(personFaceRepository.getPersonId()).add(personFaceRepository.getRepositoryId());
				}
				if (!CollectionUtils.isEmpty(personInfos)) {
					for (PersonInfo personInfo : personInfos) {   			// 同步人员的所有人脸库
						if (personFaceRepositoryListMap.containsKey(personInfo.getPersonId())) {
							personInfo.setFaceComparisonGroupIds(personFaceRepositoryListMap.get(personInfo.getPersonId()));
						} else {
							personInfo.setFaceComparisonGroupIds(new ArrayList<>());
						}
					}
				}
			}
		} else {
			personInfos = personDao.getPersonBaseInfoForCache(personIdList);
		}
		
		if (CollectionUtils.isEmpty(personInfos)) {
			return;
		}
		Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
		Cache cardCache = CacheManager.getInstance().getCache(CacheName.ACCESS_CARD_NUM_PERSONID);
		// The data is written to the cache in chunks of 10000 entries. A duplicate person id keeps
		// the first entry.
		List<List<PersonInfo>> personInfosList = ListUtils.splitList(personInfos, 10000);
		for (List<PersonInfo> list : personInfosList) {
			Map<String,PersonInfo> map = list.stream().collect(Collectors.toMap(p -> p.getPersonId(), p -> p, (p1,p2) -> p1));
			personCache.batchPut(map);
		}

		List<Card> cards = this.cardDao.findByPersonIds(personIdList);
		if (!CollectionUtils.isEmpty(cards)) {
			List<List<Card>> cardsList = ListUtils.splitList(cards, 10000);
			for (List<Card> list : cardsList) {
				// When two cards share a number, the later card's person id wins.
				Map<String,String> cardMap = list.stream().collect(Collectors.toMap(Card::getCardNo, Card::getPersonId, (p1,p2) -> p2));
				cardCache.batchPut(cardMap);
			}
		}

		// On a partial update, other people sharing the same sipId are added so that
		// updateSipIdCache sees the whole room. Without them, the owner chosen for a room could
		// change depending on which people were updated.
		if (CollectionUtils.isNotEmpty(personIdList)) {
			List<String> existSipIdList = personInfos.stream()
					.filter(e -> StringUtils.isNotEmpty(e.getSipId())).map(PersonInfo::getSipId).collect(Collectors.toList());
			if (CollectionUtils.isNotEmpty(existSipIdList)) {
				List<PersonInfo> exPersonInfos = personDao.getPersonInfoBySipIdList(existSipIdList, personIdList);
				personInfos.addAll(exPersonInfos);
			}
		}
		updateSipIdCache(personInfos);
		logger.info("end update person cache");
	}
	
	@Override
	public void updateSipIdCache(List<PersonInfo> personInfos) {
		Cache sipIdCache = CacheManager.getInstance().getCache(CacheName.ACCESS_SIPID_PERSONID);
		Map<String, List<String>> roomNumMap = new HashMap<>();
		List<String> houseHolderRooms = new ArrayList<>();
		Map<String, String> sipIdMap = new HashMap<>();
		
		// 拆分业主与非业主，且一个房号只能存一个sipid
		for (PersonInfo p :  personInfos) {
			if (StringUtils.isEmpty(p.getSipId())) {
				continue;
			}
			if (Integer.valueOf(TrueFalse.TRUE.getIntCode()).equals(p.getHouseholder())) { // 业主处理
				houseHolderRooms.add(p.getSipId());
				sipIdMap.put(p.getSipId(), p.getPersonId());
			} else {                                 // 非业主处理
				// A non-householder seen before the room's householder is still collected here;
				// the loop below skips that room.
				if (!houseHolderRooms.contains(p.getSipId())) {
					List<String> personIdsTemp = roomNumMap.get(p.getSipId());
					if (personIdsTemp == null) {
						personIdsTemp = new ArrayList<>();
						roomNumMap.put(p.getSipId(), personIdsTemp);
					}
					personIdsTemp.add(p.getPersonId());
				}
			}
		}
		
		// 取id最小的值
		Iterator<Map.Entry<String,List<String>>> iterator = roomNumMap.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String,List<String>> entry = iterator.next();
			if(houseHolderRooms.contains(entry.getKey())) {
				continue;
			}
			List<String> idList = entry.getValue();
			// Ids are sorted as strings, so "10" comes before "9".
			Collections.sort(idList);
			sipIdMap.put(entry.getKey(), idList.get(0));
		}
		if(!sipIdMap.isEmpty()) {		
			List<Map<String, String>> sipIdMapList = CollectionFilterAndSortUtils.splitMap(sipIdMap, 10000);
			for (Map<String, String> map : sipIdMapList) {
				sipIdCache.batchPut(map);
			}			
		} 
	}

	@Override
	public File getExportPersonTemplateFile(String fileName, int exportType, int productType, Locale locale) {
		String templateName;
		if (1 == exportType) {
			if (0 == productType) {
				templateName = "person-exportFail";
			} else {
				templateName = "PSS-exportFail";
			}
		} else {
			templateName = "person-export";
		}

		String lan = ExportFileUtils.getSupportTemplateLocal(locale).getLanguage();
		templateName = templateName + "-" + lan + ".xlsx";

		File fromTemplate = new File(Constants.TEMPLATE_PATH + templateName);
		if (!fromTemplate.exists()) {
			logger.error("person template is not exist, path: " + Constants.TEMPLATE_PATH + templateName);
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}

		// The destination is grouped by day and user folder, with one folder per fileName holding
		// the single copied workbook.
		String destPath = Constants.projectPath
				+ "upload" + File.separator
				+ "temp" + File.separator
				+ DateUtil.getDate(new Date()) + File.separator
				+ ExportFileUtils.getExportFileUserFolder(Long.valueOf(RequestContextHolder.getRequestContext().getTokenInfo().getUserId())) + File.separator
				+ "obms" + File.separator
				+ "extract" + File.separator
				+ "export" + File.separator;
		File destFile = FileUtil.createNewFile(destPath + fileName + File.separator + fileName + "." + FileFormateEnum.XLSX.getType());
		if (null == destFile) {
			logger.error("create destfile error.");
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}
		try {
			FileUtils.copyFile(fromTemplate, destFile);
		} catch (IOException e) {
			logger.error("copy file error.");
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}

		return destFile;
	}

	@Override
	public File getExportPersonTemplateFile(int exportType, int productType, Locale locale, String destFilePath) {
		String templateName;
		if (1 == exportType) {
			if (0 == productType) {
				templateName = "person-exportFail";
			} else {
				templateName = "PSS-exportFail";
			}
		} else {
			templateName = "person-export";
		}

		// Only Chinese outside TW gets the zh template. zh_TW and every other locale get en.
		if (locale.getLanguage().contains("zh") && !locale.getCountry().contains("TW")) {
			templateName = templateName + "-zh.xlsx";
		} else {
			templateName = templateName + "-en.xlsx";
		}
		File fromTemplate = new File(Constants.TEMPLATE_PATH + templateName);
		if (!fromTemplate.exists()) {
			logger.error("person template is not exist, path: " + Constants.TEMPLATE_PATH + templateName);
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}


		File destFile = FileUtil.createNewFile(destFilePath);
		if (null == destFile) {
			logger.error("create destfile error.");
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}
		try {
			// The copy does not keep the template's modification time, unlike the other overload.
			FileUtils.copyFile(fromTemplate, destFile, false);
		} catch (IOException e) {
			logger.error("copy file error.");
			throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
		}

		return destFile;
	}

}
