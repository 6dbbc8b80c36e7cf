package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.enums.PersonSourceEnum;
import com.lanlavo.common.enums.SourceTypeEnum;
import com.lanlavo.common.util.Base64ImageUtil;
import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.common.util.GlobalParamUtil;
import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.CloudStorageUtils;
import com.lanlavo.commons.util.EnhancedStringUtils;
import com.lanlavo.commons.util.ImageValidatorUtils;
import com.lanlavo.commons.util.ResponseUtil;
import com.lanlavo.obms.car.dao.CarDao;
import com.lanlavo.obms.car.domain.Car;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.eventnotify.handler.person.PersonEventNotify;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.restapi.api.v1s1.access.service.DeviceTaskManagementService;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.AvailablePersonBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonCardBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RepositoryPersonCountInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.CardDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CarVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CardBatchAddVO;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.RepeatOrExistCardsCarsVo;
import com.sun.jna.Platform;

import jakarta.annotation.Resource;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.DefaultTransactionDefinition;

@Service
public class PersonServiceImpl extends BaseServiceImpl<Person> implements PersonService {

    @Resource
    private PersonDao personDao;
    @Resource
    private CardDao cardDao;
    @Autowired
    private DataSourceTransactionManager transactionManager;
    @Resource
    private CarDao carDao;
	@Resource
	private AuthorityTaskBuilder authorityTaskBuilder;
	@Resource
	private BrmsClient brmsClient;
	@Resource
	private PersonEventNotify personEventNotify;
	@Resource
	private PersonBizServiceImpl personBizServiceImpl;
	@Resource
	private PassageRuleService passageRuleService;
	@Resource
	private DeviceTaskManagementService deviceTaskManagementService;

    @Override
    @Transactional
    public ResponseInfo<CardBatchAddVO> batchAddCard(PersonCardBo bo) {
        List<PersonCardBo.PersonCard> personCardList = bo.getPersonCardList();
        List<PersonCardBo.PersonCard> addPersonCardList = personCardList.stream().filter(e -> !"".equals(e.getCardNo())).collect(Collectors.toList());
        List<PersonCardBo.PersonCard> emptyPersonCardList = personCardList.stream().filter(e -> "".equals(e.getCardNo())).collect(Collectors.toList());
        List<String> cardNoList = addPersonCardList.stream().map(PersonCardBo.PersonCard::getCardNo).collect(Collectors.toList());
        List<String> duplicateCardNoList = new ArrayList<>(cardNoList.size());
        // Card numbers must not be null here, because groupingBy rejects null keys. An empty
        // string means "remove this person's card" and is kept out of this list.
        Map<String, Long> cardNoCountMap = cardNoList.stream().collect(Collectors.groupingBy(String::toString, Collectors.counting()));
        List<Card> existCard = null;
        if (cardNoList.size() != 0) {
            existCard = cardDao.findByCardNos(cardNoList);
        }
        Set<String> existCardNo = null;
        if (existCard != null && existCard.size() != 0) {
            existCardNo = existCard.stream().map(Card::getCardNo).collect(Collectors.toSet());
        }
        for (String cardNo : cardNoList) {
            // Every occurrence of a repeated number is rejected, not just the later ones. For a
            // request of A, A, B where B is already stored, the result is A, A, B and no card is
            // added.
            if (cardNoCountMap.get(cardNo) > 1 || (existCardNo != null && existCardNo.contains(cardNo))) {
                duplicateCardNoList.add(cardNo);
            }
        }
        // Returns before any write only when every non-empty card is rejected and there is nothing
        // to remove. An empty request also ends here, because both counts are zero.
        if (duplicateCardNoList.size() == cardNoList.size() && emptyPersonCardList.size() == 0) {
            CardBatchAddVO result = new CardBatchAddVO(duplicateCardNoList);
            return ResponseUtil.buildError(ReturnCode.CARD_NUM_REPEAT, result, ReturnCode.CARD_NUM_REPEAT.getDesc());
        }
        if (duplicateCardNoList.size() != 0) {
            addPersonCardList = addPersonCardList.stream().filter(e -> !duplicateCardNoList.contains(e.getCardNo())).collect(Collectors.toList());
        }
        // Holds every person in the request, including those whose card was rejected as a
        // duplicate. Their validity times are still updated and a change is still notified for
        // them.
        List<String> personIdList = personCardList.stream().map(PersonCardBo.PersonCard::getPersonId).collect(Collectors.toList());

		List<AuthorityPerson> oldPersonInfoList = findAuthorityPersonsByIds(personIdList);

		// 计算任务量，判断是否超过限制
		int mayCreateCount = 0;
		if (!CollectionUtils.isEmpty(oldPersonInfoList)) {
			for (AuthorityPerson authorityPerson : oldPersonInfoList) {
				// 判断是否有绑定通行规则，绑定点位数，加起来，判断是否超过限制
				List<PersonPassageRuleRelation> ruleRelations = authorityPerson.getRuleRelations();
				if (!CollectionUtils.isEmpty(ruleRelations)) {
					for (PersonPassageRuleRelation ruleRelation : ruleRelations) {
						List<String> pointIds = passageRuleService.getPointIdsWithRuleId(ruleRelation.getRuleId());
						if (!CollectionUtils.isEmpty(pointIds)) {
							mayCreateCount += pointIds.size();
						}
					}
				}
			}
		}
		int availableTaskCount = deviceTaskManagementService.getAvailableAuthorityTaskCount();
		if (mayCreateCount > availableTaskCount) {
			// 任务量超过限制
			throw new BusinessException(ReturnCode.AUTHORITY_TASK_OVER_LIMIT);
		}

        List<String> addCardPersonIdList = addPersonCardList.stream().map(PersonCardBo.PersonCard::getPersonId).collect(Collectors.toList());
        List<String> removeCardPersonIdList = emptyPersonCardList.stream().map(PersonCardBo.PersonCard::getPersonId).collect(Collectors.toList());
        List<String> changedPersonIdList = new ArrayList<>();
        changedPersonIdList.addAll(addCardPersonIdList);
        changedPersonIdList.addAll(removeCardPersonIdList);

        // Read before the delete so the old numbers can still be evicted from the cache below.
        // This covers every person in the request, not only the changed ones.
        List<Card> oldCard = cardDao.findByPersonIds(personIdList);
        if (CollectionUtils.isNotEmpty(changedPersonIdList)) {
            // Each changed person loses all current cards, so afterwards they have at most the
            // single main, non-duress card built below.
            cardDao.deleteByPersonIds(changedPersonIdList);
        }
        List<Card> list = new ArrayList<>();
        for (PersonCardBo.PersonCard personCard : addPersonCardList) {
            String personId = personCard.getPersonId();
            String cardNo = personCard.getCardNo();
            Card card = new Card();
            card.setPersonId(personId);
            card.setCardNo(cardNo);
            card.setDuressFlag(0);
            card.setMainFlag(1);
            list.add(card);
        }
        if (list.size() != 0) {
            cardDao.batchInsert(list);
        }
        personDao.updateExpireTimeById(personIdList, bo.getStartTime(), bo.getEndTime());

        if (addCardPersonIdList.size() != 0) {
            personDao.updateCardNumById(addCardPersonIdList, 1);
        }
        if (removeCardPersonIdList.size() != 0) {
            personDao.updateCardNumById(removeCardPersonIdList, 0);
        }

        Cache cardCache = CacheManager.getInstance().getCache(CacheName.ACCESS_CARD_NUM_PERSONID);
        List<String> oldCardNo = oldCard.stream().map(Card::getCardNo).collect(Collectors.toList());
        // Old numbers are removed before the new ones are put, so the removal cannot undo a fresh
        // entry.
        if (oldCardNo.size() != 0) {
            cardCache.batchRemove(oldCardNo);
        }
        // Card numbers in this list are unique: any number seen twice in the request or already
        // stored was filtered out above, so toMap cannot hit a duplicate key.
        Map<String, String> cardMap = list.stream().collect(Collectors.toMap(Card::getCardNo, Card::getPersonId));
        cardCache.batchPut(cardMap);

		personEventNotify.notifyPersonChange(personIdList, ObmsMessageTypeEnum.CLIENT_UPDATE_PERSONS);
		List<AuthorityPerson> authorityPersonList = new ArrayList<>();
		if (!CollectionUtils.isEmpty(oldPersonInfoList)) {
			// Unlike the count above, each person is added at most once, as soon as any bound rule
			// has a point.
			for (AuthorityPerson authorityPerson : oldPersonInfoList) {
				// 判断是否有绑定通行规则，判断是否需要下发
				List<PersonPassageRuleRelation> ruleRelations = authorityPerson.getRuleRelations();
				if (!CollectionUtils.isEmpty(ruleRelations)) {
					for (PersonPassageRuleRelation ruleRelation : ruleRelations) {
						List<String> pointIds = passageRuleService.getPointIdsWithRuleId(ruleRelation.getRuleId());
						if (!CollectionUtils.isEmpty(pointIds)) {
							authorityPersonList.add(authorityPerson);
							break;
						}
					}
				}
			}
		}
		if (authorityPersonList.size() > 0) {
			String taskId = String.valueOf(System.nanoTime());
			logger.info("batch add card,create taskId:" + taskId);
			authorityTaskBuilder.createUpdatePersonTasks(authorityPersonList, authorityPersonList, taskId, null,
				1, SourceTypeEnum.BATCH_ISSUE_CARD.getCode(), null);
		}

		if (CollectionUtils.isNotEmpty(changedPersonIdList)) {
			personBizServiceImpl.processAlarmLocalCache(changedPersonIdList);
		}

        ResponseInfo<CardBatchAddVO> responseInfo;
        // A partial success still reports CARD_NUM_REPEAT with the rejected numbers. The response
        // is returned, not thrown, so the cards that were accepted are kept.
        if (duplicateCardNoList.size() != 0) {
            CardBatchAddVO result = new CardBatchAddVO(duplicateCardNoList);
            responseInfo = ResponseUtil.buildError(ReturnCode.CARD_NUM_REPEAT, result, ReturnCode.CARD_NUM_REPEAT.getDesc());
        } else {
            responseInfo = ResponseUtil.buildError(ReturnCode.Success, ReturnCode.Success.getDesc());
        }
        return responseInfo;
    }

    @Override
    public List<String> getPersonIdsByOrgCodes(List<String> orgCodes) {
        return personDao.getPersonIdsByOrgCodes(orgCodes);
    }
	
	@Override
	public int getPersonCountByOrgCode(String orgCode) {
		return personDao.getPersonCountByOrgCode(orgCode);
	}
	
    @Override
    public boolean batchDeleteWithCommit(List<String> personIdList) {
		TransactionStatus ts = null;
		try {
			// REQUIRES_NEW commits the delete on its own, independent of any transaction the
			// caller holds.
			TransactionDefinition td = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			ts = transactionManager.getTransaction(td);
            personDao.batchDeleteByPersonIdList(personIdList);
            transactionManager.commit(ts);
		} catch (Exception e) {
			logger.error(e);
			// A failed commit may already have completed the transaction, and rolling it back
			// again would throw.
			if (ts != null && !ts.isCompleted()) {
				try {
					transactionManager.rollback(ts);
				} catch (Exception e2) {
					logger.error(e2);
				}
			}
			// Errors are logged and reported only as false, never thrown to the caller.
			return false;
		}
        return true;
    }
	
	@Override
	public ReturnCode validPassageRule(Person person) {
		List<PersonPassageRuleRelation> personPassageRuleRelations = person.getPersonPassageRuleRelations();
		if (CollectionUtils.isEmpty(personPassageRuleRelations)) {
			return ReturnCode.Success;
		}
		
		// Ids are made distinct first, so a rule bound twice does not break the size comparison
		// below.
		List<String> ruleIds = personPassageRuleRelations.stream().map(PersonPassageRuleRelation::getRuleId)
			.distinct().collect(Collectors.toList());
		List<String> existRuleIds = passageRuleService.getRulesExist(ruleIds);
		// A null result is treated as "no rule exists", so any rule id then fails the check.
		existRuleIds = Optional.ofNullable(existRuleIds).orElse(new ArrayList<>());
		if (!(existRuleIds.size() == ruleIds.size() && existRuleIds.containsAll(ruleIds))) {
			logger.error("part of rule not exist!");
			return ReturnCode.PART_OF_PASSAGE_RULE_NOT_EXIST;
		}
		return ReturnCode.Success;
	}

    @Override
    public ReturnCode validAddPerson(Person person, RepeatOrExistCardsCarsVo repeatOrExistCardsCarsVo, String sourceType) {
		// A third-party quota failure returns a code, while the general quota failure below is
		// raised through brmsClient. Both checks run only when a person id is present.
		if (null != sourceType && PersonSourceEnum.THIRD_PARTY.getStrCode().equals(sourceType)) {
			if (StringUtils.isNotEmpty(person.getPersonId())) {
				//新增第三方人时需校验人员数量
				AvailablePersonBo personAvailable = brmsClient.getThirdPersonAvailableCount(1);
				//判断人员是否超过上限
				if (!personAvailable.isResult()) {
					return ReturnCode.THIRD_PERSON_MAX_NUM;
				}
			}
		}

		if (StringUtils.isNotEmpty(person.getPersonId())) {
            //新增人时需校验人员数量
            AvailablePersonBo personAvailable = brmsClient.getPersonAvailableCount(1);
            //判断人员是否超过上限
			if (!personAvailable.isResult()) {
				brmsClient.throwPersonMaxCountError();
			}
        }

		ReturnCode returnCode = validPassageRule(person);
		if (ReturnCode.Success != returnCode) {
			return returnCode;
		}

		// 校验车牌号码（新增人）
		boolean isPlatNoEmpty = isPlateNoEmpty(person.getCars());
		if (isPlatNoEmpty) {
			return ReturnCode.CAR_PLATENO_EMPTY;
		}

		List<String> existCardList = new ArrayList<>();
		List<String> existPlateNoList = new ArrayList<>();
		// The card result is held until the plate check has run. A plate conflict takes precedence
		// over a card conflict.
		returnCode = validCardNum(person.getCards(), null, existCardList);

		// 校验车牌号是否已添加
		validatePlateNo(person.getCars(), existPlateNoList, person.getPersonId(),true);

		if (returnCode != ReturnCode.Success || CollectionUtils.isNotEmpty(existPlateNoList)) {
			// 卡号或车牌号重复
			if (CollectionUtils.isNotEmpty(existPlateNoList)) {
				return ReturnCode.ERROR_CAR_EXIST_REPEAT;
			}
			return returnCode;
		}

		//校验户主
		String houseHolderPersonId = validAddHouseHolder(person.getSipId(), person.getHouseholder());
		if (StringUtils.isNotEmpty(houseHolderPersonId)) {
			return ReturnCode.PERSON_HOUSE_HOLDER_EXISTS;
		}

		//关联人脸比对组检验数量
		if (null != person.getPersonFaceComparison()) {
			if (!CollectionUtils.isEmpty(person.getPersonFaceComparison().getFaceComparisonGroups())) {
				List<RepositoryPersonCountInfo> personCountList = personDao.getRepositoryPersonCount(
					null, person.getPersonFaceComparison().getFaceComparisonGroups());
				int singleRepositoryPersonMaxNum = brmsClient.getSingleFaceRepositoryPersonCount();
				boolean isOverSingleRepositoryPersonMaxNum = personCountList.stream()
					.map(RepositoryPersonCountInfo::getCount)
					.anyMatch(x -> x + 1 > singleRepositoryPersonMaxNum);
				if (isOverSingleRepositoryPersonMaxNum) {
					if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_PRO) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO;
					} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_EXPRESS) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
					} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116 ||
						GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2) {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO;
					} else {
						return ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS;
					}
				} else if (Platform.isWindows() || CloudStorageUtils.isCloudStorage()) {
					//如果当前环境是windows环境、云存储环境，需要检查所有人脸比对组中人员总数
					Integer count = brmsClient.getAllFaceRepositoryPersonCount();
					//此处对数据库人员数量实时查询
					if ((personDao.getAllFaceRepositoryPersonCount() + 1) > count) {
						brmsClient.throwFaceRepositoryPersonMaxCountError();
					}
				}
			}
		}

		if (null != person.getFacePictures()) {
			for (FacePicture facePicture : person.getFacePictures()) {
				// Pictures that resolve outside the project path are skipped without an error, so
				// they are not validated.
				File pictureFile = new File(Base64ImageUtil.projectPath + facePicture.getFacePicture());
				if (!isInsideProjectPath(pictureFile)) {
					continue;
				}
				logger.debug("image kb size:" + (float) pictureFile.length() / 1024);
				//判断文件是否存在
				if (pictureFile.isFile() && pictureFile.exists()) {
					// The file size is checked before the pixel check, so an oversized file is
					// rejected without reading its dimensions.
					if (pictureFile.length() > Constants.PERSON_FACE_SIZE_LIMIT) {
						return ReturnCode.PERSON_FACE_SIZE_OVER_LIMIT;
					}
					int maxWidth = ConfigReader.getInt("face.pixel.max.width", 540);
					int maxHeight = ConfigReader.getInt("face.pixel.max.height", 1080);
					if (!ImageValidatorUtils.isValidFacePixel(pictureFile, maxWidth, maxHeight)) {
						return ReturnCode.PERSON_PICTURE_PIXEL_INVALID;
					}
				}
			}
		}
        return ReturnCode.Success;
    }


	private boolean isInsideProjectPath(File file) {
		try {
			// normalize folds ".." segments, so a picture path such as "a/../../x" that climbs out
			// of the base is rejected.
			Path base = Paths.get(StringUtils.defaultString(Base64ImageUtil.projectPath)).toAbsolutePath().normalize();
			Path target = file.toPath().toAbsolutePath().normalize();
			return target.startsWith(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Returns true when any plate is blank after trimming. A null or empty list counts as not
	 * empty.
	 */
	private boolean isPlateNoEmpty(List<CarVo> carVos) {
		if (CollectionUtils.isEmpty(carVos)) {
			return false;
		}
		for (CarVo car : carVos) {
			String tempPlateNo = EnhancedStringUtils.trimToStr(car.getPlateNo());
			if (StringUtils.isEmpty(tempPlateNo)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Collects plates already owned by someone other than personId and then checks the car limit,
	 * throwing BusinessException when it is exceeded. personId must be non-null whenever cars are
	 * given.
	 */
	private void validatePlateNo(List<CarVo> carVos, List<String> existCarList, String personId, boolean isAdd) {
		if (CollectionUtils.isEmpty(carVos)) {
			return;
		}
		List<String> addCarNumList = carVos.stream().map(CarVo::getPlateNo).collect(Collectors.toList());
		//车牌重复
		List<Car> existCarVos = carDao.selectByCarNumList(addCarNumList);
		existCarVos.forEach(e -> {
			// A plate that already belongs to this same person is not a conflict, which lets an
			// edit keep its own cars.
			if (!personId.equals(e.getOwnerId())) {
				existCarList.add(e.getCarNum());
			}
		});
		//正常获取到重复的车牌号,就移除数据库重复的车牌号
		if (CollectionUtils.isNotEmpty(existCarList)) {
			// Conflicting plates are dropped from the count, so only new plates count against the
			// limit.
			addCarNumList.removeAll(existCarList);
			existCarList.clear();
		}
		//校验车辆限制个数
		if (personDao.isVisitorByPersonId(personId) > 0) {//访客不限制车辆
			return;
		}
		if (!isAdd) {
			// On edit, this person's own stored cars are left out of the total and replaced by the
			// submitted list. With a limit of 500, 498 other cars plus 3 submitted gives 501 and
			// is rejected.
			if (carDao.getCarCountNotEqualsPersonId(personId) + addCarNumList.size() > brmsClient.getCarMaxCount()) {
				if (ProductTypeEnum.isDssPro()) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_PRO);
				} else if (ProductTypeEnum.isDssExpress() || ProductTypeEnum.isDssOneBox()) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_EXPRESS);
				} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116 ||
					GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_Linux);
				} else {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_4004S2);
				}
			}
		} else {
			// On add, every stored car counts toward the limit.
			if (carDao.getCarCount() + addCarNumList.size() > brmsClient.getCarMaxCount()) {
				if (ProductTypeEnum.isDssPro()) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_PRO);
				} else if (ProductTypeEnum.isDssExpress() || ProductTypeEnum.isDssOneBox()) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_EXPRESS);
				} else if (GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7116 ||
					GlobalParamUtil.getProductType() == ProductTypeEnum.DSS_7016S2) {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_Linux);
				} else {
					throw new BusinessException(ReturnCode.CAR_MAX_NUM_4004S2);
				}
			}
		}
	}
}
