package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.constants.FileFormateEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.util.QRCodeUtil;
import com.lanlavo.common.util.TimezoneUtil;
import com.lanlavo.commons.constants.HotDataConsts;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.context.RequestContextHolder;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.ExportFileUtils;
import com.lanlavo.commons.util.FileUtil;
import com.lanlavo.commons.util.NumberUtils;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.car.domain.CarGroup;
import com.lanlavo.obms.car.domain.ExportVehicleListRecord;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.i18n.I18nUtil;
import com.lanlavo.obms.mail.bean.MailAddress;
import com.lanlavo.obms.mail.bean.MailMessage;
import com.lanlavo.obms.mail.service.MailService;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.mapper.PassageRuleMapper;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.syscode.dao.SysCodeDao;
import com.lanlavo.obms.syscode.domain.SysCodeBean;
import com.lanlavo.obms.user.dao.UserDao;

import jakarta.annotation.Resource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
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
    private SysCodeDao sysCodeDao;

    @Resource
    private BaseCache baseCache;

    @Resource
    private PersonDao personDao;

    @Resource
    private I18nUtil i18nUtil;

    @Resource
    private UserDao userDao;

    @Resource
    private PassageRuleMapper passageRuleMapper;

    /**
     * Sets the display columns of each vehicle record and groups the records by owner id, in input
     * order. Null or empty input gives an empty map. The records themselves are changed, including
     * their car group lists.
     */
    private Map<String, List<ExportVehicleListRecord>> getPersonVehicleMap(List<ExportVehicleListRecord> vehicleRecords, Map<String, String> groupNameMap, Map<String, String> carColorNameMap, Map<String, String> carBrandNameMap, Timezone timeZone) {
        Map<String, List<ExportVehicleListRecord>> personVehicleMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(vehicleRecords)) {
            for(ExportVehicleListRecord vehicleListRecord : vehicleRecords) {
                String entranceName = "";
                String entranceTimeName = "";
                String surveyName = "";
                if (!CollectionUtils.isEmpty(vehicleListRecord.getCarGroupBeans())) {
                    List<CarGroup> carGroupBeans = vehicleListRecord.getCarGroupBeans();
                    if (!CollectionUtils.isEmpty(carGroupBeans)) {
                        List<CarGroup> surveyGroupList = carGroupBeans.stream()
                                .filter(f -> f.getType().equals(3))
                                .collect(Collectors.toList());
                        // Takes the type 3 groups out of the record's own list, so they go only to
                        // the survey column, and later readers of getCarGroupBeans no longer see
                        // them.
                        carGroupBeans.removeAll(surveyGroupList);

                        // groupingBy needs a non-null parking lot name on every remaining group.
                        // The map is a HashMap, so the order of lots in the text is not fixed.
                        Map<String, List<CarGroup>> carGroupMap = carGroupBeans.stream().collect(Collectors.groupingBy(CarGroup::getParkingLotName));
                        StringBuilder entranceNames = new StringBuilder();
                        StringBuilder entranceTimeNames = new StringBuilder();
                        StringBuilder surveyNames = new StringBuilder();
                        // Example: lot "A" with groups g1 and g2 gives "A(g1,g2);". Names found in
                        // groupNameMap are shown mapped.
                        carGroupMap.forEach((ke, va) -> {
                            entranceNames.append(ke).append("(");

                            va.forEach(carGroup -> {
                                String groupName = carGroup.getName();
                                if (groupNameMap.containsKey(groupName)) {
                                    groupName = groupNameMap.get(carGroup.getName());
                                }
                                entranceNames.append(groupName).append(",");
                            });
                            // Each group list from groupingBy has at least one entry, so a
                            // trailing comma is always there to remove.
                            entranceNames.deleteCharAt(entranceNames.lastIndexOf(","));
                            entranceNames.append(");");
                            // Only the first group of a lot decides the long-term flag and the
                            // time range, so groups of one lot are taken to share them. Long-term
                            // lots and a null flag get no time entry.
                            Integer entranceLongTerm = va.get(0).getEntranceLongTerm();
                            if(null!=entranceLongTerm&& TrueFalse.TRUE.getIntCode()!=entranceLongTerm){
                                entranceTimeNames.append(ke).append("(");
                                //起始结束时间
                                Long beginDate = va.get(0).getBeginDateUtc();
                                Long endDate = va.get(0).getEndDateUtc();
                                // The UTC values are in milliseconds and are divided by 1000 to
                                // get seconds. Example: 1700000000000 becomes 1700000000. A
                                // missing end gives "begin-".
                                String beginDateStr = beginDate == null ? "" : TimezoneUtil.displayDateColumn(beginDate / 1000, timeZone, false, DateUtil.DEFAULT_DATE_TIME_EN);
                                String endDateStr = endDate == null ? "" : TimezoneUtil.displayDateColumn(endDate / 1000, timeZone, false, DateUtil.DEFAULT_DATE_TIME_EN);
                                entranceTimeNames.append(beginDateStr).append("-").append(endDateStr).append(");");
                            }
                        });

                        surveyGroupList.forEach(carGroup -> {
                            if (groupNameMap.containsKey(carGroup.getName())) {
                                surveyNames.append(groupNameMap.get(carGroup.getName())).append(",");
                            } else {
                                surveyNames.append(carGroup.getName()).append(",");
                            }
                        });

                        if (entranceNames.length() > 0) {
                            entranceName = entranceNames.toString();
                        }

                        if (entranceTimeNames.length() > 0) {
                            entranceTimeName = entranceTimeNames.toString();
                        }

                        if (surveyNames.length() > 0) {
                            // Removes only the trailing comma. The entrance columns keep their
                            // trailing ";".
                            surveyName = surveyNames.substring(0, surveyNames.length() - 1);
                        }
                    }
                }
                vehicleListRecord.setEntranceGroups(entranceName);
                vehicleListRecord.setEntranceGroupTimes(entranceTimeName);
                vehicleListRecord.setSurveyGroups(surveyName);

                // "001" gets a fixed name. Any other code is looked up under the hash of its
                // parent, which is the code without its last three characters. Example: "001002"
                // reads field "001002" from "person_org:name:001". A null code, or one shorter
                // than three characters, throws here.
                if ("001".equals(vehicleListRecord.getOrgCode())) {
                    vehicleListRecord.setOrgName("All Persons and Vehicles");
                } else {
                    String orgName = (String) baseCache.hashGet("person_org:name:" + vehicleListRecord.getOrgCode().substring(0, vehicleListRecord.getOrgCode().length() - 3), vehicleListRecord.getOrgCode());
                    vehicleListRecord.setOrgName(orgName);
                }

                // Codes are replaced by the names from the lookup maps. A code missing from a map
                // becomes null.
                vehicleListRecord.setCarColor(carColorNameMap.get(vehicleListRecord.getCarColor()));
                vehicleListRecord.setCarBrand(carBrandNameMap.get(vehicleListRecord.getCarBrand()));

                vehicleListRecord.setEntranceBeginDateStr(vehicleListRecord.getEntranceBeginDate() == null ? "" : DateUtil.convertDate2String(vehicleListRecord.getEntranceBeginDate(), "yyyy-MM-dd HH:mm:ss"));
                vehicleListRecord.setEntranceEndDateStr(vehicleListRecord.getEntranceEndDate() == null ? "" : DateUtil.convertDate2String(vehicleListRecord.getEntranceEndDate(), "yyyy-MM-dd HH:mm:ss"));
                vehicleListRecord.setSurveyBeginDateStr(vehicleListRecord.getSurveyBeginDate() == null ? "" : DateUtil.convertDate2String(vehicleListRecord.getSurveyBeginDate(), "yyyy-MM-dd HH:mm:ss"));
                vehicleListRecord.setSurveyEndDateStr(vehicleListRecord.getSurveyEndDate() == null ? "" : DateUtil.convertDate2String(vehicleListRecord.getSurveyEndDate(), "yyyy-MM-dd HH:mm:ss"));

                // A null owner id is a valid HashMap key, so those records are grouped together
                // under null.
                if (personVehicleMap.get(vehicleListRecord.getOwnerId()) == null) {
                    personVehicleMap.put(vehicleListRecord.getOwnerId(), new ArrayList<>(Arrays.asList(vehicleListRecord)));
                } else {
                    personVehicleMap.get(vehicleListRecord.getOwnerId()).add(vehicleListRecord);
                }
            }
        }
        return personVehicleMap;
    }

    /**
     * Maps active codes (stat 1) to their names translated for the locale. Every item name
     * starting with the Palestinian prefix uses one shared resource key.
     */
    private Map<String, String> getAvailableMap(String itemType, Locale locale) {
        SysCodeBean queryBean  = new SysCodeBean();
        queryBean.setItemType(itemType);
        queryBean.setStat(1);
        List<SysCodeBean> sysCodeList = sysCodeDao.readSysCode(queryBean);
        Map<String, String> availableMap = new HashMap<>(sysCodeList.size());
        for(SysCodeBean bean : sysCodeList){
            if(StringUtils.isNotBlank(bean.getItemName())
                    && bean.getItemName().startsWith("dict.country.Palestinian")){
                bean.setItemName("dict.country.Palestinian");
            }
            availableMap.put(bean.getItemCode(), ResourceBundleUtil.get(bean.getItemName(), locale));
        }
        return availableMap;
    }

    /**
     * The reverse of getAvailableMap: translated name to code. If two codes translate to the same
     * name, the later one wins.
     */
    private Map<String, String> getAvailableNameCodeMap(String itemType, Locale locale) {
        SysCodeBean querybean  = new SysCodeBean();
        querybean.setItemType(itemType);
        querybean.setStat(1);
        List<SysCodeBean> sysCodeList = sysCodeDao.readSysCode(querybean);
        Map<String, String> availableMap = new HashMap<>(sysCodeList.size());
        for(SysCodeBean bean : sysCodeList){
            if(StringUtils.isNotBlank(bean.getItemName())
                    && bean.getItemName().startsWith("dict.country.Palestinian")){
                bean.setItemName("dict.country.Palestinian");
            }
            availableMap.put(ResourceBundleUtil.get(bean.getItemName(), locale), bean.getItemCode());
        }
        return availableMap;
    }

    /**
     * Checking whether the detailed access rule name is correct.
     * @param ruleNames [ABC, DEF]
     * @return map with the found rule ids ("idList"), the unknown names ("nameList") and the name count ("size")
     */
    private Map<String, List<String>> checkRuleNameExist(String ruleNames) {
        // A full-width comma takes precedence. If it occurs anywhere, half-width commas stay
        // inside names. Example: "A，B,C" gives ["A", "B,C"]. Names are not trimmed, so " B" does
        // not match "B".
        String zh_dot = "，";
        String en_dot = ",";
        String[] names;
        if (ruleNames.contains(zh_dot)) {
            names = ruleNames.split(zh_dot);
        } else if (ruleNames.contains(en_dot)) {
            names = ruleNames.split(en_dot);
        } else {
            names = new String[]{ruleNames};
        }
        List<String> idList = new ArrayList<>(names.length);
        List<String> nameList = new ArrayList<>(names.length);
        // If two rules share a name, the id read last wins.
        List<PassageRuleInfo> allRuleInfos = passageRuleMapper.getAllRuleInfos();
        Map<String, String> name2Id = new HashMap<>();
        if (CollectionUtils.isNotEmpty(allRuleInfos)) {
            allRuleInfos.forEach(p -> name2Id.put(p.getRuleName(), String.valueOf(p.getRuleId())));
        }
        for (String name : names) {
            String id = name2Id.get(name);
            if (id != null) {
                idList.add(id);
            } else {
                nameList.add(name);
            }
        }
        Map<String, List<String>> resultMap = new HashMap<>(3);
        resultMap.put("idList", idList);
        resultMap.put("nameList", nameList);
        // "size" counts all split names, known and unknown. It is stored as a one-element string
        // list to fit the map type.
        resultMap.put("size", Collections.singletonList(""+names.length));
        return resultMap;
    }

    /**
     * 上传头像到指定位置
     *
     * @param personId
     * @param facePicture
     * @param picDir
     * @return
     */
    public String uploadPersonPic(String personId, String facePicture, String picDir) {
        // Returns "" when no picture is given, and null on any failure or on a file outside
        // picDir. Otherwise it returns the stored path relative to Constants.projectPath.
        String headPicPath;
        if (!StringUtil.isEmpty(facePicture)) {
            // "@1@" marks a head picture, against "@2@" in uploadFacePic. The millisecond
            // timestamp keeps repeated uploads for one person apart.
            String picName = personId + "@1@" + System.currentTimeMillis() + ".jpg";
            headPicPath = "upload/obms/headPic/" + picName;
            try {
                File uploadFacePic = new File(picDir + File.separator + facePicture);
                // Checked before copying, so a name such as "../x" cannot copy a file from outside
                // picDir.
                if (!isInsideDir(picDir, uploadFacePic)) {
                    return null;
                }
                String headPicRealPath = Constants.projectPath + headPicPath;
                File headPic = new File(headPicRealPath);
                FileUtils.copyFile(uploadFacePic, headPic);
                // The stored copy is made read-only once written.
                FileUtil.setFileReadOnlyByFilePath(headPicRealPath);
            } catch (Exception e) {
                return null;
            }
        } else {
            return "";
        }
        return headPicPath;
    }

    /**
     * 上传人员照片到指定位置
     *
     * @param personIdStr
     * @param facePicture2
     * @param picDir
     * @return
     */
    public String uploadFacePic(String personIdStr, String facePicture2, String picDir) {
        String facePicPath;
        if (!StringUtil.isEmpty(facePicture2)) {
            String picName = personIdStr + "@2@" + System.currentTimeMillis() + ".jpg";
            facePicPath = "upload/obms/facePic/" + picName;
            try {
                File uploadFacePic = new File(picDir + File.separator + facePicture2);
                if (!isInsideDir(picDir, uploadFacePic)) {
                    return null;
                }
                String facePicRealPath = Constants.projectPath + facePicPath;
                File facePic = new File(facePicRealPath);
                FileUtils.copyFile(uploadFacePic, facePic);
                FileUtil.setFileReadOnlyByFilePath(facePicRealPath);
            } catch (Exception e) {
                return null;
            }
        } else {
            return "";
        }
        return facePicPath;
    }

    /**
     * Both paths are made absolute and normalized, so "a/../b" is compared as "b". Path.startsWith
     * compares whole name elements, so "/pics2/x" is not inside "/pics". The directory itself does
     * not count as inside.
     */
    private static boolean isInsideDir(String dir, File file) {
        Path base = new File(dir + File.separator).toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return !target.equals(base) && target.startsWith(base);
    }

    /**
     * The template is picked by the supported language of the locale, for example
     * "person-importPictureFail-en.xlsx". A missing template or a failed target file throws. A
     * failed copy returns null.
     */
    public File getExportPersonPictureTemplateFile(String fileName, Locale locale, Long userId) {
        String sourceName = "person-importPictureFail";
        String lan = ExportFileUtils.getSupportTemplateLocal(locale).getLanguage();
        sourceName += "-" + lan + ".xlsx";
        File fromTemplate = new File(IMPORT_PERSON_PIC_TEMPLATE_PATH + sourceName);
        if (!fromTemplate.exists()) {
            logger.error("person import picture failed template is not exist");
            throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
        }
        File destFile = FileUtil.createNewFile(getOpenFilePath(userId) + File.separator + fileName + "."+ FileFormateEnum.XLSX.getType());
        if(null==destFile || destFile.isDirectory() || !destFile.exists()){
            logger.error("create destfile error.");
            throw new BusinessException(ReturnCode.PERSON_INFO_EXPORT_FAILED);
        }
        try{
            FileUtils.copyFile(fromTemplate, destFile);
            return destFile;
        }catch(IOException e){
            logger.error(e);
            return null;
        }
    }

    public MailService.SendResult sendPersonVdpInfo(String password, String mailAddress, String vdpUserName,Locale locale) {
        MailMessage mailMessage = new MailMessage();
        MailAddress address = new MailAddress();
        address.setAddress(mailAddress);
        List<MailAddress> addressList = Arrays.asList(address);
        mailMessage.setReceivers(addressList);
        // The mapping IP is used when it is set. Otherwise the center IP is used.
        String serverIp = StringUtil.isEmpty(HotDataConsts.WEB_MAPPING_IP)?HotDataConsts.WEB_CENTER_IP:HotDataConsts.WEB_MAPPING_IP;
        String port = HotDataConsts.WEB_CENTER_NGINX_HTTPS_PORT;
        // Message arguments in order: {0} user name, {1} password, {2} server address, {3} HTTPS
        // port.
        String message = MessageFormat.format(i18nUtil.getMessage("ac.person.vdp.register.email.message", locale), vdpUserName,password,serverIp,port);
        String subject = i18nUtil.getMessage("ac.person.vdp.register.email.subject", locale);
        mailMessage.setMessage(message);
        mailMessage.setSubject(subject);

        // overGenerate false reuses a QR image already generated today for this user under the
        // same name.
        addAttachmentPaths(mailMessage, false, i18nUtil.getMessage("vtalk.app.qrcode.downLoad", locale), "https://app.example/html/u6953s/index.html");

        MailService mailService = MailService.getInstance();
        mailService.init();
        // The mail is sent synchronously, and its result is returned to the caller.
        return mailService.sendMessageSync(mailMessage);
    }

    private static final String IMPORT_PERSON_PIC_TEMPLATE_PATH = Constants.projectPath + "upload" + File.separator + "obms"+File.separator+"person"+File.separator+"template" + File.separator;
    /**
     * Generated files go under a per-day and per-user folder in the container's temp upload
     * directory.
     */
    private final String tempPath = System.getProperty("catalina.home") + File.separator + "webapps" + File.separator + "upload" + File.separator + "temp" + File.separator;

    /**
     * add attachmentPaths
     * @param sendMessage
     * @param overGenerate
     */
    private void addAttachmentPaths(MailMessage sendMessage, Boolean overGenerate, String picName, String content) {
        try {
            Long userId = RequestContextHolder.getRequestContext().getTokenInfo().getUserId();
            File tempDirFile = new File(tempPath + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId)  + File.separator);
            if (!tempDirFile.exists()) {
                FileUtils.forceMkdir(tempDirFile);
            }
            generateQRCode(picName, content, overGenerate);
            // Must match the folder and name createQRCode writes: the same date and user folder,
            // plus picName and ".png".
            String filePath = tempPath + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId)  + File.separator
                    + picName + ".png";
            // Appends to an existing attachment list, so that list must be mutable.
            if (CollectionUtils.isNotEmpty(sendMessage.getAttachmentPaths())) {
                sendMessage.getAttachmentPaths().add(filePath);
            } else {
                List<String> filePaths = new ArrayList<>();
                filePaths.add(filePath);
                sendMessage.setAttachmentPaths(filePaths);
            }
        } catch (Exception e) {
            logger.error("add attachmentPaths error", e.getCause());
        }
    }

    /**
     * generate QRCode
     *
     * @param content
     * @return
     */
    public String generateQRCode(String fileName, String content, Boolean overGenerate) {
        // Needs a request context with a token, so it only works inside a user request.
        Long userId = RequestContextHolder.getRequestContext().getTokenInfo().getUserId();
        StringBuilder filePath = new StringBuilder().append(tempPath + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId) + File.separator)
                .append(fileName);
        File file = new File(filePath.toString());
        // Regenerates when overGenerate is true or when nothing exists at the returned path.
        if (overGenerate || !file.exists()) {
            try {
                createQRCode(fileName, content);
            } catch (UnsupportedEncodingException e) {
                logger.error("create qrcode error", e.getCause());
            }
        }
        return filePath.toString();
    }

    private void createQRCode(String fileName, String contents)
            throws UnsupportedEncodingException {
        Long userId = RequestContextHolder.getRequestContext().getTokenInfo().getUserId();
        // Fixed 330 x 327 pixel image with no quiet-zone margin.
        int width = 330;
        int height = 327;
        int margin = 0;
        try {
            BufferedImage image = QRCodeUtil.createQRCode(
                    contents, width, height, margin, false,
                    StringUtils.EMPTY);
            QRCodeUtil.generateQRCodeToPath(
                    image, tempPath  + DateUtil.getDate(new Date()) + File.separator + ExportFileUtils.getExportFileUserFolder(userId)
                            + File.separator, fileName, "png");
        } catch (Exception e) {
            logger.error("create error", e.getCause());
        }
    }


    /**
     * Returns "roomId#N" with N unused within the room, or null for an empty room id. Example:
     * "R1#105".
     */
    private String generateCallNumber(String roomId) {
        if (StringUtil.isEmpty(roomId)) {
            return null;
        }
        List<String> listNumb = userDao.findCallNumberByRoomId(roomId);
        List<Integer> numbersDB = new ArrayList<>();
        if (!CollectionUtils.isEmpty(listNumb)) {
            // Only the part after the last "#" is read as the number. Entries without "#" are
            // ignored.
            for (Object element : listNumb) {
                String callNum = (String) element;
                if (null != callNum && callNum.contains("#")) {
                    String[] splits = callNum.split("#");
                    numbersDB.add(NumberUtils.toInt(splits[splits.length - 1]));
                }
            }
        }
        // The first number in a room is always 101.
        Integer num = 101;
        SecureRandom random = new SecureRandom();
        if (!CollectionUtils.isEmpty(numbersDB)) {
            int flag = 0;
            do {
                // 限制101-198
                num = random.nextInt(98) + 101;
                flag++;
                // If 100 draws in a row are taken, the call fails with a parameter error rather
                // than looping for ever.
                if (flag > 100) {// 尝试超过100次直接抛出异常
                    throw new BusinessException(ReturnCode.Param_Error);
                }
            } while (numbersDB.contains(num));
        }

        return roomId + "#" + num;
    }

    public List<Person> getPersonOrgInfoByIds(List<String> checkPersonIds) {
        return personDao.getPersonOrgByPersonIds(checkPersonIds);
    }

    /**
     * 保存/更新/编辑的时候，将要操作的人脸比对库合并到一起
     * @param personXo
     * @return
     */
    public Set<String> getComparisonGroupIds(PersonXo personXo) {
        // Merges the single id and the id list into one set, so duplicates collapse. A null input
        // gives an empty set.
        Set<String> comparisonGroupIds = new HashSet<>();
        if (personXo != null && personXo.getFaceComparisonInfo() != null) {
            String faceComparisonGroupId = personXo.getFaceComparisonInfo().getFaceComparisonGroupId();
            List<String> faceComparisonGroupIds = personXo.getFaceComparisonInfo().getFaceComparisonGroupIds();
            if (!CollectionUtils.isEmpty(faceComparisonGroupIds)) {
                comparisonGroupIds.addAll(faceComparisonGroupIds);
            }
            if (!StringUtils.isEmpty(faceComparisonGroupId)) {
                comparisonGroupIds.add(faceComparisonGroupId);
            }
        }
        return comparisonGroupIds;
    }

    /**
     * 保存、更新、编辑人员的时候，对比对库增加、删除
     * @param dbPerson
     * @param person
     * @param authorizeIds
     * @param unAuthorizeIds
     */
    public void comparisonGroupInfoDispatcher(Person dbPerson,Person person, List<String> authorizeIds
    , List<Long> unAuthorizeIds){
        // Compares the groups chosen on the page with those stored. Page-only ids go to
        // authorizeIds as strings, and stored-only ids go to unAuthorizeIds. Both lists are
        // appended to, never cleared, and neither list may be null.
        List<FaceComparison> dbComparisonList = dbPerson.getFaceComparisons();//业务库中人脸比对库
        List<FaceComparisonInfo> comparisonList = person.getPersonFaceComparison().getFaceComparisonGroups();//web页面操作后
        Set<Long> repositoryIdSets = new HashSet<>();
        comparisonList.forEach(comparisonInfo -> {
            boolean updateFlag = false;
            Long faceComparisonGroupId = comparisonInfo.getFaceComparisonGroupId();
            for (FaceComparison dbFaceComparison : dbComparisonList) {
                // Long values are compared with equals, not ==, so ids above 127 still match.
                if (dbFaceComparison.getFaceComparisonGroupId().equals(faceComparisonGroupId)) {
                    // 数据库中已有该比对库，记录其id
                    repositoryIdSets.add(comparisonInfo.getFaceComparisonGroupId());
                    updateFlag = true;
                    break;
                }
            }

            if (updateFlag) {
                // 该条件产生 ，表示当前数据库中已经授权该比对库
            } else {
                // 该条件产生 ，表示当前数据库中没有授权该比对库
                authorizeIds.add("" + comparisonInfo.getFaceComparisonGroupId());
            }
        });
        dbComparisonList.forEach(dbFaceComparison -> {
            Long repositoryId = dbFaceComparison.getFaceComparisonGroupId();
            if (!repositoryIdSets.contains(repositoryId)) {
                unAuthorizeIds.add(dbFaceComparison.getFaceComparisonGroupId());
            }
        });
    }
}
