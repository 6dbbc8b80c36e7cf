package com.lanlavo.admin.biz.tree.service;

import com.lanlavo.admin.biz.tree.bean.TreeNodeBean;
import com.lanlavo.admin.biz.tree.bean.TreeNodeFilterCondition;
import com.lanlavo.admin.restapi.api.v1s0.xo.tree.DeviceTreeSearchXo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.GradeTreeDataFullVo;
import com.lanlavo.admin.restapi.api.v1s1.tree.vo.NodesVo;

import java.util.List;

/**
 * Device trees built on the services: the role-configuration tree and its search, and the flat lazy tree.
 */
public interface DeviceTreeService {

    /**
     * Fills the node with the organizations, devices and channels below the condition's organization that the
     * role may configure, with their checked states for the condition's role.
     */
    void buildFullGradeDeviceTree(GradeTreeDataFullVo gradeTreeDataFullVo, TreeNodeFilterCondition condition,
                                  String sourceType);

    /**
     * Fills the nodes with the organizations, devices and channels matching the condition's keyword, at most 100
     * of each kind.
     */
    void searchGradeDeviceTree(NodesVo nodesVo, TreeNodeFilterCondition condition, String sourceType);

    /**
     * The nodes of the flat tree below the clicked node that the user may see, by id.
     */
    List<TreeNodeBean> getTreeNodeList(DeviceTreeSearchXo xo, Long userId);

    /**
     * The value's text, null for null.
     */
    default String valueToString(Object value) {
        // String.valueOf(Object) would turn null into the four-letter text "null". The check keeps
        // a missing value as a real null; any other value gives its toString result.
        return value == null ? null : String.valueOf(value);
    }
}
