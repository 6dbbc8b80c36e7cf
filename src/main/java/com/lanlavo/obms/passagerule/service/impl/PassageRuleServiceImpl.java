/*
 * Creates, edits, deletes and queries passage rules, which tie persons (directly or through
 * organisations) to door points, areas or lift floors under a time template. The add, update and
 * delete paths follow one sequence: gather the affected person and point ids, claim the
 * HAS_CREATE_ISSUING_TASK_RUNNING cache marker, load each person's authority record, write the
 * rule in a programmatic transaction, refresh the PASSAGE_RULE_INFO cache, then hand before and
 * after copies of the persons to the task builders. validateAddRuleXo checks a request's ids,
 * counts and rule-type constraints and returns the code of the first failure. The remaining
 * methods resolve rules into persons, points, devices, floors and reader directions through the
 * mappers, DAOs and caches.
 */
package com.lanlavo.obms.passagerule.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.lanlavo.base.dao.MyBatisDao;
import com.lanlavo.base.page.Page;
import com.lanlavo.base.page.PageRequest;
import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.constants.DevicePropertyEnum;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.EnhancedStringUtils;
import com.lanlavo.commons.util.ListUtils;
import com.lanlavo.commons.util.NumberUtils;
import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.obms.accesscontrol.dao.AntiPassBackDao;
import com.lanlavo.obms.accesscontrol.dao.InterDoorLockDao;
import com.lanlavo.obms.accesscontrol.dao.TimeTemplatePositionDao;
import com.lanlavo.obms.accesscontrol.domain.AntiPassBack;
import com.lanlavo.obms.accesscontrol.domain.DoorConfig;
import com.lanlavo.obms.accesscontrol.domain.InterDoorLock;
import com.lanlavo.obms.accesscontrol.domain.TimeTemplate;
import com.lanlavo.obms.acp.dao.AreaDao;
import com.lanlavo.obms.acp.dao.PointChannelDao;
import com.lanlavo.obms.acp.dao.PointDao;
import com.lanlavo.obms.acp.domain.Area;
import com.lanlavo.obms.acp.domain.Point;
import com.lanlavo.obms.acp.domain.PointChannel;
import com.lanlavo.obms.acp.service.AreaService;
import com.lanlavo.obms.acp.service.PointService;
import com.lanlavo.obms.biz.device.service.DeviceCacheService;
import com.lanlavo.obms.device.dao.AccessControlChannelDao;
import com.lanlavo.obms.device.dao.DeviceDao;
import com.lanlavo.obms.device.domain.AccessControlChannel;
import com.lanlavo.obms.device.domain.Device;
import com.lanlavo.obms.device.service.DeviceService;
import com.lanlavo.obms.holiday.dto.HolidayGroupDto;
import com.lanlavo.obms.interfaces.AccessControlACDGServiceInvoker;
import com.lanlavo.obms.interfaces.enums.PersonType;
import com.lanlavo.obms.passagerule.domain.AntiPassBackRouteGroup;
import com.lanlavo.obms.passagerule.domain.AreaSimpleInfo;
import com.lanlavo.obms.passagerule.domain.DeviceCodeNameInfo;
import com.lanlavo.obms.passagerule.domain.DeviceFloorInfo;
import com.lanlavo.obms.passagerule.domain.DevicePointInfo;
import com.lanlavo.obms.passagerule.domain.DeviceTimeTemplateInfo;
import com.lanlavo.obms.passagerule.domain.FloorIdNameInfo;
import com.lanlavo.obms.passagerule.domain.InterDoorLockGroup;
import com.lanlavo.obms.passagerule.domain.InvalidDeviceInfo;
import com.lanlavo.obms.passagerule.domain.LiftPointDetail;
import com.lanlavo.obms.passagerule.domain.MultiCardPersonGroupInfo;
import com.lanlavo.obms.passagerule.domain.OrgCodeNameInfo;
import com.lanlavo.obms.passagerule.domain.PassagePointTypeEnum;
import com.lanlavo.obms.passagerule.domain.PassageRuleBaseInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleControlPointInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleEffectiveTimeInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleLiftPointInfo;
import com.lanlavo.obms.passagerule.domain.PassageRulePersonInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.domain.PointIdChannelIdSimpleInfo;
import com.lanlavo.obms.passagerule.domain.PointIdNameInfo;
import com.lanlavo.obms.passagerule.domain.PointReader;
import com.lanlavo.obms.passagerule.domain.ReaderDetail;
import com.lanlavo.obms.passagerule.domain.RuleNameList;
import com.lanlavo.obms.passagerule.handler.PassageTaskBuilder;
import com.lanlavo.obms.passagerule.mapper.AdvancedPassageRuleRelationMapper;
import com.lanlavo.obms.passagerule.mapper.PassageRuleAnomalyMapper;
import com.lanlavo.obms.passagerule.mapper.PassageRuleMapper;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.passagerule.vo.PassageRuleGetPageVo;
import com.lanlavo.obms.passagerule.xo.PassageRuleGetPageXo;
import com.lanlavo.obms.passagerule.xo.PassageRuleXo;
import com.lanlavo.obms.passagerule.xo.ResourceBindingRuleXo;
import com.lanlavo.obms.passagerule.xo.ResourceExcludeRulePageXo;
import com.lanlavo.obms.person.dao.PersonDoorRightDao;
import com.lanlavo.obms.person.domain.PersonDoorRight;
import com.lanlavo.obms.person.domain.PersonGroup;
import com.lanlavo.obms.person.service.PersonGroupService;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityOperateType;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityTaskSource;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.person.client.BrmsClient;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.dao.PersonOrganizationDao;
import com.lanlavo.obms.restapi.api.v1s1.personorganization.domain.PersonOrganization;
import com.google.gson.Gson;
import com.sun.jna.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * The HAS_CREATE_ISSUING_TASK_RUNNING cache acts as a single busy marker shared by the add, update
 * and delete authority paths. A path that needs a task returns HAS_REISSUE_TASK_RUNNING when the
 * cache holds any entry at all, whatever its key; otherwise it stores its own marker under the
 * cache name. Within this class the marker is removed only on the failure paths of those three
 * methods.
 */
@Service
public class PassageRuleServiceImpl extends BaseServiceImpl<PassageRuleInfo> implements PassageRuleService {

    @Resource
    private PassageRuleMapper passageRuleMapper;

    @Resource
    private PointService pointService;

    @Resource
    private PersonService personService;

    @Resource
    private AreaService areaService;

    @Resource
    private DeviceCacheService deviceCacheService;

    @Resource
    private AuthorityTaskBuilder authorityTaskBuilder;

    @Resource
    private DataSourceTransactionManager transactionManager;

    @Resource
    private BaseCache baseCache;

    @Resource
    private PassageTaskBuilder passageTaskBuilder;

    @Resource
    private AccessControlChannelDao accessControlChannelDao;

    @Resource
    private DeviceService deviceService;

    @Resource
    private PointDao pointDao;

    @Resource
    private PersonDao personDao;

    @Resource
    private PersonOrganizationDao personOrganizationDao;

    @Resource
    private AreaDao areaDao;

    @Resource
    private BrmsClient brmsClient;

    @Resource
    private DeviceDao deviceDao;

    @Resource
    private PersonGroupService personGroupService;

    @Resource
    private PointChannelDao pointChannelDao;

    @Resource
    private AntiPassBackDao antiPassBackDao;

    @Resource
    private AdvancedPassageRuleRelationMapper relationMapper;

    @Resource
    private InterDoorLockDao interDoorLockDao;

    @Resource
    private PersonDoorRightDao personDoorRightDao;

    @Resource
    private TimeTemplatePositionDao templatePositionDao;

    @Resource
    private PassageRuleAnomalyMapper passageRuleAnomalyMapper;

    /**
     * Held only around the read of the batch-delete-person cache entry in validateAddRuleXo, so
     * concurrent validations inspect that entry one at a time. The unlock sits in a finally block,
     * so an early return on a conflict still releases it.
     */
    private volatile Lock lock = new ReentrantLock();

    /**
     * Device cache keyed by device code, resolved once when the bean is created;
     * checkTimeTemplateNum reads DeviceInfo values from it to name and locate the devices it
     * reports, and skips codes that are not cached.
     */
    private Cache deviceCache = CacheManager.getInstance().getCache(CacheName.Devices);

    /**
     * Shared cap for two counts: global anti-passback rules and global inter-door-lock rules. A
     * new rule of either kind is refused once 16 already exist; edits, where a stored rule is
     * passed in, skip this count.
     */
    private static final Integer GLOBAL_ANTIPASS_MAX = 16;

    /**
     * Global anti-passback limit, applied twice in checkGlobalAntiPassGroupMax: at most 4 route
     * groups, and at most 4 reader ids in any one group.
     */
    private static final Integer GLOBAL_ANTIPASS_GROUP_MAX = 4;

    /**
     * Smallest number of route groups an anti-passback rule needs, in both global and local mode;
     * local mode also caps the count at 2, so a valid local rule has exactly 2 groups.
     */
    private static final Integer ANTIPASS_GROUP_MIN = 2;

    @Override
    public List<String> getRuleIdListByHolidayGroupId(Long holidayGroupId) {
        // Thin pass-through to the mapper, like the other one-line delegating methods in this
        // class; filtering, ordering and the result's shape all come from the mapper query.
        return passageRuleMapper.getRuleIdListByHolidayGroupId(holidayGroupId);
    }

    @Override
    public List<PassageRuleInfo> getRuleInfosByHolidayPlanIds(List<String> holidayPlanIdList) {
        return passageRuleMapper.getRuleInfosByHolidayPlanIds(holidayPlanIdList);
    }

    @Override
    public List<PassageRuleInfo> getRuleInfosByTimeTemplateId(Long timeTemplateId) {
        return passageRuleMapper.getRuleInfosByTimeTempLateId(timeTemplateId);
    }

    @Override
    public List<PassageRuleInfo> getRuleInfosByRuleIds(List<String> ruleIds) {
        return passageRuleMapper.getRuleInfosByRuleIds(ruleIds);
    }

    @Override
    public PassageRuleInfo getRuleInfoByRuleId(String ruleId) {
        // The id is parsed with Long.parseLong, so a non-numeric id throws NumberFormatException
        // before the mapper is called.
        return passageRuleMapper.getRuleInfoByRuleId(Long.parseLong(ruleId));
    }

    @Override
    public List<PassageRuleInfo> getAllRuleInfos() {
        //查询所有规则
        List<PassageRuleInfo> ruleInfos = passageRuleMapper.getAllRuleInfos();
        // Counts are computed one rule at a time on the calling thread, and each rule with
        // organisations or areas costs further person and point queries;
        // getRulePersonAndPointCount, by contrast, only copies counts already held in the rule
        // cache.
        ruleInfos.forEach(this::setPersonAndPointCount);
        return ruleInfos;
    }

    /**
     * Puts the stored rule, with its person and point counts, into PASSAGE_RULE_INFO as the start-up fill does,
     * so that its authority task and the rule page read it.
     */
    private void cacheRuleInfo(String ruleId) {
        // getRuleInfosByRuleIds yields nothing for a rule that is not stored, so then nothing is
        // cached; for a stored rule the cache entry is replaced by the freshly counted object.
        for (PassageRuleInfo ruleInfo : getRuleInfosByRuleIds(Collections.singletonList(ruleId))) {
            setPersonAndPointCount(ruleInfo);
            CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO).put(ruleId, ruleInfo);
        }
    }

    /**
     * Sets personCount and pointCount on the given rule in place, de-duplicating through sets:
     * persons are the direct person ids plus every person of the bound organisations, points are
     * the direct point ids plus every point in the bound areas whose type matches the rule's point
     * type. For example, direct persons [a, b] and organisation persons [b, c] give a person count
     * of 3. Points here are not passed through filterThirdPoint, unlike the counts the add path
     * and needUpdateAuthority compute.
     */
    private void setPersonAndPointCount(PassageRuleInfo passageRuleInfo) {
            //因为人员列表有重复，此处使用set
            Set<String> personIdSet = new HashSet<>();
            Set<String> pointIdSet = new HashSet<>();
            //查出来的人员列表包括：直接绑定的人员列表及组织关联的人员列表
            if(!CollectionUtils.isEmpty(passageRuleInfo.getPersonIds())){
                personIdSet.addAll(passageRuleInfo.getPersonIds());
            }
            //查出来的人员列表包括：直接绑定的人员列表及组织关联的人员列表
            if(!CollectionUtils.isEmpty(passageRuleInfo.getOrgs())){
                List<String> dbOrgCodes = passageRuleInfo.getOrgs().stream().map(OrgCodeNameInfo::getOrgCode).collect(Collectors.toList());
                List<String> orgPersonIds = personService.getPersonIdsByOrgCodes(dbOrgCodes);
                if(!CollectionUtils.isEmpty(orgPersonIds)){
                    personIdSet.addAll(orgPersonIds);
                }
            }
            passageRuleInfo.setPersonCount(personIdSet.size());

            //获取所属的控制门点
            if(!CollectionUtils.isEmpty(passageRuleInfo.getPointIds())){
                List<String> dbPointIds = passageRuleInfo.getPointIds().stream().map(PointIdChannelIdSimpleInfo::getPointId).collect(Collectors.toList());
                pointIdSet.addAll(dbPointIds);
            }
            //获取包含区域绑定的控制门点
            if(!CollectionUtils.isEmpty(passageRuleInfo.getAreas())){
                List<String> dbAreaCodes = passageRuleInfo.getAreas().stream().map(AreaSimpleInfo::getAreaCode).collect(Collectors.toList());
                // The rule's point type is passed as a string, so area points of the other kind
                // are left out of the count.
                List<String> dbAreaPointIds = pointDao.getPointIdsByAreaCodes(dbAreaCodes, String.valueOf(passageRuleInfo.getPointType()));
                if(!CollectionUtils.isEmpty(dbAreaPointIds)){
                    pointIdSet.addAll(dbAreaPointIds);
                }
            }
            //控制门点的数量
            passageRuleInfo.setPointCount(pointIdSet.size());

    }

    @Override
    public Page<PassageRuleInfo> getPageWithRuleInfo(PassageRuleGetPageXo passageRuleGetPageXo) {
        //拼接前端传过来的查询条件
        Map<String, String> filters = new HashMap<>(10);
        // The keyword is checked with isEmpty while the other filters use isBlank, so a keyword
        // made only of spaces is still sent; replaceSpecialFor rewrites it before it reaches the
        // mapper query.
        if (!StringUtil.isEmpty(passageRuleGetPageXo.getKeyword())) {
            filters.put("keyword", StringUtil.replaceSpecialFor(passageRuleGetPageXo.getKeyword()));
        }

        if (!StringUtil.isBlank(passageRuleGetPageXo.getRuleType())) {
            filters.put("ruleType",passageRuleGetPageXo.getRuleType());
        }

        if (!StringUtil.isBlank(passageRuleGetPageXo.getPointType())) {
            filters.put("pointType",passageRuleGetPageXo.getPointType());
        }

        if (!StringUtil.isBlank(passageRuleGetPageXo.getStatus())) {
            filters.put("status",passageRuleGetPageXo.getStatus());
        }
        // getPage runs the mapper query with this page request; person and point counts are not
        // part of that query and are filled in afterwards from the rule cache.
        logger.debug("get page with rule info start");
        //前端配置查询条件
        PageRequest pageRequest = new PageRequest(passageRuleGetPageXo.getPage(), passageRuleGetPageXo.getPageSize(), filters);
        //获取分页数据
        Page<PassageRuleInfo> pageData = getPage(pageRequest, passageRuleMapper::getPageWithRuleInfo, true, false);
        //db结果查询完成
        logger.debug("get Page data from dataBase finished!");
        //数据库查出来的原始数据
        List<PassageRuleInfo> passageRuleInfos = pageData.getResult();
        //查询规则绑定的人数及门点
        passageRuleInfos = getRulePersonAndPointCount(passageRuleInfos);
        //组装最终的返回值
        pageData.setResult(passageRuleInfos);
        // The page object is returned with the same rule instances, now carrying cached counts
        // where the cache had them.
        return pageData;
    }

    /**
     * 获取规则绑定的人数及门数量
     *
     * @param ruleInfos 规则
     * @return 获取人数和门数量的规则
     */
    public List<PassageRuleInfo> getRulePersonAndPointCount(List<PassageRuleInfo> ruleInfos) {
        //查询规则绑定的人数及门点
        if (!CollectionUtils.isEmpty(ruleInfos)) {
            //核心策略：拆分list为多list，开线程并发查询人数及门点的数量
            List<List<PassageRuleInfo>> batchRuleInfos = ListUtils.splitList(ruleInfos, 10);
            // Batches of up to 10 rules run on HANDLE_PASSAGE_RULE_QUERY_LINK_POOL. Each task
            // copies personCount and pointCount from the PASSAGE_RULE_INFO cache into the rule
            // objects in place, so the same list comes back; a rule missing from the cache keeps
            // whatever counts it already had. The latch holds the caller until every batch has
            // counted down.
            try {
                CountDownLatch countDownLatch = new CountDownLatch(batchRuleInfos.size());
                for (List<PassageRuleInfo> batchRuleInfo : batchRuleInfos) {
                    ThreadPoolUtils.HANDLE_PASSAGE_RULE_QUERY_LINK_POOL.execute(() -> {
                        try {
                            for (PassageRuleInfo passageRuleInfo : batchRuleInfo) {
                                logger.debug(passageRuleInfo.getRuleName()+",start get person and point count");
                                Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
                                PassageRuleInfo ruleInfo = (PassageRuleInfo) ruleInfoCache.get(String.valueOf(passageRuleInfo.getRuleId()));
                                if (ruleInfo != null) {
                                    passageRuleInfo.setPersonCount(ruleInfo.getPersonCount());
                                    passageRuleInfo.setPointCount(ruleInfo.getPointCount());
                                    logger.debug(passageRuleInfo.getRuleName()+",end get person and point count");
                                }
                            }
                        } catch (Exception e) {
                            logger.error("get rule person and point count failed", e);
                        } finally {
                            // Counting down in finally keeps await from blocking forever when a
                            // batch throws; such a failure is only logged and the batch's
                            // remaining rules keep their previous counts.
                            countDownLatch.countDown();
                        }
                    });
                }
                // await has no timeout, so the request waits for the slowest batch, including any
                // time spent queued behind other pool work. An interruption is caught and logged
                // and the list is returned with whatever counts were filled.
                countDownLatch.await();
                logger.debug("get page with rule info end");
            } catch (Exception e) {
                logger.error(e);
            }
        }
        // A null or empty list skips all work and is returned as is, which lets
        // getPageResourceExcludeRules pass a null page result straight through.
        return ruleInfos;
    }

    @Override
    public List<PassageRuleGetPageVo> getResourceBindingRule(ResourceBindingRuleXo resourceBindingRuleXo) {
        // Three lists: the final view objects, the rules bound directly to the resource, and the
        // rules inherited from its area or organisation.
        List<PassageRuleGetPageVo> voList = new ArrayList<>();
        List<PassageRuleInfo> passageRuleInfos = new ArrayList<>();
        List<PassageRuleInfo> passageRuleInfoList = new ArrayList<>();
        //拼接前端传过来的查询条件
        Map<String, String> filters = new HashMap<>(10);
        // Both resourceType and resourceCode must be non-blank; otherwise no query runs and an
        // empty list is returned.
        if (!StringUtil.isBlank(resourceBindingRuleXo.getResourceType()) && !StringUtil.isBlank(resourceBindingRuleXo.getResourceCode())) {
            //以下为必填参数，请务必设置
            filters.put("resourceType", resourceBindingRuleXo.getResourceType());
            filters.put("resourceCode", resourceBindingRuleXo.getResourceCode());
            //以下为非必填参数，可设置可不设置
            if (!StringUtil.isBlank(resourceBindingRuleXo.getPointType())) {
                filters.put("pointType",resourceBindingRuleXo.getPointType());
            }

            if (!StringUtil.isBlank(resourceBindingRuleXo.getRuleType())) {
                filters.put("ruleType",resourceBindingRuleXo.getRuleType());
            }
            if (!StringUtil.isBlank(resourceBindingRuleXo.getStatus())) {
                filters.put("status",resourceBindingRuleXo.getStatus());
            }

            if (!StringUtil.isEmpty(resourceBindingRuleXo.getKeyword())) {
                filters.put("keyword", StringUtil.replaceSpecialFor(resourceBindingRuleXo.getKeyword()));
            }
            // resourceType uses the codes written by savePassageRuleResourceInfo: 1 area, 2 point,
            // 3 organisation, 4 person. Areas and organisations report only their direct bindings,
            // marked inherited=FALSE; points and persons also pick up rules from their area or
            // organisation, marked inherited=TRUE. Any other type leaves the list empty.
            switch (resourceBindingRuleXo.getResourceType()) {
                //区域绑定的规则、直接绑定的规则
                case "1":
                case "3":
                    passageRuleInfos = passageRuleMapper.getResourceBindingRule(filters);
                    if (!CollectionUtils.isEmpty(passageRuleInfos)) {
                        passageRuleInfos.forEach(passageRuleInfo -> passageRuleInfo.setInherited(TrueFalse.FALSE.getStrCode()));
                    }
                    break;
                //门点的规则（直接绑定、区域绑定）
                case "2":
                    //直接绑定
                    passageRuleInfos = passageRuleMapper.getResourceBindingRule(filters);
                    //直接绑定的规则
                    passageRuleInfos.forEach(passageRuleInfo -> passageRuleInfo.setInherited(TrueFalse.FALSE.getStrCode()));
                    //继承的规则：区域的规则
                    Point point = pointService.getBasePointById(Long.parseLong(resourceBindingRuleXo.getResourceCode()));
                    // The same filter map is reused for the inherited query: resourceType becomes
                    // 1 and, when the point exists, resourceCode and pointType come from the
                    // point's area and type. If the point is not found, the area query still runs
                    // with the point id left as its resource code.
                    filters.put("resourceType","1");
                    if (point != null) {
                        filters.put("resourceCode",point.getAreaCode());
                        filters.put("pointType",String.valueOf(point.getType()));
                    }
                    passageRuleInfoList = passageRuleMapper.getResourceBindingRule(filters);
                    if (!CollectionUtils.isEmpty(passageRuleInfoList)) {
                        passageRuleInfoList.forEach(passageRuleInfo -> passageRuleInfo.setInherited(TrueFalse.TRUE.getStrCode()));
                        // A rule bound both directly and through the area is kept once, as the
                        // inherited copy: matching direct entries are removed before the inherited
                        // list is appended. For example, direct [R1, R2] and area [R2, R3] give
                        // [R1, R2, R3] with R2 and R3 marked inherited.
                        List<Long> ruleIds = passageRuleInfoList.stream().map(PassageRuleInfo::getRuleId).collect(Collectors.toList());
                        //继承区域规则+自身直接绑定的规则
                        Iterator<PassageRuleInfo> infoIterator = passageRuleInfos.iterator();
                        while (infoIterator.hasNext()) {
                            PassageRuleInfo info = infoIterator.next();
                            if (ruleIds.contains(info.getRuleId())) {
                                infoIterator.remove();
                            }
                        }
                        passageRuleInfos.addAll(passageRuleInfoList);
                    }

                    break;
                //人员的规则（直接绑定、机构绑定）
                case "4":
                    //直接绑定
                    passageRuleInfos = passageRuleMapper.getResourceBindingRule(filters);
                    //直接绑定的规则
                    passageRuleInfos.forEach(passageRuleInfo -> passageRuleInfo.setInherited(TrueFalse.FALSE.getStrCode()));
                    //继承的规则：机构的规则
                    Person person = personService.findByPersonId(resourceBindingRuleXo.getResourceCode());
                    // For persons the inherited query switches to resourceType 3 and replaces the
                    // single resourceCode with resourceCodes taken from the person's organisation
                    // codes; if the person is not found, resourceCode stays the person id under
                    // type 3.
                    filters.put("resourceType","3");
                    if (person != null) {
                        //将orgCode这种枚举的情况调整为递归的情况
                        filters.remove("resourceCode");
                        filters.put("resourceCodes",person.getOrgCodes());
                    }
                    passageRuleInfoList = passageRuleMapper.getResourceBindingRule(filters);
                    if (!CollectionUtils.isEmpty(passageRuleInfoList)) {
                        passageRuleInfoList.forEach(passageRuleInfo -> passageRuleInfo.setInherited(TrueFalse.TRUE.getStrCode()));
                        // Same de-duplication as the point case: a rule bound to the person and to
                        // one of the person's organisations is reported once, as inherited.
                        List<Long> ruleIds = passageRuleInfoList.stream().map(PassageRuleInfo::getRuleId).collect(Collectors.toList());
                        //继承机构规则+自身直接绑定的规则
                        Iterator<PassageRuleInfo> infoIterator = passageRuleInfos.iterator();
                        while (infoIterator.hasNext()) {
                            PassageRuleInfo info = infoIterator.next();
                            if (ruleIds.contains(info.getRuleId())) {
                                infoIterator.remove();
                            }
                        }
                        passageRuleInfos.addAll(passageRuleInfoList);
                    }
                    break;
                default:
                    break;
            }

            //查询规则绑定的人数及门点
            //核心策略：拆分list为多list，开线程并发查询人数及门点的数量
            passageRuleInfos = getRulePersonAndPointCount(passageRuleInfos);
            //组装最终的返回值
            if (!CollectionUtils.isEmpty(passageRuleInfos)) {

                // Each rule becomes one PassageRuleGetPageVo through convertObjToVO, in list
                // order: the remaining direct rules first, then the inherited ones.
                for (PassageRuleInfo passageRuleInfo : passageRuleInfos) {
                    PassageRuleGetPageVo vo = new PassageRuleGetPageVo();
                    vo.convertObjToVO(passageRuleInfo);
                    voList.add(vo);
                }
            }

        }
        // An empty list, never null, is returned for blank input, an unknown resource type or no
        // matches.
        return voList;
    }

    @Override
    public Long savePassageRuleBaseInfo(PassageRuleXo passageRuleXo, boolean needAuthority, Long currentTime) {
        PassageRuleBaseInfo baseInfo = new PassageRuleBaseInfo();
        baseInfo.convertXoToBo(passageRuleXo, needAuthority);
        // Create and update time are set to the same supplied timestamp, and the request object
        // receives that update time as well.
        baseInfo.setCreateTime(currentTime);
        baseInfo.setUpdateTime(currentTime);
        // The insert fills the generated rule id on baseInfo. The method returns whatever the
        // mapper's insert returns, which saveBasePassageRule passes on as its result.
        Long result = passageRuleMapper.savePassageRuleBaseInfo(baseInfo);
        // The generated id is copied back to the request; savePassageRuleResourceInfo and the
        // authority task read the rule id from there, so this save has to come first.
        passageRuleXo.setRuleId(baseInfo.getRuleId());
        passageRuleXo.setUpdateTime(currentTime);
        return result;
    }

    @Override
    public int updatePassageRuleBaseInfo(PassageRuleXo passageRuleXo, boolean needAuthority, Long currentTime) {
        PassageRuleBaseInfo baseInfo = new PassageRuleBaseInfo();
        baseInfo.convertXoToBo(passageRuleXo, needAuthority);
        baseInfo.setUpdateTime(currentTime);
        // Only updateTime is set here; the update is keyed by the rule id already on the request,
        // which dealUpdateNormalAuthority and updateBasePassageRule put there before calling.
        int result = passageRuleMapper.updatePassageRuleBaseInfo(baseInfo);
        passageRuleXo.setRuleId(baseInfo.getRuleId());
        passageRuleXo.setUpdateTime(currentTime);
        return result;
    }

    @Override
    public int batchSavePassageResourceInfo(List<PassageRuleResourceInfo> resourceInfos) {
        // Inserts all rows in one mapper call; savePassageRuleResourceInfo only calls it with a
        // non-empty list.
        return passageRuleMapper.batchSavePassageResourceInfo(resourceInfos);
    }

    @Override
    public List<PassageRuleResourceInfo> getRuleIdWithResource(ResourceBindingRuleXo resourceBindingRuleXo, String pointType) {
        // Passes the request object and point type straight to the mapper, which decides how they
        // filter.
        return passageRuleMapper.getRuleIdWithResource(resourceBindingRuleXo, pointType);
    }

    @Override
    public List<PassageRuleResourceInfo> getRuleInfoWithResourceCodes(String resourceType, List<String> resourceCodes) {
        return passageRuleMapper.getRuleInfoWithResourceCodes(resourceType, resourceCodes,null);
    }

    @Override
    public List<PassageRuleInfo> getRuleInfoWithResourceTypeAndCode(String resourceType, List<String> resourceCodes) {
        return passageRuleMapper.getRuleInfoWithResourceTypeAndCode(resourceType, resourceCodes);
    }

    @Override
    public int getRuleExist(String ruleId) {
        return passageRuleMapper.getRuleExist(Long.parseLong(ruleId));
    }

    @Override
    public List<String> getRulesExist(List<String> ruleIdList) {
        return passageRuleMapper.getRulesExist(ruleIdList);
    }

    @Override
    public int dealAddNormalAuthority(PassageRuleXo passageRuleXo,PassageRuleInfo info) {
        // info receives the point and person counts computed from the request before anything is
        // written, so they are set even when the method returns early because another task holds
        // the busy marker.
        int results = 0;
        boolean needAuthority = false;
        boolean needTotalAuthority = false;
        //所有的人员
        Set<String> personIdSet = new HashSet<>();
        //所有的门
        Set<String> pointIdList = new HashSet<>();
        //处理门信息
        if (!CollectionUtils.isEmpty(passageRuleXo.getPointInfo().getAreaCodes())) {
            // Area points are kept only when their type equals the rule's pointType, then
            // filterThirdPoint replaces the set with the ids it keeps. Direct access and lift
            // point ids are added after that filter and are not filtered.
            List<Point> points = pointService.findByAreaCodes(passageRuleXo.getPointInfo().getAreaCodes());
            if (!CollectionUtils.isEmpty(points)) {
                // finalPointIdList exists because pointIdList is reassigned below, and a lambda
                // may only capture an effectively final local variable.
                Set<String> finalPointIdList = pointIdList;
                points.forEach(point -> {
                    if (point.getType() == Integer.parseInt(passageRuleXo.getPointType())) {
                        finalPointIdList.add(String.valueOf(point.getId()));
                    }
                });
                if (!CollectionUtils.isEmpty(finalPointIdList)) {
                    //过滤三方门点
                    pointIdList = pointDao.filterThirdPoint(finalPointIdList);
                }
            }
        }

        // pointIdList is a set, so a point chosen both directly and through an area is counted
        // once.
        if (!CollectionUtils.isEmpty(passageRuleXo.getPointInfo().getAccessPointIds())) {
            pointIdList.addAll(passageRuleXo.getPointInfo().getAccessPointIds());
        }
        if (!CollectionUtils.isEmpty(passageRuleXo.getPointInfo().getLiftPoints())) {
            List<PassageRuleLiftPointInfo> liftPointInfos = passageRuleXo.getPointInfo().getLiftPoints();
            for (PassageRuleLiftPointInfo liftPointInfo : liftPointInfos) {
                pointIdList.addAll(liftPointInfo.getPointIds());
            }
        }
        //处理完门之后，保存门的数量
        info.setPointCount(pointIdList.size());
        //处理人员信息
        if (!CollectionUtils.isEmpty(passageRuleXo.getPersonInfo().getPersonOrgs())) {
            List<String> personIds = personService.getPersonIdsByOrgCodes(passageRuleXo.getPersonInfo().getPersonOrgs());
            if (!CollectionUtils.isEmpty(personIds)) {
                //添加人员id到集合
                personIdSet.addAll(personIds);
            }
        }

        if (!CollectionUtils.isEmpty(passageRuleXo.getPersonInfo().getPersonIds())) {
            personIdSet.addAll(passageRuleXo.getPersonInfo().getPersonIds());
        }
        //人员添加完成之后，保存人员数量
        info.setPersonCount(personIdSet.size());

        //如果人员和门都不为空，则需要下发权限
        if (!CollectionUtils.isEmpty(personIdSet) && !CollectionUtils.isEmpty(pointIdList)) {
            // Authority is needed only when the rule ends up with at least one person and at least
            // one point; with either side empty the rule is saved without any task.
            needAuthority = true;
            logger.info("rule need to issue,ruleName=" + passageRuleXo.getRuleName());
            //2：电梯规则
            if (2 == Integer.parseInt(passageRuleXo.getPointType())) {
                // Lift rules (point type 2) are issued in full rather than incrementally, which
                // selects the task source further down.
                needTotalAuthority = true;
            }
        }

        //需要下发权限的，先检查下有没有正在下发权限的任务
        if (needAuthority) {
            // Any entry in the cache counts as busy, whatever its key; this path then stores its
            // own marker under the cache name. A null cache skips both the check and the marker.
            Cache insertCache = CacheManager.getInstance().getCache(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING);
            if (insertCache != null && !insertCache.isEmpty()) {
                //如果当前正在创建任务，则中止创建并返回提示信息
                return ReturnCode.HAS_REISSUE_TASK_RUNNING.getCode();
            } else if (insertCache != null) {
                // From here on every failure path of this method removes the marker again before
                // throwing.
                insertCache.put(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING.getName(), TrueFalse.TRUE.getStrCode());
                logger.info("create rule,add has_create_issuing_task_running");
            }
        }

        //获取老的authorityPerson
        try {
            // A synchronized list because the batch tasks below append to it from pool threads.
            // Above 2000 persons the ids are split into batches of 2000 and loaded in parallel; a
            // failing batch is logged and its persons are left out while the other batches
            // continue.
            List<AuthorityPerson> oldPersons = Collections.synchronizedList(new ArrayList<>());
            if (!CollectionUtils.isEmpty(personIdSet)) {
                if (personIdSet.size() > 2000) {
                    //核心策略：拆分list为多list，开线程并发查询每个批次的persons信息
                    try {
                        List<List<String>> batchPersonIds = ListUtils.splitList(new ArrayList<>(personIdSet), 2000);
                        CountDownLatch countDownLatch = new CountDownLatch(batchPersonIds.size());
                        for (List<String> batchPersonId : batchPersonIds) {
                            List<AuthorityPerson> finalOldPersons = oldPersons;
                            ThreadPoolUtils.HANDLE_PASSAGE_RULE_QUERY_LINK_POOL.execute(() -> {
                                try {
                                    List<AuthorityPerson> batchPerson = personService.findAuthorityPersonsByIds(batchPersonId);
                                    finalOldPersons.addAll(batchPerson);
                                } catch (Exception e) {
                                    logger.error("query batch person info failed", e);
                                } finally {
                                    countDownLatch.countDown();
                                }
                            });
                        }
                        countDownLatch.await();
                    } catch (Exception e) {
                        logger.error(e);
                    }
                } else {
                    // At or below 2000 persons a single query is made, and its result replaces the
                    // empty synchronized list.
                    oldPersons = personService.findAuthorityPersonsByIds(new ArrayList<>(personIdSet));
                }
            }

            //创建事物管理器
            DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
            // REQUIRES_NEW starts a transaction of its own even when the caller already has one,
            // so the base row and the resource rows commit together and independently of the
            // caller, before the cache is refreshed and the task is built.
            definition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionStatus transactionStatus = transactionManager.getTransaction(definition);

            try {
                // The base row must be saved first, because it puts the generated rule id on
                // passageRuleXo and savePassageRuleResourceInfo uses that id for every resource
                // row.
                savePassageRuleBaseInfo(passageRuleXo, needAuthority, System.currentTimeMillis());
                savePassageRuleResourceInfo(passageRuleXo);
                //事物提交
                transactionManager.commit(transactionStatus);
            } catch (Exception e) {
                //事物回滚
                transactionManager.rollback(transactionStatus);
                logger.error(e);
                //判断是否需要将异常task的标记去除掉
                Cache insertCache = CacheManager.getInstance().getCache(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING);
                if (insertCache != null) {
                    //异常时，创建task异常结束，需要将该任务的唯一标记去掉
                    insertCache.remove(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING.getName());
                    logger.info("create rule,remove has_create_issuing_task_running");
                }
                // Rethrown after rollback and marker removal; the outer catch then logs again,
                // removes the marker again and wraps the error in a RuntimeException.
                throw e;
            }
            // Caching happens only after commit, so the cache never holds a rule whose write was
            // rolled back.
            cacheRuleInfo(passageRuleXo.getRuleId());
            if (needAuthority) {
                // newPersons is appended to from pool threads, hence the synchronized list;
                // oldPersons itself is never modified below.
                List<AuthorityPerson> newPersons = Collections.synchronizedList(new ArrayList<>());
                try {
                    // Each old person is deep-copied through a Gson JSON round trip and only the
                    // copy gets the new rule relation, so the task builder can compare the
                    // untouched oldPersons with the changed copies. Copies are built in batches of
                    // 2000 on the pool.
                    List<List<AuthorityPerson>> batchPersons = ListUtils.splitList(oldPersons, 2000);
                    CountDownLatch countDownLatch = new CountDownLatch(batchPersons.size());
                    Gson gson = new Gson();
                    for (List<AuthorityPerson> batchPerson : batchPersons) {
                        ThreadPoolUtils.HANDLE_PASSAGE_RULE_QUERY_LINK_POOL.execute(() -> {
                            try {
                                List<AuthorityPerson> finalNewPersons = new ArrayList<>();
                                for (AuthorityPerson person : batchPerson) {
                                    // The JSON round trip gives a copy that shares no nested lists
                                    // with the old person, so adding a relation to the copy leaves
                                    // the old person's relations as they were.
                                    AuthorityPerson newPerson = gson.fromJson(gson.toJson(person), AuthorityPerson.class);
                                    PersonPassageRuleRelation personPassageRuleRelation = new PersonPassageRuleRelation();
                                    personPassageRuleRelation.setPersonId(newPerson.getPersonId());
                                    personPassageRuleRelation.setRuleId(passageRuleXo.getRuleId());
                                    // A person with no rule relations yet gets a new one-element
                                    // list; otherwise the relation is appended to the copy's
                                    // existing list.
                                    if (CollectionUtils.isEmpty(newPerson.getRuleRelations())) {
                                        List<PersonPassageRuleRelation> relations = new ArrayList<>();
                                        relations.add(personPassageRuleRelation);
                                        newPerson.setRuleRelations(relations);
                                    } else {
                                        newPerson.getRuleRelations().add(personPassageRuleRelation);
                                    }
                                    finalNewPersons.add(newPerson);
                                }
                                logger.info("finalNewPersons size=" + finalNewPersons.size());
                                newPersons.addAll(finalNewPersons);
                                logger.info("new persons size=" + newPersons.size());
                            } catch (Exception e) {
                                logger.error("build new person info failed", e);
                                throw e;
                            } finally {
                                // Counted down in finally, so await returns even when building a
                                // batch fails.
                                countDownLatch.countDown();
                            }
                        });
                    }
                    // Waits without a timeout for every copy batch before the task is created.
                    countDownLatch.await();
                } catch (Exception e) {
                    logger.error(e);
                    throw e;
                }

                logger.info("add rule, create authority task,old person size:" + oldPersons.size() + ",new person size:" + newPersons.size()
                        + ",personIds=" + personIdSet.toString());
                // The task is created with the distinct person count, and the returned task id
                // ties the authority entries below to it.
                String taskId = passageTaskBuilder.createPassageTaskForAddPassageRule(personIdSet.size(), passageRuleXo);
                //关联设备，并将关联的最终设备门点全量下发
                List<PointChannel> pointChannels = passageRuleMapper.getRelatedDeviceCodeWithPointIds(pointIdList);
                // precisePointIds starts with the control point ids of the channels bound to the
                // rule's points, then gains every other control point on the same devices. For
                // example, rule points [11] on device D, whose channels carry points 11 and 12,
                // give [11, 12]. It stays null when none of the points has a channel.
                List<String> precisePointIds = null;
                if (!CollectionUtils.isEmpty(pointChannels)) {
                    precisePointIds = pointChannels.stream().map(p -> String.valueOf(p.getControlPointId())).collect(Collectors.toList());
                    Set<String> deviceCodes = pointChannels.stream().map(PointChannel::getDeviceCode).collect(Collectors.toSet());
                    if (!CollectionUtils.isEmpty(deviceCodes)) {
                        for (String deviceCode : deviceCodes) {
                            List<PointChannel> pointChannelList = pointChannelDao.getChannelsByDeviceCode(deviceCode);
                            if (!CollectionUtils.isEmpty(pointChannelList)) {
                                List<String> pointIds = pointChannelList.stream().map(p -> String.valueOf(p.getControlPointId())).collect(Collectors.toList());
                                // removeAll from commons-collections returns a new list of the
                                // device's point ids not yet collected, so ids already present are
                                // not added twice.
                                List<String> difPointIds = (List<String>) org.apache.commons.collections.CollectionUtils.removeAll(pointIds, precisePointIds);
                                if (!CollectionUtils.isEmpty(difPointIds)) {
                                    precisePointIds.addAll(difPointIds);
                                }
                            }
                        }
                    }
                }
                // The remark key travels with the task to mark it as created by adding a rule;
                // edit and delete pass their own keys.
                String remark = "ac.passage.add.rule";
                //电梯规则：全量下发
                if (needTotalAuthority) {
                    // Lift rules use PERSON_INFO_CHANGE_ALWAYS_ISSUE, other rules
                    // PERSON_INFO_UNCHANGE_INCREMENT_ISSUE; both pass null as the previous rule
                    // list since there is no stored version of a new rule.
                    authorityTaskBuilder.createUpdatePersonTaskForPassageRule(newPersons, oldPersons, null,
                            AuthorityOperateType.UPDATE, AuthorityTaskSource.PERSON_INFO_CHANGE_ALWAYS_ISSUE, taskId, passageRuleXo.getPointType(), precisePointIds, 1, remark);

                } else {
                    //非电梯规则：增量下发
                    authorityTaskBuilder.createUpdatePersonTaskForPassageRule(newPersons, oldPersons, null,
                            AuthorityOperateType.UPDATE, AuthorityTaskSource.PERSON_INFO_UNCHANGE_INCREMENT_ISSUE, taskId, passageRuleXo.getPointType(), precisePointIds, 1, remark);
                }
            }

        } catch (Exception e) {
            // Any failure after the marker was taken, including in task building, removes the
            // marker and is rethrown wrapped, so one failed creation does not keep later tasks
            // blocked. A failure after commit leaves the rule rows stored and cached.
            logger.error(e);
            //判断是否需要将异常task的标记去除掉
            Cache insertCache = CacheManager.getInstance().getCache(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING);
            if (insertCache != null) {
                //异常时，创建task异常结束，需要将该任务的唯一标记去掉
                insertCache.remove(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING.getName());
                logger.info("create rule,remove has_create_issuing_task_running");
            }
            throw new RuntimeException(e);
        }
        // This returns 0 on success, and a failure is thrown after the flag is cleared. It returns
        // the HAS_REISSUE_TASK_RUNNING code only when another task holds the flag.
        return results;
    }

    /**
     * 保存规则与资源的关系
     *
     * @param passageRuleXo 入参
     * @return 保存结果
     */
    @Override
    public int savePassageRuleResourceInfo(PassageRuleXo passageRuleXo) {
        // Starts at 0 and stays 0 when no resource resolves, even though the delete below has
        // already run.
        int result = 0;
        // Resource rows are replaced rather than merged: every row of the rule is deleted first,
        // so both create and update can pass the complete new selection. The request must already
        // carry the rule id.
        passageRuleMapper.batchDeletePassageResourceInfoWithRuleIds(Collections.singletonList(passageRuleXo.getRuleId()));
        List<PassageRuleResourceInfo> resourceInfos = new ArrayList<>();

        //第一步：设置门点信息
        PassageRuleControlPointInfo pointInfo = passageRuleXo.getPointInfo();
        if (pointInfo != null) {
            //区域信息
            if (!CollectionUtils.isEmpty(pointInfo.getAreaCodes())) {
                List<String> areaCodes = pointInfo.getAreaCodes();
                // Names come from lookups, so only area codes that resolve produce rows and
                // unknown codes are dropped silently; the same holds for points, organisations and
                // persons below.
                List<Area> areas = areaService.getAreasByCodes(areaCodes);
                for (Area area : areas) {
                    PassageRuleResourceInfo resourceInfo = new PassageRuleResourceInfo();
                    resourceInfo.setRuleId(passageRuleXo.getRuleId());
                    //点类型statics下
                    resourceInfo.setResourceType("1");
                    resourceInfo.setResourceCode(area.getAreaCode());
                    resourceInfo.setResourceName(area.getAreaName());
                    resourceInfos.add(resourceInfo);
                }
            }

            //普通门点
            if (!CollectionUtils.isEmpty(pointInfo.getAccessPointIds())) {
                List<String> pointIds = pointInfo.getAccessPointIds();
                // Direct access points are stored as resource type 2 with the point's id as code
                // and its name as resource name.
                List<Point> points = pointService.getPointsByIds(pointIds);
                for (Point point : points) {
                    PassageRuleResourceInfo resourceInfo = new PassageRuleResourceInfo();
                    resourceInfo.setRuleId(passageRuleXo.getRuleId());
                    //点类型statics下
                    resourceInfo.setResourceType("2");
                    resourceInfo.setResourceCode(String.valueOf(point.getId()));
                    resourceInfo.setResourceName(point.getName());
                    resourceInfos.add(resourceInfo);
                }
            }

            //电梯门点
            if (!CollectionUtils.isEmpty(pointInfo.getLiftPoints())) {
                List<PassageRuleLiftPointInfo> liftPointInfos = pointInfo.getLiftPoints();
                for (PassageRuleLiftPointInfo liftPointInfo : liftPointInfos) {
                    // Lift points are stored with the same resource type 2 as door points, but
                    // each row also carries the floors string of its lift group, which
                    // needUpdateAuthority later compares to detect floor changes.
                    List<Point> points = pointService.getPointsByIds(liftPointInfo.getPointIds());
                    for (Point point : points) {
                        PassageRuleResourceInfo resourceInfo = new PassageRuleResourceInfo();
                        resourceInfo.setRuleId(passageRuleXo.getRuleId());
                        //点类型statics下
                        resourceInfo.setResourceType("2");
                        resourceInfo.setResourceCode(String.valueOf(point.getId()));
                        resourceInfo.setResourceName(point.getName());
                        // A point listed in two lift groups gets two rows, one with each group's
                        // floors.
                        resourceInfo.setFloors(liftPointInfo.getFloors());
                        resourceInfos.add(resourceInfo);
                    }
                }
            }

        }

        //第二步：人员信息
        PassageRulePersonInfo personInfo = passageRuleXo.getPersonInfo();
        if (null != personInfo) {
            // This local BaseCache comes from the Spring context and shadows the injected field of
            // the same type. Organisations and persons are read from hash caches rather than the
            // database, so codes missing from the cache get no row.
            BaseCache baseCache = SpringContextUtils.getBean(BaseCache.class);
            //机构信息
            if (!CollectionUtils.isEmpty(personInfo.getPersonOrgs())) {
                List<String> personOrgCodes = personInfo.getPersonOrgs();
                // Organisation rows use type 3 with the organisation code and name.
                List<PersonOrganization> personOrgs = baseCache.hashMultiGet(CacheName.PERSON_ORG_OBJECT_PREFIX.getName(), personOrgCodes, PersonOrganization.class);
                for (PersonOrganization personOrganization : personOrgs) {
                    PassageRuleResourceInfo resourceInfo = new PassageRuleResourceInfo();
                    resourceInfo.setRuleId(passageRuleXo.getRuleId());
                    //点类型statics下
                    resourceInfo.setResourceType("3");
                    resourceInfo.setResourceCode(personOrganization.getOrgCode());
                    resourceInfo.setResourceName(personOrganization.getOrgName());
                    resourceInfos.add(resourceInfo);
                }
            }

            //人员信息
            if (!CollectionUtils.isEmpty(personInfo.getPersonIds())) {
                List<String> personIds = personInfo.getPersonIds();
                List<PersonInfo> personInfos = baseCache.hashMultiGet(CacheName.PERSON_ID_BASIC_INFO_CACHE.getName(), personIds, PersonInfo.class);
                for (PersonInfo person : personInfos) {
                    PassageRuleResourceInfo resourceInfo = new PassageRuleResourceInfo();
                    resourceInfo.setRuleId(passageRuleXo.getRuleId());
                    //点类型statics下
                    resourceInfo.setResourceType("4");
                    resourceInfo.setResourceCode(person.getPersonId());
                    // A person row uses type 4, with the person id as code and the first name as
                    // resource name.
                    resourceInfo.setResourceName(person.getFirstName());
                    resourceInfos.add(resourceInfo);
                }
            }
        }

        //批量保存规则里面的资源信息
        if (!CollectionUtils.isEmpty(resourceInfos)) {
            // Returns the mapper's batch insert result, or 0 when nothing resolved.
            result = batchSavePassageResourceInfo(resourceInfos);
        }
        return result;
    }

    @Override
    public int dealUpdateNormalAuthority(String ruleId, PassageRuleXo passageRuleXo, PassageRuleInfo dbRuleInfo) {
        int result = 0;
        // The path id is written onto the request first, so needUpdateAuthority and every save
        // below work on the same rule id.
        passageRuleXo.setRuleId(ruleId);
        AtomicBoolean totalAuthorityFlag = new AtomicBoolean(false);
        //获取是否需要重新下发权限
        boolean needAuthority = needUpdateAuthority(dbRuleInfo, passageRuleXo, totalAuthorityFlag);
        // needUpdateAuthority also writes onto dbRuleInfo: the edited point and person counts and
        // the changed point ids read further down. It sets totalAuthorityFlag when the time
        // template, holiday plan or lift floors changed.
        if (needAuthority) {
            logger.info("ruleId:" + ruleId + ",need deal authority");
            //判断是否有下发权限的任务正在执行，如果有则无法创建新的task
            Cache insertCache = CacheManager.getInstance().getCache(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING);
            if (insertCache != null && !insertCache.isEmpty()) {
                //如果当前正在创建任务，则中止创建并返回提示信息
                return ReturnCode.HAS_REISSUE_TASK_RUNNING.getCode();
            } else if (insertCache != null) {
                insertCache.put(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING.getName(), TrueFalse.TRUE.getStrCode());
                logger.info("update rule,add has_create_issuing_task_running");
            }
        }

        try {
            //获取当前规则的人员信息
            List<String> dbPersonIdList = new ArrayList<>();
            // dbPersonIdList and personIdList are lists, so a person bound both directly and
            // through an organisation appears twice in one; the union set below removes such
            // duplicates before persons are loaded.
            if (!CollectionUtils.isEmpty(dbRuleInfo.getOrgs())) {
                List<String> personIds = personService.getPersonIdsByOrgCodes(dbRuleInfo.getOrgs().stream().map(OrgCodeNameInfo::getOrgCode).collect(Collectors.toList()));
                if (!CollectionUtils.isEmpty(personIds)) {
                    dbPersonIdList.addAll(personIds);
                }
            }

            if (!CollectionUtils.isEmpty(dbRuleInfo.getPersonIds())) {
                dbPersonIdList.addAll(dbRuleInfo.getPersonIds());
            }

            //获取修改后的人员信息
            List<String> personIdList = new ArrayList<>();
            if (!CollectionUtils.isEmpty(passageRuleXo.getPersonInfo().getPersonOrgs())) {
                List<String> personIds = personService.getPersonIdsByOrgCodes(passageRuleXo.getPersonInfo().getPersonOrgs());
                if (!CollectionUtils.isEmpty(personIds)) {
                    personIdList.addAll(personIds);
                }
            }

            if (!CollectionUtils.isEmpty(passageRuleXo.getPersonInfo().getPersonIds())) {
                personIdList.addAll(passageRuleXo.getPersonInfo().getPersonIds());
            }

            // 所有的人员信息，包括原有的人员以及新增和删除的人员
            Set<String> personIdSets = new HashSet<>(10);
            // The union covers persons before and after the edit, so old records are loaded for
            // removed, kept and added persons alike.
            if (!CollectionUtils.isEmpty(dbPersonIdList)) {
                personIdSets.addAll(dbPersonIdList);
            }

            if (!CollectionUtils.isEmpty(personIdList)) {
                personIdSets.addAll(personIdList);
            }
            // Same 2000-person batching as the add path. Here a failing batch is logged and
            // rethrown on its worker thread, and the latch is still counted down in finally.
            List<AuthorityPerson> oldPersons = Collections.synchronizedList(new ArrayList<>());
            if (!CollectionUtils.isEmpty(personIdSets)) {
                if (personIdSets.size() > 2000) {
                    //核心策略：拆分list为多list，开线程并发查询每个批次的persons信息
                    try {
                        List<List<String>> batchPersonIds = ListUtils.splitList(new ArrayList<>(personIdSets), 2000);
                        CountDownLatch countDownLatch = new CountDownLatch(batchPersonIds.size());
                        for (List<String> batchPersonId : batchPersonIds) {
                            List<AuthorityPerson> finalOldPersons = oldPersons;
                            ThreadPoolUtils.HANDLE_PASSAGE_RULE_QUERY_LINK_POOL.execute(() -> {
                                try {
                                    List<AuthorityPerson> batchPerson = personService.findAuthorityPersonsByIds(batchPersonId);
                                    finalOldPersons.addAll(batchPerson);
                                } catch (Exception e) {
                                    logger.error("query batch person info failed", e);
                                    throw e;
                                } finally {
                                    countDownLatch.countDown();
                                }
                            });
                        }
                        countDownLatch.await();
                    } catch (Exception e) {
                        logger.error(e);
                        throw e;
                    }
                } else {
                    // At or below 2000 persons one query replaces the empty synchronized list.
                    oldPersons = personService.findAuthorityPersonsByIds(new ArrayList<>(personIdSets));
                }
            }

            //创建事物管理器
            DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
            // PROPAGATION_REQUIRED joins a transaction the caller already holds, unlike the
            // REQUIRES_NEW used by add and delete; with no outer transaction it starts a new one.
            definition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
            TransactionStatus transactionStatus = transactionManager.getTransaction(definition);

            try {
                updatePassageRuleBaseInfo(passageRuleXo, needAuthority, System.currentTimeMillis());
                savePassageRuleResourceInfo(passageRuleXo);
                // When the name changed, the task-rule relation rows are updated too, inside the
                // same transaction.
                if (!passageRuleXo.getRuleName().equals(dbRuleInfo.getRuleName())) {
                    passageRuleMapper.updatePassageTaskRuleRelation(passageRuleXo);
                }
                //事物提交
                transactionManager.commit(transactionStatus);
            } catch (Exception e) {
                //事物回滚
                transactionManager.rollback(transactionStatus);
                logger.error(e);
                Cache insertCache = CacheManager.getInstance().getCache(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING);
                if (insertCache != null) {
                    insertCache.remove(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING.getName());
                    logger.info("update rule,remove has_create_issuing_task_running");
                }
                throw e;
            }
            // The cache is refreshed only after commit, with counts recomputed from the stored
            // rule.
            cacheRuleInfo(passageRuleXo.getRuleId());

            if (needAuthority) {
                //获取删除人员
                List<String> deletePersonIds = (List<String>) org.apache.commons.collections.CollectionUtils.removeAll(dbPersonIdList, personIdList);
                logger.info("update rule:delete person ids:" + deletePersonIds.toString());
                //获取修改人员
                List<String> updatePersonIds = dbPersonIdList.stream().filter(personIdList::contains).collect(Collectors.toList());
                logger.info("update rule:update person ids:" + updatePersonIds.toString());
                //获取新增人员
                List<String> addPersonIds = (List<String>) org.apache.commons.collections.CollectionUtils.removeAll(personIdList, dbPersonIdList);
                logger.info("update rule:add person ids:" + addPersonIds.toString());

                List<AuthorityPerson> newPersons = Collections.synchronizedList(new ArrayList<>());
                try {
                    // Each old person is copied through Gson so oldPersons keeps the before state.
                    // A removed person loses the relation carrying this rule id, an added person
                    // gains one, and a kept person is copied as is.
                    List<List<AuthorityPerson>> batchPersons = ListUtils.splitList(oldPersons, 2000);
                    CountDownLatch countDownLatch = new CountDownLatch(batchPersons.size());
                    Gson gson = new Gson();

                    for (List<AuthorityPerson> batchPerson : batchPersons) {
                        ThreadPoolUtils.HANDLE_PASSAGE_RULE_QUERY_LINK_POOL.execute(() -> {
                            try {
                                List<AuthorityPerson> newPersonList = new ArrayList<>();
                                for (AuthorityPerson person : batchPerson) {
                                    // Removal and addition are checked separately for every copy,
                                    // but a person is in at most one of the two lists because they
                                    // are disjoint differences.
                                    AuthorityPerson newPerson = gson.fromJson(gson.toJson(person), AuthorityPerson.class);
                                    //删除人员需删除相应的关系
                                    if (!CollectionUtils.isEmpty(deletePersonIds) && deletePersonIds.contains(newPerson.getPersonId())) {
                                        List<PersonPassageRuleRelation> relations = newPerson.getRuleRelations();
                                        Iterator<PersonPassageRuleRelation> iterator = relations.iterator();
                                        while (iterator.hasNext()) {
                                            PersonPassageRuleRelation relation = iterator.next();
                                            if (relation.getRuleId().equals(passageRuleXo.getRuleId())) {
                                                iterator.remove();
                                                // Only the first matching relation is removed; the
                                                // delete path instead removes every relation of the
                                                // deleted rules.
                                                break;
                                            }
                                        }
                                        newPerson.setRuleRelations(relations);
                                    }
                                    //新增人员需新增对应的关系
                                    if (!CollectionUtils.isEmpty(addPersonIds) && addPersonIds.contains(newPerson.getPersonId())) {
                                        PersonPassageRuleRelation personPassageRuleRelation = new PersonPassageRuleRelation();
                                        personPassageRuleRelation.setPersonId(newPerson.getPersonId());
                                        personPassageRuleRelation.setRuleId(passageRuleXo.getRuleId());
                                        if (CollectionUtils.isEmpty(newPerson.getRuleRelations())) {
                                            List<PersonPassageRuleRelation> relations = new ArrayList<>();
                                            relations.add(personPassageRuleRelation);
                                            newPerson.setRuleRelations(relations);
                                        } else {
                                            newPerson.getRuleRelations().add(personPassageRuleRelation);
                                        }
                                    }
                                    newPersonList.add(newPerson);
                                }
                                newPersons.addAll(newPersonList);
                            } catch (Exception e) {
                                logger.error("handle person rule relation failed", e);
                                throw e;
                            } finally {
                                countDownLatch.countDown();
                            }
                        });
                    }

                    countDownLatch.await();
                } catch (Exception e) {
                    logger.error(e);
                    throw e;
                }

                logger.info("update rule:" + passageRuleXo.getRuleName() + ", create authority task, old person size:" + oldPersons.size()
                        + ",new person size:" + newPersons.size());
                // The task is built from the union of before and after persons together with the
                // edited rule's stored info.
                String taskId = passageTaskBuilder.createPassageTaskForUpdatePassageRule(personIdSets, passageRuleXo, dbRuleInfo);
                logger.info("update rule:" + passageRuleXo.getRuleName() + ", create authority task, taskId=" + taskId);
                // The point set is dbRuleInfo's changed point ids, which needUpdateAuthority
                // filled with the union of old and new rule points after filterThirdPoint; the
                // device expansion that follows works as in the add path.
                List<PointChannel> pointChannels = passageRuleMapper.getRelatedDeviceCodeWithPointIds(dbRuleInfo.getChangedePointIds());
                List<String> precisePointIds = null;
                if (!CollectionUtils.isEmpty(pointChannels)) {
                    precisePointIds = pointChannels.stream().map(p -> String.valueOf(p.getControlPointId())).collect(Collectors.toList());
                    Set<String> deviceCodes = pointChannels.stream().map(PointChannel::getDeviceCode).collect(Collectors.toSet());
                    if (!CollectionUtils.isEmpty(deviceCodes)) {
                        for (String deviceCode : deviceCodes) {
                            List<PointChannel> pointChannelList = pointChannelDao.getChannelsByDeviceCode(deviceCode);
                            if (!CollectionUtils.isEmpty(pointChannelList)) {
                                List<String> pointIds = pointChannelList.stream().map(p -> String.valueOf(p.getControlPointId())).collect(Collectors.toList());
                                List<String> difPointIds = (List<String>) org.apache.commons.collections.CollectionUtils.removeAll(pointIds, precisePointIds);
                                if (!CollectionUtils.isEmpty(difPointIds)) {
                                    precisePointIds.addAll(difPointIds);
                                }
                            }
                        }
                    }
                }
                String remark = "ac.passage.edit.rule";
                //是否需要全量权限
                if (totalAuthorityFlag.get()) {
                    // 下发所有新增人员的门禁全部权限，授权需要带上timeTemplateId和holidayPlanId
                    logger.info("rule:" + ruleId + ",need total authority");
                    // Total issue is chosen when the time template, holiday plan or lift floors
                    // changed, and the stored rule is passed as the previous rule list.
                    authorityTaskBuilder.createUpdatePersonTaskForPassageRule(newPersons, oldPersons, Collections.singletonList(dbRuleInfo),
                            AuthorityOperateType.UPDATE, AuthorityTaskSource.PERSON_INFO_CHANGE_ALWAYS_ISSUE, taskId, passageRuleXo.getPointType(), precisePointIds, 1, remark);
                } else {
                    // 新增人员的门禁权限仅需根据方案对应的控制门点进行下发，授权需要带上timeTemplateId和holidayPlanId
                    // 删除/修改人员只是删除控制门点的授权，授权需要带上timeTemplateId和holidayPlanId
                    if (!CollectionUtils.isEmpty(deletePersonIds)) {
                        addPersonIds.addAll(deletePersonIds);
                    }
                    logger.info("rule:" + ruleId + ",need increment authority");
                    // Otherwise the increment source is used, again with the stored rule as the
                    // previous rule list and the precise points computed above.
                    authorityTaskBuilder.createUpdatePersonTaskForPassageRule(newPersons, oldPersons, Collections.singletonList(dbRuleInfo),
                            AuthorityOperateType.UPDATE, AuthorityTaskSource.PERSON_INFO_UNCHANGE_INCREMENT_ISSUE
                            , taskId, passageRuleXo.getPointType(), precisePointIds, 1, remark);
                }
            }

        } catch (Exception e) {
            // As in the add path, any failure after the marker was taken removes it and is
            // rethrown wrapped in a RuntimeException.
            logger.error(e);
            Cache insertCache = CacheManager.getInstance().getCache(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING);
            if (insertCache != null) {
                insertCache.remove(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING.getName());
                logger.info("update rule,remove has_create_issuing_task_running");
            }
            throw new RuntimeException(e);
        }
        // Returns 0 on success; HAS_REISSUE_TASK_RUNNING is returned early when another task holds
        // the marker, before anything is written.
        return result;
    }

    @Override
    public int dealDeleteNormalAuthority(List<PassageRuleInfo> dbRuleInfos) {
        // Persons are gathered only from rules that had both persons and points, per
        // needDeleteAuthority; every rule in the list is still deleted below, including those
        // needing no task.
        int result = 0;
        Set<String> dbPersonIds = new HashSet<>();
        // Rule ids are taken from the passed rule objects, so the caller must pass the stored
        // rules it wants removed.
        List<Long> ruleIdLongs = dbRuleInfos.stream().map(PassageRuleInfo::getRuleId).collect(Collectors.toList());
        // The Long ids go through a fastjson round trip to become strings: [1, 2] serialises to
        // [1,2] and parses back as "1" and "2". The deletes, the cache removal and the relation
        // matching all use these strings.
        List<String> ruleIds = JSONObject.parseArray(JSONObject.toJSONString(ruleIdLongs), String.class);
        for (PassageRuleInfo dbRuleInfo : dbRuleInfos) {
            //如果不需要重新下发门禁权限，则直接更新数据即可
            boolean needAuthority = needDeleteAuthority(dbRuleInfo);
            // A rule without persons or points adds nobody to the task but is still deleted.
            if (!needAuthority) {
                continue;
            }

            //直接绑定的人员
            if (!CollectionUtils.isEmpty(dbRuleInfo.getPersonIds())) {
                dbPersonIds.addAll(dbRuleInfo.getPersonIds());
            }

            //组织机构下的人员
            if (!CollectionUtils.isEmpty(dbRuleInfo.getOrgs())) {
                List<String> personIds = personService.getPersonIdsByOrgCodes(dbRuleInfo.getOrgs().stream().map(OrgCodeNameInfo::getOrgCode).collect(Collectors.toList()));
                dbPersonIds.addAll(personIds);
            }

        }

        try {
            List<AuthorityPerson> oldPersons = Collections.synchronizedList(new ArrayList<>());
            // The marker is taken only when some person is affected; a delete with no persons
            // skips the check, still deletes, and returns 0 with no task.
            if (!CollectionUtils.isEmpty(dbPersonIds)) {
                //判断是否有下发权限的任务正在执行，如果有则无法创建新的task
                Cache insertCache = CacheManager.getInstance().getCache(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING);
                // Same busy check as add and update, with the marker stored under the cache name.
                if (insertCache != null && !insertCache.isEmpty()) {
                    //如果当前正在创建任务，则中止创建并返回提示信息
                    return ReturnCode.HAS_REISSUE_TASK_RUNNING.getCode();
                } else if (insertCache != null) {
                    insertCache.put(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING.getName(), TrueFalse.TRUE.getStrCode());
                    logger.info("delete rule,add has_issuing_task_running");
                }

                //获取老的authorityPerson
                try {
                    // Unlike the add and update paths there is no 2000-person threshold here: ids
                    // are always split into batches of 2000 and loaded on the pool.
                    List<List<String>> batchPersonIds = ListUtils.splitList(new ArrayList<>(dbPersonIds), 2000);
                    CountDownLatch countDownLatch = new CountDownLatch(batchPersonIds.size());
                    for (List<String> batchPersonId : batchPersonIds) {
                        List<AuthorityPerson> finalOldPersons = oldPersons;
                        ThreadPoolUtils.HANDLE_PASSAGE_RULE_QUERY_LINK_POOL.execute(() -> {
                            try {
                                List<AuthorityPerson> batchPerson = personService.findAuthorityPersonsByIds(batchPersonId);
                                finalOldPersons.addAll(batchPerson);
                            } catch (Exception e) {
                                logger.error("query batch person info failed", e);
                                throw e;
                            } finally {
                                countDownLatch.countDown();
                            }
                        });
                    }

                    countDownLatch.await();
                } catch (Exception e) {
                    logger.error(e);
                    throw e;
                }
            }

            //创建事物管理器
            DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
            // REQUIRES_NEW commits the resource and base deletes together, independently of any
            // caller transaction, before the cache entries are dropped.
            definition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionStatus transactionStatus = transactionManager.getTransaction(definition);

            try {
                // Resource rows are deleted before the base rows, the same order
                // deleteBasePassageRule uses.
                passageRuleMapper.batchDeletePassageResourceInfoWithRuleIds(ruleIds);
                passageRuleMapper.batchDeletePassageRuleBaseInfo(ruleIds);

                //事物提交
                transactionManager.commit(transactionStatus);
            } catch (Exception e) {
                //事物回滚
                transactionManager.rollback(transactionStatus);
                logger.error(e);
                //判断是否需要将异常task的标记去除掉
                Cache insertCache = CacheManager.getInstance().getCache(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING);
                if (insertCache != null) {
                    //异常时，创建task异常结束，需要将该任务的唯一标记去掉
                    insertCache.remove(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING.getName());
                    logger.info("delete rule,remove has_issuing_task_running");
                }
                throw e;
            }
            // Removed from the rule-info cache only after commit, so a rolled-back delete leaves
            // the cache entries in place.
            CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO).batchRemove(ruleIds);

            if (!CollectionUtils.isEmpty(dbPersonIds)) {
                List<AuthorityPerson> newPersons = Collections.synchronizedList(new ArrayList<>());
                //删除规则需重点：新老人员拿到后，删除人员与指定规则的关系
                try {
                    Gson gson = new Gson();
                    // Copies are made from the old records loaded before the delete, so the task
                    // sees each person's relations as they were.
                    List<List<AuthorityPerson>> batchPersons = ListUtils.splitList(oldPersons, 2000);
                    CountDownLatch countDownLatch = new CountDownLatch(batchPersons.size());
                    for (List<AuthorityPerson> batchPerson : batchPersons) {
                        ThreadPoolUtils.HANDLE_PASSAGE_RULE_QUERY_LINK_POOL.execute(() -> {
                            try {
                                List<AuthorityPerson> newPersonList = new ArrayList<>();
                                for (AuthorityPerson person : batchPerson) {
                                    // Every relation whose rule id is among the deleted ids is
                                    // removed from the copy, so a person bound to several deleted
                                    // rules loses all of them in one pass.
                                    AuthorityPerson newPerson = gson.fromJson(gson.toJson(person), AuthorityPerson.class);
                                    //删除人员需删除相应的关系
                                    List<PersonPassageRuleRelation> relations = newPerson.getRuleRelations();
                                    Iterator<PersonPassageRuleRelation> iterator = relations.iterator();
                                    while (iterator.hasNext()) {
                                        PersonPassageRuleRelation relation = iterator.next();
                                        // Matching works on the string ids produced by the
                                        // fastjson conversion above.
                                        if (ruleIds.contains(relation.getRuleId())) {
                                            iterator.remove();
                                        }

                                    }
                                    newPerson.setRuleRelations(relations);
                                    newPersonList.add(newPerson);
                                }

                                newPersons.addAll(newPersonList);

                            } catch (Exception e) {
                                logger.error("query batch person info failed", e);
                                throw e;
                            } finally {
                                countDownLatch.countDown();
                            }
                        });
                    }

                    countDownLatch.await();

                } catch (Exception e) {
                    logger.error(e);
                    throw e;
                }
                //new person 为更新规则后的个人关系表，根据当前规则id来更新
                logger.info("delete rule, create authority task,old person size=" + oldPersons.size() + ",new person size=" + newPersons.size()
                        + ",personIds=" + dbPersonIds.toString());
                // The task covers all affected persons and all deleted rules, including rules that
                // needed no authority.
                String taskId = passageTaskBuilder.createPassageTaskForDeletePassageRule(dbPersonIds, dbRuleInfos);
                // The point type passed to the task is 1 or 2 only when every deleted rule shares
                // it; mixed types leave flag at 0, which is passed as null. For example, rules of
                // types {1, 2} pass null and rules of type {2} pass "2".
                Set<Integer> pointTypes = dbRuleInfos.stream().map(PassageRuleInfo::getPointType).collect(Collectors.toSet());
                int flag = 0;
                if (pointTypes.contains(1) && !pointTypes.contains(2)) {
                    flag = 1;
                } else if (pointTypes.contains(2) && !pointTypes.contains(1)) {
                    flag = 2;
                }

                // All deleted rules are passed as the previous rule list, and no precise point ids
                // are given, unlike add and update.
                String remark = "ac.passage.delete.rule";
                //下发之后自动删除授权
                authorityTaskBuilder.createUpdatePersonTaskForPassageRule(newPersons, oldPersons, dbRuleInfos,
                        AuthorityOperateType.UPDATE, AuthorityTaskSource.PERSON_INFO_UNCHANGE_INCREMENT_ISSUE, taskId, flag == 0 ? null : String.valueOf(flag), null, 1, remark);

            }
        } catch (Exception e) {
            logger.error(e);
            Cache insertCache = CacheManager.getInstance().getCache(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING);
            if (insertCache != null) {
                insertCache.remove(CacheName.HAS_CREATE_ISSUING_TASK_RUNNING.getName());
                logger.info("delete rule,remove has_issuing_task_running");
            }
            throw new RuntimeException(e);
        }

        return result;
    }

    @Override
    public List<LiftPointDetail> getLiftDevicePointAndFloorInfo(List<String> deviceCodes) {
        // One detail is built per requested device code, in input order, even for codes that have
        // no points or floors.
        List<LiftPointDetail> voList = new ArrayList<>();
        for (String deviceCode : deviceCodes) {
            LiftPointDetail vo = new LiftPointDetail();
            // Organisation code and name come from deviceDao for each device, and the name from
            // the device cache.
            OrgCodeNameInfo info = deviceDao.getDeviceOrgNameWithDeviceCode(deviceCode);
            vo.setOrgCode(info.getOrgCode());
            vo.setOrgName(info.getOrgName());

            vo.setDeviceCode(deviceCode);
            vo.setDeviceName(deviceCacheService.getDeviceProperty(deviceCode, DevicePropertyEnum.DEVICE_NAME));
            voList.add(vo);
        }

        // Points of all requested devices come back in one query and are grouped by device code.
        List<DevicePointInfo> pointInfos = passageRuleMapper.getDevicePointInfoWithDeviceCodes(deviceCodes);
        Map<String, List<PointIdNameInfo>> pointIdNameInfos = new HashMap<>(10);
        for (DevicePointInfo devicePointInfo : pointInfos) {
            PointIdNameInfo info = new PointIdNameInfo();
            info.setPointId(devicePointInfo.getPointId());
            info.setPointName(devicePointInfo.getPointName());
            // Both branches only append to that device's list; the containsKey branch also puts
            // the same list back, which changes nothing.
            if(pointIdNameInfos.containsKey(devicePointInfo.getDeviceCode())){
                List<PointIdNameInfo> infos = pointIdNameInfos.get(devicePointInfo.getDeviceCode());
                infos.add(info);
                pointIdNameInfos.put(devicePointInfo.getDeviceCode(),infos);
            }else {
                List<PointIdNameInfo> infos =  pointIdNameInfos.computeIfAbsent(devicePointInfo.getDeviceCode(),a->new ArrayList<>());
                infos.add(info);
            }
        }

        // Floors are gathered and grouped by device code the same way as points.
        List<DeviceFloorInfo> floorInfos = passageRuleMapper.getDeviceFloorInfoWithDeviceCodes(deviceCodes);
        Map<String, List<FloorIdNameInfo>> floorIdNameInfos = new HashMap<>(10);
        for (DeviceFloorInfo deviceFloorInfo : floorInfos) {
            FloorIdNameInfo info = new FloorIdNameInfo();
            info.setFloorId(deviceFloorInfo.getFloorId());
            info.setFloorName(deviceFloorInfo.getFloorName());
            if(floorIdNameInfos.containsKey(deviceFloorInfo.getDeviceCode())){
                List<FloorIdNameInfo> infos = floorIdNameInfos.get(deviceFloorInfo.getDeviceCode());
                infos.add(info);
                floorIdNameInfos.put(deviceFloorInfo.getDeviceCode(),infos);
            }else {
                List<FloorIdNameInfo> infos =  floorIdNameInfos.computeIfAbsent(deviceFloorInfo.getDeviceCode(),a->new ArrayList<>());
                infos.add(info);
            }
        }

        // A device with no points or no floors gets null rather than an empty list, because get on
        // a missing key returns null.
        voList.forEach(vo1 -> {
            vo1.setPoints(pointIdNameInfos.get(vo1.getDeviceCode()));
            vo1.setFloors(floorIdNameInfos.get(vo1.getDeviceCode()));
        });

        return voList;
    }

    @Override
    public LiftPointDetail getSingleLiftDevicePointAndFloorInfo(String deviceCode,Set<String> floors) {
        // Unlike the multi-device version, no organisation is filled in here.
        LiftPointDetail detail = new LiftPointDetail();
        detail.setDeviceCode(deviceCode);
        detail.setDeviceName(deviceCacheService.getDeviceProperty(deviceCode, DevicePropertyEnum.DEVICE_NAME));

        // Points are always returned, as an empty list when the device has none.
        List<DevicePointInfo> pointInfos = passageRuleMapper.getDevicePointInfoWithDeviceCodes(Collections.singletonList(deviceCode));
        List<PointIdNameInfo> pointIdNameInfos = new ArrayList<>();
        for (DevicePointInfo devicePointInfo : pointInfos) {
            PointIdNameInfo info = new PointIdNameInfo();
            info.setPointId(devicePointInfo.getPointId());
            info.setPointName(devicePointInfo.getPointName());
            pointIdNameInfos.add(info);
        }
        detail.setPoints(pointIdNameInfos);
        // Floors are looked up only for the given floor ids; with floors null or empty the
        // detail's floors stay unset.
        if(!CollectionUtils.isEmpty(floors)){
            List<DeviceFloorInfo> floorInfos = passageRuleMapper.getDeviceFloorInfoWithDeviceCodeAndFloorId(deviceCode,floors);
            List<FloorIdNameInfo> floorIdNameInfos = new ArrayList<>();
            for (DeviceFloorInfo deviceFloorInfo : floorInfos) {
                FloorIdNameInfo info = new FloorIdNameInfo();
                info.setFloorId(deviceFloorInfo.getFloorId());
                info.setFloorName(deviceFloorInfo.getFloorName());
                floorIdNameInfos.add(info);
            }

            detail.setFloors(floorIdNameInfos);
        }
        return detail;
    }

    @Override
    public List<PassageRuleEffectiveTimeInfo> getTimeTemplateInfoWithRuleIds(List<String> ruleIds) {
        return passageRuleMapper.getTimeTemplateInfoWithRuleIds(ruleIds);
    }

    @Override
    public List<PassageRuleEffectiveTimeInfo> getHolidayPlanInfoWithRuleIds(List<String> ruleIds) {
        return passageRuleMapper.getHolidayPlanInfoWithRuleIds(ruleIds);
    }

    @Override
    public Page<PassageRuleInfo> getPageResourceExcludeRules(ResourceExcludeRulePageXo resourceExcludeRulePageXo) {
        // Stays null for a resource type the switch does not handle, and null is then returned.
        Page<PassageRuleInfo> pageData = null;
        //拼接前端传过来的查询条件
        Map<String, String> filters = new HashMap<>(10);
        // Type and code are added only when non-blank, and the keyword is rewritten by
        // replaceSpecialFor as in the other page queries.
        if (!StringUtil.isBlank(resourceExcludeRulePageXo.getResourceType())) {
            filters.put("resourceType", resourceExcludeRulePageXo.getResourceType());
        }
        if (!StringUtil.isBlank(resourceExcludeRulePageXo.getResourceCode())) {
            filters.put("resourceCode", resourceExcludeRulePageXo.getResourceCode());
        }

        if (!StringUtil.isEmpty(resourceExcludeRulePageXo.getKeyword())) {
            filters.put("keyword", StringUtil.replaceSpecialFor(resourceExcludeRulePageXo.getKeyword()));
        }
        // Areas (1) and organisations (3) share getPageWithAreaOrOrgExcludeRule; the area query is
        // fixed to point type 1, the organisation query has no point type.
        switch (resourceExcludeRulePageXo.getResourceType()) {
            //区域未绑定的规则
            case "1":
                filters.put("pointType", String.valueOf(1));
                PageRequest pageRequest = new PageRequest(resourceExcludeRulePageXo.getPage(), resourceExcludeRulePageXo.getPageSize(), filters);
                pageData = getPage(pageRequest, passageRuleMapper::getPageWithAreaOrOrgExcludeRule, true, false);
                break;
            //机构未绑定的规则
            case "3":
                pageRequest = new PageRequest(resourceExcludeRulePageXo.getPage(), resourceExcludeRulePageXo.getPageSize(), filters);
                pageData = getPage(pageRequest, passageRuleMapper::getPageWithAreaOrOrgExcludeRule, true, false);
                break;
            //门点的规则（直接绑定、区域绑定）
            case "2":
                // For a point the other query gets groupType 1, groupCode set to the point's area
                // code, and the point's type.
                Point point = pointDao.getPointById(Long.parseLong(resourceExcludeRulePageXo.getResourceCode()));
                filters.put("groupType", "1");
                filters.put("groupCode", point.getAreaCode());
                filters.put("pointType", String.valueOf(point.getType()));
                pageRequest = new PageRequest(resourceExcludeRulePageXo.getPage(), resourceExcludeRulePageXo.getPageSize(), filters);
                pageData = getPage(pageRequest, passageRuleMapper::getPageWithPointOrPersonExcludeRule, true, false);
                break;
            //人员的规则（直接绑定、机构绑定）
            case "4":
                // For a person the same query gets groupType 3 and the person's organisation code
                // from the person hash cache; groupCode is left out when the person is not cached.
                PersonInfo personInfo = (PersonInfo)baseCache.hashGet(CacheName.PERSON_ID_BASIC_INFO_CACHE.getName(),resourceExcludeRulePageXo.getResourceCode());
                filters.put("groupType", "3");
                if (null != personInfo) {
                    filters.put("groupCode", personInfo.getOrgCode());
                }
                pageRequest = new PageRequest(resourceExcludeRulePageXo.getPage(), resourceExcludeRulePageXo.getPageSize(), filters);
                pageData = getPage(pageRequest, passageRuleMapper::getPageWithPointOrPersonExcludeRule, true, false);
                break;
            // Any other resource type leaves pageData null.
            default:
                break;
        }

        // Counts are copied from the rule cache exactly as in getPageWithRuleInfo.
        List<PassageRuleInfo> ruleInfos = null != pageData ? pageData.getResult() : null;
        ruleInfos = getRulePersonAndPointCount(ruleInfos);
        if (null != pageData) {
            pageData.setResult(ruleInfos);
        }
        return pageData;
    }

    @Override
    public boolean needDeleteAuthority(PassageRuleInfo dbRuleInfo) {
        // Returns true only when the stored rule has at least one person and at least one point.
        boolean needAuthority = false;
        //如果门点无选择或者人员无选择，则不需要下发门禁权限
        List<String> personIdList = new ArrayList<>();
        List<String> pointIdList = new ArrayList<>();
        //处理门信息
        if (!CollectionUtils.isEmpty(dbRuleInfo.getAreas())) {
            // Area points are taken whatever their type, then passed through filterThirdPoint.
            List<Point> points = pointService.findByAreaCodes(dbRuleInfo.getAreas().stream().map(AreaSimpleInfo::getAreaCode).collect(Collectors.toList()));
            if (!CollectionUtils.isEmpty(points)) {
                List<String> finalPointIdList = pointIdList;
                points.forEach(point -> finalPointIdList.add(String.valueOf(point.getId())));
                // filterThirdPoint returns a set, which is copied into a new list so direct point
                // ids can be appended.
                if (!CollectionUtils.isEmpty(finalPointIdList)) {
                    //过滤三方门点
                    pointIdList = new ArrayList<>(pointDao.filterThirdPoint(new HashSet<>(finalPointIdList)));
                }
            }
        }

        // Direct point ids are appended unfiltered.
        if (!CollectionUtils.isEmpty(dbRuleInfo.getPointIds())) {
            pointIdList.addAll(dbRuleInfo.getPointIds().stream().map(PointIdChannelIdSimpleInfo::getPointId).collect(Collectors.toList()));
        }

        if (!CollectionUtils.isEmpty(dbRuleInfo.getOrgs())) {
            List<String> personIds = personService.getPersonIdsByOrgCodes(dbRuleInfo.getOrgs().stream().map(OrgCodeNameInfo::getOrgCode).collect(Collectors.toList()));
            if (!CollectionUtils.isEmpty(personIds)) {
                personIdList.addAll(personIds);
            }
        }

        if (!CollectionUtils.isEmpty(dbRuleInfo.getPersonIds())) {
            personIdList.addAll(dbRuleInfo.getPersonIds());
        }

        // Duplicates do not matter here, since only emptiness is tested.
        if (!CollectionUtils.isEmpty(personIdList) && !CollectionUtils.isEmpty(pointIdList)) {
            needAuthority = true;
        }

        return needAuthority;
    }

    @Override
    public List<String> getPassageRuleRecourceInfoRuleIds(String deviceCode, List<String> pointIds) {
        //获取设备终端点
        List<PassageRuleResourceInfo> pointRecourceInfos = passageRuleMapper.getPointPassageRuleRecourceInfos(deviceCode,pointIds);
        //获取设备区域
        List<PassageRuleResourceInfo> areaRecourceInfos = passageRuleMapper.getAreaPassageRuleRecourceInfos(deviceCode,pointIds);
        // Rule ids bound directly to the given points of the device and those bound through their
        // areas are merged in a set, so each id appears once and the returned order is not
        // defined.
        Set<String> ruleIdSet = new HashSet<>();
        if(!CollectionUtils.isEmpty(pointRecourceInfos)){
            ruleIdSet.addAll(pointRecourceInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toSet()));
        }
        if(!CollectionUtils.isEmpty(areaRecourceInfos)){
            ruleIdSet.addAll(areaRecourceInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toSet()));
        }
        return new ArrayList<>(ruleIdSet);
    }

    @Override
    public List<String> getDevicePassageRuleRecourceInfoRuleIds(String deviceCode) {
        //获取设备终端点
        List<PassageRuleResourceInfo> pointRecourceInfos = passageRuleMapper.getPointPassageRuleRes(deviceCode,null);
        //获取设备区域
        List<PassageRuleResourceInfo> areaRecourceInfos = passageRuleMapper.getAreaPassageRuleRes(deviceCode,null);
        // Same set merge, querying by the device code alone.
        Set<String> ruleIdSet = new HashSet<>();
        if(!CollectionUtils.isEmpty(pointRecourceInfos)){
            ruleIdSet.addAll(pointRecourceInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toSet()));
        }
        if(!CollectionUtils.isEmpty(areaRecourceInfos)){
            ruleIdSet.addAll(areaRecourceInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toSet()));
        }
        return new ArrayList<>(ruleIdSet);
    }

    @Override
    public List<String> getPointPassageRuleRecourceInfoRuleIds(String pointId) {
        //获取设备终端点
        List<PassageRuleResourceInfo> pointRecourceInfos = passageRuleMapper.getPointPassageRuleRes(null,pointId);
        //获取设备区域
        List<PassageRuleResourceInfo> areaRecourceInfos = passageRuleMapper.getAreaPassageRuleRes(null,pointId);
        // Same set merge, querying by the point id alone.
        Set<String> ruleIdSet = new HashSet<>();
        if(!CollectionUtils.isEmpty(pointRecourceInfos)){
            ruleIdSet.addAll(pointRecourceInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toSet()));
        }
        if(!CollectionUtils.isEmpty(areaRecourceInfos)){
            ruleIdSet.addAll(areaRecourceInfos.stream().map(PassageRuleResourceInfo::getRuleId).collect(Collectors.toSet()));
        }
        return new ArrayList<>(ruleIdSet);
    }

    @Override
    public List<String> getPassageRuleResourceCodesWithRuleIds(List<String> ruleIds, String resourceType) {
        // Empty input returns a new empty list without a query, as does an empty result.
        if(CollectionUtils.isEmpty(ruleIds)){
            return new ArrayList<>();
        }
        List<PassageRuleResourceInfo> resourceInfos = passageRuleMapper.getPassgeRuleRecourceInfosWithRuleIds(ruleIds,resourceType);
        if(CollectionUtils.isEmpty(resourceInfos)){
            return new ArrayList<>();
        }
        // Codes are not de-duplicated, so a resource bound to several of the rules appears once
        // per rule.
        return resourceInfos.stream().map(PassageRuleResourceInfo::getResourceCode).collect(Collectors.toList());
    }

    @Override
    public Set<String> getPersonIdsWithRuleInfos(List<PassageRuleInfo> ruleInfos) {
        // Persons are merged across all given rules into one set: direct person ids plus the
        // persons of each rule's organisations.
        Set<String> dbPersonIdSet = new HashSet<>();
        for (PassageRuleInfo ruleInfo : ruleInfos) {
            //查询该规则下组织下面的人员
            if (!CollectionUtils.isEmpty(ruleInfo.getOrgs())) {
                List<String> personIds = personService.getPersonIdsByOrgCodes(ruleInfo.getOrgs().stream().map(OrgCodeNameInfo::getOrgCode).collect(Collectors.toList()));
                if (!CollectionUtils.isEmpty(personIds)) {
                    dbPersonIdSet.addAll(personIds);
                }
            }

            //查询该规则下的人员
            if (!CollectionUtils.isEmpty(ruleInfo.getPersonIds())) {
                dbPersonIdSet.addAll(ruleInfo.getPersonIds());
            }

        }

        return dbPersonIdSet;
    }

    @Override
    public int batchDeletePassageResourceInfoWithParams(List<String> resourceCodes, String resourceType, List<String> ruleIds) {
        return passageRuleMapper.batchDeletePassageResourceInfoWithParams(resourceCodes, resourceType, ruleIds);
    }

    @Override
    public Long saveBasePassageRule(PassageRuleXo passageRuleXo) {
        // Saves the base row, with needAuthority true, and the resource rows in one transaction,
        // without any authority task or cache update.
        Long results = 0L;
        //创建事物管理器
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        // REQUIRED joins a caller's transaction if there is one.
        definition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        TransactionStatus transactionStatus = transactionManager.getTransaction(definition);

        try {
            Long ruleId = savePassageRuleBaseInfo(passageRuleXo, true, System.currentTimeMillis());
            savePassageRuleResourceInfo(passageRuleXo);

            //事物提交
            transactionManager.commit(transactionStatus);
            results = ruleId;
        } catch (Exception e) {
            //事物回滚
            transactionManager.rollback(transactionStatus);
            // A failure is rolled back, logged and not rethrown, so the method returns 0 instead
            // of throwing.
            logger.error(e.getMessage());
        }
        return results;
    }

    @Override
    public void updateBasePassageRule(String ruleId, PassageRuleXo passageRuleXo, PassageRuleInfo dbRuleInfo) {
        //创建事物管理器
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        // Same writes as saveBasePassageRule for an edit, with the path id set on the request
        // first.
        definition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        TransactionStatus transactionStatus = transactionManager.getTransaction(definition);

        try {
            passageRuleXo.setRuleId(ruleId);
            updatePassageRuleBaseInfo(passageRuleXo, true, System.currentTimeMillis());
            savePassageRuleResourceInfo(passageRuleXo);
            //事物提交
            transactionManager.commit(transactionStatus);
        } catch (Exception e) {
            //事物回滚
            transactionManager.rollback(transactionStatus);
            logger.error(e.getMessage());
            // Unlike the save, a failure here is rethrown after rollback.
            throw e;
        }
    }

    @Override
    public void deleteBasePassageRule(List<PassageRuleInfo> dbRuleInfos) {
        //创建事物管理器
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition();
        // REQUIRES_NEW, with resource rows deleted before base rows; a failure is rolled back and
        // only logged, so the caller is not told. The rule-info cache is not updated by this
        // method.
        definition.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        TransactionStatus transactionStatus = transactionManager.getTransaction(definition);

        try {
            passageRuleMapper.batchDeletePassageResourceInfoWithRuleIds(dbRuleInfos.stream().map(e -> String.valueOf(e.getRuleId())).collect(Collectors.toList()));
            passageRuleMapper.batchDeletePassageRuleBaseInfo(dbRuleInfos.stream().map(e -> String.valueOf(e.getRuleId())).collect(Collectors.toList()));
            //事物提交
            transactionManager.commit(transactionStatus);
        } catch (Exception e) {
            //事物回滚
            transactionManager.rollback(transactionStatus);
            logger.error(e.getMessage());
        }
    }

    @Override
    public List<PointReader> getPointAndReaderDetail(String deviceCode) {

        // One PointReader per access-control channel of the device, in the order the DAO returns
        // them.
        List<AccessControlChannel> accessControlChannels = accessControlChannelDao.getAccessControlChannels(deviceCode);
        Device device = deviceService.getByDeviceCode(deviceCode);
        List<PointReader> pointReaderList = new ArrayList<>();

        String lastChannelId = null;
        for (AccessControlChannel accessControlChannel : accessControlChannels) {
            String channelId = accessControlChannel.getChannelId();
            Cache cache = CacheManager.getInstance().getCache(CacheName.CHANID_DOORCONFIG_CACHE);
            DoorConfig db_doorConfig = (DoorConfig) cache.get(channelId);
            // The door config comes from the channel cache, and is fetched from the device only
            // when the cache has none and the device's online status is 1.
            if (null == db_doorConfig && device.getOnlineStatus() == 1) {
                db_doorConfig = AccessControlACDGServiceInvoker.getInstance().fetchDoorConfig(
                        accessControlChannel.getDeviceCode(), accessControlChannel.getChannelSeq(), device);
            }
            //此处point表和accessControlChannel 关联
            Point point = pointDao.getPointByChannelId(channelId);
            // When no door config is available, the reader state falls back to 1 for a channel
            // that repeats the previous channel id and to 0 otherwise; with a config, its
            // reader1State is used. For example, channels c1, c1, c2 without configs give 0, 1, 0.
            Boolean sameLastChn = null != lastChannelId && channelId.equals(lastChannelId);
            // The channel's reader ids are stored as a comma-separated string and converted to
            // integers.
            List<Integer> readIdList = EnhancedStringUtils.toListForCommarSeperatedStr(accessControlChannel.getReadId(), Integer.class);
            PointReader pointReader = new PointReader(point, readIdList,db_doorConfig == null ?  (sameLastChn ? 1 : 0) : db_doorConfig.getReader1State());
            pointReaderList.add(pointReader);
            lastChannelId = accessControlChannel.getChannelId();
        }

        return pointReaderList;
    }

    @Override
    public List<ReaderDetail> getPointAndReaderDetailByChannel(String channelId,String readerId,Device device) {
        // channelId is split on '$': part 0 is used as the device code and part 3 as the channel
        // sequence, so it needs at least four parts.
        String arg[] = channelId.split("\\$");
        String deviceCode = arg[0];
        String channelSeq = arg[3];

        Cache cache = CacheManager.getInstance().getCache(CacheName.CHANID_DOORCONFIG_CACHE);
        DoorConfig db_doorConfig = (DoorConfig) cache.get(channelId);
        // Same cache-then-device lookup as getPointAndReaderDetail; the passed device supplies the
        // online status.
        if (null == db_doorConfig && device.getOnlineStatus() == 1) {
            db_doorConfig = AccessControlACDGServiceInvoker.getInstance().fetchDoorConfig(
                    deviceCode,Integer.parseInt(channelSeq), device);
        }

        List<Integer> readerIdList = EnhancedStringUtils.toListForCommarSeperatedStr(readerId, Integer.class);
        // With no door config the direction defaults to 0.
        Integer direction = null != db_doorConfig ? db_doorConfig.getReader1State() : 0;
        List<ReaderDetail> readerDetails = new ArrayList<>();
        for (int i = 0; i < readerIdList.size(); i++) {
            ReaderDetail readerDetail = new ReaderDetail();
            readerDetail.setReaderId(String.valueOf(readerIdList.get(i)));
            // The first reader gets "0" when the direction is 0 and "1" otherwise, and every later
            // reader gets the opposite. For example, direction 1 and readers "3,4" give reader 3
            // "1" and reader 4 "0".
            readerDetail.setDirection(i == 0 ? (direction == 0 ? "0" : "1") : (direction == 0 ? "1" : "0"));
            readerDetails.add(readerDetail);
        }
        return  readerDetails;
    }

    /**
     * 判断规则是否需要下发权限
     *
     * @param dbRuleInfo         数据库中的权限详情
     * @param passageRuleXo      前端传过来的详情
     * @param totalAuthorityFlag 全量下发标志位
     * @return true:需要下发权限 false：无需下发权限
     */
    @Override
    public boolean needUpdateAuthority(PassageRuleInfo dbRuleInfo, PassageRuleXo passageRuleXo, AtomicBoolean totalAuthorityFlag) {
        // Builds the rule twice, before from dbRuleInfo and after from the request, each as a
        // person set and a point set, plus the time template and holiday plan ids with blank
        // values kept as null.
        boolean flag = false;

        String dbTimeTemplateId = null;
        String dbHolidayPlanId = null;
        //数据库中的人员信息
        Set<String> dbPersonIdSet = new HashSet<>();
        //数据库中的门信息
        Set<String> dbPointIdSet = new HashSet<>();

        String timeTemplateId = null;
        String holidayPlanId = null;
        //编辑后的人员信息
        Set<String> personIdSet = new HashSet<>();
        //编辑后的门信息
        Set<String> pointIdSet = new HashSet<>();
        // Collects points from both sides and becomes dbRuleInfo's changed point ids, which the
        // update path issues authority to.
        Set<String> preciseControlPointIds = new HashSet<>();

        //处理规则的有效时间
        if (!StringUtil.isBlank(dbRuleInfo.getTimeTemplateId())) {
            dbTimeTemplateId = dbRuleInfo.getTimeTemplateId();
        }

        if (!StringUtil.isBlank(dbRuleInfo.getHolidayPlanId())) {
            dbHolidayPlanId = dbRuleInfo.getHolidayPlanId();
        }

        //原有的人员信息
        if (!CollectionUtils.isEmpty(dbRuleInfo.getPersonIds())) {
            dbPersonIdSet.addAll(dbRuleInfo.getPersonIds());
        }

        if (!CollectionUtils.isEmpty(dbRuleInfo.getOrgs())) {
            List<String> dbOrgCodes = dbRuleInfo.getOrgs().stream().map(OrgCodeNameInfo::getOrgCode).collect(Collectors.toList());
            List<String> orgPersonIds = personService.getPersonIdsByOrgCodes(dbOrgCodes);
            if (!CollectionUtils.isEmpty(orgPersonIds)) {
                dbPersonIdSet.addAll(orgPersonIds);
            }
        }

        //处理门信息
        if (!CollectionUtils.isEmpty(dbRuleInfo.getPointIds())) {
            List<String> dbPointIds = dbRuleInfo.getPointIds().stream().map(PointIdChannelIdSimpleInfo::getPointId).collect(Collectors.toList());
            dbPointIdSet.addAll(dbPointIds);
            preciseControlPointIds.addAll(dbPointIds);
        }

        if (!CollectionUtils.isEmpty(dbRuleInfo.getAreas())) {
            List<String> dbAreaCodes = dbRuleInfo.getAreas().stream().map(AreaSimpleInfo::getAreaCode).collect(Collectors.toList());
            // Stored area points use the stored rule's point type, while the edited area points
            // below use the request's point type, so a change of type shows up as a point
            // difference.
            List<String> dbAreaPointIds = pointDao.getPointIdsByAreaCodes(dbAreaCodes, String.valueOf(dbRuleInfo.getPointType()));
            if (!CollectionUtils.isEmpty(dbAreaPointIds)) {
                dbPointIdSet.addAll(dbAreaPointIds);
                preciseControlPointIds.addAll(dbAreaPointIds);
            }
        }

        //编辑后的时间及时间模板
        if (passageRuleXo.getEffectiveTimeInfo() != null) {
            // A missing effective-time block leaves both edited ids null, which counts as a change
            // when the stored rule had them.
            PassageRuleEffectiveTimeInfo timeInfo = passageRuleXo.getEffectiveTimeInfo();
            if (!StringUtil.isBlank(timeInfo.getTimeTemplateId())) {
                timeTemplateId = timeInfo.getTimeTemplateId();
            }
            if (!StringUtil.isBlank(timeInfo.getHolidayPlanId())) {
                holidayPlanId = timeInfo.getHolidayPlanId();
            }
        }

        //编辑后的人员信息
        if (passageRuleXo.getPersonInfo() != null) {
            PassageRulePersonInfo personInfo = passageRuleXo.getPersonInfo();
            if (!CollectionUtils.isEmpty(personInfo.getPersonIds())) {
                personIdSet.addAll(personInfo.getPersonIds());
            }
            if (!CollectionUtils.isEmpty(personInfo.getPersonOrgs())) {
                List<String> orgCodes = personInfo.getPersonOrgs();
                List<String> orgPersonIds = personService.getPersonIdsByOrgCodes(orgCodes);
                if (!CollectionUtils.isEmpty(orgPersonIds)) {
                    personIdSet.addAll(orgPersonIds);
                }
            }
        }

        //编辑后的门信息
        if (passageRuleXo.getPointInfo() != null) {
            PassageRuleControlPointInfo pointInfo = passageRuleXo.getPointInfo();
            if (!CollectionUtils.isEmpty(pointInfo.getAccessPointIds())) {
                pointIdSet.addAll(pointInfo.getAccessPointIds());
                preciseControlPointIds.addAll(pointInfo.getAccessPointIds());
            }

            if (!CollectionUtils.isEmpty(pointInfo.getLiftPoints())) {
                for (PassageRuleLiftPointInfo liftPointInfo : pointInfo.getLiftPoints()) {
                    if (!CollectionUtils.isEmpty(liftPointInfo.getPointIds())) {
                        pointIdSet.addAll(liftPointInfo.getPointIds());
                        preciseControlPointIds.addAll(liftPointInfo.getPointIds());
                    }
                }
            }

            if (!CollectionUtils.isEmpty(pointInfo.getAreaCodes())) {
                List<String> areaCodes = pointInfo.getAreaCodes();
                // Lift and direct access points both count as edited points; area points are
                // resolved with the request's point type.
                List<String> areaPointIds = pointDao.getPointIdsByAreaCodes(areaCodes, passageRuleXo.getPointType());
                if (!CollectionUtils.isEmpty(areaPointIds)) {
                    pointIdSet.addAll(areaPointIds);
                    preciseControlPointIds.addAll(areaPointIds);
                }
            }
        }
        //过滤三方门点及设备
        if (!CollectionUtils.isEmpty(dbPointIdSet)) {
            // All three point sets go through filterThirdPoint before comparison, so third-party
            // points never decide whether authority is needed.
            dbPointIdSet = pointDao.filterThirdPoint(dbPointIdSet);
        }

        if (!CollectionUtils.isEmpty(pointIdSet)) {
            pointIdSet = pointDao.filterThirdPoint(pointIdSet);
        }
        if(!CollectionUtils.isEmpty(preciseControlPointIds)){
            preciseControlPointIds = pointDao.filterThirdPoint(preciseControlPointIds);
        }
        // These writes change the caller's dbRuleInfo: the counts now describe the edited rule,
        // and the changed point ids hold the union of old and new points.
        dbRuleInfo.setPointCount(pointIdSet.size());
        dbRuleInfo.setPersonCount(personIdSet.size());
        dbRuleInfo.setChangedePointIds(preciseControlPointIds);
        //有效时间、有效时间模板有变化，则进入下面的流程
        if ((StringUtil.isBlank(dbTimeTemplateId)
                && !StringUtil.isBlank(timeTemplateId))
                || (!StringUtil.isBlank(dbTimeTemplateId)
                && ((StringUtil.isBlank(timeTemplateId))
                || (!StringUtil.isBlank(timeTemplateId)
                && !dbTimeTemplateId.equals(timeTemplateId))))
                || (StringUtil.isBlank(dbHolidayPlanId) && !StringUtil.isBlank(holidayPlanId))
                || !StringUtil.isBlank(dbHolidayPlanId)
                && ((StringUtil.isBlank(holidayPlanId)
                || (!StringUtil.isBlank(holidayPlanId)
                && !dbHolidayPlanId.equals(holidayPlanId))))
        ) {
            // Reached when the time template or the holiday plan changed in any way: added,
            // removed or replaced by a different id. For example, stored template 5 with no
            // holiday plan, edited to template 5 with holiday plan 3, sets the flag.
            totalAuthorityFlag.set(true);
        }

        //判断逻辑：
        //1、如之前人员或者门为空，而编辑后人员和门都不为空，则需要下发权限
        if (((CollectionUtils.isEmpty(dbPersonIdSet) && CollectionUtils.isEmpty(dbPointIdSet))
                || (CollectionUtils.isEmpty(dbPersonIdSet) && !CollectionUtils.isEmpty(dbPointIdSet))
                || (!CollectionUtils.isEmpty(dbPersonIdSet) && CollectionUtils.isEmpty(dbPointIdSet)))
                && !CollectionUtils.isEmpty(personIdSet) && !CollectionUtils.isEmpty(pointIdSet)) {
            // Reached when the stored rule lacked persons, points or both, and the edited rule has
            // both.
            flag = true;
        }

        //2、如果编辑前人员和门都不为空，才需要走下面的逻辑
        if (!CollectionUtils.isEmpty(dbPersonIdSet) && !CollectionUtils.isEmpty(dbPointIdSet)) {
            //1、如果编辑后人员和门也无选中，则需要删除人员和门的所有关系，当然也需要下发权限
            if (CollectionUtils.isEmpty(personIdSet) || CollectionUtils.isEmpty(pointIdSet)
                    || (!CollectionUtils.isEmpty(personIdSet) && (personIdSet.size() != dbPersonIdSet.size() || !dbPersonIdSet.containsAll(personIdSet)))
                    || (!CollectionUtils.isEmpty(pointIdSet) && (pointIdSet.size() != dbPointIdSet.size() || !dbPointIdSet.containsAll(pointIdSet)))
            ) {
                // Reached when the rule had both persons and points before and, after the edit, a
                // side is empty or either set changed. Sizes are compared as well as containsAll,
                // because {a, b} contains all of {a} yet differs from it.
                flag = true;
            }

            //处理全量下发的逻辑，时间和门的选择出现变动则进行权限的删除及下发
            if (totalAuthorityFlag.get()) {
                // A time template or holiday plan change alone also needs authority, but only for
                // a rule that already had persons and points.
                flag = true;
            }
        }

        //处理跨楼层的人员授权
        if(!flag){
            // Runs only when nothing else triggered authority, for a lift rule with stored direct
            // points and edited lift groups.
            if(2 == Integer.parseInt(passageRuleXo.getPointType()) && !CollectionUtils.isEmpty(dbRuleInfo.getPointIds())){
                List<PointIdChannelIdSimpleInfo> dbSimpleInfos = dbRuleInfo.getPointIds();
                if(passageRuleXo.getPointInfo() != null
                        && !CollectionUtils.isEmpty(passageRuleXo.getPointInfo().getLiftPoints())){
                    List<PassageRuleLiftPointInfo> liftPointInfos = passageRuleXo.getPointInfo().getLiftPoints();
                    for(PointIdChannelIdSimpleInfo info : dbSimpleInfos){
                        String pointId  = info.getPointId();
                        // Each stored point found in an edited lift group has its floors compared
                        // as trimmed strings; any difference needs authority and a full issue.
                        String  floors = info.getFloors().trim();
                        for (PassageRuleLiftPointInfo pointInfo : liftPointInfos){
                            if(pointInfo.getPointIds().contains(pointId)){
                                if(!floors.equals(pointInfo.getFloors().trim())){
                                    flag = true;
                                    //楼层出现变动则进行全量下发
                                    totalAuthorityFlag.set(true);
                                    // break only leaves the inner loop over lift groups, so later
                                    // stored points are still visited, though the result is
                                    // already set.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // True means the update path must take the busy marker and build a task.
        return flag;
    }

    /**
     * 校验新增权限规则的入参
     *
     * @param passageRuleXo 入参
     * @return 0:校验通过 其他:校验不通过的错误码
     */
    @Override
    public int validateAddRuleXo(PassageRuleXo passageRuleXo, PassageRuleInfo passageRuleInfo, Set<String> notIssuePersonNames) {
        // Serves create and edit: passageRuleInfo is null on create and the stored rule on edit,
        // which exempts the edit from the rule-count cap, the global counts and a name clash with
        // itself. Checks run in order and the first failure's code is returned.
        int validatedResult = 0;
        // A time template id is mandatory; a holiday plan is optional.
        if (StringUtil.isBlank(passageRuleXo.getRuleName())
                || StringUtil.isBlank(passageRuleXo.getPointType())
                || StringUtil.isBlank(passageRuleXo.getRuleType())
                || passageRuleXo.getEffectiveTimeInfo() == null
                || (passageRuleXo.getEffectiveTimeInfo() != null
                && StringUtil.isBlank(passageRuleXo.getEffectiveTimeInfo().getTimeTemplateId()))
        ) {
            return ReturnCode.PASSAGE_RULE_REQUIRED_PARAMETER_ERROR.getCode();
        }

        String timeTemplateIdString = passageRuleXo.getEffectiveTimeInfo().getTimeTemplateId();
        Cache timeTemplateCache = CacheManager.getInstance().getCache(CacheName.TIME_TEMPLATE_INFO);
        // The time template is accepted when the template-info cache has a name for the id;
        // otherwise it must exist in the database, and only then is the id parsed as a long.
        String timeTemplateName = (String) timeTemplateCache.get(timeTemplateIdString);
        if (StringUtil.isBlank(timeTemplateName)) {
            TimeTemplate template = templatePositionDao.findTemplateByTemplateId(Long.parseLong(passageRuleXo.getEffectiveTimeInfo().getTimeTemplateId()));
            if (null == template) {
                return ReturnCode.TIME_TEMPLATE_NOT_EXIST_ERROR.getCode();
            }
        }

        //判断假日方案时间模板id是否合规
        if (passageRuleXo.getEffectiveTimeInfo() != null && !StringUtil.isBlank(passageRuleXo.getEffectiveTimeInfo().getHolidayPlanId())) {
            String holidayPlanId = passageRuleXo.getEffectiveTimeInfo().getHolidayPlanId();
            Cache holidayPlanCache = CacheManager.getInstance().getCache(CacheName.HOLIDAY_GROUP_ID_GROUP);
            // The holiday plan is checked only against the holiday-group cache; a plan missing
            // from the cache is treated as not existing.
            HolidayGroupDto holidayGroupDto = (HolidayGroupDto) holidayPlanCache.get(holidayPlanId);
            //缓存中不存在则视为假日方案不存在
            if (holidayGroupDto == null) {
                return ReturnCode.HOLIDAY_PLAN_NOT_EXIST.getCode();
            }
        }

        // The rule-count cap applies on Linux, and on Windows only when
        // ProductTypeEnum.isDssExpress() is true.
        if ((Platform.isWindows() && ProductTypeEnum.isDssExpress()) || Platform.isLinux()) {
            if (passageRuleInfo == null) {
                //不允许创建超过规则配置的权限数量
                List<PassageRuleInfo> existRuleInfos = passageRuleMapper.getAllRuleInfos();
                // Counts every stored rule and refuses a new one once the count reaches the limit
                // from brmsClient.
                if (!CollectionUtils.isEmpty(existRuleInfos) && existRuleInfos.size() >= brmsClient.getPassageRuleMaxCount()) {
                    return ReturnCode.PASSAGE_RULE_COUNT_OVER_MAX.getCode();
                }
            }

        }

        //入参校验

        //人员
        if (passageRuleXo.getPersonInfo() != null && !CollectionUtils.isEmpty(passageRuleXo.getPersonInfo().getPersonIds())) {
            // At most 1000 direct person ids are accepted; the count is taken before
            // de-duplication, so repeated ids count too.
            int count = passageRuleXo.getPersonInfo().getPersonIds().size();
            if (count > 1000) {
                return ReturnCode.RULE_DIRECT_BINDING_PERSON_COUNT_MAX.getCode();
            }
        }


        //组织机构
        if (passageRuleXo.getPersonInfo() != null && !CollectionUtils.isEmpty(passageRuleXo.getPersonInfo().getPersonOrgs())) {
            // At most 100 organisation codes, counted before de-duplication; this returns a
            // constant from Constants rather than a ReturnCode.
            int count = passageRuleXo.getPersonInfo().getPersonOrgs().size();
            if (count > 100) {
                return Constants.RULE_BINDING_ORG_COUNT_MAX;
            }
        }

        /*
         * 规则名称查重
         * step1:先校验缓存中的规则名称
         * step2:再校验db中的规则名称
         */
        Cache ruleNameCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_NAME_CACHE);
        // Name uniqueness is checked twice, first against the cached name list and then against
        // the database.
        if (!ruleNameCache.isEmpty()) {
            List<String> nameList = ((RuleNameList) ruleNameCache.get(CacheName.PASSAGE_RULE_NAME_CACHE.getName())).getRuleNameList();
            if (passageRuleInfo != null) {
                //如果是编辑，则过滤当前规则名称重名校验
                nameList.remove(passageRuleInfo.getRuleName());
            }
            if (nameList.contains(passageRuleXo.getRuleName())) {
                return ReturnCode.PASSAGE_RULE_NAME_EXIST.getCode();
            }
        }
        //从db中获取规则名称进行校验
        List<String> ruleNames = passageRuleMapper.getRuleNames();
        // On edit the rule's current name is removed from the list, so keeping the same name is
        // not a clash.
        if (passageRuleInfo != null) {
            ruleNames.remove(passageRuleInfo.getRuleName());
        }
        if (ruleNames.contains(passageRuleXo.getRuleName())) {
            return ReturnCode.PASSAGE_RULE_NAME_EXIST.getCode();
        }


        //需要对每个规则下的人员以set进行去重:直接绑定的人员+组织绑定下的人员
        Set<String> personIdSet = new HashSet<>();
        if (passageRuleXo.getPersonInfo() != null) {
            PassageRulePersonInfo personInfo = passageRuleXo.getPersonInfo();

            //直接绑定的人员（普通人员/尊贵人员/巡检人员）
            if (!CollectionUtils.isEmpty(personInfo.getPersonIds())) {
                //个人信息去重
                Set<String> dbPersonIdSet = new HashSet<>(personInfo.getPersonIds());
                // Existence is checked on distinct ids: isPersonExist must count exactly as many
                // persons as there are distinct ids. For example, [a, a, b] is checked as 2 ids.
                List<String> dbPersonIds = new ArrayList<>(dbPersonIdSet);
                int count = personDao.isPersonExist(dbPersonIds);
                if (count != dbPersonIds.size()) {
                    return ReturnCode.PART_OF_PERSON_NOT_EXIST.getCode();
                }
                personIdSet.addAll(personInfo.getPersonIds());
            }

            if (!CollectionUtils.isEmpty(personInfo.getPersonOrgs())) {
                List<String> orgCodes = personInfo.getPersonOrgs();
                //进行逻辑存在校验
                Set<String> orgCodeSet = new HashSet<>(personInfo.getPersonOrgs());
                List<String> dbOrgCodes = new ArrayList<>(orgCodeSet);
                // Organisation codes are checked the same way before their persons are resolved.
                int count = personOrganizationDao.isOrgExist(dbOrgCodes);
                if (count != dbOrgCodes.size()) {
                    return ReturnCode.PART_OF_ORG_IN_RULE_NOT_EXIST.getCode();
                }
                // The person set for the caps below holds direct persons plus every person of the
                // chosen organisations.
                List<String> orgPersonIds = personService.getPersonIdsByOrgCodes(orgCodes);
                if (!CollectionUtils.isEmpty(orgPersonIds)) {
                    personIdSet.addAll(orgPersonIds);
                }
            }

            /*
             * 人员超出maxCount限制，不允许保存配置
             */
            //所有权限的人员要去重
            if (String.valueOf(1).equals(passageRuleXo.getPointType())) {
                // The door cap (point type 1) counts distinct persons across all door rules,
                // resolving stored organisations into persons here, with this rule's persons
                // added. On edit the rule's own stored persons are already in the set, so the
                // union does not count them twice.
                Set<String> prePersonIdSet = new HashSet<>();
                List<String> personIdList = passageRuleMapper.getPersonIdsWithPointType(String.valueOf(1));
                List<String> orgCodeList = passageRuleMapper.getOrgCodesWithPointType(String.valueOf(1));
                if (!CollectionUtils.isEmpty(orgCodeList)) {
                    List<String> orgPersonIdList = personService.getPersonIdsByOrgCodes(orgCodeList);
                    if (!CollectionUtils.isEmpty(orgPersonIdList)) {
                        prePersonIdSet.addAll(orgPersonIdList);
                    }
                }

                if (!CollectionUtils.isEmpty(personIdList)) {
                    prePersonIdSet.addAll(personIdList);
                }

                if (!CollectionUtils.isEmpty(personIdSet)) {
                    prePersonIdSet.addAll(personIdSet);
                }
                // Refused only when the union exceeds the limit; equal to the limit is allowed.
                if (prePersonIdSet.size() > brmsClient.getPassageRuleDoorPersonMaxCount()) {
                    return ReturnCode.PASSAGE_RULE_DOOR_PERSON_MAX_COUNT.getCode();
                }
            } else {
                //不允许配置超过规则配置的电梯权限的数量
                Set<String> prePersonIdSet = new HashSet<>();
                // Any point type other than 1 falls under the lift cap, which reads organisation
                // persons directly from the mapper.
                List<String> personIdList = passageRuleMapper.getPersonIdsWithPointType(String.valueOf(2));
                List<String> orgPersonIdList = passageRuleMapper.getOrgPersonIdsWithPointType(String.valueOf(2));
                if (!CollectionUtils.isEmpty(personIdList)) {
                    prePersonIdSet.addAll(personIdList);
                }

                if (!CollectionUtils.isEmpty(orgPersonIdList)) {
                    prePersonIdSet.addAll(orgPersonIdList);
                }

                if (!CollectionUtils.isEmpty(personIdSet)) {
                    prePersonIdSet.addAll(personIdSet);
                }

                if (prePersonIdSet.size() > brmsClient.getPassageRuleLiftPersonMaxCount()) {
                    return ReturnCode.PASSAGE_RULE_LIFT_PERSON_MAX_COUNT.getCode();
                }
            }

            //判断是否有正在执行的批量删除人员任务，是否存在交叉的人员，如果有冲突，则返回错误码！
            if (!CollectionUtils.isEmpty(personIdSet)) {
                // Only checked when the rule binds at least one person.
                try {
                    lock.lock();
                    Cache batchDeletePersonTask = CacheManager.getInstance().getCache(CacheName.BATCH_DELETE_PERSON_TASK);
                    if (batchDeletePersonTask.get("batch_delete_person_ids") != null) {
                        // The cached id list is parsed from its printed form: spaces are stripped,
                        // the first and last characters dropped and the rest split on commas, so
                        // [p1, p2] becomes p1 and p2.
                        String deletePersonIdsString = batchDeletePersonTask.get("batch_delete_person_ids").toString().replaceAll(" ", "");
                        List<String> deletePersonIds = Arrays.asList(deletePersonIdsString.substring(1, deletePersonIdsString.length() - 1).split(","));
                        // Any overlap with this rule's persons refuses the save; a failure while
                        // parsing is only logged and validation continues.
                        boolean flag = Collections.disjoint(deletePersonIds, new ArrayList<>(personIdSet));
                        if (!flag) {
                            return ReturnCode.HAS_BATCH_DELETE_PERSON_TASK_RUNNING.getCode();
                        }
                    }
                } catch (Exception e) {
                    logger.error(e);
                } finally {
                    lock.unlock();
                }
            }
        }

        // Points are checked only when point info is present.
        Set<String> pointIdSet = new HashSet<>();
        if (passageRuleXo.getPointInfo() != null) {
            PassageRuleControlPointInfo pointInfo = passageRuleXo.getPointInfo();
            //直接绑定门点
            if (!CollectionUtils.isEmpty(pointInfo.getAccessPointIds())) {
                //门点去重
                Set<String> dbAccessPointIdSet = new HashSet<>(pointInfo.getAccessPointIds());
                List<String> dbAccessPointIds = new ArrayList<>(dbAccessPointIdSet);
                // Direct access points must exist with type 1, compared on distinct ids as for
                // persons.
                int count = pointDao.isPointExist(dbAccessPointIds, 1);
                if (count != dbAccessPointIds.size()) {
                    return ReturnCode.PART_OF_POINT_IN_RULE_NOT_EXIST.getCode();
                }
            }

            //直接绑定电梯楼层
            if (!CollectionUtils.isEmpty(pointInfo.getLiftPoints())) {
                List<PassageRuleLiftPointInfo> liftPointInfos = pointInfo.getLiftPoints();
                List<String> liftPointIds = new ArrayList<>();
                for (PassageRuleLiftPointInfo liftPointInfo : liftPointInfos) {
                    if (!CollectionUtils.isEmpty(liftPointInfo.getPointIds())) {
                        liftPointIds.addAll(liftPointInfo.getPointIds());
                    }
                }

                // Lift point ids from all groups are pooled and must exist with type 2.
                Set<String> dbLiftPointIdSet = new HashSet<>(liftPointIds);
                List<String> dbLiftPointIds = new ArrayList<>(dbLiftPointIdSet);
                int count = pointDao.isPointExist(dbLiftPointIds, 2);
                if (count != dbLiftPointIds.size()) {
                    return ReturnCode.PART_OF_POINT_IN_RULE_NOT_EXIST.getCode();
                }
            }

            //区域绑定
            if (!CollectionUtils.isEmpty(pointInfo.getAreaCodes())) {
                List<String> areaCodes = pointInfo.getAreaCodes();
                //区域去重
                Set<String> dbAreaCodeSet = new HashSet<>(areaCodes);
                List<String> dbAreaCodes = new ArrayList<>(dbAreaCodeSet);
                // Area codes must all exist, compared on distinct codes.
                int count = areaDao.isAreaExist(dbAreaCodes);
                if (count != dbAreaCodes.size()) {
                    return ReturnCode.PART_OF_AREA_IN_RULE_NOT_EXIST.getCode();
                }
            }

        }

        // First pass: rule type 1 needs nothing more. Types 2, 3, 4 and 8 need direct access
        // points, 5 also needs multi-card groups, 6 needs anti-passback route groups and 7 needs
        // inter-door-lock groups. The second pass relies on these being present.
        if (!String.valueOf(1).equals(passageRuleXo.getRuleType())) {
            // ruleType is parsed as an int, so a non-numeric rule type throws
            // NumberFormatException.
            switch (Integer.parseInt(passageRuleXo.getRuleType())) {
                case 2:
                case 3:
                case 4: //首卡开门
                case 8:
                    //必填普通门点
                    if (passageRuleXo.getPointInfo() == null
                            || (passageRuleXo.getPointInfo() != null && CollectionUtils.isEmpty(passageRuleXo.getPointInfo().getAccessPointIds()))) {
                        return ReturnCode.NOT_SELECT_POINT.getCode();
                    }
                    break;
                case 5: //多卡开门
                    //多卡开门必填普通门点
                    if (passageRuleXo.getPointInfo() == null
                            || (passageRuleXo.getPointInfo() != null && CollectionUtils.isEmpty(passageRuleXo.getPointInfo().getAccessPointIds()))) {
                        return ReturnCode.NOT_SELECT_POINT.getCode();
                    }

                    //多卡开门至少选择一个或多个组
                    if (passageRuleXo.getAdvancedOpenRuleInfo() == null
                            || CollectionUtils.isEmpty(passageRuleXo.getAdvancedOpenRuleInfo().getMultiCardPersonGroupInfo())) {
                        return ReturnCode.MULTICARD_GROUP_NOT_SELECTED_ERROR.getCode();
                    }
                    break;
                case 6: //反潜回
                    //反潜回必须配置分组
                    if (passageRuleXo.getAdvancedOpenRuleInfo() == null || (passageRuleXo.getAdvancedOpenRuleInfo() != null && CollectionUtils.isEmpty(passageRuleXo.getAdvancedOpenRuleInfo().getAntiPassBackRouteInfo()))) {
                        return ReturnCode.NOT_SELECT_POINT.getCode();
                    }
                    break;
                case 7: //门间互锁
                    if (passageRuleXo.getAdvancedOpenRuleInfo() == null || (passageRuleXo.getAdvancedOpenRuleInfo() != null && CollectionUtils.isEmpty(passageRuleXo.getAdvancedOpenRuleInfo().getInterDoorLockInfo()))) {
                        return ReturnCode.NOT_SELECT_POINT.getCode();
                    }
                    break;
                default:
                    break;
            }
        }


        if (!String.valueOf(1).equals(passageRuleXo.getRuleType())) {
            switch (Integer.parseInt(passageRuleXo.getRuleType())) {
                // Types 2, 3 and 8 only check access points: no duplicates within the request and
                // no point already used by another rule of the same type.
                case 2:
                case 3:
                case 8:
                    //门点不能重复
                    if (passageRuleXo.getPointInfo().getAccessPointIds().size() != passageRuleXo.getPointInfo().getAccessPointIds().stream().distinct().collect(Collectors.toList()).size()) {
                        // Duplicates are compared as given, so [10, 10] is refused here.
                        return ReturnCode.POINT_READER_REPEAT.getCode();
                    }

                    //门点冲突
                    List<String> existPointIds = passageRuleMapper.getPointIdWithRuleType(passageRuleXo.getRuleType(), null != passageRuleInfo ? String.valueOf(passageRuleInfo.getRuleId()) : null);
                    // On edit the rule's own id is passed to the mapper. For example, existing
                    // [10, 11] and requested [11, 12] clash on 11.
                    if (!CollectionUtils.isEmpty(existPointIds)) {
                        List<String> pointIds = passageRuleXo.getPointInfo().getAccessPointIds();
                        List<String> disjunctions = existPointIds.stream().filter(pointIds::contains).collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(disjunctions)) {
                            return ReturnCode.PART_OF_POINT_HAS_CONFIG_SAME_TYPE_RULE.getCode();
                        }
                    }
                    break;
                case 4: //首卡开门
                    //门点不能重复
                    if (passageRuleXo.getPointInfo().getAccessPointIds().size() != passageRuleXo.getPointInfo().getAccessPointIds().stream().distinct().collect(Collectors.toList()).size()) {
                        return ReturnCode.POINT_READER_REPEAT.getCode();
                    }
                    //门点冲突
                    List<String> existFirstPointIds = passageRuleMapper.getPointIdWithRuleType(passageRuleXo.getRuleType(), null != passageRuleInfo ? String.valueOf(passageRuleInfo.getRuleId()) : null);
                    if (!CollectionUtils.isEmpty(existFirstPointIds)) {
                        List<String> pointIds = passageRuleXo.getPointInfo().getAccessPointIds();
                        List<String> disjunctions = existFirstPointIds.stream().filter(pointIds::contains).collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(disjunctions)) {
                            return ReturnCode.PART_OF_POINT_HAS_CONFIG_SAME_TYPE_RULE.getCode();
                        }
                    }
                    // Persons bound directly to a first-card rule must all have the NORMAL access
                    // type.
                    if (null != passageRuleXo.getPersonInfo() && !CollectionUtils.isEmpty(passageRuleXo.getPersonInfo().getPersonIds())) {
                        List<Person> personList = personDao.pureFindByIds(passageRuleXo.getPersonInfo().getPersonIds());
                        // Persons are looked up by id, so ids that match no person are not checked
                        // here.
                        if (personList.stream().filter(e -> !PersonType.NORMAL.getPersonType().equals(e.getAccessType())).collect(Collectors.toList()).size() > 0) {
                            return ReturnCode.FIRST_CARD_PERSON_TYPE_ERROR.getCode();
                        }
                    }
                    //首卡开门人员需已有门点权限
                    Integer issuedReturnCode = checkPersonHasIssued(passageRuleXo, null, notIssuePersonNames);
                    // First-card persons must already hold authority on every requested point;
                    // checkPersonHasIssued gets no person set, so it reads the directly bound
                    // persons.
                    if (issuedReturnCode > 0) {
                        return issuedReturnCode;
                    }
                    break;
                case 5: //多卡开门
                    //门点不能重复
                    if (passageRuleXo.getPointInfo().getAccessPointIds().size() != passageRuleXo.getPointInfo().getAccessPointIds().stream().distinct().collect(Collectors.toList()).size()) {
                        return ReturnCode.POINT_READER_REPEAT.getCode();
                    }
                    //门点冲突
                    List<String> existMultiPointIds = passageRuleMapper.getPointIdWithRuleType(passageRuleXo.getRuleType(), null != passageRuleInfo ? String.valueOf(passageRuleInfo.getRuleId()) : null);
                    if (!CollectionUtils.isEmpty(existMultiPointIds)) {
                        List<String> pointIds = passageRuleXo.getPointInfo().getAccessPointIds();
                        List<String> disjunctions = existMultiPointIds.stream().filter(pointIds::contains).collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(disjunctions)) {
                            return ReturnCode.PART_OF_POINT_HAS_CONFIG_SAME_TYPE_RULE.getCode();
                        }
                    }

                    //多卡开门组合必须存在
                    Set<String> dbMuliCardGroupSet = passageRuleXo.getAdvancedOpenRuleInfo().getMultiCardPersonGroupInfo().stream().map(MultiCardPersonGroupInfo::getGroupId).collect(Collectors.toSet());
                    // Every selected multi-card group id must exist, compared on distinct ids.
                    List<String> dbMuliCardGroupIds = new ArrayList<>(dbMuliCardGroupSet);
                    // Group ids are compared as strings here but parsed as longs in
                    // checkMultiCardPersonRight.
                    int muliCount = personGroupService.countPersonGroupByIds(dbMuliCardGroupIds);
                    if (muliCount != dbMuliCardGroupIds.size()) {
                        return ReturnCode.PART_OF_PERSON_GROUP_IN_RULE_NOT_EXIST.getCode();
                    }
                    //多卡开门人员类型不能是尊贵人员和巡检人员
                    if (null != passageRuleXo.getPersonInfo() && !CollectionUtils.isEmpty(passageRuleXo.getPersonInfo().getPersonIds())) {
                        List<Person> personList = personDao.pureFindByIds(passageRuleXo.getPersonInfo().getPersonIds());
                        // Directly bound persons may be neither VIP nor PATROL.
                        if (personList.stream().filter(e -> PersonType.VIP.getPersonType().equals(e.getAccessType()) || PersonType.PATROL.getPersonType().equals(e.getAccessType())).collect(Collectors.toList()).size() > 0) {
                            return ReturnCode.MULTICARD_PERSON_TYPE_NOT_SUPPORT.getCode();
                        }
                    }
                    // Every member of the selected groups, not the directly bound persons, must
                    // already hold authority on the requested points.
                    Integer personRightReturnCode = checkMultiCardPersonRight(passageRuleXo, notIssuePersonNames);
                    if (personRightReturnCode > 0) {
                        return personRightReturnCode;
                    }
                    break;
                case 6: //反潜回
                    // The first pass already guarantees route groups; the else branch repeats that
                    // guard.
                    if (null != passageRuleXo.getAdvancedOpenRuleInfo() && !CollectionUtils.isEmpty(passageRuleXo.getAdvancedOpenRuleInfo().getAntiPassBackRouteInfo())) {
                        //单组内不能重复关联门，组间也不能重复
                        List<String> readerIdList = passageRuleXo.getAdvancedOpenRuleInfo().getAntiPassBackRouteInfo().stream().map(AntiPassBackRouteGroup::getReaderIds).flatMap(Collection::stream).collect(Collectors.toList());
                        // Reader ids must be unique across all route groups.
                        if (readerIdList.size() != readerIdList.stream().distinct().collect(Collectors.toList()).size()) {
                            return ReturnCode.POINT_READER_REPEAT.getCode();
                        }

                        // Each group must hold at least one reader.
                        for (AntiPassBackRouteGroup antiPassBackRouteGroup : passageRuleXo.getAdvancedOpenRuleInfo().getAntiPassBackRouteInfo()) {
                            if (CollectionUtils.isEmpty(antiPassBackRouteGroup.getReaderIds())) {
                                return ReturnCode.PARAMETER_ILLEGAL.getCode();
                            }
                        }

                        // The reset time must lie between 5 and 1440 inclusive.
                        if (NumberUtils.toInt(passageRuleXo.getResetTime()) < 5 || NumberUtils.toInt(passageRuleXo.getResetTime()) > 1440) {
                            return ReturnCode.GLOBAL_ANTIPASS_RESTTIME_OVER_LIMIT.getCode();
                        }

                        //反潜回关联的门点必须存在
                        Set<String> dbAccessPointIdSet = passageRuleXo.getAdvancedOpenRuleInfo().getAntiPassBackRouteInfo().stream().map(AntiPassBackRouteGroup::getReaderIds).flatMap(Collection::stream).map((e) -> e.split("_")[0]).collect(Collectors.toSet());
                        // A reader id carries its point id before the first underscore, so 12_1
                        // refers to point 12; those points must exist as type 1.
                        List<String> dbAccessPointIds = new ArrayList<>(dbAccessPointIdSet);
                        int count = pointDao.isPointExist(dbAccessPointIds, 1);
                        if (count != dbAccessPointIds.size()) {
                            return ReturnCode.PART_OF_POINT_IN_RULE_NOT_EXIST.getCode();
                        }
                        //至少2个组
                        if (passageRuleXo.getAdvancedOpenRuleInfo().getAntiPassBackRouteInfo().size() < ANTIPASS_GROUP_MIN) {
                            // At least 2 route groups are required.
                            return ReturnCode.ANTIPASS_GROUP_LIMIT.getCode();
                        }

                        //全局反潜回数量限制
                        if (String.valueOf(6).equals(passageRuleXo.getRuleType()) && "2".equals(passageRuleXo.getAntiPassBackMode())) {
                            // Mode 2 is checked as global: a new rule is refused once 16 global
                            // anti-passback rules exist.
                            if (null == passageRuleInfo && antiPassBackDao.countGlobalAntiPass() >= GLOBAL_ANTIPASS_MAX) {
                                return ReturnCode.GLOBAL_ANTI_PASS_BACK_OVER_LIMIT.getCode();
                            }

                            //全局反潜回分组数及每组门点数限制
                            if (checkGlobalAntiPassGroupMax(passageRuleXo)) {
                                // Global groups are also capped at 4 groups and 4 readers per
                                // group.
                                return ReturnCode.GLOBAL_ANTI_PASS_BACK_GROUPS_OVER_LIMIT.getCode();
                            }

                        } else {
                            //本地反潜回最多2个分组
                            if (passageRuleXo.getAdvancedOpenRuleInfo().getAntiPassBackRouteInfo().size() > 2) {
                                // Any other mode is checked as local, with at most 2 groups and
                                // one anti-passback rule per device.
                                return ReturnCode.LOCAL_ANTI_PASS_BACK_OVER_LIMIT.getCode();
                            }

                            //校验当前设备是否已存在反潜回规则
                            List<String> readerIds = new ArrayList<>();
                            // Readers of all groups are pooled to find the device.
                            for (AntiPassBackRouteGroup antiPassBackRouteGroup : passageRuleXo.getAdvancedOpenRuleInfo().getAntiPassBackRouteInfo()) {
                                readerIds.addAll(antiPassBackRouteGroup.getReaderIds());
                            }
                            // On edit, the stored anti-passback record of this rule gives the
                            // device it used before.
                            String oldDeviceCode = null;
                            if (null != passageRuleInfo) {
                                Long antiPassId = relationMapper.getRuleByRuleId(passageRuleInfo.getRuleId(), 6);
                                AntiPassBack antiPassBack = antiPassBackDao.getById(antiPassId);
                                oldDeviceCode = antiPassBack.getDeviceCode();

                            }
                            // The device is taken from the reader points; when none of them has a
                            // channel the code is Device_Not_Exist.
                            String deviceCode = convertPointReader2DevCode(readerIds);
                            if (StringUtil.isEmpty(deviceCode)) {
                                return ReturnCode.Device_Not_Exist.getCode();
                            }

                            //非编辑，或者编辑时验证设备编号改变的场景需要判断
                            if (!StringUtil.isEmpty(oldDeviceCode) && (StringUtil.isNotEmpty(oldDeviceCode) && oldDeviceCode.equals(deviceCode))) {
                                // An edit that keeps the same device ends the check here; a new
                                // rule or a device change must find no existing anti-passback on
                                // the target device.
                                break;
                            }

                            // Any anti-passback record already on the device refuses the save.
                            List<AntiPassBack> antiPassBackList = antiPassBackDao.findByDeviceCode(deviceCode);
                            if (!CollectionUtils.isEmpty(antiPassBackList) && antiPassBackList.size() > 0) {
                                return ReturnCode.DEVICE_HAS_CONFIG_SAME_TYPE_RULE.getCode();
                            }
                        }
                    } else {
                        return ReturnCode.NOT_SELECT_POINT.getCode();
                    }
                    break;
                case 7: //门间互锁
                    if (null != passageRuleXo.getAdvancedOpenRuleInfo() && !CollectionUtils.isEmpty(passageRuleXo.getAdvancedOpenRuleInfo().getInterDoorLockInfo())) {
                        //组内及组间不能重复关联门
                        List<String> collect = passageRuleXo.getAdvancedOpenRuleInfo().getInterDoorLockInfo().stream().map(InterDoorLockGroup::getPointIds).flatMap(Collection::stream).collect(Collectors.toList());
                        // Point ids must be unique within and across lock groups.
                        if (collect.size() != collect.stream().distinct().collect(Collectors.toList()).size()) {
                            return ReturnCode.POINT_READER_REPEAT.getCode();
                        }

                        //互锁门点必须存在
                        Set<String> pointIdList = new HashSet<>();
                        // Lock points of all groups are pooled and must exist as type 1 points.
                        for (InterDoorLockGroup group : passageRuleXo.getAdvancedOpenRuleInfo().getInterDoorLockInfo()) {
                            pointIdList.addAll(group.getPointIds());
                        }
                        List<String> dbInterDoorPointIds = new ArrayList<>(pointIdList);
                        int dbInterDoorcount = pointDao.isPointExist(dbInterDoorPointIds, 1);
                        if (dbInterDoorcount != dbInterDoorPointIds.size()) {
                            return ReturnCode.PART_OF_POINT_IN_RULE_NOT_EXIST.getCode();
                        }

                        //全局互锁数量限制
                        if (String.valueOf(7).equals(passageRuleXo.getRuleType())
                                && ("2".equals(passageRuleXo.getLockType()) || "3".equals(passageRuleXo.getLockType()))) {
                            // Lock types 2 and 3 are checked as global: a new rule is refused once
                            // 16 global interlocks exist, reusing GLOBAL_ANTIPASS_MAX.
                            if (null == passageRuleInfo && interDoorLockDao.countGlobalInterDoorLock() >= GLOBAL_ANTIPASS_MAX) {
                                return ReturnCode.GLOBAL_INTER_DOOR_LOCK_OVER_LIMIT.getCode();
                            }
                            // Global interlocks skip the per-device check below.
                            break;
                        }

                        //校验当前设备是否已存在互锁规则
                        String dbDeviceCode = null;
                        // Other lock types allow one interlock rule per device, with the same edit
                        // exemption as local anti-passback.
                        if (null != passageRuleInfo) {
                            Long interDoorId = relationMapper.getRuleByRuleId(passageRuleInfo.getRuleId(), 7);
                            InterDoorLock interDoorLock = interDoorLockDao.findById(interDoorId);
                            dbDeviceCode = interDoorLock.getDeviceCode();
                        }
                        // The device comes from the first channel found for the lock points; none
                        // found is PARAMETER_ILLEGAL.
                        String interDoorDeviceCode = convertPointId2DevCode(dbInterDoorPointIds);
                        if (StringUtil.isEmpty(interDoorDeviceCode)) {
                            return ReturnCode.PARAMETER_ILLEGAL.getCode();
                        }

                        //非编辑，或者编辑时验证设备编号改变的场景需要判断
                        if (!StringUtil.isEmpty(dbDeviceCode) && (StringUtil.isNotEmpty(dbDeviceCode) && dbDeviceCode.equals(interDoorDeviceCode))) {
                            // Same device on edit means no further check.
                            break;
                        }

                        // Any interlock already on the device refuses the save.
                        List<InterDoorLock> interDoorLockList = interDoorLockDao.findByDeviceCode(interDoorDeviceCode);
                        if (!CollectionUtils.isEmpty(interDoorLockList) && interDoorLockList.size() > 0) {
                            return ReturnCode.DEVICE_HAS_CONFIG_SAME_TYPE_RULE.getCode();
                        }
                    } else {
                        return ReturnCode.NOT_SELECT_POINT.getCode();
                    }
                    break;
                default:
                    break;
            }
        }

        // Still 0 here, so every check passed.
        return validatedResult;
    }

    /**
     * Returns true, meaning over the limit, when any route group holds more than 4 reader ids or
     * there are more than 4 groups. For example, groups of 2, 5 and 1 readers fail on the 5.
     */
    private boolean checkGlobalAntiPassGroupMax(PassageRuleXo passageRuleXo) {
        for (AntiPassBackRouteGroup group : passageRuleXo.getAdvancedOpenRuleInfo().getAntiPassBackRouteInfo()) {
            if (group.getReaderIds().size() > GLOBAL_ANTIPASS_GROUP_MAX) {
                return true;
            }
        }

        if (passageRuleXo.getAdvancedOpenRuleInfo().getAntiPassBackRouteInfo().size() > GLOBAL_ANTIPASS_GROUP_MAX) {
            return true;
        }

        return false;
    }

    /**
     * Takes the device code from the first channel returned for the points, as the part of its
     * channel id before the first '$', and returns null when none of the points has a channel.
     * Only that first channel decides, so points on several devices yield just one of them.
     */
    private String convertPointId2DevCode(List<String> pointIds) {
        String deviceCode = null;
        List<PointChannel> channelList = pointChannelDao.getChannelInfosByPointIds(pointIds);
        if (CollectionUtils.isEmpty(channelList)) {
            return null;
        }
        deviceCode = channelList.get(0).getChannelId().split("\\$")[0];
        return deviceCode;
    }

    /**
     * Looks up the channels of each reader's point, the part before the first underscore, and
     * overwrites deviceCode each time, so the last reader whose point has a channel decides. For
     * example, readers 10_1 and 20_2 both with channels give the device of point 20; null when no
     * point has a channel.
     */
    private String convertPointReader2DevCode(List<String> readerIds) {
        String deviceCode = null;
        for (String readerId : readerIds) {
            String[] pointArgs = readerId.split("\\_");
            List<PointChannel> channelList = pointChannelDao.getChannelsByPointId(Long.parseLong(pointArgs[0]));
            if (!CollectionUtils.isEmpty(channelList)) {
                deviceCode = channelList.get(0).getChannelId().split("\\$")[0];
            }
        }
        return deviceCode;
    }

    @Override
    public List<PointChannel> getRelatedDeviceCodeWithRuleId(String ruleId) {
        // Collects the rule's direct point ids and the area points the mapper returns for the
        // rule's point type, given the direct ids, then returns the channels of all these points.
        List<PointChannel> pointChannels = new ArrayList<>();
        PassageRuleInfo ruleInfo = passageRuleMapper.getRuleInfoByRuleId(Long.parseLong(ruleId));
        Set<String> pointIdSet = new HashSet<>();
        //获取门点
        if (!CollectionUtils.isEmpty(ruleInfo.getPointIds())) {
            pointIdSet.addAll(ruleInfo.getPointIds().stream().map(PointIdChannelIdSimpleInfo::getPointId).collect(Collectors.toList()));
        }

        if (!CollectionUtils.isEmpty(ruleInfo.getAreas())) {
            // The direct ids are passed along with the rule id and point type to the area-point
            // query.
            List<String> pointIds = ruleInfo.getPointIds().stream().map(PointIdChannelIdSimpleInfo::getPointId).collect(Collectors.toList());
            List<String> dbPointIds = passageRuleMapper.getAreaPointIdWithRuleIdPointType(ruleId,pointIds,String.valueOf(ruleInfo.getPointType()));
            if (!CollectionUtils.isEmpty(dbPointIds)) {
                pointIdSet.addAll(dbPointIds);
            }
        }
        // An empty point set returns the empty list without a channel query.
        if (!CollectionUtils.isEmpty(pointIdSet)) {
            pointChannels = passageRuleMapper.getRelatedDeviceCodeWithPointIds(pointIdSet);
        }
        return pointChannels;
    }

    /**
     * Resolves the selected group ids as longs, gathers every member person id across the groups
     * into a set, and checks those persons for issued authority.
     */
    private Integer checkMultiCardPersonRight(PassageRuleXo xo, Set<String> notIssuePersonNames) {
        List<PersonGroup> personGroupList = personGroupService.getPersonGroupAndDetails(xo.getAdvancedOpenRuleInfo().getMultiCardPersonGroupInfo().stream().map(MultiCardPersonGroupInfo::getGroupId).map(e -> Long.parseLong(e)).collect(Collectors.toList()));
        Set<String> personIdSet = new HashSet<>();
        // A set, so a person in several groups is checked once.
        personGroupList.forEach(e -> e.getDetails().forEach(f -> personIdSet.add(f.getPersonId())));
        return checkPersonHasIssued(xo, personIdSet, notIssuePersonNames);

    }

    /**
     * Returns 0 when every person already holds authority on all requested access points,
     * PERSON_HAS_NOT_ISSUE_POINT when some do not, and PARAMETER_ILLEGAL when there is nobody to
     * check.
     */
    private Integer checkPersonHasIssued(PassageRuleXo xo, Set<String> personIdSet, Set<String> notIssuePersonNames) {
        // A null name set is replaced by a local one whose names the caller cannot read. Names
        // already in a passed set also count, so once the person checks run, a non-empty set on
        // entry ends in PERSON_HAS_NOT_ISSUE_POINT.
        if (null == notIssuePersonNames) {
            notIssuePersonNames = new HashSet<>();
        }
        List<String> peronIdList = new ArrayList<>();
        // Uses the given person ids when present, otherwise the directly bound ones; with neither,
        // the request is PARAMETER_ILLEGAL.
        if (org.apache.commons.collections.CollectionUtils.isNotEmpty(personIdSet)) {
            peronIdList.addAll(personIdSet);
        } else {
            if (null == xo.getPersonInfo() || !org.apache.commons.collections.CollectionUtils.isNotEmpty(xo.getPersonInfo().getPersonIds())) {
                return ReturnCode.PARAMETER_ILLEGAL.getCode();
            }
            peronIdList = xo.getPersonInfo().getPersonIds();
        }
        // The requested access points are what each person's existing rules must cover.
        List<String> pointXoIds = xo.getPointInfo().getAccessPointIds();
        //先查门权限
        List<Person> personAllList = personService.findPersonByIdAndPointType(peronIdList, 1, String.valueOf(PassagePointTypeEnum.PASSAGE_POINT_DOOR.getType()));
        //判断当前门人员是否已发权成功并且与当前添加的人员关联的门Id
        if (!CollectionUtils.isEmpty(personAllList)) {
            for (Person person : personAllList) {
                if (ObjectUtils.isEmpty(person)) {
                    continue;
                }
                List<PersonPassageRuleRelation> relations = person.getPersonPassageRuleRelations();
                // A person with no rule relations has no authority at all and is recorded by first
                // name.
                if (org.apache.commons.collections.CollectionUtils.isEmpty(relations)) {
                    notIssuePersonNames.add(person.getFirstName());
                } else {
                    // A person counts as issued only if the direct points of the rules they
                    // already belong to cover every requested access point; area-bound points are
                    // not counted.
                    List<String> ruleIds = relations.stream().map(PersonPassageRuleRelation::getRuleId).collect(Collectors.toList());

                    List<PassageRuleInfo> ruleInfoList = this.getRuleInfosByRuleIds(ruleIds);
                    Set<String> dbpointIds = ruleInfoList.stream().map((ruleInfo) -> {
                        if (null != ruleInfo.getPointIds() && ruleInfo.getPointIds().size() > 0) {
                            List<String> pointids = ruleInfo.getPointIds().stream().map(PointIdChannelIdSimpleInfo::getPointId).collect(Collectors.toList());
                            return pointids;
                        } else {
                            return new ArrayList<String>();
                        }
                    }).flatMap(Collection::stream).collect(Collectors.toSet());

                    // subtract keeps the requested points that none of the person's rules bind
                    // directly. For example, requested [5, 6] against covered [5] leaves 6, so the
                    // person's first name is recorded.
                    Collection subtract = org.apache.commons.collections.CollectionUtils.subtract(pointXoIds, dbpointIds);
                    if (subtract.size() > 0) {
                        notIssuePersonNames.add(person.getFirstName());
                    }
                }
            }
        }

        // Names are collected for all persons first, so the caller's set lists every person
        // lacking authority, not only the first.
        if (!CollectionUtils.isEmpty(notIssuePersonNames)) {
            return ReturnCode.PERSON_HAS_NOT_ISSUE_POINT.getCode();
        }
        return 0;
    }

    @Override
    public List<PassageRuleInfo> getRuleInfoByType(String ruleType) {
        return passageRuleMapper.getRuleInfoByType(ruleType);
    }

    @Override
    public Set<String> getAuthorityPersonIdWithDeviceCode(String deviceCode) {
        // Persons with authority on a device are the direct persons plus the organisation persons
        // of every rule bound to it, merged in a set; a device with no rule returns an empty set.
        List<String> ruleIds = passageRuleMapper.getRuleIdWithDeviceCode(deviceCode);
        if (CollectionUtils.isEmpty(ruleIds)) {
            return new HashSet<>();
        }

        List<PassageRuleInfo> ruleInfos = passageRuleMapper.getRuleInfosByRuleIds(ruleIds);
        Set<String> personIdSet = new HashSet<>();

        for (PassageRuleInfo info : ruleInfos) {
            if (!CollectionUtils.isEmpty(info.getPersonIds())) {
                personIdSet.addAll(info.getPersonIds());
            }

            if (!CollectionUtils.isEmpty(info.getOrgs())) {
                List<String> orgCodes = info.getOrgs().stream().map(OrgCodeNameInfo::getOrgCode).collect(Collectors.toList());
                List<String> orgPersonIds = personService.getPersonIdsByOrgCodes(orgCodes);
                if (!CollectionUtils.isEmpty(orgPersonIds)) {
                    personIdSet.addAll(orgPersonIds);
                }
            }
        }

        return personIdSet;
    }

    @Override
    public Set<String> getAuthorityPersonIdWithChannelId(String channelId) {
        // Same resolution as getAuthorityPersonIdWithDeviceCode, starting from the rules bound to
        // one channel.
        List<String> ruleIds = passageRuleMapper.getRuleIdWithChannelId(channelId);
        if (CollectionUtils.isEmpty(ruleIds)) {
            return new HashSet<>();
        }

        List<PassageRuleInfo> ruleInfos = passageRuleMapper.getRuleInfosByRuleIds(ruleIds);
        Set<String> personIdSet = new HashSet<>();

        for (PassageRuleInfo info : ruleInfos) {
            if (!CollectionUtils.isEmpty(info.getPersonIds())) {
                personIdSet.addAll(info.getPersonIds());
            }

            if (!CollectionUtils.isEmpty(info.getOrgs())) {
                List<String> orgCodes = info.getOrgs().stream().map(OrgCodeNameInfo::getOrgCode).collect(Collectors.toList());
                List<String> orgPersonIds = personService.getPersonIdsByOrgCodes(orgCodes);
                if (!CollectionUtils.isEmpty(orgPersonIds)) {
                    personIdSet.addAll(orgPersonIds);
                }
            }
        }

        return personIdSet;
    }

    @Override
    public boolean isResourceExist(String resourceType, String resourceCode) {
        // Only areas (type 1) and organisations (type 3) are checked; any other type returns
        // false.
        if ("1".equals(resourceType)) {
            Area area = areaDao.findByCode(resourceCode);
            if (area != null) {
                return true;
            }
        }

        // Organisations are looked up as departments by code.
        if ("3".equals(resourceType)) {
            PersonOrganization organization = personOrganizationDao.findDepartmentByCode(resourceCode);
            if (organization != null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isAreaExist(String resourceCode) {
        if (!StringUtil.isEmpty(resourceCode)) {
            Area area = areaDao.findByCode(resourceCode);
            if (area != null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isOrgExist(String resourceCode) {
        if (!StringUtil.isEmpty(resourceCode)) {
            PersonOrganization organization = personOrganizationDao.findDepartmentByCode(resourceCode);
            if (organization != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPointExist(String resourceCode) {
        if (!StringUtil.isEmpty(resourceCode)) {
            // The code is parsed as a long, so a non-numeric id throws NumberFormatException
            // instead of returning false.
            Point point = pointDao.getPointById(Long.parseLong(resourceCode));
            if (point != null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isPersonExist(String resourceCode) {
        if (!StringUtil.isEmpty(resourceCode)) {
            // Blank codes return false without a query, as in the other existence checks.
            Person person = personDao.findByPersonId(resourceCode);
            if (person != null) {
                return true;
            }
        }

        return false;
    }

    @Override
    public List<String> getPersonIdsWithPointType(String pointType) {
        return passageRuleMapper.getPersonIdsWithPointType(pointType);
    }

    @Override
    public List<String> getOrgPersonIdsWithPointType(String pointType) {
        return passageRuleMapper.getOrgPersonIdsWithPointType(pointType);
    }

    @Override
    public List<String> getOrgCodesWithPointType(String pointType) {
        return passageRuleMapper.getOrgCodesWithPointType(pointType);
    }

    @Override
    public String getRuleIdWithLatestUpdate(List<String> ruleIds) {
        return passageRuleMapper.getRuleIdWithLatestUpdate(ruleIds);
    }

    @Override
    public List<DeviceCodeNameInfo> getRuleBindingDevicesWithAntiPass() {
        return passageRuleMapper.getRuleBindingDevicesWithAntiPass();
    }

    @Override
    public List<DeviceCodeNameInfo> getRuleBindingDevicesWithInterLock() {
        return passageRuleMapper.getRuleBindingDevicesWithInterLock();
    }

    @Override
    public List<String> getDevicePointIdsWithRuleId(String ruleId){
        // Starts from the control points of the rule's channels and adds every other point of the
        // same devices, as the add and update paths do for precise point ids, but reads device
        // points from pointDao. For example, rule points [11] on device D with points 11 and 12
        // give [11, 12].
        List<String> controlPointIds = null;
        Set<String> controlPointIdSet = new HashSet<>();
        List<PointChannel> pointChannels = getRelatedDeviceCodeWithRuleId(ruleId);
        if (!org.apache.commons.collections.CollectionUtils.isEmpty(pointChannels)) {
            controlPointIdSet = pointChannels.stream().map(p -> String.valueOf(p.getControlPointId())).collect(Collectors.toSet());
            Set<String> deviceCodes = pointChannels.stream().map(PointChannel::getDeviceCode).collect(Collectors.toSet());
            if (!org.apache.commons.collections.CollectionUtils.isEmpty(deviceCodes)) {
                for (String deviceCode : deviceCodes) {
                    //获取当前设备下的所有门点
                    List<Long> pointIdLongs = pointDao.getPointIdsByDeviceCode(deviceCode);
                    // A device with no points adds nothing.
                    if (!org.apache.commons.collections.CollectionUtils.isEmpty(pointIdLongs)) {
                        List<String> pointIds = pointIdLongs.stream().map(p -> String.valueOf(p)).collect(Collectors.toList());
                        // removeAll returns the device's points not yet in the set; adding them to
                        // the set would de-duplicate anyway.
                        List<String> difPointIds = (List<String>) org.apache.commons.collections.CollectionUtils.removeAll(pointIds, controlPointIdSet);
                        if (!org.apache.commons.collections.CollectionUtils.isEmpty(difPointIds)) {
                            controlPointIdSet.addAll(difPointIds);
                        }
                    }
                }
            }
        }
        // No channels give an empty list, and the order of the ids is not defined.
        controlPointIds = new ArrayList<>(controlPointIdSet);
        return controlPointIds;
    }

    @Override
    public List<String> getPointIdsWithRuleId(String ruleId) {
        List<String> pointIds = new ArrayList<>();
        // Direct point ids first, then the area points of the rule's point type as the mapper
        // returns them given the direct ids; a list, so nothing is de-duplicated here.
        PassageRuleInfo ruleInfo = getRuleInfoByRuleId(ruleId);
        List<String> directPointIds = new ArrayList<>();
        //获取门点
        if (!CollectionUtils.isEmpty(ruleInfo.getPointIds())) {
            directPointIds.addAll(ruleInfo.getPointIds().stream().map(PointIdChannelIdSimpleInfo::getPointId).collect(Collectors.toList()));
            pointIds.addAll(directPointIds);
        }

        if (!CollectionUtils.isEmpty(ruleInfo.getAreas())) {
            // Runs only when the rule has areas; the direct ids are passed to the mapper with the
            // rule id and point type.
            List<String> areaPointIds = passageRuleMapper.getAreaPointIdWithRuleIdPointType(ruleId,directPointIds,String.valueOf(ruleInfo.getPointType()));
            if (!CollectionUtils.isEmpty(areaPointIds)) {
                pointIds.addAll(areaPointIds);
            }
        }
        return pointIds;
    }

    @Override
    public MyBatisDao<PassageRuleInfo, Long> getMyBatisDao() {
        // The mapper is returned through an unchecked cast to the raw MyBatisDao type expected by
        // BaseServiceImpl.
        return (MyBatisDao) passageRuleMapper;
    }

    @Override
    public List<InvalidDeviceInfo> checkTimeTemplateNum(PassageRuleXo xo, Long ruleId) {
        // Collects every point the request touches, direct and lift points, the point part of each
        // anti-passback reader id and the interlock points, plus its area codes, then finds the
        // devices behind them.
        List<String> pointIds = new ArrayList<>();
        List<String> areaCodes = new ArrayList<>();
        PassageRuleControlPointInfo pointInfo = xo.getPointInfo();
        if (pointInfo != null) {
            if (!CollectionUtils.isEmpty(pointInfo.getAccessPointIds())) {
                pointIds.addAll(pointInfo.getAccessPointIds());
            }

            if (!CollectionUtils.isEmpty(pointInfo.getAreaCodes())) {
                areaCodes.addAll(pointInfo.getAreaCodes());
            }

            if (!CollectionUtils.isEmpty(pointInfo.getLiftPoints())) {
                for (PassageRuleLiftPointInfo liftPointInfo : pointInfo.getLiftPoints()) {
                    if (!CollectionUtils.isEmpty(liftPointInfo.getPointIds())) {
                        pointIds.addAll(liftPointInfo.getPointIds());
                    }
                }
            }
        }

        if (xo.getAdvancedOpenRuleInfo() != null) {
            List<AntiPassBackRouteGroup> antiPassBackRouteInfo = xo.getAdvancedOpenRuleInfo().getAntiPassBackRouteInfo();
            if (!CollectionUtils.isEmpty(antiPassBackRouteInfo)) {
                for (AntiPassBackRouteGroup antiPassBackRouteGroup : antiPassBackRouteInfo) {
                    List<String> readerIds = antiPassBackRouteGroup.getReaderIds();
                    if (!CollectionUtils.isEmpty(readerIds)) {
                        for (String readerId : readerIds) {
                            // Reader ids carry their point id before the first underscore, so only
                            // that part is kept.
                            String[] pointArgs = readerId.split("\\_");
                            pointIds.add(pointArgs[0]);
                        }
                    }
                }
            }

            List<InterDoorLockGroup> interDoorLockInfo = xo.getAdvancedOpenRuleInfo().getInterDoorLockInfo();
            if (!CollectionUtils.isEmpty(interDoorLockInfo)) {
                for (InterDoorLockGroup interDoorLockGroup : interDoorLockInfo) {
                    if (!CollectionUtils.isEmpty(interDoorLockGroup.getPointIds())) {
                        pointIds.addAll(interDoorLockGroup.getPointIds());
                    }
                }
            }
        }
        // Point ids and area codes go to one mapper query that returns the channels and device
        // codes involved.
        List<PointChannel> pointChannels = passageRuleMapper.getDeviceCodeByPointIdsAndAreaCodes(pointIds, areaCodes);
        List<String> deviceCodes = pointChannels.stream().map(PointChannel::getDeviceCode).collect(Collectors.toList());
        List<DeviceTimeTemplateInfo> deviceTimeTemplateInfos = passageRuleMapper.getDeviceTimeTemplateInfo(deviceCodes, ruleId);
        // Time templates already used on each device, queried with ruleId passed alongside, are
        // grouped by device code.
        Map<String, List<String>> deviceTimeTemplateInfoMap = deviceTimeTemplateInfos.stream().collect(Collectors.groupingBy(DeviceTimeTemplateInfo::getDeviceCode, Collectors.mapping(DeviceTimeTemplateInfo::getTimeTemplateId, Collectors.toList())));
        List<InvalidDeviceInfo> deviceInfos = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : deviceTimeTemplateInfoMap.entrySet()){
            List<String> timeTemplateIds = entry.getValue();
            // A device is reported when it already holds at least DEVICE_TIME_TEMPLATE_NUM
            // templates and none of them is the request's template; a device that already holds
            // that template is not reported.
            if(Constants.DEVICE_TIME_TEMPLATE_NUM.compareTo(timeTemplateIds.size()) <= 0 && !timeTemplateIds.contains(xo.getEffectiveTimeInfo().getTimeTemplateId())){
                // Devices missing from the device cache are skipped, so they are never reported.
                DeviceInfo deviceInfo = Optional.ofNullable((DeviceInfo)deviceCache.get(entry.getKey())).orElse(null);
                if(null != deviceInfo){
                    InvalidDeviceInfo invalidDeviceInfo = new InvalidDeviceInfo();
                    invalidDeviceInfo.setDeviceName(deviceInfo.getName());
                    invalidDeviceInfo.setDeviceIp(deviceInfo.getDeviceIp());
                    deviceInfos.add(invalidDeviceInfo);
                }
            }
        }
        return  deviceInfos;
    }

    @Override
    public List<String> getDeviceCodesWithRuleId(String ruleId) {
        // Device codes are trimmed, blank ones dropped and duplicates removed keeping first order;
        // a null or empty result becomes an empty list.
        List<String> deviceCodes = passageRuleMapper.getRelatedDeviceCodesWithRuleIds(Arrays.asList(ruleId));
        if (!CollectionUtils.isEmpty(deviceCodes)) {
            // Blank codes are filtered before trimming, so padded codes are kept in trimmed form.
            deviceCodes = deviceCodes.stream().filter(d -> !StringUtil.isBlank(d)).map(d -> d.trim()).distinct().collect(Collectors.toList());
        } else {
            deviceCodes = new ArrayList<>();
        }
        return deviceCodes;
    }

    @Override
    public List<String> getDeviceCodesWithRuleIds(List<String> ruleIds) {
        List<String> deviceCodes = passageRuleMapper.getRelatedDeviceCodesWithRuleIds(ruleIds);
        if (!CollectionUtils.isEmpty(deviceCodes)) {
            deviceCodes = deviceCodes.stream().filter(d -> !StringUtil.isBlank(d)).map(d -> d.trim()).distinct().collect(Collectors.toList());
        } else {
            deviceCodes = new ArrayList<>();
        }
        return deviceCodes;
    }

    @Override
    public List<String> getDeviceCodesWithPersonIdsAndPointType(List<String> personIds,int pointType) {
        List<String> deviceCodes = new ArrayList<>();
        if(!CollectionUtils.isEmpty(personIds)){
            List<PassageRuleInfo> ruleInfoList = new ArrayList<>();
            // Rules come from two sources: bound directly to the persons (resource type 4) and
            // bound to each person's organisation code (type 3). No persons give an empty list.
            List<PassageRuleInfo> personRuleInfoList = passageRuleMapper.getRuleInfoWithResourceTypeAndCode("4",personIds);
            if(!CollectionUtils.isEmpty(personRuleInfoList)){
                ruleInfoList.addAll(personRuleInfoList);
            }
            // Each found person contributes one organisation code; persons not found contribute
            // none.
            List<Person> dbPersons = personDao.pureFindByIds(personIds);
            if(!CollectionUtils.isEmpty(dbPersons)){
                List<String> orgCodes = dbPersons.stream().map(e->e.getOrgCode()).collect(Collectors.toList());
                if(!CollectionUtils.isEmpty(orgCodes)){
                    List<PassageRuleInfo> orgRuleInfoList = passageRuleMapper.getRuleInfoWithResourceTypeAndCode("3",orgCodes);
                    if(!CollectionUtils.isEmpty(orgRuleInfoList)){
                        ruleInfoList.addAll(orgRuleInfoList);
                    }
                }
            }
            if(!CollectionUtils.isEmpty(ruleInfoList)){
                List<String> ruleIds;
                // pointType 0 keeps every rule; any other value keeps only rules of that point
                // type.
                if(0 == pointType){
                    ruleIds = ruleInfoList.stream().map(e -> String.valueOf(e.getRuleId())).collect(Collectors.toList());
                }else {
                    ruleIds = ruleInfoList.stream().filter(o-> o.getPointType() == pointType).map(e -> String.valueOf(e.getRuleId())).collect(Collectors.toList());
                }

                if(!CollectionUtils.isEmpty(ruleIds)){
                    List<String> passageDeviceCodes = getDeviceCodesWithRuleIds(ruleIds);
                    if(!CollectionUtils.isEmpty(passageDeviceCodes)){
                        deviceCodes .addAll(passageDeviceCodes);
                    }
                }
            }

            // Person door rights add devices too, taking the part of each node code before the
            // first '$'.
            List<PersonDoorRight>  visitorRights = personDoorRightDao.getPersonDoorRightsByPersonIds(personIds);
            if(!CollectionUtils.isEmpty(visitorRights)){
                List<String> visitorDeviceCodes;
                if(0 == pointType){
                    // pointType 0 keeps every right.
                    visitorDeviceCodes = visitorRights.stream().map(o->o.getNodeCode().split("\\$")[0]).distinct().collect(Collectors.toList());
                }else if(PassagePointTypeEnum.PASSAGE_POINT_LIFT.getType() ==  pointType){
                    // For lift queries only rights with node type 3 count, for other non-zero
                    // types all rights except node type 3; the two sources are appended without
                    // de-duplication between them.
                    visitorDeviceCodes = visitorRights.stream().filter(e->e.getNodeType() == 3).map(o->o.getNodeCode().split("\\$")[0]).distinct().collect(Collectors.toList());
                }else {
                    visitorDeviceCodes = visitorRights.stream().filter(e->e.getNodeType() != 3).map(o->o.getNodeCode().split("\\$")[0]).distinct().collect(Collectors.toList());
                }

                if(!CollectionUtils.isEmpty(visitorDeviceCodes)){
                    deviceCodes.addAll(visitorDeviceCodes);
                }
            }
        }

        return deviceCodes;
    }

    @Override
    public List<String> getPersonIdsHaveAccessRight(List<String> personIds, String deviceCode, String channelId) {
        if(CollectionUtils.isEmpty(personIds)){
            return new ArrayList<>();
        }
        List<String> relatedPersonIds = new ArrayList<>();
        // The device code wins over the channel id when both are given; with neither, the empty
        // list is returned.
        if(!StringUtil.isBlank(deviceCode)){
            Set<String> personIdSet = getAuthorityPersonIdWithDeviceCode(deviceCode);
            if(CollectionUtils.isEmpty(personIdSet)){
                return new ArrayList<>();
            }
            // intersection from commons-collections keeps the given persons that also have
            // authority.
            relatedPersonIds = (List<String>) org.apache.commons.collections.CollectionUtils.intersection(personIds, personIdSet);
        }else if(!StringUtil.isBlank(channelId)){
            Set<String> personIdSet = getAuthorityPersonIdWithChannelId(channelId);
            if(CollectionUtils.isEmpty(personIdSet)){
                return new ArrayList<>();
            }
            relatedPersonIds = (List<String>) org.apache.commons.collections.CollectionUtils.intersection(personIds, personIdSet);
        }

        return relatedPersonIds;
    }

    @Override
    public List<Long> getRuleIdsByStatus(String status) {
        // status is parsed as an int, so a non-numeric value throws NumberFormatException.
        return passageRuleMapper.getRuleIdsByStatus(Integer.parseInt(status));
    }
}
