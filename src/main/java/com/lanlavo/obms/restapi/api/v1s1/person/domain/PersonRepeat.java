/*
 * Stores one import row as a flat record, one private field per sheet column, filled all at once
 * by the static factory convertFromExcelData. No field has a setter and only the person id has a
 * getter, so other classes cannot change a record after it is built. The implicit public
 * constructor still exists and gives a record with every field null. Records built here are
 * written in bulk through PersonRepeatService.batchInsert.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.domain;

/**
 * A row of a person import whose person id is already taken: kept (table person_repeat) for the user to decide
 * whether it replaces the stored person. Cells are kept as read, except the gender, person type and validity.
 */
public class PersonRepeat {

    private String session;
    private String firstName;
    private String facePicture;
    private String facePicture2;
    private String personId;
    private String personGroupName;
    /**
     * Gender is an Integer, unlike the neighbouring text cells, so its sheet text has to be turned
     * into a code before the factory is called.
     */
    private Integer gender;
    private String tel;
    private String email;
    private String remark;
    private String nickName;
    private String address;
    private String idType;
    private String idNo;
    private String birthday;
    private String nationalityId;
    private String company;
    private String department;
    private String position;
    /**
     * The five card numbers and the duress card are separate text fields, each copied unchanged
     * from its cell.
     */
    private String card1;
    private String card2;
    private String card3;
    private String card4;
    private String card5;
    private String duressCard;
    /**
     * Each of the three fingerprints is a name field followed by its data field, in column order.
     */
    private String fingerprint1Name;
    private String fingerprint1;
    private String fingerprint2Name;
    private String fingerprint2;
    private String fingerprint3Name;
    private String fingerprint3;
    private String duressFingerprint;
    private String palmVeinPicture1;
    private String palmVeinPicture2;
    private String palmVeinPicture3;
    private String palmVeinPicture4;
    private String combinationPassword;
    /**
     * The three vehicle slots repeat the same five text fields: plate, brand, colour, entrance
     * groups and entrance validity.
     */
    private String vehicle1PlateNo;
    private String vehicle1Brand;
    private String vehicle1Color;
    private String vehicle1EntranceGroups;
    private String vehicle1EntranceValidity;
    private String vehicle2PlateNo;
    private String vehicle2Brand;
    private String vehicle2Color;
    private String vehicle2EntranceGroups;
    private String vehicle2EntranceValidity;
    private String vehicle3PlateNo;
    private String vehicle3Brand;
    private String vehicle3Color;
    private String vehicle3EntranceGroups;
    private String vehicle3EntranceValidity;
    private String roomNumber;
    /**
     * isHouseholder and parkingSpaceCount stay text, so a value such as "yes" or "2" is not
     * checked or parsed here.
     */
    private String isHouseholder;
    private Integer personType;
    /**
     * initSecond and expireSecond are Long values, not text, so the caller converts the sheet's
     * validity cells to numbers before building.
     */
    private Long initSecond;
    private Long expireSecond;
    private String ruleNames;
    private String faceComparisonGroup;
    private String parkingSpaceCount;
    private String picDir;

    /**
     * This is the only accessor, so the repeated person id is the one value other classes can read
     * from a record.
     */
    public String getPersonId() {
        return personId;
    }

    /**
     * The repeat record of an import row, in the order of the sheet's columns, for the import session.
     */
    public static PersonRepeat convertFromExcelData(String session,
            String firstName,
            String facePicture,
            String facePicture2,
            String personId,
            String personGroupName,
            Integer gender,
            String tel,
            String email,
            String remark,
            String nickName,
            String address,
            String idType,
            String idNo,
            String birthday,
            String nationalityId,
            String company,
            String department,
            String position,
            String card1,
            String card2,
            String card3,
            String card4,
            String card5,
            String duressCard,
            String fingerprint1Name,
            String fingerprint1,
            String fingerprint2Name,
            String fingerprint2,
            String fingerprint3Name,
            String fingerprint3,
            String duressFingerprint,
            String palmVeinPicture1,
            String palmVeinPicture2,
            String palmVeinPicture3,
            String palmVeinPicture4,
            String combinationPassword,
            String vehicle1PlateNo,
            String vehicle1Brand,
            String vehicle1Color,
            String vehicle1EntranceGroups,
            String vehicle1EntranceValidity,
            String vehicle2PlateNo,
            String vehicle2Brand,
            String vehicle2Color,
            String vehicle2EntranceGroups,
            String vehicle2EntranceValidity,
            String vehicle3PlateNo,
            String vehicle3Brand,
            String vehicle3Color,
            String vehicle3EntranceGroups,
            String vehicle3EntranceValidity,
            String roomNumber,
            String isHouseholder,
            Integer personType,
            Long initSecond,
            Long expireSecond,
            String ruleNames,
            String faceComparisonGroup,
            String parkingSpaceCount,
            String picDir) {
        // Each call builds a new record and copies every argument as is: nothing is trimmed,
        // checked or defaulted, so a null cell becomes a null field. Because dozens of
        // neighbouring parameters are String, a caller that swaps two cells still compiles, so the
        // arguments must follow the parameter order exactly, e.g. tel before email.
        PersonRepeat repeat = new PersonRepeat();
        repeat.session = session;
        repeat.firstName = firstName;
        repeat.facePicture = facePicture;
        repeat.facePicture2 = facePicture2;
        // personId is the value that made this row a repeat, and the one that getPersonId exposes.
        repeat.personId = personId;
        repeat.personGroupName = personGroupName;
        repeat.gender = gender;
        repeat.tel = tel;
        repeat.email = email;
        repeat.remark = remark;
        repeat.nickName = nickName;
        repeat.address = address;
        repeat.idType = idType;
        repeat.idNo = idNo;
        repeat.birthday = birthday;
        repeat.nationalityId = nationalityId;
        repeat.company = company;
        repeat.department = department;
        repeat.position = position;
        repeat.card1 = card1;
        repeat.card2 = card2;
        repeat.card3 = card3;
        repeat.card4 = card4;
        repeat.card5 = card5;
        repeat.duressCard = duressCard;
        repeat.fingerprint1Name = fingerprint1Name;
        repeat.fingerprint1 = fingerprint1;
        repeat.fingerprint2Name = fingerprint2Name;
        repeat.fingerprint2 = fingerprint2;
        repeat.fingerprint3Name = fingerprint3Name;
        repeat.fingerprint3 = fingerprint3;
        repeat.duressFingerprint = duressFingerprint;
        repeat.palmVeinPicture1 = palmVeinPicture1;
        repeat.palmVeinPicture2 = palmVeinPicture2;
        repeat.palmVeinPicture3 = palmVeinPicture3;
        repeat.palmVeinPicture4 = palmVeinPicture4;
        repeat.combinationPassword = combinationPassword;
        repeat.vehicle1PlateNo = vehicle1PlateNo;
        repeat.vehicle1Brand = vehicle1Brand;
        repeat.vehicle1Color = vehicle1Color;
        repeat.vehicle1EntranceGroups = vehicle1EntranceGroups;
        repeat.vehicle1EntranceValidity = vehicle1EntranceValidity;
        repeat.vehicle2PlateNo = vehicle2PlateNo;
        repeat.vehicle2Brand = vehicle2Brand;
        repeat.vehicle2Color = vehicle2Color;
        repeat.vehicle2EntranceGroups = vehicle2EntranceGroups;
        repeat.vehicle2EntranceValidity = vehicle2EntranceValidity;
        repeat.vehicle3PlateNo = vehicle3PlateNo;
        repeat.vehicle3Brand = vehicle3Brand;
        repeat.vehicle3Color = vehicle3Color;
        repeat.vehicle3EntranceGroups = vehicle3EntranceGroups;
        repeat.vehicle3EntranceValidity = vehicle3EntranceValidity;
        repeat.roomNumber = roomNumber;
        repeat.isHouseholder = isHouseholder;
        repeat.personType = personType;
        // Both validity values are copied as given; the factory does not check that initSecond
        // comes before expireSecond.
        repeat.initSecond = initSecond;
        repeat.expireSecond = expireSecond;
        repeat.ruleNames = ruleNames;
        repeat.faceComparisonGroup = faceComparisonGroup;
        repeat.parkingSpaceCount = parkingSpaceCount;
        repeat.picDir = picDir;
        // Nothing is stored here; the caller passes the record on, for example to
        // PersonRepeatService.batchInsert.
        return repeat;
    }
}
