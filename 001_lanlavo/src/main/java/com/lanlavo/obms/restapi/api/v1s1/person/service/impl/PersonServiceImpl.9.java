package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.enums.PersonFunctionEnableEnum;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.commons.util.EnhancedStringUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.interfaces.enums.PersonType;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.EntranceVehicleGroup;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.ParkingSpaceQuota;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonUserDefinedField;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonDefinedFieldService;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CarVo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAccessInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAuthenticationInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonBaseInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonEntranceInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonExtensionInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonFaceComparisonInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonResidentInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonUserDefinedFieldXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.user.domain.UserPerson;
import com.lanlavo.obms.user.service.UserService;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Person service that turns stored Person records into the PersonXo transfer shape.
 */
@Service
public class PersonServiceImpl extends BaseServiceImpl<Person> implements PersonService {

    @Resource
    private UserService userService;

    @Resource
    private PersonDefinedFieldService personDefinedFieldService;

    @Override
    public PersonXo convertPerson(Person dbPerson) {
        PersonXo personXo = new PersonXo();
        PersonBaseInfoXo baseInfoXo = new PersonBaseInfoXo();
        // The source is always PERSON_MANAGER, whatever produced the stored record.
        baseInfoXo.setSource(PersonOperateSourceEnum.PERSON_MANAGER.getStrCode());
        baseInfoXo.setPersonId(dbPerson.getPersonId());
        baseInfoXo.setEmail(dbPerson.getEmail());
        baseInfoXo.setFirstName(dbPerson.getFirstName());
        baseInfoXo.setLastName(dbPerson.getLastName());
        // A null gender is reported as "0".
        baseInfoXo.setGender(Optional.ofNullable(dbPerson.getGender()).orElse(0).toString());
        baseInfoXo.setOrgCode(dbPerson.getOrgCode());
        baseInfoXo.setOrgCodes(PersonOrgUtil.splitOrgWithColon(dbPerson.getOrgCodes()));
        baseInfoXo.setRemark(dbPerson.getRemark());
        baseInfoXo.setTel(dbPerson.getTel());
        if (dbPerson.getFacePictures() != null) {
            // Null picture entries are dropped. A missing picture list becomes an empty list.
            baseInfoXo.setFacePictures(dbPerson.getFacePictures().stream().map(FacePicture::getFacePicture).filter(Objects::nonNull).collect(Collectors.toList()));
        } else {
            baseInfoXo.setFacePictures(Collections.emptyList());
        }
        personXo.setBaseInfo(baseInfoXo);

        PersonExtensionInfoXo extensionInfoXo = new PersonExtensionInfoXo();
        extensionInfoXo.setAddress(dbPerson.getAddress());
        extensionInfoXo.setBirthday(dbPerson.getBirthday());
        extensionInfoXo.setCompanyName(dbPerson.getCompanyName());
        extensionInfoXo.setDepartment(dbPerson.getDepartment());
        // A null id number or id type is sent as "" instead of null.
        extensionInfoXo.setIdNo(dbPerson.getIdNo() == null ? "" : dbPerson.getIdNo().toString());
        extensionInfoXo.setIdType(dbPerson.getIdType() == null ? "" : dbPerson.getIdType().toString());
        extensionInfoXo.setNationalityId(dbPerson.getNationalityId());
        extensionInfoXo.setNickName(dbPerson.getNickName());
        extensionInfoXo.setPosition(dbPerson.getPosition());
        personXo.setExtensionInfo(extensionInfoXo);

        PersonResidentInfoXo residentInfoXo = new PersonResidentInfoXo();
        residentInfoXo.setHouseHolder(dbPerson.getHouseholder().toString());
        residentInfoXo.setSipId(dbPerson.getSipId());
        UserPerson userPerson = userService.findUserPersonByPersonId(dbPerson.getPersonId());
        // vdpUser is set to "1" only when a linked user record is found. Otherwise this method
        // does not set it.
        if (null != userPerson && StringUtil.isNotEmpty(String.valueOf(userPerson.getUserId()))) {
            residentInfoXo.setVdpUser("1");
        }
        personXo.setResidentInfo(residentInfoXo);

        PersonFaceComparisonInfoXo faceComparisonInfoXo = new PersonFaceComparisonInfoXo();
        faceComparisonInfoXo.setEnableFaceComparisonGroup(PersonFunctionEnableEnum.getIsEnableStr(dbPerson.getEnableFlags(), PersonFunctionEnableEnum.ENABLE_FACE_COMPARISON_GROUP));
        // The id list starts empty so it is never null when the person has no comparison groups.
        faceComparisonInfoXo.setFaceComparisonGroupIds(new ArrayList<>());
        List<FaceComparison> faceComparisons = dbPerson.getFaceComparisons();
        if (!org.springframework.util.CollectionUtils.isEmpty(faceComparisons)) {
            // The single-id field carries the first group. The list below carries every group,
            // each converted to a string.
            faceComparisonInfoXo.setFaceComparisonGroupId("" + faceComparisons.get(0).getFaceComparisonGroupId());
            List<String> faceComparisonGroupIds = faceComparisons.stream().map(o -> "" + o.getFaceComparisonGroupId()).collect(Collectors.toList());
            faceComparisonInfoXo.setFaceComparisonGroupIds(faceComparisonGroupIds);
        }
        personXo.setFaceComparisonInfo(faceComparisonInfoXo);

        PersonEntranceInfoXo entranceInfoXo = new PersonEntranceInfoXo();
        // 查询车位配额数据
        List<ParkingSpaceQuota> parkingSpaceQuotas = this.getParkingLotQuotaByPersonId(Arrays.asList(dbPerson.getPersonId()));
        entranceInfoXo.setParkingSpaceQuotas(parkingSpaceQuotas);

        // 查询车辆信息
        List<String> plateNos = new ArrayList<>();
        // Cars can hold several rows for the same plate, one per parking lot or entrance group.
        // They are merged into one VehicleXo per plate, keyed by plate number. Because this is a
        // HashMap, the order of the vehicles in the output does not follow the order of the rows.
        Map<String, PersonEntranceInfoXo.VehicleXo> vehicleMap = new HashMap<>();
        if (!org.springframework.util.CollectionUtils.isEmpty(dbPerson.getCars())) {
            for (CarVo carVo : dbPerson.getCars()) {
                // The first row for a plate supplies the id, color, brand and remark. Later rows
                // with that plate only add entrance groups.
                if (!plateNos.contains(carVo.getPlateNo())) {
                    plateNos.add(carVo.getPlateNo());
                    PersonEntranceInfoXo.VehicleXo vehicleXo = new PersonEntranceInfoXo.VehicleXo();
                    vehicleXo.setId(String.valueOf(carVo.getCarId()));
                    vehicleXo.setPlateNo(carVo.getPlateNo());
                    vehicleXo.setVehicleColor(carVo.getVehicleColor());
                    vehicleXo.setVehicleBrand(carVo.getVehicleBrand());
                    vehicleXo.setRemark(carVo.getRemark());
                    // Entrance groups are only built for rows that name a parking lot. A vehicle
                    // whose rows all lack one keeps no groups from this method.
                    if(!StringUtils.isBlank(carVo.getParkingLotId())) {
                        List<EntranceVehicleGroup> groups = getEntranceVehicleGroups(carVo);
                        vehicleXo.setEntranceGroups(groups);
                    }
                    vehicleMap.put(carVo.getPlateNo(), vehicleXo);
                } else {
                    // A repeat row without a parking lot id adds nothing to the vehicle already
                    // built.
                    if(!StringUtils.isBlank(carVo.getParkingLotId())) {
                        PersonEntranceInfoXo.VehicleXo vehicleXo = vehicleMap.get(carVo.getPlateNo());
                        if(!org.springframework.util.CollectionUtils.isEmpty(vehicleXo.getEntranceGroups())) {
                            List<EntranceVehicleGroup> groups = vehicleXo.getEntranceGroups();
                            Iterator<EntranceVehicleGroup> groupIterator = groups.iterator();
                            // If the vehicle already has a group for this row's parking lot, the
                            // entrance group id is appended to that group. Otherwise the groups
                            // built from this row are added alongside the existing ones.
                            boolean hasMatch = false;
                            while (groupIterator.hasNext()) {
                                EntranceVehicleGroup group = groupIterator.next();
                                if(group.getParkingLotId().equals(carVo.getParkingLotId())) {
                                    group.getEntranceGroupIds().add(carVo.getEntranceGroupId());
                                    hasMatch = true;
                                }
                            }
                            if(!hasMatch) {
                                List<EntranceVehicleGroup> groups1 = getEntranceVehicleGroups(carVo);
                                vehicleXo.getEntranceGroups().addAll(groups1);
                            }
                        } else {
                            List<EntranceVehicleGroup> groups = getEntranceVehicleGroups(carVo);
                            vehicleXo.setEntranceGroups(groups);
                        }
                        vehicleMap.put(carVo.getPlateNo(), vehicleXo);
                    }
                }
            }
        }
        entranceInfoXo.setVehicles(new ArrayList<>(vehicleMap.values()));
        personXo.setEntranceInfo(entranceInfoXo);

        // 访问认证信息
        PersonAuthenticationInfoXo authenticationInfoXo = new PersonAuthenticationInfoXo();
        authenticationInfoXo.setCombinationPassword(dbPerson.getCombinationPassword());
        // Times are held in milliseconds and sent as whole seconds; integer division drops the
        // remainder, so 1700000000999 becomes "1700000000". A null time becomes "" rather than
        // null.
        authenticationInfoXo.setStartTime(dbPerson.getStartTimeUTC() != null ? String.valueOf(dbPerson.getStartTimeUTC().longValue() / 1000L) : "");
        authenticationInfoXo.setEndTime(dbPerson.getEndTimeUTC() != null ? String.valueOf(dbPerson.getEndTimeUTC().longValue() / 1000L) : "");
        authenticationInfoXo.setUnlockingPassword(dbPerson.getUnlockingPassword());
        // Null card and fingerprint lists are treated as empty, so both outputs are always lists.
        // Flags are converted to strings through EnhancedStringUtils.
        authenticationInfoXo.setCards(Optional.ofNullable(dbPerson.getCards()).orElse(Collections.emptyList()).stream().map(card -> {
            PersonAuthenticationInfoXo.CardXo cardXo = new PersonAuthenticationInfoXo.CardXo();
            cardXo.setCardNo(card.getCardNo());
            cardXo.setDuressFlag(EnhancedStringUtils.toStr(card.getDuressFlag()));
            cardXo.setMainFlag(EnhancedStringUtils.toStr(card.getMainFlag()));
            return cardXo;
        }).collect(Collectors.toList()));
        authenticationInfoXo.setFingerprints(Optional.ofNullable(dbPerson.getFingerprints()).orElse(Collections.emptyList()).stream().map(fingerprint -> {
            PersonAuthenticationInfoXo.FingerPrintXo fingerPrintXo = new PersonAuthenticationInfoXo.FingerPrintXo();
            fingerPrintXo.setName(fingerprint.getName());
            fingerPrintXo.setDuressFlag(EnhancedStringUtils.toStr(fingerprint.getDuressFlag()));
            fingerPrintXo.setFingerprint(fingerprint.getFingerprint());
            return fingerPrintXo;
        }).collect(Collectors.toList()));
        personXo.setAuthenticationInfo(authenticationInfoXo);

        // 返回自定义字段
        List<PersonUserDefinedFieldXo> userDefineFields = new ArrayList<>();
        // If no field definitions exist, the custom field list stays empty, even when the person
        // holds values.
        List<PersonUserDefinedField> personUserDefinedFields = personDefinedFieldService.getUserDefinedFieldList();
        if(!org.springframework.util.CollectionUtils.isEmpty(personUserDefinedFields)) {
            // Definitions are grouped by field id, and only the first definition for each id
            // supplies the display name.
            Map<Integer, List<PersonUserDefinedField>> fieldIdAndFieldsMap = personUserDefinedFields.stream().collect(Collectors.groupingBy(PersonUserDefinedField::getFieldId));
            // Slots 1 to 10 map to field ids "1" to "10". Blank values are left out, so the list
            // holds only filled slots, in slot order.
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_1())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("1");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(1).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_1());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_2())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("2");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(2).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_2());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_3())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("3");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(3).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_3());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_4())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("4");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(4).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_4());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_5())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("5");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(5).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_5());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_6())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("6");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(6).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_6());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_7())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("7");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(7).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_7());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_8())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("8");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(8).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_8());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_9())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("9");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(9).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_9());
                userDefineFields.add(personUserDefinedFieldXo);
            }
            if(!StringUtils.isBlank(dbPerson.getUserDefineField_10())) {
                PersonUserDefinedFieldXo personUserDefinedFieldXo = new PersonUserDefinedFieldXo();
                personUserDefinedFieldXo.setFieldId("10");
                personUserDefinedFieldXo.setFieldName(fieldIdAndFieldsMap.get(10).get(0).getFieldName());
                personUserDefinedFieldXo.setFieldValue(dbPerson.getUserDefineField_10());
                userDefineFields.add(personUserDefinedFieldXo);
            }
        }
        personXo.setUserDefineFields(userDefineFields);

        // 设置人员的通行权限
        PersonAccessInfoXo personAccessInfoXo = new PersonAccessInfoXo();
        // 对人员访问类型进行处理
        personAccessInfoXo.setAccessType(dbPerson.getAccessType() != null ? String.valueOf(dbPerson.getAccessType()) : PersonType.NORMAL.getPersonType().toString());
        // Absent values fall back to fixed defaults: 200 guest uses, and "0" for login-device
        // permission.
        personAccessInfoXo.setGuestUseTimes(dbPerson.getGuestUseTimes() != null ? String.valueOf(dbPerson.getGuestUseTimes()) : "200");
        personAccessInfoXo.setAllowLoginDevice(dbPerson.getAllowLoginDevice() != null ? String.valueOf(dbPerson.getAllowLoginDevice()) : "0");
        // With no passage rule relations, an empty list is sent rather than null.
        personAccessInfoXo.setPassageRuleIds(!org.springframework.util.CollectionUtils.isEmpty(dbPerson.getPersonPassageRuleRelations()) ?
                dbPerson.getPersonPassageRuleRelations().stream().map(p -> String.valueOf(p.getRuleId())).collect(Collectors.toList()) : new ArrayList<>());
        personXo.setAccessInfo(personAccessInfoXo);
        return personXo;
    }

}
