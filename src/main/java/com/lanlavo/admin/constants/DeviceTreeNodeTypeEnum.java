package com.lanlavo.admin.constants;

/**
 * Kinds of node a role privilege names.
 */
public enum DeviceTreeNodeTypeEnum {

    ORG_NODE(1);

    /**
     * Boxed; compare with equals rather than == against values from elsewhere.
     */
    private final Integer nodeTypeCode;

    DeviceTreeNodeTypeEnum(Integer nodeTypeCode) {
        this.nodeTypeCode = nodeTypeCode;
    }

    public Integer getNodeTypeCode() {
        return nodeTypeCode;
    }
}
