/*
 * Exercises the person business service against the test database: each test builds persons whose
 * ids and organization codes come from a short random suffix, calls one service method, and checks
 * the tables, the person cache and what the injected clients, notifiers and mail service recorded.
 * The licence checks in front of adding persons refuse here, with a reported maximum of 0, so
 * those tests assert refusal and rollback, while the other tests save directly through
 * savePersonWithCommit. Background effects such as picture deletion, mails and reissues are polled
 * up to 100 times, 50 ms apart. A test that sets a request context clears it in finally.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanlavo.BaseSpringTest;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.commons.auth.TokenInfo;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.context.RequestContext;
import com.lanlavo.commons.context.RequestContextHolder;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.obms.mail.bean.MailMessage;
import com.lanlavo.obms.mail.service.MailService;
import com.lanlavo.obms.message.eventnotify.handler.person.BatchDeletePersonsEventNotify;
import com.lanlavo.obms.message.eventnotify.handler.person.PersonEventNotify;
import com.lanlavo.obms.message.producer.SubsystemMessageProducer;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.client.IpmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonBaseInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonResidentInfoXo;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.obms.accesscontrol.domain.ExtractPerson;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.message.eventnotify.handler.visitor.PersonInfoEventNotify;
import com.lanlavo.obms.message.eventnotify.info.visitor.ExportMsgInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonFaceComparison;
import net.lingala.zip4j.ZipFile;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.lanlavo.obms.restapi.api.v1s1.person.PersonTestData.person;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PersonBizServiceTest extends BaseSpringTest {

    @Autowired
    private PersonBizService personBizService;

    @Autowired
    private PersonService personService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private BrmsClient brmsClient;

    @Autowired
    private IpmsClient ipmsClient;

    @Autowired
    private SubsystemMessageProducer subsystemMessageProducer;

    @Autowired
    private PersonEventNotify personEventNotify;

    @Autowired
    private BatchDeletePersonsEventNotify batchDeletePersonsEventNotify;

    @Autowired
    private PersonInfoEventNotify personInfoEventNotify;

    @Autowired
    private PassageRuleService passageRuleService;

    /**
     * Shared with the passage rule service. The batch-add test resets a rule's person count here
     * before the call.
     */
    private final Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);

    private static final Gson GSON = new Gson();

    private static String uid() {
        // Yields the first 8 hex characters of a random UUID. A two-letter prefix turns it into an
        // organization code such as "AB1a2b3c4d", and the person ids append "1", "2" and so on.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    /**
     * Fails the test at once if the base record does not commit.
     */
    private Person saved(String personId, String orgCode) {
        Person person = person(personId, orgCode);
        assertTrue(personService.savePersonWithCommit(person, null));
        return person;
    }

    /**
     * Only the base info is filled: id, first name, the source's string code and email. Tests add
     * other sections as needed.
     */
    private PersonXo xo(Person person, PersonOperateSourceEnum source) {
        PersonXo personXo = new PersonXo();
        PersonBaseInfoXo baseInfo = new PersonBaseInfoXo();
        baseInfo.setPersonId(person.getPersonId());
        baseInfo.setFirstName(person.getFirstName());
        baseInfo.setSource(source.getStrCode());
        baseInfo.setEmail(person.getEmail());
        personXo.setBaseInfo(baseInfo);
        return personXo;
    }

    private int count(String sql, Object... args) {
        return jdbcTemplate.queryForObject(sql, Integer.class, args);
    }

    /**
     * Installs a context with English locale, a mock request and a token for the given user id.
     * Callers must destroy it afterwards.
     */
    private static void signIn(Long userId) {
        RequestContextHolder.setRequestContext(new RequestContext(Locale.ENGLISH, new MockHttpServletRequest(),
                new TokenInfo("t", userId)));
    }

    @Test
    void addingOnePersonIsRefusedByTheLicenceCheckInFrontOfIt() {
        Person person = person("AP" + uid(), "001");

        // The check throws before anything is written, so the person is absent afterwards.
        BusinessException refused = assertThrows(BusinessException.class, () -> personService.validAddPerson(person, null, null));

        assertEquals(ReturnCode.PERSON_MAX_COUNT, refused.getReturnCode());
        assertNull(personService.findByPersonId(person.getPersonId()));
    }

    @Test
    void addingBasePersonsIsRefusedByTheLicenceAndStoresNothing() {
        String org = "AB" + uid();
        // A mutable list, because addBasePersons removes the refused persons from it.
        List<Person> persons = new ArrayList<>(List.of(person(org + "1", org), person(org + "2", org)));

        List<Person> failed = personBizService.addBasePersons(persons);

        // Both persons come back as failed, in input order.
        assertEquals(List.of(org + "1", org + "2"), failed.stream().map(Person::getPersonId).collect(Collectors.toList()));
        assertTrue(persons.isEmpty());
        assertEquals(0, count("SELECT COUNT(*) FROM person WHERE org_code = ?", org));
        // The refused licence count is handed back to the client.
        assertTrue(brmsClient.getReceived().contains("rollbackPersonAvailableCount"));
    }

    @Test
    void batchDeleteRemovesPersonsMovesOutsidersAndDeletesTheirPictures() throws Exception {
        String org = "BD" + uid();
        Person member = person(org + "1", org);
        String picture = "upload/obms/facePic/" + member.getPersonId() + ".jpg";
        // A real three-byte file under the project path, so its later removal can be observed.
        File pictureFile = new File(Constants.projectPath + picture);
        pictureFile.getParentFile().mkdirs();
        Files.write(pictureFile.toPath(), new byte[]{1, 2, 3});
        FacePicture facePicture = new FacePicture();
        facePicture.setPersonId(member.getPersonId());
        facePicture.setFacePicture(picture);
        member.setFacePictures(List.of(facePicture));
        assertTrue(personService.savePersonWithCommit(member, null));
        personService.savePersonOtherInfo(member, PersonOperateSourceEnum.PERSON_MANAGER);
        // The outsider's own organization is org + "9", and its org_codes also list the deleted
        // organization.
        Person outsider = person(org + "2", org + "9");
        outsider.setOrgCodes(":" + org + "9:" + org + ":");
        assertTrue(personService.savePersonWithCommit(outsider, null));

        List<String> failed = personBizService.batchDeletePersons(List.of(member.getPersonId(), outsider.getPersonId()),
                PersonOperateSourceEnum.PERSON_MANAGER, null, org, "0", 1);

        assertTrue(failed.isEmpty());
        assertNull(personService.findByPersonId(member.getPersonId()));
        assertEquals(0, count("SELECT COUNT(*) FROM face_picture WHERE person_id = ?", member.getPersonId()));
        // The person whose own organization is another one stays, without this organization.
        assertEquals(":" + org + "9:", jdbcTemplate.queryForObject("SELECT org_codes FROM person WHERE person_id = ?", String.class, outsider.getPersonId()));
        String last = batchDeletePersonsEventNotify.getSent().get(batchDeletePersonsEventNotify.getSent().size() - 1);
        // The batch notice counts both ids as successful, the moved outsider included.
        assertTrue(last.contains("\"successfulCount\":2") && last.contains("\"totalCount\":2"), last);
        // Only the deleted member is cleaned, not the outsider who was moved.
        assertTrue(subsystemMessageProducer.getSent().contains("PERSON_CLEAN: {\"personIds\":[\"" + member.getPersonId() + "\"]}"));
        // The picture deletion worker removes the picture in the background.
        for (int i = 0; i < 100 && pictureFile.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(pictureFile.exists());
    }

    @Test
    void updatesAPerson() {
        String org = "UP" + uid();
        Person stored = saved(org + "1", org);
        // Role 703 holds the organization, so the update notice is addressed to it.
        jdbcTemplate.update("INSERT INTO resource_role (role_id, resource_type, resource_id) VALUES (703, 1, ?)", org);
        // The stored state is loaded before the change, because updatePerson compares the new
        // person against it.
        Person dbPerson = personService.findByPersonId(stored.getPersonId());
        Person person = person(stored.getPersonId(), org);
        person.setFirstName("Renamed");
        PersonXo personXo = xo(person, PersonOperateSourceEnum.PERSON_MANAGER);

        personBizService.updatePerson(person, dbPerson, personXo, 1);

        assertEquals("Renamed", personService.findByPersonId(stored.getPersonId()).getFirstName());
        // The cached lookup must also show the new name, so the update refreshes the cache.
        assertEquals("Renamed", personBizService.getPersonInfoByIdWithCache(stored.getPersonId()).getFirstName());
        assertTrue(subsystemMessageProducer.getSent().contains("PERSON_CLEAN: {\"personIds\":[\"" + stored.getPersonId() + "\"]}"));
        assertTrue(personEventNotify.getSent().contains("CLIENT_UPDATE_PERSONS 703=[" + stored.getPersonId() + "]"));
    }

    @Test
    void aVisitorWhoseSaveFailsIsPutBackAndRefused() {
        String org = "UV" + uid();
        Person stored = saved(org + "1", org);
        Person dbPerson = personService.findByPersonId(stored.getPersonId());
        Person person = person(stored.getPersonId(), org);
        // A 300-character first name makes the save fail.
        person.setFirstName("x".repeat(300));

        BusinessException refused = assertThrows(BusinessException.class,
                () -> personBizService.updatePerson(person, dbPerson, xo(person, PersonOperateSourceEnum.VISITOR_MANAGER), 1));

        // The refusal carries ReturnCode.Failed and the stored name stays as before, so the failed
        // update leaves no change.
        assertEquals(ReturnCode.Failed, refused.getReturnCode());
        assertEquals(stored.getFirstName(), personService.findByPersonId(stored.getPersonId()).getFirstName());
    }

    @Test
    void updatesThePersonFromEcosAndRenamesItsRuleBinding() {
        String org = "EC" + uid();
        Person stored = saved(org + "1", org);
        jdbcTemplate.update("INSERT INTO passage_rule (rule_name, point_type) VALUES (?, 1)", org);
        // Binds the person as a type '4' resource of the rule, found by its unique name, under the
        // person's old first name.
        jdbcTemplate.update("INSERT INTO passage_rule_resource (rule_id, resource_type, resource_code, resource_name)"
                + " SELECT rule_id, '4', ?, ? FROM passage_rule WHERE rule_name = ?", stored.getPersonId(), stored.getFirstName(), org);
        Person dbPerson = personService.findByPersonId(stored.getPersonId());
        Person person = person(stored.getPersonId(), org);
        person.setFirstName("FromEcos");

        personBizService.updatePersonBaseByEcos(person, dbPerson);

        assertEquals("FromEcos", personService.findByPersonId(stored.getPersonId()).getFirstName());
        assertEquals("FromEcos", personBizService.getPersonInfoByIdWithCache(stored.getPersonId()).getFirstName());
        // Updating from that source also renames the person's entry in the rule binding.
        assertEquals("FromEcos", jdbcTemplate.queryForObject("SELECT resource_name FROM passage_rule_resource WHERE resource_code = ?",
                String.class, stored.getPersonId()));
    }

    @Test
    void listsTheRolesToNotifyAndAsksToCleanTheAlarmCache() {
        String org = "RL" + uid();
        Person first = saved(org + "1", org);
        Person second = saved(org + "2", org);
        // Two roles, 701 and 702, hold the organization, so both persons are reachable through
        // both roles.
        jdbcTemplate.update("INSERT INTO resource_role (role_id, resource_type, resource_id) VALUES (701, 1, ?), (702, 1, ?)", org, org);
        List<String> ids = List.of(first.getPersonId(), second.getPersonId());

        List<RolePersonListBo> roles = personBizService.getRolePersonListByPersonIds(ids, 1, null);
        // toMap would throw on a repeated role, so the merge must return one entry per role.
        Map<Long, List<String>> byRole = personBizService.mergeRolePersonList(roles,
                        List.of(new RolePersonListBo(701L, new ArrayList<>(List.of(first.getPersonId())))), null)
                .stream().collect(Collectors.toMap(RolePersonListBo::getRole, RolePersonListBo::getPersonIdList));

        assertEquals(List.of(701L, 702L), personBizService.findRolesByResource(org, 1));
        assertEquals(2, byRole.size());
        assertEquals(ids, byRole.get(702L).stream().sorted().collect(Collectors.toList()));
        // Merging the extra 701 entry for the first person adds no duplicate: role 701 still holds
        // exactly the two ids.
        assertEquals(ids, byRole.get(701L).stream().sorted().collect(Collectors.toList()));

        personBizService.processAlarmLocalCache(ids);
        // A single clean message carries both ids in list order.
        assertTrue(subsystemMessageProducer.getSent().contains("PERSON_CLEAN: {\"personIds\":[\"" + ids.get(0) + "\",\"" + ids.get(1) + "\"]}"));
    }

    @Test
    void mailsTheAppAccountWithTheDownloadCode() throws Exception {
        String org = "VM" + uid();
        Person person = saved(org + "1", org);
        PersonXo personXo = xo(person, PersonOperateSourceEnum.PERSON_MANAGER);
        personXo.getBaseInfo().setEmail(org + "@example.com");
        PersonResidentInfoXo residentInfo = new PersonResidentInfoXo();
        // Setting this flag to "1" makes autoRegisterVdpUser register the app account and mail it.
        residentInfo.setVdpUser("1");
        personXo.setResidentInfo(residentInfo);
        // The mail count before the call, so the new mail is the one at this index.
        int mails = MailService.getInstance().getSent().size();
        signIn(1L);
        try {
            personBizService.autoRegisterVdpUser(person, personXo, Locale.ENGLISH);
        } finally {
            // Cleared even if the call throws, so later tests do not run as user 1.
            RequestContextHolder.destoryContext();
        }

        for (int i = 0; i < 100 && MailService.getInstance().getSent().size() == mails; i++) {
            Thread.sleep(50);
        }
        assertEquals(person.getPersonId(), brmsClient.getAppUserPersons().get(org + "@example.com"));
        MailMessage mail = MailService.getInstance().getSent().get(mails);
        assertEquals(org + "@example.com", mail.getReceivers().get(0).getAddress());
        // The password is generated, so only the text up to it is compared.
        assertTrue(mail.getMessage().startsWith("Your app account: user " + org + "@example.com, password "), mail.getMessage());
        assertTrue(new File(mail.getAttachmentPaths().get(0)).isFile());
        // A mail to an address the mail server does not take is reported.
        assertEquals(MailService.SendResult.Send_Mail_Fail, personBizService.sendPersonVdpInfo("pw", "nobody", "nobody", Locale.ENGLISH));
    }

    @Test
    void copiesImportedPicturesOnlyFromInsideTheirFolder() throws Exception {
        File picDir = Files.createTempDirectory("pics").toFile();
        // A two-byte picture inside a fresh temporary folder.
        Files.write(new File(picDir, "a.jpg").toPath(), new byte[]{7, 7});

        String head = personBizService.uploadPersonPic("P1", "a.jpg", picDir.getPath());
        String face = personBizService.uploadFacePic("P1", "a.jpg", picDir.getPath());

        // Head and face pictures are copied to different folders, and their names start with the
        // person id and the markers 1 and 2.
        assertTrue(head.startsWith("upload/obms/headPic/P1@1@"), head);
        assertTrue(face.startsWith("upload/obms/facePic/P1@2@"), face);
        assertEquals(2, Files.readAllBytes(new File(Constants.projectPath + face).toPath()).length);
        // A path that leaves the folder is refused with null even when the target folder's name
        // starts with the same text: for folder /tmp/pics123 the name resolves to
        // /tmp/pics123x/a.jpg.
        assertNull(personBizService.uploadPersonPic("P1", "../" + picDir.getName() + "x/a.jpg", picDir.getPath()));
        // An empty picture name gives an empty path rather than null.
        assertEquals("", personBizService.uploadFacePic("P1", "", picDir.getPath()));
    }

    @Test
    void looksUpCachedPersonsOrganizationsAndIds() {
        String org = "LK" + uid();
        Person person = saved(org + "1", org);
        // Loads the person into the cache that getPersonInfoByIdWithCache reads.
        personService.updatePersonInfosCache(List.of(person));

        assertEquals(person.getFirstName(), personBizService.getPersonInfoByIdWithCache(person.getPersonId()).getFirstName());
        assertEquals(org, personBizService.getPersonOrgInfoByIds(List.of(person.getPersonId())).get(0).getOrgCode());
        assertTrue(personBizService.checkPersonIdFormat("Ab12"));
        // The hyphen makes "A-1" invalid, while letters and digits alone, as in "Ab12", pass.
        assertFalse(personBizService.checkPersonIdFormat("A-1"));
    }

    /**
     * Inserts an enabled rule, optionally bound to an organization as resource type '3', a point
     * with one channel on the device, and the point's binding as resource type '2'. Returns the
     * rule id as a string.
     */
    private String ruleWithDoor(String name, String orgCode, String deviceCode) {
        jdbcTemplate.update("INSERT INTO passage_rule (rule_name, rule_type, point_type, status) VALUES (?, 1, 1, 2)", name);
        // The id is read back by the unique rule name and cast to text, so it matches the string
        // key used for the rule cache.
        String ruleId = jdbcTemplate.queryForObject("SELECT CAST(rule_id AS CHAR) FROM passage_rule WHERE rule_name = ?", String.class, name);
        if (orgCode != null) {
            jdbcTemplate.update("INSERT INTO passage_rule_resource (rule_id, resource_type, resource_code, resource_name) VALUES (?, '3', ?, ?)",
                    ruleId, orgCode, orgCode);
        }
        jdbcTemplate.update("INSERT INTO point (name, type) VALUES (?, 1)", name);
        Long pointId = jdbcTemplate.queryForObject("SELECT id FROM point WHERE name = ?", Long.class, name);
        jdbcTemplate.update("INSERT INTO point_channel (control_point_id, device_code, channel_id) VALUES (?, ?, ?)",
                pointId, deviceCode, deviceCode + "$7$0$1");
        jdbcTemplate.update("INSERT INTO passage_rule_resource (rule_id, resource_type, resource_code) VALUES (?, '2', ?)", ruleId, pointId);
        return ruleId;
    }

    @Test
    void batchAddsPersonsFromASheetWithTheirFacesCardsAndDoors() {
        String org = "BA" + uid();
        String device = "D" + org;
        String ruleId = ruleWithDoor("rule " + org, null, device);
        PassageRuleInfo ruleInfo = passageRuleService.getRuleInfoByRuleId(ruleId);
        // Starting the cached count from 0 makes the expected count after the batch exactly the
        // number of persons added.
        ruleInfo.setPersonCount(0);
        ruleInfoCache.put(ruleId, ruleInfo);
        List<Person> persons = new ArrayList<>();
        for (String n : List.of("1", "2")) {
            Person person = person(org + n, org);
            Card card = new Card();
            card.setPersonId(person.getPersonId());
            card.setCardNo("C" + org + n);
            card.setMainFlag(1);
            card.setDuressFlag(0);
            person.setCards(List.of(card));
            FaceComparisonInfo group = new FaceComparisonInfo();
            // Group 4242 is looked up as the string "4242" in what the client received.
            group.setFaceComparisonGroupId(4242L);
            PersonFaceComparison faceComparison = new PersonFaceComparison();
            faceComparison.setPersonId(person.getPersonId());
            faceComparison.setFaceComparisonGroups(List.of(group));
            person.setPersonFaceComparison(faceComparison);
            PersonPassageRuleRelation relation = new PersonPassageRuleRelation(person.getPersonId(), person.getFirstName(), ruleId);
            // "0" marks the rule as bound to the person directly.
            relation.setInherited("0");
            person.setPersonPassageRuleRelations(List.of(relation));
            persons.add(person);
        }
        List<String> ids = List.of(org + "1", org + "2");

        personBizService.batchAddPerson(persons);

        assertEquals(ids, personService.getPersonIdsByOrgCodes(List.of(org)).stream().sorted().collect(Collectors.toList()));
        assertEquals(2, count("SELECT COUNT(*) FROM card WHERE card_no LIKE ?", "C" + org + "%"));
        assertTrue(brmsClient.getRepositoryPersons().get("4242").containsAll(ids));
        // Each person gets at least one add task (operate type 1) on the rule's device.
        assertEquals(2, count("SELECT COUNT(DISTINCT person_id) FROM authority_task WHERE device_code = ? AND operate_type = 1", device));
        // The cached rule count grows by one per added person.
        assertEquals(2, ((PassageRuleInfo) ruleInfoCache.get(ruleId)).getPersonCount());
        assertTrue(personEventNotify.getSent().contains("CLIENT_ADD_PERSONS " + ids));
    }

    @Test
    void importingPersonsExtractedFromDevicesIsRefusedByTheLicence() {
        String org = "EX" + uid();
        // The extracted persons are built from JSON, setting only id and name.
        ExtractPerson first = GSON.fromJson("{\"personId\":\"" + org + "1\",\"personName\":\"Ann\"}", ExtractPerson.class);
        ExtractPerson second = GSON.fromJson("{\"personId\":\"" + org + "2\",\"personName\":\"Bob\"}", ExtractPerson.class);

        Map<String, Object> result = personBizService.saveExtractPerson(new ArrayList<>(List.of(first, second)), "001", List.of("001"),
                Locale.ENGLISH, 1L);

        assertEquals(List.of(), result.get("successPersonList"));
        assertEquals(List.of(first, second), result.get("failExtractPersonList"));
        // Each refused person carries the reason; the second is checked.
        assertEquals("The number of persons would exceed the maximum of 0.", second.getImportToPlatformFailReason());
        // Neither id exists afterwards.
        assertEquals(0, personService.isPersonExist(List.of(org + "1", org + "2")));
    }

    private static String[] cells(XSSFRow row) {
        // getLastCellNum is one past the last cell index, so the array covers every cell. Empty
        // cells stay null, and all others must be string cells.
        String[] cells = new String[row.getLastCellNum()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = row.getCell(i) == null ? null : row.getCell(i).getStringCellValue();
        }
        return cells;
    }

    private static String[] importRow(String name, String personId, String room, String householder) {
        // 59 input columns. A failed row gets its message appended at index 59, after them.
        String[] row = new String[59];
        row[0] = name;
        row[3] = personId;
        row[5] = "Male";
        row[51] = room;
        row[52] = householder;
        // Start and end times use the "yyyy-MM-dd HH:mm:ss" text form.
        row[54] = "2030-01-01 08:00:00";
        row[55] = "2030-12-31 18:00:00";
        return row;
    }

    @Test
    void checksTheImportSheetAndParsesItsRowsIntoPersons() throws Exception {
        String org = "IM" + uid();
        // The titles of the shipped template pass the title checks.
        try (XSSFWorkbook template = new XSSFWorkbook(getClass().getResourceAsStream("/obms/person/template/person-export-en.xlsx"))) {
            assertTrue(personBizService.validPersonInfoExcelTitle1(cells(template.getSheetAt(0).getRow(1)), 0, Locale.ENGLISH));
            assertTrue(personBizService.validPersonInfoExcelTitle2(cells(template.getSheetAt(0).getRow(2)), 0, Locale.ENGLISH));
            // The first title row does not pass the second title check, so the two checks are not
            // interchangeable.
            assertFalse(personBizService.validPersonInfoExcelTitle2(cells(template.getSheetAt(0).getRow(1)), 0, Locale.ENGLISH));
        }
        // Six characters of the org code, upper-cased, make the room unique to this test: org
        // "IMab12cd34" gives room "12#3#AB12CD".
        String room = "12#3#" + org.substring(2, 8).toUpperCase();
        // Both rows name the same room and both claim to be its householder.
        List<String[]> rows = List.of(importRow("Good", org + "1", room, "Yes"), importRow("Second", org + "2", room, "Yes"));
        List<String[]> saveRows = new ArrayList<>();
        List<List<String>> failed = new ArrayList<>();

        // false means the licence has not refused the sheet. The temporary folder receives any
        // pictures found.
        List<PersonXo> persons = personBizService.parseToPersonXoBeans(rows, 0, saveRows, failed, Locale.ENGLISH,
                Files.createTempDirectory("import").toString(), false, 1L);

        assertEquals(1, persons.size());
        assertEquals(org + "1", persons.get(0).getBaseInfo().getPersonId());
        assertEquals("Good", persons.get(0).getBaseInfo().getFirstName());
        // No organization column is filled, so the person lands in "001".
        assertEquals(List.of("001"), persons.get(0).getBaseInfo().getOrgCodes());
        assertEquals(room, persons.get(0).getResidentInfo().getSipId());
        // The accepted row array itself is collected for saving.
        assertEquals(List.<String[]>of(rows.get(0)), saveRows);
        // A room takes one householder.
        assertEquals(1, failed.size());
        // The failed row keeps the input cells in order, so cell 0 is the name.
        assertEquals("Second", failed.get(0).get(0));
        assertEquals("The room already has a householder.", failed.get(0).get(59));

        // When the licence refuses the sheet's persons, every row fails.
        List<List<String>> refused = new ArrayList<>();
        // The refusal flag comes from asking the client for room for the sheet's two persons.
        assertTrue(personBizService.parseToPersonXoBeans(rows, 0, new ArrayList<>(), refused, Locale.ENGLISH, null,
                !brmsClient.getPersonAvailableCount(rows.size()).isResult(), 1L).isEmpty());
        assertEquals(List.of("The number of persons has reached the maximum.", "The number of persons has reached the maximum."),
                refused.stream().map(r -> r.get(59)).collect(Collectors.toList()));
    }

    @Test
    void exportsPersonsToASheetInAPasswordZip() throws Exception {
        String org = "XP" + uid();
        Person first = person(org + "1", org);
        first.setIdType(1);
        assertTrue(personService.savePersonWithCommit(first, null));
        Person second = person(org + "2", org);
        second.setIdType(1);
        assertTrue(personService.savePersonWithCommit(second, null));
        String fileName = "persons" + org;
        ExportMsgInfo progress = new ExportMsgInfo();
        int pushes = personInfoEventNotify.getSent().size();
        try (var template = getClass().getResourceAsStream("/obms/person/template/person-export-en.xlsx")) {
            // Puts the shipped template where the export reads it, replacing any earlier copy.
            Files.copy(template, new File(Constants.TEMPLATE_PATH + "person-export-en.xlsx").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        personBizService.exportPersonInfo(fileName, List.of(org), List.of(first.getPersonId(), second.getPersonId()), "0", "secret",
                "0", "1", null, null, Locale.ENGLISH, "0", personInfoEventNotify, progress, new Timezone(), List.of(org), 9L);

        // The export folder is keyed by the current date and by user 9, the last argument.
        String folder = Constants.projectPath + "upload/temp/" + DateUtil.getDate(new Date()) + "/user9/obms/person/export/";
        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(folder + fileName + "/" + fileName + ".xlsx"))) {
            // Data starts on sheet row 3, after the title rows; the name is in cell 0 and the
            // person id in cell 3, as in the import layout.
            assertEquals(first.getFirstName(), workbook.getSheetAt(0).getRow(3).getCell(0).getStringCellValue());
            assertEquals(second.getPersonId(), workbook.getSheetAt(0).getRow(4).getCell(3).getStringCellValue());
        }
        // Opening with "secret" works only if the zip was encrypted with the password passed to
        // the export.
        ZipFile zip = new ZipFile(folder + fileName + ".zip", "secret".toCharArray());
        assertTrue(zip.isEncrypted());
        assertEquals(fileName + "/" + fileName + ".xlsx", zip.getFileHeaders().stream().map(h -> h.getFileName())
                .filter(n -> n.endsWith(".xlsx")).findFirst().orElse(null));
        // A successful export pushes exactly the progress values 90, 93 and 96 after the earlier
        // pushes.
        assertEquals(List.of("90", "93", "96"), personInfoEventNotify.getSent().subList(pushes, personInfoEventNotify.getSent().size()));
        // The status stays null on success; on failure it is set to "1".
        assertNull(progress.getStatus());

        // A row that cannot be written, here a remark naming a picture that is no valid link, fails the export.
        Person third = person(org + "3", org);
        third.setIdType(1);
        // The remark holds a bracketed file name, which the export tries to write as a link and
        // fails.
        third.setRemark("badge photo [2].jpg");
        assertTrue(personService.savePersonWithCommit(third, null));
        ExportMsgInfo failed = new ExportMsgInfo();
        personBizService.exportPersonInfo(fileName + "b", List.of(org), List.of(third.getPersonId()), "0", "secret",
                "0", "1", null, null, Locale.ENGLISH, "0", personInfoEventNotify, failed, new Timezone(), List.of(org), 9L);
        assertEquals("1", failed.getStatus());
    }

    @Test
    void copiesTheFailureAndPictureTemplatesForTheUser() throws Exception {
        String name = "failed" + uid();

        File failTemplate = personBizService.getExportPersonTemplateFile(name, 1, 0, Locale.ENGLISH, 9L);
        File pictureTemplate = personBizService.getExportPersonPictureTemplateFile(name, Locale.ENGLISH, 9L);

        // Templates go under upload/open, while exports go under upload/temp.
        String folder = Constants.projectPath + "upload/open/" + DateUtil.getDate(new Date()) + "/user9/obms/person/export/";
        assertEquals(new File(folder + name + "/" + name + ".xlsx").getCanonicalPath(), failTemplate.getCanonicalPath());
        try (XSSFWorkbook workbook = new XSSFWorkbook(failTemplate)) {
            assertEquals("Name*", workbook.getSheetAt(0).getRow(2).getCell(0).getStringCellValue());
        }
        // The picture template sits directly in the folder, not in a subfolder named after it.
        assertEquals(new File(folder + name + ".xlsx").getCanonicalPath(), pictureTemplate.getCanonicalPath());
        // No template is shipped for the other product's failure sheet.
        BusinessException missing = assertThrows(BusinessException.class,
                () -> personBizService.getExportPersonTemplateFile(name, 1, 1, Locale.ENGLISH, 9L));
        assertEquals(ReturnCode.PERSON_INFO_EXPORT_FAILED, missing.getReturnCode());
    }

    @Test
    void reportsAndReissuesThePersonsAuthorityFailures() throws Exception {
        String org = "FR" + uid();
        Person person = saved(org + "1", org);
        Person clean = saved(org + "2", org);
        String pid = person.getPersonId();
        // One failure row of each kind for the first person: passage with face error 17, face
        // repository 5151 with error 21, and entrance plate ab123 with error 33; the second person
        // has none.
        jdbcTemplate.update("INSERT INTO authority_failure_record (person_id, device_code, face_error_code, update_time) VALUES (?, ?, '17', 1)",
                pid, "D" + org);
        jdbcTemplate.update("INSERT INTO authority_person_failure_face (person_id, repository_id, device_code, error_code) VALUES (?, 5151, ?, '21')",
                pid, "D" + org);
        jdbcTemplate.update("INSERT INTO authority_person_failure_entrance (person_id, device_code, plate_no, error_code) VALUES (?, ?, 'ab123', '33')",
                pid, "D" + org);
        List<String> ids = List.of(pid, clean.getPersonId());

        // As the client gets them: one entry for the person with failures.
        JsonArray failures = GSON.toJsonTree(personBizService.getPersonFailureInfos(ids, 0, Locale.ENGLISH)).getAsJsonObject()
                .getAsJsonArray("results");
        JsonObject failure = failures.get(0).getAsJsonObject();
        JsonObject status = GSON.toJsonTree(personBizService.getPersonFailureStatus(ids, 0, Locale.ENGLISH)).getAsJsonObject();

        assertEquals(1, failures.size());
        assertEquals(pid, failure.get("personId").getAsString());
        assertEquals(1, failure.getAsJsonArray("passageInfos").size());
        JsonObject face = failure.getAsJsonArray("faceComparisonInfos").get(0).getAsJsonObject();
        assertEquals("21", face.get("errorCode").getAsString());
        assertEquals("5151", face.get("faceComparisonGroupId").getAsString());
        // The plate is reported upper-cased.
        assertEquals("AB123", failure.getAsJsonArray("entranceInfos").get(0).getAsJsonObject().getAsJsonArray("vehicleErrors")
                .get(0).getAsJsonObject().get("plateNo").getAsString());
        for (var result : status.getAsJsonArray("results")) {
            JsonObject vo = result.getAsJsonObject();
            // The flags are tested by presence: a person without failures has none of these fields
            // at all, giving "false false false".
            String flags = vo.has("hasPassageFailure") + " " + vo.has("hasFaceComparisonFailure") + " " + vo.has("hasEntranceFailure");
            assertEquals(pid.equals(vo.get("personId").getAsString()) ? "true true true" : "false false false", flags);
        }
        // Only the person with a face failure is listed.
        assertEquals(List.of(pid), personBizService.getFaceFailurePersonIds(ids));

        personBizService.reissueFailurePersons(ids, null, 0);

        // The reissue runs in the background, so the client's record is polled for up to about 5
        // s.
        for (int i = 0; i < 100 && !ipmsClient.getReissuedPersonIds().contains(pid); i++) {
            Thread.sleep(50);
        }
        assertTrue(ipmsClient.getReissuedPersonIds().contains(pid));
        // Face authorizations are reissued through the client for the failing person only.
        assertTrue(brmsClient.getReceived().contains("reissueFaceAuthorize [" + pid + "]"));
    }
}
