package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.lanlavo.common.cache.redis.RedisUtil;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.enums.PalmStyleEnum;
import com.lanlavo.common.enums.PalmTypeEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.util.PasswordUtil;
import com.lanlavo.common.util.TimezoneUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.car.domain.ExportVehicleListRecord;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.i18n.I18nUtil;
import com.lanlavo.obms.interfaces.enums.PersonType;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.ParkingLotQuota;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;

import jakarta.annotation.Resource;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonBizServiceImpl implements PersonBizService {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private RedisUtil redisUtil;

    @Resource
    private PersonDao personDao;

    @Resource
    private I18nUtil i18nUtil;

    //各会话导出的时候会不一样
    private Map<String, Map<String, String>> orgFullNameMap = new HashMap<>();

    private List<List<String>> generateExcelData(String dataType, Locale locale, String picExportPath, String picPath,
                                                 List<Person> personList, int batchSize, AtomicInteger recordNumWithPic, int maxRecordWithPic, String session,
                                                 Map<String, List<ExportVehicleListRecord>> personVehicleMap, Map<String, String> countryIdNameMap, Timezone timezone, List<String> authoritiedPersonOrgList) {
        //若已经超过限制，直接返回
        if ("1".equals(dataType)  && recordNumWithPic.getAndIncrement() > maxRecordWithPic) {
            // The counter is shared across batches of one export. With dataType "1" each call
            // takes one count here and each person takes one more at the check below, and the test
            // is strictly greater than. Starting from 0 with maxRecordWithPic 2, this check reads
            // 0, two persons read 1 and 2 and pass, and the third reads 3 and stops the loop.
            return new ArrayList<>(0);
        }
        List<List<String>> dataList = new ArrayList<>(batchSize);
        // Orgs read from Redis are kept for this call only, so a code shared by several persons is
        // fetched once per batch.
        Map<String, PersonOrganization> tempOrgInfoMap = new HashMap<>();
        if(CollectionUtils.isEmpty(personList)){
            return dataList;
        }
        // Quotas for the whole batch are fetched with one DAO call rather than once per person.
        List<String> personIds = personList.stream().map(Person::getPersonId).collect(Collectors.toList());
        Map<String, String> parkingLotQuotaMap = new HashMap<>();
        List<ParkingLotQuota> parkingLotQuotaList = personDao.getParkingLotQuotas(personIds);
        if (CollectionUtils.isNotEmpty(parkingLotQuotaList)) {
            // Quotas are grouped by person and concatenated. A lot "A" with parent "B" and a null
            // space count gives "A_B(0);". A second quota "C" with 3 spaces makes it
            // "A_B(0);C(3);".
            Map<String, List<ParkingLotQuota>> map = parkingLotQuotaList.stream().collect(Collectors.groupingBy(ParkingLotQuota::getRelId));
            //key是人员ID，value是所有的qutao的拼接
            map.forEach((personId, quotaList) -> {
                StringBuilder parkingLotQuota = new StringBuilder();
                quotaList.forEach(quota -> {
                    String parkingLotName = quota.getParkingLotName();
                    String parentParkingLotName = quota.getParentParkingLotName();
                    String spaceNum = quota.getSpaceNum() == null ? "0" : String.valueOf(quota.getSpaceNum());
                    if (StringUtil.isNotEmpty(parentParkingLotName)) {
                        parkingLotName = parkingLotName.concat("_").concat(parentParkingLotName);
                    }
                    parkingLotQuota.append(parkingLotName)
                            .append("(")
                            .append(spaceNum)
                            .append(");");
                });
                parkingLotQuotaMap.put(personId, parkingLotQuota.toString());
            });
        }
        for (Person person : personList) {
            // orgCodes holds several org codes separated by colons.
            List<String> orgCodeList = PersonOrgUtil.splitOrgWithColon(person.getOrgCodes());
            List<PersonOrganization> personOrganizationList = new ArrayList<>();
            orgCodeList.forEach(orgCode -> {
                if (authoritiedPersonOrgList.contains(orgCode)) {
                    PersonOrganization personOrganization = tempOrgInfoMap.get(orgCode);
                    if (personOrganization == null) {
                        Object cachedObj = redisUtil.hGet(CacheName.PERSON_ORG_OBJECT_PREFIX.getName(), orgCode);
                        if (cachedObj != null) {
                            personOrganization = (PersonOrganization) cachedObj;
                            tempOrgInfoMap.put(orgCode, personOrganization);
                        } else {
                            // Returning from the lambda skips only this orgCode. An org missing
                            // from the Redis hash is left out of the org column, and orgs outside
                            // authoritiedPersonOrgList are never shown.
                            return;
                        }
                    }
                    personOrganizationList.add(personOrganization);
                }
            });

            // 卡号s
            List<Card> cards = person.getCards();
            // cardsSize counts down as card columns are written. exportDuressCardName stays null
            // when there are no cards. It becomes "" when there are cards, and the last duress
            // card overwrites it.
            int cardsSize = 0;
            int cardNosIndex = 0;
            String[] cardNos = new String[0];
            String exportDuressCardName = null;
            if (cards != null && cards.size() != 0) {
                exportDuressCardName = "";
                cardsSize = cards.size();
                cardNos = new String[cardsSize];
                Card card;
                for (int j = 0; j < cardsSize; j++) {
                    card = cards.get(j);
                    cardNos[j] = card.getCardNo();
                    if (null != card.getDuressFlag() && card.getDuressFlag() == 1) {
                        // Only positions 1 to 5 have labels, so a duress card at position 6 or
                        // later leaves "".
                        exportDuressCardName = generateEnCardNoName(j + 1, locale);
                    }
                }
            }

            // 指纹s
            List<Fingerprint> fingerprints = person.getFingerprints();
            int fingerprintSize = 0;
            int fingerprintNameSize = 0;
            int fingerprintNosIndex = 0;
            int fingerprintNamesIndex = 0;
            String[] fingerprintNos = new String[0];
            String[] fingerprintNames = new String[0];
            String exportDuressFingerprintName = null;
            if (fingerprints != null && fingerprints.size() != 0) {
                exportDuressFingerprintName = "";
                fingerprintSize = fingerprints.size();
                fingerprintNameSize = fingerprints.size();
                fingerprintNos = new String[fingerprintSize];
                fingerprintNames = new String[fingerprintSize];
                Fingerprint fingerprint;
                for (int j = 0; j < fingerprintSize; j++) {
                    fingerprint = fingerprints.get(j);
                    fingerprintNos[j] = fingerprint.getFingerprint();
                    fingerprintNames[j] = fingerprint.getName();

                    if (null != fingerprint.getDuressFlag() && fingerprint.getDuressFlag() == 1) {
                        // Only positions 1 to 3 have labels, so a duress fingerprint at position 4
                        // or later leaves "".
                        exportDuressFingerprintName = generateFingerprintNoName(j + 1, locale);
                    }
                }
            }

            // 组合密码解密
            String combinationPassword = person.getCombinationPassword();
            if (!StringUtil.isEmpty(combinationPassword)) {
                // The stored combination password is decrypted, so this column holds the decrypted
                // value. An empty value is left as is.
                combinationPassword = PasswordUtil.getRSADeryptPassword(combinationPassword, Constants.PERSON_KEY_TYPE);
            }

            PersonFaceComparison faceComparison = person.getPersonFaceComparison();
            String palmVeinPicture1 = "";
            String palmVeinPicture2 = "";
            String palmVeinPicture3 = "";
            String palmVeinPicture4 = "";
            String facePicture1 = "";
            String facePicture2 = "";

            // An IOException from any copy ends all picture handling for this person. The row is
            // still written, holding whichever picture names were set before the failure.
            try {
                if ("1".equals(dataType)) {
                    if (recordNumWithPic.getAndIncrement() > maxRecordWithPic) {
                        // Leaving the loop here drops this person and every later person in the
                        // batch from dataList, not just their pictures, so the batch returns fewer
                        // rows than personList.
                        break;
                    }
                    List<FacePicture> facePictures = person.getFacePictures();

                    for (FacePicture facePicture : facePictures) {
                        String fp = facePicture.getFacePicture();
                        // The "@1@" and "@2@" markers in the stored path pick the face slot. The
                        // file is copied under its own name, then renamed in the export directory.
                        // A later picture with the same marker replaces the slot's name.
                        if (fp.contains("@1@")) {
                            FileUtils.copyFileToDirectory(new File(picPath + fp), new File(picExportPath));
                            String picPathLastName = getPicPathLastName(fp);
                            facePicture1 = changeLastPicName2PicName(picPathLastName,1);
                            new File(picExportPath + File.separator + picPathLastName)
                                    .renameTo(new File(picExportPath + File.separator + facePicture1));
                        }
                        if (fp.contains("@2@")) {
                            FileUtils.copyFileToDirectory(new File(picPath + fp), new File(picExportPath));
                            String picPathLastName = getPicPathLastName(fp);
                            facePicture2 = changeLastPicName2PicName(picPathLastName,2);
                            new File(picExportPath + File.separator + picPathLastName)
                                    .renameTo(new File(picExportPath + File.separator + facePicture2));
                        }
                    }


                    List<PalmVein> palmVeins = person.getPalmVeins();

                    for (PalmVein palmVein : palmVeins) {
                        String picturePath = palmVein.getPicture();

                        if (StringUtils.isEmpty(picturePath)) {
                            continue;
                        }

                        PalmTypeEnum palmTypeEnum = PalmTypeEnum.fromCode(palmVein.getPalmType());
                        PalmStyleEnum palmStyleEnum = PalmStyleEnum.fromCode(palmVein.getStyle());
                        // Palm pictures map to columns as left white 1, left red 2, right white 3
                        // and right red 4. Other types, styles and empty paths leave the column
                        // "".
                        switch (palmTypeEnum) {
                            case LEFT_PALM:
                                switch (palmStyleEnum) {
                                    case RED_LIGHT:
                                        palmVeinPicture2 = changeLastPicName2PicName(getPicPathLastName(picturePath),"left-red");
                                        FileUtils.copyFile(new File(picPath + picturePath),
                                                new File(picExportPath + File.separator + palmVeinPicture2));
                                        break;
                                    case WHITE_LIGHT:
                                        palmVeinPicture1 = changeLastPicName2PicName(getPicPathLastName(picturePath),"left-white");
                                        FileUtils.copyFile(new File(picPath + picturePath),
                                                new File(picExportPath + File.separator + palmVeinPicture1));
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case RIGHT_PALM:
                                switch (palmStyleEnum) {
                                    case RED_LIGHT:
                                        palmVeinPicture4 = changeLastPicName2PicName(getPicPathLastName(picturePath),"right-red");
                                        FileUtils.copyFile(new File(picPath + picturePath),
                                                new File(picExportPath + File.separator + palmVeinPicture4));
                                        break;
                                    case WHITE_LIGHT:
                                        palmVeinPicture3 = changeLastPicName2PicName(getPicPathLastName(picturePath),"right-white");
                                        FileUtils.copyFile(new File(picPath + picturePath),
                                                new File(picExportPath + File.separator + palmVeinPicture3));
                                        break;
                                    default:
                                        break;
                                }
                            // RIGHT_PALM falls through into default, which only breaks.
                            default:
                                break;

                        }
                    }
                }
            } catch (IOException e) {
                logger.error("get image error", e);
            }

            //车辆信息
            List<ExportVehicleListRecord> curPersonVehicles = personVehicleMap.getOrDefault(person.getPersonId(), new ArrayList<>());

            // The order of the adds below is the column order, 59 in all: 18 person fields, 6
            // card, 7 fingerprint, 4 palm vein, 1 password, 15 vehicle and 8 trailing columns.
            // Adding or moving a column shifts every later one.
            List<String> rowList = new ArrayList<>(59);
            rowList.add(changeObject2String(person.getFirstName()));
            rowList.add(changeObject2String(facePicture1));
            rowList.add(changeObject2String(facePicture2));
            rowList.add(changeObject2String(person.getPersonId()));
            List<String> orgNames = personOrganizationList.stream().map(personOrganization -> generateOrgName(personOrganization, session)).collect(Collectors.toList());
            rowList.add(changeObject2String(PersonOrgUtil.mergerOrgNameWithComma(orgNames)));
            rowList.add(changeObject2String(generateGenderName(person.getGender(), locale)));
            rowList.add(changeObject2String(person.getTel()));
            rowList.add(changeObject2String(person.getEmail()));
            rowList.add(changeObject2String(person.getRemark()));
            rowList.add(changeObject2String(person.getNickName()));
            rowList.add(changeObject2String(person.getAddress()));
            rowList.add(changeObject2String(generateIdTypeName(person.getIdType(), locale)));

            rowList.add(changeObject2String(person.getIdNo()));
            rowList.add(changeObject2String(person.getBirthday()));
            rowList.add(changeObject2String(generateNationalityIdName(person.getNationalityId(), countryIdNameMap)));
            rowList.add(changeObject2String(person.getCompanyName()));
            rowList.add(changeObject2String(person.getDepartment()));
            rowList.add(changeObject2String(person.getPosition()));

            // There are exactly five card columns. The post-decrement keeps the index inside
            // cardNos. With 2 cards, columns 1 and 2 are filled and 3 to 5 get "". Cards beyond
            // the fifth are not exported.
            rowList.add(changeObject2String(cardsSize-- > 0 ? cardNos[cardNosIndex++] : ""));
            rowList.add(changeObject2String(cardsSize-- > 0 ? cardNos[cardNosIndex++] : ""));
            rowList.add(changeObject2String(cardsSize-- > 0 ? cardNos[cardNosIndex++] : ""));
            rowList.add(changeObject2String(cardsSize-- > 0 ? cardNos[cardNosIndex++] : ""));
            rowList.add(changeObject2String(cardsSize-- > 0 ? cardNos[cardNosIndex++] : ""));
            rowList.add(changeObject2String(exportDuressCardName));

            // Fingerprint columns alternate name and number for three slots, each with its own
            // counter. Both counters start at the list size, and fingerprints beyond the third are
            // dropped.
            rowList.add(changeObject2String(fingerprintNameSize-- > 0 ? fingerprintNames[fingerprintNamesIndex++] : ""));
            rowList.add(changeObject2String(fingerprintSize-- > 0 ? fingerprintNos[fingerprintNosIndex++] : ""));
            rowList.add(changeObject2String(fingerprintNameSize-- > 0 ? fingerprintNames[fingerprintNamesIndex++] : ""));
            rowList.add(changeObject2String(fingerprintSize-- > 0 ? fingerprintNos[fingerprintNosIndex++] : ""));
            rowList.add(changeObject2String(fingerprintNameSize-- > 0 ? fingerprintNames[fingerprintNamesIndex++] : ""));
            rowList.add(changeObject2String(fingerprintSize-- > 0 ? fingerprintNos[fingerprintNosIndex++] : ""));
            rowList.add(changeObject2String(exportDuressFingerprintName));
            rowList.add(changeObject2String(palmVeinPicture1));
            rowList.add(changeObject2String(palmVeinPicture2));
            rowList.add(changeObject2String(palmVeinPicture3));
            rowList.add(changeObject2String(palmVeinPicture4));
            rowList.add(changeObject2String(combinationPassword));

            logger.info("curPersonVehicles size is:" + curPersonVehicles.size());
            // There are always three vehicle slots of five columns. A person with fewer vehicles
            // hits the index exception, and the slot is filled with five blanks. Vehicles past the
            // third are not exported.
            for (int i = 0; i < 3; i++) {
                try {
                    //最多只取3个
                    ExportVehicleListRecord vehicle = curPersonVehicles.get(i);
                    // Plate numbers are exported in upper case. A blank plate becomes "".
                    rowList.add(changeObject2String(StringUtils.isNotBlank(vehicle.getPlateNo()) ? vehicle.getPlateNo().toUpperCase() : ""));
                    rowList.add(changeObject2String(vehicle.getCarBrand()));
                    rowList.add(changeObject2String(vehicle.getCarColor()));
                    rowList.add(changeObject2String(vehicle.getEntranceGroups()));
                    rowList.add(changeObject2String(vehicle.getEntranceGroupTimes()));
                }catch (Exception e){
                    rowList.add("");
                    rowList.add("");
                    rowList.add("");
                    rowList.add("");
                    rowList.add("");
                }
            }

            rowList.add(changeObject2String(person.getSipId()));
            rowList.add(changeObject2String(generateHolderName(person.getHouseholder(), locale)));

            String ruleNames = changePassageRuleListToNameString(person.getPassageRuleInfos());

            rowList.add(changeObject2String(generatePersonTypeString(person.getAccessType(), locale)));
            // The stored UTC value is divided by 1000 before display, e.g. 1700000000000 becomes
            // 1700000000. A null time gives an empty column.
            String startTime = person.getStartTimeUTC() == null ? "" : TimezoneUtil.displayDateColumn(person.getStartTimeUTC() / 1000, timezone, false);
            String endTime = person.getEndTimeUTC() == null ? "" : TimezoneUtil.displayDateColumn(person.getEndTimeUTC() / 1000, timezone, false);
            rowList.add(changeObject2String(startTime));
            rowList.add(changeObject2String(endTime));
            rowList.add(changeObject2String(ruleNames));
            String faceComparisonGroupName = "";
            if (faceComparison != null && !CollectionUtils.isEmpty(faceComparison.getFaceComparisonGroups())) {
                List<String> faceComparisonGroupNames = faceComparison.getFaceComparisonGroups().stream().map(FaceComparisonInfo::getFaceComparisonGroupName).collect(Collectors.toList());
                // Group names are joined with commas. No comparison data gives "".
                faceComparisonGroupName = String.join(",", faceComparisonGroupNames);
            }
            rowList.add(changeObject2String(faceComparisonGroupName));
            // Persons with no quota have no entry in parkingLotQuotaMap.
            rowList.add(changeObject2String(parkingLotQuotaMap.get(person.getPersonId())));
            dataList.add(rowList);
        }
        return dataList;

    }



    private String generateEnCardNoName(int index, Locale locale) {
        switch (index) {
            case 1:
                return i18nUtil.getMessage("ac.person.cardno1", locale);
            case 2:
                return i18nUtil.getMessage("ac.person.cardno2", locale);
            case 3:
                return i18nUtil.getMessage("ac.person.cardno3", locale);
            case 4:
                return i18nUtil.getMessage("ac.person.cardno4", locale);
            case 5:
                return i18nUtil.getMessage("ac.person.cardno5", locale);
            default:
                return "";
        }
    }

    private String generateFingerprintNoName(int index, Locale locale) {
        switch (index) {
            case 1:
                return i18nUtil.getMessage("ac.person.import.title.figerprint1", locale);
            case 2:
                return i18nUtil.getMessage("ac.person.import.title.figerprint2", locale);
            case 3:
                return i18nUtil.getMessage("ac.person.import.title.figerprint3", locale);
            default:
                return "";
        }
    }

    /**
     * 组装组织全名（以"/"分隔），并按会话缓存
     *
     * @param personOrganization
     * @param session
     * @return
     */
    private String generateOrgName(PersonOrganization personOrganization, String session) {
        String orgCode = personOrganization.getOrgCode();
        // Full names are cached per session key in a map held by the service instance, so every
        // call shares it; no entry is ever removed here.
        Map<String, String> thisSession = orgFullNameMap.get(session);
        String fullName = null;
        if (thisSession != null && (fullName = thisSession.get(orgCode)) != null) {
            return fullName;
        }
        //不存在组装的全名
        String[] names = new String[orgCode.length() / 3];
        for (int i = 0; i < orgCode.length() / 3; i++) {
            // orgCode is read as a chain of 3-character segments, each prefix naming one ancestor.
            // For "001002003" this looks up "001", "001002" and "001002003" and joins their names
            // as "A/B/C". Trailing characters beyond a multiple of 3 are ignored.
            Object cachedObj = redisUtil.hGet(CacheName.PERSON_ORG_OBJECT_PREFIX.getName(), orgCode.substring(0, (i + 1) * 3));
            if (null == cachedObj) {
                // If any ancestor is absent from Redis the whole name is null and nothing is
                // stored for the session, so the next call for this code queries Redis again.
                return null;
            }
            PersonOrganization po = (PersonOrganization) cachedObj;
            names[i] = po.getOrgName();
        }
        String joinedName = StringUtils.join(names, "/");
        //不存在则创建，存在则添加
        if (thisSession == null) {
            Map<String, String> map = new HashMap<>();
            map.put(orgCode, joinedName);
            orgFullNameMap.put(session, map);
            return joinedName;
        }
        //添加
        thisSession.put(orgCode, joinedName);
        return joinedName;
    }

    private String generateHolderName(Integer isHolder, Locale locale) {
        // Only 1 counts as homeowner; null and every other value give the "no" text.
        if (isHolder != null && isHolder == 1) {
            return i18nUtil.getMessage("ac.person.homeowner.yes", locale);
        }
        return i18nUtil.getMessage("ac.person.homeowner.no", locale);
    }

    private String generateGenderName(Integer genderCode, Locale locale) {
        // Codes 1 and 2 have their own text; 0 and every other value give the unknown text.
        if (genderCode == 0) {
            return i18nUtil.getMessage("ac.person.gender.unknown", locale);
        } else if (genderCode == 1) {
            return i18nUtil.getMessage("ac.perosn.gender.male", locale);
        } else if (genderCode == 2) {
            return i18nUtil.getMessage("ac.perosn.gender.female", locale);
        }
        return i18nUtil.getMessage("ac.person.gender.unknown", locale);
    }

    private String generateIdTypeName(Integer idType, Locale locale) {
        // Codes 0 to 5 have their own text; 6 and any other value give the "other" text.
        if (idType == 0) {
            return i18nUtil.getMessage("ac.perosn.idType.idCard", locale);
        } else if (idType == 1) {
            return i18nUtil.getMessage("ac.perosn.idType.officeId", locale);
        } else if (idType == 2) {
            return i18nUtil.getMessage("ac.perosn.idType.studentId", locale);
        } else if (idType == 3) {
            return i18nUtil.getMessage("ac.perosn.idType.driverLicense", locale);
        } else if (idType == 4) {
            return i18nUtil.getMessage("ac.perosn.idType.passPort", locale);
        } else if (idType == 5) {
            return i18nUtil.getMessage("ac.perosn.idType.rfc", locale);
        } else if (idType == 6) {
            return i18nUtil.getMessage("ac.perosn.idType.other", locale);
        }
        return i18nUtil.getMessage("ac.perosn.idType.other", locale);
    }

    //将数值型的类型转换成名称
    private String generatePersonTypeString(Integer personType, Locale locale) {
        // The comparison is made against the enum's value, so a null or unknown personType falls
        // through to "".
        if (PersonType.NORMAL.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.general", locale);
        } else if (PersonType.VIP.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.vip", locale);
        } else if (PersonType.GUEST.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.guest", locale);
        } else if (PersonType.PATROL.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.patrol", locale);
        } else if (PersonType.BLOCKLIST.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.blockList", locale);
        } else if (PersonType.SPECIAL.getPersonType().equals(personType)) {
            return i18nUtil.getMessage("ac.perosn.cardType.special", locale);
        }
        return "";
    }

}
