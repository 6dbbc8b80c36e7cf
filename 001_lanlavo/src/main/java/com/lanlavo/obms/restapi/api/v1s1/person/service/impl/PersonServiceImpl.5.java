package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.lanlavo.common.util.AesUtil;
import com.lanlavo.commons.enums.FaceNotifyEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.EncryptionUtils;
import com.lanlavo.commons.util.NumberUtils;
import com.lanlavo.obms.accesscontrol.domain.ExtractPerson;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.person.domain.PersonDoorRight;
import com.lanlavo.obms.restapi.api.v1s1.acs.extract.vo.ExtractPersonExportFailVO;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonBean;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CarVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.ExtractPersonExportVo;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Person service. The export builders produce spreadsheet rows as lists of strings, so a cell's
 * meaning is fixed only by its position in the list.
 */
@Service
public class PersonServiceImpl extends BaseServiceImpl<Person> implements PersonService {

	@Resource
	private PersonDao personDao;

	@Override
	public List<List<String>> getExtractPersonExportData(List<ExtractPerson> extractPersonList, Locale locale,
			String dataType, String displayTimezoneOffset, Timezone clinetTimezone) {

		// Empty strings hold column positions for fields this export leaves blank. Removing or
		// adding one shifts every later column.
		List<List<String>> dataList = new ArrayList<>();
		List<ExtractPersonExportVo> exportVos = changeExtractPersonToExportVo(extractPersonList, locale,
				displayTimezoneOffset, clinetTimezone);

		if (CollectionUtils.isNotEmpty(exportVos)) {
			for (ExtractPersonExportVo person : exportVos) {
				List<String> data = new ArrayList<>();
				data.add(person.getFirstName());
				// With dataType "0" the two face picture cells are left blank. Any other value
				// fills them with picture file names.
				if ("0".equals(dataType)) {
					data.add("");
					data.add("");
				} else {
					// Only the last path segment is kept, so "a/b/face.jpg" becomes "face.jpg",
					// and a value with no "/" is kept whole. Java's split drops trailing empty
					// parts, so "a/b/" yields "b".
					data.add(StringUtils.isEmpty(person.getFacePicture1()) ? ""
							: person.getFacePicture1().split("/")[person.getFacePicture1().split("/").length - 1]);
					data.add(StringUtils.isEmpty(person.getFacePicture2()) ? ""
							: person.getFacePicture2().split("/")[person.getFacePicture2().split("/").length - 1]);
				}
				data.add(StringUtils.trimToEmpty(person.getPersonId()));
				data.add("");
				data.add(person.getGender());
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				// Card info
				data.add(StringUtils.isEmpty(person.getCardNo1()) ? "" : person.getCardNo1());
				data.add(StringUtils.isEmpty(person.getCardNo2()) ? "" : person.getCardNo2());
				data.add(StringUtils.isEmpty(person.getCardNo3()) ? "" : person.getCardNo3());
				data.add(StringUtils.isEmpty(person.getCardNo4()) ? "" : person.getCardNo4());
				data.add(StringUtils.isEmpty(person.getCardNo5()) ? "" : person.getCardNo5());
				data.add(StringUtils.isEmpty(person.getDuressCard()) ? "" : person.getDuressCard());
				// Fingerprint
				data.add(StringUtils.isEmpty(person.getFinger1Name()) ? "" : person.getFinger1Name());
				data.add(StringUtils.isEmpty(person.getFinger1()) ? "" : person.getFinger1());
				data.add(StringUtils.isEmpty(person.getFinger2Name()) ? "" : person.getFinger2Name());
				data.add(StringUtils.isEmpty(person.getFinger2()) ? "" : person.getFinger2());
				data.add(StringUtils.isEmpty(person.getFinger3Name()) ? "" : person.getFinger3Name());
				data.add(StringUtils.isEmpty(person.getFinger3()) ? "" : person.getFinger3());

				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");
				data.add("");

				// Room number and householder flag fall back to "", but access type is added as
				// returned and may be null.
				data.add(!StringUtils.isEmpty(person.getRoomNumber()) ? person.getRoomNumber() : "");
				data.add(!StringUtils.isEmpty(person.getisHouseHolder()) ? person.getisHouseHolder() : "");
				data.add(person.getAccessType());
				data.add(StringUtils.isEmpty(person.getCertificateEffectiveTime()) ? ""
						: person.getCertificateEffectiveTime());
				data.add(StringUtils.isEmpty(person.getCertificateExpirationTime()) ? ""
						: person.getCertificateExpirationTime());

				data.add("");
				data.add("");
				data.add("");
				dataList.add(data);
			}
		}

		return dataList;
	}

	@Override
	public List<List<String>> getExtractPersonAddFailData(List<ExtractPerson> extractPersonList, Locale locale) {
		List<List<String>> dataList = new ArrayList<>();
		for (ExtractPerson extractPerson : extractPersonList) {
			ExtractPersonExportFailVO person = new ExtractPersonExportFailVO(extractPerson, locale);
			List<String> data = new ArrayList<>();
			data.add(person.getFirstName());
			data.add("");
			data.add("");
			data.add(StringUtils.trimToEmpty(person.getPersonId()));
			data.add("");
			data.add(person.getGender());
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			// Card info
			data.add(StringUtils.isEmpty(person.getCardNo1()) ? "" : person.getCardNo1());
			data.add(StringUtils.isEmpty(person.getCardNo2()) ? "" : person.getCardNo2());
			data.add(StringUtils.isEmpty(person.getCardNo3()) ? "" : person.getCardNo3());
			data.add(StringUtils.isEmpty(person.getCardNo4()) ? "" : person.getCardNo4());
			data.add(StringUtils.isEmpty(person.getCardNo5()) ? "" : person.getCardNo5());
			data.add(StringUtils.isEmpty(person.getDuressCard()) ? "" : person.getDuressCard());
			// Fingerprint
			data.add(StringUtils.isEmpty(person.getFingerprint1Name()) ? "" : person.getFingerprint1Name());
			data.add(StringUtils.isEmpty(person.getFingerprint1()) ? "" : person.getFingerprint1());
			data.add(StringUtils.isEmpty(person.getFingerprint2Name()) ? "" : person.getFingerprint2Name());
			data.add(StringUtils.isEmpty(person.getFingerprint2()) ? "" : person.getFingerprint2());
			data.add(StringUtils.isEmpty(person.getFingerprint3Name()) ? "" : person.getFingerprint3Name());
			data.add(StringUtils.isEmpty(person.getFingerprint3()) ? "" : person.getFingerprint3());
			// The duress fingerprint cell appears only in this failure sheet.
			data.add(StringUtils.isEmpty(person.getDuressFingerprint()) ? "" : person.getDuressFingerprint());
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add("");
			data.add(!StringUtils.isEmpty(person.getRoomNumber()) ? person.getRoomNumber() : "");
			data.add(!StringUtils.isEmpty(person.getisHouseHolder()) ? person.getisHouseHolder() : "");
			data.add(person.getAccessType());
			data.add(StringUtils.isEmpty(person.getCertificateEffectiveTime()) ? ""
					: person.getCertificateEffectiveTime());
			data.add(StringUtils.isEmpty(person.getCertificateExpirationTime()) ? ""
					: person.getCertificateExpirationTime());

			data.add("");
			data.add("");
			data.add("");
			// The failure reason is always the last cell of the row.
			data.add(person.getImportToPlatformFailReason());

			dataList.add(data);
		}

		return dataList;
	}

	/**
	 * A null or empty input gives an empty list. Otherwise there is one view object per person, in
	 * input order.
	 */
	private List<ExtractPersonExportVo> changeExtractPersonToExportVo(List<ExtractPerson> extractPersonList,
			Locale locale, String displayTimezonOffset, Timezone clientTimezone) {
		List<ExtractPersonExportVo> extractPersonExportVos = new ArrayList<>();

		if (CollectionUtils.isEmpty(extractPersonList)) {
			return extractPersonExportVos;
		}

		for (ExtractPerson extractPerson : extractPersonList) {
			ExtractPersonExportVo personInfoExportVo = new ExtractPersonExportVo().transportToVo(extractPerson, locale,
					displayTimezonOffset, clientTimezone);
			extractPersonExportVos.add(personInfoExportVo);
		}
		return extractPersonExportVos;
	}

	@Override
	public Long getFacePersonCount(Map<String, Object> filters) {
		return personDao.getFacePersonCount(filters);
	}

	@Override
	public List<Person> getFacePersonPage(Map<String, Object> filters) {
		// The returned persons get their face issue status from the comparison group given in the
		// filters.
		List<Person> persons = personDao.getFacePersonPage(filters);
		if (null != persons && !persons.isEmpty()) {
			List<PersonBean> personBeans = personDao.getStatByPersonIds(
					NumberUtils.toLong("" + filters.get("faceComparisonGroupId")),
					persons.stream().map(Person::getPersonId).collect(Collectors.toList()));
			// Collectors.toMap throws IllegalStateException if two stat rows share a person id.
			Map<String, Integer> map = personBeans.stream()
					.collect(Collectors.toMap(PersonBean::getPersonId, PersonBean::getStat));
			persons.forEach(t -> {
				// A person with no stat row defaults to status 1.
				Integer stat = 1;
				if (null != map.get(t.getPersonId())) {
					stat = map.get(t.getPersonId());
				}

				// An ERROR status is reported as INIT.
				if (stat.intValue() == FaceNotifyEnum.ERROR.getIntCode()) {
					stat = FaceNotifyEnum.INIT.getIntCode();
				}
				t.setFaceIssueResult(stat);
				// The id is cleared on every returned person.
				t.setId(null);
			});
			return persons;
		}

		// An empty page returns null, not an empty list.
		return null;
	}

	@Override
	public List<PersonBean> getErrorFacePersonPage(Map<String, Object> filters) {
		return personDao.getErrorFacePersonPage(filters);
	}

	@Override
	public List<Person> findErrorPersonList(List<String> personIds, Map<String, Object> filters) {
		return personDao.findErrorPersonList(personIds, filters);
	}

	@Override
	public List<Person> getSummaryPage(PageRequest pageRequest) {
		// Phone and email come back encrypted and are decrypted in parallel before the list is
		// returned.
		List<Person> personList = personDao.getSummaryPage(pageRequest);
		if (CollectionUtils.isNotEmpty(personList)) {
			// Key and IV are read once on the calling thread and shared by all chunks.
			String aesKey = AesUtil.getAesKeyWithCache();
			String aesKeyCV = AesUtil.getAesKeyCV();
			// Rows are split into chunks of at most 34. For example, 100 rows give chunks of 34,
			// 34 and 32, and a latch count of 3.
			List<List<Person>> partition = Lists.partition(personList, 34);
			CountDownLatch countDownLatch = new CountDownLatch(partition.size());
			for (int i = 0; i < partition.size(); i++) {
				List<Person> persons = partition.get(i);
				ThreadPoolUtils.COMMON_THREAD_POOL.execute(new Runnable() {
					@Override
					public void run() {
						try {
							persons.forEach(person -> {
								String telEncryption = person.getTelEncryption();
								String telDecryption = EncryptionUtils.decryptByAesCbc(telEncryption, aesKey, aesKeyCV);
								person.setTel(telDecryption);
								String emailEncryption = person.getEmailEncryption();
								String emailDecryption = EncryptionUtils.decryptByAesCbc(emailEncryption, aesKey,
										aesKeyCV);
								person.setEmail(emailDecryption);
							});
						} catch (Exception e) {
							// An exception ends work on that chunk only. Rows after the failing
							// one in the chunk keep null tel and email.
							logger.error(e);
						} finally {
							// Counting down in finally lets the await return even when a chunk
							// throws.
							countDownLatch.countDown();
						}
					}
				});
			}
			try {
				// The persons are shared with the pool threads. Returning before the await would
				// hand out rows that are still being decrypted.
				countDownLatch.await();
			} catch (InterruptedException e) {
				// If the wait is interrupted, the list is still returned, possibly with some rows
				// not yet decrypted.
				logger.error("await InterruptedException");
			}
		}
		return personList;
	}

	@Override
	public List<Person> findPersonBySipIds(List<String> sipIdList) {
		return personDao.findPersonBySipIds(sipIdList);
	}

	@Override
	public List<String> getAllOpenDoorPassword() {
		return personDao.getAllOpenDoorPassword();
	}

	@Override
	public List<Person> getPersonRange(Map<String, Object> map) {
		List<Person> personList = personDao.getPersonRange(map);
		List<String> personIdList = personList.stream().map(Person::getPersonId).collect(Collectors.toList());
		// A range query always loads the dataType 2 set of related data.
		return findPersonByIds(personIdList, 2, personList);
	}

	@Override
	public List<Person> findPersonByPage(PageRequest pageRequest, int dataType) {
		// Page the basic person rows first, then fill in the related data in bulk.
		List<Person> personList = personDao.getPersonPage(pageRequest);
		List<String> personIdList = personList.stream().map(Person::getPersonId).collect(Collectors.toList());
		return findPersonByIds(personIdList, dataType, personList);
	}

	@Override
	public List<Person> findPersonByIds(List<String> personIdList, int dataType) {
		return findPersonByIds(personIdList, dataType, null);
	}

	/**
	 * Builds one authority person per id, in input order. A null or empty id list gives an empty
	 * result.
	 */
	@Override
	public List<AuthorityPerson> findAuthorityPersonsByIds(List<String> personIdList) {
		List<AuthorityPerson> authorityPersonList = new ArrayList<>();
		if (!CollectionUtils.isEmpty(personIdList)) {
			for (String personId : personIdList) {
				AuthorityPerson authorityPerson = new AuthorityPerson(personId);
				authorityPersonList.add(authorityPerson);
			}
		}

		Map<String, List<PersonPassageRuleRelation>> personPassageRuleRelationMap = new HashMap<>();
		personPassageRuleRelationMap = getPersonPassageRuleRelationMap(personIdList, personPassageRuleRelationMap, null);

		Map<String, List<PersonDoorRight>> personDoorRightMap = new HashMap<>();
		personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);

		// The card helper returns the map it fills, so its result must be assigned.
		Map<String, List<Card>> cardMap = null;
		cardMap = getPersonCardMap(personIdList, cardMap);

		Set<String> hasFingerPerson = getPersonIdHasFingerprint(personIdList);

		Set<String> hasFacePerson = getPersonIdHasFace(personIdList);

		for (AuthorityPerson authorityPerson : authorityPersonList) {
			authorityPerson.setRuleRelations(personPassageRuleRelationMap.get(authorityPerson.getPersonId()));
			authorityPerson.setDoorRights(personDoorRightMap.get(authorityPerson.getPersonId()));
			List<Card> cards = new ArrayList<>();
			if (cardMap != null) {
				// The map may have no entry for this person. The null list is then handled by the
				// isEmpty check below.
				cards = cardMap.get(authorityPerson.getPersonId());
			}
			String cardNos = null;
			if (!CollectionUtils.isEmpty(cards)) {
				// Card numbers are joined with commas, for example "1001,1002". A person without
				// cards keeps null, not "".
				cardNos = cards.stream().map(Card::getCardNo).collect(Collectors.joining(","));
			}
			// Fingerprint and face flags hold TrueFalse string codes, never null.
			String hasFingerprint = TrueFalse.FALSE.getStrCode();
			if (hasFingerPerson.contains(authorityPerson.getPersonId())) {
				hasFingerprint = TrueFalse.TRUE.getStrCode();
			}

			String hasFacePicture = TrueFalse.FALSE.getStrCode();
			if (hasFacePerson.contains(authorityPerson.getPersonId())) {
				hasFacePicture = TrueFalse.TRUE.getStrCode();
			}
			authorityPerson.setCardNos(cardNos);
			authorityPerson.setHasFingerprint(hasFingerprint);
			authorityPerson.setHasFace(hasFacePicture);
		}
		return authorityPersonList;
	}

	@Override
	public List<Person> findPersonByIdAndPointType(List<String> personIdList, int dataType, String pointType) {
		// The persons are loaded before the id list is checked, so a null id list fails in the
		// query rather than here.
		List<Person> personList = null;
		if (personList == null) {
			personList = personDao.pureFindByIds(personIdList);
		}

		// An empty id list returns null.
		if (personIdList.size() == 0) {
			return null;
		}

		Map<String, PersonFaceComparison> personFaceComparisonMap = null;
		Map<String, List<Card>> cardMap = null;
		Map<String, List<Fingerprint>> fingerprintMap = null;
		Map<String, List<PalmVein>> palmVeinMap = null;
		Map<String, List<FacePicture>> facePictureMap = null;
		Map<String, List<CarVo>> carMap = null;
		Map<String, List<PersonDoorRight>> personDoorRightMap = null;
		// This map starts empty rather than null. With dataType 2 it stays empty, so no passage
		// rules are attached.
		Map<String, List<PersonPassageRuleRelation>> personPassageRuleRelationMap = new HashMap<>();

		// dataType 0: all related data; 1: all but face comparison and cars;
		// 2: face comparison, cards, face pictures, palm veins and door rights
		if (dataType == 0) {
			personFaceComparisonMap = getPersonFaceComparisonMap(personIdList, personFaceComparisonMap, false);
			carMap = getPersonCarMap(personIdList, carMap);
			cardMap = getPersonCardMap(personIdList, cardMap);
			fingerprintMap = getPersonFingerprintMap(personIdList, fingerprintMap);
			palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
			facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
			personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
			personPassageRuleRelationMap = getPersonPassageRuleRelationMap(personIdList, personPassageRuleRelationMap,
					pointType);

		}
		if (dataType == 1) {
			cardMap = getPersonCardMap(personIdList, cardMap);
			fingerprintMap = getPersonFingerprintMap(personIdList, fingerprintMap);
			palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
			facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
			personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
			personPassageRuleRelationMap = getPersonPassageRuleRelationMap(personIdList, personPassageRuleRelationMap,
					pointType);
		}
		if (dataType == 2) {
			personFaceComparisonMap = getPersonFaceComparisonMap(personIdList, personFaceComparisonMap, false);
			cardMap = getPersonCardMap(personIdList, cardMap);
			facePictureMap = getPersonFacePictureMap(personIdList, facePictureMap);
			palmVeinMap = getPersonPalmVeinMap(personIdList, palmVeinMap);
			personDoorRightMap = getPersonDoorRightMap(personIdList, personDoorRightMap);
		}
		for (Person person : personList) {
			// Null rows from the query are skipped.
			if (person == null) {
				continue;
			}
			String personId = person.getPersonId();
			// A collection is set only when the map has an entry for the person. Persons without
			// related rows keep the value they were loaded with.
			if (personFaceComparisonMap != null && personFaceComparisonMap.containsKey(personId)) {
				person.setPersonFaceComparison(personFaceComparisonMap.get(personId));
			}
			if (carMap != null && carMap.containsKey(personId)) {
				person.setCars(carMap.get(personId));
			}
			if (cardMap != null && cardMap.containsKey(personId)) {
				person.setCards(cardMap.get(personId));
			}
			if (fingerprintMap != null && fingerprintMap.containsKey(personId)) {
				person.setFingerprints(fingerprintMap.get(personId));
			}
			if (palmVeinMap != null && palmVeinMap.containsKey(personId)) {
				person.setPalmVeins(palmVeinMap.get(personId));
			}
			if (facePictureMap != null && facePictureMap.containsKey(personId)) {
				person.setFacePictures(facePictureMap.get(personId));
			}
			if (personDoorRightMap != null && personDoorRightMap.containsKey(personId)) {
				person.setPersonDoorRights(personDoorRightMap.get(personId));
			}
			if (personPassageRuleRelationMap != null && personPassageRuleRelationMap.containsKey(personId)) {
				person.setPersonPassageRuleRelations(personPassageRuleRelationMap.get(personId));
			}
		}
		return personList;
	}

}
