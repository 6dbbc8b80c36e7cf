package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.enums.PalmStyleEnum;
import com.lanlavo.common.enums.PalmTypeEnum;
import com.lanlavo.common.enums.PersonIdTypeEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.util.AesUtil;
import com.lanlavo.common.util.GlobalParamUtil;
import com.lanlavo.common.util.PasswordUtil;
import com.lanlavo.common.util.PersonUtil;
import com.lanlavo.commons.business.BuzFunAuthEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.EncryptionUtils;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.car.dao.CarDao;
import com.lanlavo.obms.car.domain.ImportGroupInfo;
import com.lanlavo.obms.i18n.I18nUtil;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonRepeat;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonRepeatService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAccessInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAuthenticationInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonBaseInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonEntranceInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonExtensionInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonFaceComparisonInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonResidentInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.task.ImportPersonsTask;
import com.lanlavo.obms.user.service.UserService;

import jakarta.annotation.Resource;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonBizServiceImpl implements PersonBizService {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private I18nUtil i18nUtil;

    @Resource
    private UserService userService;

    @Resource
    private ResourceRoleService resourceRoleService;

    private int region;

    private int phaseEnable;

    private int buildingEnable;

    private int unitEnable;

    @Resource
    private PersonRepeatService repeatService;

    @Resource
    private CarDao carDao;

    @Resource
    private PersonService personService;

    @Resource
    private PersonDao personDao;


    /**
     * Converts import rows into PersonXo objects. Accepted rows are appended to personXos and
     * saveRowList. Rejected rows go to failedDataList with a localized reason. Rows reusing an ID
     * already taken are saved as repeat records at the end. A row fails at its first failed check.
     */
    private void generateDssSystemPersons(List<PersonXo> personXos, List<String[]> saveRowList,
                                          List<List<String>> failedDataList, Locale locale,
                                          List<String[]> rowList, String picDir, boolean allFailFlag, Long userId) {
        // Function codes granted to the importing user through their roles, checked when a row
        // adds a new person.
        List<Long> roleIds = userService.getRoleIdByUserId(userId);
        List<String> functions = resourceRoleService.getMenuFunctionByRoleIds(roleIds);
        // Refreshed from global parameters on every call. As fields of a singleton bean, they hold
        // the values of the most recent call.
        region = GlobalParamUtil.getVideoIntercomRegion();
        phaseEnable = GlobalParamUtil.getVideoIntercomPhaseEnable();
        buildingEnable = GlobalParamUtil.getVideoIntercomBuildingEnable();
        unitEnable = GlobalParamUtil.getVideoIntercomUnitEnable();
        String[] row;
        Map<String, String> checkNorFirstHouseHolderMap = new HashMap<>();
        Set<String> cardNoSet = new HashSet<>();
        Set<String> fingerSet = new HashSet<>();
        Set<String> personIdSet = new HashSet<>();
        Map<String, Set<String>> idNoMap = new HashMap<>();
        Set<String> emailSet = new HashSet<>();
        Map<String, Integer> roomNumberMap = new HashMap<>();
        // First pass over all rows, before any validation, so the ID generator and the per-room
        // householder count see the whole file. Only IDs of at most 30 characters are reserved.
        for (String[] cells : rowList) {
            String personIdStr = cells[3];

            String roomNumber = cells[44];
            String isHouseholder = cells[45];

            if (!StringUtils.isEmpty(personIdStr) && personIdStr.length() <= 30) {
                personIdSet.add(personIdStr);
            }

            if (!StringUtils.isEmpty(roomNumber) && !StringUtil.isEmpty(isHouseholder) && (isHouseholder.equals("是") || isHouseholder.equals(("Yes")))) {
                roomNumberMap.put(roomNumber, (roomNumberMap.get(roomNumber) == null) ? 1 : roomNumberMap.get(roomNumber) + 1);
            }
        }

        int canUserIdsUsedIndex = 0;
        List<String> canUseIds = new ArrayList<>(0);
        if (personIdSet.size() < rowList.size()) {
            // Generates one ID per row lacking a distinct ID, plus 10 spare, avoiding every ID
            // given in the file. Example: 100 rows carrying 60 distinct IDs give 50 generated IDs.
            // The list stays empty only when every row carries its own distinct ID, so the lookup
            // where an ID is taken from it is never reached with an empty list.
            canUseIds = PersonUtil.batchGeneratePersonId(rowList.size() - personIdSet.size() + 10, personIdSet);
        }

        // IDs claimed by earlier rows of this file that were not reported as taken.
        Set<String> mayUseIdList = new HashSet<>(rowList.size());

        List<ImportGroupInfo> carGroupList = carDao.getCarGroupList();
        List<ImportGroupInfo> parkingList = carDao.getParentParkingLot();

        Map<String, String> parkingLotNameAndIdMap = new HashMap<>();
        // Lots with a parent are keyed as "child_parent". For example, "B1" under "North" becomes
        // "B1_North". Collectors.toMap throws IllegalStateException on a duplicate name, so names
        // must be unique after this rename.
        if (CollectionUtils.isEmpty(parkingList) == false) {
            parkingList = parkingList.stream().filter(f -> StringUtil.isNotEmpty(f.getParkingLotName()) && StringUtil.isNotEmpty(f.getId()))
                    .collect(Collectors.toList());

            parkingList.forEach(lot -> {
                String parkingLotName = lot.getParkingLotName();
                String parentParkingLotName = lot.getParentParkingLotName();
                if (StringUtil.isNotEmpty(parentParkingLotName)) {
                    String newName = parkingLotName.concat("_").concat(parentParkingLotName);
                    lot.setParkingLotName(newName);
                }
            });

            //停车场名称-id
            parkingLotNameAndIdMap = parkingList.stream()
                    .collect(Collectors.toMap(ImportGroupInfo::getParkingLotName, ImportGroupInfo::getId));
        }

        Map<String, String> groupNameAndIdMap = new HashMap<>();
        // Names of groups whose canDel is FALSE are localized before the keys are built, so keys
        // match the localized names typed in the file.
        carGroupList.stream().filter(f -> f.getCanDel().equals(TrueFalse.FALSE.getIntCode())).forEach(group -> group.setGroupName(ResourceBundleUtil.messageFormat(group.getGroupName(), locale, new String[0])));
        if (!CollectionUtils.isEmpty(carGroupList)) {
            carGroupList = carGroupList.stream().filter(f -> StringUtil.isNotEmpty(f.getParkingLotName()) && StringUtil.isNotEmpty(f.getId()) && StringUtil.isNotEmpty(f.getGroupName())).collect(Collectors.toList());
            //车辆组名称-id
            groupNameAndIdMap = carGroupList.stream().collect(Collectors.toMap(f -> f.getParkingLotName().concat(">").concat(f.getGroupName()), f -> f.getId()));
        }

        Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);

        // Person IDs already stored in the database, looked up once for the whole file. Only rows
        // whose ID is absent here are checked against the user's function permissions, and only
        // IDs present here become repeat records.
        List<String> excelPersonIds = rowList.stream().map(p -> p[3]).filter(p -> StringUtil.isNotEmpty(p)).collect(Collectors.toList());
        //本地数据库已存在的人员id
        Set<String> dbPersonIdsSet = new HashSet<>();

        if (CollectionUtils.isNotEmpty(excelPersonIds)) {
            List<String> idWithPersonIds = personDao.getIdWithPersonIds(excelPersonIds);
            if (CollectionUtils.isNotEmpty(idWithPersonIds)) {
                dbPersonIdsSet.addAll(idWithPersonIds);
            }
        }

        List<PersonRepeat> repeatList = new ArrayList<>();

        for (int i = 0; i < rowList.size(); i++) {
            row = rowList.get(i);
            // A row needs all 59 columns, indexes 0 to 58, read in the fixed order below.
            if (row == null || row.length < 59) {
                this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.format.error", locale));
                continue;
            }
            if (validNullRow(row)) {
                this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.format.error", locale));
                continue;
            }

            // Once set, every remaining well-formed row fails with the maximum count message.
            if (allFailFlag) {
                this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.max.num", locale));
                continue;
            }

            // index advances by one per column, so inserting or removing a read shifts every later
            // column.
            int index = 0;

            String firstName = StringUtils.trimToEmpty(row[index++]);

            String facePicture = row[index++];
            String facePicture2 = row[index++];
            String personIdStr = row[index++];

            String personGroupName = row[index++];
            Integer gender = this.generateGender(row[index++], locale);
            String tel = row[index++];
            String email = row[index++];
            String remark = row[index++];

            String nikeName = row[index++];
            String address = row[index++];
            String idType = this.generateIdType(row[index++], locale);
            String idNo = row[index++];
            String birthday = row[index++];
            String nationalityId = this.generateNationalityId(row[index++], locale);
            String company = row[index++];
            String department = row[index++];
            String position = row[index++];
            String card1 = PersonUtil.formatCardNo(row[index++]);
            String card2 = PersonUtil.formatCardNo(row[index++]);
            String card3 = PersonUtil.formatCardNo(row[index++]);
            String card4 = PersonUtil.formatCardNo(row[index++]);
            String card5 = PersonUtil.formatCardNo(row[index++]);
            String duressCard = getCardByPositionName(row[index++], 2, card1, card2, card3, card4, card5);//胁迫卡
            String fingerprint1Name = row[index++];
            String fingerprint1 = row[index++];
            String fingerprint2Name = row[index++];
            String fingerprint2 = row[index++];
            String fingerprint3Name = row[index++];
            String fingerprint3 = row[index++];
            //胁迫指纹
            String duressFingerprint = getFingerprintByPositionName(row[index++], fingerprint1, fingerprint2, fingerprint3);
            String palmVeinPicture1 = row[index++];
            String palmVeinPicture2 = row[index++];
            String palmVeinPicture3 = row[index++];
            String palmVeinPicture4 = row[index++];
            String combinationPassword = row[index++];
            String vehicle1PlateNo = row[index++];
            String vehicle1Brand = this.generateVehicleBrand(row[index++], locale);
            String vehicle1Color = this.generateVehicleColor(row[index++], locale);
            String vehicle1EntranceGroups = row[index++];
            String vehicle1EntranceValidity = row[index++];

            String vehicle2PlateNo = row[index++];
            String vehicle2Brand = this.generateVehicleBrand(row[index++], locale);
            String vehicle2Color = this.generateVehicleColor(row[index++], locale);
            String vehicle2EntranceGroups = row[index++];
            String vehicle2EntranceValidity = row[index++];

            // 第三辆车
            String vehicle3PlateNo = row[index++];
            String vehicle3Brand = this.generateVehicleBrand(row[index++], locale);
            String vehicle3Color = this.generateVehicleColor(row[index++], locale);
            String vehicle3EntranceGroups = row[index++];
            String vehicle3EntranceValidity = row[index++];

            String roomNumber = row[index++];

            String isHouseholder = row[index++];

            Integer personType = this.generatePersonType(row[index++], locale);
            // 起始日期时间
            String initTimeStr = row[index++];
            // 失效日期时间
            String expireTimeStr = row[index++];

            // 权限规则
            String ruleNames = row[index++];
            // 人脸监测
            String faceComparisonGroup = row[index++];
            //最大车位数
            String parkingSpaceCount = row[index++];

            // A null result marks an unparsable time.
            Long initSecond = parseMilliTimestamp2SecTime(initTimeStr, true);
            Long expireSecond = parseMilliTimestamp2SecTime(expireTimeStr, false);

            // Each check rejects a new person whose row fills columns the user may not maintain.
            // Rows for stored persons skip these checks.
            if (!dbPersonIdsSet.contains(personIdStr)) {
                if (!functions.contains(BuzFunAuthEnum.PERSON_CREDENTIAL_MAINTENANCE.getFunctionPointCode())
                        && (StringUtil.isNotEmpty(card1) || StringUtil.isNotEmpty(card2) || StringUtil.isNotEmpty(card3) || StringUtil.isNotEmpty(card4) || StringUtil.isNotEmpty(card5)
                        || StringUtil.isNotEmpty(fingerprint1) || StringUtil.isNotEmpty(fingerprint2) || StringUtil.isNotEmpty(fingerprint3)
                        || StringUtil.isNotEmpty(combinationPassword))) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.credential.maintenance.error", locale));
                    continue;
                }
                if (!functions.contains(BuzFunAuthEnum.PERSON_VEHICLE_MAINTENANCE.getFunctionPointCode())
                        && (StringUtil.isNotEmpty(vehicle1PlateNo) || StringUtil.isNotEmpty(vehicle2PlateNo) || StringUtil.isNotEmpty(vehicle3PlateNo))) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.maintenance.error", locale));
                    continue;
                }
                if (!functions.contains(BuzFunAuthEnum.PERSON_VISUAL_INTERCOM_MAINTENANCE.getFunctionPointCode())
                        && (StringUtil.isNotEmpty(roomNumber) || StringUtil.isNotEmpty(isHouseholder))) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.visual.intercom.maintenance.error", locale));
                    continue;
                }
                if (!functions.contains(BuzFunAuthEnum.PERSON_ACCESS_CONTROL_MAINTENANCE.getFunctionPointCode())
                        && (StringUtil.isNotEmpty(ruleNames) || StringUtil.isNotEmpty(initTimeStr) || StringUtil.isNotEmpty(expireTimeStr))) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.access.control.maintenance.error", locale));
                    continue;
                }
                if (!functions.contains(BuzFunAuthEnum.PERSON_FACE_MONITOR_MAINTENANCE.getFunctionPointCode())
                        && StringUtil.isNotEmpty(faceComparisonGroup)) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.face.monitor.maintenance.error", locale));
                    continue;
                }
                if (!functions.contains(BuzFunAuthEnum.PERSON_PARKING_LOT_MAINTENANCE.getFunctionPointCode())
                        && (StringUtil.isNotEmpty(vehicle1EntranceGroups) || StringUtil.isNotEmpty(vehicle2EntranceGroups) || StringUtil.isNotEmpty(vehicle3EntranceGroups) || StringUtil.isNotEmpty(parkingSpaceCount))) {
                    this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.parking.lot.maintenance.error", locale));
                    continue;
                }
            }

            // Both times are required. Start may equal end but not exceed it.
            if (initSecond == null || expireSecond == null || initSecond > expireSecond) {
                this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.time.date.format.error", locale));
                continue;
            }

            String reason = "";

            if (StringUtil.isEmpty(firstName)) {
                this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.name.format.error", locale));
                continue;
            } else if (firstName.length() > 127) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale),
                        i18nUtil.getMessage("ac.person.name", locale), "127");
                this.copyPersonData(failedDataList, row, reason);
                continue;
            } else if (!Pattern.compile("[^\\<\\>]{1,127}$|(^$)").matcher(firstName).matches()){
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.name", locale), "<>");
                this.copyPersonData(failedDataList, row, reason);
                continue;
            }

            // 仅填写第二张照片时，将其作为第一张
            if (StringUtil.isEmpty(facePicture) && !StringUtil.isEmpty(facePicture2)) {
                facePicture = facePicture2;
                facePicture2 = null;
            }

            PersonXo personXo = new PersonXo();
            PersonBaseInfoXo baseInfo = new PersonBaseInfoXo();
            PersonExtensionInfoXo extensionInfo = new PersonExtensionInfoXo();
            PersonResidentInfoXo residentInfo = new PersonResidentInfoXo();
            PersonAuthenticationInfoXo authenticationInfo = new PersonAuthenticationInfoXo();
            PersonAccessInfoXo accessInfo = new PersonAccessInfoXo();
            PersonFaceComparisonInfoXo faceComparisonInfo = new PersonFaceComparisonInfoXo();
            PersonEntranceInfoXo entranceInfo = new PersonEntranceInfoXo();

            personXo.setBaseInfo(baseInfo);
            personXo.setExtensionInfo(extensionInfo);
            personXo.setResidentInfo(residentInfo);
            personXo.setAuthenticationInfo(authenticationInfo);
            personXo.setAccessInfo(accessInfo);
            personXo.setFaceComparisonInfo(faceComparisonInfo);
            personXo.setEntranceInfo(entranceInfo);

            // A false result drops the row without further handling here.
            boolean flag = this.validateDSSRowData(row, failedDataList, picDir, locale, personXo, cardNoSet, fingerSet, roomNumberMap, checkNorFirstHouseHolderMap, parkingLotNameAndIdMap, groupNameAndIdMap, idNoMap);
            if (flag) {

                if (!StringUtils.isEmpty(personIdStr)) {
                    if (!this.checkPersonIdFormat(personIdStr)) {
                        this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.id.error", locale));
                        continue;
                    }
                    // When checkPersonIdExist returns false, the ID is treated as already taken.
                    // If the database also holds it, the row becomes a repeat record instead of a
                    // new person. ImportPersonsTask.repeatIdSet is static, so an ID is queued at
                    // most once across all rows and calls that share it.
                    if (!this.checkPersonIdExist(personIdStr)) {
                        if (dbPersonIdsSet.contains(personIdStr)) {
                            if (!ImportPersonsTask.repeatIdSet.contains(personIdStr)) {

                                ImportPersonsTask.repeatIdSet.add(personIdStr);

                                PersonRepeat repeat = PersonRepeat.convertFromExcelData(ImportPersonsTask.getSession(), firstName, facePicture, facePicture2, personIdStr, personGroupName,
                                        gender, tel, email, remark, nikeName, address, idType, idNo, birthday, nationalityId, company, department, position, card1, card2, card3, card4,
                                        card5, duressCard, fingerprint1Name, fingerprint1, fingerprint2Name, fingerprint2, fingerprint3Name, fingerprint3, duressFingerprint,
                                        palmVeinPicture1, palmVeinPicture2, palmVeinPicture3, palmVeinPicture4, combinationPassword, vehicle1PlateNo, vehicle1Brand, vehicle1Color,
                                        vehicle1EntranceGroups, vehicle1EntranceValidity, vehicle2PlateNo, vehicle2Brand, vehicle2Color, vehicle2EntranceGroups, vehicle2EntranceValidity,
                                        vehicle3PlateNo, vehicle3Brand, vehicle3Color, vehicle3EntranceGroups, vehicle3EntranceValidity, roomNumber, isHouseholder, personType,
                                        initSecond, expireSecond, ruleNames, faceComparisonGroup, parkingSpaceCount, picDir);

                                repeatList.add(repeat);
                            }
                            continue;
                        } else {
                            // The ID is taken only in the cache, so the stale cache entry is
                            // dropped and the row continues as a new person.
                            logger.info("ImportPersonTask: the person exist in redis,but not exist in db, clean redis!personId:" + personIdStr);
                            personCache.remove(personIdStr);
                        }
                    } else {
                        // This ID is not reported as taken, but an earlier row in this file
                        // already claimed it. The second occurrence is queued once as a repeat,
                        // and further occurrences are skipped silently.
                        if (mayUseIdList.contains(personIdStr)) {
                            if (ImportPersonsTask.repeatIdSet.contains(personIdStr)) {
                                continue;
                            }
                            ImportPersonsTask.repeatIdSet.add(personIdStr);

                            PersonRepeat repeat = PersonRepeat.convertFromExcelData(ImportPersonsTask.getSession(), firstName, facePicture, facePicture2, personIdStr, personGroupName,
                                    gender, tel, email, remark, nikeName, address, idType, idNo, birthday, nationalityId, company, department, position, card1, card2, card3, card4,
                                    card5, duressCard, fingerprint1Name, fingerprint1, fingerprint2Name, fingerprint2, fingerprint3Name, fingerprint3, duressFingerprint,
                                    palmVeinPicture1, palmVeinPicture2, palmVeinPicture3, palmVeinPicture4, combinationPassword, vehicle1PlateNo, vehicle1Brand, vehicle1Color,
                                    vehicle1EntranceGroups, vehicle1EntranceValidity, vehicle2PlateNo, vehicle2Brand, vehicle2Color, vehicle2EntranceGroups, vehicle2EntranceValidity,
                                    vehicle3PlateNo, vehicle3Brand, vehicle3Color, vehicle3EntranceGroups, vehicle3EntranceValidity, roomNumber, isHouseholder, personType,
                                    initSecond, expireSecond, ruleNames, faceComparisonGroup, parkingSpaceCount, picDir);
                            repeatList.add(repeat);
                            continue;
                        }
                        mayUseIdList.add(personIdStr);
                    }
                } else {
                    // Rows without an ID take the next pre-generated ID in row order.
                    personIdStr = canUseIds.get(canUserIdsUsedIndex++);
                }


                // 身份证校验
                if (!PersonIdTypeEnum.OTHER.getStrCode().equals(idType) && StringUtil.isNotEmpty(idNo)) {
                    boolean idNoRepeatFlag = false;

                    Set<String> idNoSet = new HashSet<>();
                    if (idNoMap.containsKey(idType)) {
                        // A number seen earlier in the file for the same ID type counts as a
                        // repeat.
                        if (idNoMap.get(idType).contains(idNo)) {
                            idNoRepeatFlag = true;
                        }
                        idNoSet = idNoMap.get(idType);
                        idNoSet.add(idNo);
                        idNoMap.put(idType, idNoSet);
                    } else {
                        idNoSet.add(idNo);
                        idNoMap.put(idType, idNoSet);
                    }

                    // Stored ID numbers are compared as ciphertext. The lookup matches only
                    // because the same key and IV always give the same AES-CBC output for the same
                    // input.
                    String encryptIdNo = EncryptionUtils.encryptByAesCbc(idNo, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV());
                    // idType must be a numeric string here, or parseInt throws and ends the whole
                    // import.
                    List<String> personIds = personDao.findByIdNo(encryptIdNo, Integer.parseInt(idType));

                    // 查出的personIds中不应该包含新增的personIdStr
                    personIds.remove(personIdStr);
                    if (CollectionUtils.isNotEmpty(personIds) && personIds.size() >= 1) {
                        idNoRepeatFlag = true;
                    }

                    if (idNoRepeatFlag) {
                        this.copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.id.no.repeat", locale));
                        continue;
                    }

                    personXo.getExtensionInfo().setEncryptIdNoByHand(encryptIdNo);
                }


                // base info
                baseInfo.setSource("0");

                baseInfo.setPersonId(personIdStr);

                baseInfo.setLastName("");
                baseInfo.setFirstName(firstName);
                baseInfo.setGender(gender + "");
                // 邮箱唯一性校验
                if (StringUtils.isNotEmpty(email)) {
                    boolean emailRepeatFlag = false;

                    if (emailSet.contains(email)) {
                        emailRepeatFlag = true;
                    } else {
                        emailSet.add(email);
                    }

                    // Same ciphertext comparison as for ID numbers. The email is also kept in
                    // emailSet even when this row fails later, so later rows with the same address
                    // are rejected.
                    String encryptIdEmail = EncryptionUtils.encryptByAesCbc(email, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV());
                    List<String> personIds = personService.getPersonByEmail(encryptIdEmail);

                    // 查出的personIds中不应该包含新增的personIdStr
                    personIds.remove(personIdStr);
                    if (CollectionUtils.isNotEmpty(personIds) && personIds.size() >= 1) {
                        emailRepeatFlag = true;
                    }

                    if (emailRepeatFlag) {
                        this.copyPersonData(failedDataList, row, i18nUtil.getMessage("person.email.exist", locale));
                        continue;
                    }
                }

                baseInfo.setEmail(email == null ? "" : email);
                baseInfo.setTel(tel == null ? "" : tel);
                baseInfo.setRemark(remark == null ? "" : remark);

                // 人脸照片信息
                AtomicLong imageSize = new AtomicLong();
                // 人像照
                String personPicPath = "";
                // 人脸照
                String facePicPath = "";
                if (facePicture != null && facePicture2 != null) {
                    personPicPath = this.uploadPersonPicGetPath(personIdStr, facePicture, picDir, failedDataList, row, locale, imageSize);
                    facePicPath = this.uploadFacePicGetPath(personIdStr, facePicture2, picDir, failedDataList, row, locale);

                    // If either picture fails, the row is dropped. Any pending repeat record with
                    // this ID is also removed from the repeat queue.
                    if (personPicPath == null || facePicPath == null) {
                        ImportPersonsTask.repeatIdSet.remove(personIdStr);
                        final String personIdForFilter = personIdStr;
                        repeatList = repeatList.stream().filter(p -> !personIdForFilter.equals(p.getPersonId())).collect(Collectors.toList());

                        continue;
                    }
                }
                // Exactly one picture was given, and it is stored as the person picture with no
                // face picture.
                if (facePicture != null && facePicture2 == null || facePicture == null && facePicture2 != null) {
                    if (StringUtils.isEmpty(personIdStr)) {
                        personPicPath = this.uploadPersonPicGetPath(canUseIds.get(canUserIdsUsedIndex++), facePicture, picDir, failedDataList, row, locale, imageSize);
                    } else {
                        personPicPath = this.uploadPersonPicGetPath(personIdStr, facePicture, picDir, failedDataList, row, locale, imageSize);
                    }
                    if (personPicPath == null) {
                        ImportPersonsTask.repeatIdSet.remove(personIdStr);

                        final String personIdForFilter = personIdStr;
                        repeatList = repeatList.stream().filter(p -> !personIdForFilter.equals(p.getPersonId())).collect(Collectors.toList());

                        continue;
                    }
                }

                baseInfo.setImageSize(imageSize.get());
                baseInfo.setFacePictures(this.generatePictureList(personPicPath, facePicPath));

                // 掌静脉信息，共4张（1/2为左手，3/4为右手），分别为白光和红光
                String palmVeinPicturePath1 = this.getUploadPalmVeinPic(personIdStr, palmVeinPicture1, picDir,
                        failedDataList, row, locale, imageSize, PalmTypeEnum.LEFT_PALM.getCode(),
                        PalmStyleEnum.WHITE_LIGHT.getCode());
                String palmVeinPicturePath2 = this.getUploadPalmVeinPic(personIdStr, palmVeinPicture2, picDir,
                        failedDataList, row, locale, imageSize, PalmTypeEnum.LEFT_PALM.getCode(),
                        PalmStyleEnum.RED_LIGHT.getCode());
                String palmVeinPicturePath3 = this.getUploadPalmVeinPic(personIdStr, palmVeinPicture3, picDir,
                        failedDataList, row, locale, imageSize, PalmTypeEnum.RIGHT_PALM.getCode(),
                        PalmStyleEnum.WHITE_LIGHT.getCode());
                String palmVeinPicturePath4 = this.getUploadPalmVeinPic(personIdStr, palmVeinPicture4, picDir,
                        failedDataList, row, locale, imageSize, PalmTypeEnum.RIGHT_PALM.getCode(),
                        PalmStyleEnum.RED_LIGHT.getCode());


                // extension info
                extensionInfo.setNickName(nikeName == null ? "" : nikeName);
                extensionInfo.setAddress(address == null ? "" : address);
                extensionInfo.setIdType(idType == null ? "6" : idType);
                extensionInfo.setIdNo(idNo == null ? "" : idNo);
                extensionInfo.setNationalityId(nationalityId);
                extensionInfo.setBirthday(birthday == null ? "" : birthday);
                extensionInfo.setCompanyName(company == null ? "" : company);
                extensionInfo.setDepartment(department == null ? "" : department);
                extensionInfo.setPosition(position == null ? "" : position);


                // resident info
                residentInfo.setSipId(roomNumber);
                // 是否户主
                residentInfo.setHouseHolder((StringUtils.isEmpty(isHouseholder) || isHouseholder.equals("否") || isHouseholder.equals("No")) ? "0" : "1");


                // authentication info
                authenticationInfo.setCombinationPasswordChanged("0");
                authenticationInfo.setUnlockingPasswordChanged("0");
                authenticationInfo.setStartTime(initSecond + "");
                authenticationInfo.setEndTime(expireSecond + "");
                authenticationInfo.setCombinationPassword(PasswordUtil.getAesPassword(this.changeObject2String(combinationPassword)));
                // 开锁密码
                authenticationInfo.setUnlockingPassword("");
                authenticationInfo.setCards(this.generateCardList(Arrays.asList(card1, card2, card3, card4, card5), null, duressCard));
                authenticationInfo.setFingerprints(this.generateFingerprintList(Arrays.asList(fingerprint1, fingerprint2, fingerprint3),
                        Arrays.asList(fingerprint1Name, fingerprint2Name, fingerprint3Name), duressFingerprint, locale));
                authenticationInfo.setPalmVeins(this.generatePalmVeinList(palmVeinPicturePath1, palmVeinPicturePath2, palmVeinPicturePath3, palmVeinPicturePath4));


                // access info
                if (personType == null) {
                    accessInfo.setAccessGroupIds(new ArrayList<>(0));
                    accessInfo.setAccessType("0");
                    accessInfo.setEnableAccessGroup("0");
                } else {
                    accessInfo.setEnableAccessGroup("1");
                    accessInfo.setAccessType(personType + "");
                }
                accessInfo.setGuestUseTimes(personType != null && personType == 2 ? "200" : "0");
                accessInfo.setAllowLoginDevice("0");

                // face comparison info
                if (CollectionUtils.isEmpty(faceComparisonInfo.getFaceComparisonGroupIds())) {
                    faceComparisonInfo.setEnableFaceComparisonGroup("0");
                    faceComparisonInfo.setFaceComparisonGroupId("");
                } else {
                    faceComparisonInfo.setEnableFaceComparisonGroup("1");
                }

                // personXos and saveRowList are appended together, so the same index refers to the
                // same person in both.
                personXos.add(personXo);
                saveRowList.add(row);
            }
        }

        // Repeat records are written in one batch after all rows are processed, and only if any
        // exist.
        if (CollectionUtils.isNotEmpty(repeatList)) {
            repeatService.batchInsert(repeatList);
        }
    }

}
