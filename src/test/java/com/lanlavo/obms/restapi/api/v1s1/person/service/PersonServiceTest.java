/*
 * Exercises PersonService against the database and the shared caches. It covers saving, loading
 * and deleting persons with their cards, biometrics, door rights and rule bindings, as well as
 * caching, look-ups, moving persons between organizations, batch card issue, validation, rule
 * binding limits, export data and small updates. Helpers write passage rules and door points
 * directly through JdbcTemplate, and they seed the PASSAGE_RULE_INFO cache with chosen person
 * counts so the service meets states that would be costly to build. Every test builds its ids from
 * a random suffix, so the name-based look-ups do not pick up rows left by other tests.
 */
package com.lanlavo.obms.restapi.api.v1s1.person.service;

import com.google.gson.Gson;
import com.lanlavo.BaseSpringTest;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.enums.PersonOperateSourceEnum;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.obms.accesscontrol.domain.ExtractPerson;
import com.lanlavo.obms.config.domain.Timezone;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.person.domain.PersonDoorRight;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PassageRulePersonLimitBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonCardBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonChangeBo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Card;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Fingerprint;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PalmVein;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CarVo;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.CardBatchAddVO;
import com.lanlavo.obms.restapi.api.v1s1.person.vo.RepeatOrExistCardsCarsVo;
import com.lanlavo.commons.api.common.ResponseInfo;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.lanlavo.obms.restapi.api.v1s1.person.PersonTestData.person;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PersonServiceTest extends BaseSpringTest {

    @Autowired
    private PersonService personService;

    @Autowired
    private PassageRuleService passageRuleService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * This is the shared rule-info cache. cacheRule writes to it to force a rule's person count
     * and ids, and the move test reads back the count the service updated there.
     */
    private final Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);

    /**
     * Takes the first eight characters of a random UUID. Each test adds its own two-letter prefix
     * so that its ids are easy to tell apart.
     */
    private static String uid() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Inserts a rule and returns its generated id as a string; the CAST is there because the
     * service and PersonPassageRuleRelation take string rule ids. When an org code is given, a
     * resource row of type '3' is added with the org as its code. The tests below treat such a
     * rule as the organization's rule, which its persons inherit.
     */
    private String rule(String name, String orgCode) {
        jdbcTemplate.update("INSERT INTO passage_rule (rule_name, rule_type, point_type, status) VALUES (?, 1, 1, 2)", name);
        String ruleId = jdbcTemplate.queryForObject("SELECT CAST(rule_id AS CHAR) FROM passage_rule WHERE rule_name = ?", String.class, name);
        // A null org code leaves the rule with no resources, so it can only reach a person through
        // a direct binding.
        if (orgCode != null) {
            jdbcTemplate.update("INSERT INTO passage_rule_resource (rule_id, resource_type, resource_code, resource_name) VALUES (?, '3', ?, ?)",
                    ruleId, orgCode, orgCode);
        }
        return ruleId;
    }

    /**
     * A rule of the organization reaching door 1 of the device.
     */
    private String ruleWithDoor(String name, String orgCode, String deviceCode) {
        // Builds on rule() by adding a point of type 1, a point_channel that ties the point to the
        // device through a channel id built from the device code, and a resource row of type '2'
        // that links the point to the rule. Tests then look for the device code in authority_task.
        String ruleId = rule(name, orgCode);
        jdbcTemplate.update("INSERT INTO point (name, type) VALUES (?, 1)", name);
        Long pointId = jdbcTemplate.queryForObject("SELECT id FROM point WHERE name = ?", Long.class, name);
        jdbcTemplate.update("INSERT INTO point_channel (control_point_id, device_code, channel_id) VALUES (?, ?, ?)",
                pointId, deviceCode, deviceCode + "$7$0$1");
        jdbcTemplate.update("INSERT INTO passage_rule_resource (rule_id, resource_type, resource_code) VALUES (?, '2', ?)", ruleId, pointId);
        return ruleId;
    }

    /**
     * Loads the rule info through the service, overwrites its person count and ids, and puts the
     * result in the cache. This lets the service see, for example, 1000 bound persons without that
     * many rows existing.
     */
    private PassageRuleInfo cacheRule(String ruleId, int personCount, List<String> personIds) {
        PassageRuleInfo info = passageRuleService.getRuleInfoByRuleId(ruleId);
        info.setPersonCount(personCount);
        info.setPersonIds(personIds);
        ruleInfoCache.put(ruleId, info);
        return info;
    }

    /**
     * The SQL must return exactly one row with one column, because queryForObject fails otherwise.
     */
    private int count(String sql, Object... args) {
        return jdbcTemplate.queryForObject(sql, Integer.class, args);
    }

    /**
     * Stores only the base person row, with a null operation source, and fails the test if the
     * save reports false. Cards and other sub-records are not written.
     */
    private Person saved(String personId, String orgCode) {
        Person person = person(personId, orgCode);
        assertTrue(personService.savePersonWithCommit(person, null));
        return person;
    }

    /**
     * Builds a main card (main flag 1) that is not a duress card (duress flag 0).
     */
    private Card card(String personId, String cardNo) {
        Card card = new Card();
        card.setPersonId(personId);
        card.setCardNo(cardNo);
        card.setMainFlag(1);
        card.setDuressFlag(0);
        return card;
    }

    @Test
    void savesLoadsUpdatesAndDeletesAPersonWithItsSubRecords() {
        // The rule is created without an organization, so the relation below is the person's only
        // way to it.
        String pid = "PS" + uid();
        String ruleId = rule("rule " + pid, null);
        Person person = person(pid, "001");
        Fingerprint fingerprint = new Fingerprint();
        fingerprint.setPersonId(pid);
        fingerprint.setName("thumb");
        fingerprint.setDuressFlag(0);
        fingerprint.setFingerprint("ZmluZ2Vy");
        PalmVein palmVein = new PalmVein();
        palmVein.setPersonId(pid);
        palmVein.setPicture("upload/palm/" + pid + ".jpg");
        FacePicture facePicture = new FacePicture();
        facePicture.setPersonId(pid);
        facePicture.setFacePicture("upload/face/" + pid + ".jpg");
        PersonDoorRight doorRight = new PersonDoorRight();
        doorRight.setPersonId(pid);
        doorRight.setNodeCode("dev$7$0$0");
        doorRight.setNodeType(1);
        // Inherited "0" marks a direct binding; the later count of resource_type '4' rows keyed by
        // the person id checks that this binding was stored and then removed.
        PersonPassageRuleRelation relation = new PersonPassageRuleRelation(pid, person.getFirstName(), ruleId);
        relation.setInherited("0");
        person.setCards(List.of(card(pid, "C" + pid)));
        person.setFingerprints(List.of(fingerprint));
        person.setPalmVeins(List.of(palmVein));
        person.setFacePictures(List.of(facePicture));
        person.setPersonDoorRights(List.of(doorRight));
        person.setPersonPassageRuleRelations(List.of(relation));

        // The base row is saved first and the sub-records after it, in two separate calls.
        assertTrue(personService.savePersonWithCommit(person, null));
        personService.savePersonOtherInfo(person, PersonOperateSourceEnum.PERSON_MANAGER);

        Person loaded = personService.findPersonByIds(List.of(pid), 0).get(0);
        assertEquals("First " + pid, loaded.getFirstName());
        assertEquals("C" + pid, loaded.getCards().get(0).getCardNo());
        assertEquals("thumb", loaded.getFingerprints().get(0).getName());
        assertEquals(1, loaded.getPalmVeins().size());
        assertEquals("upload/face/" + pid + ".jpg", loaded.getFacePictures().get(0).getFacePicture());
        assertEquals("dev$7$0$0", loaded.getPersonDoorRights().get(0).getNodeCode());
        assertEquals(ruleId, loaded.getPersonPassageRuleRelations().get(0).getRuleId());
        Person byId = personService.findByPersonId(pid);
        assertEquals(pid, byId.getPersonId());
        assertEquals("C" + pid, byId.getCards().get(0).getCardNo());
        assertEquals(ruleId, byId.getPersonPassageRuleRelations().get(0).getRuleId());
        // The authority view joins the card numbers into one string and flags the presence of a
        // fingerprint and a face with "1".
        AuthorityPerson authorityPerson = personService.findAuthorityPersonsByIds(List.of(pid)).get(0);
        assertEquals("C" + pid, authorityPerson.getCardNos());
        assertEquals("1", authorityPerson.getHasFingerprint());
        assertEquals("1", authorityPerson.getHasFace());
        assertEquals(pid, personService.convertPerson(byId).getBaseInfo().getPersonId());

        // An update by the person manager rewrites the row and clears the sub-records to be saved again.
        person.setFirstName("Renamed");
        assertTrue(personService.savePersonWithCommit(person, PersonOperateSourceEnum.PERSON_MANAGER));
        personService.deletePersonOtherInfoForUpdate(List.of(pid), PersonOperateSourceEnum.PERSON_MANAGER);
        assertEquals("Renamed", personService.findByPersonId(pid).getFirstName());
        // Five counts are summed into one number, so a single 0 shows that cards, fingerprints,
        // palm veins, face pictures and direct rule bindings are all gone. Door rights are not
        // part of this sum.
        assertEquals(0, count("SELECT (SELECT COUNT(*) FROM card WHERE person_id = ?) + (SELECT COUNT(*) FROM fingerprint WHERE person_id = ?)"
                + " + (SELECT COUNT(*) FROM palm_vein WHERE person_id = ?) + (SELECT COUNT(*) FROM face_picture WHERE person_id = ?)"
                + " + (SELECT COUNT(*) FROM passage_rule_resource WHERE resource_type = '4' AND resource_code = ?)", pid, pid, pid, pid, pid));

        // The sub-records are stored again so that deletePersonOtherInfo has something to remove;
        // it is expected to clear door rights as well as cards.
        personService.savePersonOtherInfo(person, PersonOperateSourceEnum.PERSON_MANAGER);
        personService.deletePersonOtherInfo(List.of(pid), PersonOperateSourceEnum.PERSON_MANAGER);
        assertEquals(0, count("SELECT (SELECT COUNT(*) FROM card WHERE person_id = ?) + (SELECT COUNT(*) FROM person_door_right WHERE person_id = ?)",
                pid, pid));
        // Only batchDeleteWithCommit removes the base row, after which findByPersonId returns
        // null.
        assertTrue(personService.batchDeleteWithCommit(List.of(pid)));
        assertNull(personService.findByPersonId(pid));
    }

    @Test
    void batchSaveStoresTheRowsAndGivesEachPersonItsOrganizationsRules() {
        String org = "BS" + uid();
        // Both persons belong to this org, so each should inherit this rule.
        String orgRuleId = rule("org rule " + org, org);
        Person first = person(org + "-1", org);
        first.setCards(List.of(card(first.getPersonId(), "C" + first.getPersonId())));
        Person second = person(org + "-2", org);

        // A null source is passed. The second person has no cards and no relations set before the
        // call.
        assertTrue(personService.batchSavePersonWithCommit(List.of(first, second), null));
        personService.batchSavePersonOtherInfo(List.of(first, second));

        assertEquals(2, personService.getPersonIdsByOrgCodes(List.of(org)).size());
        assertEquals(1, count("SELECT COUNT(*) FROM card WHERE person_id = ?", first.getPersonId()));
        // batchSavePersonOtherInfo fills the relation list on the passed object itself, since the
        // test reads it from `second` without loading it again.
        assertEquals(orgRuleId, second.getPersonPassageRuleRelations().get(0).getRuleId());
        assertEquals("1", second.getPersonPassageRuleRelations().get(0).getInherited());
        // The inherited relation is not stored as a direct binding.
        assertEquals(0, count("SELECT COUNT(*) FROM passage_rule_resource WHERE resource_type = '4' AND resource_code = ?", second.getPersonId()));
        // Saving an id that already exists returns false instead of throwing.
        assertFalse(personService.batchSavePersonWithCommit(List.of(person(org + "-1", org)), null));
    }

    @Test
    void cachesPersonsTheirCardsAndTheOwnerOfEachRoom() {
        String org = "CA" + uid();
        String orgRuleId = rule("org rule " + org, org);
        String room = "R" + org;
        // B is saved before A, yet A's id sorts first ("-a" before "-b"), so the room-owner check
        // below does not depend on insertion order.
        Person tenantB = saved(org + "-b", org);
        Person tenantA = saved(org + "-a", org);
        tenantA.setSipId(room);
        tenantB.setSipId(room);
        tenantA.setCards(List.of(card(tenantA.getPersonId(), "C" + org)));
        // The sip id is written both to the objects and to the rows, so the cache and the database
        // agree on the room.
        jdbcTemplate.update("UPDATE person SET sip_id = ? WHERE person_id IN (?, ?)", room, tenantA.getPersonId(), tenantB.getPersonId());
        Cache personCache = CacheManager.getInstance().getCache(CacheName.PERSON_ID_BASIC_INFO_CACHE);
        Cache cardCache = CacheManager.getInstance().getCache(CacheName.ACCESS_CARD_NUM_PERSONID);
        Cache sipIdCache = CacheManager.getInstance().getCache(CacheName.ACCESS_SIPID_PERSONID);
        // Before the cache is filled, the person has no rule relations, even though its org has a
        // rule.
        assertEquals(0, personService.findByPersonId(tenantA.getPersonId()).getPersonPassageRuleRelations().size());

        personService.updateCache(List.of(tenantA, tenantB));
        PersonInfo cached = personService.getPerByIdWitchCache(tenantA.getPersonId());
        assertEquals(":" + org + ":", cached.getOrgCodes());
        assertEquals(tenantA.getPersonId(), cardCache.get("C" + org));
        // Without a householder the room belongs to the smallest person id.
        assertEquals(tenantA.getPersonId(), sipIdCache.get(room));
        // Once cached, the person gets the rules of its organization as inherited ones.
        PersonPassageRuleRelation inherited = personService.findByPersonId(tenantA.getPersonId()).getPersonPassageRuleRelations().get(0);
        assertEquals(orgRuleId, inherited.getRuleId());
        assertEquals("1", inherited.getInherited());

        jdbcTemplate.update("UPDATE person SET householder = 1, first_name = 'Head' WHERE person_id = ?", tenantB.getPersonId());
        personService.updatePersonCache(List.of(tenantB.getPersonId()));
        // Householder 1 makes B the room owner even though A's id is smaller.
        assertEquals(tenantB.getPersonId(), sipIdCache.get(room));
        // updatePersonCache reloads from the database, so the name written directly by SQL shows
        // up in the cached PersonInfo.
        assertEquals("Head", ((PersonInfo) personCache.get(tenantB.getPersonId())).getFirstName());

        tenantA.setFirstName("Renamed");
        // The new name exists only on the object, never in the database, so the cache takes it
        // from the passed person.
        personService.updatePersonInfosCache(List.of(tenantA));
        assertEquals("Renamed", personService.getPerByIdWitchCache(tenantA.getPersonId()).getFirstName());
    }

    @Test
    void looksUpIdsAndCounts() {
        String org = "LU" + uid();
        Person person = person(org + "-1", org);
        person.setIdNo("ID" + org);
        person.setIdType(1);
        person.setEmail(org + "@example.com");
        person.setSource(2);
        person.setAssociateId("S" + org);
        person.setSipId("R" + org);
        person.setUnlockingPassword("pw" + org);
        assertTrue(personService.savePersonWithCommit(person, null));
        // The child's org code is the parent code with "01" appended. countPersonByOrgCodes counts
        // it, but getPersonIdsByOrgCodes and getPersonCountByOrgCode do not.
        Person child = saved(org + "-2", org + "01");
        // The car's org code is stored wrapped in colons, the same form as a person's org_codes.
        jdbcTemplate.update("INSERT INTO car (car_num, org_code, owner_id) VALUES (?, ?, ?)", "P" + org, ":" + org + ":", person.getPersonId());

        assertEquals(List.of(person.getPersonId()), personService.getPersonIdsByOrgCodes(List.of(org)));
        assertEquals(1, personService.getPersonCountByOrgCode(org));
        // The organization with its children.
        assertEquals(2, personService.countPersonByOrgCodes(org));
        assertEquals(1, personService.countVehicleByOrgCodes(org));
        // Counts only the ids that exist, so the made-up id leaves 1 out of 2.
        assertEquals(1, personService.isPersonExist(List.of(person.getPersonId(), "nobody" + org)));
        assertEquals(List.of(child.getPersonId()), personService.getPersonIdsByPersonIds(List.of(child.getPersonId(), "nobody" + org)));
        assertEquals(person.getPersonId(), personService.getPersonId(person.getPersonId()));
        // Only the person saved with source 2 and an associate id is returned; the child, saved
        // from plain test data, is not.
        assertEquals(List.of(person.getPersonId()), personService.getThirdPersonIds(List.of(person.getPersonId(), child.getPersonId())));
        assertEquals(List.of(person.getPersonId()), personService.getThirdPersonIdsBySourceIds(List.of("S" + org)));
        assertEquals(List.of(person.getPersonId()), personService.findByIdNo("ID" + org, 1));
        // The look-up uses the encrypted email read from the saved object, not the plain address.
        assertEquals(List.of(person.getPersonId()), personService.getPersonByEmail(person.getEmailEncryption()));
        assertEquals(person.getPersonId(), personService.findPersonBySipIds(List.of("R" + org)).get(0).getPersonId());
        // findByDbIds takes the numeric row id that the save left on the child object.
        assertEquals(child.getPersonId(), personService.findByDbIds(List.of(child.getId())).get(0).getPersonId());
        assertTrue(personService.getAllOpenDoorPassword().contains("pw" + org));
        assertEquals(1, personService.getVehicleInfoByPersonIds(List.of(person.getPersonId())).size());
    }

    @Test
    void picturePageCountsAllMatchingPersons() {
        String org = "PP" + uid();
        List<String> ids = List.of(saved(org + "-1", org).getPersonId(), saved(org + "-2", org).getPersonId(),
                saved(org + "-3", org).getPersonId());
        Map<String, Object> filters = new HashMap<>();
        filters.put("ids", ids);

        // Page 2 with size 2 over the three matching persons holds one row: page 1 takes two
        // persons and page 2 the third.
        var page = personService.getPicPage(new PageRequest(2, 2, filters));

        assertEquals(1, page.getResult().size());
        // The total counts every match, not only the rows on the returned page.
        assertEquals(3, page.getTotalCount());
    }

    @Test
    void movesPersonsToAnotherOrganizationWithTheirCarsRuleCountsAndAuthority() {
        String org = "MV" + uid();
        String device = "D" + org;
        // The org with "N" appended owns a rule that reaches door 1 of the device.
        String newRuleId = ruleWithDoor("new org rule " + org, org + "N", device);
        // The cached person count starts at 0, so the move should raise it to 1.
        cacheRule(newRuleId, 0, null);
        Person person = saved(org + "-1", org);
        jdbcTemplate.update("INSERT INTO car (car_num, org_code, owner_id) VALUES (?, ?, ?)", "M" + org, ":" + org + ":", person.getPersonId());
        PersonChangeBo bo = new PersonChangeBo();
        // The assertions show the person ends up in the org code given here, not in the target org
        // code set on the next line.
        bo.setOrgCode(org + "N");
        bo.setTargetOrgCode(org);
        bo.setContainChild("0");
        bo.setPersonIds(new String[]{person.getPersonId()});

        assertTrue(personService.batchMoveToGroup(bo));

        assertEquals(":" + org + "N:", jdbcTemplate.queryForObject("SELECT org_codes FROM person WHERE person_id = ?", String.class, person.getPersonId()));
        assertEquals(org + "N", jdbcTemplate.queryForObject("SELECT org_code FROM person WHERE person_id = ?", String.class, person.getPersonId()));
        // The owner's car follows the owner into the new org, in colon-wrapped form.
        assertEquals(":" + org + "N:", jdbcTemplate.queryForObject("SELECT org_code FROM car WHERE owner_id = ?", String.class, person.getPersonId()));
        // The service records on the passed bo which persons moved their main org.
        assertEquals(List.of(person.getPersonId()), bo.getMainOrgMovePersonIds());
        assertEquals(1, ((PassageRuleInfo) ruleInfoCache.get(newRuleId)).getPersonCount());
        assertEquals(":" + org + "N:", personService.getPerByIdWitchCache(person.getPersonId()).getOrgCodes());
        // The person gains the door of the new organization's rule.
        assertEquals(1, count("SELECT COUNT(*) FROM authority_task WHERE person_id = ? AND device_code = ? AND channel_seq = 1 AND operate_type = 1",
                person.getPersonId(), device));
    }

    @Test
    void issuesOneMainCardPerPersonAndRefusesTakenNumbers() {
        String org = "BC" + uid();
        String device = "D" + org;
        // Every person of this org gains the rule's door on the device.
        ruleWithDoor("rule " + org, org, device);
        Person holder = saved(org + "-1", org);
        Person other = saved(org + "-2", org);
        Person fresh = saved(org + "-3", org);
        personService.savePersonOtherInfo(holder, null);
        // Before the batch, the holder owns K and the other person owns O.
        jdbcTemplate.update("INSERT INTO card (person_id, card_no, duress_flag, main_flag) VALUES (?, ?, 0, 1), (?, ?, 0, 1)",
                holder.getPersonId(), "K" + org, other.getPersonId(), "O" + org);
        // Loads the three persons into the cache so that the card cache maps K and O to their
        // owners before the batch runs.
        personService.updatePersonCache(List.of(holder.getPersonId(), other.getPersonId(), fresh.getPersonId()));
        PersonCardBo bo = new PersonCardBo();
        bo.setStartTime(1000L);
        bo.setEndTime(2000L);
        // The other person asks for the holder's number K, fresh asks for a new number F, and the
        // holder gets an empty number.
        bo.setPersonCardList(List.of(personCard(other.getPersonId(), "K" + org), personCard(fresh.getPersonId(), "F" + org),
                personCard(holder.getPersonId(), "")));

        ResponseInfo<CardBatchAddVO> response = personService.batchAddCard(bo);

        // The overall result reports the repeated number and lists K as refused, while the other
        // entries are still applied.
        assertEquals(ReturnCode.CARD_NUM_REPEAT.getCode(), response.getCode());
        assertEquals(List.of("K" + org), response.getData().getCardNos());
        assertEquals(List.of("F" + org), jdbcTemplate.queryForList("SELECT card_no FROM card WHERE person_id = ? AND main_flag = 1", String.class, fresh.getPersonId()));
        // The person whose new number was refused keeps the card it had, also in the card cache.
        assertEquals(List.of("O" + org), jdbcTemplate.queryForList("SELECT card_no FROM card WHERE person_id IN (?, ?)",
                String.class, holder.getPersonId(), other.getPersonId()));
        // The person row's card_num counter follows the new card.
        assertEquals(1, count("SELECT card_num FROM person WHERE person_id = ?", fresh.getPersonId()));
        Cache cardCache = CacheManager.getInstance().getCache(CacheName.ACCESS_CARD_NUM_PERSONID);
        assertEquals(fresh.getPersonId(), cardCache.get("F" + org));
        // K is dropped from the card cache together with the holder's card.
        assertNull(cardCache.get("K" + org));
        assertEquals(other.getPersonId(), cardCache.get("O" + org));
        // The card holders of the organization's rule are sent to its door again.
        assertEquals(3, count("SELECT COUNT(DISTINCT person_id) FROM authority_task WHERE device_code = ?", device));
    }

    private static PersonCardBo.PersonCard personCard(String personId, String cardNo) {
        PersonCardBo.PersonCard personCard = new PersonCardBo.PersonCard();
        personCard.setPersonId(personId);
        personCard.setCardNo(cardNo);
        return personCard;
    }

    @Test
    void validatesPersonsAndRefusesWhatTheLicenceDoesNotAllow() {
        String org = "VA" + uid();
        Person added = person(org + "-new", org);
        // A new person is refused with PERSON_MAX_COUNT, which is thrown rather than returned.
        BusinessException refused = assertThrows(BusinessException.class,
                () -> personService.validAddPerson(added, new RepeatOrExistCardsCarsVo(), null));
        assertEquals(ReturnCode.PERSON_MAX_COUNT, refused.getReturnCode());

        // The id 999999999 is expected to match no rule; validPassageRule returns its code instead
        // of throwing.
        PersonPassageRuleRelation unknownRule = new PersonPassageRuleRelation(added.getPersonId(), "n", "999999999");
        added.setPersonPassageRuleRelations(List.of(unknownRule));
        assertEquals(ReturnCode.PART_OF_PASSAGE_RULE_NOT_EXIST, personService.validPassageRule(added));

        // Plates owned by someone else are reported (a visitor has no car limit).
        Person owner = saved(org + "-owner", org);
        // The plate belongs to the owner, and the car row has no org.
        jdbcTemplate.update("INSERT INTO car (car_num, owner_id) VALUES (?, ?)", "V" + org, owner.getPersonId());
        Person visitor = saved(org + "-visitor", org);
        // The visitor flag is set only in the database; validUpdatePerson receives it through the
        // stored version loaded by findByPersonId.
        jdbcTemplate.update("UPDATE person SET is_visitor = 1 WHERE person_id = ?", visitor.getPersonId());
        CarVo car = new CarVo();
        car.setPlateNo("V" + org);
        visitor.setCars(List.of(car));
        assertEquals(ReturnCode.ERROR_CAR_EXIST_REPEAT,
                personService.validUpdatePerson(visitor, personService.findByPersonId(visitor.getPersonId()), new RepeatOrExistCardsCarsVo()));
        // Another person's car counts against the licence's car maximum, which refuses.
        Person member = saved(org + "-member", org);
        CarVo newCar = new CarVo();
        newCar.setPlateNo("N" + org);
        member.setCars(List.of(newCar));
        // A plate nobody owns gets past the repeat check and is then refused by the car maximum,
        // which is thrown as an exception.
        BusinessException carRefused = assertThrows(BusinessException.class,
                () -> personService.validUpdatePerson(member, personService.findByPersonId(member.getPersonId()), new RepeatOrExistCardsCarsVo()));
        assertEquals(ReturnCode.CAR_MAX_NUM_PRO, carRefused.getReturnCode());

        // With an empty car list the car checks pass, so the card check is reached; X already
        // belongs to the owner.
        member.setCars(new ArrayList<>());
        member.setCards(List.of(card(member.getPersonId(), "X" + org)));
        jdbcTemplate.update("INSERT INTO card (person_id, card_no, duress_flag, main_flag) VALUES (?, ?, 0, 1)", owner.getPersonId(), "X" + org);
        assertEquals(ReturnCode.CARD_NUM_REPEAT,
                personService.validUpdatePerson(member, personService.findByPersonId(member.getPersonId()), new RepeatOrExistCardsCarsVo()));

        // A face repository holding a person is full for the licence.
        jdbcTemplate.update("INSERT INTO person_face_repository (person_id, repository_id, stat) VALUES (?, 77, 1)", owner.getPersonId());
        // Group 77 already holds the owner through the row inserted above.
        FaceComparisonInfo group = new FaceComparisonInfo();
        group.setFaceComparisonGroupId(77L);
        PersonFaceComparison faceComparison = new PersonFaceComparison();
        faceComparison.setFaceComparisonGroups(List.of(group));
        added.setPersonFaceComparison(faceComparison);
        // Here the limit is returned as a code, unlike the person and car maximums, which are
        // thrown.
        assertEquals(ReturnCode.SINGLE_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO, personService.validAddPersonGroupInfo(added, Locale.ENGLISH, 1));
    }

    @Test
    void bindsRulesDirectlyAndThroughOrganizations() {
        String org = "RB" + uid();
        String orgRuleId = rule("org rule " + org, org);
        String directRuleId = rule("direct rule " + org, null);
        String fullRuleId = rule("full rule " + org, null);
        Person person = saved(org + "-1", org);
        PersonPassageRuleRelation direct = new PersonPassageRuleRelation(person.getPersonId(), "n", directRuleId);
        PersonPassageRuleRelation alsoOrg = new PersonPassageRuleRelation(person.getPersonId(), "n", orgRuleId);
        // A mutable list is passed because the service updates the relations in place, which the
        // test then reads back.
        person.setPersonPassageRuleRelations(new ArrayList<>(List.of(direct, alsoOrg)));

        personService.updatePersonPassageRuleResourceInfo(person, null, true);

        Map<String, String> inherited = person.getPersonPassageRuleRelations().stream()
                .collect(Collectors.toMap(PersonPassageRuleRelation::getRuleId, PersonPassageRuleRelation::getInherited));
        // The org rule is marked inherited ("1") even though it was also passed explicitly, while
        // the rule reached only directly is marked "0".
        assertEquals(Map.of(orgRuleId, "1", directRuleId, "0"), inherited);

        // A rule already bound directly to 1000 persons takes no more.
        List<String> thousand = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            thousand.add(org + "-x" + i);
        }
        // The cached count of exactly 1000 is enough for the service to refuse one more direct
        // binding.
        cacheRule(fullRuleId, 1000, thousand);
        person.setPersonPassageRuleRelations(new ArrayList<>(List.of(new PersonPassageRuleRelation(person.getPersonId(), "n", fullRuleId))));
        // The refusal is thrown from updatePersonPassageRuleResourceInfo itself.
        BusinessException full = assertThrows(BusinessException.class, () -> personService.updatePersonPassageRuleResourceInfo(person, null, true));
        assertEquals(ReturnCode.RULE_DIRECT_BINDING_PERSON_COUNT_MAX, full.getReturnCode());

        // The door rule person limit comes from the licence, which allows none.
        cacheRule(directRuleId, 1, List.of(person.getPersonId()));
        // With a limit of 0 and one cached person on the direct rule, the remaining count drops
        // below zero and the update flag is set.
        PassageRulePersonLimitBo limit = personService.analysisPassageRulePersonLimit(person.getPersonId());
        assertEquals(0, limit.getDoorRuleLimit());
        assertTrue(limit.getDoorRuleRemain() < 0);
        assertTrue(limit.getDoorRuleUpdate());

        person.setPersonPassageRuleRelations(List.of(direct));
        // The details are filled from the rule-info cache, so the person count is the 1 seeded
        // just above.
        personService.getPassageRuleInfoDetail(person);
        assertEquals(1, person.getPassageRuleInfos().get(0).getPersonCount());
        // Persons are found by rule and org with page 1 and size 10, and an empty filter map.
        assertEquals(person.getPersonId(), personService.getAccessAuthorizePersonsByCondition(List.of(orgRuleId), List.of(org), 1, 10,
                new HashMap<>()).get(0).getPersonId());
        // The id variant returns the numeric row id, not the person id.
        assertEquals(List.of(person.getId()), personService.getAccessAuthorizePersonIdsByCondition(List.of(orgRuleId), List.of(org), new HashMap<>()));
    }

    @Test
    void buildsTheExportTemplatesAndRows() throws Exception {
        String org = "EX" + uid();
        // The template file is written with unique text so the copy can be compared byte for byte.
        File template = new File(Constants.TEMPLATE_PATH + "person-export-en.xlsx");
        template.getParentFile().mkdirs();
        Files.write(template.toPath(), ("template " + org).getBytes());
        File dest = new File(Constants.projectPath + "export-" + org + ".xlsx");

        // The service copies the template file for these arguments to the given destination path.
        File copy = personService.getExportPersonTemplateFile(0, 1, Locale.ENGLISH, dest.getPath());
        assertArrayEquals(Files.readAllBytes(template.toPath()), Files.readAllBytes(copy.toPath()));
        // Passing 1 as the first argument is expected to throw.
        assertThrows(BusinessException.class, () -> personService.getExportPersonTemplateFile(1, 1, Locale.ENGLISH, dest.getPath()));

        ExtractPerson extractPerson = new Gson().fromJson("{\"personId\":\"" + org + "\",\"personName\":\"Ann\",\"personType\":1,"
                + "\"cards\":[{\"cardNumber\":\"E" + org + "\"}],\"fingerPt1\":\"f1\",\"fingerPt1Name\":\"thumb\"}", ExtractPerson.class);
        // The first column of the row holds the person name, and the id and card number appear
        // somewhere in the row.
        List<String> row = personService.getExtractPersonExportData(List.of(extractPerson), Locale.ENGLISH, "1", "0", new Timezone()).get(0);
        assertEquals("Ann", row.get(0));
        assertTrue(row.contains(org));
        assertTrue(row.contains("E" + org));

        Person member = saved(org + "-1", org);
        // Repository 88 holds the member, so both the count and the page filter by this id.
        jdbcTemplate.update("INSERT INTO person_face_repository (person_id, repository_id, stat) VALUES (?, 88, 1)", member.getPersonId());
        Map<String, Object> filters = new HashMap<>();
        filters.put("faceComparisonGroupId", 88L);
        // The count comes back as a long, hence the 1L.
        assertEquals(1L, personService.getFacePersonCount(filters));
        assertEquals(member.getPersonId(), personService.getFacePersonPage(filters).get(0).getPersonId());
        Map<String, Object> summaryFilters = new HashMap<>();
        summaryFilters.put("orgCode", org);
        assertEquals(member.getPersonId(), personService.getSummaryPage(new PageRequest(1, 10, summaryFilters)).get(0).getPersonId());
    }

    @Test
    void updatesPicturesStatesAndLooksUpNames() {
        String org = "OU" + uid();
        Person person = saved(org + "-1", org);
        person.setPersonPic("pic/" + org + ".jpg");
        personService.batchUpdatePersonPic(List.of(person));
        personService.updatePersonAccessStateWithPersonId(person.getPersonId(), "2");
        assertEquals(Map.of("person_pic", "pic/" + org + ".jpg", "access_state", "2"), jdbcTemplate.queryForMap(
                "SELECT person_pic, access_state FROM person WHERE person_id = ?", person.getPersonId()));

        FacePicture oldPicture = new FacePicture();
        oldPicture.setPersonId(person.getPersonId());
        oldPicture.setFacePicture("old.jpg");
        // The first call stores old.jpg as the face picture.
        personService.batchUpdateFacePicture(List.of(oldPicture));
        FacePicture newPicture = new FacePicture();
        newPicture.setPersonId(person.getPersonId());
        newPicture.setFacePicture("new.jpg");
        personService.batchUpdateFacePicture(List.of(newPicture));
        // The second call replaces the first picture instead of adding a second one.
        assertEquals(List.of("new.jpg"), jdbcTemplate.queryForList("SELECT face_picture FROM face_picture WHERE person_id = ?", String.class, person.getPersonId()));

        Cache taskCache = CacheManager.getInstance().getCache(CacheName.BATCH_DELETE_PERSON_TASK);
        taskCache.put("import_person_task_flag", "1");
        // The release removes the import flag from the task cache.
        personService.relaseImportPersonTaskCache();
        assertNull(taskCache.get("import_person_task_flag"));

        // INSERT IGNORE keeps any existing row for this org code.
        jdbcTemplate.update("INSERT IGNORE INTO person_organization (org_code, org_name, source) VALUES (?, ?, '0')", org, "Org " + org);
        // The visited-person list carries the org name taken from person_organization.
        assertEquals("Org " + org, personService.getVisitedPersonListForTpda(person.getPersonId(), null).get(0).getOrgInfos().get(0).getOrgName());

        jdbcTemplate.update("INSERT INTO sys_code (item_type, item_code, item_name, stat) VALUES ('nationality', ?, ?, 1)",
                "N" + org, "dict.country." + org);
        person.setNationalityId("N" + org);
        // With a name that has no translation, the nationality name is expected to be the sys_code
        // item name, unchanged.
        personService.addNationality(person, Locale.ENGLISH);
        assertEquals("dict.country." + org, person.getNationalityName());
    }
}
