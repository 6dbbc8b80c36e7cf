package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;
import com.lanlavo.common.cache.redis.RedisUtil;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.util.DateTimeFormatUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.i18n.I18nUtil;
import com.lanlavo.obms.interfaces.enums.PersonType;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonBizService;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonEntranceInfoXo;
import com.lanlavo.obms.task.ImportPersonsTask;

import jakarta.annotation.Resource;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PersonBizServiceImpl implements PersonBizService {
    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();
    @Resource
    private RedisUtil redisUtil;
    @Resource
    private I18nUtil i18nUtil;

    /**
     * Reverses the static import counters for one person. Each vehicle lowers addVehicleNum by
     * one. Each "4" entry lowers blockVehicleNum by one, duplicates included.
     */
    private void rollbackVehicleNum(PersonEntranceInfoXo personEntranceInfoXo) {
        if(personEntranceInfoXo == null) {
            return;
        }
        if(!CollectionUtils.isEmpty(personEntranceInfoXo.getVehicles())) {
            ImportPersonsTask.addVehicleNum -= personEntranceInfoXo.getVehicles().size();
            for(PersonEntranceInfoXo.VehicleXo vehicleXo:personEntranceInfoXo.getVehicles() ) {
                List<String> entranceGroupIds = vehicleXo.getEntranceGroupIds();
                if(!CollectionUtils.isEmpty(entranceGroupIds)) {
                    for (String entranceGroupId:entranceGroupIds) {
                        if("4".equals(entranceGroupId)) {
                            ImportPersonsTask.blockVehicleNum--;
                        }
                    }
                }
            }
        }
    }

    /**
     * With no position name, position 1 takes the first non-empty of card1..card5 and position 2
     * gets "". Otherwise digits are tested 1 to 5 in turn, so a name holding several digits picks
     * the lowest, e.g. "card12" gives card1.
     */
    private String getCardByPositionName(String cardPositionName, int position, String card1,String card2,String card3,String card4,String card5) {
        if (StringUtil.isEmpty(cardPositionName) && position == 1) {
            if (!StringUtil.isEmpty(card1)) {
                return card1;
            }
            if (!StringUtil.isEmpty(card2)) {
                return card2;
            }
            if (!StringUtil.isEmpty(card3)) {
                return card3;
            }
            if (!StringUtil.isEmpty(card4)) {
                return card4;
            }
            if (!StringUtil.isEmpty(card5)) {
                return card5;
            }
            return "";
        } else if (StringUtil.isEmpty(cardPositionName) && position == 2) {
            return "";
        } else {
            if (cardPositionName.contains("1")) {
                return !StringUtil.isEmpty(card1) ? card1 : "";
            } else if (cardPositionName.contains("2")) {
                return !StringUtil.isEmpty(card2) ? card2 : "";
            } else if (cardPositionName.contains("3")) {
                return !StringUtil.isEmpty(card3) ? card3 : "";
            } else if (cardPositionName.contains("4")) {
                return !StringUtil.isEmpty(card4) ? card4 : "";
            } else if (cardPositionName.contains("5")) {
                return !StringUtil.isEmpty(card5) ? card5 : "";
            }
            return "";
        }
    }

    /**
     * Digits are tested 1 to 3 in turn, so the lowest digit in the name wins. A null or empty name
     * gives "".
     */
    private String getFingerprintByPositionName(String fingerprintPositionName, String fingerprint1,String fingerprint2,String fingerprint3) {
        if (!StringUtil.isEmpty(fingerprintPositionName)) {
            if (fingerprintPositionName.contains("1")) {
                return !StringUtil.isEmpty(fingerprint1) ? fingerprint1 : "";
            } else if (fingerprintPositionName.contains("2")) {
                return !StringUtil.isEmpty(fingerprint2) ? fingerprint2 : "";
            } else if (fingerprintPositionName.contains("3")) {
                return !StringUtil.isEmpty(fingerprint3) ? fingerprint3 : "";
            }
            return "";
        } else {
            return "";
        }
    }

    private void copyPersonData(List<List<String>> dataList, String row[], String reason) {
        if (null == dataList || null == row) {
            return;
        }
        List<String> data = new ArrayList<>();

        for (int i=0; i<row.length; i++) {
            String v = row[i];
            if (StringUtils.isEmpty(v)) {
                data.add("");
            } else {
                // Only columns 54 and 55 holding 10 to 13 digits are treated as epoch
                // milliseconds. They are rewritten in the client time zone so the exported row is
                // readable.
                if ((i == 54 || i == 55) && Pattern.matches("^\\d{10,13}$", v)) {
                    String timeStr = DateTimeFormatUtil.defaultDateTimeFormatToString(new Date(Long.parseLong(v)), ImportPersonsTask.getClientTimeZone().getID());
                    data.add(timeStr);
                } else {
                    data.add(v);
                }
            }
        }

        // The reason becomes the last column, so each output row has row.length + 1 cells. Null
        // and empty cells become "".
        data.add(reason);
        dataList.add(data);
    }


    /**
     * True for a null or zero-length array, or when every cell is null or empty.
     */
    public static boolean validNullRow(String row[]) {
        if (row == null || row.length == 0)
            return true;
        boolean flag = true;
        for (int i = 0; i < row.length; i++) {
            if (StringUtils.isNotEmpty(row[i])) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Text is compared with localized labels for the given locale. Unknown and unmatched text both
     * give 0.
     */
    private Integer generateGender(String gender, Locale locale){
        if (i18nUtil.getMessage("ac.person.gender.unknown", locale).equals(gender)){
            return 0;
        }else if (i18nUtil.getMessage("ac.perosn.gender.male", locale).equals(gender)){
            return 1;
        }else if (i18nUtil.getMessage("ac.perosn.gender.female", locale).equals(gender)){
            return 2;
        }else {
            return 0;
        }
    }

    private String generateNationalityId(String nationalityId, Locale locale){
        // The static map is filled once, with the locale of the first caller. Later calls match
        // names against that locale's entries. An empty dictionary result is reloaded on every
        // call.
        if (ImportPersonsTask.countryNameCodeMap.keySet().size() == 0){
            //初始化map对象
            ImportPersonsTask.countryNameCodeMap = getAvailableNameCodeMap(com.lanlavo.commons.constants.Constants.DICT_TYPE_NATIONALITY, locale);
        }
        if (ImportPersonsTask.countryNameCodeMap.get(nationalityId) != null){
            return (String) ImportPersonsTask.countryNameCodeMap.get(nationalityId);
        }
        // Any name not in the map falls back to code "9999".
        return "9999";
    }

    private String generateNationalityIdName(String nationalityId, Map<String, String> countryIdNameMap){
        String name = countryIdNameMap.get(nationalityId);
        if(name != null) {
            return name;
        }else {
            // Unknown ids fall back to the name stored under "9999". The result is null if that
            // entry is absent too.
            return countryIdNameMap.get("9999");
        }
    }

    private String generateVehicleBrand(String vehicleBrand, Locale locale){
        if (ImportPersonsTask.vehicleBrandNameCodeMap.keySet().size() == 0){
            //初始化map对象
            ImportPersonsTask.vehicleBrandNameCodeMap = getAvailableNameCodeMap(com.lanlavo.commons.constants.Constants.DICT_CAR_BRAND, locale);
        }
        if (ImportPersonsTask.vehicleBrandNameCodeMap.get(vehicleBrand) != null){
            return (String) ImportPersonsTask.vehicleBrandNameCodeMap.get(vehicleBrand);
        }
        // Unmatched brands map to "-1".
        return "-1";
    }

    private String generateVehicleColor(String vehicleColor, Locale locale){
        if (ImportPersonsTask.vehicleColorNameCodeMap.keySet().size() == 0){
            //初始化map对象
            ImportPersonsTask.vehicleColorNameCodeMap = getAvailableNameCodeMap(com.lanlavo.commons.constants.Constants.DICT_CAR_COLOR, locale);
        }
        if (ImportPersonsTask.vehicleColorNameCodeMap.get(vehicleColor) != null){
            return (String) ImportPersonsTask.vehicleColorNameCodeMap.get(vehicleColor);
        }
        // Unmatched colours map to "100".
        return "100";
    }


    private String generateIdType(String idType, Locale locale){
        if (i18nUtil.getMessage("ac.perosn.idType.idCard", locale).equals(idType)){
            return "0";
        }else if (i18nUtil.getMessage("ac.perosn.idType.officeId", locale).equals(idType)){
            return "1";
        }else if (i18nUtil.getMessage("ac.perosn.idType.studentId", locale).equals(idType)){
            return "2";
        }else if (i18nUtil.getMessage("ac.perosn.idType.driverLicense", locale).equals(idType)){
            return "3";
        }else if (i18nUtil.getMessage("ac.perosn.idType.passPort", locale).equals(idType)){
            return "4";
        }else if (i18nUtil.getMessage("ac.perosn.idType.rfc", locale).equals(idType)){
            return "5";
        }else {
            // Any text matching no localized label, including null, maps to "6".
            return "6";
        }
    }

    /**
     * Empty input gives null, so the caller can tell "not given" apart from an unrecognised label,
     * which falls back to NORMAL.
     */
    private Integer generatePersonType(String property, Locale locale) {
        if(StringUtils.isEmpty(property)){
            return null;
        }

        Integer personType;
        if(i18nUtil.getMessage("ac.perosn.cardType.general", locale).equals(property)){
            personType = PersonType.NORMAL.getPersonType();
        }else if (i18nUtil.getMessage("ac.perosn.cardType.vip", locale).equals(property)){
            personType = PersonType.VIP.getPersonType();
        }else if (i18nUtil.getMessage("ac.perosn.cardType.guest",locale).equals(property)){
            personType = PersonType.GUEST.getPersonType();
        }else if (i18nUtil.getMessage("ac.perosn.cardType.patrol",locale).equals(property)){
            personType = PersonType.PATROL.getPersonType();
        }else if (i18nUtil.getMessage("ac.perosn.cardType.blockList",locale).equals(property)){
            personType = PersonType.BLOCKLIST.getPersonType();
        }else if (i18nUtil.getMessage("ac.perosn.cardType.special",locale).equals(property)){
            personType = PersonType.SPECIAL.getPersonType();
        }else {
            personType = PersonType.NORMAL.getPersonType();
        }
        return personType;
    }

    /**
     * 将日期字符串(毫秒时间戳或 yyyy-MM-dd HH:mm:ss / yyyy/MM/dd HH:mm:ss)转换为秒级时间戳
     * @param dateStr 日期字符串
     * @param isSet true 按开始时间处理(当天0点), false 按结束时间处理(当天23:59:59)
     * @return 秒级时间戳, 解析失败返回null
     */
    private Long parseMilliTimestamp2SecTime(String dateStr, boolean isSet){
        // One offset, taken at the current instant, is used for every conversion below, so a date
        // on the other side of a daylight-saving change is converted with today's offset.
        ZoneOffset zoneOffset = ZoneId.systemDefault().getRules().getOffset(Instant.now());
        //如果属性没有设置有效日期 ,开始时间设置为今天0点、结束时间设置为十年后当天23:59:59
        if (StringUtils.isEmpty(dateStr) && isSet) {
            return LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).toEpochSecond(zoneOffset);
        }else if(StringUtils.isEmpty(dateStr) && !isSet){
            return  LocalDateTime.now().plusYears(10L).withHour(23).withMinute(59).withSecond(59).toEpochSecond(zoneOffset);
        }else {
            //如果属性设置有效日期
            try {
                boolean matches = Pattern.matches("^[0-9]+$",dateStr);
                if (matches) {
                    long l = Long.parseLong(dateStr);
                    // All-digit input is read as milliseconds and floored to seconds, e.g.
                    // "1700000000123" gives 1700000000; results at or above 2145887999 are capped
                    // there. This branch keeps the time of day and ignores isSet.
                    l = (l / 1000) >= 2145887999L? 2145887999:(l / 1000);
                    // Converting out and back with the same offset returns l unchanged.
                    return LocalDateTime.ofEpochSecond(l, 0, zoneOffset).toEpochSecond(zoneOffset);
                } else {
                    // Any non-numeric text without "-" is parsed with the slash pattern. A parse
                    // failure in either pattern lands in the catch and yields null.
                    if (dateStr.contains("-")) {
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                        long l  = LocalDateTime.parse(dateStr, formatter).toEpochSecond(zoneOffset);
                        l = l >= 2145887999L? 2145887999L:l;
                        // The cap is applied before the time of day is moved to 00:00:00 or
                        // 23:59:59 of that same date.
                        return isSet ? LocalDateTime.ofEpochSecond(l, 0, zoneOffset).withHour(0).withMinute(0).withSecond(0).toEpochSecond(zoneOffset):
                                LocalDateTime.ofEpochSecond(l, 0, zoneOffset).withHour(23).withMinute(59).withSecond(59).toEpochSecond(zoneOffset);
                    } else {
                        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
                        long l  = LocalDateTime.parse(dateStr, formatter).toEpochSecond(zoneOffset);
                        l = l >= 2145887999L? 2145887999L:l;
                        return isSet ? LocalDateTime.ofEpochSecond(l, 0, zoneOffset).withHour(0).withMinute(0).withSecond(0).toEpochSecond(zoneOffset):
                                LocalDateTime.ofEpochSecond(l, 0, zoneOffset).withHour(23).withMinute(59).withSecond(59).toEpochSecond(zoneOffset);
                    }
                }
            }catch (Exception e){
                logger.error("String To Long Failed ! ", e);
                return null;
            }
        }
    }

    /**
     * Null or empty names count as length 0.
     */
    private int getNameLen(String name){
        int nameLen = 0;
        if (StringUtil.isNotEmpty(name)){
            nameLen = name.length();
        }
        return nameLen;
    }

    /**
     * Accepts 1 to 30 ASCII letters or digits only.
     */
    public Boolean checkPersonIdFormat(String personIdStr) {
        if(StringUtils.isEmpty(personIdStr)) {
            return Boolean.FALSE;
        }
        if(personIdStr.length() > 30 || !personIdStr.matches("[0-9a-zA-Z]+")) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Returns TRUE when the id has no entry in the person basic-info hash, and FALSE when one is
     * cached.
     */
    private Boolean checkPersonIdExist(String personIdStr) {
        Object o = redisUtil.hGet(CacheName.PERSON_ID_BASIC_INFO_CACHE.getName(), personIdStr);
        if(Objects.isNull(o)) {
            return Boolean.TRUE;
        }else {
            return Boolean.FALSE;
        }
    }
}
