/*
 * Integration tests that run PassageRuleService against the database and the Redis caches inside
 * the Spring context. Each test builds its own fixtures with JdbcTemplate inserts: devices, areas,
 * points bound to device channels, organizations and persons. It then builds rule requests with
 * the xo helper and asserts either on the service's return values or on the passage_task and
 * authority_task rows its calls write. placeATimeTemplate makes a fresh eight-character id per
 * test, and every name, code and rule keyword is built from it, so rows left by earlier tests or
 * runs never match this test's filters. The authority tests also wait for the background task
 * taker and read the requests that AuthorityRequestHandler recorded.
 */
package com.lanlavo.obms.passagerule;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.base.page.Page;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.obms.accesscontrol.domain.DoorConfig;
import com.lanlavo.obms.device.service.DeviceService;
import com.lanlavo.obms.interfaces.AccessControlACDGServiceInvoker;
import com.lanlavo.obms.passagerule.domain.AdvancedOpenRuleInfo;
import com.lanlavo.obms.passagerule.domain.AntiPassBackRouteGroup;
import com.lanlavo.obms.passagerule.domain.DeviceCodeNameInfo;
import com.lanlavo.obms.passagerule.domain.FloorIdNameInfo;
import com.lanlavo.obms.passagerule.domain.InterDoorLockGroup;
import com.lanlavo.obms.passagerule.domain.InvalidDeviceInfo;
import com.lanlavo.obms.passagerule.domain.LiftPointDetail;
import com.lanlavo.obms.passagerule.domain.MultiCardPersonGroupInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleControlPointInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleEffectiveTimeInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleLiftPointInfo;
import com.lanlavo.obms.passagerule.domain.PassageRulePersonInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PointIdNameInfo;
import com.lanlavo.obms.passagerule.domain.PointReader;
import com.lanlavo.obms.passagerule.domain.ReaderDetail;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.passagerule.vo.PassageRuleGetPageVo;
import com.lanlavo.obms.passagerule.xo.PassageRuleGetPageXo;
import com.lanlavo.obms.passagerule.xo.PassageRuleXo;
import com.lanlavo.obms.passagerule.xo.ResourceBindingRuleXo;
import com.lanlavo.obms.passagerule.xo.ResourceExcludeRulePageXo;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUser;
import com.lanlavo.obms.restapi.api.v1s1.authority.request.AuthorityRequestHandler;
import com.lanlavo.obms.restapi.api.v1s1.person.PersonTestData;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The beans come from the context that BaseSpringTest sets up, and writes go to a shared database
 * with no teardown. Rows from one test therefore stay visible to later ones, which is why several
 * lookups below check with contains or containsAll instead of exact lists.
 */
class PassageRuleServiceTest extends BaseSpringTest {

    @Autowired
    private PassageRuleService passageRuleService;

    @Autowired
    private PersonService personService;

    @Autowired
    private DeviceService deviceService;

    @Autowired
    private AuthorityRequestHandler authorityRequestHandler;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ApplicationContext context;

    /**
     * Taken from the CacheManager singleton when the test instance is built, not injected. It
     * holds PassageRuleInfo objects keyed by the rule id as a string. The paging test fills it by
     * hand, and the time-template test expects the delete to remove its entry.
     */
    private final Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);

    /**
     * The first eight characters of a random UUID, for example "3f2a9c1b", reset before every
     * test; it prefixes or suffixes every code and name the test creates.
     */
    private String id;

    /**
     * The database id of the time template inserted for this test, kept as a string because
     * PassageRuleEffectiveTimeInfo takes the template id as a string; every xo built by the helper
     * uses it.
     */
    private String templateId;

    @BeforeEach
    void placeATimeTemplate() {
        // Eight hex characters, the part of the UUID before its first dash, are short enough for
        // the name and code columns and still unique in practice.
        id = UUID.randomUUID().toString().substring(0, 8);
        jdbcTemplate.update("INSERT INTO time_template (name) VALUES (?)", id);
        // The insert returns no generated key, so the id is read back by the unique name; CAST to
        // CHAR lets queryForObject return a String directly.
        templateId = jdbcTemplate.queryForObject("SELECT CAST(id AS CHAR) FROM time_template WHERE name = ?", String.class, id);
        // Redis is shared with other runs of the program, which may have left the flag behind.
        CacheManager.getInstance().getCache(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING).remove(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING.getName());
    }

    /**
     * A device code of digits: the authority response handler takes the device code as a number.
     */
    private static String device() {
        // The lower bound is inclusive and the upper one exclusive, so the code always has nine
        // digits, for example 123456789; two calls in one test can collide only by chance.
        return String.valueOf(ThreadLocalRandom.current().nextInt(100_000_000, 999_999_999));
    }

    /**
     * The tests pass category 8 for devices with doors and 45 for the lift device; the status is
     * stored as given. The test that only needs points skips this row altogether.
     */
    private void device(String code, int category, int status) {
        jdbcTemplate.update("INSERT INTO device (code, name, device_ip, category, status) VALUES (?, ?, '127.0.0.1', ?, ?)",
                code, "Device " + code, category, status);
    }

    /**
     * The area is named "Area " + code, which is the resource name the save test later expects for
     * a type "1" resource.
     */
    private void area(String areaCode) {
        jdbcTemplate.update("INSERT INTO area (area_code, area_name) VALUES (?, ?)", areaCode, "Area " + areaCode);
    }

    /**
     * A control point of the type in the area, bound to door (channel) seq of the device.
     */
    private String point(String name, int type, String areaCode, String deviceCode, int seq) {
        // Doors are created with type 1 and lifts with type 2 throughout; areaCode may be null for
        // a point that belongs to no area.
        jdbcTemplate.update("INSERT INTO point (name, type, area_code) VALUES (?, ?, ?)", name, type, areaCode);
        // The name carries the test id, so the lookup finds exactly this point; a repeated name
        // within one test would make queryForObject fail on two rows.
        String pointId = jdbcTemplate.queryForObject("SELECT CAST(id AS CHAR) FROM point WHERE name = ?", String.class, name);
        // The channel id joins the device code and the door number, for example device 123456789
        // with seq 2 gives "123456789$7$0$2". The same format is used for access_control_channel
        // and person_door_right rows below, and authority tasks report the door as device$seq,
        // such as "123456789$2".
        jdbcTemplate.update("INSERT INTO point_channel (control_point_id, device_code, channel_id) VALUES (?, ?, ?)",
                pointId, deviceCode, deviceCode + "$7$0$" + seq);
        return pointId;
    }

    private String org(String orgCode) {
        // Source '0' is stored on the row. The organization is also put into the Redis hash under
        // PERSON_ORG_OBJECT_PREFIX, keyed by org code, so service code that reads organizations
        // from that hash finds it without a reload.
        jdbcTemplate.update("INSERT INTO person_organization (org_code, org_name, source) VALUES (?, ?, '0')", orgCode, "Org " + orgCode);
        PersonOrganization organization = new PersonOrganization();
        organization.setOrgCode(orgCode);
        organization.setOrgName("Org " + orgCode);
        baseCache.hashPut(CacheName.PERSON_ORG_OBJECT_PREFIX.getName(), orgCode, organization);
        return orgCode;
    }

    private String person(String personId, String orgCode) {
        Person person = PersonTestData.person(personId, orgCode);
        // The person must be saved before the cache update, and a false result fails the test at
        // once instead of at a later, less clear assertion.
        assertTrue(personService.savePersonWithCommit(person, null));
        // Refreshes the cached person for this id. The validation test expects the person's name
        // back as "First " + id, and the save test expects it as the resource name.
        personService.updatePersonCache(List.of(personId));
        return personId;
    }

    /**
     * ruleType is the service's rule type code as a string, "1" in most tests and "2" to "8" in
     * the validation test. Any of the lists may be null, and a null list leaves that part of the
     * request unset.
     */
    private PassageRuleXo xo(String name, String ruleType, List<String> areas, List<String> pointIds, List<String> orgs,
                             List<String> personIds) {
        PassageRuleXo xo = new PassageRuleXo();
        xo.setRuleName(name);
        xo.setRuleType(ruleType);
        // Point type "1" selects doors. The save test switches it to "2" for lift points, and the
        // area test shows that lift points in a bound area get no door authority.
        xo.setPointType("1");
        PassageRuleEffectiveTimeInfo time = new PassageRuleEffectiveTimeInfo();
        time.setTimeTemplateId(templateId);
        xo.setEffectiveTimeInfo(time);
        PassageRuleControlPointInfo pointInfo = new PassageRuleControlPointInfo();
        pointInfo.setAreaCodes(areas);
        pointInfo.setAccessPointIds(pointIds);
        xo.setPointInfo(pointInfo);
        // Without persons the rule has no person part: the validation counts the persons of every stored rule
        // against the licence as soon as there is one.
        if (orgs != null || personIds != null) {
            PassageRulePersonInfo personInfo = new PassageRulePersonInfo();
            personInfo.setPersonOrgs(orgs);
            personInfo.setPersonIds(personIds);
            xo.setPersonInfo(personInfo);
        }
        // The ruleId is still empty here; the service's save or add call sets it on this object,
        // and callers read it back afterwards.
        return xo;
    }

    /**
     * Stores the rule's rows without issuing authority; its id.
     */
    private String saved(PassageRuleXo xo) {
        // saveBasePassageRule writes only the rule rows and sets the generated id on the xo, which
        // is read here. No task or authority rows are created.
        passageRuleService.saveBasePassageRule(xo);
        return xo.getRuleId();
    }

    private PassageRuleInfo rule(String ruleId) {
        return passageRuleService.getRuleInfoByRuleId(ruleId);
    }

    /**
     * Each item is mapped through the function and passed to String.valueOf, so a null becomes
     * "null". The list is then sorted, so assertions ignore the service's ordering; for example
     * rule ids 42 and 7 come back as ["42", "7"], sorted as strings.
     */
    private static <T> List<String> ids(List<T> items, Function<T, Object> id) {
        return items.stream().map(item -> String.valueOf(id.apply(item))).sorted().collect(Collectors.toList());
    }

    private static List<String> sorted(String... values) {
        // Sorts the expected literals the same way ids sorts the actual values, so both sides
        // compare in string order.
        return List.of(values).stream().sorted().collect(Collectors.toList());
    }

    private Long taskOf(String ruleId, int taskType) {
        // The join through passage_task_rule_relation finds the task created for the rule. The
        // tests use task type 1 after an add, 2 after an update and 3 after a delete.
        // queryForObject throws unless exactly one row matches, so a missing or duplicated task
        // fails the test.
        return jdbcTemplate.queryForObject("SELECT t.task_id FROM passage_task t JOIN passage_task_rule_relation r ON r.task_id = t.task_id"
                + " WHERE r.rule_id = ? AND t.task_type = ?", Long.class, ruleId, taskType);
    }

    /**
     * The authority tasks of a passage task as "person device$door operate".
     */
    private List<String> authorityTasks(Long taskId) {
        // For example, person "ab-member" on door 2 of device 123456789 with operate type 1 gives
        // "ab-member 123456789$2 1"; the list is sorted so the comparison ignores row order.
        return jdbcTemplate.queryForList("SELECT CONCAT(person_id, ' ', device_code, '$', channel_seq, ' ', operate_type)"
                + " FROM authority_task WHERE task_id = ?", String.class, taskId).stream().sorted().collect(Collectors.toList());
    }

    @Test
    void pagesTheRulesWithTheirCountsAndTheRulesBoundOrNotBoundToAResource() {
        // The device is never inserted as a device row here; only points and channels refer to its
        // code.
        String device = device();
        String area = "A" + id;
        area(area);
        String org = org("O" + id);
        String member = person(id + "-member", org);
        String direct = person(id + "-direct", "X" + id);
        String areaDoor = point("area door " + id, 1, area, device, 1);
        // The area also holds a lift point of type 2, which must not count toward the area rule's
        // door points.
        point("area lift " + id, 2, area, device, 2);
        String door = point("door " + id, 1, null, device, 3);
        // The area rule reaches the area's door through the area and the member through the
        // organization. The door rule names one door and one person directly. Both rule names
        // start with "L" + id, which is the keyword used by the pages below.
        String areaRule = saved(xo("L" + id + " area", "1", List.of(area), null, List.of(org), null));
        String doorRule = saved(xo("L" + id + " door", "1", null, List.of(door), null, List.of(direct)));
        // The counts come from the rule cache, filled as at start: persons of the organization, door points of the area.
        for (PassageRuleInfo info : passageRuleService.getAllRuleInfos()) {
            // The key is the rule id as a string, the same form getRuleInfoByRuleId callers use.
            ruleInfoCache.put(String.valueOf(info.getRuleId()), info);
        }

        PassageRuleGetPageXo pageXo = new PassageRuleGetPageXo();
        pageXo.setKeyword("L" + id);
        pageXo.setPage(1);
        pageXo.setPageSize(10);
        // Both rules are expected with 1 person and 1 point. The area rule's point count skips the
        // lift, and its person count comes from the organization's single member.
        Page<PassageRuleInfo> page = passageRuleService.getPageWithRuleInfo(pageXo);
        assertEquals(sorted(areaRule + " 1/1", doorRule + " 1/1"),
                ids(page.getResult(), info -> info.getRuleId() + " " + info.getPersonCount() + "/" + info.getPointCount()));

        // A point inherits the rules of its area, a person those of its organization.
        Function<PassageRuleGetPageVo, Object> inherited = vo -> vo.getId() + " " + vo.getInherited();
        assertEquals(List.of(doorRule + " 0"), ids(passageRuleService.getResourceBindingRule(new ResourceBindingRuleXo("2", door)), inherited));
        assertEquals(List.of(areaRule + " 1"), ids(passageRuleService.getResourceBindingRule(new ResourceBindingRuleXo("2", areaDoor)), inherited));
        assertEquals(List.of(areaRule + " 1"), ids(passageRuleService.getResourceBindingRule(new ResourceBindingRuleXo("4", member)), inherited));

        ResourceExcludeRulePageXo excludeXo = new ResourceExcludeRulePageXo();
        excludeXo.setKeyword("L" + id);
        excludeXo.setPage(1);
        excludeXo.setPageSize(10);
        excludeXo.setResourceType("2");
        excludeXo.setResourceCode(areaDoor);
        // The exclude page lists the keyword's rules that do not reach the resource. areaDoor is
        // reached by the area rule through its area, so only the door rule is left.
        assertEquals(List.of(doorRule), ids(passageRuleService.getPageResourceExcludeRules(excludeXo).getResult(), PassageRuleInfo::getRuleId));
        excludeXo.setResourceType("4");
        excludeXo.setResourceCode(direct);
        // The direct person is bound to the door rule, so only the area rule remains for a person
        // resource.
        assertEquals(List.of(areaRule), ids(passageRuleService.getPageResourceExcludeRules(excludeXo).getResult(), PassageRuleInfo::getRuleId));
    }

    @Test
    void validatesARuleOfEachType() {
        String device = device();
        String first = point("first " + id, 1, null, device, 1);
        String second = point("second " + id, 1, null, device, 2);
        String member = person(id + "-member", "X" + id);
        // This rule is the stored rule that most of the checks below pass as the rule being
        // edited. It holds one person, which the licence check refuses when it is sent again.
        PassageRuleInfo memberRule = rule(saved(xo("V" + id + " member", "1", null, List.of(first), null, List.of(member))));
        // A type 2 rule on the second door with no persons, used to test the clash between rules
        // of the same type on shared points.
        PassageRuleInfo sameType = rule(saved(xo("V" + id + " type 2", "2", null, List.of(second), null, null)));
        // The group id is random within the range so groups from earlier runs are unlikely to
        // clash; its only member is the member person.
        long group = ThreadLocalRandom.current().nextLong(1_000_000, 1_000_000_000);
        jdbcTemplate.update("INSERT INTO person_group (id) VALUES (?)", group);
        jdbcTemplate.update("INSERT INTO person_group_detail (group_id, person_id) VALUES (?, ?)", group, member);

        // The licence allows no rule and no person: a new rule, and persons on an edited one, are refused.
        assertEquals(ReturnCode.PASSAGE_RULE_COUNT_OVER_MAX.getCode(), validate(xo("V" + id, "1", null, List.of(first), null, null), null));
        assertEquals(ReturnCode.PASSAGE_RULE_DOOR_PERSON_MAX_COUNT.getCode(),
                validate(xo("V" + id, "1", null, List.of(first), null, List.of(member)), memberRule));

        // A return of 0 means the request passes. The same rule edited without persons passes,
        // because the licence check only refuses once persons are added.
        assertEquals(0, validate(xo("V" + id, "1", null, List.of(first), null, null), memberRule));
        // The name matches the type 2 rule's name, and that is refused even though the rule being
        // edited is another one.
        assertEquals(ReturnCode.PASSAGE_RULE_NAME_EXIST.getCode(), validate(xo("V" + id + " type 2", "1", null, null, null, null), memberRule));
        // Editing memberRule into type 2 on the second door clashes with sameType, which already
        // covers that door with the same type.
        assertEquals(ReturnCode.PART_OF_POINT_HAS_CONFIG_SAME_TYPE_RULE.getCode(), validate(xo("V" + id, "2", null, List.of(second), null, null), memberRule));
        // The same request made while editing sameType itself passes, so the rule under edit is
        // left out of the clash check.
        assertEquals(0, validate(xo("V" + id, "2", null, List.of(second), null, null), sameType));
        // Type 3 with no area and no point is refused for having nothing selected, and type 4 with
        // a point is refused as an illegal parameter.
        assertEquals(ReturnCode.NOT_SELECT_POINT.getCode(), validate(xo("V" + id, "3", null, null, null, null), memberRule));
        assertEquals(ReturnCode.PARAMETER_ILLEGAL.getCode(), validate(xo("V" + id, "4", null, List.of(first), null, null), memberRule));
        // A point listed twice is refused for type 8 with the repeated point or reader code.
        assertEquals(ReturnCode.POINT_READER_REPEAT.getCode(), validate(xo("V" + id, "8", null, List.of(first, first), null, null), memberRule));

        // Multi-card: the group's members must already pass the doors.
        PassageRuleXo multiCard = xo("V" + id, "5", null, List.of(first), null, null);
        MultiCardPersonGroupInfo groupInfo = new MultiCardPersonGroupInfo();
        groupInfo.setGroupId(String.valueOf(group));
        multiCard.setAdvancedOpenRuleInfo(new AdvancedOpenRuleInfo());
        multiCard.getAdvancedOpenRuleInfo().setMultiCardPersonGroupInfo(List.of(groupInfo));
        // The member already holds the first door through memberRule, so a multi-card group
        // containing the member passes on that door.
        assertEquals(0, validate(multiCard, memberRule));
        multiCard.getPointInfo().setAccessPointIds(List.of(second));
        Set<String> notIssued = new HashSet<>();
        // On the second door the member has no authority, so the check fails. The third argument
        // collects the people without authority, as the name that PersonTestData gives them.
        assertEquals(ReturnCode.PERSON_HAS_NOT_ISSUE_POINT.getCode(), passageRuleService.validateAddRuleXo(multiCard, memberRule, notIssued));
        assertEquals(Set.of("First " + member), notIssued);

        // Global anti-passback: reset time 5..1440 minutes, 2 to 4 groups of readers.
        PassageRuleXo antiPassBack = xo("V" + id, "6", null, null, null, null);
        antiPassBack.setAntiPassBackMode("2");
        antiPassBack.setResetTime("10");
        antiPassBack.setAdvancedOpenRuleInfo(new AdvancedOpenRuleInfo());
        // Each reader id is a point id followed by "_" and a reader number. Two groups of one
        // reader each meet the existing comment's minimum of two groups.
        antiPassBack.getAdvancedOpenRuleInfo().setAntiPassBackRouteInfo(List.of(readers(first + "_1"), readers(second + "_1")));
        assertEquals(0, validate(antiPassBack, memberRule));
        antiPassBack.setResetTime("3");
        // Three minutes is below the five-minute lower limit, so the same request now fails on the
        // reset time alone.
        assertEquals(ReturnCode.GLOBAL_ANTIPASS_RESTTIME_OVER_LIMIT.getCode(), validate(antiPassBack, memberRule));

        PassageRuleXo interLock = xo("V" + id, "7", null, null, null, null);
        interLock.setLockType("2");
        InterDoorLockGroup lockGroup = new InterDoorLockGroup();
        lockGroup.setPointIds(List.of(first, second));
        interLock.setAdvancedOpenRuleInfo(new AdvancedOpenRuleInfo());
        interLock.getAdvancedOpenRuleInfo().setInterDoorLockInfo(List.of(lockGroup));
        // Lock type 2 with two distinct doors in one group passes, and the same door listed twice
        // in the group is refused as a repeat.
        assertEquals(0, validate(interLock, memberRule));
        lockGroup.setPointIds(List.of(first, first));
        assertEquals(ReturnCode.POINT_READER_REPEAT.getCode(), validate(interLock, memberRule));
    }

    private int validate(PassageRuleXo xo, PassageRuleInfo editedRule) {
        // Discards the set of people without authority for callers that only need the return code;
        // only the multi-card check above reads that set.
        return passageRuleService.validateAddRuleXo(xo, editedRule, new HashSet<>());
    }

    private static AntiPassBackRouteGroup readers(String... readerIds) {
        AntiPassBackRouteGroup group = new AntiPassBackRouteGroup();
        // A route group with the given reader ids in the given order.
        group.setReaderIds(List.of(readerIds));
        return group;
    }

    @Test
    void listsTheDevicesWhoseTimeTemplatesAreFull() {
        String device = device();
        String door = point("full " + id, 1, null, device, 1);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setCode(device);
        deviceInfo.setName("Device " + device);
        deviceInfo.setDeviceIp("127.0.0.1");
        deviceInfo.setCategory(8);
        // The device is known only through the Devices cache, not the device table, and its cached
        // name and ip are what the result reports.
        CacheManager.getInstance().getCache(CacheName.Devices).put(device, deviceInfo);
        // The template ids base to base + 127 are random, unlikely to exist and unlikely to match
        // this test's own template id.
        long base = ThreadLocalRandom.current().nextLong(1_000_000, 1_000_000_000);
        List<Object[]> rules = new ArrayList<>();
        // 128 rules, each on its own template, all stored with status 2. The test expects them to
        // leave the device no room for one more distinct template.
        for (int i = 0; i < 128; i++) {
            rules.add(new Object[]{"T" + id + "-" + i, base + i});
        }
        jdbcTemplate.batchUpdate("INSERT INTO passage_rule (rule_name, rule_type, point_type, status, time_template_id) VALUES (?, 1, 1, 2, ?)", rules);
        // One INSERT ... SELECT binds all 128 rules to the door, matching them by the name prefix
        // "T" + id + "-".
        jdbcTemplate.update("INSERT INTO passage_rule_resource (rule_id, resource_type, resource_code)"
                + " SELECT rule_id, '2', ? FROM passage_rule WHERE rule_name LIKE ?", door, "T" + id + "-%");
        Long oneRule = jdbcTemplate.queryForObject("SELECT rule_id FROM passage_rule WHERE rule_name = ?", Long.class, "T" + id + "-0");

        PassageRuleXo xo = xo("T" + id, "1", null, List.of(door), null, null);
        // The null second argument means no rule is being edited. This test's template is new to
        // the device, so the device is reported as full.
        List<InvalidDeviceInfo> full = passageRuleService.checkTimeTemplateNum(xo, null);
        assertEquals(List.of("Device " + device + " 127.0.0.1"), ids(full, info -> info.getDeviceName() + " " + info.getDeviceIp()));
        // A template the device holds already, or the rule's own slot, leaves room.
        xo.getEffectiveTimeInfo().setTimeTemplateId(String.valueOf(base));
        assertEquals(List.of(), passageRuleService.checkTimeTemplateNum(xo, null));
        xo.getEffectiveTimeInfo().setTimeTemplateId(templateId);
        // Passing oneRule as the rule being edited frees its template's slot on the device, so
        // even the new template fits.
        assertEquals(List.of(), passageRuleService.checkTimeTemplateNum(xo, oneRule));
    }

    @Test
    void createsARuleWhoseAuthorityTheDeviceTakesAndASecondOneAfterIt() throws InterruptedException {
        String device = device();
        // Category 8 with status 0; this device row is what the task taker needs to look up the
        // device when it sends the task.
        device(device, 8, 0);
        String door = point("door " + id, 1, null, device, 1);
        String holder = person(id + "-holder", "X" + id);
        // A main card with no duress flag, whose number the device is later expected to hold for
        // the person.
        jdbcTemplate.update("INSERT INTO card (person_id, card_no, duress_flag, main_flag) VALUES (?, ?, 0, 1)", holder, "C" + id);
        // The person's validity runs from now until 86,400,000 ms (one day) later, so the window
        // covers the whole test.
        jdbcTemplate.update("UPDATE person SET start_time_utc = ?, end_time_utc = ? WHERE person_id = ?",
                System.currentTimeMillis(), System.currentTimeMillis() + 86_400_000L, holder);

        PassageRuleInfo info = new PassageRuleInfo();
        PassageRuleXo xo = xo("C" + id, "1", null, List.of(door), null, List.of(holder));
        // dealAddNormalAuthority saves the rule, creates its add task and fills the info passed in
        // with the person and point counts.
        assertEquals(0, passageRuleService.dealAddNormalAuthority(xo, info));
        assertEquals("1/1", info.getPersonCount() + "/" + info.getPointCount());
        Long taskId = taskOf(xo.getRuleId(), 1);
        // One authority task of operate type 1 (add) is expected for the person on door 1.
        assertEquals(List.of(holder + " " + device + "$1 1"), authorityTasks(taskId));

        // The builder has released the "task creation running" flag, so the next rule is created at once.
        PassageRuleXo second = xo("C" + id + " second", "1", null, List.of(door), null, List.of(holder));
        assertEquals(0, passageRuleService.dealAddNormalAuthority(second, new PassageRuleInfo()));
        // The person already has door 1 through the first rule, so the second rule's task updates
        // it with operate type 2 instead of adding it.
        assertEquals(List.of(holder + " " + device + "$1 2"), authorityTasks(taskOf(second.getRuleId(), 1)));

        // The task taker starts its loops 180 s after the program has started; they then fetch the tasks, send them
        // to the device stand-in, and its answers finish the passage task.
        awaitTaskEnd(taskId);
        // Task status "2" is the ended state that awaitTaskEnd polls for, and has_failed "0" means
        // no authority was refused.
        assertEquals(Map.of("task_status", "2", "has_failed", "0"),
                jdbcTemplate.queryForMap("SELECT task_status, has_failed FROM passage_task WHERE task_id = ?", taskId));
        // The recorded users of the device include the holder with exactly the card inserted
        // above.
        assertEquals(List.of("C" + id), authorityRequestHandler.getDeviceUsers(device).get(holder).getCardNos());
    }

    @Test
    void aRuleCreatedAndEditedWhileRunningReachesTheDeviceWithItsTimeTemplate() throws InterruptedException {
        String device = device();
        // This device row sets type '6' and support_protocol_version '1', unlike the device
        // helper, and the task sends this device the time template with the card.
        jdbcTemplate.update("INSERT INTO device (code, name, category, type, status, support_protocol_version) VALUES (?, ?, 8, '6', 1, '1')",
                device, "acs " + device);
        String door = point("timed " + id, 1, null, device, 1);
        String holder = person(id + "-timed", "X" + id);
        jdbcTemplate.update("INSERT INTO card (person_id, card_no, duress_flag, main_flag) VALUES (?, ?, 0, 1)", holder, "T" + id);
        jdbcTemplate.update("UPDATE person SET start_time_utc = ?, end_time_utc = ? WHERE person_id = ?",
                System.currentTimeMillis(), System.currentTimeMillis() + 86_400_000L, holder);
        PassageRuleXo xo = xo("T" + id, "1", null, List.of(door), null, List.of(holder));
        // The add creates a task of type 1, whose request carries the rule's time template.
        assertEquals(0, passageRuleService.dealAddNormalAuthority(xo, new PassageRuleInfo()));
        // The device stand-in places each template it is asked for at its next position: this one at 1.
        assertEquals(List.of(1), timeSectionsSent(device, holder, taskOf(xo.getRuleId(), 1)));

        String otherTemplate = UUID.randomUUID().toString().substring(0, 8);
        jdbcTemplate.update("INSERT INTO time_template (name) VALUES (?)", otherTemplate);
        PassageRuleXo edited = xo("T" + id, "1", null, List.of(door), null, List.of(holder));
        // The edited rule keeps the same door and person but points at a second, new time
        // template.
        edited.getEffectiveTimeInfo().setTimeTemplateId(jdbcTemplate.queryForObject(
                "SELECT CAST(id AS CHAR) FROM time_template WHERE name = ?", String.class, otherTemplate));
        // The update needs the stored rule as it was before the edit, read here, and it creates a
        // type 2 task for the rule.
        assertEquals(0, passageRuleService.dealUpdateNormalAuthority(xo.getRuleId(), edited, rule(xo.getRuleId())));
        // The new template goes to the device's next position, 2, after the first one took 1.
        assertEquals(List.of(2), timeSectionsSent(device, holder, taskOf(xo.getRuleId(), 2)));

        assertEquals(0, passageRuleService.dealDeleteNormalAuthority(List.of(rule(xo.getRuleId()))));
        // After the delete, the rule's entry in the rule info cache is gone.
        assertEquals(null, ruleInfoCache.get(xo.getRuleId()));
    }

    /**
     * Waits until the passage task has ended (status 2), at most a minute past the taker's start.
     */
    private void awaitTaskEnd(Long taskId) throws InterruptedException {
        // The deadline is the later of the taker's start (180,000 ms after startup) and now, plus
        // 60,000 ms. For a context started 30 s ago it is 210 s from now; once the taker has been
        // running, it is one minute from now.
        long deadline = Math.max(context.getStartupDate() + 180_000, System.currentTimeMillis()) + 60_000;
        // Comparing with "2".equals also handles a null status. When the deadline passes, the loop
        // just returns, and the test's next assertion reports the failure.
        while (!"2".equals(jdbcTemplate.queryForObject("SELECT task_status FROM passage_task WHERE task_id = ?", String.class, taskId))
                && System.currentTimeMillis() < deadline) {
            // Polls every 500 ms, so at most 120 database reads per minute of waiting.
            Thread.sleep(500);
        }
    }

    /**
     * The time sections of the person's card in the last request to the device, once the passage task has ended.
     */
    private List<Integer> timeSectionsSent(String device, String personId, Long taskId) throws InterruptedException {
        awaitTaskEnd(taskId);
        // Keeps the requests sent to this device, flattens their users, casts each to the
        // first-version user type and keeps only this person's entries.
        List<Authority1stUser> sent = authorityRequestHandler.getReceivedRequests().stream().filter(request -> device.equals(request.getDevId()))
                .flatMap(request -> request.getUserList().stream()).map(user -> (Authority1stUser) user)
                .filter(user -> personId.equals(user.getUserId())).toList();
        // The last matching request is the one the latest task sent. Its first card's time
        // sections are the template positions the device was given.
        return sent.get(sent.size() - 1).getCardList().get(0).getTimeSections();
    }

    @Test
    void editsAndDeletesARuleWithItsAuthority() {
        String device = device();
        String first = point("first " + id, 1, null, device, 1);
        String second = point("second " + id, 1, null, device, 2);
        String kept = person(id + "-kept", "X" + id);
        String added = person(id + "-added", "X" + id);
        PassageRuleXo xo = xo("E" + id, "1", null, List.of(first), null, List.of(kept));
        // The rule starts with one door and one person, so the later edit both widens the doors
        // and adds a person.
        assertEquals(0, passageRuleService.dealAddNormalAuthority(xo, new PassageRuleInfo()));
        String ruleId = xo.getRuleId();

        PassageRuleXo edited = xo("E" + id + " edited", "1", null, List.of(first, second), null, List.of(kept, added));
        // The update takes the stored rule as it was before the edit, read here, to work out the
        // difference.
        assertEquals(0, passageRuleService.dealUpdateNormalAuthority(ruleId, edited, rule(ruleId)));
        // Read again after the update, so the name, persons and points asserted are the stored
        // ones.
        PassageRuleInfo info = rule(ruleId);
        assertEquals("E" + id + " edited", info.getRuleName());
        assertEquals(sorted(kept, added), info.getPersonIds().stream().sorted().collect(Collectors.toList()));
        assertEquals(sorted(first, second), ids(info.getPointIds(), point -> point.getPointId()));
        // Operations: 1 add, 2 update, 0 delete; the device gets every door of a person whose doors there changed.
        Long editTask = taskOf(ruleId, 2);
        // The added person gets both doors as adds. The kept person gets door 1 as an update and
        // door 2 as an add.
        assertEquals(sorted(added + " " + device + "$1 1", added + " " + device + "$2 1", kept + " " + device + "$1 2",
                kept + " " + device + "$2 1"), authorityTasks(editTask));
        // The edit also renamed the relation row of the original add task, found through task type
        // 1.
        assertEquals("E" + id + " edited", jdbcTemplate.queryForObject(
                "SELECT rule_name FROM passage_task_rule_relation WHERE rule_id = ? AND task_id = ?", String.class, ruleId, taskOf(ruleId, 1)));

        // Deleting the rule creates a type 3 task with operate type 0 for every person on every
        // door the rule covered, and the rule no longer exists.
        assertEquals(0, passageRuleService.dealDeleteNormalAuthority(List.of(info)));
        assertEquals(0, passageRuleService.getRuleExist(ruleId));
        assertEquals(sorted(added + " " + device + "$1 0", added + " " + device + "$2 0", kept + " " + device + "$1 0",
                kept + " " + device + "$2 0"), authorityTasks(taskOf(ruleId, 3)));
    }

    @Test
    void issuesARuleBoundToAnAreaToTheDoorsOfTheAreasPoints() {
        String device = device();
        String area = "B" + id;
        area(area);
        // Door 3 and lift 4 of the same device are both in the area, but the rule's point type "1"
        // keeps only the door.
        point("area door " + id, 1, area, device, 3);
        point("area lift " + id, 2, area, device, 4);
        String member = person(id + "-area", "Y" + id);
        PassageRuleXo xo = xo("B" + id, "1", List.of(area), null, null, List.of(member));
        assertEquals(0, passageRuleService.dealAddNormalAuthority(xo, new PassageRuleInfo()));
        // Only door 3 receives authority from the area binding; the lift point is not issued.
        assertEquals(List.of(member + " " + device + "$3 1"), authorityTasks(taskOf(xo.getRuleId(), 1)));
    }

    @Test
    void savesUpdatesAndDeletesRuleRowsWithoutAuthority() {
        String device = device();
        String area = "A" + id;
        area(area);
        String door = point("door " + id, 1, area, device, 1);
        String lift = point("lift " + id, 2, null, device, 2);
        String org = org("O" + id);
        String member = person(id + "-member", org);
        PassageRuleXo xo = xo("R" + id, "1", List.of(area), List.of(door), List.of(org), List.of(member));
        // The save returns the insert's row count; the id comes back in the rule.
        assertEquals(1L, passageRuleService.saveBasePassageRule(xo));
        String ruleId = xo.getRuleId();
        Function<PassageRuleResourceInfo, Object> resource = res -> res.getResourceType() + " " + res.getResourceName();
        // One resource row per bound item, with type 1 area, 2 point, 3 organization and 4 person,
        // each named from its own table or cache.
        assertEquals(sorted("1 Area " + area, "2 door " + id, "3 Org " + org, "4 First " + member), ids(resources(ruleId), resource));

        PassageRuleXo lifts = xo("R" + id, "1", null, null, null, List.of(member));
        lifts.setPointType("2");
        PassageRuleLiftPointInfo liftPoint = new PassageRuleLiftPointInfo();
        liftPoint.setPointIds(List.of(lift));
        liftPoint.setFloors("1,2");
        // One lift point with floors "1,2", stored on the rule as given.
        lifts.getPointInfo().setLiftPoints(List.of(liftPoint));
        // The update replaces the whole resource set: the area, the door and the organization drop
        // out, and only the lift and the person stay.
        passageRuleService.updateBasePassageRule(ruleId, lifts, rule(ruleId));
        assertEquals("1,2", rule(ruleId).getPointIds().get(0).getFloors());
        assertEquals(sorted("2 lift " + id, "4 First " + member), ids(resources(ruleId), resource));

        // Deletes the person resource of type "4" from the rule, and the returned count shows
        // exactly one row went.
        assertEquals(1, passageRuleService.batchDeletePassageResourceInfoWithParams(List.of(member), "4", List.of(ruleId)));
        assertEquals(List.of(), rule(ruleId).getPersonIds());
        // The base delete removes the rule and leaves no task relation rows behind for it.
        passageRuleService.deleteBasePassageRule(List.of(rule(ruleId)));
        assertEquals(0, passageRuleService.getRuleExist(ruleId));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM passage_task_rule_relation WHERE rule_id = ?", Integer.class, ruleId));
    }

    private List<PassageRuleResourceInfo> resources(String ruleId) {
        // Maps only the two columns the save test compares; the other fields stay unset.
        return jdbcTemplate.query("SELECT resource_type, resource_name FROM passage_rule_resource WHERE rule_id = ?", (rs, row) -> {
            PassageRuleResourceInfo info = new PassageRuleResourceInfo();
            info.setResourceType(rs.getString(1));
            info.setResourceName(rs.getString(2));
            return info;
        }, ruleId);
    }

    @Test
    void givesTheLiftPointsAndFloorsOfLiftDevices() {
        String device = device();
        // Category 45 with status 1 is the device the lift lookups find.
        device(device, 45, 1);
        // The device's group comes from the organization table, not person_organization, and is
        // linked through the device's org_code.
        jdbcTemplate.update("INSERT INTO organization (org_code, org_name) VALUES (?, ?)", "G" + id, "Group " + id);
        jdbcTemplate.update("UPDATE device SET org_code = ? WHERE code = ?", "G" + id, device);
        String lift = point("lift " + id, 2, null, device, 1);
        for (String floor : List.of("1", "2", "3")) {
            jdbcTemplate.update("INSERT INTO lift_floor (device_code, floor_id, floor_name) VALUES (?, ?, ?)", device, floor, "Floor " + floor);
        }

        // Only one device is asked for, so the first detail is this device's, with its group name
        // and device name.
        LiftPointDetail detail = passageRuleService.getLiftDevicePointAndFloorInfo(List.of(device)).get(0);
        assertEquals("Group " + id + " Device " + device, detail.getOrgName() + " " + detail.getDeviceName());
        assertEquals(List.of(lift), ids(detail.getPoints(), PointIdNameInfo::getPointId));
        assertEquals(List.of("1", "2", "3"), ids(detail.getFloors(), FloorIdNameInfo::getFloorId));
        // The floor set limits the floors returned, so asking for "2" gives only "Floor 2".
        LiftPointDetail some = passageRuleService.getSingleLiftDevicePointAndFloorInfo(device, Set.of("2"));
        assertEquals(List.of("Floor 2"), ids(some.getFloors(), FloorIdNameInfo::getFloorName));
    }

    @Test
    void givesTheReadersOfTheDoorsWithTheirDirections() {
        String device = device();
        device(device, 8, 1);
        String first = point("first " + id, 1, null, device, 1);
        String second = point("second " + id, 1, null, device, 2);
        // Door 1 has readers 1 and 2 stored as "1,2"; door 2 has reader 3.
        jdbcTemplate.update("INSERT INTO access_control_channel (channel_id, device_code, channel_seq, read_id) VALUES (?, ?, 1, '1,2'), (?, ?, 2, '3')",
                device + "$7$0$1", device, device + "$7$0$2", device);
        // The device says that reader 1 of door 1 is the exit; door 2 is not configured.
        DoorConfig doorConfig = new DoorConfig();
        doorConfig.setReader1State(1);
        // The door config is stored only for door 1, so door 2 gets direction 0 below.
        AccessControlACDGServiceInvoker.getInstance().putDoorConfig(device, 1, doorConfig);

        List<PointReader> readers = passageRuleService.getPointAndReaderDetail(device);
        // The read ids print as a list, such as "[1, 2]". Door 1's direction 1 comes from reader
        // 1's state in the config.
        assertEquals(sorted(first + " [1, 2] 1", second + " [3] 0"),
                ids(readers, reader -> reader.getPoint().getId() + " " + reader.getReadIds() + " " + reader.getDirection()));
        // By channel, each reader gets its own direction: reader 1 from the config's reader 1
        // state, and reader 2 with 0.
        List<ReaderDetail> details = passageRuleService.getPointAndReaderDetailByChannel(device + "$7$0$1", "1,2", deviceService.getByDeviceCode(device));
        assertEquals(List.of("1 1", "2 0"), ids(details, detail -> detail.getReaderId() + " " + detail.getDirection()));
    }

    @Test
    void looksUpRulesAndTheirResources() {
        String device = device();
        String area = "A" + id;
        area(area);
        String areaDoor = point("area door " + id, 1, area, device, 1);
        String door = point("door " + id, 1, null, device, 2);
        String member = person(id + "-member", "X" + id);
        PassageRuleXo xo = xo("K" + id, "3", List.of(area), List.of(door), null, List.of(member));
        long holidayPlan = ThreadLocalRandom.current().nextLong(1_000_000, 1_000_000_000);
        // The holiday plan id is random and belongs to this rule only; the other rule carries
        // none.
        xo.getEffectiveTimeInfo().setHolidayPlanId(String.valueOf(holidayPlan));
        String ruleId = saved(xo);
        // The other rule shares the door and the time template but has no area, no persons and no
        // holiday plan.
        String other = saved(xo("K" + id + " other", "3", null, List.of(door), null, null));

        assertEquals(List.of(ruleId), passageRuleService.getRuleIdListByHolidayGroupId(holidayPlan));
        assertEquals(List.of(ruleId), ids(passageRuleService.getRuleInfosByHolidayPlanIds(List.of(String.valueOf(holidayPlan))), PassageRuleInfo::getRuleId));
        assertEquals(sorted(ruleId, other), ids(passageRuleService.getRuleInfosByTimeTemplateId(Long.parseLong(templateId)), PassageRuleInfo::getRuleId));
        assertEquals(sorted(ruleId, other), ids(passageRuleService.getRuleInfosByRuleIds(List.of(ruleId, other)), PassageRuleInfo::getRuleId));
        // Rules of type 3 from other tests may also be stored, so only inclusion is checked.
        assertTrue(ids(passageRuleService.getRuleInfoByType("3"), PassageRuleInfo::getRuleId).containsAll(List.of(ruleId, other)));
        assertEquals(List.of(member), rule(ruleId).getPersonIds());
        assertEquals(1, passageRuleService.getRuleExist(ruleId));
        // Unknown ids such as "0" are left out of the result.
        assertEquals(List.of(ruleId), passageRuleService.getRulesExist(List.of(ruleId, "0")));
        // Both rules share one template and only one rule has a holiday plan, so each lookup
        // returns a single entry.
        assertEquals(List.of(templateId), ids(passageRuleService.getTimeTemplateInfoWithRuleIds(List.of(ruleId, other)), time -> time.getTimeTemplateId()));
        assertEquals(List.of(String.valueOf(holidayPlan)), ids(passageRuleService.getHolidayPlanInfoWithRuleIds(List.of(ruleId, other)), time -> time.getHolidayPlanId()));
        // The other rule was saved second, so it is expected as the one updated last.
        assertEquals(other, passageRuleService.getRuleIdWithLatestUpdate(List.of(ruleId, other)));
        // Rules stored through the save have status "1", unlike the directly inserted ones in the
        // template test; the ids come back as Long.
        assertTrue(passageRuleService.getRuleIdsByStatus("1").containsAll(List.of(Long.valueOf(ruleId), Long.valueOf(other))));

        assertEquals(sorted(ruleId, other), ids(passageRuleService.getRuleIdWithResource(new ResourceBindingRuleXo("2", door), "1"), PassageRuleResourceInfo::getRuleId));
        assertEquals(List.of(ruleId), ids(passageRuleService.getRuleInfoWithResourceCodes("4", List.of(member)), PassageRuleResourceInfo::getRuleId));
        assertEquals(List.of(ruleId), ids(passageRuleService.getRuleInfoWithResourceTypeAndCode("1", List.of(area)), PassageRuleInfo::getRuleId));
        // The rules reaching a device or a point, directly or through the point's area.
        assertEquals(List.of(ruleId), passageRuleService.getPassageRuleRecourceInfoRuleIds(device, List.of(areaDoor)));
        assertEquals(sorted(ruleId, other), passageRuleService.getDevicePassageRuleRecourceInfoRuleIds(device).stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of(ruleId), passageRuleService.getPointPassageRuleRecourceInfoRuleIds(areaDoor));
        // Each rule contributes its own copy of the door, so the result is expected with the
        // duplicate.
        assertEquals(sorted(door, door), passageRuleService.getPassageRuleResourceCodesWithRuleIds(List.of(ruleId, other), "2"));
    }

    @Test
    void looksUpThePointsDevicesAndPersonsOfRules() {
        String device = device();
        // The second device gets no device row; it is reached only through points and
        // person_door_right.
        String otherDevice = device();
        device(device, 8, 1);
        String area = "A" + id;
        area(area);
        String areaDoor = point("area door " + id, 1, area, device, 1);
        String door = point("door " + id, 1, null, device, 2);
        String sameDeviceDoor = point("same device door " + id, 1, null, device, 3);
        String otherDoor = point("other door " + id, 1, null, otherDevice, 1);
        String org = org("O" + id);
        String member = person(id + "-member", org);
        String direct = person(id + "-direct", "X" + id);
        String visitor = person(id + "-visitor", "X" + id);
        // The visitor's only right is a direct door right on the other device's door 1, outside
        // any rule.
        jdbcTemplate.update("INSERT INTO person_door_right (person_id, node_code, node_type) VALUES (?, ?, 1)", visitor, otherDevice + "$7$0$1");
        String ruleId = saved(xo("P" + id, "1", List.of(area), List.of(door), List.of(org), List.of(direct)));
        String otherRule = saved(xo("P" + id + " other", "1", null, List.of(otherDoor), null, null));
        jdbcTemplate.update("INSERT INTO anti_pass_back (device_code, mode) VALUES (?, 1)", device);
        // Links the device's latest anti-passback row, the one with MAX(id), to the rule with
        // relation type 6.
        jdbcTemplate.update("INSERT INTO advanced_passage_rule_relation (rule_id, advanced_rule_id, type)"
                + " SELECT ?, MAX(id), 6 FROM anti_pass_back WHERE device_code = ?", ruleId, device);

        // The rule reaches areaDoor through its area and door directly, and one channel is
        // returned for each of them.
        assertEquals(sorted(areaDoor, door), ids(passageRuleService.getRelatedDeviceCodeWithRuleId(ruleId), channel -> channel.getControlPointId()));
        assertEquals(sorted(door, areaDoor), passageRuleService.getPointIdsWithRuleId(ruleId).stream().sorted().collect(Collectors.toList()));
        // Widened to every point of the devices the rule reaches.
        assertEquals(sorted(areaDoor, door, sameDeviceDoor), passageRuleService.getDevicePointIdsWithRuleId(ruleId).stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of(device), passageRuleService.getDeviceCodesWithRuleId(ruleId));
        assertEquals(sorted(device, otherDevice), passageRuleService.getDeviceCodesWithRuleIds(List.of(ruleId, otherRule)).stream().sorted().collect(Collectors.toList()));
        // The member reaches the device through the organization rule; the visitor reaches the
        // other device through the door right.
        assertEquals(sorted(device, otherDevice), passageRuleService.getDeviceCodesWithPersonIdsAndPointType(List.of(member, visitor), 1).stream().sorted().collect(Collectors.toList()));
        assertTrue(ids(passageRuleService.getRuleBindingDevicesWithAntiPass(), DeviceCodeNameInfo::getDeviceName).contains("Device " + device));
        assertFalse(ids(passageRuleService.getRuleBindingDevicesWithInterLock(), DeviceCodeNameInfo::getDeviceCode).contains(device));

        assertEquals(Set.of(member, direct), passageRuleService.getPersonIdsWithRuleInfos(List.of(rule(ruleId))));
        assertEquals(Set.of(member, direct), passageRuleService.getAuthorityPersonIdWithDeviceCode(device));
        assertEquals(Set.of(member, direct), passageRuleService.getAuthorityPersonIdWithChannelId(device + "$7$0$1"));
        // Door 3 is on the same device but in no rule, so its channel has no persons.
        assertEquals(Set.of(), passageRuleService.getAuthorityPersonIdWithChannelId(device + "$7$0$3"));
        // With a device code and no channel, only the member has access; the visitor's right is on
        // the other device.
        assertEquals(List.of(member), passageRuleService.getPersonIdsHaveAccessRight(List.of(member, visitor), device, null));
        // With only a channel, door 2, the direct person has access and the visitor does not.
        assertEquals(List.of(direct), passageRuleService.getPersonIdsHaveAccessRight(List.of(direct, visitor), null, device + "$7$0$2"));
        assertTrue(passageRuleService.getPersonIdsWithPointType("1").contains(direct));
        assertTrue(passageRuleService.getOrgCodesWithPointType("1").contains(org));
        assertTrue(passageRuleService.getOrgPersonIdsWithPointType("1").contains(member));
        // The organization is bound only by a rule of point type "1", so its member is absent for
        // type "2".
        assertFalse(passageRuleService.getOrgPersonIdsWithPointType("2").contains(member));
    }

    @Test
    void checksThatResourcesExist() {
        String area = "A" + id;
        area(area);
        String org = org("O" + id);
        // The point's device is never inserted; only the point and its channel exist.
        String door = point("door " + id, 1, area, device(), 1);
        String member = person(id + "-member", org);

        assertTrue(passageRuleService.isResourceExist("1", area));
        assertTrue(passageRuleService.isResourceExist("3", org));
        // The area and organization are reported as resources but the point is not. isPointExist
        // below still finds it as a point.
        assertFalse(passageRuleService.isResourceExist("2", door));
        assertTrue(passageRuleService.isAreaExist(area));
        assertFalse(passageRuleService.isAreaExist("none" + id));
        assertTrue(passageRuleService.isOrgExist(org));
        assertFalse(passageRuleService.isOrgExist("none" + id));
        assertTrue(passageRuleService.isPointExist(door));
        assertFalse(passageRuleService.isPointExist("0"));
        assertTrue(passageRuleService.isPersonExist(member));
        assertFalse(passageRuleService.isPersonExist("none" + id));
    }
}
