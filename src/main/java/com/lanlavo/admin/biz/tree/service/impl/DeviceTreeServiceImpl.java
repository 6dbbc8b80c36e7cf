/*
 * Builds the device trees that list the organizations, devices and channels a user or role may
 * see, in three shapes: a flat node map loaded one level per click, a full graded tree whose nodes
 * carry checked states for role configuration, and a keyword search capped at 100 nodes per kind.
 * Each path resolves role grants on organizations, devices and channels, loads device details and
 * online status from the device cache, then turns them into view objects. Checked states roll up
 * from channels to devices to organizations, so channel and device states must be set before any
 * organization state is computed.
 */
package com.lanlavo.admin.biz.tree.service.impl;

import com.lanlavo.iams.base.mapper.BaseMapper;
import com.lanlavo.admin.biz.device.bean.DeviceSearchBean;
import com.lanlavo.admin.biz.device.constants.DeviceCapability;
import com.lanlavo.admin.biz.device.constants.DeviceResourceEnum;
import com.lanlavo.admin.biz.device.constants.DeviceType;
import com.lanlavo.admin.biz.device.service.DeviceCacheService;
import com.lanlavo.admin.biz.device.service.DeviceService;
import com.lanlavo.admin.biz.organization.bean.Organization;
import com.lanlavo.admin.biz.organization.mapper.BusinessOrganizationMapper;
import com.lanlavo.admin.biz.organization.mapper.OrganizationMapper;
import com.lanlavo.admin.biz.organization.service.OrganizationService;
import com.lanlavo.admin.biz.resource.service.BusinessResourceManagerService;
import com.lanlavo.admin.biz.role.bean.RoleChannel;
import com.lanlavo.admin.biz.role.bean.RoleChannelSearch;
import com.lanlavo.admin.biz.role.bean.RoleDeviceSearch;
import com.lanlavo.admin.biz.role.bean.RolePrivilege;
import com.lanlavo.admin.biz.role.bean.SimpleRoleChannel;
import com.lanlavo.admin.biz.role.mapper.RoleChannelMapper;
import com.lanlavo.admin.biz.role.mapper.RoleDeviceMapper;
import com.lanlavo.admin.biz.role.mapper.RolePrivilegeMapper;
import com.lanlavo.admin.biz.role.service.RoleChannelService;
import com.lanlavo.admin.biz.role.service.RoleDeviceService;
import com.lanlavo.admin.biz.role.service.RolePrivilegeService;
import com.lanlavo.admin.biz.role.service.RoleService;
import com.lanlavo.admin.biz.tree.bean.TreeNodeBean;
import com.lanlavo.admin.biz.tree.bean.TreeNodeFilterCondition;
import com.lanlavo.admin.biz.tree.service.DeviceTreeService;
import com.lanlavo.admin.biz.user.service.UserService;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.admin.common.constants.device.UnitType;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.admin.constants.CheckedCodeEnum;
import com.lanlavo.admin.constants.DeviceAddTypeEnum;
import com.lanlavo.admin.constants.DeviceTreeNodeTypeEnum;
import com.lanlavo.admin.constants.TreeNodeTypeEnum;
import com.lanlavo.admin.restapi.api.v1s0.xo.tree.DeviceTreeSearchXo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.ChannelNodeVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.DeviceNodeVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.GradeTreeDataFullVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.NodesVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.OrgNodeBaseVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.OrgNodeVo;
import com.lanlavo.admin.util.DeviceChannelStatusUtil;
import com.lanlavo.admin.util.DeviceInfoUtil;
import com.lanlavo.admin.util.DeviceTreeUtil;
import com.lanlavo.commons.bean.DeviceChannelInfo;
import com.lanlavo.commons.bean.DeviceChannelStatus;
import com.lanlavo.commons.bean.DeviceInfo;
import com.lanlavo.commons.bean.DeviceUnitInfo;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.ChannelIdUtils;
import com.lanlavo.commons.util.EnhancedStringUtils;
import com.lanlavo.commons.util.NumberUtils;
import com.lanlavo.commons.util.StringUtil;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton holding only injected services and a logger; every builder receives its maps
 * and view objects as arguments and mutates them, so no request state lives on the instance.
 */
@Service
public class DeviceTreeServiceImpl implements DeviceTreeService {

    /**
     * The role-channel listing uses this logger to record grants whose device or channel is absent
     * from the device cache, right before skipping them.
     */
    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private RoleChannelMapper roleChannelMapper;
    @Resource
    private DeviceCacheService deviceCacheService;
    @Resource
    private OrganizationService organizationService;
    @Resource
    protected UserService userService;
    @Resource
    private BusinessResourceManagerService businessResourceService;
    @Resource
    private DeviceService deviceService;
    @Resource
    private RoleDeviceService roleDeviceService;
    @Resource
    private RoleChannelService roleChannelService;
    @Resource
    private BusinessOrganizationMapper businessOrganizationMapper;
    @Resource
    private RolePrivilegeMapper rolePrivilegeMapper;
    @Resource
    private RoleDeviceMapper roleDeviceMapper;
    @Resource
    private OrganizationMapper organizationMapper;
    @Resource
    private RoleService roleService;
    @Resource
    private RolePrivilegeService rolePrivilegeService;

    public BaseMapper getMapper() {
        return null;
    }

    /**
     * @param orgCode 机构码
     * @return String 父级机构码
     * @Description 获取orgCode对应的父级机构码
     **/
    private String getParentOrgCode(String orgCode) {
        // Codes shorter than six characters have no parent and yield an empty string, e.g. the
        // three-character root "001".
        if (StringUtils.isEmpty(orgCode) || orgCode.length() < 6) {
            return StringUtils.EMPTY;
        }
        // Codes of nine or more characters drop six trailing characters when the character six
        // from the end has code 97 or above. Every other code drops its last three characters,
        // e.g. "001002003" has '0' there, which is below 97, and yields "001002".
        if (orgCode.length() >= 9) {
            if ((byte) orgCode.charAt(orgCode.length() - 6) >= 97) {
                return orgCode.substring(0, orgCode.length() - 6);
            }
        }
        return orgCode.substring(0, orgCode.length() - 3);
    }

    // 单层加载, 点击展开后不会加载机构里的机构, 必须展开下一层才会加载

    /**
     * 树平铺加载, 不考虑树的层级关系, 直接平铺显示, 是否展开由前端实现
     *
     * @param xo     查询条件
     * @param userId 当前用户
     * @return 按节点id升序排列的节点列表
     */
    public List<TreeNodeBean> getTreeNodeList(DeviceTreeSearchXo xo, Long userId) {
        // A null keyword becomes empty and others are trimmed; an empty keyword turns off every
        // name filter downstream.
        String keyword = xo.getKeyWord() == null ? StringUtils.EMPTY : xo.getKeyWord().trim();
        // 平铺模式
        Map<String, TreeNodeBean> nodeMap = new HashMap<>();
        // Nodes are keyed by organization code, device code or channel id, so a node reached twice
        // is stored once.
        this.getDeviceTreeList(xo, userId, nodeMap, keyword);
        // HashMap order is arbitrary, so the list is sorted next by id string; ids compare
        // lexicographically, e.g. "001002" sorts before "001002003".
        List<TreeNodeBean> nodeList = new ArrayList<>(nodeMap.values());
        // 升序排序
        nodeList.sort((node1, node2) -> node1.getId().compareTo(node2.getId()));
        return nodeList;
    }

    /**
     * Fills nodeMap with the children of the node named by xo. An empty id gives the root
     * organization, an id starting with "001" is handled as an organization and gives its direct
     * sub-organizations, devices and channels, and any other id is handled as a device code and
     * gives that device and its channels. Only granted nodes of the user's effective roles are
     * added, and xo.getNodeType() limits which kinds appear.
     */
    private void getDeviceTreeList(DeviceTreeSearchXo xo, Long userId, Map<String, TreeNodeBean> nodeMap, String
            keyword) {
        // On first open only the organization with code "001" is returned, flagged as a parent so
        // the client can expand it.
        if (StringUtils.isBlank(xo.getId())) { // 首次打开只显示根机构
            Organization org1 = organizationMapper.getByOrgCode("001");
            TreeNodeBean orgNode = new TreeNodeBean();
            orgNode.setId(org1.getOrgCode());
            orgNode.setName(org1.getOrgName());
            orgNode.setOrgName(org1.getOrgName());
            orgNode.setSn(org1.getOrgSn());
            orgNode.setIsParent(TrueFalse.TRUE.getName2());
            orgNode.setNodeType(TreeNodeTypeEnum.ORG.getCode());
            orgNode.setDomainId(String.valueOf(org1.getDomainId()));
            orgNode.setSort(String.valueOf(org1.getSort()));
            // The source type defaults to "1" when the organization has none.
            orgNode.setSourceType(EnhancedStringUtils.toStr(org1.getSourceType(), "1"));
            orgNode.setSourceId(EnhancedStringUtils.toStr(org1.getSourceId()));
            orgNode.setAssociateId(org1.getAssociateId());
            nodeMap.put(org1.getOrgCode(), orgNode);
            return;
        }


        // A user without effective roles gets no children at all; nodeMap is left empty.
        Set<Long> roleIds = roleService.getEffectiveRoleIdsByUserId(userId);
        if (CollectionUtils.isEmpty(roleIds)) {
            return;
        }

        List<Organization> organizations;

        // An id outside the "001" prefix is a device code, so every organization is loaded to
        // resolve device and channel parents; an organization id loads only that subtree.
        if (!xo.getId().startsWith("001")) {
            organizations = organizationService.getOrganizations();
        } else {
            organizations = organizationMapper.getSelfAndChildOrganizationsByOrgCode(xo.getId());
        }

        // Collectors.toMap throws IllegalStateException on a repeated key, so the organization
        // query must return each org code once.
        Map<String, Organization> allOrgMap = organizations.stream()//所有机构，用于用户权限过滤
                .collect(Collectors.toMap(Organization::getOrgCode, org -> org));

        // The grant sets start empty, so a query skipped below leaves that node kind with no
        // grants rather than null.
        Set<String> privilegeOrgCodes = new HashSet<>();
        Set<String> privilegeDeviceCodes = new HashSet<>();
        Set<String> privilegeChannelIds = new HashSet<>();

        // allDeviceCodes joins devices granted directly and devices owning a granted channel. A
        // device reachable only through a channel grant is still loaded for its channels, even
        // though it never enters privilegeDeviceCodes.
        Set<String> allDeviceCodes = new HashSet<>();

        // 查询用户权限机构
        if (StringUtils.isBlank(xo.getNodeType()) || xo.getNodeType().contains(TreeNodeTypeEnum.ORG.getCode())) {
            // Node type is matched by substring, so a value listing several type codes enables
            // several queries, and a blank type enables all of them. Organization grants are read
            // only when organization nodes are requested.
            List<RolePrivilege> privilegedOrgs = rolePrivilegeMapper.getRolePrivilegeByRoleIds(roleIds, DeviceTreeNodeTypeEnum.ORG_NODE.getNodeTypeCode());
            if (!CollectionUtils.isEmpty(privilegedOrgs)) {
                privilegeOrgCodes = privilegedOrgs.stream().map(RolePrivilege::getOrgCode).collect(Collectors.toSet());
            }
        }

        // 查询用户权限设备
        if (StringUtils.isBlank(xo.getNodeType())
                || xo.getNodeType().contains(TreeNodeTypeEnum.DEVICE.getCode())
                || xo.getNodeType().contains(TreeNodeTypeEnum.CHANNEL.getCode())) {
            RoleDeviceSearch deviceSearch = new RoleDeviceSearch();
            // When a device is expanded, the search is narrowed to the organization whose code
            // equals that id. allOrgMap is keyed by org code, so an id matching no org leaves
            // orgId null and only the role ids bound the search.
            if (!xo.getId().startsWith("001")) {
                Organization organization = allOrgMap.get(xo.getId());
                deviceSearch.setOrgId(organization != null ? organization.getId() : null);
            }
            deviceSearch.setKeyRoleIds(roleIds);

            Set<String> deviceResourceCodes = roleDeviceMapper.getDeviceCodesByDeviceSearchCondition(deviceSearch);
            // Directly granted devices count both as eligible for a device node and as devices to
            // load.
            if (!CollectionUtils.isEmpty(deviceResourceCodes)) {
                privilegeDeviceCodes.addAll(deviceResourceCodes);
                allDeviceCodes.addAll(deviceResourceCodes);
            }
        }

        // Channel grants are fetched only when channel nodes may be shown.
        if (StringUtils.isBlank(xo.getNodeType())
                || xo.getNodeType().contains(TreeNodeTypeEnum.CHANNEL.getCode())) {

            RoleChannelSearch roleChannelSearch = new RoleChannelSearch();
            if (!xo.getId().startsWith("001")) {
                Organization organization = allOrgMap.get(xo.getId());
                roleChannelSearch.setOrgCode(organization != null ? organization.getOrgCode() : null);
            }

            // 查询用户权限通道
            roleChannelSearch.setKeyRoleIds(roleIds);
            // Each granted channel contributes its owning device, so that device's units and
            // status are loaded even without a device grant.
            List<SimpleRoleChannel> privilegeOrgDevChns = roleChannelService.findSimpleRoleChannelByCondition(roleChannelSearch);
            if (!CollectionUtils.isEmpty(privilegeOrgDevChns)) {
                for (SimpleRoleChannel privilegeNode : privilegeOrgDevChns) {
                    allDeviceCodes.add(privilegeNode.getDeviceCode());
                    privilegeChannelIds.add(privilegeNode.getChannelId());
                }
            }
        }

        // One cache lookup loads every involved device. The else branch below reads this map by
        // the expanded device code.
        Map<String, DeviceInfo> deviceInfoMap = deviceCacheService.getDeviceInfoMapByCodes(allDeviceCodes);
        List<String> nodes = new ArrayList<>();
        // Each device contributes the status keys DeviceInfoUtil reports for it, so that one batch
        // lookup covers every device and channel status needed below.
        deviceInfoMap.forEach((k, v) -> {
            nodes.addAll(DeviceInfoUtil.getDeviceChannelStatusNodes(v));
        });
        //key是设备code或者通道id
        Map<String, DeviceChannelStatus> deviceChannelStatusMap = deviceCacheService.getDeviceChannelStatusMapByCodes(nodes);


        if (xo.getId().startsWith("001")) { // 前端点机构节点, 加载其下一层节点
            // Copied to an effectively final local so the lambda can capture it, because
            // privilegeOrgCodes may be reassigned above.
            Set<String> finalPrivilegeOrgCodes = privilegeOrgCodes;
            // Authorized organizations are every loaded org that DeviceTreeUtil.isAuthorized
            // accepts against the granted org codes; the same set later decides whether a sub-org
            // is expandable.
            Set<String> authOrgCodes =
                    allOrgMap.keySet().stream().filter(o -> DeviceTreeUtil.isAuthorized(finalPrivilegeOrgCodes, o)).collect(Collectors.toSet());//用户所有权限机构
            if (!CollectionUtils.isEmpty(authOrgCodes)) {
                for (String orgCode : authOrgCodes) {
                    // Only direct children pass, because getParentOrgCode must equal the clicked
                    // id. For example, clicking "001002" keeps "001002003", but "001002003004" has
                    // parent "001002003" and waits for its own expansion.
                    String parentCode = getParentOrgCode(orgCode);

                    if (!xo.getId().equals(parentCode)) {//只加载当前节点下级机构，不进行递归
                        continue;
                    }

                    Organization org1 = allOrgMap.get(orgCode);
                    long domainId = org1.getDomainId() == null ? 0 : org1.getDomainId();
                    // Cascading "0" hides nodes whose domain id is positive; a null domain id
                    // counts as 0 and stays visible.
                    if ("0".equals(xo.getCascading()) && domainId > 0) {
                        continue;
                    }
                    // Organization names match the keyword by case-sensitive substring.
                    if (StringUtils.isNotEmpty(keyword) && !org1.getOrgName().contains(keyword)) {
                        continue;
                    }
                    // When node types exclude organizations, sub-organization nodes are skipped,
                    // but devices and channels are still processed below.
                    if (!StringUtils.isBlank(xo.getNodeType()) && !xo.getNodeType().contains(TreeNodeTypeEnum.ORG.getCode())) {
                        continue;
                    }
                    // An org is expandable when another authorized code extends it as a prefix,
                    // e.g. "001002" is a parent if "001002005" is authorized. Devices found later
                    // can also set the flag.
                    boolean isParent = authOrgCodes.stream().filter(o -> o.startsWith(orgCode) && !o.equals(orgCode)).findAny().isPresent();
                    buildOrgNode(org1, parentCode, allOrgMap, isParent, domainId, nodeMap);
                }
            }

            // Devices are loaded across the whole role scope, so each one is checked against the
            // clicked org before a node is made. Channels are handled separately, because a
            // channel can belong to an org other than its device's.
            for (DeviceInfo deviceInfo : deviceInfoMap.values()) {
                // 有设备的机构节点标记为父节点
                TreeNodeBean orgNode = nodeMap.get(deviceInfo.getOrgCode());
                // Only sub-org nodes built in this call are in nodeMap. This runs before the
                // cascading and keyword filters, so a device filtered out below still marks its
                // org expandable.
                if (orgNode != null) {
                    orgNode.setIsParent(TrueFalse.TRUE.getName2());
                }

                long domainId = deviceInfo.getDomainId() == null ? 0 : deviceInfo.getDomainId();
                // Same cascading rule as for organizations, using the device's own domain id.
                if ("0".equals(xo.getCascading()) && domainId > 0) continue;

                // 设备节点过滤条件
                String ip = deviceInfo.getDeviceIp() == null ? StringUtils.EMPTY : deviceInfo.getDeviceIp();
                // A device survives the keyword when its name, IP or code contains it. A null IP
                // is treated as empty, so only the name and code can match.
                if (StringUtils.isNotEmpty(keyword) &&
                        (!deviceInfo.getName().contains(keyword) && !ip.contains(keyword) && !deviceInfo.getCode().contains(keyword))) {
                    continue;
                }

                // 设备节点所包含的通道节点
                if (StringUtils.isBlank(xo.getNodeType()) || xo.getNodeType().contains(TreeNodeTypeEnum.CHANNEL.getCode())) {
                    // Channels are gathered before the device check, because a channel of this org
                    // may belong to a device registered in another org. buildChnNode keeps only
                    // the channels whose org equals the clicked id.
                    buildChnNode(xo.getId(), deviceInfo, allOrgMap, privilegeChannelIds, keyword, deviceChannelStatusMap, nodeMap);
                }

                // 已授权的
                if (((!StringUtils.isBlank(xo.getNodeType()) && !xo.getNodeType().contains(TreeNodeTypeEnum.DEVICE.getCode())))
                        || (!xo.getId().equals(deviceInfo.getOrgCode()) || !privilegeDeviceCodes.contains(deviceInfo.getCode()))) {
                    // A device node needs the device type to be requested, the device to sit
                    // directly in the clicked org, and a direct device grant. A device known only
                    // through channel grants never gets its own node here.
                    continue;
                }
                buildDevNode(deviceInfo, allOrgMap, deviceChannelStatusMap, domainId, nodeMap);
            }
        } else {
            // Here the id is a device code; a device absent from the role-scoped map yields no
            // nodes.
            DeviceInfo deviceInfo = deviceInfoMap.get(xo.getId());
            // 已授权的设备
            if (deviceInfo != null && privilegeDeviceCodes.contains(deviceInfo.getCode()) &&
                    (StringUtils.isBlank(xo.getNodeType()) || xo.getNodeType().contains(TreeNodeTypeEnum.DEVICE.getCode())))  {// 设备树, 已判断用户权限
                // A null domain id is passed on as 0; buildDevNode still writes null in that case.
                long domainId = deviceInfo.getDomainId() == null ? 0 : deviceInfo.getDomainId();

                buildDevNode(deviceInfo, allOrgMap, deviceChannelStatusMap, domainId, nodeMap);

            }
            // 设备下的通道列表
            if (deviceInfo != null && !CollectionUtils.isEmpty(deviceInfo.getUnits()) &&
                    (StringUtils.isBlank(xo.getNodeType()) || xo.getNodeType().contains(TreeNodeTypeEnum.CHANNEL.getCode()))) {
                // Channels are limited to the device's own organization here, so channels assigned
                // to other organizations appear only when those organizations are expanded.
                buildChnNode(deviceInfo.getOrgCode(), deviceInfo, allOrgMap, privilegeChannelIds, keyword, deviceChannelStatusMap, nodeMap);
            }
        }
    }

    /**
     * 全量加载用户所有权限机构, 以及机构下设备和通道
     *
     * @param gradeTreeDataFullVo
     * @param condition
     * @param sourceType
     */
    @Override
    public void buildFullGradeDeviceTree(GradeTreeDataFullVo gradeTreeDataFullVo, TreeNodeFilterCondition condition,
                                         String sourceType) {
        boolean adminRole = false;
        // The current user's roles choose the role whose grants bound the tree. Holding role 1 or
        // 2 builds with role 1; otherwise the role being configured, taken from condition, is
        // used.
        List<Long> roleIds = userService.getRoleIdByUserId(condition.getCurrentUserId());
        if (roleIds.contains(1L) || roleIds.contains(2L)) {
            adminRole = true;
        }
        // defaultCheck depends on the role being configured, not on the current user. Configuring
        // role 1 or 2 starts nodes fully checked, and any other role starts them unchecked. For
        // example, a user holding role 2 who configures role 7 builds with role 1 but defaults to
        // unchecked.
        String defaultCheck = null;
        if (condition.getRoleId() != null && (condition.getRoleId() == 1 || condition.getRoleId() == 2)) {
            defaultCheck = CheckedCodeEnum.CHECK_ALL.getCheckedStr();
        } else {
            defaultCheck = CheckedCodeEnum.UNCHECK.getCheckedStr();
        }
        if (adminRole) {
            doBuildFullGradeDeviceTree(gradeTreeDataFullVo, condition, sourceType, 1L, defaultCheck);
        } else {
            doBuildFullGradeDeviceTree(gradeTreeDataFullVo, condition, sourceType, condition.getRoleId(), defaultCheck);
        }
    }

    /**
     * 按关键字搜索机构、设备和通道, 每类最多返回100个
     *
     * @param nodesVo
     * @param condition
     * @param sourceType
     */
    @Override
    public void searchGradeDeviceTree(NodesVo nodesVo, TreeNodeFilterCondition condition, String sourceType) {
        boolean adminRole = false;
        // Uses the same role and default-check choice as the full tree, then the search variant
        // builds capped lists.
        List<Long> roleIds = userService.getRoleIdByUserId(condition.getCurrentUserId());
        if (roleIds.contains(1L) || roleIds.contains(2L)) {
            adminRole = true;
        }
        String defaultCheck = null;
        if (condition.getRoleId() != null && (condition.getRoleId() == 1 || condition.getRoleId() == 2)) {
            defaultCheck = CheckedCodeEnum.CHECK_ALL.getCheckedStr();
        } else {
            defaultCheck = CheckedCodeEnum.UNCHECK.getCheckedStr();
        }
        if (adminRole) {
            doBuildSearchGradeDeviceTree(nodesVo, condition, sourceType, 1L, defaultCheck);
        } else {
            doBuildSearchGradeDeviceTree(nodesVo, condition, sourceType, condition.getRoleId(), defaultCheck);
        }
    }

    /**
     * 按关键字搜索下级机构、设备和通道, 每类超过100个时只返回前100个并标记超出
     *
     * @param nodesVo
     * @param condition
     * @param sourceType
     * @param roleId
     */
    private void doBuildSearchGradeDeviceTree(NodesVo nodesVo, TreeNodeFilterCondition condition, String sourceType,
                                              Long roleId, String defaultCheck) {
        // Unlike the full tree, organizations are limited by role here.
        // DeviceTreeUtil.groupOrganizations fills organizationsMap with child lists per parent
        // code and organizationMap with each org by code, which is how both maps are read below.
        List<Organization> organizations = organizationService.getAllChildOrganizations(condition.getOrgCode(),
                condition.getIsDomain(), sourceType, roleId);
        Map<String, List<Organization>> organizationsMap = new HashMap<>();
        Map<String, Organization> organizationMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(organizations)) {
            DeviceTreeUtil.groupOrganizations(condition.getOrgCode(), organizations, organizationsMap, organizationMap);
        }
        // The role is written into the caller's search bean, so condition.getDeviceSearchBean()
        // must be non-null and keeps this role afterwards.
        condition.getDeviceSearchBean().setRoleId(roleId);
        // Keyword and names are upper-cased with Locale.US for case-insensitive matching. A blank
        // keyword becomes empty, which every name contains, so every organization matches.
        String keyWord = !StringUtil.isBlank(condition.getKeywordTmp()) ? condition.getKeywordTmp().toUpperCase(Locale.US) : "";
        Set<String> orgCodes = new HashSet<>();
        for (Organization bean : organizations) {
            if (!bean.getOrgName().toUpperCase(Locale.US).contains(keyWord)) {
                continue;
            }
            orgCodes.add(bean.getOrgCode());
        }
        // The exceeded flags default to false and are raised only when a list is cut to 100.
        nodesVo.setDeviceExceeded(TrueFalse.FALSE.getStrCode());
        // deviceInfos stays null when the role has no devices; buildDeviceNodes returns an empty
        // list for that case.
        Set<String> deviceCodes = deviceService.findDeviceCodesByCondition(condition.getDeviceSearchBean());
        List<DeviceInfo> deviceInfos = null;
        List<String> nodes = new ArrayList<>();
        if (!CollectionUtils.isEmpty(deviceCodes)) {
            deviceInfos = deviceCacheService.getDeviceInfosByCodes(deviceCodes);
            for (DeviceInfo deviceInfo : deviceInfos) {
                nodes.addAll(DeviceInfoUtil.getDeviceChannelStatusNodes(deviceInfo));
            }
        }

        //角色所有通道
        Set<String> channelIds = roleChannelService.findChannelIdsByRoleId(roleId);
        // Role channel ids join the status keys, so channels of devices outside the device search
        // still get a status.
        nodes.addAll(channelIds);
        Map<String, DeviceChannelStatus> deviceChannelStatusMap = deviceCacheService.getDeviceChannelStatusMapByCodes(nodes);

        // getDeviceChannelNodes reads the privilege resources, so they must be set before
        // buildDeviceNodes runs. With no channel grants, every device node comes out without
        // channels.
        condition.setPrivilegeResources(channelIds);
        // Device nodes are grouped by their own org code, so each organization's state is computed
        // from the devices it directly holds.
        List<DeviceNodeVo> devices = buildDeviceNodes(condition, deviceInfos, deviceChannelStatusMap);
        Map<String, List<DeviceNodeVo>> orgDeviceMap = devices.stream()
                .collect(Collectors.groupingBy(d -> d.getOrgCode(), Collectors.toList()));

        // 根据机构下设备的选中情况设置机构选中状态
        organizationMap.forEach((orgCode, childOrgs) -> {
            // Each organization's checked field is set once, because setChildOrgChecked stops on a
            // stored value. buildChildOrgs copies that field below, so this must run first.
            setChildOrgChecked(orgCode, organizationMap, organizationsMap, orgDeviceMap, defaultCheck);
        });


        // Devices are filtered by name after their checked states are set; a device with a blank
        // name never matches, even with an empty keyword.
        List<DeviceNodeVo> deviceNodeVos = devices.stream()
                .filter(d -> !StringUtil.isBlank(d.getDeviceName()) && (d.getDeviceName().toUpperCase(Locale.US).contains(keyWord)))
                .collect(Collectors.toList());
        // Lists longer than 100 are cut to the first 100 and the flag is raised, e.g. 150 matching
        // devices return 100 with deviceExceeded set to TRUE.
        if (!CollectionUtils.isEmpty(deviceNodeVos) && deviceNodeVos.size() > 100) {
            nodesVo.setDeviceExceeded(TrueFalse.TRUE.getStrCode());
            nodesVo.setDevices(deviceNodeVos.subList(0, 100));
        } else {
            nodesVo.setDevices(deviceNodeVos);
        }

        // With no matching organization, the organization list and its exceeded flag are left
        // unset.
        if (!CollectionUtils.isEmpty(orgCodes)) {
            List<OrgNodeVo> orgNodeVos = buildChildOrgs(orgCodes, organizationsMap, organizationMap);
            nodesVo.setOrganizationExceeded(TrueFalse.FALSE.getStrCode());
            if (!CollectionUtils.isEmpty(orgNodeVos)) {
                // Sorting by org code happens before the cut, so the 100 kept are those with the
                // lowest codes.
                sortOrganization(orgNodeVos);
            }
            if (orgNodeVos.size() > 100) {
                nodesVo.setOrganizationExceeded(TrueFalse.TRUE.getStrCode());
                nodesVo.setOrganizations(orgNodeVos.subList(0, 100));
            } else {
                nodesVo.setOrganizations(orgNodeVos);
            }
        }

        nodesVo.setChannelExceeded(TrueFalse.FALSE.getStrCode());
        // buildChannelNodes fetches at most 101 role channels. When more than 100 survive its
        // filters, the list is cut to 100 and the flag raised.
        List<ChannelNodeVo> channelNodeVos = buildChannelNodes(condition, roleId, deviceChannelStatusMap);
        if (!CollectionUtils.isEmpty(channelNodeVos) && channelNodeVos.size() > 100) {
            nodesVo.setChannelExceeded(TrueFalse.TRUE.getStrCode());
            nodesVo.setChannels(channelNodeVos.subList(0, 100));
        } else {
            nodesVo.setChannels(channelNodeVos);
        }

    }

    /**
     * 全量加载机构设备树
     *
     * @param gradeTreeDataFullVo
     * @param condition
     * @param sourceType
     * @param roleId
     */
    private void doBuildFullGradeDeviceTree(GradeTreeDataFullVo gradeTreeDataFullVo, TreeNodeFilterCondition condition,
                                            String sourceType, Long roleId, String defaultCheck) {
        // Organizations are loaded without a role filter; role scope comes later from authOrgCodes
        // during recursion. An empty result leaves the view object untouched.
        List<Organization> organizations = organizationService.getAllChildOrganizations(condition.getOrgCode(),
                condition.getIsDomain(), sourceType, null);
        if (CollectionUtils.isEmpty(organizations)) {
            return;
        }
        Map<String, List<Organization>> organizationsMap = new HashMap<>();
        Map<String, Organization> organizationMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(organizations)) {
            DeviceTreeUtil.groupOrganizations(condition.getOrgCode(), organizations, organizationsMap, organizationMap);
        }

        // 角色的机构权限
        List<RolePrivilege> userOrgPrivileges =
                rolePrivilegeService.getRolePrivilegesByRoleIds(Arrays.asList(roleId));
        // The build role's grant node codes form authOrgCodes, which decides both which sub-orgs
        // appear and whether an org's devices are attached.
        Set<String> authOrgCodes = userOrgPrivileges.stream().map(o -> o.getNodeCode()).collect(Collectors.toSet());

        Set<String> allDeviceCodes = new HashSet<>();

        // 角色设备授权
        DeviceSearchBean deviceSearchBean = Optional.ofNullable(condition.getDeviceSearchBean()).orElseGet(DeviceSearchBean::new);
        // A missing search bean is replaced by an empty one so that the role filter still applies.
        // A bean that is present is modified in place and keeps this role.
        deviceSearchBean.setRoleId(roleId);
        Set<String> deviceCodes = deviceService.findDeviceCodesByCondition(deviceSearchBean);
        // A null result is treated as no devices.
        allDeviceCodes.addAll(Optional.ofNullable(deviceCodes).orElse(new HashSet<>()));

        // 获取角色通道授权的设备集合, 属于设备授权一部分
        RoleChannelSearch roleChannelSearch = new RoleChannelSearch();
        // The channel-grant query reuses the device-type filters, so devices reached through
        // channels obey the same type restriction.
        roleChannelSearch.setDeviceTypeSearches(deviceSearchBean.getDeviceTypeSearches());
        roleChannelSearch.setKeyRoleIds(Arrays.asList(roleId));
        // Devices owning a granted channel are loaded like granted ones, so their channels can
        // show even without a device grant.
        List<String> channelDeviceCodes = roleChannelService.getChannelsByCondition(roleChannelSearch);
        if (!CollectionUtils.isEmpty(channelDeviceCodes)) {
            allDeviceCodes.addAll(channelDeviceCodes);
        }

        // These stay empty when no device is involved, and the recursion then builds organizations
        // only.
        Map<String, DeviceChannelStatus> deviceChannelStatusMap = new HashMap<>();
        Map<String, List<DeviceInfo>> deviceInfoMap = new HashMap<>();
        List<DeviceInfo> deviceInfos = new ArrayList<>();

        if (!CollectionUtils.isEmpty(allDeviceCodes)) {
            deviceInfos = deviceCacheService.getDeviceInfosByCodes(allDeviceCodes);
            // Devices are grouped by their own org code, and the loop below appends cross-org
            // entries to these same lists.
            deviceInfoMap = deviceInfos.stream().collect(Collectors.groupingBy(DeviceInfo::getOrgCode));

            List<String> nodes = new ArrayList<>();
            for (DeviceInfo deviceInfo : deviceInfos) {
                nodes.addAll(DeviceInfoUtil.getDeviceChannelStatusNodes(deviceInfo));
                // 通道归属其他机构时, 设备也挂到该机构下
                List<DeviceUnitInfo> units = deviceInfo.getUnits();
                if (!CollectionUtils.isEmpty(units)) {

                    // Copied to an effectively final local for the lambda. It is the same map
                    // object, so additions land in deviceInfoMap.
                    Map<String, List<DeviceInfo>> finalDeviceInfoMap = deviceInfoMap;
                    units.stream()
                            .map(DeviceUnitInfo::getChannels)
                            .filter(channels -> !CollectionUtils.isEmpty(channels)) // 确保chns是非空的
                            .flatMap(chns -> chns.stream())
                            .filter(chn -> !StringUtil.isBlank(chn.getOrgCode()) && !chn.getOrgCode().equals(deviceInfo.getOrgCode()))
                            .forEach(chn -> {
                                // A device is added to another org's list only once, however many
                                // of its channels point there. For example, device D of org
                                // "001002" with two channels in "001003" is appended to "001003" a
                                // single time, and under that org it later shows only its channels
                                // of "001003".
                                if (finalDeviceInfoMap.containsKey(chn.getOrgCode())) {
                                    boolean isDeviceInfoPresent = finalDeviceInfoMap.get(chn.getOrgCode()).stream()
                                            .anyMatch(o -> o.getCode().equals(deviceInfo.getCode()));
                                    if (!isDeviceInfoPresent) {
                                        finalDeviceInfoMap.get(chn.getOrgCode()).add(deviceInfo);
                                    }
                                } else {
                                    List<DeviceInfo> deviceInfoList = new ArrayList<>();
                                    deviceInfoList.add(deviceInfo);
                                    finalDeviceInfoMap.put(chn.getOrgCode(), deviceInfoList);
                                }
                            });
                }
            }
            // Status keys come from every involved device, including those listed under another
            // org only through channels.
            deviceChannelStatusMap = deviceCacheService.getDeviceChannelStatusMapByCodes(nodes);
        }

        Set<String> channelIds = roleChannelService.findChannelIdsByRoleId(roleId);
        // getDeviceChannelNodes reads these channel grants from condition, so they must be stored
        // before the recursion starts.
        condition.setPrivilegeResources(channelIds);
        // 获取角色授权的设备,  选中与否, 依赖此列表
        Set<String> privilegedDeviceCodes = roleDeviceService.findDeviceCodesByRoleId(roleId);

        // 递归构建的树, 没法在过程中通过是否全选, 计算出机构节点的父类是否全选, 所以后面还要根据机构树计算一下父节点的全选情况
        recBuildFullGradeDeviceTree(gradeTreeDataFullVo, condition, authOrgCodes, condition.getOrgCode(), organizationsMap, organizationMap, deviceChannelStatusMap, deviceInfoMap, privilegedDeviceCodes);

        // 角色配置设备树的回显: 计算设备和机构的选中状态
        if (condition.getRoleId() != null) {
            // 获取当前操作角色, 所拥有的设备树授权, deviceCode
            Set<String> authDeviceCodes = roleDeviceService.findDeviceCodesByRoleId(condition.getRoleId());


            // The echo below uses the role being configured, which differs from the build role
            // when the current user holds role 1 or 2. channelMap groups that role's channel ids
            // by the device code ChannelIdUtils extracts.
            Map<String, Set<String>> channelMap = new HashMap<>();// 记录角色已选择的通道节点

            // 获取角色通道授权, 按设备分组
            Set<String> channelList = roleChannelService.findChannelIdsByRoleId(condition.getRoleId());
            if (!CollectionUtils.isEmpty(channelList)) {
                for (String c : channelList) {
                    channelMap.computeIfAbsent(ChannelIdUtils.getDeviceCode(c), k -> new HashSet<>()).add(c);
                }
            }

            // 根据角色的设备和通道授权设置设备选中状态
            List<DeviceNodeVo> dataFullVoDevices = gradeTreeDataFullVo.getDevices();
            // Top-level device nodes take their state from channel grants, or from the device
            // grant when they have no channels.
            if (!CollectionUtils.isEmpty(dataFullVoDevices)) {
                dataFullVoDevices.forEach(d -> setDeviceChecked(d, authDeviceCodes, channelMap));
            }

            List<OrgNodeVo> subOrgNodes = gradeTreeDataFullVo.getOrganizations();
            // Organization states are computed only when at least one sub-organization node was
            // built.
            if (!CollectionUtils.isEmpty(subOrgNodes)) {

                // 机构选中状态需要根据下层所有机构和设备计算
                Map<String, List<DeviceNodeVo>> baseOrgDeviceMap = new HashMap<>();

                // Device nodes are rebuilt for every org in deviceInfoMap, cross-org entries
                // included, so the states also cover devices the recursion did not attach when
                // assistFindSize stopped it early.
                for (String orgCode : deviceInfoMap.keySet()) {
                    List<DeviceNodeVo> devices = buildDeviceNodeInfo(orgCode, deviceInfoMap, condition, deviceChannelStatusMap, privilegedDeviceCodes);
                    baseOrgDeviceMap.put(orgCode, devices);
                }

                // 添加考虑上机构权限
                List<RolePrivilege> rolePrivileges = rolePrivilegeService.getRolePrivilegesByRoleIds(Arrays.asList(condition.getRoleId()));
                // Org grants of the role being configured, not of the build role, decide which
                // children and device lists count toward each state.
                Set<String> privilegeOrgCodes = rolePrivileges.stream().map(o -> o.getNodeCode()).collect(Collectors.toSet());
                // 遍历机构树, 根据下级机构、设备和通道权限计算所有节点选中状态
                for (Organization organization : organizationMap.values()) {
                    // setOrgChecked stores its result on each Organization, so an org already
                    // reached as someone's child is not recomputed when this loop meets it again.
                    setOrgChecked(organization, organizationMap, organizationsMap, baseOrgDeviceMap, authDeviceCodes, channelMap, privilegeOrgCodes, defaultCheck);
                }
                // 设置子机构节点选中状态
                subOrgNodes.forEach(o -> {
                    // Sub-org nodes missing from the map fall back to defaultCheck.
                    Organization org = organizationMap.get(o.getOrgCode());
                    o.setChecked(org != null ? org.getChecked() : defaultCheck);
                });

            }


            // 设置根机构选中状态
            gradeTreeDataFullVo.setChecked(organizationMap.get(gradeTreeDataFullVo.getOrgCode()) != null ? organizationMap.get(gradeTreeDataFullVo.getOrgCode()).getChecked() : defaultCheck);
        }
    }


    /**
     * Sets orgNode's checked state from its authorized sub-orgs and, when the org itself is
     * granted, from its devices. Children are recursed first, so their states exist before the
     * parent combines them.
     */
    private void setOrgChecked(Organization orgNode, Map<String, Organization> organizationMap
            , Map<String, List<Organization>> organizationsMap
            , Map<String, List<DeviceNodeVo>> baseOrgDeviceMap
            , Set<String> privilegedDeviceCodes
            , Map<String, Set<String>> privilegedChannelMap
            , Set<String> authOrgCodes
            , String defaultCheck) {
        // Orgs absent from the map are skipped and keep no state.
        Organization org1 = organizationMap.get(orgNode.getOrgCode());
        if (org1 == null) {
            return;
        }
        // A non-blank state means this org was already computed, which also stops repeated work
        // across the caller's loop.
        if (!StringUtil.isBlank(orgNode.getChecked())) {
            return;
        }

        // 检查下级机构全选状态
        List<Organization> childOrganizations = organizationsMap.get(orgNode.getOrgCode());
        List<Organization> finalChildOrganizations = new ArrayList<>();

        if (!CollectionUtils.isEmpty(childOrganizations)) {
            // 只保留有权限的下级机构
            finalChildOrganizations = childOrganizations.stream().filter(organization ->
                            DeviceTreeUtil.isAuthorized(authOrgCodes, organization.getOrgCode()))
                    .collect(Collectors.toList());


            // Only authorized children are recursed into and counted, so an unauthorized branch
            // never affects the parent's state.
            if (!CollectionUtils.isEmpty(finalChildOrganizations)) {
                finalChildOrganizations.forEach(
                        subOrgNode -> setOrgChecked(subOrgNode, organizationMap, organizationsMap, baseOrgDeviceMap, privilegedDeviceCodes, privilegedChannelMap, authOrgCodes, defaultCheck)
                );
            }
        }

        // 检查下级设备
        if (!CollectionUtils.isEmpty(authOrgCodes)) {
            // Devices count only when the org's own code is in authOrgCodes, a direct membership
            // test rather than the DeviceTreeUtil.isAuthorized check used for children.
            if (authOrgCodes.contains(orgNode.getOrgCode())) {
                List<DeviceNodeVo> deviceNodeVos = baseOrgDeviceMap.get(orgNode.getOrgCode());
                if (!CollectionUtils.isEmpty(deviceNodeVos)) {

                    // getDeviceCheckStatus also writes states onto the device and channel nodes it
                    // reads. Because the list is non-empty here, it returns one of the three
                    // states and never defaultCheck.
                    String deviceCheckStatus = getDeviceCheckStatus(deviceNodeVos, privilegedDeviceCodes, privilegedChannelMap, defaultCheck);
                    if (CollectionUtils.isEmpty(finalChildOrganizations)) {//无子机构，完全按下级设备选中情况计算
                        orgNode.setChecked(deviceCheckStatus);
                        return;
                    }

                    // A half-checked device set makes the org half-checked whatever its children
                    // say.
                    if (CheckedCodeEnum.CHECK_HALF.getCheckedStr().equals(deviceCheckStatus)) {
                        orgNode.setChecked(CheckedCodeEnum.CHECK_HALF.getCheckedStr());
                        return;
                    }

                    // Children and devices combine as follows: both fully checked give all, both
                    // unchecked give none, and anything else gives half. For example, all devices
                    // checked with one unchecked child gives half.
                    String orgCheckStatus = getOrgCheckStatus(finalChildOrganizations, defaultCheck);
                    if (CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(deviceCheckStatus)) {
                        if (CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(orgCheckStatus)) {
                            orgNode.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
                        } else {
                            orgNode.setChecked(CheckedCodeEnum.CHECK_HALF.getCheckedStr());
                        }
                        return;
                    } else if (CheckedCodeEnum.UNCHECK.getCheckedStr().equals(deviceCheckStatus)) {
                        if (CheckedCodeEnum.UNCHECK.getCheckedStr().equals(orgCheckStatus)) {
                            orgNode.setChecked(CheckedCodeEnum.UNCHECK.getCheckedStr());
                        } else {
                            orgNode.setChecked(CheckedCodeEnum.CHECK_HALF.getCheckedStr());
                        }
                        return;
                    }
                }
            }
        }
        // Reached when the org has no grant of its own or no devices. Its state is then that of
        // its authorized children, or defaultCheck when there are none.
        String orgCheckStatus = getOrgCheckStatus(finalChildOrganizations, defaultCheck);
        orgNode.setChecked(orgCheckStatus);
    }

    /**
     * Classifies each device after setDeviceChecked. All fully checked gives all, all unchecked
     * gives none, and any other mix gives half; an empty list returns defaultCheck. Any state
     * other than unchecked or half counts as fully checked, e.g. 3 devices with 2 checked and 1
     * unchecked give half.
     */
    private String getDeviceCheckStatus(List<DeviceNodeVo> deviceNodeVos, Set<String> privilegedDeviceCodes,
                                        Map<String, Set<String>> privilegedChannelMap, String defaultCheck) {
        String deviceChecked = defaultCheck;
        if (!CollectionUtils.isEmpty(deviceNodeVos)) {
            int unDeviceCheck = 0;
            int allDeviceCheck = 0;
            int halfDeviceCheck = 0;
            for (DeviceNodeVo deviceNodeVo : deviceNodeVos) {

                // 根据通道, 确定设备选中状态
                setDeviceChecked(deviceNodeVo, privilegedDeviceCodes, privilegedChannelMap);

                String deviceCheckStatus = deviceNodeVo.getChecked();
                if (CheckedCodeEnum.UNCHECK.getCheckedStr().equals(deviceCheckStatus)) {
                    unDeviceCheck++;
                } else if (CheckedCodeEnum.CHECK_HALF.getCheckedStr().equals(deviceCheckStatus)) {
                    halfDeviceCheck++;
                } else {
                    allDeviceCheck++;
                }
            }
            if (allDeviceCheck == deviceNodeVos.size()) {
                deviceChecked = CheckedCodeEnum.CHECK_ALL.getCheckedStr();
            } else if (unDeviceCheck == deviceNodeVos.size()) {
                deviceChecked = CheckedCodeEnum.UNCHECK.getCheckedStr();
            } else {//其他情况均为半选
                deviceChecked = CheckedCodeEnum.CHECK_HALF.getCheckedStr();
            }
        }
        return deviceChecked;
    }

    /**
     * Applies the same rule to the stored states of child organizations. A child whose state is
     * still null counts as fully checked, and an empty list returns defaultCheck; for example,
     * children with all, all and half give half.
     */
    private String getOrgCheckStatus(List<Organization> childOrganizations, String defaultCheck) {
        String orgChecked = defaultCheck;
        if (!CollectionUtils.isEmpty(childOrganizations)) {
            int unOrgCheck = 0;
            int halfOrgCheck = 0;
            int allOrgCheck = 0;
            for (Organization subOrgNode : childOrganizations) {
                String orgCheckStatus = subOrgNode.getChecked();
                if (CheckedCodeEnum.UNCHECK.getCheckedStr().equals(orgCheckStatus)) {
                    unOrgCheck++;
                } else if (CheckedCodeEnum.CHECK_HALF.getCheckedStr().equals(orgCheckStatus)) {
                    halfOrgCheck++;
                } else {
                    allOrgCheck++;
                }
            }
            if (allOrgCheck == childOrganizations.size()) {
                orgChecked = CheckedCodeEnum.CHECK_ALL.getCheckedStr();
            } else if (unOrgCheck == childOrganizations.size()) {
                orgChecked = CheckedCodeEnum.UNCHECK.getCheckedStr();
            } else {//其他情况均为半选
                orgChecked = CheckedCodeEnum.CHECK_HALF.getCheckedStr();
            }
        }
        return orgChecked;
    }

    /**
     * 递归构造所有层树状结构, 必须使用组织权限过滤
     *
     * @param gradeTreeDataFullVo 总树节点
     * @param condition           条件
     * @param authOrgCodes        所有组织权限
     * @param curOrgCode          当前正在构造节点对应机构码
     * @param organizationsMap    所有树状结构
     * @param organizationMap     当前metadata过滤后树状结构
     * @param deviceChnStatusMap  所有通道与设备状态
     * @param deviceInfoMap       各机构下的设备
     * @param authDeviceCodes     用户设备权限
     */
    private void recBuildFullGradeDeviceTree(GradeTreeDataFullVo gradeTreeDataFullVo, TreeNodeFilterCondition condition,
                                             Set<String> authOrgCodes, String curOrgCode, Map<String,
            List<Organization>> organizationsMap, Map<String, Organization> organizationMap,
                                             Map<String, DeviceChannelStatus> deviceChnStatusMap,
                                             Map<String, List<DeviceInfo>> deviceInfoMap, Set<String> authDeviceCodes) {

        // A blank code ends the branch.
        if (StringUtil.isBlank(curOrgCode)) {
            return;
        }

        // 当前机构权限状态, "0" 表示无权限, 直接返回
        String curOrgAuth = DeviceTreeUtil.containsOrIsParent(authOrgCodes, curOrgCode);
        // DeviceTreeUtil.containsOrIsParent classifies the org against the grants. "0" prunes the
        // whole branch, "2" also attaches this org's devices at the end, and other values build
        // sub-organizations only.
        if ("0".equals(curOrgAuth)) {
            return;
        }

        // Root fields are filled only on the call for condition's org. If that org is missing from
        // organizationMap, the whole tree stays empty.
        if (curOrgCode.equals(condition.getOrgCode())) {// 判断是否是当前机构, 设置当前机构
            Organization mainOrg = organizationMap.get(condition.getOrgCode());
            if (mainOrg == null) return;

            gradeTreeDataFullVo.setOrgCode(mainOrg.getOrgCode());
            gradeTreeDataFullVo.setOrgName(mainOrg.getOrgName());
            gradeTreeDataFullVo.setDomainId(null != mainOrg.getDomainId() ? mainOrg.getDomainId().toString() : "");
            gradeTreeDataFullVo.setAutoAuthorize("0");

            gradeTreeDataFullVo.setSourceType(EnhancedStringUtils.toStr(mainOrg.getSourceType(), "1"));
            gradeTreeDataFullVo.setSourceId(EnhancedStringUtils.toStr(mainOrg.getSourceId()));
        }

        // 构造子机构树状结构部分
        List<Organization> subOrganizations = organizationsMap.get(curOrgCode);
        if (!CollectionUtils.isEmpty(subOrganizations)) {
            // 子机构排序
            Collections.sort(subOrganizations, Comparator.comparing(Organization::getOrgCode));
            // The sort just above reorders the list inside organizationsMap in place, so later
            // reads of that map see it sorted too.
            for (Organization organization : subOrganizations) {
                Organization subOrg = organizationMap.get(organization.getOrgCode());
                // Unauthorized children, and children missing from organizationMap, are skipped
                // together with their subtrees.
                if (subOrg != null && DeviceTreeUtil.isAuthorized(authOrgCodes, subOrg.getOrgCode())) {
                    OrgNodeVo orgNodeVo = new OrgNodeVo();
                    orgNodeVo.setOrgCode(subOrg.getOrgCode());
                    orgNodeVo.setOrgName(subOrg.getOrgName());
                    // 判断该机构是否有下机构
                    List<Organization> threeOrgs = organizationsMap.get(subOrg.getOrgCode());
                    // hasChild reflects any child in the grouped map, whether authorized or not.
                    if (!CollectionUtils.isEmpty(threeOrgs)) {
                        orgNodeVo.setHasChild("1");
                    } else {
                        orgNodeVo.setHasChild("0");
                    }
                    orgNodeVo.setpId(subOrg.getOrgCode());
                    orgNodeVo.setDomainId(null != subOrg.getDomainId() ? subOrg.getDomainId().toString() : "");
                    orgNodeVo.setAutoAuthorize("0");

                    orgNodeVo.setSourceType(EnhancedStringUtils.toStr(subOrg.getSourceType(), "1"));
                    orgNodeVo.setSourceId(EnhancedStringUtils.toStr(subOrg.getSourceId()));
                    orgNodeVo.setAssociateId(subOrg.getAssociateId());

                    // Sub-organizations of every depth go into one flat list on the root view
                    // object; the codes carry the nesting, not the structure.
                    if (CollectionUtils.isEmpty(gradeTreeDataFullVo.getOrganizations())) {
                        List<OrgNodeVo> childOrganizations = new ArrayList<>();
                        childOrganizations.add(orgNodeVo);
                        gradeTreeDataFullVo.setOrganizations(childOrganizations);
                    } else {
                        gradeTreeDataFullVo.getOrganizations().add(orgNodeVo);
                    }

                    Integer assistFindSize = condition.getAssistFindSize();

                    // Recursion continues only while a positive assistFindSize is above the number
                    // of channels already loaded; a null or zero limit stops after the first level
                    // of sub-orgs. With a limit of 500, for example, 320 loaded channels recurse
                    // but 500 do not. Children attach their devices during their own recursion, so
                    // the count grows as siblings are processed.
                    if (assistFindSize != null && assistFindSize > 0 && countResourceNode(gradeTreeDataFullVo) < assistFindSize) {// 已加载通道数未达上限时继续递归
                        recBuildFullGradeDeviceTree(gradeTreeDataFullVo, condition, authOrgCodes, organization.getOrgCode(), organizationsMap, organizationMap,
                                deviceChnStatusMap, deviceInfoMap, authDeviceCodes);
                    }
                }
            }
        }

        // 挂当前机构设备树
        if ("2".equals(curOrgAuth)) {
            // Devices are attached after all children, so in the device list the devices of deeper
            // orgs come before this org's.
            doDeviceInfo(gradeTreeDataFullVo, condition, deviceChnStatusMap, deviceInfoMap, authDeviceCodes, curOrgCode);
        }
    }


    /**
     * 统计已加载设备下的通道节点数量
     *
     * @param gradeTreeDataFullVo
     * @return
     */
    private int countResourceNode(GradeTreeDataFullVo gradeTreeDataFullVo) {
        // Sums the channel list sizes of every device on the root view object, counting devices
        // without channels as zero; e.g. devices with 4, 0 and 6 channels give 10.
        int treeCount = 0;
        if (!CollectionUtils.isEmpty(gradeTreeDataFullVo.getDevices())) {
            treeCount = gradeTreeDataFullVo.getDevices().stream().mapToInt(deviceNodeVo ->
                    CollectionUtils.isEmpty(deviceNodeVo.getChannels()) ?
                            Constants.INTEGER_ZERO : deviceNodeVo.getChannels().size()
            ).sum();
        }
        return treeCount;
    }

    /**
     * 填充当前机构设备树
     *
     * @param gradeTreeDataFullVo 当前组装树结点
     * @param condition           查询条件
     * @param deviceChnStatusMap  设备通道状态
     * @param deviceInfoMap       各机构下的设备
     * @param authDeviceCodes     用户设备权限
     * @param orgCode             当前机构码
     */
    private void doDeviceInfo(GradeTreeDataFullVo gradeTreeDataFullVo, TreeNodeFilterCondition condition,
                              Map<String, DeviceChannelStatus> deviceChnStatusMap,
                              Map<String, List<DeviceInfo>> deviceInfoMap, Set<String> authDeviceCodes,
                              String orgCode) {

        // Builds the nodes for orgCode, including devices listed there only through a channel of
        // that org.
        List<DeviceNodeVo> devices = buildDeviceNodeInfo(orgCode, deviceInfoMap, condition, deviceChnStatusMap, authDeviceCodes);
        // 没有设备, 直接返回
        if (CollectionUtils.isEmpty(devices)) {
            return;
        }

        // 对设备进行排序, 对设备通道进行排序
        sortDeviceCode(devices);
        // Devices are sorted by code, and the channels inside each device by sortChannelId's
        // numeric order.
        for (DeviceNodeVo device : devices) {
            if (!CollectionUtils.isEmpty(device.getChannels())) {
                sortChannelId(device.getChannels());
            }
        }

        // 放入对象树结构
        if (CollectionUtils.isEmpty(gradeTreeDataFullVo.getDevices())) {
            // The first batch becomes the root's list itself, so later batches are appended to
            // this same list.
            gradeTreeDataFullVo.setDevices(devices);
        } else {
            gradeTreeDataFullVo.getDevices().addAll(devices);
        }
    }

    /**
     * Turns the devices listed under orgCode into nodes after resource filtering. The authority
     * flag reflects privilegedDeviceCodes, and channels are limited to those assigned to orgCode.
     */
    private List<DeviceNodeVo> buildDeviceNodeInfo(String orgCode, Map<String, List<DeviceInfo>> deviceInfoMap, TreeNodeFilterCondition condition, Map<String, DeviceChannelStatus> deviceChnStatusMap, Set<String> privilegedDeviceCodes) {
        List<DeviceNodeVo> devices = new ArrayList<>();

        List<DeviceInfo> deviceInfos = deviceInfoMap.get(orgCode);
        // An org without listed devices yields an empty, mutable list.
        if (CollectionUtils.isEmpty(deviceInfos)) return devices;

        // Both filters come from the resource enums requested on condition; an empty code set
        // turns off device-resource filtering.
        Set<Integer> deviceResourceCodes = DeviceResourceEnum.getDeviceResourcCodes(condition.getDeviceResourceEnums());
        Set<Integer> filterUnitTypes = DeviceResourceEnum.getFilterUnitTypes(condition.getDeviceResourceEnums());
        for (DeviceInfo bean : deviceInfos) {
            // With exactly the alarm-host-zone resource requested, devices that are not alarm
            // hosts are dropped. With exactly the device resource requested, devices whose domain
            // authority is 0 are dropped.
            if ((!DeviceInfoUtil.isAlarmHostDevice(bean) && deviceResourceCodes.size() == 1 && deviceResourceCodes.contains(DeviceResourceEnum.AlarmHostZone.getCode())) ||
                    (Constants.INTEGER_ZERO.equals(bean.getDomainAuthority()) && deviceResourceCodes.size() == 1 && deviceResourceCodes.contains(DeviceResourceEnum.Device.getCode())))
                continue;

            // 设备资源过滤
            if (!CollectionUtils.isEmpty(deviceResourceCodes)) {
                // The device type must parse as an integer, and the device's supported resource
                // types must share a code with the requested ones. The requested codes are turned
                // into strings for the disjoint test, e.g. {3} becomes {"3"}.
                Set<String> supportResourceTypes = DeviceType.getBizOrgResourceTypeCodes(bean.getCategory(), Integer.valueOf(bean.getType()));
                if (CollectionUtils.isEmpty(supportResourceTypes)) continue;
                Set<String> filterResourceTypes = deviceResourceCodes.stream().map(String::valueOf).collect(Collectors.toSet());
                if (Collections.disjoint(supportResourceTypes, filterResourceTypes)) continue;
            }

            DeviceNodeVo deviceNodeVo = new DeviceNodeVo();
            deviceNodeVo.setpId(bean.getOrgCode());
            deviceNodeVo.setDeviceCategory((null == bean.getCategory() ? null : bean.getCategory().toString()));
            deviceNodeVo.setDeviceCode(bean.getCode());
            deviceNodeVo.setDeviceName(bean.getName());
            deviceNodeVo.setDeviceType(bean.getType());
            deviceNodeVo.setOrgCode(bean.getOrgCode());
            deviceNodeVo.setDomainId(StringUtil.convertToString(bean.getDomainId()));
            deviceNodeVo.setSoftwareVersion(StringUtil.convertToString(bean.getSoftwareVersion()));
            deviceNodeVo.setDeviceModel(StringUtil.convertToString(bean.getDeviceModelStr()));
            deviceNodeVo.setDeviceIp(bean.getDeviceIp());
            deviceNodeVo.setSourceType(EnhancedStringUtils.toStr(bean.getSourceType(), "1"));
            deviceNodeVo.setSourceId(EnhancedStringUtils.toStr(bean.getSourceId()));
            deviceNodeVo.setAssociateId(bean.getAssociateId());
            deviceNodeVo.setProtocolType(bean.getProtocol());
            // Authority "1" marks a direct device grant; devices present only through channel
            // grants get "0".
            if (privilegedDeviceCodes.contains(bean.getCode())) {
                deviceNodeVo.setAuthority("1");
            } else {
                deviceNodeVo.setAuthority("0");
            }

            DeviceChannelStatus deviceChannelStatus = deviceChnStatusMap.get(bean.getCode());
            Integer status = DeviceChannelStatusUtil.convertStatus(deviceChannelStatus);
            deviceNodeVo.setStatus(StringUtil.convertToString(status));

            // Passing orgCode keeps only the channels assigned to this org, so a device shared
            // through cross-org channels shows a different channel set under each org.
            List<ChannelNodeVo> channels = getDeviceChannelNodes(bean, condition, deviceChnStatusMap, filterUnitTypes, orgCode);

            // 没有通道时, 只保留按设备资源筛选且归属当前机构的设备
            if (CollectionUtils.isEmpty(channels)) {
                // A device left without channels survives only if no resource filter is set or the
                // filter includes plain devices, and only under its own org. A device listed
                // elsewhere solely through channels, all filtered out, is dropped.
                if (!CollectionUtils.isEmpty(deviceResourceCodes) && !deviceResourceCodes.contains(DeviceResourceEnum.Device.getCode()))
                    continue;
                if (!orgCode.equals(bean.getOrgCode()))
                    continue;
            }

            // A null channel result becomes an empty list, so callers can size it.
            deviceNodeVo.setChannels(Optional.ofNullable(channels).orElse(new ArrayList<>()));

            Integer type = DeviceAddTypeEnum.getTypeByCode(DeviceInfoUtil.getAddType(bean));
            deviceNodeVo.setAddType((null == type ? null : type.toString()));

            // Capability is converted to a decimal string by DeviceCapability; blank input or a
            // null conversion result becomes an empty string.
            if (StringUtils.isNotBlank(bean.getCapability())) {
                String capCode = EnhancedStringUtils.toStr(DeviceCapability.covertToDecimal(bean.getCapability()));
                deviceNodeVo.setCapability(null == capCode ? "" : capCode);
            } else {
                deviceNodeVo.setCapability("");
            }
            devices.add(deviceNodeVo);
        }
        return devices;
    }


    /**
     * Builds flat org nodes for the given codes and skips codes missing from organizationMap.
     * Order follows the set, so callers sort afterwards; the checked state copies whatever
     * setChildOrgChecked stored.
     */
    private List<OrgNodeVo> buildChildOrgs(Set<String> orgCodes, Map<String, List<Organization>> organizationsMap,
                                           Map<String, Organization> organizationMap) {
        List<OrgNodeVo> childOrganizations = new ArrayList<>(orgCodes.size());
        for (String code : orgCodes) {
            Organization organization = organizationMap.get(code);
            if (organization != null) {
                OrgNodeVo orgNodeVo = new OrgNodeVo();
                orgNodeVo.setOrgCode(organization.getOrgCode());
                orgNodeVo.setOrgName(organization.getOrgName());
                // 判断该机构是否有下机构
                List<Organization> threeOrgs = organizationsMap.get(organization.getOrgCode());
                // hasChild is "1" when the grouped map lists any child for the org.
                if (!CollectionUtils.isEmpty(threeOrgs)) {
                    orgNodeVo.setHasChild("1");
                } else {
                    orgNodeVo.setHasChild("0");
                }
                orgNodeVo.setpId(organization.getOrgCode());
                orgNodeVo.setDomainId(null != organization.getDomainId() ? organization.getDomainId().toString() : "");
                orgNodeVo.setAutoAuthorize("0");

                orgNodeVo.setSourceType(EnhancedStringUtils.toStr(organization.getSourceType(), "1"));
                orgNodeVo.setSourceId(EnhancedStringUtils.toStr(organization.getSourceId()));
                orgNodeVo.setAssociateId(organization.getAssociateId());
                orgNodeVo.setChecked(organization.getChecked());
                childOrganizations.add(orgNodeVo);
            }
        }
        return childOrganizations;
    }


    /**
     * 创建当前机构选中状态
     */
    private String createOrgChecked(String orgCode, Map<String, Organization> organizationMap,
                                    Map<String, List<DeviceNodeVo>> orgDeviceMap, String defaultCheck) {
        // Uses only the devices held directly by orgCode; child organizations do not influence the
        // result, and an org without devices gets defaultCheck.
        List<DeviceNodeVo> deviceNodeVos = orgDeviceMap.get(orgCode);
        String devicCheck = defaultCheck;
        if (!CollectionUtils.isEmpty(deviceNodeVos)) {
            int unCheck = 0;
            int allCheck = 0;
            for (DeviceNodeVo deviceNodeVo : deviceNodeVos) {
                // The first half-checked device settles the answer as half.
                if (CheckedCodeEnum.CHECK_HALF.getCheckedStr().equals(deviceNodeVo.getChecked())) {
                    devicCheck = CheckedCodeEnum.CHECK_HALF.getCheckedStr();
                    break;
                }
                if (CheckedCodeEnum.UNCHECK.getCheckedStr().equals(deviceNodeVo.getChecked())) {
                    unCheck++;
                }
                if (CheckedCodeEnum.CHECK_ALL.getCheckedStr().equals(deviceNodeVo.getChecked())) {
                    allCheck++;
                }
            }
            // A uniform set is detected by counting, e.g. 3 devices all unchecked give unCheck 3,
            // which equals the size and yields the unchecked state.
            if (unCheck == deviceNodeVos.size()) {
                devicCheck = CheckedCodeEnum.UNCHECK.getCheckedStr();
            }
            if (allCheck == deviceNodeVos.size()) {
                devicCheck = CheckedCodeEnum.CHECK_ALL.getCheckedStr();
            }
            return devicCheck;
        }
        return devicCheck;
    }

    /**
     * 先递归设置下级机构选中状态，再根据机构下设备确定当前机构选中状态
     */
    private void setChildOrgChecked(String orgCode, Map<String, Organization> organizationMap
            , Map<String, List<Organization>> organizationsMap, Map<String, List<DeviceNodeVo>> orgDeviceMap,
                                    String defaultCheck) {
        // Missing orgs are skipped, and a stored state ends the call, so each org is computed
        // once.
        Organization organization = organizationMap.get(orgCode);
        if (organization == null) {
            return;
        }
        if (!StringUtil.isBlank(organization.getChecked())) {
            return;
        }
        List<Organization> childOrganizations = organizationsMap.get(organization.getOrgCode());
        // Children are visited first so their states are stored for buildChildOrgs. The parent's
        // own state still comes from its direct devices through createOrgChecked.
        if (!CollectionUtils.isEmpty(childOrganizations)) {
            childOrganizations.forEach(c -> {
                setChildOrgChecked(c.getOrgCode(), organizationMap, organizationsMap, orgDeviceMap, defaultCheck);
            });
        }
        // The state is stored on the Organization object itself, so it stays in organizationMap
        // for later readers.
        organization.setChecked(createOrgChecked(organization.getOrgCode(), organizationMap, orgDeviceMap, defaultCheck));
    }

    /**
     * 不分页，最多查询101个角色通道
     *
     * @param condition
     * @param roleId
     * @param deviceChannelStatusMap
     * @return
     */
    private List<ChannelNodeVo> buildChannelNodes(TreeNodeFilterCondition condition, Long
            roleId, Map<String, DeviceChannelStatus> deviceChannelStatusMap) {

        // Queries the role's channel grants directly rather than through devices, with the keyword
        // and unit-type filters applied in the query.
        RoleChannelSearch roleChannelSearch = new RoleChannelSearch();
        roleChannelSearch.setKeyword(condition.getKeyword());// 关键字筛选
        roleChannelSearch.setMaxLimit(100 + 1);// 多查一条用于判断是否超出
        // String.valueOf turns a null roleId into the text "null".
        roleChannelSearch.setRoleId(String.valueOf(roleId));
        Set<Integer> filterUnitTypes = DeviceResourceEnum.getFilterUnitTypes(condition.getDeviceResourceEnums());// 通道资源过滤
        roleChannelSearch.setUnitTypes(filterUnitTypes);


        List<RoleChannel> roleChannels = roleChannelService.getRoleChannelByCondation(roleChannelSearch);

        // No rows returns the shared immutable empty list, so callers must not add to it.
        if (CollectionUtils.isEmpty(roleChannels)) return Collections.EMPTY_LIST;

        List<ChannelNodeVo> channelVos = new ArrayList<>(roleChannels.size());
        String matchRoleId = null;
        // Role ids in a channel's role list are matched as ":id:", which prevents partial matches,
        // e.g. ":12:" is found in ":3:12:" while ":1:" is not.
        if (!StringUtil.isEmpty(condition.getRoleId())) {
            matchRoleId = ":" + condition.getRoleId() + ":";
        }

        Map<String, DeviceChannelInfo> channelInfoMap = new HashMap<>();
        Map<String, DeviceInfo> deviceInfoMap = new HashMap<>();

        // Every referenced device is loaded in one cache call.
        List<String> deviceCodes = roleChannels.stream().map(c -> c.getDeviceCode()).collect(Collectors.toList());
        List<DeviceInfo> deviceInfos = deviceCacheService.getDeviceInfosByCodes(deviceCodes);
        if (!CollectionUtils.isEmpty(deviceInfos)) {
            channelInfoMap = new HashMap<>();

            deviceInfoMap = new HashMap<>();
            // Both maps are built for the loop below: devices keyed by code and channels keyed by
            // channel id.
            for (DeviceInfo deviceInfo : deviceInfos) {
                deviceInfoMap.put(deviceInfo.getCode(), deviceInfo);
                List<DeviceUnitInfo> deviceUnitInfos = deviceInfo.getUnits();
                if (CollectionUtils.isEmpty(deviceUnitInfos)) continue;
                for (DeviceUnitInfo deviceUnitInfo : deviceUnitInfos) {
                    List<DeviceChannelInfo> deviceChannelInfos = deviceUnitInfo.getChannels();
                    if (CollectionUtils.isEmpty(deviceChannelInfos)) continue;
                    for (DeviceChannelInfo channel : deviceChannelInfos) {
                        channelInfoMap.put(channel.getChannelId(), channel);
                    }
                }
            }
        }


        for (RoleChannel channel : roleChannels) {
            DeviceInfo deviceInfo = deviceInfoMap.get(channel.getDeviceCode());
            if (null == deviceInfo) {
                logger.error("no device info:" + channel.getChannelId());
                continue;
            }

            // The channel id is rebuilt from device code, unit type, unit sequence and channel
            // sequence joined by "$", e.g. device D, unit type 1, unit 1 and channel 3 give
            // "D$1$1$3". A grant whose id is not found is logged and skipped.
            DeviceChannelInfo deviceChannelInfo = channelInfoMap.get(channel.getDeviceCode() +
                    "$" + channel.getUnitType() + "$" + channel.getUnitSeq() + "$" + channel.getChannelSeq());
            if (null == deviceChannelInfo) {
                logger.error("no channel info:" + channel.getDeviceCode() + "$" + channel.getUnitType() + "$" +
                        channel.getUnitSeq() + "$" + channel.getChannelSeq());
                continue;
            }

            // 通道树过滤
            Set<Integer> deviceResourceCodes = DeviceResourceEnum.getDeviceResourcCodes(condition.getDeviceResourceEnums());
            // When resource filters are set but exclude alarm-host zones, alarm-input channels of
            // alarm-host devices are skipped.
            boolean isAlarmHost = DeviceInfoUtil.isAlarmHostDevice(deviceInfo);
            if (!CollectionUtils.isEmpty(deviceResourceCodes) && !deviceResourceCodes.contains(DeviceResourceEnum.AlarmHostZone.getCode()) && isAlarmHost && UnitType.AlarmInput.getType().equals(channel.getUnitType()))
                continue;
            // With unit-type filters set, DeviceTreeUtil.buildChannel decides whether this channel
            // qualifies.
            if (!CollectionUtils.isEmpty(filterUnitTypes) && !DeviceTreeUtil.buildChannel(deviceInfo, deviceChannelInfo, filterUnitTypes))
                continue;

            ChannelNodeVo channelNodeVo = new ChannelNodeVo();
            channelNodeVo.convertObjToVO(deviceChannelInfo, deviceChannelStatusMap);
            channelNodeVo.setpId(channel.getDeviceCode());
            channelNodeVo.setOrgCode(channel.getOrgCode());
            channelNodeVo.setUnitType(channel.getUnitType().toString());
            // The channel is checked when the role being configured appears on it; with no
            // configured role, every channel is unchecked.
            if (!StringUtils.isEmpty(matchRoleId) && channel.getRoleIds().contains(matchRoleId)) {
                channelNodeVo.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
            } else {
                channelNodeVo.setChecked(CheckedCodeEnum.UNCHECK.getCheckedStr());
            }
            channelNodeVo.setDeviceType(deviceInfo.getType());
            channelNodeVo.setDeviceCategory(deviceInfo.getCategory() != null ? deviceInfo.getCategory().toString() : null);
            channelNodeVo.setDeviceCapability(getDeviceCapabilityCode(deviceInfo.getCapability()));
            channelVos.add(channelNodeVo);
        }
        if (!CollectionUtils.isEmpty(channelVos)) {
            sortChannelId(channelVos);//通道树
        }
        return channelVos;
    }

    /**
     * 设备树
     *
     * @param condition
     * @param deviceInfos
     * @return
     */
    private List<DeviceNodeVo> buildDeviceNodes(TreeNodeFilterCondition condition,
                                                List<DeviceInfo> deviceInfos,
                                                Map<String, DeviceChannelStatus> deviceChannelStatusMap) {

        // Empty input returns the immutable empty list.
        if (CollectionUtils.isEmpty(deviceInfos)) return Collections.EMPTY_LIST;

        Set<Integer> deviceResourceCodes = DeviceResourceEnum.getDeviceResourcCodes(condition.getDeviceResourceEnums());
        Set<Integer> filterUnitTypes = DeviceResourceEnum.getFilterUnitTypes(condition.getDeviceResourceEnums());

        // 角色授权的设备和通道
        Set<String> userDevices = roleDeviceService.findDeviceCodesByRoleId(condition.getRoleId());
        // Grants of the role being configured decide both the authority flag and the checked
        // states below.
        Set<String> channelList = roleChannelService.findChannelIdsByRoleId(condition.getRoleId());
        Map<String, Set<String>> channelMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(channelList)) {
            for (String c : channelList) {
                // Channel ids are grouped by the device code ChannelIdUtils extracts, giving
                // setDeviceChecked one grant set per device.
                channelMap.computeIfAbsent(ChannelIdUtils.getDeviceCode(c), k -> new HashSet<>()).add(c);
            }
        }

        List<DeviceNodeVo> devices = new ArrayList<>();
        for (DeviceInfo bean : deviceInfos) {
            // Unlike buildDeviceNodeInfo, devices with domain authority 0 are kept here.
            if (!DeviceInfoUtil.isAlarmHostDevice(bean) && deviceResourceCodes.size() == 1 && deviceResourceCodes.contains(DeviceResourceEnum.AlarmHostZone.getCode()))
                continue;

            // 设备资源过滤
            if (!CollectionUtils.isEmpty(deviceResourceCodes)) {
                Set<String> supportResourceTypes = DeviceType.getBizOrgResourceTypeCodes(bean.getCategory(), Integer.valueOf(bean.getType()));
                if (CollectionUtils.isEmpty(supportResourceTypes)) continue;
                Set<String> filterResourceTypes = deviceResourceCodes.stream().map(String::valueOf).collect(Collectors.toSet());
                if (Collections.disjoint(supportResourceTypes, filterResourceTypes)) continue;
            }


            DeviceNodeVo deviceNodeVo = new DeviceNodeVo();
            deviceNodeVo.setpId(bean.getOrgCode());
            deviceNodeVo.setDeviceCategory((null == bean.getCategory() ? null : bean.getCategory().toString()));
            deviceNodeVo.setChecked(CheckedCodeEnum.UNCHECK.getCheckedStr());
            deviceNodeVo.setDeviceCode(bean.getCode());
            deviceNodeVo.setDeviceName(bean.getName());
            deviceNodeVo.setDeviceType(bean.getType());
            deviceNodeVo.setOrgCode(bean.getOrgCode());
            deviceNodeVo.setDomainId(StringUtil.convertToString(bean.getDomainId()));
            deviceNodeVo.setSoftwareVersion(StringUtil.convertToString(bean.getSoftwareVersion()));
            deviceNodeVo.setDeviceModel(StringUtil.convertToString(bean.getDeviceModelStr()));
            deviceNodeVo.setDeviceIp(bean.getDeviceIp());
            deviceNodeVo.setSourceType(EnhancedStringUtils.toStr(bean.getSourceType(), "1"));
            deviceNodeVo.setSourceId(EnhancedStringUtils.toStr(bean.getSourceId()));
            deviceNodeVo.setAssociateId(bean.getAssociateId());
            deviceNodeVo.setProtocolType(bean.getProtocol());
            if (userDevices.contains(bean.getCode())) {
                deviceNodeVo.setAuthority("1");
            } else {
                deviceNodeVo.setAuthority("0");
            }
            DeviceChannelStatus deviceChannelStatus = deviceChannelStatusMap.get(bean.getCode());
            Integer status = DeviceChannelStatusUtil.convertStatus(deviceChannelStatus);
            deviceNodeVo.setStatus(StringUtil.convertToString(status));

            // A null org code keeps every granted channel of the device, whatever org it belongs
            // to.
            List<ChannelNodeVo> channels = getDeviceChannelNodes(bean, condition, deviceChannelStatusMap, filterUnitTypes, null);
            deviceNodeVo.setChannels((List) Optional.ofNullable(channels).orElse(new ArrayList<>()));

            Integer type = DeviceAddTypeEnum.getTypeByCode(DeviceInfoUtil.getAddType(bean));
            deviceNodeVo.setAddType((null == type ? null : type.toString()));

            if (StringUtils.isNotBlank(bean.getCapability())) {
                String capCode = EnhancedStringUtils.toStr(DeviceCapability.covertToDecimal(bean.getCapability()));
                deviceNodeVo.setCapability(null == capCode ? "" : capCode);
            } else {
                deviceNodeVo.setCapability("");
            }
            // Replaces the unchecked default set above with the state derived from grants.
            setDeviceChecked(deviceNodeVo, userDevices, channelMap);
            devices.add(deviceNodeVo);
        }

        if (!CollectionUtils.isEmpty(devices)) {
            sortDeviceCode(devices);//设备树
            for (DeviceNodeVo device : devices) {
                if (!CollectionUtils.isEmpty(device.getChannels())) {
                    sortChannelId(device.getChannels());//通道树
                }
            }
        }
        return devices;
    }

    /**
     * A device without channels is checked only by a direct device grant. A device with channels
     * ignores that grant and takes its state from its channels: none granted gives unchecked, all
     * gives all, and otherwise half, e.g. 2 of 3 granted channels give half. Each channel node's
     * own state is set on the way.
     */
    private void setDeviceChecked(DeviceNodeVo vo, Set<String> userDevices, Map<String, Set<String>> channelMap) {
        if (vo == null) {
            return;
        }
        if (CollectionUtils.isEmpty(vo.getChannels())) {
            if (userDevices.contains(vo.getDeviceCode())) {
                vo.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
            } else {
                vo.setChecked(CheckedCodeEnum.UNCHECK.getCheckedStr());
            }
        } else {
            int privilegeCount = 0;//记录通道授权个数
            // A device without channel grants uses an empty set, which leaves every channel
            // unchecked.
            Set<String> privilegeChannelIds =
                    !CollectionUtils.isEmpty(channelMap.get(vo.getDeviceCode())) ? channelMap.get(vo.getDeviceCode()) : new HashSet<>();
            for (ChannelNodeVo c : vo.getChannels()) {
                if (privilegeChannelIds.contains(c.getChannelId())) {
                    c.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
                    privilegeCount++;
                } else {
                    c.setChecked(CheckedCodeEnum.UNCHECK.getCheckedStr());
                }
            }

            if (privilegeCount == 0) {
                vo.setChecked(CheckedCodeEnum.UNCHECK.getCheckedStr());
            } else if (vo.getChannels().size() == privilegeCount) {
                vo.setChecked(CheckedCodeEnum.CHECK_ALL.getCheckedStr());
            } else {
                vo.setChecked(CheckedCodeEnum.CHECK_HALF.getCheckedStr());
            }
        }
    }

    /**
     * 不分页显示设备下有权限的通道
     *
     * @param deviceInfo
     * @param condition
     * @param deviceChnStatusMap
     * @param filterUnitTypes
     * @param orgCode            非空时只保留归属该机构的通道
     * @return
     */
    private List<ChannelNodeVo> getDeviceChannelNodes(DeviceInfo deviceInfo, TreeNodeFilterCondition condition, Map<String, DeviceChannelStatus> deviceChnStatusMap, Set<Integer> filterUnitTypes, String orgCode) {
        // Returns null rather than an empty list when the device is null, no channel grants exist,
        // or the device has no units; both callers wrap the result with Optional.
        if (null == deviceInfo) {
            return null;
        }
        if (CollectionUtils.isEmpty(condition.getPrivilegeResources())) {
            return null;
        }

        List<DeviceUnitInfo> deviceUnitInfos = deviceInfo.getUnits();
        if (CollectionUtils.isEmpty(deviceUnitInfos)) {
            return null;
        }
        List<ChannelNodeVo> channels = new ArrayList<>();
        // 停车位和LED分区通道不在前端展示
        List<Integer> excludeUnits = Arrays.asList(UnitType.ParkingSpace.getType(), UnitType.LedPartition.getType());
        // Units and channels are walked in their stored order; sorting is left to the callers.
        for (DeviceUnitInfo deviceUnitInfo : deviceUnitInfos) {
            List<DeviceChannelInfo> deviceChannelInfos = deviceUnitInfo.getChannels();
            if (CollectionUtils.isEmpty(deviceChannelInfos)) {
                continue;
            }
            for (DeviceChannelInfo channel : deviceChannelInfos) {
                // A channel needs a grant. If resource enums are requested, it must also pass
                // DeviceTreeUtil.buildChannel with non-empty unit-type filters, so requested enums
                // that map to no unit types drop every channel.
                if (condition.getPrivilegeResources().contains(channel.getChannelId())
                        && (CollectionUtils.isEmpty(condition.getDeviceResourceEnums()) || (!CollectionUtils.isEmpty(filterUnitTypes) && DeviceTreeUtil.buildChannel(deviceInfo, channel, filterUnitTypes)))) {
                    // A blank orgCode turns off the org restriction.
                    if (StringUtil.isBlank(orgCode) || orgCode.equals(channel.getOrgCode())) {
                        ChannelNodeVo channelNodeVo = new ChannelNodeVo();
                        channelNodeVo.convertObjToVO(channel, deviceChnStatusMap);
                        channelNodeVo.setpId(deviceInfo.getCode());
                        channelNodeVo.setOrgCode(channel.getOrgCode());
                        channelNodeVo.setDeviceType(deviceInfo.getType());
                        channelNodeVo.setDeviceCategory(deviceInfo.getCategory() != null ? deviceInfo.getCategory().toString() : null);
                        channelNodeVo.setChannelType(null == channel.getChannelType() ? "" : channel.getChannelType());
                        channelNodeVo.setUnitType(deviceUnitInfo.getUnitType().toString());
                        channelNodeVo.setDeviceCapability(getDeviceCapabilityCode(deviceInfo.getCapability()));
                        // Parking-space and LED-partition units are dropped only after the node is
                        // built, so they never reach the list.
                        if (!excludeUnits.contains(deviceUnitInfo.getUnitType())) {
                            channels.add(channelNodeVo);
                        }
                    }
                }
            }
        }
        return channels;
    }

    /**
     * Performs the same conversion the device nodes use: blank input or a null conversion result
     * gives an empty string.
     */
    private String getDeviceCapabilityCode(String deviceCapability) {
        String capCode = "";
        if (StringUtils.isNotBlank(deviceCapability)) {
            capCode = EnhancedStringUtils.toStr(DeviceCapability.covertToDecimal(deviceCapability));
            capCode = null == capCode ? "" : capCode;
        }
        return capCode;
    }

    /**
     * Sorts in place by org code.
     */
    public static void sortOrganization(List<OrgNodeVo> list) {
        Collections.sort(list, Comparator.comparing(OrgNodeBaseVo::getOrgCode));
    }

    private void sortDeviceCode(List<DeviceNodeVo> deviceNodes) {
        Collections.sort(deviceNodes, Comparator.comparing(DeviceNodeVo::getDeviceCode));
    }

    private void sortChannelId(List<ChannelNodeVo> channels) {
        // Channel ids are split on "$". The first segment compares as text and later segments as
        // integers, so "D$1$1$9" comes before "D$1$1$10", which plain string order would reverse.
        Collections.sort(channels, new Comparator<ChannelNodeVo>() {

            @Override
            public int compare(ChannelNodeVo o1, ChannelNodeVo o2) {
                String channelId = o1.getChannelId();
                String otherChannelId = o2.getChannelId();
                String[] parts1 = channelId.split("\\$");
                String[] parts2 = otherChannelId.split("\\$");
                for (int i = 0; i < Math.min(parts1.length, parts2.length); i++) {
                    if (i == 0 && !parts1[i].equals(parts2[i])) {
                        return parts1[i].compareTo(parts2[i]);
                    }
                    // Non-numeric segments parse as 0, so equal first segments tie here and the
                    // next segment decides.
                    int num1 = NumberUtils.toInt(parts1[i], 0);
                    int num2 = NumberUtils.toInt(parts2[i], 0);
                    if (num1 > num2) {
                        return 1;
                    } else if (num1 < num2) {
                        return -1;
                    }
                }
                // When all shared segments tie, the id with fewer segments sorts first.
                if (parts1.length > parts2.length) {
                    return 1;
                } else if (parts1.length < parts2.length) {
                    return -1;
                } else {
                    return 0;
                }

            }

        });
    }


    private void buildOrgNode
    (Organization org, String parentCode, Map<String, Organization> allOrgMap, boolean isParent, long domainId, Map<String, TreeNodeBean> nodeMap) {
        // allOrgMap must hold parentCode, because its name is copied as parentName; a missing
        // entry throws NullPointerException.
        TreeNodeBean orgNode = new TreeNodeBean();
        orgNode.setId(org.getOrgCode());
        orgNode.setName(org.getOrgName());
        orgNode.setOrgName(org.getOrgName());
        orgNode.setSn(org.getOrgSn());
        orgNode.setParentId(parentCode);
        orgNode.setParentName(allOrgMap.get(parentCode).getOrgName());
        orgNode.setIsParent(isParent ? "1" : "0");
        orgNode.setNodeType(TreeNodeTypeEnum.ORG.getCode());
        // The domain id stays null when the org has none; otherwise the caller's value, already
        // defaulted to 0, is used.
        orgNode.setDomainId(org.getDomainId() == null ? null : String.valueOf(domainId));
        orgNode.setSort(String.valueOf(org.getSort()));
        nodeMap.put(org.getOrgCode(), orgNode);
    }

    private void buildDevNode
            (DeviceInfo deviceInfo, Map<String, Organization> allOrgMap, Map<String, DeviceChannelStatus> deviceChannelStatusMap, long domainId, Map<String, TreeNodeBean> nodeMap) {
        // Device nodes are always marked expandable. They take their parent name from the device's
        // org when it is loaded, and null otherwise.
        TreeNodeBean devNode = new TreeNodeBean();
        devNode.setId(deviceInfo.getCode());
        devNode.setName(deviceInfo.getName());
        devNode.setSn(deviceInfo.getSn());
        devNode.setParentId(deviceInfo.getOrgCode());
        Organization org = allOrgMap.get(deviceInfo.getOrgCode());
        devNode.setParentName(org == null ? null : org.getOrgName());
        devNode.setIsParent(TrueFalse.TRUE.getName2());
        devNode.setOrgName(devNode.getParentName());
        devNode.setNodeType(TreeNodeTypeEnum.DEVICE.getCode());
        devNode.setDomainId(deviceInfo.getDomainId() == null ? null : String.valueOf(domainId));
        devNode.setIp(deviceInfo.getDeviceIp());
        devNode.setSubType(deviceInfo.getType());
        devNode.setCategory(String.valueOf(deviceInfo.getCategory()));
        devNode.setManufacturer(deviceInfo.getManufacturer());
        devNode.setDeviceModel(deviceInfo.getModel());
        devNode.setSourceType(EnhancedStringUtils.toStr(deviceInfo.getSourceType(), "1"));
        devNode.setSourceId(EnhancedStringUtils.toStr(deviceInfo.getSourceId()));
        devNode.setAssociateId(deviceInfo.getAssociateId());
        DeviceChannelStatus status = deviceChannelStatusMap.get(deviceInfo.getCode());
        // The converted status is rendered with String.valueOf, so a null result becomes the text
        // "null".
        devNode.setOnline(String.valueOf(DeviceChannelStatusUtil.convertStatus(status)));
        nodeMap.put(deviceInfo.getCode(), devNode);
    }

    private void buildChnNode(String orgCode, DeviceInfo deviceInfo, Map<String, Organization> allOrgMap,
                              Set<String> privilegeChannelIds,
                              String keyword,
                              Map<String, DeviceChannelStatus> deviceChannelStatusMap, Map<String, TreeNodeBean> nodeMap) {
        // Walks every unit and channel of the device; a return inside the lambdas acts as
        // continue, moving to the next channel.
        deviceInfo.getUnits().forEach(unit -> {
            unit.getChannels().forEach(chn -> {
                // 只处理归属当前机构且有权限的通道
                if (!orgCode.equals(chn.getOrgCode())) {
                    return;
                }
                if (!privilegeChannelIds.contains(chn.getChannelId())) {
                    return;
                }
                // Channels match the keyword on name or id, case-sensitively.
                if (StringUtils.isNotEmpty(keyword) &&
                        (!chn.getChannelName().contains(keyword) && !chn.getChannelId().contains(keyword))) {
                    return;
                }
                TreeNodeBean chnNode = new TreeNodeBean();
                chnNode.setId(chn.getChannelId());
                chnNode.setName(chn.getChannelName());
                chnNode.setSn(chn.getSn());
                chnNode.setParentId(orgCode.equals(deviceInfo.getOrgCode()) ? deviceInfo.getCode() : chn.getOrgCode());//通道与设备同属一个机构时挂在设备下，否则挂在通道所属机构下
                Organization org = allOrgMap.get(chn.getOrgCode());
                // The parent name follows the same choice, falling back to the device name when
                // the channel's org is not loaded.
                chnNode.setParentName(orgCode.equals(deviceInfo.getOrgCode()) ? deviceInfo.getName() : org != null ? org.getOrgName() : deviceInfo.getName());
                chnNode.setIsParent(TrueFalse.FALSE.getName2());
                chnNode.setNodeType(TreeNodeTypeEnum.CHANNEL.getCode());
                chnNode.setDomainId(chn.getDomainId() == null ? null : String.valueOf(chn.getDomainId()));
                chnNode.setChannelSeq(String.valueOf(chn.getChannelSeq()));
                chnNode.setChannelType(chn.getChannelType());
                chnNode.setChannelRemoteType(chn.getRemoteType());
                chnNode.setCameraType(chn.getCameraType());
                chnNode.setCapability(chn.getCapability());
                chnNode.setUnitType(String.valueOf(unit.getUnitType()));
                chnNode.setAssistStream(String.valueOf(unit.getAssistStream()));
                chnNode.setDecodeMode(unit.getDecodeMode());
                chnNode.setParkingStatisticsMode(valueToString(unit.getParkingSpaceMode()));
                // 通道有独立状态时取通道状态, 否则取设备状态
                Integer unitType = ChannelIdUtils.getUnitType(chn.getChannelId());
                // The unit type read from the channel id lets DeviceInfoUtil.singleChannelStatus
                // decide, per device and unit type, which status key applies.
                if (DeviceInfoUtil.singleChannelStatus(deviceInfo, unitType)) {
                    DeviceChannelStatus channelStatus = deviceChannelStatusMap.get(chn.getChannelId());
                    chnNode.setOnline(String.valueOf(DeviceChannelStatusUtil.convertStatus(channelStatus)));
                } else {
                    DeviceChannelStatus deviceStatus = deviceChannelStatusMap.get(deviceInfo.getCode());
                    chnNode.setOnline(String.valueOf(DeviceChannelStatusUtil.convertStatus(deviceStatus)));
                }
                // Keyed by channel id, so a channel met twice overwrites its earlier node.
                nodeMap.put(chn.getChannelId(), chnNode);
            });
        });
    }
}
