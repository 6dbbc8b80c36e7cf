/*
 * Models a person with all related lists, and adds logic only around a few fields: contact data
 * kept in two forms, derived names and counts, a cache projection and spreading of the id. For
 * tel, email and id number, each setter clears the other form, so at most one of the clear and
 * cipher fields is set. The getters return the form that is held or convert the other one on each
 * call, using EncryptionUtils.decryptByAesCbc or encryptByAesCbc with the key and value from
 * AesUtil. The name and count getters prefer a value set explicitly and otherwise derive one from
 * the first and last names or the fingerprint list. handlePersonId pushes the id only into the
 * child items present when it runs, so it must come after the lists are filled.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.domain;

import com.lanlavo.common.util.AesUtil;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.util.EncryptionUtils;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.person.domain.PersonDoorRight;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonOrgBaseInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CarVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A person (table person) with its cards, fingerprints, palm veins, face pictures and features, door rights,
 * passage rules, cars and face comparison groups. The lists are empty until they are loaded or given.
 * Tel, email and id number are stored as AES cipher text (AesUtil key and IV); each is held either in clear or
 * as cipher text, whichever was set last, and read in the other form by conversion.
 */
public class Person {

    /**
     * Row id.
     */
    private Long id;

    /**
     * Business id, separate from the row id; handlePersonId copies it into every child record.
     */
    private String personId;

    private String firstName;

    private String lastName;

    private Integer gender;

    /**
     * Main organization.
     */
    private String orgCode;

    /**
     * All organizations, as ":a:b:".
     */
    private String orgCodes;

    /**
     * Phone number in clear; read from the stored cipher text when not set.
     */
    private String tel;

    /**
     * Email in clear; read from the stored cipher text when not set.
     */
    private String email;

    /**
     * Phone number as stored (AES cipher text); made from the clear one when not set.
     */
    private String telEncryption;

    /**
     * Email as stored (AES cipher text); made from the clear one when not set.
     */
    private String emailEncryption;

    /**
     * Id number in clear; read from the stored cipher text when not set.
     */
    private String idNo;

    /**
     * Id number as stored (AES cipher text); made from the clear one when not set.
     */
    private String idNoEncryption;

    private Integer idType;

    private String nationalityId;

    private String nationalityName;

    /**
     * Room number.
     */
    private String sipId;

    /**
     * 1 when the person is the householder of the room.
     */
    private Integer householder;

    private String address;

    /**
     * Held as free text; no date format is checked here.
     */
    private String birthday;

    private String companyName;

    private String department;

    private String nickName;

    private String position;

    private String remark;

    /**
     * Switched-on functions, one character each (PersonFunctionEnableEnum).
     */
    private String enableFlags;

    private String combinationPassword;

    private String unlockingPassword;

    /**
     * Start of validity, UTC milliseconds.
     */
    private Date startTime;

    /**
     * Date form of the end of validity, held independently of endTimeUTC.
     */
    private Date endTime;

    /**
     * Held as a Long apart from the Date fields; nothing in the class keeps the two in step.
     */
    private Long startTimeUTC;

    /**
     * End of validity, UTC milliseconds.
     */
    private Long endTimeUTC;

    private Integer accessType;

    private Integer guestUseTimes;

    private Integer allowLoginDevice;

    /**
     * Where the person comes from (PersonSourceEnum).
     */
    private Integer source;

    /**
     * Id of the person in the system it comes from.
     */
    private String associateId;

    /**
     * 1 when the person holds a card.
     */
    private Integer cardNum;

    private String accessState;

    /**
     * Path of the person's picture.
     */
    private String personPic;

    private String userDefineField_1;

    private String userDefineField_2;

    private String userDefineField_3;

    private String userDefineField_4;

    private String userDefineField_5;

    private String userDefineField_6;

    private String userDefineField_7;

    private String userDefineField_8;

    private String userDefineField_9;

    private String userDefineField_10;

    /**
     * True when the face pictures were changed, so the face features are fetched again.
     */
    private boolean facePictureChanged;

    /**
     * Optional; prdPersonInfo and handlePersonId both check it for null before use.
     */
    private PersonFaceComparison personFaceComparison;

    private Integer faceIssueResult;

    /**
     * The child lists start empty rather than null. handlePersonId calls forEach on each list
     * directly, so every list must be non-null when it runs; a setter that puts null here breaks
     * that rule.
     */
    private List<Card> cards = new ArrayList<>();

    private List<Fingerprint> fingerprints = new ArrayList<>();

    private List<PalmVein> palmVeins = new ArrayList<>();

    private List<FacePicture> facePictures = new ArrayList<>();

    private List<FaceEigen> faceEigens = new ArrayList<>();

    private List<PersonDoorRight> personDoorRights = new ArrayList<>();

    private List<PersonPassageRuleRelation> personPassageRuleRelations = new ArrayList<>();

    private List<CarVo> cars = new ArrayList<>();

    private List<FaceComparison> faceComparisons = new ArrayList<>();

    private List<PassageRuleInfo> passageRuleInfos = new ArrayList<>();

    private List<PersonOrgBaseInfo> orgInfos = new ArrayList<>();

    /**
     * Names and counts given in place of the ones made from the other fields (persons read from devices).
     */
    private String zhName;

    private String enName;

    /**
     * Override for getFingerprintNum; null means the fingerprint list is counted instead.
     */
    private Integer fingerprintNum;

    /**
     * Stored as given by setPalmVeinNum; unlike the fingerprint count, nothing here derives it
     * from the palm vein list.
     */
    private Integer palmVeinNum;

    private Integer parkingSpaceNum;

    /**
     * Room (intercom) of a resident, as the person pages send it.
     */
    private String roomId;

    /**
     * A visitor's vehicle plate and the parking positions it may use.
     */
    private String plateNo;

    private List<String> positionIds;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    /**
     * Returned as stored; prdPersonInfo passes the same string into the cache entry.
     */
    public String getOrgCodes() {
        return orgCodes;
    }

    public void setOrgCodes(String orgCodes) {
        this.orgCodes = orgCodes;
    }

    /**
     * Returns the clear tel when set; otherwise, if cipher text is held, decrypts it on each call
     * without storing the result. For example, after setTelEncryption(c) the clear tel is null, so
     * this decrypts c; after setTel("123") it returns "123" directly; with both null it returns
     * null.
     */
    public String getTel() {
        return tel != null || telEncryption == null ? tel : EncryptionUtils.decryptByAesCbc(telEncryption, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV());
    }

    /**
     * Clears the cipher text so getTelEncryption can't return a stale stored form; it then
     * encrypts the new clear value on demand.
     */
    public void setTel(String tel) {
        this.tel = tel;
        this.telEncryption = null;
    }

    /**
     * Same order as getTel: the clear email first, else a decryption of the stored cipher text,
     * else null when neither is set.
     */
    public String getEmail() {
        return email != null || emailEncryption == null ? email : EncryptionUtils.decryptByAesCbc(emailEncryption, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV());
    }

    /**
     * Dropping the old cipher text keeps the two forms of the email from disagreeing.
     */
    public void setEmail(String email) {
        this.email = email;
        this.emailEncryption = null;
    }

    /**
     * Returns the stored cipher text when present; otherwise encrypts the clear number on demand.
     * Both null gives null, and the cipher text made here isn't saved back into the field.
     */
    public String getTelEncryption() {
        return telEncryption != null || tel == null ? telEncryption : EncryptionUtils.encryptByAesCbc(tel, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV());
    }

    /**
     * Clears the clear value so getTel decrypts this cipher text instead of returning an older
     * number.
     */
    public void setTelEncryption(String telEncryption) {
        this.telEncryption = telEncryption;
        this.tel = null;
    }

    /**
     * Stored cipher text comes first; when only the clear email is held, it is encrypted again on
     * each call.
     */
    public String getEmailEncryption() {
        return emailEncryption != null || email == null ? emailEncryption : EncryptionUtils.encryptByAesCbc(email, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV());
    }

    /**
     * Clearing the clear email makes getEmail decrypt this value.
     */
    public void setEmailEncryption(String emailEncryption) {
        this.emailEncryption = emailEncryption;
        this.email = null;
    }

    /**
     * The clear id number comes first, else a decryption of the stored cipher text; null if
     * neither is set.
     */
    public String getIdNo() {
        return idNo != null || idNoEncryption == null ? idNo : EncryptionUtils.decryptByAesCbc(idNoEncryption, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV());
    }

    /**
     * Nulls the cipher text so getIdNoEncryption encrypts this new value.
     */
    public void setIdNo(String idNo) {
        this.idNo = idNo;
        this.idNoEncryption = null;
    }

    /**
     * Stored cipher text comes first; with only the clear id number held, it is encrypted again on
     * each call.
     */
    public String getIdNoEncryption() {
        return idNoEncryption != null || idNo == null ? idNoEncryption : EncryptionUtils.encryptByAesCbc(idNo, AesUtil.getAesKeyWithCache(), AesUtil.getAesKeyCV());
    }

    /**
     * Nulls the clear id number so reads go through decryption of this value.
     */
    public void setIdNoEncryption(String idNoEncryption) {
        this.idNoEncryption = idNoEncryption;
        this.idNo = null;
    }

    public Integer getIdType() {
        return idType;
    }

    public void setIdType(Integer idType) {
        this.idType = idType;
    }

    public String getNationalityId() {
        return nationalityId;
    }

    public void setNationalityId(String nationalityId) {
        this.nationalityId = nationalityId;
    }

    public String getNationalityName() {
        return nationalityName;
    }

    public void setNationalityName(String nationalityName) {
        this.nationalityName = nationalityName;
    }

    /**
     * prdPersonInfo copies this into the cache entry along with householder.
     */
    public String getSipId() {
        return sipId;
    }

    public void setSipId(String sipId) {
        this.sipId = sipId;
    }

    public Integer getHouseholder() {
        return householder;
    }

    public void setHouseholder(Integer householder) {
        this.householder = householder;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returned raw; each character is read by the callers, not here.
     */
    public String getEnableFlags() {
        return enableFlags;
    }

    public void setEnableFlags(String enableFlags) {
        this.enableFlags = enableFlags;
    }

    public String getCombinationPassword() {
        return combinationPassword;
    }

    public void setCombinationPassword(String combinationPassword) {
        this.combinationPassword = combinationPassword;
    }

    public String getUnlockingPassword() {
        return unlockingPassword;
    }

    public void setUnlockingPassword(String unlockingPassword) {
        this.unlockingPassword = unlockingPassword;
    }

    public Long getStartTimeUTC() {
        return startTimeUTC;
    }

    public void setStartTimeUTC(Long startTimeUTC) {
        this.startTimeUTC = startTimeUTC;
    }

    public Long getEndTimeUTC() {
        return endTimeUTC;
    }

    public void setEndTimeUTC(Long endTimeUTC) {
        this.endTimeUTC = endTimeUTC;
    }

    public Integer getAccessType() {
        return accessType;
    }

    public void setAccessType(Integer accessType) {
        this.accessType = accessType;
    }

    public Integer getGuestUseTimes() {
        return guestUseTimes;
    }

    public void setGuestUseTimes(Integer guestUseTimes) {
        this.guestUseTimes = guestUseTimes;
    }

    public Integer getAllowLoginDevice() {
        return allowLoginDevice;
    }

    public void setAllowLoginDevice(Integer allowLoginDevice) {
        this.allowLoginDevice = allowLoginDevice;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getAssociateId() {
        return associateId;
    }

    public void setAssociateId(String associateId) {
        this.associateId = associateId;
    }

    /**
     * Returned as stored; it isn't derived from the cards list.
     */
    public Integer getCardNum() {
        return cardNum;
    }

    public void setCardNum(Integer cardNum) {
        this.cardNum = cardNum;
    }

    public String getAccessState() {
        return accessState;
    }

    public void setAccessState(String accessState) {
        this.accessState = accessState;
    }

    public String getPersonPic() {
        return personPic;
    }

    public void setPersonPic(String personPic) {
        this.personPic = personPic;
    }

    public String getUserDefineField_1() {
        return userDefineField_1;
    }

    public void setUserDefineField_1(String userDefineField_1) {
        this.userDefineField_1 = userDefineField_1;
    }

    public String getUserDefineField_2() {
        return userDefineField_2;
    }

    public void setUserDefineField_2(String userDefineField_2) {
        this.userDefineField_2 = userDefineField_2;
    }

    public String getUserDefineField_3() {
        return userDefineField_3;
    }

    public void setUserDefineField_3(String userDefineField_3) {
        this.userDefineField_3 = userDefineField_3;
    }

    public String getUserDefineField_4() {
        return userDefineField_4;
    }

    public void setUserDefineField_4(String userDefineField_4) {
        this.userDefineField_4 = userDefineField_4;
    }

    public String getUserDefineField_5() {
        return userDefineField_5;
    }

    public void setUserDefineField_5(String userDefineField_5) {
        this.userDefineField_5 = userDefineField_5;
    }

    public String getUserDefineField_6() {
        return userDefineField_6;
    }

    public void setUserDefineField_6(String userDefineField_6) {
        this.userDefineField_6 = userDefineField_6;
    }

    public String getUserDefineField_7() {
        return userDefineField_7;
    }

    public void setUserDefineField_7(String userDefineField_7) {
        this.userDefineField_7 = userDefineField_7;
    }

    public String getUserDefineField_8() {
        return userDefineField_8;
    }

    public void setUserDefineField_8(String userDefineField_8) {
        this.userDefineField_8 = userDefineField_8;
    }

    public String getUserDefineField_9() {
        return userDefineField_9;
    }

    public void setUserDefineField_9(String userDefineField_9) {
        this.userDefineField_9 = userDefineField_9;
    }

    public String getUserDefineField_10() {
        return userDefineField_10;
    }

    public void setUserDefineField_10(String userDefineField_10) {
        this.userDefineField_10 = userDefineField_10;
    }

    /**
     * A primitive boolean, so it reads false until set; the getter uses the get prefix rather than
     * is.
     */
    public boolean getFacePictureChanged() {
        return facePictureChanged;
    }

    public void setFacePictureChanged(boolean facePictureChanged) {
        this.facePictureChanged = facePictureChanged;
    }

    public PersonFaceComparison getPersonFaceComparison() {
        return personFaceComparison;
    }

    public void setPersonFaceComparison(PersonFaceComparison personFaceComparison) {
        this.personFaceComparison = personFaceComparison;
    }

    public Integer getFaceIssueResult() {
        return faceIssueResult;
    }

    public void setFaceIssueResult(Integer faceIssueResult) {
        this.faceIssueResult = faceIssueResult;
    }

    /**
     * Returns the live list, so changes made through it are seen by handlePersonId and any other
     * reader.
     */
    public List<Card> getCards() {
        return cards;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    /**
     * The live list; its size is the fingerprint count when no override is set.
     */
    public List<Fingerprint> getFingerprints() {
        return fingerprints;
    }

    public void setFingerprints(List<Fingerprint> fingerprints) {
        this.fingerprints = fingerprints;
    }

    public List<PalmVein> getPalmVeins() {
        return palmVeins;
    }

    public void setPalmVeins(List<PalmVein> palmVeins) {
        this.palmVeins = palmVeins;
    }

    public List<FacePicture> getFacePictures() {
        return facePictures;
    }

    public void setFacePictures(List<FacePicture> facePictures) {
        this.facePictures = facePictures;
    }

    public List<FaceEigen> getFaceEigens() {
        return faceEigens;
    }

    public void setFaceEigens(List<FaceEigen> faceEigens) {
        this.faceEigens = faceEigens;
    }

    public List<PersonDoorRight> getPersonDoorRights() {
        return personDoorRights;
    }

    public void setPersonDoorRights(List<PersonDoorRight> personDoorRights) {
        this.personDoorRights = personDoorRights;
    }

    public List<PersonPassageRuleRelation> getPersonPassageRuleRelations() {
        return personPassageRuleRelations;
    }

    public void setPersonPassageRuleRelations(List<PersonPassageRuleRelation> personPassageRuleRelations) {
        this.personPassageRuleRelations = personPassageRuleRelations;
    }

    public List<CarVo> getCars() {
        return cars;
    }

    public void setCars(List<CarVo> cars) {
        this.cars = cars;
    }

    /**
     * Per-person group links whose person ids handlePersonId rewrites; separate from the groups
     * held inside personFaceComparison.
     */
    public List<FaceComparison> getFaceComparisons() {
        return faceComparisons;
    }

    public void setFaceComparisons(List<FaceComparison> faceComparisons) {
        this.faceComparisons = faceComparisons;
    }

    public List<PassageRuleInfo> getPassageRuleInfos() {
        return passageRuleInfos;
    }

    public void setPassageRuleInfos(List<PassageRuleInfo> passageRuleInfos) {
        this.passageRuleInfos = passageRuleInfos;
    }

    public List<PersonOrgBaseInfo> getOrgInfos() {
        return orgInfos;
    }

    public void setOrgInfos(List<PersonOrgBaseInfo> orgInfos) {
        this.orgInfos = orgInfos;
    }

    /**
     * What the person cache keeps of the person.
     */
    public PersonInfo prdPersonInfo() {
        // Copies only the identity, name, organization, room, householder and picture fields;
        // contact data, validity, credentials and child lists are not put into the cache entry.
        PersonInfo personInfo = new PersonInfo();
        personInfo.setId(id);
        personInfo.setPersonId(personId);
        personInfo.setFirstName(firstName);
        personInfo.setLastName(lastName);
        personInfo.setOrgCodes(orgCodes);
        personInfo.setSipId(sipId);
        personInfo.setHouseholder(householder);
        personInfo.setPersonPic(personPic);
        // Starts as an empty list, so the cache entry gets an empty list rather than null when the
        // person has no face comparison data.
        List<Long> faceComparisonGroupIds = new ArrayList<>();
        if (personFaceComparison != null && personFaceComparison.getFaceComparisonGroups() != null) {
            // Keeps only each group's id, in list order, and duplicates stay; for example, groups
            // with ids 3 and 7 give [3, 7].
            faceComparisonGroupIds = personFaceComparison.getFaceComparisonGroups().stream()
                    .map(FaceComparisonInfo::getFaceComparisonGroupId).collect(Collectors.toList());
        }
        personInfo.setFaceComparisonGroupIds(faceComparisonGroupIds);
        return personInfo;
    }

    /**
     * The name in Chinese order: last name then first name, without a space.
     */
    public String getZhName() {
        // Any non-null value set explicitly wins over the derived name.
        if (zhName != null) {
            return zhName;
        }
        // Missing parts become empty: last name "Li" and first name "Lei" give "LiLei", and both
        // null give an empty string.
        return (lastName == null ? "" : lastName) + (firstName == null ? "" : firstName);
    }

    /**
     * Sets the name in Chinese order in place of the one made from the names.
     */
    public void setZhName(String zhName) {
        this.zhName = zhName;
    }

    /**
     * The name in Western order: first name, a space, last name.
     */
    public String getEnName() {
        // A value set explicitly wins over the derived name.
        if (enName != null) {
            return enName;
        }
        // Trimming drops the space when a part is missing: first name "Ann" with a null last name
        // gives "Ann", both present give "Ann Lee", and both null give an empty string.
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    /**
     * Sets the name in Western order in place of the one made from the names.
     */
    public void setEnName(String enName) {
        this.enName = enName;
    }

    public int getFingerprintNum() {
        // A count set through setFingerprintNum wins; once set it can't return to null, because
        // that setter takes an int.
        if (fingerprintNum != null) {
            return fingerprintNum;
        }
        // Otherwise the count is the current list size, or 0 when the list was replaced by null.
        return fingerprints == null ? 0 : fingerprints.size();
    }

    /**
     * The int is autoboxed into the override field, so later changes to the fingerprint list no
     * longer affect getFingerprintNum.
     */
    public void setFingerprintNum(int fingerprintNum) {
        this.fingerprintNum = fingerprintNum;
    }

    /**
     * Returns the held Date reference itself.
     */
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setPalmVeinNum(int palmVeinNum) {
        this.palmVeinNum = palmVeinNum;
    }

    public void setParkingSpaceNum(int parkingSpaceNum) {
        this.parkingSpaceNum = parkingSpaceNum;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public List<String> getPositionIds() {
        return positionIds;
    }

    /**
     * Gives the person the id, and with it the person's cards, fingerprints, palm veins, face pictures and features,
     * door rights, passage rule relations and face comparison groups.
     */
    public void handlePersonId(Person person, String personId) {
        // Works on the person passed in, not on this instance; the caller may pass this object or
        // another person.
        person.setPersonId(personId);
        // Uses forEach on each list directly, so no list may be null; items added after this call
        // keep their old person id.
        person.getCards().forEach(card -> card.setPersonId(personId));
        person.getFingerprints().forEach(fingerprint -> fingerprint.setPersonId(personId));
        person.getPalmVeins().forEach(palmVein -> palmVein.setPersonId(personId));
        // Pictures and features are updated together, so each feature stays with the same person
        // as its picture.
        person.getFacePictures().forEach(facePicture -> facePicture.setPersonId(personId));
        person.getFaceEigens().forEach(faceEigen -> faceEigen.setPersonId(personId));
        person.getPersonDoorRights().forEach(doorRight -> doorRight.setPersonId(personId));
        person.getPersonPassageRuleRelations().forEach(relation -> relation.setPersonId(personId));
        person.getFaceComparisons().forEach(faceComparison -> faceComparison.setPersonId(personId));
        // The face comparison holder is optional, so it is checked for null, unlike the lists.
        if (person.getPersonFaceComparison() != null) {
            // The holder's own person id is updated too, so it matches the ids in the lists.
            person.getPersonFaceComparison().setPersonId(personId);
        }
    }
}
