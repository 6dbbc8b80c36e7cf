package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.util.DeviceUtil;
import com.lanlavo.commons.constants.DevicePropertyEnum;
import com.lanlavo.commons.enums.FaceSourceEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.NumberUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.biz.device.mapper.ChannelPropertyMapper;
import com.lanlavo.obms.biz.device.service.DeviceCacheService;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureAccessInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureEntranceInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureFaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonFailureLiftInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.dao.AuthorityPersonFailureDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityTaskService;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceRepositoryBean;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureAccessInfoCardErrorVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureAccessInfoVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureEntranceInfoVehicleErrorVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureEntranceInfoVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureFaceComparisonInfoVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureLiftInfoVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.PersonFailureVo;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Collects each person's authorization failures by category into the caller's map, keyed by person
 * ID, so that several categories can fill the same PersonFailureVo.
 */
@Service
public class PersonBizServiceImpl implements PersonBizService {

    @Resource
    private BaseCache baseCache;

    @Resource
    private AuthorityPersonFailureDao authorityPersonFailureDao;

    @Resource
    private ChannelPropertyMapper channelPropertyMapper;

    @Resource
    private DeviceCacheService deviceCacheService;

    @Resource
    private AuthorityTaskService authorityTaskService;

    /**
     * 取出所有门禁禁授权失败 相关数据并加入personVoMap
     *
     * @param personIdList personVoMap中的key值
     * @param personMap    容器
     */
    @Deprecated
    private void setPersonFailureAccessInfos(List<String> personIdList, Map<String, PersonFailureVo> personMap) {
        // 取出所有门禁禁授权失败 相关数据并加入personVoMap
        List<AuthorityPersonFailureAccessInfo> personFailureAccessInfos =
                authorityTaskService.getPersonFailureAccessInfos(personIdList);
        if (!CollectionUtils.isEmpty(personFailureAccessInfos)) {

            for (AuthorityPersonFailureAccessInfo personFailureAccessInfo : personFailureAccessInfos) {
                // Access failures on lift controller devices are left out here. Lift failures are
                // built by setPersonFailureLiftInfos from a separate query.
                if (DeviceUtil.isLiftControllerDevice(personFailureAccessInfo.getDeviceCode())) {
                    continue;
                }
                PersonFailureAccessInfoVo accessInfoVo = new PersonFailureAccessInfoVo();
                accessInfoVo.setDeviceCode(personFailureAccessInfo.getDeviceCode());
                accessInfoVo.setDeviceName(personFailureAccessInfo.getDeviceName());
                accessInfoVo.setChannelId(personFailureAccessInfo.getChannelId());
                accessInfoVo.setChannelName(personFailureAccessInfo.getChannelName());
                accessInfoVo.setAction(String.valueOf(personFailureAccessInfo.getOperateType()));
                accessInfoVo.setUserErrorCode(personFailureAccessInfo.getUserErrorCode());
                accessInfoVo.setFingerprintErrorCode(personFailureAccessInfo.getFingerprintErrorCode());
                accessInfoVo.setPalmVeinErrorCode(personFailureAccessInfo.getPalmVeinErrorCode());
                accessInfoVo.setFaceErrorCode(personFailureAccessInfo.getFaceErrorCode());
                accessInfoVo.setCombinationPasswordErrorCode(personFailureAccessInfo.getCombinationPasswordErrorCode());
                accessInfoVo.setUnlockingPasswordErrorCode(personFailureAccessInfo.getUnlockingPasswordErrorCode());

                // 如果有门禁卡错误信息
                if (!StringUtils.isEmpty(personFailureAccessInfo.getCardErrors())) {
                    List<PersonFailureAccessInfoCardErrorVo> cardErrors = new ArrayList<>();
                    // 装配门禁卡错误信息
                    String[] cardNoErrorCodes = personFailureAccessInfo.getCardErrors().split(",");
                    for (String cardNoErrorCodeStr : cardNoErrorCodes) {
                        String[] cardNoErrorCode = cardNoErrorCodeStr.split("#");
                        PersonFailureAccessInfoCardErrorVo cardErrorVo = new PersonFailureAccessInfoCardErrorVo();
                        cardErrorVo.setCardNo(cardNoErrorCode[0]);
                        cardErrorVo.setErrorCode(cardNoErrorCode[1]);
                        cardErrors.add(cardErrorVo);
                    }
                    accessInfoVo.setCardErrors(cardErrors);
                }

                // The VO is created once per person, taking its name from the first record seen.
                // All five lists start empty, so every category can append without a null check.
                PersonFailureVo personFailureVo = personMap.computeIfAbsent(personFailureAccessInfo.getPersonId(),
                        key -> {
                            PersonFailureVo pv = new PersonFailureVo();
                            pv.setPersonId(personFailureAccessInfo.getPersonId());
                            pv.setLastName(personFailureAccessInfo.getLastName());
                            pv.setFirstName(personFailureAccessInfo.getFirstName());
                            pv.setAccessInfos(new ArrayList<>());
                            pv.setPassageInfos(new ArrayList<>());
                            pv.setFaceComparisonInfos(new ArrayList<>());
                            pv.setEntranceInfos(new ArrayList<>());
                            pv.setLiftInfos(new ArrayList<>());
                            return pv;
                        });
                // A person with several failing devices gets one access entry for each record.
                personFailureVo.getAccessInfos().add(accessInfoVo);
            }
        }
    }

    /**
     * 取出所有梯控授权失败 相关数据并加入personVoMap
     *
     * @param personIdList personVoMap中的key值
     * @param personMap    容器
     */
    private void setPersonFailureLiftInfos(List<String> personIdList, Map<String, PersonFailureVo> personMap) {
        // Unlike the access path, no device type is filtered out here.
        List<AuthorityPersonFailureLiftInfo> personFailureLiftInfos = authorityTaskService.getPersonFailureLiftInfos(personIdList);
        if (!CollectionUtils.isEmpty(personFailureLiftInfos)) {

            for (AuthorityPersonFailureLiftInfo personFailureLiftInfo : personFailureLiftInfos) {
                PersonFailureLiftInfoVo liftInfoVo = new PersonFailureLiftInfoVo();
                liftInfoVo.setDeviceCode(personFailureLiftInfo.getDeviceCode());
                liftInfoVo.setDeviceName(personFailureLiftInfo.getDeviceName());
                liftInfoVo.setChannelId(personFailureLiftInfo.getChannelId());
                liftInfoVo.setChannelName(personFailureLiftInfo.getChannelName());
                liftInfoVo.setAction(String.valueOf(personFailureLiftInfo.getOperateType()));
                liftInfoVo.setUserErrorCode(personFailureLiftInfo.getUserErrorCode());

                // 如果有门禁卡错误信息
                if (!StringUtils.isEmpty(personFailureLiftInfo.getCardErrors())) {
                    List<PersonFailureAccessInfoCardErrorVo> cardErrors = new ArrayList<>();
                    // 装配门禁卡错误信息
                    String[] cardNoErrorCodes = personFailureLiftInfo.getCardErrors().split(",");
                    for (String cardNoErrorCodeStr : cardNoErrorCodes) {
                        String[] cardNoErrorCode = cardNoErrorCodeStr.split("#");
                        PersonFailureAccessInfoCardErrorVo cardErrorVo = new PersonFailureAccessInfoCardErrorVo();
                        cardErrorVo.setCardNo(cardNoErrorCode[0]);
                        cardErrorVo.setErrorCode(cardNoErrorCode[1]);
                        cardErrors.add(cardErrorVo);
                    }
                    liftInfoVo.setCardErrors(cardErrors);
                }

                // This shares the person VO with the other categories, so lift entries sit next to
                // any access or face entries for the same person.
                PersonFailureVo personFailureVo = personMap.computeIfAbsent(personFailureLiftInfo.getPersonId(), key -> {
                    PersonFailureVo pv = new PersonFailureVo();
                    pv.setPersonId(String.valueOf(personFailureLiftInfo.getPersonId()));
                    pv.setLastName(personFailureLiftInfo.getLastName());
                    pv.setFirstName(personFailureLiftInfo.getFirstName());
                    pv.setAccessInfos(new ArrayList<>());
                    pv.setPassageInfos(new ArrayList<>());
                    pv.setFaceComparisonInfos(new ArrayList<>());
                    pv.setEntranceInfos(new ArrayList<>());
                    pv.setLiftInfos(new ArrayList<>());
                    return pv;
                });
                personFailureVo.getLiftInfos().add(liftInfoVo);
            }
        }
    }


    /**
     * 取出所有人脸对比组授权失败的 相关数据并加入personVoMap
     *
     * @param personIdList personVoMap中的key值
     * @param personMap    容器
     */
    private void setPersonFailureFaceComparisonInfos(List<String> personIdList, Map<String, PersonFailureVo> personMap) {
        List<AuthorityPersonFailureFaceComparisonInfo> personFailureFaceComparisonInfos =
                authorityPersonFailureDao.getPersonFailureFaceComparisonInfos(personIdList);
        // This first pass fills in device code, device name and channel name on the DAO records
        // before any VO is built. The second pass copies those fields, so this pass must run
        // first.
        for (AuthorityPersonFailureFaceComparisonInfo faceComparisonInfo : personFailureFaceComparisonInfos) {
            if (StringUtil.isNotEmpty(faceComparisonInfo.getChannelId())) {
                String[] parts = faceComparisonInfo.getChannelId().split("\\$");
                // A channel ID without a '$' has only one segment, so the record keeps the device
                // and channel fields the DAO returned.
                if (parts.length > 1) {
                    // 通道编号以$分隔：第1段为设备编码，第3、4段为单元序号和通道序号
                    String deviceCode = NumberUtils.isDigits(parts[0]) ? parts[0] : TrueFalse.FALSE.getStrCode();
                    faceComparisonInfo.setDeviceCode(deviceCode);
                    String deviceName = deviceCacheService.getDeviceProperty(deviceCode, DevicePropertyEnum.DEVICE_NAME);
                    // Cached or mapped names only replace the DAO's values when they are
                    // non-empty. An empty lookup leaves the original name in place.
                    if(StringUtil.isNotEmpty(deviceName)) {
                        faceComparisonInfo.setDeviceName(deviceName);
                    }
                    // The second segment is never read. A missing or non-digit third or fourth
                    // segment gives 0. For example, "1000001$1$0$3" gives device "1000001", unit 0
                    // and channel 3, while "1000001$1" gives unit 0 and channel 0.
                    int unitSeq = parts.length > 2 && NumberUtils.isDigits(parts[2]) ? Integer.parseInt(parts[2]) : 0;
                    int channelSeq = parts.length > 3 && NumberUtils.isDigits(parts[3]) ? Integer.parseInt(parts[3]) : 0;
                    String channelName = channelPropertyMapper.getEncodeChannelName(deviceCode, unitSeq, channelSeq);
                    if(!StringUtil.isEmpty(channelName)) {
                        faceComparisonInfo.setChannelName(channelName);
                    }
                }
            }
        }

        if (!CollectionUtils.isEmpty(personFailureFaceComparisonInfos)) {
            for (AuthorityPersonFailureFaceComparisonInfo faceComparisonInfo : personFailureFaceComparisonInfos) {
                // The group ID is turned into a string here because it is also the cache hash
                // field. A null ID becomes the text "null".
                String faceComparisonGroupId = faceComparisonInfo.getFaceComparisonGroupId() + "";
                // Looks up the face repository in the cached FaceRepositories hash, using the
                // group ID as the field.
                FaceRepositoryBean faceRepositoryBean = (FaceRepositoryBean) baseCache.hashGet(CacheName.FaceRepositories.getName(),
                        faceComparisonGroupId, FaceRepositoryBean.class);
                // Groups found in the cache are kept only when their source is DSS_PLATFORM. A
                // group that is missing from the cache is still reported, with an empty group
                // name.
                if (faceRepositoryBean != null && FaceSourceEnum.DSS_PLATFORM.getIntCode() != faceRepositoryBean.getSource()) {
                    continue;
                }

                PersonFailureFaceComparisonInfoVo faceComparisonInfoVo = new PersonFailureFaceComparisonInfoVo();
                faceComparisonInfoVo.setDeviceCode(faceComparisonInfo.getDeviceCode());
                // Empty device, channel and channel-name values are sent as "" rather than null.
                faceComparisonInfoVo.setDeviceName(StringUtil.isEmpty(faceComparisonInfo.getDeviceName()) ? "" : faceComparisonInfo.getDeviceName());
                faceComparisonInfoVo.setErrorCode(faceComparisonInfo.getErrorCode());
                faceComparisonInfoVo.setChannelId(StringUtil.isEmpty(faceComparisonInfo.getChannelId()) ? "" : faceComparisonInfo.getChannelId());
                faceComparisonInfoVo.setChannelName(StringUtil.isEmpty(faceComparisonInfo.getChannelName()) ? "" : faceComparisonInfo.getChannelName());
                faceComparisonInfoVo.setFaceComparisonGroupId(faceComparisonGroupId);
                faceComparisonInfoVo.setFaceComparisonGroupName(faceRepositoryBean == null ? "" : faceRepositoryBean.getName());

                // This reuses or creates the person's VO, the same way the access and lift paths
                // do.
                PersonFailureVo personFailureVo = personMap.computeIfAbsent(faceComparisonInfo.getPersonId(), key -> {
                    PersonFailureVo pv = new PersonFailureVo();
                    pv.setPersonId(faceComparisonInfo.getPersonId());
                    pv.setLastName(faceComparisonInfo.getLastName());
                    pv.setFirstName(faceComparisonInfo.getFirstName());
                    pv.setAccessInfos(new ArrayList<>());
                    pv.setPassageInfos(new ArrayList<>());
                    pv.setFaceComparisonInfos(new ArrayList<>());
                    pv.setEntranceInfos(new ArrayList<>());
                    pv.setLiftInfos(new ArrayList<>());
                    return pv;
                });
                personFailureVo.getFaceComparisonInfos().add(faceComparisonInfoVo);
            }
        }
    }

    /**
     * 取出所有车辆门禁失败的 相关数据并加入personVoMap
     *
     * @param personIdList personVoMap中的key值
     * @param personMap    容器
     */
    private void setPersonFailureEntranceInfos(List<String> personIdList, Map<String, PersonFailureVo> personMap) {
        List<AuthorityPersonFailureEntranceInfo> personFailureEntranceInfos =
                authorityPersonFailureDao.getPersonFailureEntranceInfos(personIdList);
        if (!CollectionUtils.isEmpty(personFailureEntranceInfos)) {

            for (AuthorityPersonFailureEntranceInfo entranceInfo : personFailureEntranceInfos) {
                PersonFailureEntranceInfoVehicleErrorVo vehicleError = new PersonFailureEntranceInfoVehicleErrorVo();
                // Plates are stored in upper case, and a blank or null plate becomes "".
                vehicleError.setPlateNo(StringUtils.isNotBlank(entranceInfo.getPlateNo()) ?
                        entranceInfo.getPlateNo().toUpperCase() : "");
                vehicleError.setErrorCode(entranceInfo.getErrorCode());

                // This VO is built with only the access, face and entrance lists set.
                PersonFailureVo pv = personMap.get(entranceInfo.getPersonId());
                if (pv == null) {
                    pv = new PersonFailureVo();
                    pv.setPersonId(entranceInfo.getPersonId());
                    pv.setLastName(entranceInfo.getLastName());
                    pv.setFirstName(entranceInfo.getFirstName());
                    pv.setAccessInfos(new ArrayList<>());
                    pv.setFaceComparisonInfos(new ArrayList<>());
                    pv.setEntranceInfos(new ArrayList<>());
                    personMap.put(entranceInfo.getPersonId(), pv);
                }

                List<PersonFailureEntranceInfoVo> entranceInfoVoList = pv.getEntranceInfos();
                // This check makes sure a list exists before adding to it, if the person's VO has
                // no entrance list.
                if (entranceInfoVoList == null) {
                    entranceInfoVoList = new ArrayList<>();
                    pv.setEntranceInfos(entranceInfoVoList);
                }

                // Each record becomes its own entrance entry holding exactly one vehicle error.
                // Records for the same device are not merged.
                List<PersonFailureEntranceInfoVehicleErrorVo> vehicleErrors = new ArrayList<>();
                vehicleErrors.add(vehicleError);
                PersonFailureEntranceInfoVo entranceInfoVo = new PersonFailureEntranceInfoVo();
                entranceInfoVo.setDeviceCode(entranceInfo.getDeviceCode());
                entranceInfoVo.setDeviceName(entranceInfo.getDeviceName());
                entranceInfoVo.setVehicleErrors(vehicleErrors);
                entranceInfoVoList.add(entranceInfoVo);
                pv.setEntranceInfos(entranceInfoVoList);
            }
        }
    }
}
