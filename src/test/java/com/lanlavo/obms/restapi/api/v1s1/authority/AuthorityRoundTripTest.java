/*
 * Exercises authority issuing end to end: the helpers insert a device row and save a person with a
 * card, a fingerprint, a face and a door right, then issue writes the tasks through the builder
 * and polls authority_task. The assertions read what the request handler recorded (getDeviceUsers,
 * getReceivedRequests) and the tables the answers are stored in. Every wait goes through waitFor,
 * whose deadline is tied to the application start, so the first test survives the delayed taker
 * start. Device codes, person ids, card numbers and task ids are drawn per call, so the tests
 * share one database without clashing.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.IssueErrorCode;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PointIdChannelIdSimpleInfo;
import com.lanlavo.obms.person.domain.PersonDoorRight;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.FaceEigenFetchHandler;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUser;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUserCard;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUser;
import com.lanlavo.obms.restapi.api.v1s1.authority.request.AuthorityRequestHandler;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.PersonTestData;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import javax.crypto.Cipher;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Authority tasks written by the task builder, issued by the task taker to the device stand-in and stored from
 * its answers by the response handler; face features fetched from the devices. The taker's fetch loop and slot
 * consumers start 180 s after the application, and the tests that issue wait for them.
 */
class AuthorityRoundTripTest extends BaseSpringTest {

    /**
     * Written verbatim into the capability column of every device that device() creates.
     */
    private static final String CAPABILITY_IMPORT_FACE_EIGEN = "10000000000000000000";

    @Autowired
    private PersonService personService;

    @Autowired
    private AuthorityTaskBuilder authorityTaskBuilder;

    @Autowired
    private AuthorityRequestHandler authorityRequestHandler;

    @Autowired
    private FaceEigenFetchHandler faceEigenFetchHandler;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * encrypt derives the public key from this private key. The tests expect the device to receive
     * plaintext passwords, so stored passwords must be encrypted to this key pair.
     */
    @Value("${encryption.rsa.person.private-key}")
    private String personPrivateKey;

    @Autowired
    private ApplicationContext context;

    /**
     * An online first-protocol access controller (type 6 takes faces and fingerprints) that can compute face
     * features with the given algorithm version; its code is numeric, as the gateway's device ids are.
     */
    private String device(String algorithmVersion) {
        // Draws a nine-digit number from 100,000,000 to 999,999,999, so the code is numeric and a
        // clash with another test's device is unlikely.
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100_000_000, 1_000_000_000));
        // Most tests pass an empty algorithm version. Only the face-feature test gives one, so
        // that its face_eigen rows can be counted per version.
        jdbcTemplate.update("INSERT INTO device (code, name, category, type, status, capability, face_algorithm_version,"
                + " support_protocol_version) VALUES (?, ?, 8, '6', 1, ?, ?, '1')", code, "acs " + code,
                CAPABILITY_IMPORT_FACE_EIGEN, algorithmVersion);
        // Each device also gets an access_control_unit row keyed by its code, with
        // finger_print_auth set to 1.
        jdbcTemplate.update("INSERT INTO access_control_unit (device_code, finger_print_auth) VALUES (?, 1)", code);
        return code;
    }

    /**
     * A saved person with a card, a fingerprint and a face, with the right on door 1 of the device.
     */
    private Person person(String cardNo, String deviceCode, String unlockingPassword) {
        // Made from nanoTime so repeated calls, including two calls within one test, give
        // different person ids.
        String pid = "AR" + System.nanoTime();
        Person person = PersonTestData.person(pid, "001");
        // Start and end are fixed epoch-millisecond values, so every person shares the same
        // validity window.
        person.setStartTimeUTC(1_700_000_000_000L);
        person.setEndTimeUTC(1_900_000_000_000L);
        person.setUnlockingPassword(unlockingPassword);
        Card card = new Card();
        card.setPersonId(pid);
        card.setCardNo(cardNo);
        card.setMainFlag(1);
        card.setDuressFlag(0);
        Fingerprint fingerprint = new Fingerprint();
        fingerprint.setPersonId(pid);
        fingerprint.setName("thumb");
        fingerprint.setDuressFlag(0);
        // Built from the person id so the first test can expect exactly this fingerprint on the
        // device.
        fingerprint.setFingerprint("ZnA" + pid);
        FacePicture face = new FacePicture();
        face.setPersonId(pid);
        face.setFacePicture("upload/face/" + pid + ".jpg");
        PersonDoorRight doorRight = new PersonDoorRight();
        doorRight.setPersonId(pid);
        // The door right points at the device just created; the card sent for it is expected to
        // carry doors [1].
        doorRight.setNodeCode(deviceCode + "$7$0$1");
        doorRight.setNodeType(1);
        person.setCards(List.of(card));
        person.setFingerprints(List.of(fingerprint));
        person.setFacePictures(List.of(face));
        // Marks the face as new. The feature test counts a face_eigen row straight after this
        // method returns, without waiting.
        person.setFacePictureChanged(true);
        person.setPersonDoorRights(List.of(doorRight));
        // The base record must commit before savePersonOtherInfo stores the cards, fingerprint,
        // face and door right under the same id.
        assertTrue(personService.savePersonWithCommit(person, null));
        personService.savePersonOtherInfo(person, PersonOperateSourceEnum.PERSON_MANAGER);
        return person;
    }

    /**
     * Writes the person's tasks, lets the taker fetch and issue them and waits until their statuses are stored.
     */
    private void issue(String personId) {
        // The id is handed to the builder as a string and parsed back to a long for the wait, so
        // both sides see the same value.
        String taskId = String.valueOf(System.nanoTime());
        authorityTaskBuilder.createAddPersonTasks(personService.findAuthorityPersonsByIds(List.of(personId)), taskId,
                2, null, null);
        waitForTask(Long.parseLong(taskId));
    }

    /**
     * Waits until the taker has issued every task of the task id and stored their statuses.
     */
    private void waitForTask(long taskId) {
        // Returns once no task of this id is left with status 0 or 1. If the builder wrote no rows
        // at all, the count is already 0 and the wait returns at once.
        waitFor(() -> jdbcTemplate.queryForObject("SELECT COUNT(*) FROM authority_task WHERE task_id = ? AND status IN (0, 1)",
                Integer.class, taskId) == 0);
    }

    /**
     * Waits until the person has the given number of rows in the table: the taker stores a task's status before
     * the rest of its answer.
     */
    private void waitForRows(String table, String personId, int count) {
        // The table name is joined into the SQL, so callers pass fixed table names only. A count
        // of 0 also works, which is how a deleted row is awaited.
        waitFor(() -> jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE person_id = ?", Integer.class,
                personId) == count);
    }

    private void waitFor(Supplier<Boolean> condition) {
        // The deadline is the later of application start plus 180 s and the current time, plus 60
        // s. Called 10 s after start, it ends 240 s after start; called 300 s after start, it ends
        // 360 s after start.
        long end = Math.max(context.getStartupDate() + 180_000, System.currentTimeMillis()) + 60_000;
        while (!condition.get()) {
            // The condition is checked before the clock, so a condition already met returns even
            // past the deadline.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that the polling loop and its Supplier callers need no
                // throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    private String taskStatus(String personId) {
        // GROUP_CONCAT of distinct statuses gives "2" when every task of the person ended in 2, a
        // list such as "2,3" when they differ, and null when there are no rows.
        return jdbcTemplate.queryForObject("SELECT GROUP_CONCAT(DISTINCT status) FROM authority_task WHERE person_id = ?",
                String.class, personId);
    }

    /**
     * The last first-protocol user sent to the device for the person.
     */
    private Authority1stUser lastUserSent(String deviceCode, String personId) {
        Authority1stUser sent = null;
        // Flattens the user lists of every request sent to this device and keeps the last user
        // matching the person, so a later issue wins. Returns null when nothing was sent for the
        // person.
        for (Object user : authorityRequestHandler.getReceivedRequests().stream()
                .filter(request -> deviceCode.equals(request.getDevId())).flatMap(request -> request.getUserList().stream()).toList()) {
            // The cast holds because device() creates devices with protocol version '1'.
            if (personId.equals(((Authority1stUser) user).getUserId())) {
                sent = (Authority1stUser) user;
            }
        }
        return sent;
    }

    private String encrypt(String password) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(
                Base64.getDecoder().decode(personPrivateKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // The public key is rebuilt from the CRT private key's modulus and public exponent, so no
        // separate public key needs to be configured.
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
        // PKCS#1 padding is randomized, so the same password encrypts to different Base64 text on
        // each call.
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void aPersonsCardFingerprintAndFaceReachTheDeviceAndAreStoredAsSucceeded() {
        String deviceCode = device("");
        Person person = person("C" + System.nanoTime(), deviceCode, null);
        String pid = person.getPersonId();

        issue(pid);

        // The handler keeps the users it holds per device code, keyed by person id.
        AuthorityRequestHandler.DeviceUser held = authorityRequestHandler.getDeviceUsers(deviceCode).get(pid);
        assertEquals(List.of(person.getCards().get(0).getCardNo()), held.getCardNos());
        assertEquals(List.of("ZnA" + pid), held.getFingerPrints());
        assertTrue(held.getFaceDatas().get(0).matches("http://127\\.0\\.0\\.1:\\d+/upload/face/" + pid + "\\.jpg\\?token=.*"));
        Authority1stUserCard cardSent = lastUserSent(deviceCode, pid).getCardList().get(0);
        assertEquals(List.of(1), cardSent.getDoors());
        // A single time section of 255 is expected for a person without passage rules.
        assertEquals(List.of(255), cardSent.getTimeSections());
        assertEquals("2", taskStatus(pid));
        // The snapshot row is read only after it exists, because the task status is stored first.
        waitForRows("authority_person_snapshot", pid, 1);
        // CONCAT gives the stored card numbers and the face flag, for example "C123/1" for card
        // C123 with a face.
        assertEquals(person.getCards().get(0).getCardNo() + "/1", jdbcTemplate.queryForObject(
                "SELECT CONCAT(card_nos, '/', has_face) FROM authority_person_snapshot WHERE person_id = ? AND device_code = ?",
                String.class, pid, deviceCode));
    }

    @Test
    void aCardTheDeviceHoldsForAnotherPersonIsStoredAsFailedWithItsErrorCode() {
        String deviceCode = device("");
        String cardNo = "C" + System.nanoTime();
        // The first person with this card number is issued first, so the device already holds the
        // card when the second person arrives.
        issue(person(cardNo, deviceCode, null).getPersonId());
        // The second person gets the same card number but a new person id.
        String pid = person(cardNo, deviceCode, null).getPersonId();

        issue(pid);

        // Status 3 marks the failed task, unlike the 2 stored in the success test.
        assertEquals("3", taskStatus(pid));
        waitForRows("authority_failure_record", pid, 1);
        // The failure record stores the card number and the platform error code joined by '#'.
        assertEquals(cardNo + "#" + IssueErrorCode.CARD_NO_REPEAT.getPlatformErrorCode().getCodeStr(), jdbcTemplate.queryForObject(
                "SELECT card_errors FROM authority_failure_record WHERE person_id = ? AND device_code = ?", String.class, pid, deviceCode));
    }

    @Test
    void faceFeaturesAreFetchedWhenAPersonIsSavedAndFromTheQueue() {
        // A unique version keeps this test's face_eigen counts free of rows written by other
        // tests.
        String version = "FV" + System.nanoTime();
        String deviceCode = device(version);
        String pid = person("C" + System.nanoTime(), deviceCode, null).getPersonId();
        String featureSql = "SELECT COUNT(*) FROM face_eigen WHERE person_id = ? AND face_algorithm_version = ? AND face_eigen IS NOT NULL";
        // The row is counted without waiting, so saving the person must already have fetched
        // features for the device's version.
        assertEquals(1, jdbcTemplate.queryForObject(featureSql, Integer.class, pid, version));

        String laterVersion = version + "b";
        // The second device appears only after the save, so its version's features can only come
        // from the queue call below.
        device(laterVersion);
        faceEigenFetchHandler.send(pid);
        waitFor(() -> jdbcTemplate.queryForObject(featureSql, Integer.class, pid, laterVersion) == 1);
    }

    @Test
    void anIssuedUnlockingPasswordIsUpdatedUnderItsRecordAndDeletedWhenRemovedAndFirstCardDoorsCarryTimeSections()
            throws Exception {
        String deviceCode = device("");
        // The password is stored encrypted, as the application receives it.
        String pid = person("C" + System.nanoTime(), deviceCode, encrypt("135790")).getPersonId();
        jdbcTemplate.update("INSERT INTO first_card (device_code, channel_seq, enable) VALUES (?, 1, 1)", deviceCode);
        // LAST_INSERT_ID() ties the person to the first_card row inserted on the line before.
        jdbcTemplate.update("INSERT INTO first_card_person (first_card_id, person_id) VALUES (LAST_INSERT_ID(), ?)", pid);
        String recNoSql = "SELECT rec_no FROM public_password_recno WHERE person_id = ? AND device_code = ? AND type = 3";

        issue(pid);
        // The record-number row is awaited because the task status is stored before the rest of
        // the answer.
        waitForRows("public_password_recno", pid, 1);
        // Kept so the password updates below can be checked to reuse the same record number.
        Integer recNo = jdbcTemplate.queryForObject(recNoSql, Integer.class, pid, deviceCode);
        Authority1stUserCard cardSent = lastUserSent(deviceCode, pid).getCardList().get(0);
        assertTrue(cardSent.isFirstEnter());
        assertEquals(List.of(255), cardSent.getTimeSections());

        // Changed directly in the table, so only the next issue carries the new value to the
        // device.
        jdbcTemplate.update("UPDATE person SET unlocking_password = ? WHERE person_id = ?", encrypt("246800"), pid);
        issue(pid);
        // One entry under the original record number, holding the decrypted new password, shows an
        // update rather than a second record.
        assertEquals(Map.of(recNo, "246800"), authorityRequestHandler.getDeviceUsers(deviceCode).get(pid).getUnlockingPasswords());

        jdbcTemplate.update("UPDATE person SET unlocking_password = NULL WHERE person_id = ?", pid);
        issue(pid);
        // With the password removed, the device holds no password for the person, and the
        // record-number row is then awaited down to zero.
        assertTrue(authorityRequestHandler.getDeviceUsers(deviceCode).get(pid).getUnlockingPasswords().isEmpty());
        waitForRows("public_password_recno", pid, 0);
    }

    private PassageRuleInfo holidayRule(String holidayPlanId, String... channelIds) {
        PassageRuleInfo rule = new PassageRuleInfo();
        // nanoTime gives each rule a distinct id, since the rule exists only in the cache.
        rule.setRuleId(System.nanoTime());
        rule.setHolidayPlanId(holidayPlanId);
        for (String channelId : channelIds) {
            PointIdChannelIdSimpleInfo point = new PointIdChannelIdSimpleInfo();
            point.setChannelId(channelId);
            rule.getPointIds().add(point);
        }
        // Cached under the id as a string; no rule row is written to the database.
        CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO).put(String.valueOf(rule.getRuleId()), rule);
        return rule;
    }

    @Test
    void aRuleWhoseHolidayPlanGivesTheDeviceNoIndexAddsNoSpecialDay() {
        String deviceCode = device("");
        // Protocol version '2' makes the device receive second-protocol users, which the final
        // cast relies on.
        jdbcTemplate.update("UPDATE device SET support_protocol_version = '2' WHERE code = ?", deviceCode);
        String pid = person("C" + System.nanoTime(), deviceCode, null).getPersonId();
        // The first rule holds door 1 of the device; the second no longer holds a point of it, so issuing its
        // holiday plan gives the device no index.
        PassageRuleInfo onDevice = holidayRule("8", deviceCode + "$7$0$1");
        // No channel ids, so this rule holds no point on the device.
        PassageRuleInfo offDevice = holidayRule("7");
        long taskId = System.nanoTime();
        // A hand-written task whose passage_rule_ids lists both rule ids between colons, for
        // example ":11:12:", with status 0 so the taker picks it up.
        jdbcTemplate.update("INSERT INTO authority_task (task_id, device_code, person_id, channel_seq, operate_type, task_level,"
                + " passage_rule_ids, status, create_time) VALUES (?, ?, ?, 1, 1, 2, ?, 0, ?)", taskId, deviceCode, pid,
                ":" + onDevice.getRuleId() + ":" + offDevice.getRuleId() + ":", System.currentTimeMillis());

        waitForTask(taskId);
        // Only the on-device rule contributes, so the last user sent has special-day schedules
        // [1]. If nothing was sent, orElse(null) makes the assertion fail.
        assertEquals(List.of(1), authorityRequestHandler.getReceivedRequests().stream()
                .filter(request -> deviceCode.equals(request.getDevId())).flatMap(request -> request.getUserList().stream())
                .map(user -> ((Authority2ndUser) user).getUserInfo().getSpecialDaysSchedules()).reduce((first, last) -> last).orElse(null));
    }
}
