/*
 * Serves the /v1.1/tree endpoints, which turn a user's role grants into organization, device and
 * channel tree data. The graded endpoint walks organizations one level at a time from a starting
 * code, recursing while a node budget allows, and attaches devices and channels where the
 * organization check permits. The keyword endpoints build flat channel, device, room and
 * organization lists and link them through organization codes. The /full endpoints build a
 * condition from request parameters and delegate to DeviceTreeService. One TreeNodeFilterCondition
 * is changed as it passes between helpers (privilege resources, layer channel ids, device codes,
 * org id, org count), so each endpoint's call order matters.
 */
package com.lanlavo.admin.restapi.api.v1s1.tree.controller;

import com.alibaba.fastjson2.JSON;
import com.lanlavo.admin.biz.device.bean.Device;
import com.lanlavo.admin.biz.device.bean.DeviceSearchBean;
import com.lanlavo.admin.biz.device.bean.DeviceTypeSearch;
import com.lanlavo.admin.biz.device.bean.Room;
import com.lanlavo.admin.biz.device.constants.DeviceCapability;
import com.lanlavo.admin.biz.device.constants.DeviceResourceEnum;
import com.lanlavo.admin.biz.device.constants.DeviceType;
import com.lanlavo.admin.biz.device.service.DeviceService;
import com.lanlavo.admin.biz.device.service.IntercomDeviceService;
import com.lanlavo.ipms.v1s1.map.mapper.ResourceGisRelationMapper;
import com.lanlavo.admin.biz.organization.bean.Organization;
import com.lanlavo.admin.biz.organization.service.OrganizationService;
import com.lanlavo.admin.biz.role.bean.RoleChannel;
import com.lanlavo.admin.biz.role.bean.RoleChannelSearch;
import com.lanlavo.admin.biz.role.bean.RoleDeviceSearch;
import com.lanlavo.admin.biz.role.bean.RolePrivilege;
import com.lanlavo.admin.biz.role.bean.SimpleRoleChannel;
import com.lanlavo.admin.biz.role.service.RoleChannelService;
import com.lanlavo.admin.biz.role.service.RoleDeviceService;
import com.lanlavo.admin.biz.role.service.RolePrivilegeService;
import com.lanlavo.admin.biz.role.service.RoleService;
import com.lanlavo.admin.biz.tree.bean.ResourceNodeFilterCondition;
import com.lanlavo.admin.biz.tree.bean.TreeNodeFilterCondition;
import com.lanlavo.admin.biz.tree.service.DeviceTreeService;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.obms.device.constants.DeviceCategory;
import com.lanlavo.admin.common.constants.device.UnitType;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.admin.constants.CheckedCodeEnum;
import com.lanlavo.admin.constants.DeviceAddTypeEnum;
import com.lanlavo.admin.constants.InputAlarmTypesSourceFilter;
import com.lanlavo.admin.constants.TreeTypeEnum;
import com.lanlavo.admin.restapi.api.v1s1.base.controller.BaseController;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.BusinessNodesListVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.BusinessNodesVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.ChannelNodeVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.DeviceNodeVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.GradeTreeDataFullVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.GradeTreeDataVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.NodesVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.OrgNodeBaseVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.OrgNodeVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.xo.GradeDeviceTreeXo;
import com.lanlavo.admin.restapi.api.v1s1.tree.xo.SearchDeviceTreeWithMapXo;
import com.lanlavo.admin.restapi.api.v1s1.tree.xo.SearchDeviceTreeXo;
import com.lanlavo.admin.restapi.api.v1s1.tree.xo.SearchGradeDeviceTreeXo;
import com.lanlavo.admin.util.DeviceChannelStatusUtil;
import com.lanlavo.admin.util.DeviceInfoUtil;
import com.lanlavo.admin.util.DeviceTreeUtil;
import com.lanlavo.commons.annotations.AuthCheck;
import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.auth.TokenInfo;
import com.lanlavo.commons.bean.DeviceChannelInfo;
import com.lanlavo.commons.bean.DeviceChannelStatus;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.commons.bean.DeviceUnitInfo;
import com.lanlavo.commons.business.device.ChannelCapability;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.MenuCodeEnum;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.commons.log.ApiLog;
import com.lanlavo.commons.util.ChannelIdUtils;
import com.lanlavo.commons.util.EnhancedStringUtils;
import com.lanlavo.commons.util.NumberUtils;
import com.lanlavo.commons.util.ResourceBundleUtil;
import com.lanlavo.commons.util.ResponseUtil;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.springdoc.openapi.annotation.PublicOpenApi;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.annotation.Resource;
import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 设备树controller
 *
 */
@SuppressWarnings("all")
@Controller("v1s1DeviceTreeController")
@RequestMapping(value = "/v1.1/tree")
public class DeviceTreeController extends BaseController {

    @Resource
    private OrganizationService organizationService;

    @Resource
    private DeviceService deviceService;

    /**
     * Organization grants: getRolePrivilegesByRoleIds yields rows whose node codes become the set
     * of authorized organization codes used by the graded and search trees.
     */
    @Resource
    private RolePrivilegeService rolePrivilegeService;

    /**
     * Per-channel grants: queried for the channel ids a set of roles may see, and for devices that
     * have channels assigned to a given organization.
     */
    @Resource
    private RoleChannelService roleChannelService;
    /**
     * Read only by getGisChannels, which turns a map layer id into the set of channel ids placed
     * on that layer.
     */
    @Resource
    private ResourceGisRelationMapper resourceGisRelationMapper;

    /**
     * Supplies room records, turned into device-like nodes when a video-intercom APP_VTH filter is
     * present, either by room name or by organization.
     */
    @Resource
    private IntercomDeviceService intercomDeviceService;

    /**
     * Both /full endpoints hand the assembled condition to this service, which fills the response
     * node.
     */
    @Resource
    private DeviceTreeService deviceTreeService;

    @Resource
    private RoleService roleService;

    /**
     * Whole-device grants: getAuthDeviceCodes returns the device codes the given roles may see in
     * full, as opposed to single channels.
     */
    @Resource
    private RoleDeviceService roleDeviceService;


    /**
     * 查询分级设备树,资源权限树或设置树
     *
     * @param gradeDeviceTreeXo 请求参数模型
     * @return 分级设备树数据
     */
    @PostMapping("/grade-device-tree")
    @AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
    @ResponseBody
    @ApiLog()
    @PublicOpenApi(sort = 8)
    @Operation(summary = "openApi.protocol.deviceTree.getGradeDeviceTree=",
            description = "openApi.protocol.deviceTree.getGradeDeviceTree.desc=分级获取设备组织树")
    public ResponseInfo<GradeTreeDataVo> getGradeDeviceTree(@RequestBody @Valid GradeDeviceTreeXo gradeDeviceTreeXo) {
        // The lambda receives the converted request condition as t; whatever it returns is the
        // data of the success response.
        return super.success(gradeDeviceTreeXo.convertXoToObj(),
                t -> {
                    GradeTreeDataVo selfOrgNode = new GradeTreeDataVo();
                    // buildGradeDeviceTree may return before touching the node (for a user with no
                    // effective roles), so the list fields are defaulted here to give the client
                    // empty arrays instead of nulls.
                    buildGradeDeviceTree(selfOrgNode, t);
                    if (selfOrgNode.getOrganizations() == null) {
                        selfOrgNode.setOrganizations(new ArrayList<>(0));
                    }
                    if (selfOrgNode.getDevices() == null) {
                        selfOrgNode.setDevices(new ArrayList<>(0));
                    }
                    // Channels are always empty at this level because the graded tree attaches
                    // channels inside each device node, never directly to the organization node.
                    selfOrgNode.setChannels(new ArrayList<>(0));
                    return selfOrgNode;
                });
    }

    /**
     * 组装分级设备树
     *
     * @param gradeTreeDataVo
     * @param condition
     */
    private void buildGradeDeviceTree(GradeTreeDataVo gradeTreeDataVo, TreeNodeFilterCondition condition) {
        // The user id must be on the condition first, because the role lookup on the next line
        // reads it back from there.
        condition.setCurrentUserId(getCurrentUserId());
        Set<Long> effectiveRoleIds = roleService.getEffectiveRoleIdsByUserId(condition.getCurrentUserId());
        // A user with no effective roles gets an untouched node, which the caller turns into empty
        // organization and device lists.
        if (CollectionUtils.isEmpty(effectiveRoleIds)) {
            return;
        }
        condition.setRoleIds(effectiveRoleIds);
        // True when any resource filter condition names resource types; it is passed down so
        // device and unit types are checked against those types during device building.
        boolean filterResourceType = Optional.ofNullable(condition.getResourceNodeFilterConditions()).orElse(Collections.emptyList())
                .stream().anyMatch(filterCondition -> !CollectionUtils.isEmpty(filterCondition.getResourceTypes()));
        Set<String> gisResourceCodes = new HashSet<>();
        // With a map layer, the condition's channel ids become that layer's channels, and the
        // allowed device set holds the owning device of each such channel plus every PVR and MDVR
        // encoder device, which is allowed whether or not it has channels on the layer.
        if (StringUtils.isNotBlank(condition.getMapId())) {
            //根据图层查询通道
            Set<String> gisChannels = getGisChannels(condition.getMapId());
            condition.setChannelIds(gisChannels);
            Set<String> gisDeviceCodes = gisChannels.stream().map(ChannelIdUtils::getDeviceCode).collect(Collectors.toSet());
            gisResourceCodes.addAll(gisDeviceCodes);
            Set<String> deviceCodes = deviceService.getDeviceCodeByTypes(DeviceCategory.ENCODER_DEVICE.getCategory(),
                    Arrays.asList(DeviceType.PVR.getCodeStr(), DeviceType.MDVR.getCodeStr()));
            gisResourceCodes.addAll(deviceCodes);
        }
        //获取用户机构权限信息
        List<RolePrivilege> userOrgPrivileges = new ArrayList<>();
        if (!CollectionUtils.isEmpty(effectiveRoleIds)) {
            userOrgPrivileges = rolePrivilegeService.getRolePrivilegesByRoleIds(effectiveRoleIds);
        }

        // The node codes of all organization grants, merged across roles; the recursion checks
        // every organization against this set.
        Set<String> authOrgCodes = userOrgPrivileges.stream().map(RolePrivilege::getNodeCode).collect(Collectors.toSet());
        Set<String> authResourceCodes = new HashSet<>();
        Set<String> allDeviceCodes = new HashSet<>();
        // Tree type "3" only counts organizations, so device and channel grants are not loaded and
        // privilegeResources stays unset for it.
        if (!"3".equals(condition.getTreeType())) {
            //获取用户设备和部分通道权限信息
            RoleDeviceSearch roleDeviceSearch = new RoleDeviceSearch();
            roleDeviceSearch.setKeyRoleIds(condition.getRoleIds());
            Set<String> authDeviceCodes = roleDeviceService.getAuthDeviceCodes(roleDeviceSearch);
            if (!CollectionUtils.isEmpty(authDeviceCodes)) {
                // authResourceCodes mixes wholly granted device codes with granted channel ids,
                // while allDeviceCodes collects every device the user can see anything of, whether
                // the whole device or one channel.
                authResourceCodes.addAll(authDeviceCodes);
                allDeviceCodes.addAll(authDeviceCodes);
            }
            RoleChannelSearch channelSearch = new RoleChannelSearch();
            channelSearch.setKeyRoleIds(condition.getRoleIds());
            List<SimpleRoleChannel> roleChannels = roleChannelService.findSimpleRoleChannelByCondition(channelSearch);
            if (!CollectionUtils.isEmpty(roleChannels)) {
                for (SimpleRoleChannel bean : roleChannels) {
                    allDeviceCodes.add(bean.getDeviceCode());
                    authResourceCodes.add(bean.getChannelId());
                }
            }
            // buildDeviceNodes returns nothing when this set is empty, and doChannelNodeFilter
            // keeps only channels whose ids are in it.
            condition.setPrivilegeResources(authResourceCodes);
        }
        //递归获取设备组织树数据
        recSearchDeviceTree(gradeTreeDataVo, condition, condition.getOrgId(), condition.getOrgCode(), authOrgCodes,
                authResourceCodes, allDeviceCodes, gisResourceCodes, filterResourceType);
        // After the recursion, when source type 3 was requested from the root and no row filled
        // the top node, the node is filled from the root organization record as a local node, but
        // only if the user is authorized at the root.
        if (!CollectionUtils.isEmpty(condition.getSourceTypes()) && condition.getSourceTypes().contains(Constants.INTEGER_THREE)
                && Constants.ORG_ROOT_CODE.equals(condition.getOrgCode()) && StringUtil.isBlank(gradeTreeDataVo.getOrgCode())
                && DeviceTreeUtil.isAuthorized(authOrgCodes, Constants.ORG_ROOT_CODE)) {
            Organization orgInfo = organizationService.getOrgInfoByOrgCode(condition.getOrgCode());
            gradeTreeDataVo.setOrgCode(condition.getOrgCode());
            // The organization record may be missing, so name and domain id fall back to empty
            // strings instead of failing.
            gradeTreeDataVo.setOrgName(orgInfo != null ? orgInfo.getOrgName() : "");
            gradeTreeDataVo.setDomainId(orgInfo != null && orgInfo.getDomainId() != null ? orgInfo.getDomainId().toString() : "");
            gradeTreeDataVo.setSourceType("1");
            gradeTreeDataVo.setAuthority(DeviceTreeUtil.isFullAuthorized(authOrgCodes, condition.getOrgCode()) ? "1" : "0");
        }
    }

    /**
     * 递归查询设备组织树
     *
     * @param selfOrgNode        自身组织节点
     * @param condition          设备树查询条件
     * @param currentOrgId       当前组织ID
     * @param currentOrgCode     当前组织code
     * @param authOrgCodes       已授权的组织集合
     * @param authResourceCodes  当前递归组织下已授权的资源集合
     * @param gisResourceCodes   图层资源集合 为空时不需要过滤图层
     * @param filterResourceType true时为过滤资源类型，false时不需要过滤
     */
    private void recSearchDeviceTree(GradeTreeDataVo selfOrgNode, TreeNodeFilterCondition condition,
                                     Long currentOrgId, String currentOrgCode, Collection<String> authOrgCodes, Set<String> authResourceCodes,
                                     Set<String> allDeviceCodes, Set<String> gisResourceCodes,
                                     Boolean filterResourceType) {
        // A null node or blank code ends this branch at once; the recursion relies on this as its
        // guard.
        if (null == selfOrgNode || StringUtil.isBlank(currentOrgCode)) {
            return;
        }
        //判断当前机构的权限,无权限时直接返回
        String curOrgAuth = DeviceTreeUtil.containsOrIsParent(authOrgCodes, currentOrgCode);
        // Other values go on to list child organizations, but only the value "2" later loads this
        // organization's devices.
        if ("0".equals(curOrgAuth)) {
            return;
        }

        //获取当前机构下一级子机构
        Organization queryOrg = new Organization();
        queryOrg.setOrgCode(currentOrgCode);
        // A query level of "1" asks for one level beneath the given code; the result can also hold
        // the requested root organization itself, which the loop below uses to fill the top node.
        queryOrg.setChildQueryLevel("1");
        queryOrg.setIsDomain(condition.getIsDomain());
        queryOrg.setSourceTypes(condition.getSourceTypes());
        List<Organization> organizations = organizationService.getSimpleOrganizationByCondition(queryOrg);
        if (CollectionUtils.isEmpty(organizations)) {
            // Only the starting organization gets a placeholder node when nothing is found; deeper
            // recursive calls that find no children leave the shared node alone.
            if (currentOrgCode.equals(condition.getOrgCode())) {
                //当树中无组织节点时,构建自身节点信息
                selfOrgNode.setOrgCode(currentOrgCode);
                selfOrgNode.setOrgName(StringUtils.EMPTY);
                //设置其他属性
                selfOrgNode.setDomainId("");
                //本地机构
                selfOrgNode.setSourceType("1");
                selfOrgNode.setOrganizations(new ArrayList<>(0));
                selfOrgNode.setAuthority(DeviceTreeUtil.isFullAuthorized(authOrgCodes, currentOrgCode) ? "1" : "0");
            }
        } else {
            //设备机构排序
            List<Organization> sortedOrganizations = new ArrayList<>(organizations.size());
            // Parent length used to accept only direct children; getTrueLength counts a code
            // segment whose first byte is a letter as one level of three.
            int pLength = getTrueLength(currentOrgCode);
            for (Organization organization : organizations) {
                // The row for the requested starting organization fills the top node instead of
                // becoming a child, and its id is stored as condition.orgId, which
                // buildDeviceNodes falls back on when no current org id is known.
                if (condition.getOrgCode().equals(organization.getOrgCode())) {
                    selfOrgNode.setOrgCode(organization.getOrgCode());
                    selfOrgNode.setOrgName(organization.getOrgName());

                    // The root code "001" is shown under the localized current-site label instead
                    // of its stored name.
                    if ("001".equals(organization.getOrgCode())) {
                        String orgName = ResourceBundleUtil.get("current.site", getLocale());
                        selfOrgNode.setOrgName(orgName);
                    }

                    selfOrgNode.setDomainId(null != organization.getDomainId() ? organization.getDomainId().toString() : "");
                    // A missing source type is reported as "1", the same default used for every
                    // organization node in this class.
                    selfOrgNode.setSourceType(EnhancedStringUtils.toStr(organization.getSourceType(), "1"));
                    selfOrgNode.setSourceId(EnhancedStringUtils.toStr(organization.getSourceId()));
                    selfOrgNode.setAssociateId(organization.getAssociateId());
                    condition.setOrgId(organization.getId());
                    // Authority "1" marks an organization the user is fully authorized for; "0"
                    // means it is visible but not fully granted.
                    selfOrgNode.setAuthority(DeviceTreeUtil.isFullAuthorized(authOrgCodes, organization.getOrgCode()) ? 
                    		"1" : "0");
                } else {
                    int nextLength = getTrueLength(organization.getOrgCode());
                    // Keeps direct children the user may see: with parent "001" (length 3),
                    // "001002" (length 6) passes, while "001002003" (length 9) is left to a deeper
                    // call.
                    if (isS(pLength, nextLength)
                            && DeviceTreeUtil.isAuthorized(authOrgCodes, organization.getOrgCode())) {
                        sortedOrganizations.add(organization);
                    }
                }
            }
            if (!CollectionUtils.isEmpty(sortedOrganizations)) {
                //对组织顺序排序
                Collections.sort(sortedOrganizations, Comparator.comparing(Organization::getOrgCode));
                for (Organization organization : sortedOrganizations) {
                    // The current organization can appear among the rows, so it is skipped rather
                    // than being listed as its own child.
                    if (currentOrgCode.equals(organization.getOrgCode())) {
                        continue;
                    }
                    OrgNodeVo orgNodeVo = new OrgNodeVo();
                    orgNodeVo.setOrgCode(organization.getOrgCode());
                    orgNodeVo.setOrgName(organization.getOrgName());
                    orgNodeVo.setpId(currentOrgCode);
                    orgNodeVo.setDomainId(null != organization.getDomainId() ? organization.getDomainId().toString() : "");
                    // A non-root organization from another domain that is still named "Current
                    // Site" is renamed with the localized cascade sub-site label, so it is not
                    // confused with the local site.
                    if (!StringUtil.isBlank(orgNodeVo.getDomainId())
                            && !Constants.ORG_ROOT_CODE.equals(orgNodeVo.getOrgCode()) && "Current Site".equals(orgNodeVo.getOrgName()))
                        orgNodeVo.setOrgName(ResourceBundleUtil.messageFormat("cascade.subsite", getLocale()));
                    orgNodeVo.setSourceType(EnhancedStringUtils.toStr(organization.getSourceType(), "1"));
                    orgNodeVo.setSourceId(EnhancedStringUtils.toStr(organization.getSourceId()));
                    orgNodeVo.setAssociateId(organization.getAssociateId());
                    // The graded tree leaves check state, child hint and auto-authorize blank;
                    // those are only filled by the role configuration views.
                    orgNodeVo.setChecked("");
                    orgNodeVo.setHasChild("");
                    orgNodeVo.setAutoAuthorize("");
                    orgNodeVo.setAuthority(DeviceTreeUtil.isFullAuthorized(authOrgCodes, organization.getOrgCode()) ? 
                    		"1" : "0");
                    // Recursive calls pass the same top node, so descendants at every depth are
                    // appended to this one flat list, and the pId set above is what tells the
                    // client where each one hangs.
                    if (CollectionUtils.isEmpty(selfOrgNode.getOrganizations())) {
                        List<OrgNodeVo> childOrganizations = new ArrayList<>();
                        childOrganizations.add(orgNodeVo);
                        selfOrgNode.setOrganizations(childOrganizations);
                    } else {
                        selfOrgNode.getOrganizations().add(orgNodeVo);
                    }
                    //树内数据超出指定大小不再递归查找
                    Integer assistFindSize = condition.getAssistFindSize();
                    // Expansion happens only for a positive assistFindSize and while the collected
                    // count stays below it; with none given only one level is returned. Example:
                    // tree type "1" with assistFindSize 50 stops expanding further children once
                    // 50 device nodes have been gathered, though those children are still listed.
                    if (assistFindSize != null && assistFindSize > 0 && countResourceNode(condition, selfOrgNode) < assistFindSize) {
                        recSearchDeviceTree(selfOrgNode, condition, organization.getId(), organization.getOrgCode(),
                                authOrgCodes, authResourceCodes, allDeviceCodes, gisResourceCodes, filterResourceType);
                    }
                }
            }

        }
        //组织树只统计组织数量
        if ("3".equals(condition.getTreeType())) {
            condition.setOrgCount(null == condition.getOrgCount() ? Constants.INTEGER_ONE : condition.getOrgCount() + 1);
            return;
        }
        //当前机构权限为2时组装设备和通道节点
        if ("2".equals(curOrgAuth)) {
            //选择设备,通道后组装最底部的子节点
            buildDeviceNodes(selfOrgNode, condition, currentOrgCode, currentOrgId, authResourceCodes,
                    allDeviceCodes, gisResourceCodes, filterResourceType);
        }
    }

    /**
     * 计算节点个数总数
     *
     * @param condition
     * @param selfOrgNode
     * @return
     */
    private int countResourceNode(TreeNodeFilterCondition condition, GradeTreeDataVo selfOrgNode) {
        // The count is taken from the shared top node, so it covers everything gathered so far
        // across all recursion levels.
        int treeCount = 0;
        switch (condition.getTreeType()) {
            case "1":
                // Tree type "1" counts device nodes.
                return CollectionUtils.isEmpty(selfOrgNode.getDevices()) ? Constants.INTEGER_ZERO : selfOrgNode.getDevices().size();
            case "2":
                if (!CollectionUtils.isEmpty(selfOrgNode.getDevices())) {
                    // Tree type "2" counts channels under all device nodes: devices holding 3 and
                    // 0 channels give 3.
                    treeCount = selfOrgNode.getDevices().stream().mapToInt(
                            deviceNodeVo -> CollectionUtils.isEmpty(deviceNodeVo.getChannels()) ? Constants.INTEGER_ZERO : deviceNodeVo.getChannels().size()).sum();
                }
                return treeCount;
            case "3":
                // Tree type "3" uses the organization counter kept during recursion, starting at 0
                // before any organization is counted.
                return null == condition.getOrgCount() ? Constants.INTEGER_ZERO : condition.getOrgCount();
        }
        // Any other tree type counts as 0, so a positive assistFindSize never stops the recursion
        // early for it.
        return treeCount;
    }

    /**
     * 根据关键字查询设备组织树
     *
     * @param searchDeviceTreeXo 请求参数模型
     * @return 设备组织树数据
     */
    @PostMapping(value = "/grade-device-tree/search/list")
    @AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
    @ResponseBody
    @ApiLog
    public ResponseInfo<BusinessNodesVo> searchDeviceTreeList(@RequestBody @Valid SearchDeviceTreeWithMapXo searchDeviceTreeXo) {
        // The token is read before the lambda runs, and its user id is what the lambda puts on the
        // condition.
        TokenInfo tokenInfo = getCurrentTokenInfo();
        return super.success(searchDeviceTreeXo.convertXoToObj(),
                t -> {
                    t.setCurrentUserId(tokenInfo.getUserId());
                    // Roles are not checked for emptiness here; each search helper returns empty
                    // results itself when the role set is empty.
                    Set<Long> effectiveRoleIds = roleService.getEffectiveRoleIdsByUserId(t.getCurrentUserId());
                    t.setRoleIds(effectiveRoleIds);
                    boolean filterResourceType = Optional.ofNullable(t.getResourceNodeFilterConditions()).orElse(Collections.emptyList())
                            .stream().anyMatch(filterCondition -> !CollectionUtils.isEmpty(filterCondition.getResourceTypes()));

                    BusinessNodesVo nodesVo = new BusinessNodesVo();
                    // Order matters: the channel search stores device codes and channel grants on
                    // the condition, the device search reads those device codes for the map filter
                    // and replaces the grants, the room search appends to the device list just
                    // set, and the organization search rebuilds organizations last.
                    searchChannelNodes(t, nodesVo, filterResourceType);

                    // Passing true keeps only channels in the same organization as their device
                    // and stops channel-only grants from making a device visible; only
                    // whole-device grants admit a device.
                    searchDeviceNodes(t, nodesVo, filterResourceType, true);
                    searchRoomNodes(t, nodesVo);
                    // Any method name other than "searchDeviceTree" selects list mode, where
                    // organizations are matched by name keyword and need an exact grant.
                    searchOrgNodes(t, nodesVo, "searchDeviceTreeList");
                    // Each list is capped at 100 entries, and the exceeded flags tell the client
                    // more were found.
                    return convertFromBusinessNodesVo(nodesVo, t.getTreeType());
                });
    }

    private void searchRoomNodes(TreeNodeFilterCondition condition, BusinessNodesVo nodesVo) {
        List<DeviceNodeVo> deviceNodeVoList = nodesVo.getDevices();
        // An AtomicReference is used because the lambda below cannot assign a local variable.
        AtomicReference<Boolean> searchRoomInfo = new AtomicReference<>(false);
        List<DeviceTypeSearch> deviceTypeSearchs = condition.getDeviceTypeSearchs();
        if (!CollectionUtils.isEmpty(deviceTypeSearchs)) {
            //判断是否查询室信息
            deviceTypeSearchs.forEach((e) -> {
                // Rooms are searched only when some type filter asks for a video-intercom category
                // together with the APP_VTH device type.
                if (e.getDeviceCategory() != null && DeviceCategory.isVideoIntercomDevice(e.getDeviceCategory())
                        && !CollectionUtils.isEmpty(e.getDeviceTypes()) && e.getDeviceTypes().contains(DeviceType.APP_VTH.getCodeStr())) {
                    searchRoomInfo.set(true);
                }
            });
        }

        if (searchRoomInfo.get()) {
            // Rooms are matched by name against the condition keyword and added to the device list
            // that searchDeviceNodes has already set, so this must run after it.
            List<Room> roomList = intercomDeviceService.findRoomByRoomName(condition.getKeyword());
            if (!CollectionUtils.isEmpty(roomList)) {
                for (Room room : roomList) {
                    DeviceNodeVo deviceNodeVo = new DeviceNodeVo();
                    deviceNodeVo.convertRoomObjToVO(room);
                    deviceNodeVoList.add(deviceNodeVo);
                }
            }
        }
    }

    /**
     * 截取节点列表,超出100个时标记为超出
     *
     * @param nodesVo
     * @param treeType
     * @return
     */
    private BusinessNodesListVo convertFromBusinessNodesVo(BusinessNodesVo nodesVo, String treeType) {
        // With limit 100, a list of 150 devices returns its first 100 entries and deviceExceeded
        // "1", while exactly 100 returns them all with "0".
        int limit = 100;
        BusinessNodesListVo vo = new BusinessNodesListVo();
        // Channels are only reported for the device-channel tree type; every other type gets an
        // empty list and "0".
        if (TreeTypeEnum.DEVICE_CHANNEL.getValue().equals(treeType)) {
            if (!CollectionUtils.isEmpty(nodesVo.getChannels()) && nodesVo.getChannels().size() > limit) {
                // subList returns a view backed by the original list, not a copy.
                vo.setChannels(nodesVo.getChannels().subList(0, limit));
                vo.setChannelExceeded("1");
            } else {
                vo.setChannels(nodesVo.getChannels());
                vo.setChannelExceeded("0");
            }
        } else {
            vo.setChannels(new ArrayList<>(0));
            vo.setChannelExceeded("0");
        }

        if (!CollectionUtils.isEmpty(nodesVo.getDevices()) && nodesVo.getDevices().size() > limit) {
            vo.setDevices(nodesVo.getDevices().subList(0, limit));
            vo.setDeviceExceeded("1");
        } else {
            vo.setDevices(nodesVo.getDevices());
            vo.setDeviceExceeded("0");
        }

        if (!CollectionUtils.isEmpty(nodesVo.getOrganizations()) && nodesVo.getOrganizations().size() > limit) {
            // The search helpers always set a list, even when they return early, so these copies
            // never receive null.
            vo.setOrganizations(new ArrayList<>(nodesVo.getOrganizations().subList(0, limit)));
            vo.setOrganizationExceeded("1");
        } else {
            vo.setOrganizations(new ArrayList<>(nodesVo.getOrganizations()));
            vo.setOrganizationExceeded("0");
        }

        return vo;
    }


    /**
     * 设备资源筛选树
     *
     * @param searchDeviceTreeXo 请求参数模型
     * @return 设备组织树数据
     */
    @PostMapping(value = "/device-tree")
    @AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
    @ResponseBody
    public ResponseInfo<BusinessNodesVo> searchDeviceTree(@RequestBody SearchDeviceTreeXo searchDeviceTreeXo) {
        //参数校验
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(searchDeviceTreeXo.getDomain()) && !Arrays.asList(1, 0).contains(Integer.parseInt(searchDeviceTreeXo.getDomain()))) {
            // Domain must be "0" or "1" when given; a non-numeric value makes parseInt throw
            // before this error response is reached.
            return ResponseUtil.build(ReturnCode.Param_Error);
        }
        BusinessNodesVo nodesVo = new BusinessNodesVo();
        TreeNodeFilterCondition condition = searchDeviceTreeXo.convertXoToObj();
        condition.setCurrentUserId(getCurrentUserId());
        Set<Long> effectiveRoleIds = roleService.getEffectiveRoleIdsByUserId(condition.getCurrentUserId());
        condition.setRoleIds(effectiveRoleIds);
        // Passing false turns resource type filtering off for this endpoint, whatever the
        // request's filter conditions hold.
        searchChannelNodes(condition, nodesVo, false);
        // With a keyword, the size check after each stage aborts the request with a tree-size
        // error; without a keyword no size limit is applied.
        if(org.apache.commons.lang3.StringUtils.isNotEmpty(searchDeviceTreeXo.getKeyword()) && nodesVo.checkNodeSizeExceeded()) {
        	throw new BusinessException(ReturnCode.TREE_NODE_SIZE_EXCEEDED);	
        }
        // Same-organization channel checks and device-grant-only admission apply only when a
        // keyword is present.
        searchDeviceNodes(condition, nodesVo, false, !StringUtil.isBlank(condition.getKeyword()));
        if(org.apache.commons.lang3.StringUtils.isNotEmpty(searchDeviceTreeXo.getKeyword()) && nodesVo.checkNodeSizeExceeded()) {
        	throw new BusinessException(ReturnCode.TREE_NODE_SIZE_EXCEEDED);	
        }
        // In "searchDeviceTree" mode organizations are derived from the organization codes of the
        // found devices and channels and all their ancestors.
        searchOrgNodes(condition, nodesVo, "searchDeviceTree");
        if(org.apache.commons.lang3.StringUtils.isNotEmpty(searchDeviceTreeXo.getKeyword()) && nodesVo.checkNodeSizeExceeded()) {
        	throw new BusinessException(ReturnCode.TREE_NODE_SIZE_EXCEEDED);	
        }
        // Unlike the list endpoint, the lists are returned whole, without the 100-entry cap.
        return ResponseUtil.build(nodesVo);
    }

    /**
     * 获取分级配置树结构
     *
     * @param roleId         角色ID
     * @param domain         是否查询下级域
     * @param orgCode        父节点
     * @param sourceType     设备来源类型
     * @param protocolType   协议类型
     * @param addType        添加方式
     * @param resourceTypes  资源类型,逗号分隔
     * @param assistFindSize 辅助查找的节点数量
     * @return
     */
    @ApiLog()
    @RequestMapping(value = "/full/grade-device-tree", method = RequestMethod.GET)
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
    public ResponseInfo<GradeTreeDataFullVo> getConfigGradeDeviceTree(@RequestParam(value = "roleId", required = false) String roleId,
                                                                      @RequestParam(value = "domain", required = false) String domain,
                                                                      @RequestParam(value = "orgCode") String orgCode,
                                                                      @RequestParam(value = "sourceType", required = false) String sourceType,
                                                                      @RequestParam(value = "protocolType", required = false) String protocolType,
                                                                      @RequestParam(value = "addType", required = false) String addType,
                                                                      @RequestParam(value = "resourceTypes", required = false) String resourceTypes,
                                                                      @RequestParam(value = "assistFindSize", required = false) String assistFindSize) {
        this.logger.info(String.format("%s", request.getPathInfo()));
        logger.info(String.format("%s", request.getPathInfo()));

        // An empty organization code starts the tree at the root "001".
        if (StringUtils.isEmpty(orgCode)) {
            orgCode = "001";
        }
        // Domain is checked as in searchDeviceTree: only "0" or "1", and a non-numeric value
        // throws from parseInt.
        if (StringUtils.isNotEmpty(domain) && !Arrays.asList(1, 0).contains(Integer.parseInt(domain))) {
            ResponseInfo responseInfo = ResponseUtil.build(ReturnCode.Param_Error);
            return responseInfo;
        }
        TreeNodeFilterCondition condition = new TreeNodeFilterCondition();
        condition.setOrgCode(orgCode);
        condition.setIsDomain(domain);
        // 封装查询条件
        DeviceSearchBean deviceSearch = new DeviceSearchBean();

        List<DeviceTypeSearch> deviceTypeSearches = new ArrayList<>();
        // One DeviceTypeSearch collects source type, protocol type and add type; it is attached
        // only if at least one of them was set.
        DeviceTypeSearch deviceTypeSearch = new DeviceTypeSearch();

        // 本地设备
        if (!StringUtil.isBlank(sourceType)) {
            Set<Integer> sourceTypes = new HashSet<>(1);
            // A non-numeric sourceType becomes 1 instead of failing.
            sourceTypes.add(NumberUtils.toInt(sourceType, (Constants.INTEGER_ONE)));
            deviceTypeSearch.setSourceTypes(sourceTypes);
        }

        if (!StringUtil.isBlank(protocolType)) {
            Set<String> protocolTypes = new HashSet<>(1);
            protocolTypes.add(protocolType);
            deviceTypeSearch.setProtocolTypes(protocolTypes);
        }

        if (!StringUtil.isBlank(addType)) {
            // The single add type is mapped to login types through DeviceInfoUtil.
            deviceTypeSearch.setLoginTypes(DeviceInfoUtil.getLoginTypes(Arrays.asList(addType)));
        }

        if (!deviceTypeSearch.isEmpty()) {
            deviceTypeSearches.add(deviceTypeSearch);
            deviceSearch.setDeviceTypeSearches(deviceTypeSearches);
        }
        // The condition always gets the list, which stays empty when no device filter was given.
        condition.setDeviceTypeSearchs(deviceTypeSearches);
        condition.setCurrentUserId(getCurrentUserId());
        if (!StringUtil.isBlank(assistFindSize)) {
            // Integer.valueOf throws NumberFormatException for a non-numeric size; the value is
            // set again below with 0 as the default.
            condition.setAssistFindSize(Integer.valueOf(assistFindSize));
        }
        condition.setDeviceSearchBean(deviceSearch);
        List<DeviceResourceEnum> deviceResourceEnums = null;
        if (!StringUtil.isBlank(resourceTypes)) {
            // 资源类型
            String[] resourceTypeArrays = resourceTypes.split(",");
            if (resourceTypeArrays.length > 0) {
                deviceResourceEnums = new ArrayList<>(resourceTypeArrays.length);
                for (String type : resourceTypeArrays) {
                    if (!StringUtil.isBlank(type)) {
                        deviceResourceEnums.add(DeviceResourceEnum.getDeviceResourceEnumByCode(Integer.valueOf(type)));
                    }
                }
            }
            condition.setDeviceResourceEnums(Optional.ofNullable(deviceResourceEnums).orElse(new ArrayList<>()));
        }
        // 角色id
        if (!StringUtil.isBlank(roleId)) {
            // Long.valueOf throws on a non-numeric role id.
            condition.setRoleId(Long.valueOf(roleId));
        }
        // A missing size becomes 0, which the service receives as the node budget.
        condition.setAssistFindSize(StringUtil.isBlank(assistFindSize) ? Constants.INTEGER_ZERO : Integer.valueOf(assistFindSize));

        GradeTreeDataFullVo selfOrgNode = new GradeTreeDataFullVo();
        // The raw sourceType string is passed as well, separately from the parsed source type set.
        deviceTreeService.buildFullGradeDeviceTree(selfOrgNode, condition, sourceType);

        ResponseInfo responseInfo = ResponseUtil.build(selfOrgNode);
        // The whole response is serialized and logged only when debug logging is enabled, since it
        // can be large.
        if (EnhancedLogger.isDebugAble()) {
            this.logger.info(String.format("%s: %s", request.getPathInfo(), JSON.toJSONString(responseInfo)));
        }
        return responseInfo;
    }

    /**
     * 根据组织节点查询树
     *
     * @param xo 前置条件
     * @return
     */
    @PostMapping("/full/grade-device-tree/search/list")
    @ResponseBody
    @AuthCheck(menuCode = MenuCodeEnum.PUBLIC)
    @ApiLog()
    public ResponseInfo<NodesVo> searchGradeDeviceTree(@RequestBody @Valid SearchGradeDeviceTreeXo xo) {
        NodesVo nodesVo = new NodesVo();
        TreeNodeFilterCondition condition = new TreeNodeFilterCondition();
        if (!StringUtil.isBlank(xo.getKeyword())) {
            // The escaped keyword is for database queries, while keywordTmp keeps the raw text for
            // in-memory name matching.
            condition.setKeyword(StringUtil.replaceSpecialFor(xo.getKeyword()));
            condition.setKeywordTmp(xo.getKeyword());
        }
        condition.setCurrentUserId(getCurrentUserId());
        // A missing organization code starts the search at the root "001".
        condition.setOrgCode(StringUtils.isEmpty(xo.getOrgCode()) ? "001" : xo.getOrgCode());
        condition.setIsDomain(xo.getDomain());
        // 封装查询条件
        DeviceSearchBean deviceSearch = new DeviceSearchBean();

        List<DeviceTypeSearch> deviceTypeSearches = new ArrayList<>();
        DeviceTypeSearch deviceTypeSearch = new DeviceTypeSearch();

        // 本地设备
        if (!StringUtil.isBlank(xo.getSourceType())) {
            Set<Integer> sourceTypes = new HashSet<>(1);
            sourceTypes.add(NumberUtils.toInt(xo.getSourceType(), (Constants.INTEGER_ONE)));
            deviceTypeSearch.setSourceTypes(sourceTypes);
        }

        if (!StringUtil.isBlank(xo.getProtocolType())) {
            Set<String> protocolTypes = new HashSet<>(1);
            protocolTypes.add(xo.getProtocolType());
            deviceTypeSearch.setProtocolTypes(protocolTypes);
        }

        if (!StringUtil.isBlank(xo.getAddType())) {
            deviceTypeSearch.setLoginTypes(DeviceInfoUtil.getLoginTypes(Arrays.asList(xo.getAddType())));
        }

        // The type search is attached only when one of source, protocol or add type was given, as
        // in the GET variant.
        if (!deviceTypeSearch.isEmpty()) {
            deviceTypeSearches.add(deviceTypeSearch);
            deviceSearch.setDeviceTypeSearches(deviceTypeSearches);
        }
        condition.setDeviceTypeSearchs(deviceTypeSearches);
        condition.setCurrentUserId(getCurrentUserId());

        condition.setDeviceSearchBean(deviceSearch);
        List<DeviceResourceEnum> deviceResourceEnums = null;
        if (!CollectionUtils.isEmpty(xo.getResourceTypes())) {
            deviceResourceEnums = new ArrayList<>(xo.getResourceTypes().size());
            for (String type : xo.getResourceTypes()) {
                if (!StringUtil.isBlank(type)) {
                    // Each resource type must be numeric; Integer.valueOf throws otherwise.
                    deviceResourceEnums.add(DeviceResourceEnum.getDeviceResourceEnumByCode(Integer.valueOf(type)));
                }
            }
            condition.setDeviceResourceEnums(Optional.ofNullable(deviceResourceEnums).orElse(new ArrayList<>()));
        }
        // 角色id
        if (xo.getRoleId() != null) {
            condition.setRoleId(xo.getRoleId());
        }
        // The service fills nodesVo from the condition; the raw source type string is passed as
        // well.
        deviceTreeService.searchGradeDeviceTree(nodesVo, condition, xo.getSourceType());
        return ResponseUtil.build(nodesVo);
    }


    /**
     * 返回前级显示机构树结构
     *
     * @param condition
     * @param nodesVo
     */
    private void searchOrgNodes(TreeNodeFilterCondition condition, BusinessNodesVo nodesVo, String method) {
        //初始化
        nodesVo.setOrganizations(new ArrayList<>(0));

        // Without roles, or below without any organization grants, the result stays the empty list
        // set above.
        if (CollectionUtils.isEmpty(condition.getRoleIds())) {
            return;
        }

        //查询所属机构下机构
        List<RolePrivilege> rolePrivileges = rolePrivilegeService.getRolePrivilegesByRoleIds(condition.getRoleIds());
        if (CollectionUtils.isEmpty(rolePrivileges)) {
            return;
        }
        // The node codes of all organization grants across the user's roles.
        Set<String> authOrgCodes = rolePrivileges.stream().map(RolePrivilege::getNodeCode).collect(Collectors.toSet());
        Set<String> orgSet = new HashSet<>();
        // Two modes: "searchDeviceTree" derives organizations from found nodes, any other name
        // matches organizations by name.
        boolean isDeviceTree = "searchDeviceTree".equals(method);
        if (isDeviceTree) {
            if (!CollectionUtils.isEmpty(nodesVo.getDevices())) {
                for (DeviceNodeVo bean : nodesVo.getDevices()) {
                    // Each device adds its organization and every ancestor up to the
                    // three-character root: "001002003" adds "001002003", "001002" and "001".
                    String orgCode = bean.getOrgCode();
                    orgSet.add(orgCode);
                    while (orgCode.length() > 3) {
                        orgCode = getParentOrgCode(orgCode);
                        orgSet.add(orgCode);
                    }
                }
            }

            List<ChannelNodeVo> channels = nodesVo.getChannels();
            if (!CollectionUtils.isEmpty(channels)) {
                for (ChannelNodeVo channelNodeVo : channels) {
                    // Channels add their organizations and ancestors the same way, since a channel
                    // can belong to a different organization than its device.
                    String orgCode = channelNodeVo.getOrgCode();
                    orgSet.add(orgCode);
                    while (orgCode.length() > 3) {
                        orgCode = getParentOrgCode(orgCode);
                        orgSet.add(orgCode);
                    }
                }
            }
        }

        Organization orgSearch = new Organization();
        orgSearch.setIsDomain(condition.getIsDomain());
        orgSearch.setSourceTypes(condition.getSourceTypes());
        // All organizations are loaded, filtered only by domain and source type, and every later
        // step works from this list.
        List<Organization> organizations = organizationService.getSimpleOrganizationByCondition(orgSearch);

        if (CollectionUtils.isEmpty(organizations)) {
            return;
        }
        if (!isDeviceTree) {
            String keyword = null;
            // The raw keyword is upper-cased with Locale.US so name matching ignores case without
            // locale effects.
            if (!StringUtil.isEmpty(condition.getKeywordTmp())) {
                keyword = condition.getKeywordTmp().toUpperCase(Locale.US);
            }
            for (Organization bean : organizations) {
                //根机构显示为当前站点
                if ("001".equals(bean.getOrgCode())) {
                    String orgName = ResourceBundleUtil.get("current.site", getLocale());
                    bean.setOrgName(orgName);
                }
                if (!StringUtil.isBlank(bean.getDomainId())
                        && !Constants.ORG_ROOT_CODE.equals(bean.getOrgCode()) && "Current Site".equals(bean.getOrgName()))
                    bean.setOrgName(ResourceBundleUtil.messageFormat("cascade.subsite", getLocale()));
                // A keyword keeps only organizations whose name contains it; without one every
                // organization is a candidate.
                if (null != keyword) {
                    //查询结构名含有条件
                    if (bean.getOrgName().toUpperCase(Locale.US).contains(keyword)) {
                        orgSet.add(bean.getOrgCode());
                    }
                } else {
                    orgSet.add(bean.getOrgCode());
                }
            }
        }

        List<OrgNodeVo> orgNodeVos = new LinkedList<>();
        String code = null;

        // 过滤无权限的机构
        Set<String> authOrgSet = orgSet.stream()
                .filter(o -> (!isDeviceTree && authOrgCodes.contains(o)) || (isDeviceTree && DeviceTreeUtil.isAuthorized(authOrgCodes, o)))
                .collect(Collectors.toSet());

        // Rows are visited in service order; the parent code is computed for each kept row.
        for (Organization bean : organizations) {
            if (authOrgSet.contains(bean.getOrgCode())) {
                // 获取父机构code,关键字查询时父机构已匹配则不再返回子机构
                if (bean.getOrgCode().length() > 3) {
                    code = getParentOrgCode(bean.getOrgCode());
                    // In list mode, a match whose parent is also returned is left out, since the
                    // parent already leads to it.
                    if (!isDeviceTree && authOrgSet.contains(code))
                        continue;
                }

                OrgNodeVo orgNodeVo = new OrgNodeVo();
                orgNodeVo.setOrgCode(bean.getOrgCode());
                orgNodeVo.setOrgName(bean.getOrgName());
                orgNodeVo.setpId(code);
                orgNodeVo.setDomainId(null != bean.getDomainId() ? bean.getDomainId().toString() : "");
                orgNodeVo.setChecked("");
                orgNodeVo.setHasChild("");
                orgNodeVo.setAutoAuthorize("");
                orgNodeVo.setSourceType(EnhancedStringUtils.toStr(bean.getSourceType(), "1"));
                orgNodeVo.setSourceId(EnhancedStringUtils.toStr(bean.getSourceId()));
                orgNodeVo.setAssociateId(bean.getAssociateId());
                // Authority "1" is given only to organizations that are granted by code, not to
                // ones admitted another way.
                orgNodeVo.setAuthority(authOrgCodes.contains(bean.getOrgCode()) ? "1" : "0");
                orgNodeVos.add(orgNodeVo);
                // The parent code is reset so the next root row does not carry this row's pId.
                code = null;
            }
        }
        if (!CollectionUtils.isEmpty(orgNodeVos)) {
            // Sorting by code string puts each parent before its children, since a prefix sorts
            // before longer codes that share it.
            sortOrganization(orgNodeVos);
        }
        nodesVo.setOrganizations(orgNodeVos);
    }


    /**
     * 返回设备树结构
     *
     * @param condition
     * @param nodesVo
     * @param filterResourceType
     */

    private void searchDeviceNodes(TreeNodeFilterCondition condition, BusinessNodesVo nodesVo, Boolean filterResourceType, Boolean isSearchTree) {
        //初始化
        nodesVo.setDevices(new ArrayList<>(0));
        // The organization-only tree has no device nodes.
        if (TreeTypeEnum.ORG.getValue().equals(condition.getTreeType())) {
            return;
        }
        if (CollectionUtils.isEmpty(condition.getRoleIds())) {
            return;
        }
        boolean mapFilter = StringUtils.isNotBlank(condition.getMapId());
        //根据条件查询设备信息
        DeviceSearchBean deviceSearch = new DeviceSearchBean();
        deviceSearch.setDeviceTypeSearches(condition.getDeviceTypeSearchs());
        deviceSearch.setKeyword(condition.getKeyword());
        deviceSearch.setIp(condition.getIp());
        deviceSearch.setDeviceStatus(condition.getDeviceStatus());
        //不过滤权限
        List<Device> devices = deviceService.getDeviceByCondation(deviceSearch);
        if (CollectionUtils.isEmpty(devices)) {
            return;
        }
        Set<String> gisDeviceCodes = new HashSet<>();
        // In map mode the allowed devices are the device codes stored on the condition by
        // searchChannelNodes; if that search stored none, the set is empty and only PVR and MDVR
        // devices can pass. The layer's channel ids are reloaded onto the condition for the
        // channel check.
        if (mapFilter) {
            //gis图层查询到的设备
            Set<String> permitDeviceCodes = null == condition.getDeviceCodes() ? new HashSet<>() : condition.getDeviceCodes();
            gisDeviceCodes.addAll(permitDeviceCodes);
            condition.setChannelIds(getGisChannels(condition.getMapId()));
        }

        //获取当前用户对应的设备,需要判断授权与查询结果的交集
        Set<String> deviceCodeSet = new HashSet<>();
        Set<String> alreadyProcessCodes = CollectionUtils.isEmpty(nodesVo.getDevices()) ?
                new HashSet<>(0) : nodesVo.getDevices().stream()
                .map(DeviceNodeVo::getDeviceCode).collect(Collectors.toSet());
        // A device is a candidate when it is on the layer (or no layer is used) and has not
        // already been listed.
        for (Device bean : devices) {
            boolean isCandidate = (!mapFilter || gisDeviceCodes.contains(bean.getDeviceCode()))
                    && !alreadyProcessCodes.contains(bean.getDeviceCode());
            if (isCandidate) {
                deviceCodeSet.add(bean.getDeviceCode());
            }
            // In map mode PVR and MDVR encoder devices are always candidates, even without
            // channels on the layer.
            if (mapFilter && DeviceCategory.ENCODER_DEVICE.getCategory().equals(bean.getDeviceCategory())
                    && (DeviceType.PVR.getCodeStr().equals(bean.getDeviceType()) ||
                    DeviceType.MDVR.getCodeStr().equals(bean.getDeviceType()))) {
                deviceCodeSet.add(bean.getDeviceCode());
            }
        }
        if (deviceCodeSet.isEmpty()) {
            return;
        }
        //获取授权信息(包含已有权限的通道)放入condition
        Set<String> authResourceCodes = new HashSet<>();
        Set<String> authChannelIds = new HashSet<>();
        //获取部分通道权限
        RoleChannelSearch roleChannelSearch = new RoleChannelSearch();
        roleChannelSearch.setDeviceCodes(deviceCodeSet);
        roleChannelSearch.setKeyRoleIds(condition.getRoleIds());
        List<SimpleRoleChannel> roleChannels = roleChannelService.findSimpleRoleChannelByCondition(roleChannelSearch);
        if (!CollectionUtils.isEmpty(roleChannels)) {
            for (SimpleRoleChannel bean : roleChannels) {
                if (!isSearchTree) {
                    authResourceCodes.add(bean.getDeviceCode());
                }
                authChannelIds.add(bean.getChannelId());
            }
        }
        // The condition's grants are replaced by the channel ids of these devices, and
        // doChannelNodeFilter checks channels against them.
        condition.setPrivilegeResources(authChannelIds);
        //获取逻辑上的设备权限
        RoleDeviceSearch roleDeviceSearch = new RoleDeviceSearch();
        roleDeviceSearch.setDeviceCodes(deviceCodeSet);
        roleDeviceSearch.setKeyRoleIds(condition.getRoleIds());
        // The whole-device grants decide both visibility and the authority "1" flag on device
        // nodes.
        Set<String> deviceCodes = roleDeviceService.getAuthDeviceCodes(roleDeviceSearch);
        if (!CollectionUtils.isEmpty(deviceCodes)) {
            authResourceCodes.addAll(deviceCodes);
        }
        if (CollectionUtils.isEmpty(authResourceCodes)) {
            return;
        }
        //获取在authResourceCodes中设备code集合
        Set<String> privilegedDeviceCodes = deviceCodeSet.stream().filter(o -> authResourceCodes.contains(o)).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(privilegedDeviceCodes)) {
            return;
        }
        //查询设备通道状态
        List<DeviceInfo> deviceInfos = deviceCacheService.getDeviceInfosByCodes(privilegedDeviceCodes);
        List<String> nodes = new ArrayList<>();
        deviceInfos.forEach(info -> {
            nodes.addAll(DeviceInfoUtil.getDeviceChannelStatusNodes(info));
            info.setAuthority(TrueFalse.TRUE.getIntCode());
        });
        // The status map is keyed by the node strings from DeviceInfoUtil; device status is read
        // from it by device code.
        Map<String, DeviceChannelStatus> deviceChannelStatusMap = deviceCacheService.getDeviceChannelStatusMapByCodes(nodes);
        List<DeviceNodeVo> deviceNodeVos = new LinkedList<>();
        List<ChannelNodeVo> allChannels = new ArrayList<>();
        // Unless filterEmptyDevice is explicitly 0, devices left without matching channels are
        // dropped.
        Integer filterEmptyDevice = condition.getFilterEmptyDevice() != null ? condition.getFilterEmptyDevice() : Constants.INTEGER_ONE;
        Set<String> resourceTypes = new HashSet<>();
        List<ResourceNodeFilterCondition> searDeviceUnitInfos = condition.getResourceNodeFilterConditions();
        // The requested resource types are merged across all filter conditions, and only when
        // resource type filtering is on.
        if (!CollectionUtils.isEmpty(searDeviceUnitInfos) && filterResourceType) {
            searDeviceUnitInfos.stream().map(ResourceNodeFilterCondition::getResourceTypes)
                    .filter(Objects::nonNull).forEach(resourceTypes::addAll);
        }
        for (DeviceInfo deviceInfo : deviceInfos) {
            // When isDomain equals TrueFalse.FALSE's string code, devices that carry a domain id
            // are left out.
            if (TrueFalse.FALSE.getStrCode().equals(condition.getIsDomain()) && deviceInfo.getDomainId() != null) {
                continue;
            }
            // The device type string must be numeric, since Integer.valueOf throws otherwise.
            Set<String> supportResourceTypes = DeviceType.getBizOrgResourceTypeCodes(deviceInfo.getCategory(), Integer.valueOf(deviceInfo.getType()));
            // With filtering on, a device is dropped when it supports no resource types or none of
            // the requested ones.
            if (filterResourceType && (CollectionUtils.isEmpty(supportResourceTypes)
                    || (!CollectionUtils.isEmpty(resourceTypes) && Collections.disjoint(supportResourceTypes, resourceTypes)))) {
                continue;
            }
            DeviceNodeVo deviceNodeVo = new DeviceNodeVo();
            deviceNodeVo.convertObjToVO(deviceInfo);
            DeviceChannelStatus deviceStatus = deviceChannelStatusMap.get(deviceNodeVo.getDeviceCode());
            deviceNodeVo.setStatus(StringUtil.convertToNullString(DeviceChannelStatusUtil.convertStatus(deviceStatus)));

            deviceNodeVo.setChannels(new ArrayList<>(0));
            // Authority "1" only for whole-device grants; a device seen through channel grants
            // only shows "0".
            deviceNodeVo.setAuthority(!CollectionUtils.isEmpty(deviceCodes) && deviceCodes.contains(deviceInfo.getCode()) ? "1" : "0");
            if (mapFilter && DeviceCategory.ENCODER_DEVICE.getCategory().equals(deviceInfo.getCategory())
                    && (DeviceType.PVR.getCodeStr().equals(deviceInfo.getType()) ||
                    DeviceType.MDVR.getCodeStr().equals(deviceInfo.getType()))) {
                // In map mode PVR and MDVR devices are added without channels, and only when they
                // carry no domain id.
                if (deviceInfo.getDomainId() == null) {
                    deviceNodeVos.add(deviceNodeVo);
                }
            } else {
                // A device counts as zero-channel only in the device-channel tree and only when it
                // has no units.
                boolean isZeroChannel = TreeTypeEnum.DEVICE_CHANNEL.getValue().equals(condition.getTreeType())
                        && CollectionUtils.isEmpty(deviceInfo.getUnits());
                List<DeviceUnitInfo> deviceUnitInfos;
                // Channels are built unless the tree type is DEVICE; devices without units take
                // the category branch below.
                if (!TreeTypeEnum.DEVICE.getValue().equals(condition.getTreeType())
                        && !CollectionUtils.isEmpty(deviceUnitInfos = deviceInfo.getUnits())) {
                    if (!doDeviceCapabilityFilter(deviceInfo, condition)) {
                        continue;
                    }
                    List<ChannelNodeVo> channels = new ArrayList<>();
                    List<DeviceChannelInfo> deviceChannelInfos;
                    for (DeviceUnitInfo deviceUnitInfo : deviceUnitInfos) {

                        // A unit is kept only if its unit type is supported both by the device and
                        // by the requested resource types.
                        if (filterResourceType && (!DeviceResourceEnum.supportUnitType(deviceUnitInfo.getUnitType(), supportResourceTypes) ||
                                !DeviceResourceEnum.supportUnitType(deviceUnitInfo.getUnitType(), resourceTypes))) {
                            continue;
                        }
                        if (CollectionUtils.isEmpty(deviceChannelInfos = deviceUnitInfo.getChannels())) {
                            continue;
                        }
                        for (DeviceChannelInfo channel : deviceChannelInfos) {
                            Set<String> channelIds = condition.getChannelIds();
                            // A channel is kept when it is on the layer (map mode), shares the
                            // device's organization (search mode) and passes the channel filter
                            // without name matching.
                            if ((!mapFilter || channelIds.contains(channel.getChannelId())) && (!isSearchTree || deviceInfo.getOrgCode().equals(channel.getOrgCode()))
                                    && doChannelNodeFilter(channel, condition, deviceUnitInfo, deviceInfo, false)) {
                                channels.add(buildChannelNodeVo(channel, deviceInfo, deviceUnitInfo.getUnitType().toString(), deviceChannelStatusMap));
                            }
                        }
                    }
                    // With no channels kept, the device is dropped when resource filtering marks
                    // it droppable or when filterEmptyDevice is anything but 0, because && binds
                    // before ||; with filterEmptyDevice 0 and no resource filtering it stays with
                    // empty channels.
                    if (channels.size() > 0) {
                        deviceNodeVo.setChannels(channels);
                    } else if (filterResourceType && DeviceResourceEnum.filterDeviceNode(supportResourceTypes)
                            || !Constants.INTEGER_ZERO.equals(filterEmptyDevice)) {
                        continue;
                    }
                    deviceNodeVos.add(deviceNodeVo);
                } else if (doDeviceCategoryFilter(deviceInfo, condition, true, isZeroChannel)
                        && doDeviceCapabilityFilter(deviceInfo, condition)) {
                    // Devices with no units, or every device in a DEVICE tree, must pass the
                    // category filter (with name matching) and the capability filter.
                    deviceNodeVos.add(deviceNodeVo);
                }
            }
        }
        if (!CollectionUtils.isEmpty(deviceNodeVos)) {
            // Devices are sorted by code and each device's channels by channel id order before
            // being appended.
            sortDeviceCode(deviceNodeVos);
            for (DeviceNodeVo device : deviceNodeVos) {
                if (!CollectionUtils.isEmpty(device.getChannels())) {
                    sortChannelId(device.getChannels());
                }
            }
        }
        // addDevices appends to the list reset at the start, so the room search can add to it
        // afterwards.
        nodesVo.addDevices(deviceNodeVos);
        nodesVo.addChannels(allChannels);
    }

    /**
     * 查询所有通道信息
     *
     * @param condition
     * @param nodesVo
     * @param filterResourceType
     */
    private void searchChannelNodes(TreeNodeFilterCondition condition, BusinessNodesVo nodesVo, Boolean filterResourceType) {
        // Channels are reset first so the caller always gets a list, even when only the
        // device-channel tree type gets any.
        nodesVo.setChannels(new ArrayList<>(0));
        if (!TreeTypeEnum.DEVICE_CHANNEL.getValue().equals(condition.getTreeType())) {
            return;
        }
        if (CollectionUtils.isEmpty(condition.getRoleIds())) {
            return;
        }
        boolean mapFilter = StringUtils.isNotBlank(condition.getMapId());
        //根据图层信息查询通道
        Set<String> gisChannels = getGisChannels(condition.getMapId());
        if (mapFilter && gisChannels.isEmpty()) {
            return;
        }
        //查询gis图层通道和部分通道权限
        RoleChannelSearch roleChannelSearch = new RoleChannelSearch();
        // The keyword is applied to the granted channel query itself.
        if (!StringUtil.isBlank(condition.getKeyword())) {
            roleChannelSearch.setKeyword(condition.getKeyword());
        }

        roleChannelSearch.setKeyRoleIds(condition.getRoleIds()); //获取权限
        List<SimpleRoleChannel> roleChannels = roleChannelService.findSimpleRoleChannelByCondition(roleChannelSearch);
        // With no granted channels, neither device codes nor privilege resources are stored on the
        // condition.
        if (CollectionUtils.isEmpty(roleChannels)) {
            return;
        }
        //获取多个角色的权限合集
        //查询授权设备code集合 为了设备通道节点添加授权标识
        Set<String> allDeviceCodes = new HashSet<>();
        RoleDeviceSearch roleDeviceSearch = new RoleDeviceSearch();
        roleDeviceSearch.setKeyRoleIds(condition.getRoleIds());

        // Whole-device grants are used only to set the authority that decides whether a channel
        // sits under its device.
        Set<String> authDeviceCodes = roleDeviceService.getAuthDeviceCodes(roleDeviceSearch);
        if (!CollectionUtils.isEmpty(authDeviceCodes)) {
            allDeviceCodes.addAll(authDeviceCodes);
        }

        Set<String> deviceCodeSet = new HashSet<>();
        Set<String> channelIdSet = new HashSet<>();
        for (SimpleRoleChannel bean : roleChannels) {
            // In map mode only channels placed on the layer count; otherwise every granted channel
            // counts.
            if (!mapFilter || gisChannels.contains(bean.getChannelId())) {
                deviceCodeSet.add(bean.getDeviceCode());
                channelIdSet.add(bean.getChannelId());
            }
        }
        // The layer set is not read again after this point.
        gisChannels.clear();
        // searchDeviceNodes reads these device codes as its map allow-list, and
        // doChannelNodeFilter reads the channel ids as grants.
        condition.setDeviceCodes(deviceCodeSet);
        condition.setPrivilegeResources(channelIdSet);

        List<DeviceNodeVo> deviceNodeVos = new LinkedList<>();
        List<ChannelNodeVo> allChannels = new ArrayList<>();
        List<DeviceInfo> deviceInfos = deviceCacheService.getDeviceInfosByCodes(deviceCodeSet);
        List<String> nodes = new ArrayList<>();
        deviceInfos.forEach(info -> nodes.addAll(DeviceInfoUtil.getDeviceChannelStatusNodes(info)));
        // Status for every device and channel in the batch is read in one call.
        Map<String, DeviceChannelStatus> deviceChannelStatusMap = deviceCacheService.getDeviceChannelStatusMapByCodes(nodes);


        // 过滤约束条件筛选
        List<DeviceUnitInfo> deviceUnitInfos = null;

        // Requested resource types are merged across conditions only when filtering is on.
        Set<String> resourceTypes = new HashSet<>();
        List<ResourceNodeFilterCondition> searDeviceUnitInfos = condition.getResourceNodeFilterConditions();
        if (!CollectionUtils.isEmpty(searDeviceUnitInfos) && filterResourceType) {
            searDeviceUnitInfos.stream().map(ResourceNodeFilterCondition::getResourceTypes)
                    .filter(Objects::nonNull).forEach(resourceTypes::addAll);
        }
        for (DeviceInfo deviceInfo : deviceInfos) {
            // The device type string must be numeric.
            Set<String> supportResourceTypes = DeviceType.getBizOrgResourceTypeCodes(deviceInfo.getCategory(), Integer.valueOf(deviceInfo.getType()));
            if (filterResourceType && CollectionUtils.isEmpty(supportResourceTypes)) {
                continue;
            }
            // && binds before ||: a device is skipped when isDomain is "0" and it has a domain id,
            // or when it fails the device-attribute filter.
            if ("0".equals(condition.getIsDomain()) && deviceInfo.getDomainId() != null
                    || !doDeviceNodeFilter(deviceInfo, condition)) {
                continue;
            }
            //用通道数据构造节点
            if (CollectionUtils.isEmpty(deviceUnitInfos = deviceInfo.getUnits())) {
                continue;
            }
            List<ChannelNodeVo> channels = new ArrayList<>();
            List<DeviceChannelInfo> deviceChannelInfos;
            for (DeviceUnitInfo deviceUnitInfo : deviceUnitInfos) {

                if (filterResourceType && (!DeviceResourceEnum.supportUnitType(deviceUnitInfo.getUnitType(), supportResourceTypes) ||
                        !DeviceResourceEnum.supportUnitType(deviceUnitInfo.getUnitType(), resourceTypes))) {
                    continue;
                }

                if (CollectionUtils.isEmpty(deviceChannelInfos = deviceUnitInfo.getChannels())) {
                    continue;
                }

                for (DeviceChannelInfo channel : deviceChannelInfos) {
                    // Passing true also requires the channel name to contain the raw keyword,
                    // ignoring case.
                    if (doChannelNodeFilter(channel, condition, deviceUnitInfo, deviceInfo, true)) {
                        // Authority is set on the device before each channel node is built, so
                        // buildChannelNodeVo puts a channel under its device only when the whole
                        // device is granted.
                        if (allDeviceCodes.contains(deviceInfo.getCode())) {
                            deviceInfo.setAuthority(TrueFalse.TRUE.getIntCode());
                        } else {
                            deviceInfo.setAuthority(TrueFalse.FALSE.getIntCode());
                        }

                        channels.add(buildChannelNodeVo(channel, deviceInfo, deviceUnitInfo.getUnitType().toString(), deviceChannelStatusMap));
                    }
                }
            }

            if (channels.size() > 0) {
                allChannels.addAll(channels);
            }
        }

        //对通道列表进行排序
        //设备列表不需要排序
        if (!CollectionUtils.isEmpty(allChannels)) {
            // All channels are sorted together across devices, by channel id segments.
            sortChannelId(allChannels);
        }
        nodesVo.addDevices(deviceNodeVos);
        nodesVo.addChannels(allChannels);
    }

    /**
     * 构建通道节点信息
     *
     * @param channel
     * @param deviceInfo
     * @param unitType
     * @param deviceChannelStatusMap
     * @return
     */
    private ChannelNodeVo buildChannelNodeVo(DeviceChannelInfo channel, DeviceInfo deviceInfo, String unitType, Map<String, DeviceChannelStatus> deviceChannelStatusMap) {
        ChannelNodeVo channelNodeVo = new ChannelNodeVo();
        // The conversion also uses the status map to fill the channel's own state.
        channelNodeVo.convertObjToVO(channel, deviceChannelStatusMap);
        //设备已授权且通道未绑定机构或与设备属于同一机构时,标记为设备下的通道
        channelNodeVo.setUnderDevice(TrueFalse.FALSE.getStrCode());
        // With device authority 1 and device org "001002", a channel in "001003" gets "0" while a
        // channel with a blank org gets "1".
        if (null != deviceInfo.getAuthority() && TrueFalse.TRUE.getIntCode() == deviceInfo.getAuthority().intValue()
                && (StringUtil.isBlank(channel.getOrgCode()) || deviceInfo.getOrgCode().equals(channel.getOrgCode()))) {
            channelNodeVo.setUnderDevice(TrueFalse.TRUE.getStrCode());
        }
        // The parent id is the device code, linking the channel to its device node.
        channelNodeVo.setpId(deviceInfo.getCode());
        channelNodeVo.setDeviceType(deviceInfo.getType());
        channelNodeVo.setDeviceCategory(deviceInfo.getCategory() != null ? deviceInfo.getCategory().toString() : null);
        channelNodeVo.setUnitType(unitType);
        channelNodeVo.setOrgCode(channel.getOrgCode());
        channelNodeVo.setChecked("");
        channelNodeVo.setDomainId(null == deviceInfo.getDomainId() ? "" : deviceInfo.getDomainId().toString());
        // A missing alarm type is sent as an empty string.
        channelNodeVo.setInputAlarmType(null == channel.getAlarmType() ? "" : channel.getAlarmType());
        // The device's capability string is sent in decimal form, or empty.
        channelNodeVo.setDeviceCapability(getDeviceCapabilityCode(deviceInfo.getCapability()));
        return channelNodeVo;
    }

    /**
     * 按机构code对机构节点排序
     *
     * @param list
     */
    public static void sortOrganization(List<OrgNodeVo> list) {
        // Plain string order on organization codes, so a parent precedes its children.
        Collections.sort(list, Comparator.comparing(OrgNodeBaseVo::getOrgCode));
    }

    /**
     * 获取设备gis图层通道
     *
     * @param mapId
     * @return
     */
    private Set<String> getGisChannels(String mapId) {
        // Never returns null: a blank id or a layer with no channels yields an empty set.
        if (StringUtils.isBlank(mapId)) {
            return new HashSet<>(0);
        }
        List<String> gisRelationChannels = resourceGisRelationMapper.findChannelsByMapId(mapId);
        if (CollectionUtils.isEmpty(gisRelationChannels)) {
            return new HashSet<>(0);
        }
        return new HashSet<>(gisRelationChannels);
    }

    /**
     * 根据条件设置当前组织下的设备树结构
     * 包括部分设备和通道
     *
     * @param orgNode
     * @param condition
     * @param currentOrgCode
     * @param currentOrgId
     * @param authResourceCodes
     * @param allDeviceCodes
     * @param gisDeviceCodes
     * @param filterResourceType
     */
    private void buildDeviceNodes(GradeTreeDataVo orgNode, TreeNodeFilterCondition condition, String currentOrgCode,
                                  Long currentOrgId, Set<String> authResourceCodes, Set<String> allDeviceCodes,
                                  Set<String> gisDeviceCodes, Boolean filterResourceType) {
        // Nothing is built without an organization id (the current one or the condition's) or
        // without any granted resources.
        if ((null == condition.getOrgId() && null == currentOrgId) || CollectionUtils.isEmpty(condition.getPrivilegeResources())) {
            return;
        }

        boolean mapFilter = StringUtils.isNotBlank(condition.getMapId());
        // In map mode with no allowed devices there is nothing to show.
        if (mapFilter && gisDeviceCodes.isEmpty()) {
            return;
        }
        //所有已建立逻辑关系的设备code
        Set<String> usingDeviceCodes = new HashSet<>();
        //查询设备信息
        DeviceSearchBean deviceSearch = new DeviceSearchBean();
        // The current organization's id wins; the condition's org id is used only when no current
        // id is known.
        deviceSearch.setOrgId(null == currentOrgId ? condition.getOrgId() : currentOrgId);
        deviceSearch.setDeviceTypeSearches(condition.getDeviceTypeSearchs());
        // These are the devices assigned to the organization, before any permission check.
        List<Device> devices = deviceService.getDeviceByCondation(deviceSearch);
        if (!CollectionUtils.isEmpty(devices)) {
            devices.stream().map(Device::getDeviceCode).filter(Objects::nonNull).forEach(usingDeviceCodes::add);
        }
        // Tree type "2" also takes devices that have channels assigned to this organization, since
        // a channel can sit in another organization than its device.
        if ("2".equals(condition.getTreeType())) {
            //查询通道信息
            RoleChannelSearch roleChannelSearch = new RoleChannelSearch();
            roleChannelSearch.setOrgCode(currentOrgCode);
            roleChannelSearch.setDeviceTypeSearches(condition.getDeviceTypeSearchs());
            List<String> channelDeviceCodes = roleChannelService.getChannelsByCondition(roleChannelSearch);
            if (!CollectionUtils.isEmpty(channelDeviceCodes)) {
                usingDeviceCodes.addAll(channelDeviceCodes);
            }
        }

        //查询部分权限(包含通道权限)的设备
        List<DeviceNodeVo> deviceNodes = new LinkedList<>();

        if (!CollectionUtils.isEmpty(usingDeviceCodes)) {
            // Only devices the user can see anything of, and in map mode only allowed devices, are
            // kept.
            Set<String> deviceCodeSet = usingDeviceCodes.stream()
                    .filter(code -> allDeviceCodes.contains(code) && (!mapFilter || gisDeviceCodes.contains(code)))
                    .collect(Collectors.toSet());

            List<DeviceInfo> deviceInfoList = deviceCacheService.getDeviceInfosByCodes(deviceCodeSet);

            List<String> nodes = new ArrayList<>();
            deviceInfoList.forEach(
                    info -> nodes.addAll(DeviceInfoUtil.getDeviceChannelStatusNodes(info)));
            // Status for every device and channel in the batch is read in one call.
            Map<String, DeviceChannelStatus> deviceChannelStatusMap = deviceCacheService.getDeviceChannelStatusMapByCodes(nodes);
            for (DeviceInfo deviceInfo : deviceInfoList) {
                //构建设备节点
                DeviceNodeVo deviceNodeVo = new DeviceNodeVo();
                deviceNodeVo.convertObjToVO(deviceInfo);

                DeviceChannelStatus deviceStatus = deviceChannelStatusMap.get(deviceNodeVo.getDeviceCode());
                deviceNodeVo.setStatus(StringUtil.convertToNullString(DeviceChannelStatusUtil.convertStatus(deviceStatus)));

                deviceNodeVo.setChannels(new ArrayList<>(0));
                // Authority "1" marks a device granted as a whole, since authResourceCodes holds
                // whole-device codes next to channel ids.
                deviceNodeVo.setAuthority(authResourceCodes.contains(deviceInfo.getCode()) ? "1" : "0");
                deviceNodes.add(deviceNodeVo);
            }
            //对每个设备节点设置通道节点
            deviceNodes = channelNodeFilter(deviceNodes, condition, mapFilter, deviceChannelStatusMap, currentOrgCode, filterResourceType);
            if (!CollectionUtils.isEmpty(deviceNodes)) {
                //对设备和通道排序
                sortDeviceCode(deviceNodes);
                for (DeviceNodeVo deviceNode : deviceNodes) {
                    if (!CollectionUtils.isEmpty(deviceNode.getChannels())) {
                        sortChannelId(deviceNode.getChannels());
                    }
                }
            }
        }
        //判断查询条件是否包含查询室数据
        AtomicReference<Boolean> searchRoomInfo = new AtomicReference<>(false);
        List<DeviceTypeSearch> deviceTypeSearchs = condition.getDeviceTypeSearchs();
        if (!CollectionUtils.isEmpty(deviceTypeSearchs)) {
            //判断是否查询室信息
            deviceTypeSearchs.forEach((e) -> {
                // Same room trigger as searchRoomNodes: a video-intercom category filter that
                // includes APP_VTH.
                if (e.getDeviceCategory() != null && DeviceCategory.isVideoIntercomDevice(e.getDeviceCategory())
                        && !CollectionUtils.isEmpty(e.getDeviceTypes()) && e.getDeviceTypes().contains(DeviceType.APP_VTH.getCodeStr())) {
                    searchRoomInfo.set(true);
                }
            });
        }

        if (searchRoomInfo.get()) {
            //查询当前机构下的室节点
            List<Room> roomList = intercomDeviceService.findRoomDevicesByOrg(currentOrgCode);
            if (!CollectionUtils.isEmpty(roomList)) {
                for (Room room : roomList) {
                    DeviceNodeVo deviceNodeVo = new DeviceNodeVo();
                    deviceNodeVo.convertRoomObjToVO(room);
                    deviceNodes.add(deviceNodeVo);
                }
            }
        }

        //设置设备节点
        if (!CollectionUtils.isEmpty(deviceNodes)) {
            // The first organization with devices sets the list and later ones append, so devices
            // of every expanded organization gather in the one top node.
            if (CollectionUtils.isEmpty(orgNode.getDevices())) {
                orgNode.setDevices(deviceNodes);
            } else {
                orgNode.getDevices().addAll(deviceNodes);
            }
        }
    }

    /**
     * channelId排序,首段按字符串比较,其余各段按数字比较
     *
     * @param channels 需要排序的节点
     */
    private void sortChannelId(List<ChannelNodeVo> channels) {
        // Channel ids split on "$"; the first segment is compared as text and later segments as
        // numbers, with non-numbers treated as 0. For "A$1$0$10" and "A$1$0$9", 10 > 9 places the
        // first after the second, unlike plain text order; when all shared segments are equal, the
        // id with fewer segments comes first.
        Collections.sort(channels, new Comparator<ChannelNodeVo>() {
            @Override
            public int compare(ChannelNodeVo o1, ChannelNodeVo o2) {
                String[] parts1 = o1.getChannelId().split("\\$");
                String[] parts2 = o2.getChannelId().split("\\$");
                for (int i = 0; i < Math.min(parts1.length, parts2.length); i++) {
                    if (i == 0 && !parts1[i].equals(parts2[i])) {
                        return parts1[i].compareTo(parts2[i]);
                    }
                    int num1 = NumberUtils.toInt(parts1[i], 0);
                    int num2 = NumberUtils.toInt(parts2[i], 0);
                    if (num1 > num2) {
                        return 1;
                    } else if (num1 < num2) {
                        return -1;
                    }
                }
                if (parts1.length > parts2.length) {
                    return 1;
                } else if (parts1.length < parts2.length) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * 设备节点DeviceCode排序
     *
     * @param deviceNodes 需要排序的节点
     */
    private void sortDeviceCode(List<DeviceNodeVo> deviceNodes) {
        // Text order of device codes.
        Collections.sort(deviceNodes, Comparator.comparing(DeviceNodeVo::getDeviceCode));
    }

    /**
     * 对设备节点进行过滤，并且构建通道信息到设备中
     *
     * @param deviceNodes
     * @param condition
     * @param mapFilter
     * @param deviceChannelStatusMap
     * @param currentOrgCode
     * @param filterResourceType
     * @return
     */
    private List<DeviceNodeVo> channelNodeFilter(List<DeviceNodeVo> deviceNodes, TreeNodeFilterCondition condition, boolean mapFilter, Map<String, DeviceChannelStatus> deviceChannelStatusMap, String currentOrgCode, Boolean filterResourceType) {
        Set<String> privilegeResources = condition.getPrivilegeResources();
        if (CollectionUtils.isEmpty(privilegeResources)) {
            // Without any granted resources an empty immutable list is returned.
            return Collections.EMPTY_LIST;
        }
        // Devices are dropped by removing them from this map, so the result comes back in map
        // order and callers sort it afterwards.
        Map<String, DeviceNodeVo> deviceNodeMap = new HashMap<>(deviceNodes.size());
        for (DeviceNodeVo bean : deviceNodes) {
            deviceNodeMap.put(bean.getDeviceCode(), bean);
        }

        Set<String> channelIds = condition.getChannelIds();
        // 设备新增资源类型筛选
        List<DeviceInfo> deviceInfos = deviceCacheService.getDeviceInfosByCodes(deviceNodeMap.keySet());
        List<ResourceNodeFilterCondition> searDeviceunitInfos = condition.getResourceNodeFilterConditions();
        // Unless filterEmptyDevice is 0, a device whose channels all fail the filters is dropped.
        Integer filterEmptyDevice = condition.getFilterEmptyDevice() != null ? condition.getFilterEmptyDevice() : Constants.INTEGER_ONE;
        // 过滤是pvr
        Boolean queryMpt = false;
        // 过滤是mdvr
        Boolean queryMDVR = false;

        Set<String> resourceTypes = new HashSet<>();
        if (!CollectionUtils.isEmpty(searDeviceunitInfos)) {
            for (ResourceNodeFilterCondition searDeviceUnitInfo : searDeviceunitInfos) {
                if (filterResourceType) {
                    Optional.ofNullable(searDeviceUnitInfo.getResourceTypes()).ifPresent(resourceTypes::addAll);
                }

                if (searDeviceUnitInfo.getDeviceCategories() == null) {
                    continue;
                }
                // A condition asks for PVR (or MDVR) when it includes the encoder category and
                // lists that type without also excluding it.
                if (searDeviceUnitInfo.getDeviceCategories().contains(DeviceCategory.ENCODER_DEVICE.getCategoryStr())
                        && searDeviceUnitInfo.getDeviceTypes() != null) {
                    if (searDeviceUnitInfo.getDeviceTypes().contains(DeviceType.PVR.getCodeStr()) && (searDeviceUnitInfo.getExcludeDeviceTypes() == null || !searDeviceUnitInfo.getExcludeDeviceTypes().contains(DeviceType.PVR.getCodeStr()))) {
                        queryMpt = true;
                    }
                    if (searDeviceUnitInfo.getDeviceTypes().contains(DeviceType.MDVR.getCodeStr()) && (searDeviceUnitInfo.getExcludeDeviceTypes() == null || !searDeviceUnitInfo.getExcludeDeviceTypes().contains(DeviceType.MDVR.getCodeStr()))) {
                        queryMDVR = true;
                    }
                    // The scan stops once both flags are set.
                    if (queryMpt && queryMDVR) {
                        break;
                    }
                }
            }
        }
        for (DeviceInfo deviceInfo : deviceInfos) {
            Set<String> supportResourceTypes = DeviceType.getBizOrgResourceTypeCodes(deviceInfo.getCategory(), Integer.valueOf(deviceInfo.getType()));
            // With filtering on, devices supporting no resource types or none of the requested
            // ones are removed.
            if (filterResourceType) {
                if (CollectionUtils.isEmpty(supportResourceTypes)) {
                    deviceNodeMap.remove(deviceInfo.getCode());
                    continue;
                }
                if (!CollectionUtils.isEmpty(resourceTypes) && Collections.disjoint(supportResourceTypes, resourceTypes)) {
                    deviceNodeMap.remove(deviceInfo.getCode());
                    continue;
                }
            }

            // In the DEVICE tree only wholly granted devices stay.
            if (TreeTypeEnum.DEVICE.getValue().equals(condition.getTreeType())) {
                DeviceNodeVo deviceNodeVo = deviceNodeMap.get(deviceInfo.getCode());
                if (deviceNodeVo != null && !"1".equals(deviceNodeVo.getAuthority())) {
                    deviceNodeMap.remove(deviceInfo.getCode());
                    continue;
                }
            }
            Boolean isMpt = DeviceInfoUtil.isMptDevice(deviceInfo.getCategory(), Integer.valueOf(deviceInfo.getType()));
            Boolean isMDVR = DeviceInfoUtil.isMDVR(deviceInfo.getCategory(), deviceInfo.getType());
            // In map mode a requested PVR or MDVR device is kept as it is, with no channel
            // building.
            if (mapFilter && ((queryMpt && isMpt) || (queryMDVR && isMDVR))) {
                // 地图过滤时保留查询的PVR和MDVR设备节点
                continue;
            }
            List<DeviceUnitInfo> deviceUnitInfos = deviceInfo.getUnits();
            // A device without units stays only if the category filter accepts it as a
            // zero-channel device, without name matching.
            if (CollectionUtils.isEmpty(deviceUnitInfos)) {
                if (!doDeviceCategoryFilter(deviceInfo, condition, false, true)) {
                    deviceNodeMap.remove(deviceInfo.getCode());
                    continue;
                }
            }
            if (!doDeviceCapabilityFilter(deviceInfo, condition)) {
                deviceNodeMap.remove(deviceInfo.getCode());
                continue;
            } else {
                // Only the device-channel tree attaches channels; other tree types keep the node
                // as built.
                if (TreeTypeEnum.DEVICE_CHANNEL.getValue().equals(condition.getTreeType())) {
                    List<ChannelNodeVo> channels = new ArrayList<>();
                    List<DeviceChannelInfo> deviceChannelInfos;
                    for (DeviceUnitInfo deviceUnitInfo : deviceUnitInfos) {

                        if (filterResourceType && (!DeviceResourceEnum.supportUnitType(deviceUnitInfo.getUnitType(), supportResourceTypes) ||
                                !DeviceResourceEnum.supportUnitType(deviceUnitInfo.getUnitType(), resourceTypes))) {
                            continue;
                        }

                        deviceChannelInfos = deviceUnitInfo.getChannels();
                        if (CollectionUtils.isEmpty(deviceChannelInfos)) {
                            continue;
                        }
                        for (DeviceChannelInfo channel : deviceChannelInfos) {
                            // In map mode channels off the layer are skipped, unless the device is
                            // a PVR or MDVR.
                            if ((mapFilter && !channelIds.contains(channel.getChannelId())) && (!isMpt && !isMDVR)) {
                                continue;
                            }
                            // A channel is kept only when it is in the organization being built,
                            // so channels assigned elsewhere appear under that other
                            // organization's pass.
                            if (!doChannelNodeFilter(channel, condition, deviceUnitInfo, deviceInfo, false)
                                    || !currentOrgCode.equals(channel.getOrgCode())) {
                                continue;
                            }
                            //设置设备授权属性
                            DeviceNodeVo deviceNodeVo = deviceNodeMap.get(deviceInfo.getCode());
                            if (null != deviceNodeVo) {
                                // The node's "1" or "0" authority is copied to the device record
                                // so buildChannelNodeVo decides whether the channel sits under the
                                // device.
                                deviceInfo.setAuthority(Integer.valueOf(deviceNodeVo.getAuthority()));
                            }
                            channels.add(buildChannelNodeVo(channel, deviceInfo,
                                    deviceUnitInfo.getUnitType().toString(), deviceChannelStatusMap));
                        }
                    }

                    //未找到合适的通道
                    if (channels.size() == 0) {
                        if (filterResourceType && DeviceResourceEnum.filterDeviceNode(supportResourceTypes)
                                || !Constants.INTEGER_ZERO.equals(filterEmptyDevice)) {
                            deviceNodeMap.remove(deviceInfo.getCode());
                        }
                        continue;
                    } else {
                        //设置设备状态和通道信息
                        DeviceNodeVo deviceNodeVo = deviceNodeMap.get(deviceInfo.getCode());

                        // In map mode PVR and MDVR devices never get channels attached here.
                        if (null != deviceNodeVo && (!mapFilter || (!isMDVR && !isMpt))) {
                            DeviceChannelStatus status = deviceChannelStatusMap.get(deviceInfo.getCode());
                            deviceNodeVo.setStatus(StringUtil.convertToNullString(DeviceChannelStatusUtil.convertStatus(status)));
                            deviceNodeVo.setChannels(channels);
                        }
                    }
                }
            }
        }
        if (deviceNodeMap.size() == 0) {
            return new ArrayList<>();
        }
        // A fresh list of the surviving nodes is returned in map iteration order.
        return new ArrayList<>(deviceNodeMap.values());
    }

    /**
     * 根据设备资源筛选树条件判断设备资源的类型
     *
     * @param deviceInfo    当前设备信息
     * @param condition     资源筛选条件
     * @param filterName    是否使用关键字过滤设备名
     * @param isZeroChannel 设备是否没有通道
     * @return
     */
    private boolean doDeviceCategoryFilter(DeviceInfo deviceInfo, TreeNodeFilterCondition condition, boolean filterName, boolean isZeroChannel) {
        // Without resource conditions every device passes.
        if (CollectionUtils.isEmpty(condition.getResourceNodeFilterConditions())) {
            return true;
        }
        //关键字过滤仅适用与设备
        if (filterName && StringUtils.isNotBlank(condition.getKeywordTmp()) && StringUtils.isNotBlank(deviceInfo.getName())
                && !deviceInfo.getName().toUpperCase(Locale.US).contains(condition.getKeywordTmp().toUpperCase(Locale.US))) {
            // A device with a blank name is not rejected by the keyword.
            return false;
        }
        String treeType = condition.getTreeType();
        Integer filterEmptyDevice = condition.getFilterEmptyDevice() != null ? condition.getFilterEmptyDevice() : Constants.INTEGER_ONE;
        for (ResourceNodeFilterCondition bean : condition.getResourceNodeFilterConditions()) {
            // In the device-channel tree, a zero-channel device ignores conditions that filter on
            // channel attributes, unless filterEmptyDevice is 0.
            if (TreeTypeEnum.DEVICE_CHANNEL.getValue().equals(treeType) && isZeroChannel && !checkChannelParamEmpty(bean)
                    && !Constants.INTEGER_ZERO.equals(filterEmptyDevice)) {
                //树类型为设备通道树,通道数量为0,并且筛选条件包含通道参数时直接跳过
                continue;
            }
            // Here an empty category list makes a condition never match, unlike the other filters
            // where empty means any.
            if (CollectionUtils.isEmpty(bean.getDeviceCategories()) || !bean.getDeviceCategories().contains(deviceInfo.getCategory().toString())) {
                continue;
            }
            // A condition with category "1" and no types accepts every device of category 1; with
            // types it needs an exact type match.
            if (CollectionUtils.isEmpty(bean.getDeviceTypes())) {
                return true;
            }
            if (bean.getDeviceTypes().contains(deviceInfo.getType())) {
                return true;
            }
        }
        // A device that matches no condition fails.
        return false;
    }

    /**
     * True when the condition sets no unit, channel, camera or capability criteria.
     */
    private boolean checkChannelParamEmpty(ResourceNodeFilterCondition bean) {
        return CollectionUtils.isEmpty(bean.getUnitTypes()) && CollectionUtils.isEmpty(bean.getChannelTypes())
                && CollectionUtils.isEmpty(bean.getChannelSubtypes()) && CollectionUtils.isEmpty(bean.getChannelRemoteTypes())
                && CollectionUtils.isEmpty(bean.getCapabilities()) && CollectionUtils.isEmpty(bean.getCameraTypes())
                && CollectionUtils.isEmpty(bean.getExcludeCapabilities());
    }

    /**
     * 只根据设备属性进行过滤
     *
     * @param deviceInfo 当前设备信息
     * @param condition  资源过滤条件
     * @return
     */
    private boolean doDeviceNodeFilter(DeviceInfo deviceInfo, TreeNodeFilterCondition condition) {
        // Filtering applies whenever either type searches or resource conditions are present.
        if (CollectionUtils.isEmpty(condition.getDeviceTypeSearchs()) && CollectionUtils.isEmpty(condition.getResourceNodeFilterConditions())) {
            return true;
        }
        // Conditions are alternatives: a device passes when every criterion set in some condition
        // matches, and an empty criterion matches anything.
        for (ResourceNodeFilterCondition o : condition.getResourceNodeFilterConditions()) {
            List<DeviceCapability> deviceCapabilities = o.getDeviceCapabilities();
            Set<String> deviceCategories = o.getDeviceCategories();
            Set<String> deviceTypes = o.getDeviceTypes();
            Set<String> protocolTypes = o.getProtocolTypes();
            Set<String> sourceTypes = o.getSourceTypes();
            // Category is compared as text, so category 2 matches the string "2".
            if (!CollectionUtils.isEmpty(deviceCategories) && !deviceCategories.contains("" + deviceInfo.getCategory())) {
                continue;
            }
            if ((!CollectionUtils.isEmpty(deviceTypes) && !deviceTypes.contains(deviceInfo.getType()))) {
                continue;
            }
            if (!CollectionUtils.isEmpty(deviceCapabilities) && !hasDeviceCapability(deviceCapabilities, deviceInfo.getCapability())) {
                continue;
            }
            if (!CollectionUtils.isEmpty(protocolTypes) && !protocolTypes.contains(deviceInfo.getProtocol())) {
                continue;
            }
            if (!CollectionUtils.isEmpty(sourceTypes) && !sourceTypes.contains("" + deviceInfo.getSourceType())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * 判断通道是否符合所有约束条件
     *
     * @param channel       当前设备通道
     * @param condition     通道过滤筛选条件
     * @param deviceUnitInfo
     * @param deviceInfo
     * @param filterName     是否使用关键字过滤通道名
     * @return
     */
    private boolean doChannelNodeFilter(DeviceChannelInfo channel, TreeNodeFilterCondition condition, DeviceUnitInfo deviceUnitInfo, DeviceInfo deviceInfo, boolean filterName) {
        //权限过滤
        if (!condition.getPrivilegeResources().contains(channel.getChannelId())) {
            // The condition's privilegeResources must already be set; a channel whose id is not in
            // it is always rejected.
            return false;
        }
        // Without resource conditions any granted channel passes.
        if (CollectionUtils.isEmpty(condition.getResourceNodeFilterConditions())) {
            return true;
        }
        //关键字过滤
        if (filterName && StringUtils.isNotBlank(condition.getKeywordTmp()) && StringUtils.isNotBlank(channel.getChannelName())
                && !channel.getChannelName().toUpperCase(Locale.US).contains(
                condition.getKeywordTmp().toUpperCase(Locale.US))) {
            // A channel with a blank name is not rejected by the keyword.
            return false;
        }

        // For UA alarm host devices, the input alarm types of all conditions are merged, and a
        // channel whose alarm type is not among them is rejected.
        if (DeviceInfoUtil.isAlarmHostDevice(deviceInfo) && DeviceInfoUtil.isUaDevice(deviceInfo)) {
            Set<String> inputAlarmTypes = condition.getResourceNodeFilterConditions().stream()
                    .filter(resourceNodeFilterCondition -> !CollectionUtils.isEmpty(resourceNodeFilterCondition.getInputAlarmTypes()))
                    .flatMap(resourceNodeFilterCondition -> resourceNodeFilterCondition.getInputAlarmTypes().stream())
                    .collect(Collectors.toSet());
            if (!inputAlarmTypes.isEmpty() && !inputAlarmTypes.contains(channel.getAlarmType())) {
                return false;
            }
        }

        // Each condition is tested as a whole; the first condition whose every criterion passes
        // accepts the channel, and a failed criterion moves on to the next condition.
        for (ResourceNodeFilterCondition bean : condition.getResourceNodeFilterConditions()) {
            //判断设备类别
            if ((!CollectionUtils.isEmpty(bean.getDeviceCategories()) && !bean.getDeviceCategories().contains(deviceInfo.getCategory().toString()))
                    || (!CollectionUtils.isEmpty(bean.getExcludeDeviceCategories()) && !CollectionUtils.isEmpty(bean.getExcludeDeviceTypes()) && bean.getExcludeDeviceTypes().contains(deviceInfo.getType()))
                    || (!CollectionUtils.isEmpty(bean.getDeviceTypes()) && !bean.getDeviceTypes().contains(deviceInfo.getType()))
                    //判断设备源
                    || (!CollectionUtils.isEmpty(bean.getSourceTypes()) && !bean.getSourceTypes().contains("" + deviceInfo.getSourceType()))
                    //判断协议类型
                    || (!CollectionUtils.isEmpty(bean.getProtocolTypes()) && !bean.getProtocolTypes().contains(deviceInfo.getProtocol()))
                    //判断通道分组
                    || (!CollectionUtils.isEmpty(bean.getUnitTypes()) && !bean.getUnitTypes().contains(deviceUnitInfo.getUnitType().toString()))
                    //判断通道类型
                    || (!CollectionUtils.isEmpty(bean.getChannelTypes()) && !bean.getChannelTypes().contains(channel.getChannelType()))
                    //判断子通道类型
                    || (!CollectionUtils.isEmpty(bean.getChannelSubtypes()) && !bean.getChannelSubtypes().contains(channel.getChannelSubtype()))
                    //判断通道类别
                    || (!CollectionUtils.isEmpty(bean.getChannelRemoteTypes()) && !bean.getChannelRemoteTypes().contains(StringUtils.isBlank(channel.getRemoteType()) ? "0" : channel.getRemoteType()))
                    //判断摄像机类型
                    || (!CollectionUtils.isEmpty(bean.getCameraTypes()) && !bean.getCameraTypes().contains(channel.getCameraType()))
                    //判断通道能力
                    || (!CollectionUtils.isEmpty(bean.getExcludeCapabilities()) && hasCapability(bean.getExcludeCapabilities(), channel.getCapability()))
                    || (!CollectionUtils.isEmpty(bean.getCapabilities()) && !hasCapability(bean.getCapabilities(), channel.getCapability()))
                    //判断登录类别
                    || (!CollectionUtils.isEmpty(bean.getLoginTypes()) && !bean.getLoginTypes().contains(deviceInfo.getLoginType()))) {
                continue;
            }
            // One input alarm type uses the single-type check and several use the multi-type
            // check; a true result skips the condition.
            if (!CollectionUtils.isEmpty(bean.getInputAlarmTypes())) {
                if (bean.getInputAlarmTypes().size() == 1) {
                    String typeString = bean.getInputAlarmTypes().iterator().next();
                    if (InputAlarmTypesSourceFilter.needFilterByAlarmType(typeString, deviceInfo, channel)) {
                        continue;
                    }
                } else {
                    if (InputAlarmTypesSourceFilter.needFilterByAlarmTypes(bean, deviceInfo, channel)) {
                        continue;
                    }
                }
            }
            //任一组能力需全部匹配
            if (!CollectionUtils.isEmpty(bean.getAllMatchCapabilities()) && !hasCapabilityAllMatch(bean.getAllMatchCapabilities(), channel.getCapability())) {
                // Any one group of all-match capabilities must be fully present.
                continue;
            }
            return true;
        }
        // Fails when no condition accepted the channel.
        return false;
    }

    /**
     * True when the device capability string holds any one of the listed capabilities.
     */
    private boolean hasDeviceCapability(List<DeviceCapability> capabilities, String capability) {
        for (DeviceCapability bean : capabilities) {
            if (DeviceCapability.hasCapability(capability, bean)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the channel capability string holds any one of the listed capabilities.
     */
    private boolean hasCapability(List<ChannelCapability> capabilities, String capability) {
        for (ChannelCapability bean : capabilities) {
            if (ChannelCapability.hasCapability(capability, bean)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With groups A [x, y] and B [z], a channel holding x and y passes through A even without z.
     */
    private boolean hasCapabilityAllMatch(Map<String, List<ChannelCapability>> matchMap, String capability) {
        for (List<ChannelCapability> capabilities : matchMap.values()) {
            boolean allMatch = capabilities.stream().allMatch(cc -> ChannelCapability.hasCapability(capability, cc));
            if (allMatch) {
                return true;
            }
        }
        return false;
    }


    /**
     * 按关键字查询所有通道
     * 从角色权限中查询
     *
     * @param xo
     * @param nodesVo
     * @param currentUserId
     */
    private void searchChannelNodes(SearchGradeDeviceTreeXo xo, NodesVo nodesVo, Long currentUserId) {
        // The escaped keyword goes to the query, and a limit of 101 lets more than 100 matches be
        // detected.
        String keyword = StringUtil.replaceSpecialFor(xo.getKeyword());
        nodesVo.setChannelExceeded(TrueFalse.FALSE.getStrCode());

        // 获取模糊匹配的用户权限通道
        RoleChannelSearch roleChannelSearch = new RoleChannelSearch();
        roleChannelSearch.setKeyword(keyword);
        roleChannelSearch.setMaxLimit(101);
        List<Long> roles = userService.getRoleIdByUserId(currentUserId);
        roleChannelSearch.setKeyRoleIds(roles);
        List<RoleChannel> roleChannels = roleChannelService.getRoleChannelByCondation(roleChannelSearch);
        if (CollectionUtils.isEmpty(roleChannels)) {
            nodesVo.setChannels(new ArrayList<>(0));
            return;
        }

        //判断是否超过100
        if (roleChannels.size() > 100) {
            nodesVo.setChannelExceeded(TrueFalse.TRUE.getStrCode());
            nodesVo.setChannels(new ArrayList<>());
            roleChannels.remove(100);
        }

        List<ChannelNodeVo> channelVos = new ArrayList<>(roleChannels.size());
        String matchRoleId = null;
        if (!StringUtil.isEmpty(xo.getRoleId())) {
            // The role id is wrapped in colons so that "12" matches ":12:" in the role id string
            // but not ":112:".
            matchRoleId = ":" + xo.getRoleId() + ":";
        }

        // Keys are device codes with null values; getDeviceChannelInfos fills the values in place.
        Map<String, DeviceInfo> deviceInfoMap = new HashMap<>();
        for (RoleChannel channel : roleChannels) {
            deviceInfoMap.put(channel.getDeviceCode(), null);
        }

        Map<String, DeviceChannelInfo> channelInfoMap = getDeviceChannelInfos(deviceInfoMap);

        for (RoleChannel channel : roleChannels) {
            ChannelNodeVo channelNodeVo = new ChannelNodeVo();
            // The lookup succeeds only when the stored channel id has the form
            // deviceCode$unitType$unitSeq$channelSeq.
            DeviceChannelInfo deviceChannelInfo = channelInfoMap.get(channel.getDeviceCode() + "$" + channel.getUnitType() + "$"
                    + channel.getUnitSeq() + "$" + channel.getChannelSeq());
            // Rows without cached channel details are logged and skipped.
            if (null == deviceChannelInfo) {
                logger.error("no channel detailed info:" + channel.getDeviceCode() + "$" + channel.getUnitType() + "$"
                        + channel.getUnitSeq() + "$" + channel.getChannelSeq());
                continue;
            }
            channelNodeVo.convertObjToVO(deviceChannelInfo);
            channelNodeVo.setpId(channel.getDeviceCode());
            channelNodeVo.setOrgCode(channel.getOrgCode());
            channelNodeVo.setUnitType(channel.getUnitType().toString());
            // A channel held by the requested role is fully checked; any other is unchecked.
            if (!StringUtils.isEmpty(matchRoleId) && channel.getRoleIds().contains(matchRoleId)) {
                channelNodeVo.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
            } else {
                channelNodeVo.setChecked(CheckedCodeEnum.UNCHECK.getCheckedStr());
            }

            DeviceInfo deviceInfo = deviceInfoMap.get(channel.getDeviceCode());
            // Devices missing from the cache leave a null entry, and their channels are skipped.
            if (null == deviceInfo) {
                logger.error("no channel detailed info:" + channelNodeVo.getChannelId());
                continue;
            }
            channelNodeVo.setDeviceType(deviceInfo.getType());
            channelNodeVo.setDeviceCategory(deviceInfo.getCategory() != null ? deviceInfo.getCategory().toString() : null);
            channelNodeVo.setDeviceCapability(getDeviceCapabilityCode(deviceInfo.getCapability()));
            channelVos.add(channelNodeVo);
        }
        //对通道节点排序
        if (!CollectionUtils.isEmpty(channelVos)) {
            sortChannelId(channelVos);
        }
        nodesVo.setChannels(channelVos);
    }

    /**
     * 获取通道ID到通道实例映射,同时补全设备信息<br>
     *
     * @param deviceInfoMap
     * @return 返回MAP:key-通道ID
     */
    private Map<String, DeviceChannelInfo> getDeviceChannelInfos(Map<String, DeviceInfo> deviceInfoMap) {
        // Also replaces the null values in deviceInfoMap with the cached device records; devices
        // not in the cache keep null.
        Map<String, DeviceChannelInfo> channelInfoMap = new HashMap<>();
        if (CollectionUtils.isEmpty(deviceInfoMap)) {
            return channelInfoMap;
        }

        List<DeviceInfo> deviceInfos = deviceCacheService.getDeviceInfosByCodes(deviceInfoMap.keySet());
        List<DeviceUnitInfo> deviceUnitInfos;
        List<DeviceChannelInfo> deviceChannelInfos;
        for (DeviceInfo deviceInfo : deviceInfos) {
            deviceInfoMap.put(deviceInfo.getCode(), deviceInfo);

            if (CollectionUtils.isEmpty(deviceUnitInfos = deviceInfo.getUnits())) {
                continue;
            }

            for (DeviceUnitInfo deviceUnitInfo : deviceUnitInfos) {
                if (CollectionUtils.isEmpty(deviceChannelInfos = deviceUnitInfo.getChannels())) {
                    continue;
                }
                for (DeviceChannelInfo channel : deviceChannelInfos) {
                    // Channels with the same id overwrite earlier entries.
                    channelInfoMap.put(channel.getChannelId(), channel);
                }
            }
        }
        return channelInfoMap;
    }

    /**
     * 按关键字查询设备信息
     *
     * @param xo
     * @param nodesVo
     */
    private void searchDeviceNodes(SearchGradeDeviceTreeXo xo, NodesVo nodesVo) {
        // The escaped keyword goes to the query, and a limit of 101 lets more than 100 matches be
        // detected.
        String keyword = StringUtil.replaceSpecialFor(xo.getKeyword());

        nodesVo.setDeviceExceeded(TrueFalse.FALSE.getStrCode());
        // 封装查询条件
        DeviceSearchBean deviceSearch = new DeviceSearchBean();
        deviceSearch.setKeyword(keyword);
        deviceSearch.setMaxLimit(101);

        List<DeviceTypeSearch> deviceTypeSearches = new ArrayList<>();
        DeviceTypeSearch deviceTypeSearch = new DeviceTypeSearch();

        // 本地设备
        if (!StringUtil.isBlank(xo.getSourceType())) {
            Set<Integer> sourceTypes = new HashSet<>(1);
            sourceTypes.add(NumberUtils.toInt(xo.getSourceType(), (Constants.INTEGER_ONE)));
            deviceTypeSearch.setSourceTypes(sourceTypes);
        }

        if (!StringUtil.isBlank(xo.getProtocolType())) {
            Set<String> protocolTypes = new HashSet<>(1);
            protocolTypes.add(xo.getProtocolType());
            deviceTypeSearch.setProtocolTypes(protocolTypes);
        }

        if (!StringUtil.isBlank(xo.getAddType())) {
            deviceTypeSearch.setLoginTypes(DeviceInfoUtil.getLoginTypes(Arrays.asList(xo.getAddType())));
        }

        // The type search is attached only when source, protocol or add type was given.
        if (!deviceTypeSearch.isEmpty()) {
            deviceTypeSearches.add(deviceTypeSearch);
            deviceSearch.setDeviceTypeSearches(deviceTypeSearches);
        }

        Set<String> deviceCodes = deviceService.findDeviceCodesByCondition(deviceSearch);
        List<DeviceInfo> deviceInfos = deviceCacheService.getDeviceInfosByCodes(deviceCodes);
        List<String> nodes = new ArrayList<>();
        deviceInfos.forEach(deviceInfo -> nodes.addAll(DeviceInfoUtil.getDeviceChannelStatusNodes(deviceInfo)));
        Map<String, DeviceChannelStatus> deviceChannelStatusMap = deviceCacheService.getDeviceChannelStatusMapByCodes(nodes);
        //过滤没有权限的device和通道
        if (CollectionUtils.isEmpty(deviceInfos)) {
            nodesVo.setDevices(new ArrayList<>(0));
            return;
        } else {
            // More than 100 matches set the exceeded flag; the list is trimmed at the end.
            if (deviceInfos.size() > 100) {
                nodesVo.setDeviceExceeded(TrueFalse.TRUE.getStrCode());
                nodesVo.setDevices(new ArrayList<>());
            }
        }
        List<Long> roleIds = userService.getRoleIdByUserId(getCurrentUserId());
        Set<String> userDevices = rolePrivilegeService.getUserAuthDevice(roleIds);
        Set<String> channelList = rolePrivilegeService.getUserAuthChannel(roleIds);

        // Visible devices are those granted whole plus the devices owning any granted channel,
        // derived from the channel ids.
        Set<String> allDeviceCodes = new HashSet<>(userDevices);

        // 加入有通道权限的设备
        if (!CollectionUtils.isEmpty(channelList)) {
            Set<String> channelDeviceCodes = channelList.stream().map(channel -> ChannelIdUtils.getDeviceCode(channel)).collect(Collectors.toSet());
            allDeviceCodes.addAll(channelDeviceCodes);
        }
        List<DeviceNodeVo> deviceVos = new ArrayList<>(deviceInfos.size());
        for (DeviceInfo bean : deviceInfos) {
            // Devices the user can see nothing of are skipped.
            if (CollectionUtils.isEmpty(allDeviceCodes) || !allDeviceCodes.contains(bean.getCode())) {
                continue;
            }
            DeviceNodeVo deviceNodeVo = new DeviceNodeVo();
            deviceNodeVo.setpId(bean.getOrgCode());
            deviceNodeVo.setDeviceCategory(null == bean.getCategory() ? null : bean.getCategory().toString());
            deviceNodeVo.setChecked(CheckedCodeEnum.UNCHECK.getCheckedStr());
            deviceNodeVo.setDeviceCode(bean.getCode());
            deviceNodeVo.setDeviceName(bean.getName());
            deviceNodeVo.setDeviceType(bean.getType());
            deviceNodeVo.setOrgCode(bean.getOrgCode());
            DeviceChannelStatus deviceChannelStatus = deviceChannelStatusMap.get(bean.getCode());
            Integer status = DeviceChannelStatusUtil.convertStatus(deviceChannelStatus);
            deviceNodeVo.setStatus(StringUtil.convertToString(status));
            deviceNodeVo.setDomainId(null != bean.getDomainId() ? String.valueOf(bean.getDomainId()) : "");
            deviceNodeVo.setDeviceModel(StringUtil.convertToString(bean.getDeviceModelStr()));
            deviceNodeVo.setSoftwareVersion(StringUtil.convertToString(bean.getSoftwareVersion()));
            deviceNodeVo.setDeviceIp(StringUtil.convertToString(bean.getDeviceIp()));
            List<ChannelNodeVo> channels = getDeviceChannelNodes(bean, deviceChannelStatusMap);
            // A wholly granted device keeps all its channels; otherwise only granted channels
            // remain, and a device without units gets an empty list.
            List<ChannelNodeVo> channelNodeVos = Optional.ofNullable(channels).
                    map(channelNodeVos1 ->
                            channelNodeVos1.stream().filter(channelNodeVo ->
                                    userDevices.contains(bean.getCode())
                                            || channelList.contains(channelNodeVo.getChannelId())).collect(Collectors.toList())
                    ).orElse(new ArrayList<>(0));
            deviceNodeVo.setChannels(channelNodeVos);

            Integer type = DeviceAddTypeEnum.getTypeByCode(DeviceInfoUtil.getAddType(bean));
            deviceNodeVo.setAddType(null == type ? null : type.toString());
            // The capability string is sent in decimal form, or empty when missing or not
            // convertible.
            if (StringUtils.isNotBlank(bean.getCapability())) {
                String capCode = EnhancedStringUtils.toStr(
                        DeviceCapability.covertToDecimal(bean.getCapability()));
                deviceNodeVo.setCapability(null == capCode ? "" : capCode);
            } else {
                deviceNodeVo.setCapability("");
            }
            deviceNodeVo.setSourceType(EnhancedStringUtils.toStr(bean.getSourceType(), "1"));
            deviceNodeVo.setSourceId(EnhancedStringUtils.toStr(bean.getSourceId()));
            deviceNodeVo.setAssociateId(bean.getAssociateId());

            deviceNodeVo.setProtocolType(bean.getProtocol());
            deviceVos.add(deviceNodeVo);
        }
        //如果没有角色，不查询授权状态
        setDeviceChecked(deviceVos, xo.getRoleId());
        //对设备树节点进行排序
        if (!CollectionUtils.isEmpty(deviceVos)) {
            sortDeviceCode(deviceVos);
            for (DeviceNodeVo device : deviceVos) {
                if (!CollectionUtils.isEmpty(device.getChannels())) {
                    sortChannelId(device.getChannels());
                }
            }
        }
        // Drops the 101st node so at most 100 are returned after sorting.
        if (deviceVos.size() > 100) {
            deviceVos.remove(100);
        }
        nodesVo.setDevices(deviceVos);
    }

    /**
     * 获取父机构代码
     *
     * @param orgCode
     * @return
     */
    private String getParentOrgCode(String orgCode) {
        // A parent code is normally three characters shorter, but when a code of nine or more
        // characters has a byte at or above 'a' six places from the end, six are cut: "001002003"
        // gives "001002", and "001a12345" gives "001".
        if (orgCode.length() >= 9 && (byte) orgCode.charAt(orgCode.length() - 6) >= (byte) 'a') {
            return orgCode.substring(0, orgCode.length() - 6);
        }
        return orgCode.substring(0, orgCode.length() - 3);
    }

    /**
     * 判断当前机构是否是父机构的孙机构
     *
     * @param pLength
     * @param gLength
     * @return
     */
    private static boolean isG(int pLength, int gLength) {
        // A grandchild code is six characters longer than its grandparent's.
        return gLength == pLength + 6;
    }

    /**
     * 判断当前机构是否是父机构的子机构
     *
     * @param pLength
     * @param sLength
     * @return
     */
    private static boolean isS(int pLength, int sLength) {
        // A child code is exactly three characters longer than its parent's, by true length.
        return sLength == pLength + 3;
    }

    /**
     * 获取机构code真实长度
     *
     * @param orgCode
     * @return
     */
    private static int getTrueLength(String orgCode) {
        // Each byte at or above 'a' takes three off the length: "001002" stays 6, while
        // "001a12345" (9 bytes, one letter) gives 6, matching the six-character cut in
        // getParentOrgCode.
        int trueLength = orgCode.length();
        for (byte codeByte : orgCode.getBytes()) {
            if (codeByte >= (byte) 'a') {
                trueLength -= 3;
            }
        }
        return trueLength;
    }

    /**
     * 设置节点的选中状态
     *
     * @param selfOrgNode
     * @param roleId
     */
    private void setNodeChecked(GradeTreeDataFullVo selfOrgNode, Long roleId) {
        if (null == selfOrgNode) {
            return;
        }
        // Organization grants and device/channel grants of the role are read as maps from code to
        // check state.
        Map<String, String> privilegeOrgs = rolePrivilegeService.getOrgsPrivilege(roleId);
        Map<String, String> privilegeDevsAndchns = rolePrivilegeService.getDevsAndchnsPrivilege(selfOrgNode.getOrgCode(), roleId);
        String orgCode = selfOrgNode.getOrgCode();
        boolean selfChecked = false;
        // Walks up from the node's own code until an ancestor, or the node itself, is fully
        // checked; after "001" the code becomes empty and the loop ends.
        while (orgCode.length() >= 3) {
            if (CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(privilegeOrgs.get(orgCode))) {
                selfChecked = true;
                break;
            }
            orgCode = getParentOrgCode(orgCode);
        }
        // Full inheritance also marks the node as auto-authorized; otherwise the node's own check
        // state, if any, is used.
        if (selfChecked) {
            selfOrgNode.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
            selfOrgNode.setAutoAuthorize(TrueFalse.TRUE.getStrCode());
        } else {
            String checked = privilegeOrgs.get(selfOrgNode.getOrgCode());
            if (null != checked) {
                selfOrgNode.setChecked(checked);
            }
        }
        if (null != selfOrgNode.getOrganizations()) {
            for (OrgNodeVo bean : selfOrgNode.getOrganizations()) {
                // Under a fully checked parent every child organization is fully checked;
                // otherwise each takes its own stored state.
                if (selfChecked) {
                    bean.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
                    bean.setAutoAuthorize(TrueFalse.TRUE.getStrCode());
                } else {
                    String checked = privilegeOrgs.get(bean.getOrgCode());
                    if (null == checked) {
                        continue;
                    }
                    bean.setChecked(checked);
                    if (CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(checked)) {
                        bean.setAutoAuthorize(TrueFalse.TRUE.getStrCode());
                    }
                }
            }
        }
        if (null != selfOrgNode.getDevices() && null != privilegeDevsAndchns) {
            for (DeviceNodeVo bean : selfOrgNode.getDevices()) {
                // Under a fully checked parent every device and channel is fully checked;
                // otherwise a device's stored state is used, a fully checked device checks all its
                // channels, and other channels take their own stored states.
                if (selfChecked) {
                    bean.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
                    if (null != bean.getChannels()) {
                        for (ChannelNodeVo channelNodeVo : bean.getChannels()) {
                            channelNodeVo.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
                        }
                    }
                } else {
                    String checked = privilegeDevsAndchns.get(bean.getDeviceCode());
                    if (null == checked) {
                        continue;
                    }
                    bean.setChecked(checked);
                    if (null == bean.getChannels()) {
                        continue;
                    }
                    if (CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(checked)) {
                        for (ChannelNodeVo channelNodeVo : bean.getChannels()) {
                            channelNodeVo.setChecked(checked);
                        }
                    } else {
                        for (ChannelNodeVo channelNodeVo : bean.getChannels()) {
                            String checkedChannel = privilegeDevsAndchns.get(channelNodeVo.getChannelId());
                            if (null == checkedChannel) {
                                continue;
                            }
                            channelNodeVo.setChecked(checkedChannel);
                        }
                    }
                }
            }
        }
        // After the stored states are applied, devices are upgraded from their channels and then
        // the node from its children.
        setDeviceNodeCheckedByChannels(selfOrgNode.getDevices());
        setSelfOrgNodeChecked(selfOrgNode);
    }

    /**
     * 设置机构节点的选中状态
     *
     * @param organizations
     * @param roleId
     */
    private void setOrgNodeChecked(List<OrgNodeVo> organizations, Long roleId) {
        if (null == roleId || CollectionUtils.isEmpty(organizations)) {
            return;
        }
        Map<String, String> privilegeOrgs = rolePrivilegeService.getOrgsPrivilege(roleId);

        for (OrgNodeVo bean : organizations) {
            String checked = privilegeOrgs.get(bean.getOrgCode());
            String orgCode;
            // An organization with its own state uses it; one without inherits only a full check
            // from the nearest ancestor that has any state.
            if (null != checked) {
                bean.setChecked(checked);
                if (CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(checked)) {
                    bean.setAutoAuthorize(TrueFalse.TRUE.getStrCode());
                }
            } else {
                orgCode = bean.getOrgCode();
                // The walk stops at the first ancestor with a stored state, so a half-checked
                // parent blocks a fully checked grandparent.
                while (orgCode.length() > 3) {
                    orgCode = getParentOrgCode(orgCode);
                    if (null != (checked = privilegeOrgs.get(orgCode))) {
                        break;
                    }
                }
                if (CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(checked)) {
                    bean.setChecked(checked);
                    bean.setAutoAuthorize(TrueFalse.TRUE.getStrCode());
                }
            }
        }
    }

    /**
     * 设置设备节点和通道节点的选中状态
     *
     * @param devices
     * @param roleId
     */
    private void setDeviceChecked(List<DeviceNodeVo> devices, Long roleId) {
        if (null == roleId || CollectionUtils.isEmpty(devices)) {
            return;
        }

        List<String> deviceCodes = new ArrayList<>(devices.size());
        Map<String, DeviceNodeVo> deviceNodeMap = new HashMap<>();
        Map<String, ChannelNodeVo> channelNodeMap = new HashMap<>();
        for (DeviceNodeVo bean : devices) {
            deviceCodes.add(bean.getDeviceCode());
            deviceNodeMap.put(bean.getDeviceCode(), bean);
            if (CollectionUtils.isEmpty(bean.getChannels())) {
                continue;
            }
            for (ChannelNodeVo channel : bean.getChannels()) {
                channelNodeMap.put(channel.getChannelId(), channel);
            }
        }
        RoleChannelSearch roleChannelSearch = new RoleChannelSearch();
        roleChannelSearch.setRoleId(roleId.toString());
        roleChannelSearch.setDeviceCodes(deviceCodes);
        // Rows are the role's channel grants on these devices.
        List<SimpleRoleChannel> roleChannels = roleChannelService.findSimpleRoleChannelByCondition(roleChannelSearch);
        if (CollectionUtils.isEmpty(roleChannels)) {
            return;
        }

        for (SimpleRoleChannel bean : roleChannels) {
            DeviceNodeVo deviceNodeVo = deviceNodeMap.get(bean.getDeviceCode());
            if (null == deviceNodeVo) {
                continue;
            } else {
                // A device with any granted channel becomes half-checked and that channel fully
                // checked.
                deviceNodeVo.setChecked(CheckedCodeEnum.CHECK_HALF.getCheckedStr());
            }

            ChannelNodeVo channelNodeVo = channelNodeMap.get(bean.getChannelId());
            if (null != channelNodeVo) {
                channelNodeVo.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
            }
        }
        // Devices whose listed channels are all fully checked are then upgraded to fully checked.
        setDeviceNodeCheckedByChannels(devices);
    }

    /**
     * 根据channel节点状态来设置device节点状态
     *
     * @param devices
     */
    private void setDeviceNodeCheckedByChannels(List<DeviceNodeVo> devices) {
        if (CollectionUtils.isEmpty(devices)) {
            return;
        }

        for (DeviceNodeVo device : devices) {
            // Devices without channels, or already fully checked, are left as they are.
            if (null == device.getChannels() || device.getChannels().isEmpty() || CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(device.getChecked())) {
                continue;
            }

            boolean isCheckAll = false;
            // Any channel that is not fully checked blocks the upgrade; all of them fully checked
            // sets the device to full.
            for (ChannelNodeVo channel : device.getChannels()) {
                if (!CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(channel.getChecked())) {
                    isCheckAll = false;
                    break;
                }
                isCheckAll = true;
            }
            if (isCheckAll) {
                device.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
            }
        }
    }

    /**
     * 设置自身机构节点的选中状态
     *
     * @param selfOrgNode
     */
    private void setSelfOrgNodeChecked(GradeTreeDataFullVo selfOrgNode) {
        // The node becomes fully checked only when every child organization, device and channel
        // is; empty lists do not block this.
        if (CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(selfOrgNode.getChecked())) {
            return;
        }
        if (null != selfOrgNode.getOrganizations() && !selfOrgNode.getOrganizations().isEmpty()) {
            for (OrgNodeVo orgNodeVo : selfOrgNode.getOrganizations()) {
                if (!CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(orgNodeVo.getChecked())) {
                    return;
                }
            }
        }
        if (null != selfOrgNode.getDevices() && !selfOrgNode.getDevices().isEmpty()) {
            for (DeviceNodeVo deviceNodeVo : selfOrgNode.getDevices()) {
                if (!CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(deviceNodeVo.getChecked())) {
                    return;
                }
            }
        }
        if (null != selfOrgNode.getChannels() && !selfOrgNode.getChannels().isEmpty()) {
            for (ChannelNodeVo channelNodeVo : selfOrgNode.getChannels()) {
                if (!CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(channelNodeVo.getChecked())) {
                    return;
                }
            }
        }
        selfOrgNode.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
    }

    /**
     * 获取通道树
     *
     * @param deviceInfo
     * @param deviceChannelStatusMap
     * @return
     */
    private List<ChannelNodeVo> getDeviceChannelNodes(DeviceInfo deviceInfo,
                                                      Map<String, DeviceChannelStatus> deviceChannelStatusMap) {
        // Returns null, not an empty list, for a missing device or one without units.
        if (null == deviceInfo) {
            return null;
        }
        List<DeviceUnitInfo> deviceUnitInfos = deviceInfo.getUnits();
        if (CollectionUtils.isEmpty(deviceUnitInfos)) {
            return null;
        }

        List<ChannelNodeVo> channels = new ArrayList<>();
        List<DeviceChannelInfo> deviceChannelInfos;
        //过滤车位和led分区
        List<Integer> excludeUnits = Arrays.asList(UnitType.ParkingSpace.getType(), UnitType.LedPartition.getType());
        for (DeviceUnitInfo deviceUnitInfo : deviceUnitInfos) {
            if (CollectionUtils.isEmpty(deviceChannelInfos = deviceUnitInfo.getChannels())) {
                continue;
            }
            for (DeviceChannelInfo channel : deviceChannelInfos) {
                ChannelNodeVo channelNodeVo = new ChannelNodeVo();
                channelNodeVo.convertObjToVO(channel, deviceChannelStatusMap);
                // Channel nodes start unchecked; channels of the excluded unit types are built but
                // not added.
                channelNodeVo.setChecked("0");
                channelNodeVo.setpId(deviceInfo.getCode());
                channelNodeVo.setOrgCode(deviceInfo.getOrgCode());
                channelNodeVo.setDeviceType(deviceInfo.getType());
                channelNodeVo.setDeviceCategory(deviceInfo.getCategory().toString());
                channelNodeVo.setChannelType(null == channel.getChannelType() ? "" : channel.getChannelType());
                channelNodeVo.setUnitType(deviceUnitInfo.getUnitType().toString());
                channelNodeVo.setDeviceCapability(getDeviceCapabilityCode(deviceInfo.getCapability()));
                // Parking space and LED partition units are matched by unit type number.
                if (!excludeUnits.contains(deviceUnitInfo.getUnitType())) {
                    channels.add(channelNodeVo);
                }
            }
        }
        return channels;
    }


    /**
     * 根据设备支持能力判断设备资源的能力信息
     *
     * @param deviceInfo 当前设备信息
     * @param condition  资源筛选条件
     * @return
     */
    private boolean doDeviceCapabilityFilter(DeviceInfo deviceInfo, TreeNodeFilterCondition condition) {
        // Without conditions every device passes.
        List<ResourceNodeFilterCondition> conditions = condition.getResourceNodeFilterConditions();
        if (CollectionUtils.isEmpty(conditions)) {
            return true;
        }
        for (ResourceNodeFilterCondition bean : conditions) {
            // A condition applies when its categories and types are empty or include the device; a
            // matching condition without capabilities accepts the device, otherwise one listed
            // capability is enough. With no applicable condition the device fails.
            if ((CollectionUtils.isEmpty(bean.getDeviceCategories()) || bean.getDeviceCategories().contains("" + deviceInfo.getCategory()))
                    && (CollectionUtils.isEmpty(bean.getDeviceTypes()) || bean.getDeviceTypes().contains(deviceInfo.getType()))) {
                if (CollectionUtils.isEmpty(bean.getDeviceCapabilities())) {
                    return true;
                }
                if (hasDeviceCapability(bean.getDeviceCapabilities(), deviceInfo.getCapability())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据条件判断当前设备是否支持指定的sourceType
     *
     * @param deviceInfo 当前设备信息
     * @param condition  资源筛选条件
     * @return
     */
    private boolean doDeviceSourceTypeFilter(DeviceInfo deviceInfo, TreeNodeFilterCondition condition) {
        // True only when an applicable condition lists source types and the device's source type
        // is not among them; without conditions, or with an applicable condition lacking source
        // types, the result is false.
        List<ResourceNodeFilterCondition> conditions = condition.getResourceNodeFilterConditions();
        if (CollectionUtils.isEmpty(conditions)) {
            return false;
        }
        for (ResourceNodeFilterCondition bean : conditions) {
            if ((CollectionUtils.isEmpty(bean.getDeviceCategories()) || bean.getDeviceCategories().contains(String.valueOf(deviceInfo.getCategory())))
                    && (CollectionUtils.isEmpty(bean.getDeviceTypes()) || bean.getDeviceTypes().contains(deviceInfo.getType()))) {
                if (CollectionUtils.isEmpty(bean.getSourceTypes())) {
                    return false;
                }
                if (!bean.getSourceTypes().contains("" + deviceInfo.getSourceType())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 获取当前设备的能力属性String
     *
     * @param deviceCapability 当前设备能力属性
     * @return
     */
    private String getDeviceCapabilityCode(String deviceCapability) {
        // Returns the decimal form of the capability string, or empty when it is blank or cannot
        // be converted.
        if (StringUtils.isNotBlank(deviceCapability)) {
            String capCode = EnhancedStringUtils.toStr(
                    DeviceCapability.covertToDecimal(deviceCapability));
            return null == capCode ? "" : capCode;
        }
        return "";
    }
}
