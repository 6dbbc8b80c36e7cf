/*
 * Reads role grants from three tables through their mappers: organizations from role_privilege,
 * devices from role_device and channels from role_channel. The two Privilege methods turn these
 * into maps from code or id to the CHECK_ALL string, one entry per granted node, for marking a
 * role tree. getDevsAndchnsPrivilege loads the organization row first, because the device
 * statement filters by numeric id while the channel statement takes the code.
 */
package com.lanlavo.admin.biz.role.service.impl;

import com.lanlavo.admin.biz.organization.bean.Organization;
import com.lanlavo.admin.biz.organization.mapper.OrganizationMapper;
import com.lanlavo.admin.biz.role.bean.RoleChannelSearch;
import com.lanlavo.admin.biz.role.bean.RoleDeviceSearch;
import com.lanlavo.admin.biz.role.bean.RolePrivilege;
import com.lanlavo.admin.biz.role.bean.SimpleRoleChannel;
import com.lanlavo.admin.biz.role.mapper.RoleChannelMapper;
import com.lanlavo.admin.biz.role.mapper.RoleDeviceMapper;
import com.lanlavo.admin.biz.role.mapper.RolePrivilegeMapper;
import com.lanlavo.admin.biz.role.service.RolePrivilegeService;
import com.lanlavo.admin.constants.CheckedCodeEnum;
import com.lanlavo.admin.constants.DeviceTreeNodeTypeEnum;

import jakarta.annotation.Resource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class RolePrivilegeServiceImpl implements RolePrivilegeService {

    @Resource
    private RolePrivilegeMapper rolePrivilegeMapper;

    @Resource
    private RoleDeviceMapper roleDeviceMapper;

    @Resource
    private RoleChannelMapper roleChannelMapper;

    @Resource
    private OrganizationMapper organizationMapper;

    @Override
    public List<RolePrivilege> getRolePrivilegesByRoleIds(Collection<Long> roleIds) {
        // Fixing the node type to ORG_NODE keeps rows of any other node type out, so each result
        // is an organization grant.
        return rolePrivilegeMapper.getRolePrivilegeByRoleIds(roleIds, DeviceTreeNodeTypeEnum.ORG_NODE.getNodeTypeCode());
    }

    @Override
    public Set<String> getUserAuthDevice(List<Long> roleIds) {
        RoleDeviceSearch search = new RoleDeviceSearch();
        search.setKeyRoleIds(roleIds);
        return roleDeviceMapper.getDeviceCodesByDeviceSearchCondition(search);
    }

    @Override
    public Set<String> getUserAuthChannel(List<Long> roleIds) {
        RoleChannelSearch search = new RoleChannelSearch();
        search.setKeyRoleIds(roleIds);
        // A set, since two roles granting the same channel yield two rows; for example, roles 1
        // and 5 both granting channel c return c twice but leave one entry.
        Set<String> channelIds = new HashSet<>();
        for (SimpleRoleChannel channel : roleChannelMapper.findSimpleRoleChannelByCondition(search)) {
            channelIds.add(channel.getChannelId());
        }
        return channelIds;
    }

    @Override
    public Map<String, String> getOrgsPrivilege(Long roleId) {
        Map<String, String> privileges = new HashMap<>();
        // Wraps the single role in a set so the many-role query can be reused.
        for (RolePrivilege privilege : getRolePrivilegesByRoleIds(Collections.singleton(roleId))) {
            privileges.put(privilege.getNodeCode(), CheckedCodeEnum.CHECK_ALL.getCheckedStr());
        }
        return privileges;
    }

    @Override
    public Map<String, String> getDevsAndchnsPrivilege(String orgCode, Long roleId) {
        Map<String, String> privileges = new HashMap<>();
        Organization organization = organizationMapper.getByOrgCode(orgCode);
        // An unknown code skips only the device part; channels are still searched by the code, so
        // the map may hold channels alone.
        if (organization != null) {
            RoleDeviceSearch deviceSearch = new RoleDeviceSearch();
            deviceSearch.setKeyRoleIds(Collections.singleton(roleId));
            deviceSearch.setOrgId(organization.getId());
            for (String deviceCode : roleDeviceMapper.getDeviceCodesByDeviceSearchCondition(deviceSearch)) {
                privileges.put(deviceCode, CheckedCodeEnum.CHECK_ALL.getCheckedStr());
            }
        }
        RoleChannelSearch channelSearch = new RoleChannelSearch();
        channelSearch.setKeyRoleIds(Collections.singleton(roleId));
        channelSearch.setOrgCode(orgCode);
        for (SimpleRoleChannel channel : roleChannelMapper.findSimpleRoleChannelByCondition(channelSearch)) {
            // Devices and channels share one map; because every value is CHECK_ALL, a device code
            // equal to a channel id would leave the same entry.
            privileges.put(channel.getChannelId(), CheckedCodeEnum.CHECK_ALL.getCheckedStr());
        }
        return privileges;
    }
}
