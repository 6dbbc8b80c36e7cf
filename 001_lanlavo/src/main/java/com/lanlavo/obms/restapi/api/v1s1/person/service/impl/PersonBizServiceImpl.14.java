package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.constants.ResourceTypeEnum;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.common.util.PersonUtil;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.FileUtil;
import com.lanlavo.commons.util.ImageValidatorUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.car.dao.CarDao;
import com.lanlavo.obms.car.domain.Car;
import com.lanlavo.obms.i18n.I18nUtil;
import com.lanlavo.obms.resourcerole.bean.ResourceRoleRelation;
import com.lanlavo.obms.resourcerole.service.ResourceRoleService;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.CardDao;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.EntranceVehicleGroup;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceRepositoryBean;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.ParkingSpaceQuota;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonEntranceInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.obms.task.ImportPersonsTask;
import com.lanlavo.obms.user.service.UserService;

import jakarta.annotation.Resource;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Validates one row of a person import sheet and, when it passes, fills the given PersonXo with
 * the parsed groups, access rules, face comparison groups, parking quotas and vehicles.
 */
@Service
public class PersonBizServiceImpl implements PersonBizService {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private PersonDao personDao;

    @Resource
    private CarDao carDao;

    @Resource
    private ResourceRoleService resourceRoleService;

    @Resource
    private I18nUtil i18nUtil;

    @Resource
    private CardDao cardDao;
    @Resource
    private UserService userService;

    /**
     * Resolves fileName inside picDir and returns null unless the canonical path lies strictly
     * below picDir. For example, "../a.jpg" or a link pointing outside resolves elsewhere and
     * gives null. Callers report a null result, or an IOException while resolving, as a missing
     * picture.
     */
    private static File resolvePictureFile(String picDir, String fileName) {
        File file = new File(picDir + File.separator + fileName);
        try {
            java.nio.file.Path base = new File(picDir + File.separator).getCanonicalFile().toPath();
            java.nio.file.Path target = file.getCanonicalFile().toPath();
            // The equals test catches names such as "" or "." that resolve to the directory
            // itself.
            if (!target.startsWith(base) || target.equals(base)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: copyPersonData records the row
     * with a localized reason in failedDataList, and the method returns false. Besides personXo,
     * this updates state shared across rows: cardNoSet, checkNorFirstHousrHolerMap, and the static
     * plate set and vehicle counters in ImportPersonsTask. The first row to claim a card, plate or
     * householder slot therefore wins.
     */
    private boolean validateDSSRowData(String[] row, List<List<String>> failedDataList, String picDir, Locale locale, PersonXo personXo,
                                       Set<String> cardNoSet, Set<String> fingerSet,
                                       Map<String, Integer> roomNumberMap, Map<String, String> checkNorFirstHousrHolerMap, Map<String, String> parkingLotNameAndIdMap, Map<String, String> groupNameAndIdMap, Map<String, Set<String>> idNoMap) {
        // Cells are read strictly by position, 59 of them from index 0 to 58. Inserting or
        // removing a template column shifts every later field, and a shorter row throws
        // ArrayIndexOutOfBoundsException.
        int index = 0;

        // Only the name is trimmed; every other cell is used as read.
        String pName = StringUtils.trimToEmpty(row[index++]);
        String facePicture = row[index++];
        String facePicture2 = row[index++];
        String personIdStr = row[index++];
        String personGroupName = row[index++];
        Integer gender = generateGender(row[index++], locale);
        String tel = row[index++];
        String email = row[index++];
        String remark = row[index++];
        String nikeName = row[index++];
        String address = row[index++];
        String idType = generateIdType(row[index++], locale);
        String idNo = row[index++];
        String birthday = row[index++];
        String nationalityId = generateNationalityId(row[index++], locale);
        String company = row[index++];
        String department = row[index++];
        String position = row[index++];
        String card1 = PersonUtil.formatCardNo(row[index++]);
        String card2 = PersonUtil.formatCardNo(row[index++]);
        String card3 = PersonUtil.formatCardNo(row[index++]);
        String card4 = PersonUtil.formatCardNo(row[index++]);
        String card5 = PersonUtil.formatCardNo(row[index++]);
        getCardByPositionName(row[index++], 2, card1, card2, card3, card4, card5);
        String fingerprint1Name = row[index++];
        String fingerprint1 = row[index++];
        String fingerprint2Name = row[index++];
        String fingerprint2 = row[index++];
        String fingerprint3Name = row[index++];
        String fingerprint3 = row[index++];
        getFingerprintByPositionName(row[index++], fingerprint1, fingerprint2, fingerprint3);
        String palmVeinPicture1 = row[index++];
        String palmVeinPicture2 = row[index++];
        String palmVeinPicture3 = row[index++];
        String palmVeinPicture4 = row[index++];
        String combinationPassword = row[index++];
        String vehicle1PlateNo = row[index++];
        String vehicle1Brand = generateVehicleBrand(row[index++], locale);
        String vehicle1Color = generateVehicleColor(row[index++], locale);
        String vehicle1EntranceGroups = row[index++];
        String vehicle1EntranceTimeStr = row[index++];
        String vehicle2PlateNo = row[index++];
        String vehicle2Brand = generateVehicleBrand(row[index++], locale);
        String vehicle2Color = generateVehicleColor(row[index++], locale);
        String vehicle2EntranceGroups = row[index++];
        String vehicle2EntranceTimeStr = row[index++];
        String vehicle3PlateNo = row[index++];
        String vehicle3Brand = generateVehicleBrand(row[index++], locale);
        String vehicle3Color = generateVehicleColor(row[index++], locale);
        String vehicle3EntranceGroups = row[index++];
        String vehicle3EntranceTimeStr = row[index++];
        String roomNumber = row[index++];
        String isHouseholder = row[index++];
        Integer personType = generatePersonType(row[index++], locale);
        String initTimeStr = row[index++];
        String expireTimeStr = row[index++];
        String ruleNames = row[index++];
        String faceComparisonGroup = row[index++];
        String parkingSpaceCount = row[index++];
        String reason = null;

        // A face picture goes through existence, jpg/jpeg, real image, size and pixel checks in
        // that order, so the first failing check decides the message.
        if (StringUtils.isNotEmpty(facePicture)) {
            File uploadFacePic = resolvePictureFile(picDir, facePicture);
            if (uploadFacePic == null || !uploadFacePic.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture.not.exist", locale));
                return false;
            }
            if (!FileUtil.checkFileFormats(uploadFacePic, "jpg") && !FileUtil.checkFileFormats(uploadFacePic, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadFacePic)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture.not.image", locale));
                return false;
            }
            // 1024 * 100L = 102,400 bytes, so a face picture may be at most 100 KiB.
            if (uploadFacePic.length() > 1024 * 100L) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture.over.limit", locale));
                return false;
            }

            // The limits are read from configuration for each row and default to 540 wide and 1080
            // high.
            int maxWidth = ConfigReader.getInt("face.pixel.max.width", 540);
            int maxHeight = ConfigReader.getInt("face.pixel.max.height", 1080);
            if (!ImageValidatorUtils.isValidFacePixel(uploadFacePic, maxWidth, maxHeight)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.picture.pixel.invalid", locale));
                return false;
            }

        }

        // The second face picture follows the same rules with its own message keys.
        if (StringUtils.isNotEmpty(facePicture2)) {
            File uploadFacePic2 = resolvePictureFile(picDir, facePicture2);
            if (uploadFacePic2 == null || !uploadFacePic2.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture2.not.exist", locale));
                return false;
            }

            if (!FileUtil.checkFileFormats(uploadFacePic2, "jpg") && !FileUtil.checkFileFormats(uploadFacePic2, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture2.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadFacePic2)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture2.not.image", locale));
                return false;
            }
            if (uploadFacePic2.length() > 1024 * 100L) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.face.picture2.over.limit", locale));
                return false;
            }

            int maxWidth = ConfigReader.getInt("face.pixel.max.width", 540);
            int maxHeight = ConfigReader.getInt("face.pixel.max.height", 1080);
            if (!ImageValidatorUtils.isValidFacePixel(uploadFacePic2, maxWidth, maxHeight)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.picture.pixel.invalid", locale));
                return false;
            }
        }

        // Palm vein pictures get no pixel check and may be up to 1024 * 200L = 204,800 bytes. The
        // 200 passed into the message is that limit in KiB.
        if (StringUtils.isNotEmpty(palmVeinPicture1)) {
            File uploadPalmVein1 = resolvePictureFile(picDir, palmVeinPicture1);
            if (uploadPalmVein1 == null || !uploadPalmVein1.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture1.not.exist", locale));
                return false;
            }
            if (!FileUtil.checkFileFormats(uploadPalmVein1, "jpg") && !FileUtil.checkFileFormats(uploadPalmVein1, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture1.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadPalmVein1)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture1.not.image", locale));
                return false;
            }
            if (uploadPalmVein1.length() > 1024 * 200L) {
                copyPersonData(failedDataList, row, MessageFormat.format(i18nUtil.getMessage("ac.palm.vein.picture1.over.limit", locale), 200));
                return false;
            }
        }

        if (StringUtils.isNotEmpty(palmVeinPicture2)) {
            File uploadPalmVein2 = resolvePictureFile(picDir, palmVeinPicture2);
            if (uploadPalmVein2 == null || !uploadPalmVein2.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture2.not.exist", locale));
                return false;
            }
            if (!FileUtil.checkFileFormats(uploadPalmVein2, "jpg") && !FileUtil.checkFileFormats(uploadPalmVein2, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture2.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadPalmVein2)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture2.not.image", locale));
                return false;
            }
            if (uploadPalmVein2.length() > 1024 * 200L) {
                copyPersonData(failedDataList, row, MessageFormat.format(i18nUtil.getMessage("ac.palm.vein.picture2.over.limit", locale), 200));
                return false;
            }
        }

        if (StringUtils.isNotEmpty(palmVeinPicture3)) {
            File uploadPalmVein3 = resolvePictureFile(picDir, palmVeinPicture3);
            if (uploadPalmVein3 == null || !uploadPalmVein3.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture3.not.exist", locale));
                return false;
            }
            if (!FileUtil.checkFileFormats(uploadPalmVein3, "jpg") && !FileUtil.checkFileFormats(uploadPalmVein3, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture3.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadPalmVein3)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture3.not.image", locale));
                return false;
            }
            if (uploadPalmVein3.length() > 1024 * 200L) {
                copyPersonData(failedDataList, row, MessageFormat.format(i18nUtil.getMessage("ac.palm.vein.picture3.over.limit", locale), 200));
                return false;
            }
        }

        if (StringUtils.isNotEmpty(palmVeinPicture4)) {
            File uploadPalmVein4 = resolvePictureFile(picDir, palmVeinPicture4);
            if (uploadPalmVein4 == null || !uploadPalmVein4.exists()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture4.not.exist", locale));
                return false;
            }
            if (!FileUtil.checkFileFormats(uploadPalmVein4, "jpg") && !FileUtil.checkFileFormats(uploadPalmVein4, "jpeg")) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture4.suffix.name.error", locale));
                return false;
            }
            if (!FileUtil.isImage(uploadPalmVein4)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.palm.vein.picture4.not.image", locale));
                return false;
            }
            if (uploadPalmVein4.length() > 1024 * 200L) {
                copyPersonData(failedDataList, row, MessageFormat.format(i18nUtil.getMessage("ac.palm.vein.picture4.over.limit", locale), 200));
                return false;
            }
        }

        if (email != null && (email.length() > 50 || !Pattern.compile("(?!.*@.*@)(?!.*?[.]{2})(^(?!.*[><]).*)(?!.*(\\.@|@\\.))(^[^.][\\S]*@[\\S]*\\.[\\S]*[^.]$)|(^$)").matcher(email).matches())) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.email.format.error", locale));
            return false;
        }

        // An empty value passes. Otherwise only digits, "-" and "+" are allowed, up to 20
        // characters: "+12-345" passes, and "123 456" fails on the space.
        if (tel != null && (tel.length() > 20 || !Pattern.compile("^[\\-\\d\\+]+$|(^$)").matcher(tel).matches())) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.tel.format.error", locale));
            return false;
        }

        if (!StringUtil.isEmpty(remark)) {
            // The length is checked before the pattern, so an overlong text gets the length
            // message; the pattern then only rejects "<" and ">".
            if (remark.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.remark", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,255}$|(^$)").matcher(remark).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.remark", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        //人员类型2不支持导入
        if (null != personType && personType == 2) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.type.error", locale));
            return false;
        }

        if (!StringUtil.isEmpty(nikeName)) {
            if (nikeName.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.nickName", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,255}$|(^$)").matcher(nikeName).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.nickName", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        if (!StringUtil.isEmpty(address)) {
            if (address.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.address", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            // This pattern has no length bound of its own; the 255 limit comes from the check
            // above.
            if (!Pattern.compile("[^\\<\\>]+").matcher(address).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.address", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        // ID numbers are capped at 50 characters and may not contain "<" or ">".
        if (!StringUtil.isEmpty(idNo)) {
            if (idNo.length() > 50) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.idNumber", locale), "50");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,50}$|(^$)").matcher(idNo).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.idNumber", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        // A birthday must be exactly yyyy-MM-dd. The pattern guarantees that the substrings parsed
        // below hold only digits.
        if (!StringUtil.isEmpty(birthday)) {
            //正则表达式判断
            if (!Pattern.compile("^\\d{4}-\\d{2}-\\d{2}").matcher(birthday).matches()) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                return false;
            }
            //年月日判断
            int year = Integer.parseInt(birthday.substring(0, 4));
            int month = Integer.parseInt(birthday.substring(5, 7));
            int day = Integer.parseInt(birthday.substring(8, 10));

            // Years 1900 and 2100 themselves are rejected, leaving 1901 to 2099.
            if (year <= 1900 || year >= 2100 || month < 0 || month > 12 || day < 0 || day > 31) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                return false;
            }

            // Within 1901 to 2099 the divisible-by-four test matches the Gregorian rule, because
            // 2000 is the only century year in range and it is a leap year. So 2000-02-29 passes
            // and 2001-02-29 fails.
            if (year % 4 == 0) {  //判断是否为闰年
                if (month == 2 && day > 29) {   //如果月份为2就只有29天
                    copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                    return false;
                }
            } else {
                if (month == 2 && day > 28) {
                    copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                    return false;
                }
            }

            //判断是否是30天
            List<Integer> thirtyDay = new ArrayList<>(Arrays.asList(4, 6, 9, 11));
            List<Integer> thirtyOneDay = new ArrayList<>(Arrays.asList(1, 3, 5, 7, 8, 10, 12));

            // April, June, September and November stop at 30, so 2023-04-31 is rejected.
            if (thirtyDay.contains(month) && day > 30) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                return false;
            } else if (thirtyOneDay.contains(month) && day > 31) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.birthday.format.error", locale));
                return false;
            }
        }

        if (!StringUtil.isEmpty(company)) {
            if (company.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.company", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,255}$|(^$)").matcher(company).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.company", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        if (!StringUtil.isEmpty(department)) {
            if (department.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.department", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,255}$|(^$)").matcher(department).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.department", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        if (!StringUtil.isEmpty(position)) {
            if (position.length() > 255) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.office", locale), "255");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
            if (!Pattern.compile("[^\\<\\>]{1,255}$|(^$)").matcher(position).matches()) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.special.character.error", locale), i18nUtil.getMessage("ac.person.office", locale), "<>");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        // generateCardList gathers the five card columns. Empty entries are skipped by the format
        // check and the in-row duplicate check.
        List<String> cards = new ArrayList<>(5);
        generateCardList(card1, card2, card3, card4, card5, cards);

        boolean cardErrorFlag = false;
        boolean cardRepeatFlag = false;
        for (String card : cards) {
            if (!StringUtil.isEmpty(card) && !isLegalCardNumber(card)) {
                cardErrorFlag = true;
                break;
            }
        }
        if (cardErrorFlag) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.card.id.error", locale));
            return false;
        }
        // Rejects the same card number appearing twice in one row. Afterwards tempCards holds this
        // row's non-empty cards.
        List<String> tempCards = new ArrayList<>();
        for (String item : cards) {
            if (StringUtil.isEmpty(item)) {
                continue;
            }
            if (tempCards.contains(item)) {
                cardRepeatFlag = true;
                break;
            } else {
                tempCards.add(item);
            }
        }
        if (cardRepeatFlag) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.card.id.repeat", locale));
            return false;
        }

        // cardNoSet is shared across rows, so a card used by an earlier row counts as a repeat
        // here. Cards are added as they are checked and stay added even if this row fails later,
        // so a following row with the same card is also reported as a repeat.
        cardRepeatFlag = false;
        for (String temp : cards) {
            if (cardNoSet.contains(temp)) {
                cardRepeatFlag = true;
                break;
            } else {
                cardNoSet.add(temp);
            }
        }
        if (cardRepeatFlag) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.card.id.repeat", locale));
            return false;
        }


        // Only non-empty cards are looked up. A row without a person id fails on any card already
        // stored. A row with an id fails only when a stored card belongs to another person, so
        // re-importing a person's own cards passes.
        List<Card> DBCards = null;
        if (tempCards.size() != 0) {
            DBCards = cardDao.findByCardNos(tempCards);
        }
        if (!CollectionUtils.isEmpty(DBCards)) {
            List<Card> collect = new ArrayList<>();
            if (!StringUtils.isBlank(personIdStr)) {
                collect = DBCards.stream().filter(card -> !personIdStr.equals(card.getPersonId())).collect(Collectors.toList());
            }

            if (!CollectionUtils.isEmpty(collect) || StringUtils.isBlank(personIdStr)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.card.id.repeat", locale));
                return false;
            }

        }

        // Fingerprint data needs a name; a name without data is allowed.
        if (StringUtil.isEmpty(fingerprint1Name) && !StringUtil.isEmpty(fingerprint1)) {
            reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.empty", locale), "1");
            copyPersonData(failedDataList, row, reason);
            return false;
        }

        if (!StringUtil.isEmpty(fingerprint1Name)) {
            try {
                // The limit counts UTF-8 bytes, not characters. A two-character Chinese name such
                // as "指纹" counts as 6 bytes.
                if (fingerprint1Name.getBytes("UTF-8").length > Constants.DEVICE_FINGER_NAME_MAX_LENGTH) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "1");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }

                if (fingerprint1Name.contains("<") || fingerprint1Name.contains(">")) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.error", locale), "1");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "1");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        if (StringUtil.isEmpty(fingerprint2Name) && !StringUtil.isEmpty(fingerprint2)) {
            reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.empty", locale), "2");
            copyPersonData(failedDataList, row, reason);
            return false;
        }

        if (!StringUtil.isEmpty(fingerprint2Name)) {
            try {
                if (fingerprint2Name.getBytes("UTF-8").length > Constants.DEVICE_FINGER_NAME_MAX_LENGTH) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "2");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }

                if (fingerprint2Name.contains("<") || fingerprint2Name.contains(">")) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.error", locale), "2");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "2");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        if (StringUtil.isEmpty(fingerprint3Name) && !StringUtil.isEmpty(fingerprint3)) {
            reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.empty", locale), "3");
            copyPersonData(failedDataList, row, reason);
            return false;
        }

        if (!StringUtil.isEmpty(fingerprint3Name)) {
            try {
                if (fingerprint3Name.getBytes("UTF-8").length > Constants.DEVICE_FINGER_NAME_MAX_LENGTH) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "3");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }

                if (fingerprint3Name.contains("<") || fingerprint3Name.contains(">")) {
                    reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.error", locale), "3");
                    copyPersonData(failedDataList, row, reason);
                    return false;
                }
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.fingerprint.name.over.length", locale), "3");
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        // Fingerprint data is limited to 1200 characters and may not contain "<" or ">".
        if (!StringUtil.isEmpty(fingerprint1)) {
            if (fingerprint1.length() > 1200) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.import.title.figerprint1", locale), "1200");
                copyPersonData(failedDataList, row, reason);
                return false;
            }

            if (!Pattern.compile("[^\\<\\>]+").matcher(fingerprint1).matches()) {
                reason = i18nUtil.getMessage("ac.person.fingerprint.format.error", locale);
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }
        if (!StringUtil.isEmpty(fingerprint2)) {
            if (fingerprint2.length() > 1200) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.import.title.figerprint2", locale), "1200");
                copyPersonData(failedDataList, row, reason);
                return false;
            }

            if (!Pattern.compile("[^\\<\\>]+").matcher(fingerprint2).matches()) {
                reason = i18nUtil.getMessage("ac.person.fingerprint.format.error", locale);
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }
        if (!StringUtil.isEmpty(fingerprint3)) {
            if (fingerprint3.length() > 1200) {
                reason = MessageFormat.format(i18nUtil.getMessage("ac.person.field.length.error", locale), i18nUtil.getMessage("ac.person.import.title.figerprint3", locale), "1200");
                copyPersonData(failedDataList, row, reason);
                return false;
            }

            if (!Pattern.compile("[^\\<\\>]+").matcher(fingerprint3).matches()) {
                reason = i18nUtil.getMessage("ac.person.fingerprint.format.error", locale);
                copyPersonData(failedDataList, row, reason);
                return false;
            }
        }

        List<String> orgCodeList = new ArrayList<>();
        // orgCodeList is passed to checkPersonGroup and later compared against the current user's
        // person-organization rights.
        if (!checkPersonGroup(personGroupName, personXo, failedDataList, locale, row, orgCodeList)) return false;

        //检查人员授权信息， 通道规则
        List<String> idList = new ArrayList<>(10);
        if (!StringUtils.isEmpty(ruleNames)) {
            // The result holds "idList", "nameList" and "size". The row passes only if at least
            // one rule id was found and the id count equals the value under "size".
            Map<String, List<String>> map = checkRuleNameExist(ruleNames);
            idList = map.get("idList");
            List<String> nameList = map.get("nameList");
            List<String> listSize = map.get("size");
            if (idList.size() == 0 || idList.size() != Integer.parseInt(listSize.get(0))) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.accessrule.not.exist", locale));
                return false;
            }
            if (nameList.size() != 0) {
                ruleNames = StringUtils.join(nameList.toArray(), ",");
                row[35] = ruleNames;
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.accessrule.not.exist", locale));
            }
            personXo.getAccessInfo().setPassageRuleIds(idList);
        }

        // The single-group id stays empty; the id list carries the chosen groups.
        String faceComparisonGroupId = StringUtils.EMPTY;
        List<String> faceComparisonGroupIds = new ArrayList<>();
        List<String> faceComparisonGroupNames = getFaceComparisonGroupNames(faceComparisonGroup);

        // If any named face comparison group does not exist, the whole row is rejected.
        if (!StringUtils.isEmpty(faceComparisonGroup) && checkFaceComparisonGroupNotExist(faceComparisonGroupNames)) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.facerecognition.not.exist", locale));
            return false;
        }
        // 支持多个人脸对比分组
        if (!CollectionUtils.isEmpty(faceComparisonGroupNames)) {
            List<FaceRepositoryBean> repositoryBeans = personDao.getRepositoryIdsByNames(faceComparisonGroupNames);
            if (!CollectionUtils.isEmpty(repositoryBeans)) {
                // Ids are turned into strings so they compare equal to the resource ids in the
                // authority check below.
                faceComparisonGroupIds = repositoryBeans.stream().map(t -> t.getId() + "").collect(Collectors.toList());
            }

        }
        personXo.getFaceComparisonInfo().setFaceComparisonGroupIds(faceComparisonGroupIds);
        personXo.getFaceComparisonInfo().setFaceComparisonGroupId(faceComparisonGroupId);

        // An empty value means no password. Otherwise it must be exactly six digits: "012345"
        // passes, and "12345" and "12a456" fail.
        if (!StringUtil.isEmpty(combinationPassword) && (combinationPassword.length() != 6 || !Pattern.compile("^$|^\\d+$").matcher(combinationPassword).matches())) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.combinationPassword.format.error", locale));
            return false;
        }

        //校验车辆
        int carNum = 0;
        // Plates are at most 15 characters with no "<" or ">", so the 50 in the pattern is never
        // reached. The static plate set catches repeats both across rows and within this row. A
        // plate is added before the database lookup and stays added even if the row fails.
        if (!StringUtil.isEmpty(vehicle1PlateNo)) {
            if (vehicle1PlateNo != null && (vehicle1PlateNo.length() > 15 || !Pattern.compile("[^\\<\\>]{1,50}$|(^$)").matcher(vehicle1PlateNo).matches())) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.format.error", locale));
                return false;
            }

            if (ImportPersonsTask.vehiclePlateNoSet.contains(vehicle1PlateNo)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                return false;
            } else {
                ImportPersonsTask.vehiclePlateNoSet.add(vehicle1PlateNo);

                // A stored car is accepted only when its owner is this row's person id; a stored
                // car with no owner is always a repeat. carNum counts only plates not yet stored,
                // and that count is what the vehicle limit below is charged with.
                Car car = carDao.selectByCarNum(vehicle1PlateNo);

                if (car != null) {
                    if ((StringUtil.isNotEmpty(car.getOwnerId()) && !car.getOwnerId().equals(personIdStr)) || StringUtil.isEmpty(car.getOwnerId())) {
                        copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                        return false;
                    }
                } else {
                    carNum++;
                }
            }
        }
        if (!StringUtil.isEmpty(vehicle2PlateNo)) {
            if (vehicle2PlateNo != null && (vehicle2PlateNo.length() > 15 || !Pattern.compile("[^\\<\\>]{1,50}$|(^$)").matcher(vehicle2PlateNo).matches())) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.format.error", locale));
                return false;
            }

            if (ImportPersonsTask.vehiclePlateNoSet.contains(vehicle2PlateNo)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                return false;
            } else {
                ImportPersonsTask.vehiclePlateNoSet.add(vehicle2PlateNo);

                Car car = carDao.selectByCarNum(vehicle2PlateNo);
                if (car != null) {
                    if ((StringUtil.isNotEmpty(car.getOwnerId()) && !car.getOwnerId().equals(personIdStr)) || StringUtil.isEmpty(car.getOwnerId())) {
                        copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                        return false;
                    }
                } else {
                    carNum++;
                }

            }

        }
        if (!StringUtil.isEmpty(vehicle3PlateNo)) {
            if (vehicle3PlateNo != null && (vehicle3PlateNo.length() > 15 || !Pattern.compile("[^\\<\\>]{1,50}$|(^$)").matcher(vehicle3PlateNo).matches())) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.format.error", locale));
                return false;
            }
            if (ImportPersonsTask.vehiclePlateNoSet.contains(vehicle3PlateNo)) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                return false;
            } else {
                ImportPersonsTask.vehiclePlateNoSet.add(vehicle3PlateNo);

                Car car = carDao.selectByCarNum(vehicle3PlateNo);
                if (car != null) {
                    if ((StringUtil.isNotEmpty(car.getOwnerId()) && !car.getOwnerId().equals(personIdStr)) || StringUtil.isEmpty(car.getOwnerId())) {
                        copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.repeat", locale));
                        return false;
                    }
                } else {
                    carNum++;
                }

            }

        }

        // Maps each plate to its resolved parking lot and group ids. Plates without group text get
        // no entry, so their vehicle ends up with null groups.
        Map<String, List<EntranceVehicleGroup>> plateNoAndGroupMap = new HashMap<>();

        int blockCarNum = 0;

        // The key joins plate and group text with ">" so both can be split apart below; plates
        // cannot contain ">" after the check above.
        Map<String, String> entranceGroupMap = new HashMap<>();
        if (!StringUtil.isEmpty(vehicle1PlateNo) && !StringUtil.isEmpty(vehicle1EntranceGroups)) {
            entranceGroupMap.put(vehicle1PlateNo.concat(">").concat(vehicle1EntranceGroups), vehicle1EntranceTimeStr);
        }
        if (!StringUtil.isEmpty(vehicle2PlateNo) && !StringUtil.isEmpty(vehicle2EntranceGroups)) {
            entranceGroupMap.put(vehicle2PlateNo.concat(">").concat(vehicle2EntranceGroups), vehicle2EntranceTimeStr);
        }
        if (!StringUtil.isEmpty(vehicle3PlateNo) && !StringUtil.isEmpty(vehicle3EntranceGroups)) {
            entranceGroupMap.put(vehicle3PlateNo.concat(">").concat(vehicle3EntranceGroups), vehicle3EntranceTimeStr);
        }

        Iterator<Map.Entry<String, String>> iter = entranceGroupMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String[] entryKeys = entry.getKey().split(">");
            String plateNo = entryKeys[0];
            String vehicleEntranceGroups = entryKeys[1];
            String vehicleEntranceTimeStr = entry.getValue();
            List<EntranceVehicleGroup> entranceGroups = new ArrayList<>();

            if (!StringUtil.isEmpty(vehicleEntranceGroups)) {
                // Each entry has the form "Lot(Group,Group)", with entries joined by ";".
                // Full-width "；", "（" and "，" are accepted, and the last character is dropped as
                // the closing bracket. For example, "P1（G1，G2）；P2(G3)" yields P1 with G1 and G2,
                // and P2 with G3.
                List<String> entranceGroupString = new ArrayList<>(Arrays.asList(vehicleEntranceGroups.replace("；", ";").split(";")));
                //格式 例：停车场名（分组名，分组名）
                try {
                    entranceGroupString.forEach(i -> {
                        EntranceVehicleGroup entranceVehicleGroup = new EntranceVehicleGroup();
                        // An entry without "(" has no index 1 and throws; the catch below turns
                        // that into a group-not-exist message for the row.
                        String[] parkingAndGroupNames = i.substring(0, i.length() - 1).replace("（", "(").split("\\(");
                        String parkingName = parkingAndGroupNames[0];
                        String[] groupNames = parkingAndGroupNames[1].replace("，", ",").split(",");
                        String parkingLotId = parkingLotNameAndIdMap.get(parkingName);
                        // Unknown lots and groups are skipped silently; the row fails only if
                        // nothing at all resolves.
                        if (StringUtil.isBlank(parkingLotId)) {
                            return;
                        }
                        List<String> groupIds = new ArrayList<>();
                        Arrays.stream(groupNames).forEach(f -> {
                            // Group ids are keyed by "lot>group", so the same group name can exist
                            // in several parking lots.
                            String groupId = groupNameAndIdMap.get(parkingName.concat(">").concat(f));
                            if (StringUtil.isBlank(groupId)) {
                                return;
                            }
                            groupIds.add(groupId);
                        });
                        if (CollectionUtils.isEmpty(groupIds)) {
                            return;
                        }
                        entranceVehicleGroup.setParkingLotId(parkingLotId);
                        entranceVehicleGroup.setEntranceGroupIds(groupIds);
                        entranceGroups.add(entranceVehicleGroup);
                    });
                } catch (Exception e) {
                    String message = MessageFormat.format(i18nUtil.getMessage("ac.person.vehicle.group.not.exist", locale), vehicleEntranceGroups);
                    copyPersonData(failedDataList, row, message);
                    return false;
                }
                if (CollectionUtils.isEmpty(entranceGroups)) {
                    String message = MessageFormat.format(i18nUtil.getMessage("ac.person.vehicle.group.not.exist", locale), vehicleEntranceGroups);
                    copyPersonData(failedDataList, row, message);
                    return false;
                }
            }


            //时间参数设置
            if (!CollectionUtils.isEmpty(entranceGroups)) {
                // When no time is given, the default window runs from now to ten years ahead,
                // marked long-term with 1.
                Long startTime = new Date().getTime();
                Long endTime = DateUtil.createByInterval(new Date(System.currentTimeMillis()).getTime(), Calendar.YEAR, 10).getTime();
                Integer entranceLongTerm = 1;
                if (!StringUtil.isEmpty(vehicleEntranceTimeStr)) {
                    // Collectors.toMap throws IllegalStateException if two entries resolve to the
                    // same parking lot. This call is outside the per-entry try, so that exception
                    // leaves the method.
                    Map<String, EntranceVehicleGroup> entranceVehicleGroupMap = entranceGroups.stream().collect(Collectors.toMap(EntranceVehicleGroup::getParkingLotId, o -> o));
                    List<String> timeString = new ArrayList<>(Arrays.asList(vehicleEntranceTimeStr.replace("；", ";").split(";")));
                    for (String i : timeString) {
                        try {
                            // An entry is "Lot(start_end)" for one lot. An entry whose lot part is
                            // empty sets the default window for every lot without its own time.
                            // Start and end may be separated by "_" or "-" and are parsed with
                            // DateUtil.DEFAULT_DATE_TIME_EN; any parse error rejects the row.
                            String[] parkingNameAndTimes = i.substring(0, i.length() - 1).replace("（", "(").split("\\(");
                            String parkingName = null;
                            String time = null;
                            if (parkingNameAndTimes.length == 1) {
                                time = parkingNameAndTimes[0];
                            } else {
                                parkingName = parkingNameAndTimes[0];
                                time = parkingNameAndTimes[1];
                            }
                            String[] times = time.replace("_", "-").split("-");
                            Long timeStartTime = DateUtil.getDatetime(times[0], DateUtil.DEFAULT_DATE_TIME_EN).getTime();
                            Long timeEndTime = DateUtil.getDatetime(times[1], DateUtil.DEFAULT_DATE_TIME_EN).getTime();
                            // Times given in the sheet are stored with long-term 0, unlike the
                            // default window.
                            Integer timeEntranceLongTerm = 0;

                            // 校验开始时间大于结束时间
                            if (timeStartTime - timeEndTime > 0) {
                                continue;
                            }
                            // 如果停车场名字为空，默认所有停车场 开始结束时间
                            if (StringUtil.isBlank(parkingName)) {
                                startTime = timeStartTime;
                                endTime = timeEndTime;
                                entranceLongTerm = timeEntranceLongTerm;
                                continue;
                            }

                            String parkingLotId = parkingLotNameAndIdMap.get(parkingName);
                            if (StringUtil.isBlank(parkingLotId) || !entranceVehicleGroupMap.containsKey(parkingLotId)) {
                                continue;
                            }
                            EntranceVehicleGroup entranceVehicleGroup = entranceVehicleGroupMap.get(parkingLotId);
                            entranceVehicleGroup.setEntranceStartTime(String.valueOf(timeStartTime));
                            entranceVehicleGroup.setEntranceEndTime(String.valueOf(timeEndTime));
                            entranceVehicleGroup.setEntranceLongTerm(String.valueOf(timeEntranceLongTerm));
                        } catch (Exception e) {
                            String message = MessageFormat.format(i18nUtil.getMessage("ac.person.time.date.format.error", locale), vehicleEntranceTimeStr);
                            copyPersonData(failedDataList, row, message);
                            return false;
                        }
                    }

                }
                // Lots without their own time get the default window, or the one set by an entry
                // without a lot name.
                for (EntranceVehicleGroup i : entranceGroups) {
                    if (StringUtil.isBlank(i.getEntranceStartTime())) {
                        i.setEntranceStartTime(String.valueOf(startTime));
                        i.setEntranceEndTime(String.valueOf(endTime));
                        i.setEntranceLongTerm(String.valueOf(entranceLongTerm));
                    }
                }
            }

            plateNoAndGroupMap.put(plateNo, entranceGroups);
        }


        //停车位配额设置
        personXo.getEntranceInfo().setEnableParkingSpaceQuota("0");
        if (StringUtil.isNotEmpty(parkingSpaceCount)) {
            try {
                List<ParkingSpaceQuota> parkingSpaceQuotas = new ArrayList<>();
                List<String> quotaList = new ArrayList<>(Arrays.asList(parkingSpaceCount.replace("；", ";").split(";")));
                quotaList.forEach(i -> {
                    String[] parkingAndNums = i.substring(0, i.length() - 1).replace("（", "(").split("\\(");
                    if (!parkingLotNameAndIdMap.containsKey(parkingAndNums[0])) {
                        return;
                    }
                    ParkingSpaceQuota parkingSpaceQuota = new ParkingSpaceQuota();
                    parkingSpaceQuota.setParkingLotId(parkingLotNameAndIdMap.get(parkingAndNums[0]));
                    parkingSpaceQuota.setParkingSpaceQuota(parkingAndNums[1]);
                    parkingSpaceQuotas.add(parkingSpaceQuota);
                });
                personXo.getEntranceInfo().setParkingSpaceQuotas(parkingSpaceQuotas);
                personXo.getEntranceInfo().setEnableParkingSpaceQuota("1");
            } catch (Exception e) {
                logger.error("parkingSpaceCount error:" + e.getMessage());
            }
        }



        // This is enabled as soon as any vehicle has group text, whether or not the groups
        // resolved.
        if (StringUtil.isEmpty(vehicle1EntranceGroups) && StringUtil.isEmpty(vehicle2EntranceGroups) && StringUtil.isEmpty(vehicle3EntranceGroups)) {
            personXo.getEntranceInfo().setEnableEntranceGroup("0");
        } else {
            personXo.getEntranceInfo().setEnableEntranceGroup("1");
        }


        List<PersonEntranceInfoXo.VehicleXo> vehicleXos = new ArrayList<>(3);
        if (!StringUtil.isEmpty(vehicle1PlateNo)) {
            PersonEntranceInfoXo.VehicleXo vehicleXo = new PersonEntranceInfoXo.VehicleXo();
            vehicleXo.setPlateNo(vehicle1PlateNo);
            vehicleXo.setVehicleBrand(vehicle1Brand);
            vehicleXo.setVehicleColor(vehicle1Color);
            vehicleXo.setEntranceGroups(plateNoAndGroupMap.get(vehicle1PlateNo));
            vehicleXos.add(vehicleXo);
        }
        if (!StringUtil.isEmpty(vehicle2PlateNo)) {
            PersonEntranceInfoXo.VehicleXo vehicleXo = new PersonEntranceInfoXo.VehicleXo();
            vehicleXo.setPlateNo(vehicle2PlateNo);
            vehicleXo.setVehicleBrand(vehicle2Brand);
            vehicleXo.setVehicleColor(vehicle2Color);
            vehicleXo.setEntranceGroups(plateNoAndGroupMap.get(vehicle2PlateNo));
            vehicleXos.add(vehicleXo);
        }
        if (!StringUtil.isEmpty(vehicle3PlateNo)) {
            PersonEntranceInfoXo.VehicleXo vehicleXo = new PersonEntranceInfoXo.VehicleXo();
            vehicleXo.setPlateNo(vehicle3PlateNo);
            vehicleXo.setVehicleBrand(vehicle3Brand);
            vehicleXo.setVehicleColor(vehicle3Color);
            vehicleXo.setEntranceGroups(plateNoAndGroupMap.get(vehicle3PlateNo));
            vehicleXos.add(vehicleXo);
        }
        personXo.getEntranceInfo().setVehicles(vehicleXos);

        // 判断人脸权限 人员组权限
        Long currentUserId = ImportPersonsTask.getStaticUserId();
        logger.debug(currentUserId + ":import person excel,check authority ");
        if (currentUserId != null) {
            List<Long> roleIds = userService.getRoleIdByUserId(currentUserId);
            if (!roleIds.contains(Constants.SUPER_ADMINISTRATOR_ID) && !roleIds.contains(Constants.ADMINISTRATOR_ID)) {
                List<ResourceRoleRelation> relationList = resourceRoleService.getAuthoritiedResourceIdByRoleIds(roleIds);
                List<String> personOrgIdList = new ArrayList<>(10);
                List<String> faceComparisonIdList = new ArrayList<>(10);
                if (CollectionUtils.isNotEmpty(relationList)) {
                    personOrgIdList = relationList.stream()
                            .filter(r -> r.getResourceType() == ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId())
                            .map(ResourceRoleRelation::getResourceId)
                            .collect(Collectors.toList());
                    faceComparisonIdList = relationList.stream()
                            .filter(r -> r.getResourceType() == ResourceTypeEnum.FACE_WATCH_ORGANIZATION.getTypeId())
                            .map(ResourceRoleRelation::getResourceId)
                            .collect(Collectors.toList());
                }

                // 判断人脸库权限
                boolean isHasNoPrivilege = false;
                List<String> comparisonGroupIds = personXo.getFaceComparisonInfo().getFaceComparisonGroupIds();
                // Every chosen face comparison group must be in the user's allowed list. If the
                // user has no allowed groups at all, choosing any group rejects the row.
                if (CollectionUtils.isNotEmpty(faceComparisonIdList) && !CollectionUtils.isEmpty(comparisonGroupIds)) {
                    for (String groupId : comparisonGroupIds) {
                        if (!faceComparisonIdList.contains(groupId)) {
                            isHasNoPrivilege = true;
                        }
                    }
                }

                if ((CollectionUtils.isEmpty(faceComparisonIdList) && !CollectionUtils.isEmpty(comparisonGroupIds))
                        || (CollectionUtils.isNotEmpty(faceComparisonIdList) && !CollectionUtils.isEmpty(comparisonGroupIds) && isHasNoPrivilege)) {
                    copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.import.no.face.comparison.authority", locale));
                    return false;
                }

                // Likewise, every organization code from the person group must be in the user's
                // allowed list, and an empty list rejects any code.
                for (String orgCode : orgCodeList) {
                    if (CollectionUtils.isEmpty(personOrgIdList) || (CollectionUtils.isNotEmpty(personOrgIdList) && !personOrgIdList.contains(orgCode))) {
                        copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.import.no.person.org.authority", locale));
                        return false;
                    }
                }
            }
        }

        boolean roomFlag = validRoomId(roomNumber);
        if (!roomFlag) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.room.error", locale));
            return false;
        }

        // A room may have one householder, marked "是" or "Yes", and only rooms present in
        // roomNumberMap are checked. The first householder row for a room marks it in
        // checkNorFirstHousrHolerMap, so any later householder row for that room fails. The first
        // row also fails if the stored householder is a different person. The mark is set before
        // that database check, so it stays even when the row fails.
        Integer roomNumberCount = roomNumberMap.get(roomNumber);
        if (roomNumberCount != null && checkNorFirstHousrHolerMap.get(roomNumber) != null && !StringUtil.isEmpty(isHouseholder) && (isHouseholder.equals("是") || isHouseholder.equals("Yes"))) {
            copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.householder.exist", locale));
            return false;
        }

        if (roomNumberCount != null && checkNorFirstHousrHolerMap.get(roomNumber) == null && !StringUtil.isEmpty(isHouseholder) && (isHouseholder.equals("是") || isHouseholder.equals("Yes"))) {
            checkNorFirstHousrHolerMap.put(roomNumber, "");
            String householderPersonId = personDao.getHouseHolderPersonId(roomNumber);

            if (StringUtil.isNotEmpty(householderPersonId) && !householderPersonId.equals(personIdStr)) {
                String language = locale.getLanguage();
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.householder.exist", locale));
                return false;
            }
        }

        // -1 marks a count not yet loaded. The first row reaching here reads it from the database,
        // and later rows reuse the stored value.
        if (ImportPersonsTask.curVehicleNum == -1) {
            ImportPersonsTask.curVehicleNum = carDao.getExistCount();
        }
        if (ImportPersonsTask.curBlockVehicleNum == -1) {
            ImportPersonsTask.curBlockVehicleNum = carDao.getExistBlockCount();
        }

        if (blockCarNum != 0) {
            int newAddCount = blockCarNum + ImportPersonsTask.blockVehicleNum;
            int exitCount = ImportPersonsTask.curBlockVehicleNum;
            if (newAddCount + exitCount > 10000) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.block.max.num", locale));
                return false;
            } else {
                ImportPersonsTask.blockVehicleNum += blockCarNum;
            }
        }

        // The vehicle limit is 50,000, or 5,000 when ProductTypeEnum.isDssExpress() or
        // isDssOneBox() is true. It counts stored cars, plus new plates accepted in earlier rows,
        // plus this row's new plates. For example, 4,990 stored, 8 added earlier and 3 here give
        // 5,001, which fails under 5,000 and passes under 50,000.
        if (carNum != 0) {
            int allExistCount = ImportPersonsTask.curVehicleNum;
            int limitNum = 50000;
            if(ProductTypeEnum.isDssExpress() || ProductTypeEnum.isDssOneBox()){
                limitNum = 5000;
            }

            int addCarNum = carNum + ImportPersonsTask.addVehicleNum;
            if (addCarNum + allExistCount > limitNum) {
                copyPersonData(failedDataList, row, i18nUtil.getMessage("ac.person.vehicle.num.max", locale));
                ImportPersonsTask.blockVehicleNum -= blockCarNum;
                return false;
            } else {
                // The count grows only on success, so a rejected row does not use up the limit.
                ImportPersonsTask.addVehicleNum += carNum;
            }
        }

        return true;
    }

}
