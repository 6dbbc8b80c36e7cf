package com.lanlavo.obms.restapi.api.v1s1.person.service.impl;

import com.lanlavo.base.service.impl.BaseServiceImpl;
import com.lanlavo.common.cache.Cache;
import com.lanlavo.common.cache.CacheManager;
import com.lanlavo.common.constants.CacheName;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.constants.ResourceTypeEnum;
import com.lanlavo.common.enums.SourceTypeEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.obms.car.dao.CarDao;
import com.lanlavo.obms.car.domain.CarMoveInfo;
import com.lanlavo.obms.message.constants.ObmsMessageTypeEnum;
import com.lanlavo.obms.message.eventnotify.handler.person.PersonEventNotify;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.domain.PassageRuleResourceInfo;
import com.lanlavo.obms.passagerule.domain.PersonPassageRuleRelation;
import com.lanlavo.obms.passagerule.mapper.PassageRuleMapper;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.passagerule.vo.PassageRuleGetPageVo;
import com.lanlavo.obms.passagerule.xo.ResourceBindingRuleXo;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityOperateType;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityTaskSource;
import com.lanlavo.obms.restapi.api.v1s1.authority.handler.AuthorityTaskBuilder;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.PersonChangeBo;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.RolePersonListBo;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.PersonDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.AuthorityPerson;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.lanlavo.obms.restapi.api.v1s1.person.util.PersonOrgUtil;
import com.google.gson.Gson;

import jakarta.annotation.Resource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PersonServiceImpl extends BaseServiceImpl<Person> implements PersonService {

    @Resource
    private PersonDao personDao;

    @Resource
    private CarDao carDao;

    @Resource
    private AuthorityTaskBuilder authorityTaskBuilder;

    @Resource
    private PersonEventNotify personEventNotify;

    @Resource
    private PersonBizServiceImpl personBizServiceImpl;

    @Resource
    private PassageRuleMapper passageRuleMapper;

    @Resource
    private PassageRuleService passageRuleService;

    /**
     * 批量移动分组
     * @param personChangeBo 授权人员所在组织、目标组织相关参数
     * @return boolean
     */
    @Override
    @Transactional
    public boolean batchMoveToGroup(PersonChangeBo personChangeBo) {
        String newOrgCode = personChangeBo.getOrgCode();
        String[] personIdsArr = personChangeBo.getPersonIds();
        // A missing new org or an empty id list is rejected before any lookup.
        if (newOrgCode == null || personIdsArr == null || personIdsArr.length < 1) {
            return false;
        }
        List<String> personIds = Arrays.stream(personIdsArr).collect(Collectors.toList());
        List<Person> oldPersons = findPersonInfoByIdsWithAuthority(personIds, 1, null, false);
        if (CollectionUtils.isEmpty(oldPersons)) {
            return false;
        }
        // 目标组织
        String targetOrgCode = personChangeBo.getTargetOrgCode();
        String containChild = personChangeBo.getContainChild();
        // 如果目标组织为空，默认为根节点,且包含子节点
        if (StringUtils.isEmpty(targetOrgCode)) {
            targetOrgCode = Constants.ORG_ROOT_CODE;
            containChild = TrueFalse.TRUE.getStrCode();
        }
        List<AuthorityPerson> oldAuthorityPersons = new ArrayList<>();
        List<AuthorityPerson> newAuthorityPersons = new ArrayList<>();
        //迁入组织为主组织的人员ids
        List<String> mainOrgMovePersonIds = new ArrayList<>();
        // Fetched once, since every person gets the same new-org rules. A null result becomes an
        // empty list so the forEach calls below need no null check.
        List<PassageRuleResourceInfo> newOrgResources = passageRuleService
                .getRuleInfoWithResourceCodes("3", Collections.singletonList(newOrgCode));
        if (CollectionUtils.isEmpty(newOrgResources)) {
            newOrgResources = new ArrayList<>();
        }

        Gson gson = new Gson();
        Iterator<Person> iterator = oldPersons.iterator();
        List<String> allOldPersonOrgCodes = new ArrayList<>();
        while (iterator.hasNext()) {
            Person oldPerson = iterator.next();
            String personOrgCode = oldPerson.getOrgCode();
            String personOrgCodesString = oldPerson.getOrgCodes();
            List<String> personOrgCodes = new ArrayList<>();
            if (StringUtils.isNotEmpty(personOrgCodesString)) {
                //剔除不在这次修改的目标组织下的人员
                if (!personOrgCodesString.contains(":" + targetOrgCode)) {
                    iterator.remove();
                    continue;
                } else {
                    personOrgCodes = PersonOrgUtil.splitOrgWithColon(personOrgCodesString);
                }
            } else {
                // With no multi-org string, the main org is treated as the only org.
                personOrgCodes.add(personOrgCode);
            }
            allOldPersonOrgCodes.addAll(personOrgCodes);
            // 移动后人员所属的组织
            Set<String> newOrgCodeList = new LinkedHashSet<>();
            List<String> orgCodes;
            // With children included, org codes are matched by prefix, so child orgs are assumed
            // to extend the parent's code. Example: target "A01", codes [A01, A0102, B02], new
            // "C03" gives {C03, B02}. The LinkedHashSet collapses the two C03 entries and keeps
            // the order.
            if (TrueFalse.TRUE.getStrCode().equals(containChild)) {
                //包含子节点时，目标组织及其子节点都移到新组织
                String finalMainOrgCode = targetOrgCode;
                orgCodes = personOrgCodes.stream().filter(f -> f.startsWith(finalMainOrgCode))
                        .collect(Collectors.toList());
                //主组织是该组织或者该组织的子节点
                if (personOrgCode.startsWith(targetOrgCode)) {
                    oldPerson.setOrgCode(newOrgCode);
                    mainOrgMovePersonIds.add(oldPerson.getPersonId());
                }
                for (String i : personOrgCodes) {
                    if (i.startsWith(targetOrgCode)) {
                        newOrgCodeList.add(newOrgCode);
                    } else {
                        newOrgCodeList.add(i);
                    }
                }
            } else {
                // Without children, only an exact match on the target org is moved.
                orgCodes = Collections.singletonList(targetOrgCode);
                if (personOrgCode.equals(targetOrgCode)) {
                    oldPerson.setOrgCode(newOrgCode);
                    mainOrgMovePersonIds.add(oldPerson.getPersonId());
                }
                for (String i : personOrgCodes) {
                    if (i.equals(targetOrgCode)) {
                        newOrgCodeList.add(newOrgCode);
                    } else {
                        newOrgCodeList.add(i);
                    }
                }
            }
            // 拼接新的组织编码字符串
            personOrgCodesString = ":" + newOrgCodeList.stream().filter(f -> StringUtils.isNotEmpty(f)).collect(Collectors.joining(":")) + ":";
            List<PassageRuleResourceInfo> oldOrgResources = passageRuleService
                    .getRuleInfoWithResourceCodes("3", orgCodes);
            // 获取原来的关系组建任务
            AuthorityPerson oldAuthorityPerson = new AuthorityPerson(oldPerson.getPersonId(), oldPerson.getPersonPassageRuleRelations());
            oldAuthorityPersons.add(oldAuthorityPerson);
            // 用gson深拷贝
            AuthorityPerson newAuthorityPerson = gson.fromJson(gson.toJson(oldAuthorityPerson), AuthorityPerson.class);
            List<PersonPassageRuleRelation> oldRelations = newAuthorityPerson.getRuleRelations();
            List<PersonPassageRuleRelation> newRelations = new ArrayList<>();
            // With no current relations, the person simply receives the new org's rules.
            if (CollectionUtils.isEmpty(oldRelations)) {
                if (!CollectionUtils.isEmpty(newOrgResources)) {
                    newOrgResources.forEach(passageRuleResourceInfo -> {
                        PersonPassageRuleRelation p = new PersonPassageRuleRelation();
                        p.setPersonId(oldPerson.getPersonId());
                        p.setRuleId(passageRuleResourceInfo.getRuleId());
                        newRelations.add(p);
                    });
                }
                newAuthorityPerson.setRuleRelations(newRelations);
            } else {
                // 将原组织作用的通行规则剔除
                if (!CollectionUtils.isEmpty(oldOrgResources)) {
                    List<String> oldOrgRuleIds = oldOrgResources.stream().map
                            (PassageRuleResourceInfo::getRuleId).collect(Collectors.toList());
                    // 人员还属于其他组织时，保留其他组织也绑定的通行规则
                    if (CollectionUtils.isNotEmpty(personOrgCodes) && personOrgCodes.size() > 1) {
                        List<String> filterOldOrgs = personOrgCodes.stream().filter(code -> !orgCodes.contains(code)).collect(Collectors.toList());
                        if (CollectionUtils.isNotEmpty(filterOldOrgs)) {
                            List<PassageRuleResourceInfo> oldOtherResources = passageRuleService
                                    .getRuleInfoWithResourceCodes("3",
                                            filterOldOrgs);
                            if (CollectionUtils.isNotEmpty(oldOtherResources)) {
                                List<String> oldOtherRuleIds = oldOtherResources.stream().map
                                        (PassageRuleResourceInfo::getRuleId).collect(Collectors.toList());
                                oldOrgRuleIds = oldOrgRuleIds.stream().filter(code -> !oldOtherRuleIds
                                        .contains(code)).collect(Collectors.toList());
                            }
                        }
                    }
                    List<String> finalOldOrgRuleIds = oldOrgRuleIds;
                    // A relation is dropped only when its rule belongs to a left org and it
                    // carries an inherited marker. Relations with a null inherited value are kept
                    // even if their rule matches.
                    oldRelations = oldRelations.stream().filter
                            (f -> (!finalOldOrgRuleIds.contains(f.getRuleId()) || f.getInherited() == null))
                            .collect(Collectors.toList());
                }
                // 将剩下的人员对通行规则的关系进行存储
                if (!CollectionUtils.isEmpty(oldRelations)) {
                    newRelations.addAll(oldRelations);
                }
                // 将新组织做为通行规则的关系添加
                newOrgResources.forEach(passageRuleResourceInfo -> {
                    PersonPassageRuleRelation p = new PersonPassageRuleRelation();
                    p.setPersonId(newAuthorityPerson.getPersonId());
                    p.setRuleId(passageRuleResourceInfo.getRuleId());
                    newRelations.add(p);
                });
                newAuthorityPerson.setRuleRelations(newRelations);
            }
            newAuthorityPersons.add(newAuthorityPerson);
            // 更新通行规则人员数缓存
            Cache ruleInfoCache = CacheManager.getInstance().getCache(CacheName.PASSAGE_RULE_INFO);
            orgCodes.forEach(i -> {
                ResourceBindingRuleXo xo = new ResourceBindingRuleXo("3",i);
                List<PassageRuleGetPageVo> vo = passageRuleService.getResourceBindingRule(xo);
                if (!CollectionUtils.isEmpty(vo)){
                    vo.forEach(passageRuleGetPageVo -> {
                        String ruleId = passageRuleGetPageVo.getId();
                        PassageRuleInfo ruleInfo1 = (PassageRuleInfo)ruleInfoCache.get(ruleId);
                        // No decrement for the new org itself, since the person stays bound to it.
                        // The count is floored at 0 and is only changed when the rule does not
                        // list this person explicitly.
                        if (ruleInfo1 != null && !newOrgCode.equals(i)){
                            // 如果该person不在该规则的人员之中，则将数量减一
                            if ((!CollectionUtils.isEmpty(ruleInfo1.getPersonIds()) && !ruleInfo1.getPersonIds().contains(oldPerson.getPersonId())) || CollectionUtils.isEmpty(ruleInfo1.getPersonIds())){
                                if (ruleInfo1.getPersonCount() >= 1){
                                    ruleInfo1.setPersonCount(ruleInfo1.getPersonCount() - 1);
                                }else {
                                    ruleInfo1.setPersonCount(0);
                                }
                                ruleInfoCache.put(ruleId, ruleInfo1);
                            }
                        }
                    });
                }

            });

            ResourceBindingRuleXo newXo = new ResourceBindingRuleXo("3",newOrgCode);
            List<PassageRuleGetPageVo> newVo = passageRuleService.getResourceBindingRule(newXo);
            if (!CollectionUtils.isEmpty(newVo)){
                newVo.forEach(passageRuleGetPageVo -> {
                    String ruleId = passageRuleGetPageVo.getId();
                    PassageRuleInfo info = (PassageRuleInfo)ruleInfoCache.get(ruleId);
                    // 移入新组织的人员，规则人员数量加1
                    if (info != null){
                        // && binds tighter than ||, so this reads as (rule lists people and not
                        // this one) OR (rule lists nobody AND the person was not already in the
                        // new org). getOrgCodes() still returns the pre-move string here because
                        // it is only overwritten further down.
                        if ((!CollectionUtils.isEmpty(info.getPersonIds()) && !info.getPersonIds().contains(oldPerson.getPersonId()))|| CollectionUtils.isEmpty(info.getPersonIds()) && !PersonOrgUtil.splitOrgWithColon(oldPerson.getOrgCodes()).contains(newOrgCode)){
                            if (info.getPersonCount() >= 0){
                                info.setPersonCount(info.getPersonCount() + 1);
                            }else {
                                info.setPersonCount(0);
                            }
                            ruleInfoCache.put(ruleId, info);
                        }
                    }
                });
            }
            // Must stay after both cache passes: the increment check above reads the person's old
            // org codes to avoid counting someone who already belonged to the new org.
            oldPerson.setOrgCodes(personOrgCodesString);
        }
        // 再判断有没有受影响点位
        boolean needDealAuthority = false;
        // Can be empty once every person has been filtered out. Then nothing is written and the
        // move still reports true.
        if (!CollectionUtils.isEmpty(oldPersons)) {
            // 查看目标组织及其子组织和新组织绑定的规则
            String finalTargetOrgCode = targetOrgCode;
            // Covers every former org of the moved persons under the target, plus the new org. An
            // authority task is built only if one of their rules reaches a point, directly or
            // through an area.
            List<String> orgCodeList =
                    allOldPersonOrgCodes.stream()
                            .filter(d -> d.startsWith(finalTargetOrgCode)).distinct().collect(Collectors.toList());
            orgCodeList.add(newOrgCode);
            List<PassageRuleInfo> ruleInfos = passageRuleService.getRuleInfoWithResourceTypeAndCode(
                    "3", orgCodeList);
            if (!CollectionUtils.isEmpty(ruleInfos)) {
                for (PassageRuleInfo ruleInfo : ruleInfos) {
                    if (!CollectionUtils.isEmpty(ruleInfo.getPointIds())) {
                        needDealAuthority = true;
                        break;
                    }
                    if (!CollectionUtils.isEmpty(ruleInfo.getAreas())) {
                        List<String> areaPointIds = passageRuleMapper.getAreaPointIdWithRuleIdPointType(String.valueOf(ruleInfo.getRuleId()), null,
                                String.valueOf(ruleInfo.getPointType()));
                        if (!CollectionUtils.isEmpty(areaPointIds)) {
                            needDealAuthority = true;
                            break;
                        }
                    }
                }
            }
            // 获取移动前的通知列表
            List<RolePersonListBo> listBosBefore = personBizServiceImpl.getRolePersonListByPersonIds(Arrays.asList(personIdsArr),
                    ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), null);
            // Notifications, cache refresh and car updates run only when at least one row changed.
            int updatedCount = personDao.batchMoveToGroup(oldPersons);
            // Hands the ids whose main org changed back to the caller through the request object.
            personChangeBo.setMainOrgMovePersonIds(mainOrgMovePersonIds);
            boolean updated = updatedCount > 0;
            if (updated) {
                updatePersonCache(Arrays.asList(personChangeBo.getPersonIds()));
                // 获取移动后的通知列表
                List<RolePersonListBo> listBosAfter = personBizServiceImpl.getRolePersonListByPersonIds(Arrays.asList(personIdsArr),
                        ResourceTypeEnum.PERSON_ORGANIZATION.getTypeId(), null);
                // 将两个通知列表进行合并(参数为两个List<RolePersonListBo>)，获取合并后的通知列表
                // listBos为通知列表
                List<RolePersonListBo> listBos = personBizServiceImpl.mergeRolePersonList(listBosBefore, listBosAfter, null);
                // 发送通知
                personEventNotify.notifyRolePersonChange(listBos, ObmsMessageTypeEnum.CLIENT_UPDATE_PERSONS);
                personEventNotify.notifyRolePersonChange(listBos, personChangeBo.getOrgCode(), ObmsMessageTypeEnum.BATCH_UPDATE_PERSON_GROUP);
                personBizServiceImpl.processAlarmLocalCache(Arrays.asList(personChangeBo.getPersonIds()));
                if (personChangeBo.getPersonIds() != null && personChangeBo.getPersonIds().length > 0) {
                    List<CarMoveInfo> personCarsByPersonIds = carDao.getPersonCarsByPersonIds(Arrays.asList(personChangeBo.getPersonIds()));
                    //如果人员有车，移动车的归属组织
                    if (CollectionUtils.isNotEmpty(personCarsByPersonIds)) {
                        List<String> hasCarPersonIds = personCarsByPersonIds.stream()
                                .map(CarMoveInfo::getPersonId).collect(Collectors.toUnmodifiableList());
                        List<Person> personOrgByPersonIds = personDao.getPersonOrgByPersonIds(hasCarPersonIds);
                        Map<String, Person> personMap = new HashMap<>(personOrgByPersonIds.size());
                        for (Person personOrgByPersonId : personOrgByPersonIds) {
                            personMap.put(personOrgByPersonId.getPersonId(), personOrgByPersonId);
                        }
                        for (CarMoveInfo personCar : personCarsByPersonIds) {
                            // Each car takes the owner's full colon-delimited org list as read
                            // back after the update, not only the main org.
                            personCar.setOrgCode(personMap.get(personCar.getPersonId()).getOrgCodes());
                        }
                        carDao.batchUpdateCarMoveInfo(personCarsByPersonIds);
                    }
                }
            }
            if (needDealAuthority) {
                // nanoTime is used only as a task id for the log and the builder.
                String taskId = String.valueOf(System.nanoTime());
                logger.info("batch move person from " + targetOrgCode + " to " + newOrgCode + ", create authority task," +
                        "taskId:" + taskId + ",personIds=" + personIds);
                authorityTaskBuilder.createUpdatePersonTaskForPassageRule(
                        newAuthorityPersons,
                        oldAuthorityPersons,
                        null, AuthorityOperateType.UPDATE,
                        AuthorityTaskSource.PERSON_INFO_UNCHANGE_INCREMENT_ISSUE, taskId,
                        null, null, 1, null, SourceTypeEnum.MOVE_PERSON.getCode());

            }
            return updated;
        } else {
            //人员组织没有刷库的移动
            return true;
        }
    }

}
