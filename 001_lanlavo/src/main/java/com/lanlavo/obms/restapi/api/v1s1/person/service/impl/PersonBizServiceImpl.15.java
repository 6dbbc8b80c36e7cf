package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.alibaba.fastjson2.JSONObject;
import com.lanlavo.common.cache.redis.RedisUtil;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.enums.PalmStyleEnum;
import com.lanlavo.common.enums.PalmTypeEnum;
import com.lanlavo.common.enums.PersonSourceEnum;
import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.commons.enums.FaceSourceEnum;
import com.lanlavo.commons.util.EnhancedStringUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.i18n.I18nUtil;
import com.lanlavo.obms.intercom.bean.RegionVersion;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonAuthenticationInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.dao.PersonOrganizationDao;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.util.OperateRedisCacheForPersonOrganization;

import jakarta.annotation.Resource;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonBizServiceImpl implements PersonBizService {

    @Resource
    private PersonOrganizationDao personOrganizationDao;

    /**
     * 组织架构校验
     *
     * @param personGroupName  组织名称
     * @param personXo  人员模型
     * @param failedDataList 失败数据列表
     * @param locale 语言
     * @param row 人员模型所在行
     * @param orgCodeList 组织架构编码
     * @return 校验结果
     */
    private Boolean checkPersonGroup(String personGroupName, PersonXo personXo, List<List<String>> failedDataList, Locale locale, String[] row, List<String> orgCodeList) {
        // 可以不填
        if (StringUtil.isEmpty(personGroupName)) {
            // An empty cell puts the person under the root organization alone.
            personXo.getBaseInfo().setOrgCode(Constants.ORG_ROOT_CODE);
            personXo.getBaseInfo().setOrgCodes(Arrays.asList(new String[] { Constants.ORG_ROOT_CODE }));
        } else {
            List<String> personGroupNameList = groupSplitWithComma(personGroupName);
            if (CollectionUtils.isEmpty(personGroupNameList)) {
                personXo.getBaseInfo().setOrgCode(Constants.ORG_ROOT_CODE);
                personXo.getBaseInfo().setOrgCodes(Arrays.asList(new String[] { Constants.ORG_ROOT_CODE }));
            } else {
                // 单个人员可以关联的组织个数阈值化配置
                int singlePersonMaxGroupNum = Integer.parseInt(ConfigReader.getString("single.person.max.personGroup.number"));
                // The limit is checked before duplicates are removed, so repeated names count
                // toward it. For example, with a limit of 3, "A,A,B,C" is rejected as 4 groups.
                if (personGroupNameList.size() > singlePersonMaxGroupNum) {
                    copyPersonData(failedDataList, row,
                        MessageFormat.format(i18nUtil.getMessage("ac.person.personGroup.single.max.limit", locale), singlePersonMaxGroupNum));
                    return false;
                }
                personGroupNameList = personGroupNameList.stream().distinct().collect(Collectors.toList());
                // 先检查所有的组是否存在
                for (String groupName : personGroupNameList) {
                    String orgCode = null;
                    if (null == (orgCode = checkPersonOrgExist(groupName))) {
                        copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.persongroup.not.exist", locale));
                        return false;
                    }
                    PersonOrganization personOrganization = personOrganizationDao.getOrgInfoByOrgCode(orgCode);
                    // 第三方组织改用同一上级下的平台同名组织
                    if (null != personOrganization &&
                        Objects.equals(PersonSourceEnum.THIRD_PARTY.getIntCode(), personOrganization.getSourceType())) {
                        // A third-party organization is swapped for a platform organization with
                        // the same name under the same parent. When several match, the first one
                        // the DAO returns is used.
                        String parentCode = OperateRedisCacheForPersonOrganization.getParentCode(orgCode);
                        List<PersonOrganization> subPersonOrgList = personOrganizationDao.getNextSubPersonOrgWithSource(parentCode, personOrganization
                            .getOrgName(), PersonSourceEnum.PLAT_FORM.getIntCode());
                        // 如果没有对应的平台同名组织模型, 不支持导入
                        if (null == subPersonOrgList || subPersonOrgList.size() <= 0) {
                            copyPersonData(failedDataList, row,
                                i18nUtil.getMessage("ac.person.persongroup.third.not.support.import", locale));
                            return false;
                        } else { // 设置平台同名组织模型编码
                            PersonOrganization platformOrg = subPersonOrgList.get(0);
                            orgCode = platformOrg.getOrgCode();
                        }

                    }

                    // orgCodeList belongs to the caller and is only appended to. On an early false
                    // return it may already hold codes from the groups checked before the failing
                    // one.
                    orgCodeList.add(orgCode);
                }

                // The first resolved code becomes the primary organization, so the order of names
                // in the cell decides which one that is.
                personXo.getBaseInfo().setOrgCode(orgCodeList.get(0));
                personXo.getBaseInfo().setOrgCodes(orgCodeList);
            }
        }
        return true;
    }

    private List<String> groupSplitWithComma(String personGroupName){
        List<String> personGroupNameList=new ArrayList<>();
        // Names may be separated by ASCII commas, full-width commas or a mix of both. For example,
        // "A,B，C" gives [A, B, C]. Blank pieces are dropped but the rest are not trimmed, so " A"
        // stays " A". If every piece is blank the list is empty, and the caller falls back to the
        // root organization.
        if (personGroupName.contains(",") && personGroupName.contains("，")) {
            personGroupNameList = Arrays.asList(personGroupName.split(",")).stream().filter(StringUtils::isNotEmpty)
                    .map(group -> Arrays.asList(group.split("，"))).flatMap(Collection::stream).filter(StringUtils::isNotBlank).collect(Collectors.toList());
        }else if (personGroupName.contains(",")) {
            personGroupNameList = Arrays.asList(personGroupName.split(",")).stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
        }else if (personGroupName.contains("，")) {
            personGroupNameList = Arrays.asList(personGroupName.split("，")).stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
        }else{
            // A name with no comma becomes a fixed-size one-element list. The caller replaces it
            // with a new list after distinct() and never adds to it.
            personGroupNameList = Arrays.asList(personGroupName);
        }
        return personGroupNameList;
    }

    /**
     * 上传人员图片，并获取图片的路径
     *
     * @param personIdStr    人员id
     * @param facePicture    图片名称
     * @param picDir         图片路径
     * @param failedDataList 失败数据列表
     * @param row            行数据
     * @param locale         语言
     * @return 图片上传结果
     */
    private String uploadPersonPicGetPath(String personIdStr, String facePicture, String picDir, List<List<String>> failedDataList,
                                          String[] row, Locale locale, AtomicLong imageSize) {
        if (!StringUtil.isEmpty(facePicture)) {
            // The file name encodes the person id and picture slot: "@1@" for this face and "@2@"
            // for the second face, plus a millisecond timestamp.
            String picName = personIdStr + "@1@" + System.currentTimeMillis() + ".jpg";
            String headPicPath = "upload/obms/headPic/" + picName;
            try {
                File uploadFacePic = resolvePicFile(picDir, facePicture);
                String headPicRealPath = Constants.projectPath + headPicPath;
                File headPic = new File(headPicRealPath);
                // This records the source file's size before copying. Only the first face picture
                // reports a size.
                imageSize.set(uploadFacePic.length());
                FileUtils.copyFile(uploadFacePic, headPic);
            } catch (Exception e) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.format.error", locale));
                // null means the row has already been added to failedDataList. "" means no picture
                // was given. Any other value is a path relative to Constants.projectPath.
                return null;
            }
            return headPicPath;
        }
        return "";
    }

    private String getUploadPalmVeinPic(String personIdStr, String picture, String picDir, List<List<String>> failedDataList,
                                        String[] row, Locale locale, AtomicLong imageSize, Integer palmType, Integer style) {
        if (!StringUtil.isEmpty(picture)) {
            // personId@palmType@style@timestamp.jpg
            String picName = personIdStr + "@" + palmType + "@" + style + "@" + System.currentTimeMillis() + ".jpg";
            String palmVeinPicPath = "upload/obms/palmVeinPic/" + picName;
            try {
                File uploadPalmPic = resolvePicFile(picDir, picture);
                String palmPicRealPath = Constants.projectPath + palmVeinPicPath;
                File palmPic = new File(palmPicRealPath);
                FileUtils.copyFile(uploadPalmPic, palmPic);
            } catch (Exception e) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.format.error", locale));
                return null;
            }
            return palmVeinPicPath;
        }
        return "";
    }

    /**
     * 上传第二张人脸图片，并获取图片的路径
     *
     * @param personIdStr    人员id
     * @param facePicture2   图片名称
     * @param picDir         图片路径
     * @param failedDataList 失败数据列表
     * @param row            行数据
     * @param locale         语言
     * @return 图片上传结果
     */
    private String uploadFacePicGetPath(String personIdStr, String facePicture2, String picDir, List<List<String>> failedDataList,
                                        String[] row, Locale locale) {
        if (!StringUtil.isEmpty(facePicture2)) {
            String picName = personIdStr + "@2@" + System.currentTimeMillis() + ".jpg";
            String headPicPath = "upload/obms/facePic/" + picName;
            try {
                File uploadFacePic = resolvePicFile(picDir, facePicture2);
                String headPicRealPath = Constants.projectPath + headPicPath;
                File headPic = new File(headPicRealPath);
                FileUtils.copyFile(uploadFacePic, headPic);
            } catch (Exception e) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.format.error", locale));
                return null;
            }
            return headPicPath;
        }
        return "";
    }

    /**
     * 解析图片目录下的图片文件，图片必须位于图片目录之内
     *
     * @param picDir  图片路径
     * @param picture 图片名称
     * @return 图片文件
     * @throws IOException 图片不在图片目录内或路径无法解析
     */
    private File resolvePicFile(String picDir, String picture) throws IOException {
        // Both paths are made canonical before comparing, so "..", "." and symbolic links in the
        // picture name are resolved first. Path.startsWith compares whole name elements, so a
        // sibling such as "pics2" does not count as being inside "pics". A name that resolves to
        // the directory itself is rejected too. The IOException reaches the caller's catch, which
        // records the row as a format error.
        File baseDir = new File(picDir + File.separator).getCanonicalFile();
        File picFile = new File(picDir + File.separator + picture).getCanonicalFile();
        if (picFile.equals(baseDir) || !picFile.toPath().startsWith(baseDir.toPath())) {
            throw new IOException("Picture path is outside the picture directory: " + picture);
        }
        return picFile;
    }

    /**
     * 生成图片列表
     *
     * @param facePicture   人脸图片
     * @param facePicture2  人脸图片2
     * @return List 图片列表
     */
    private List<String> generatePictureList(String facePicture, String facePicture2) {
        List<String> list = new ArrayList<>(2);
        if (!StringUtils.isEmpty(facePicture)) {
            list.add(facePicture);
        }
        if (!StringUtils.isEmpty(facePicture2)) {
            list.add(facePicture2);
        }

        return list;
    }

    /**
     * 生成卡列表
     *
     * @param cardNoList  卡号列表
     * @param mainCard 主卡
     * @param duressCard  胁迫卡
     * @return List<CardXo> 卡列表
     */
    private List<PersonAuthenticationInfoXo.CardXo> generateCardList(List<String> cardNoList, String mainCard, String duressCard) {

        List<PersonAuthenticationInfoXo.CardXo> list = new ArrayList<>(cardNoList.size());

        for (String cardNo : cardNoList) {
            if (StringUtils.isEmpty(cardNo)) {
                continue;
            }
            PersonAuthenticationInfoXo.CardXo cardXo = new PersonAuthenticationInfoXo.CardXo();
            cardXo.setCardNo(cardNo);
            // Flags are set by value equality, so a card number that appears twice is flagged
            // twice. Empty numbers are skipped above.
            cardXo.setMainFlag(cardNo.equals(mainCard) ? "1" : "0");
            cardXo.setDuressFlag(cardNo.equals(duressCard) ? "1" : "0");

            list.add(cardXo);
        }

        return list;
    }

    /**
     * 生成掌静脉列表
     *
     * @param palmVeinPicturePath1  左手白光掌静脉照片路径
     * @param palmVeinPicturePath2  左手红光掌静脉照片路径
     * @param palmVeinPicturePath3  右手白光掌静脉照片路径
     * @param palmVeinPicturePath4  右手红光掌静脉照片路径
     * @return List<PalmVeinXo> 掌静脉列表
     */
    private List<PersonAuthenticationInfoXo.PalmVeinXo> generatePalmVeinList(String palmVeinPicturePath1, String palmVeinPicturePath2, String palmVeinPicturePath3, String palmVeinPicturePath4) {
        // The order is fixed: left white, left red, right white, then right red. An empty path
        // adds no entry.
        List<PersonAuthenticationInfoXo.PalmVeinXo> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(palmVeinPicturePath1)) {
            PersonAuthenticationInfoXo.PalmVeinXo palmVeinXo = new PersonAuthenticationInfoXo.PalmVeinXo();
            palmVeinXo.setPalmType(EnhancedStringUtils.toStr(PalmTypeEnum.LEFT_PALM.getCode()));
            palmVeinXo.setStyle(EnhancedStringUtils.toStr(PalmStyleEnum.WHITE_LIGHT.getCode()));
            palmVeinXo.setPicture(palmVeinPicturePath1);
            list.add(palmVeinXo);
        }
        if (StringUtils.isNotEmpty(palmVeinPicturePath2)) {
            PersonAuthenticationInfoXo.PalmVeinXo palmVeinXo = new PersonAuthenticationInfoXo.PalmVeinXo();
            palmVeinXo.setPalmType(EnhancedStringUtils.toStr(PalmTypeEnum.LEFT_PALM.getCode()));
            palmVeinXo.setStyle(EnhancedStringUtils.toStr(PalmStyleEnum.RED_LIGHT.getCode()));
            palmVeinXo.setPicture(palmVeinPicturePath2);
            list.add(palmVeinXo);
        }
        if (StringUtils.isNotEmpty(palmVeinPicturePath3)) {
            PersonAuthenticationInfoXo.PalmVeinXo palmVeinXo = new PersonAuthenticationInfoXo.PalmVeinXo();
            palmVeinXo.setPalmType(EnhancedStringUtils.toStr(PalmTypeEnum.RIGHT_PALM.getCode()));
            palmVeinXo.setStyle(EnhancedStringUtils.toStr(PalmStyleEnum.WHITE_LIGHT.getCode()));
            palmVeinXo.setPicture(palmVeinPicturePath3);
            list.add(palmVeinXo);
        }
        if (StringUtils.isNotEmpty(palmVeinPicturePath4)) {
            PersonAuthenticationInfoXo.PalmVeinXo palmVeinXo = new PersonAuthenticationInfoXo.PalmVeinXo();
            palmVeinXo.setPalmType(EnhancedStringUtils.toStr(PalmTypeEnum.RIGHT_PALM.getCode()));
            palmVeinXo.setStyle(EnhancedStringUtils.toStr(PalmStyleEnum.RED_LIGHT.getCode()));
            palmVeinXo.setPicture(palmVeinPicturePath4);
            list.add(palmVeinXo);
        }

        return list;
    }

    /**
     * 生成指纹列表
     *
     * @param fingerprintList        指纹列表
     * @param fingerprintNameList    指纹名称列表
     * @param duressFingerprint      指纹胁迫
     * @param locale 语言
     * @return List<FingerPrintXo> 指纹模型列表
     */
    private List<PersonAuthenticationInfoXo.FingerPrintXo> generateFingerprintList(List<String> fingerprintList,
                                                                                   List<String> fingerprintNameList, String duressFingerprint, Locale locale) {
        List<PersonAuthenticationInfoXo.FingerPrintXo> list = new ArrayList<>(fingerprintList.size());
        int index = 1;
        for (String fingerprint : fingerprintList) {
            // Only the first three fingerprints have a default name. Any later one with no name
            // from the list keeps "".
            String Name = "";
            if (index == 1) {
                Name = i18nUtil.getMessage("ac.person.figerprint1", locale);
            }
            if (index == 2) {
                Name = i18nUtil.getMessage("ac.person.figerprint2", locale);
            }
            if (index == 3) {
                Name = i18nUtil.getMessage("ac.person.figerprint3", locale);
            }
            // index only advances for non-empty fingerprints. Names and defaults are therefore
            // matched to a fingerprint's place among the non-empty entries, not to its column. For
            // example, ["", "fpA"] gives fpA the first name and the default "fingerprint 1" label.
            if (StringUtils.isEmpty(fingerprint)) {
                continue;
            }
            PersonAuthenticationInfoXo.FingerPrintXo fingerprintXo = new PersonAuthenticationInfoXo.FingerPrintXo();
            fingerprintXo.setFingerprint(fingerprint);
            if (fingerprintNameList.size() >= index) {
                fingerprintXo.setName(fingerprintNameList.get(index - 1));
            }
            // 当指纹名称为空时，导入默认名称
            if (StringUtil.isEmpty(fingerprintXo.getName())) {
                fingerprintXo.setName(Name);
            }
            // The duress flag is set by value equality, so every fingerprint equal to
            // duressFingerprint is flagged.
            fingerprintXo.setDuressFlag(fingerprint.equals(duressFingerprint) ? "1" : "0");

            list.add(fingerprintXo);
            index++;
        }

        return list;
    }

    /**
     * 填充卡列表
     *
     * @param card1 卡1
     * @param card2 卡2
     * @param card3 卡3
     * @param card4 卡4
     * @param card5 卡5
     * @param cards 卡列表
     */
    private void generateCardList(String card1, String card2, String card3, String card4, String card5, List<String> cards) {
        if (!StringUtils.isEmpty(card1)) {
            cards.add(card1);
        }
        if (!StringUtils.isEmpty(card2)) {
            cards.add(card2);
        }
        if (!StringUtils.isEmpty(card3)) {
            cards.add(card3);
        }
        if (!StringUtils.isEmpty(card4)) {
            cards.add(card4);
        }
        if (!StringUtils.isEmpty(card5)) {
            cards.add(card5);
        }
    }

    /**
     * 判断卡号是否合法
     *
     * @param cardNum 卡号
     * @return boolean 卡号是否合法
     */
    private boolean isLegalCardNumber(String cardNum) {
        // Accepts 1 to 16 hex digits in either case. A null card number throws
        // NullPointerException.
        String reg = "^[a-fA-F0-9]{1,16}$";
        return cardNum.matches(reg);
    }


    /**
     * 检测人员组织是否存在
     *
     * @param personGroupName 导入时的组织名
     * @return 存在则返回orgCode，不存在则返回null
     */
    private String checkPersonOrgExist(String personGroupName) {
        // 首先处理第一层, 判断根组织名称是否和导入的第一层相同
        String code = "001";
        if (StringUtil.isEmpty(personGroupName)) {
            // An empty name resolves to the root code. A single-segment name also returns the root
            // code, because the loop below never runs.
            return code;
        }
        String[] names = personGroupName.split("/");
        PersonOrganization personOrganization = (PersonOrganization)redisUtil
            .hGet(CacheName.PERSON_ORG_OBJECT_PREFIX.getName(), code);
        if (null == personOrganization) {
            return null;
        }
        String orgName = personOrganization.getOrgName();
        if (!orgName.equals(names[0])) { // 可以不用判断第一个组织是否为空
            return null;
        }
        for (int i = 1; i < names.length; i++) {
            // Each level reads the hash of children of the current code, which maps child code to
            // name. Names must match exactly, with no trimming.
            Map<Object, Object> map = redisUtil.hScanAll("person_org:name:" + code);
            if (map == null) {
                return null;
            }
            String key = null;
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                String val = (String)entry.getValue();
                if (val.equals(names[i])) {
                    key = (String)entry.getKey();
                    // When several children share a name, the last one seen in the scan wins, and
                    // its code becomes the parent for the next level.
                    code = key;
                }
            }
            // 若找不到这一层则返回null
            if (key == null) {
                return null;
            } else {
                if (i == names.length - 1) {
                    return key;
                }
            }
        }
        return code;
    }

    /**
     * 检查人脸比对组是否存在
     *
     * @param faceComparisonGroupNames 人脸比对名称
     * @return 列表为空或有比对组不存在时返回true，否则返回false
     */
    private boolean checkFaceComparisonGroupNotExist(List<String> faceComparisonGroupNames) {
        // An empty list is reported as "not exist", so callers treat it the same as a missing
        // group.
        if (CollectionUtils.isEmpty(faceComparisonGroupNames)) {
            return true;
        }
        List<String> redisFaceComparisonGroupNames = new ArrayList<>();
        Map<Object, Object> map = redisUtil.hScanAll(CacheName.FaceRepositories.getName());
        // Only repositories whose source is the DSS platform count. Matching is by name.
        for (Object value : map.values()) {
            JSONObject jsonObject = (JSONObject)value;
            String name = (String)jsonObject.get("name");
            Integer source = (Integer)jsonObject.get("source");
            if (FaceSourceEnum.DSS_PLATFORM.getIntCode() != source.intValue()) {
                continue;
            }
            redisFaceComparisonGroupNames.add(name);
        }

        return faceComparisonGroupNames.stream().anyMatch(groupId -> !redisFaceComparisonGroupNames.contains(groupId));
    }

    private int region;
    private int phaseEnable;
    private int buildingEnable;
    private int unitEnable;
    @Resource
    private RedisUtil redisUtil;
    @Resource
    private I18nUtil i18nUtil;
    /**
     * 室号合规性校验
     *
     * @param roomNumber 室号
     * @return true校验通过，否则校验失败
     */
    private boolean validRoomId(String roomNumber) {
        boolean roomFlag = true;
        // An empty room number passes validation.
        if (!StringUtil.isEmpty(roomNumber)) {
            roomFlag = false;
            // 允许大写字母,数字
            String reg = "^[0-9A-Z]+$";
            // String.split drops trailing empty pieces, so "12#" counts as one segment. Each
            // segment is trimmed after splitting.
            String[] temp = roomNumber.split("#");
            int length = temp.length;
            // For overseas regions the formats are: building and unit enabled, "B#U#R"; building
            // only, "B#R"; neither, "R". Limits are building ≤3, unit ≤2 and room ≤6 characters,
            // using only uppercase letters and digits.
            if (RegionVersion.OVERSEA.getValue() == region) {
                if (1 == buildingEnable) {
                    if (1 == unitEnable) {
                        if (length == 3) {
                            String buildId = temp[0].trim();
                            String unitId = temp[1].trim();
                            String roomId = temp[2].trim();
                            if (!StringUtils.isEmpty(buildId) && buildId.length() <= 3 && buildId.matches(reg)
                                && !StringUtils.isEmpty(unitId) && unitId.length() <= 2 && unitId.matches(reg)
                                && !StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    } else {
                        if (length == 2) {
                            String buildId = temp[0].trim();
                            String roomId = temp[1].trim();
                            if (!StringUtils.isEmpty(buildId) && buildId.length() <= 3 && buildId.matches(reg)
                                && !StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    }
                } else {
                    if (length == 1) {
                        String roomId = temp[0].trim();
                        if (!StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                            roomFlag = true;
                        }
                    }
                }
            } else {
                // Elsewhere, a phase needs building and unit enabled as well, giving "P#B#U#R"
                // with a phase of at most 2 digits. For example, "1#12A#01#1203" passes. Any other
                // combination accepts a bare room number only.
                if (1 == phaseEnable) {
                    if (1 == buildingEnable && 1 == unitEnable) {
                        if (length == 4) {
                            // 期只能是数字, 最多2位
                            String stageId = temp[0].trim();
                            String buildId = temp[1].trim();
                            String unitId = temp[2].trim();
                            String roomId = temp[3].trim();
                            if (!StringUtils.isEmpty(stageId) && stageId.length() <= 2 && stageId.matches("^[0-9]+$")
                                && !StringUtils.isEmpty(buildId) && buildId.length() <= 3 && buildId.matches(reg)
                                && !StringUtils.isEmpty(unitId) && unitId.length() <= 2 && unitId.matches(reg)
                                && !StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    } else {
                        if (length == 1) {
                            String roomId = temp[0].trim();
                            if (!StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    }
                } else {
                    if (1 == buildingEnable && 1 == unitEnable) {
                        if (length == 3) {
                            String buildId = temp[0].trim();
                            String unitId = temp[1].trim();
                            String roomId = temp[2].trim();
                            if (!StringUtils.isEmpty(buildId) && buildId.length() <= 3 && buildId.matches(reg)
                                && !StringUtils.isEmpty(unitId) && unitId.length() <= 2 && unitId.matches(reg)
                                && !StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    } else {
                        if (length == 1) {
                            String roomId = temp[0].trim();
                            if (!StringUtils.isEmpty(roomId) && roomId.length() <= 6 && roomId.matches(reg)) {
                                roomFlag = true;
                            }
                        }
                    }
                }
            }
        }

        return roomFlag;
    }

    /**
     * 部门层级合规性校验
     *
     * @param deptName 部门
     *
     * @return true校验成功，false校验失败
     */
    private boolean validateDepartment(String deptName) {
        boolean flag = true;
        if (StringUtil.isEmpty(deptName)) {
            return flag;
        }

        // 最多9级
        if (deptName.split("\\\\").length > 9) {
            flag = false;
        }

        return flag;
    }



}
