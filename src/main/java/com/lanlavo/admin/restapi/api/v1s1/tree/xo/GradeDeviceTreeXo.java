package com.lanlavo.admin.restapi.api.v1s1.tree.xo;

import com.lanlavo.admin.biz.tree.bean.TreeNodeFilterCondition;
import com.lanlavo.commons.util.StringUtil;

/**
 * Request of one level of the device tree below an organization (the root "001" when none is given); with
 * assistFindSize, deeper levels are added while the tree has fewer nodes than that.
 */
public class GradeDeviceTreeXo extends SearchDeviceTreeWithMapXo {

    private String orgCode;

    private String assistFindSize;

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getAssistFindSize() {
        return assistFindSize;
    }

    public void setAssistFindSize(String assistFindSize) {
        this.assistFindSize = assistFindSize;
    }

    @Override
    public TreeNodeFilterCondition convertXoToObj() {
        // The parent class builds every filter; only the org code and the assist size are set
        // afterwards.
        TreeNodeFilterCondition bean = super.convertXoToObj();
        bean.setOrgCode(StringUtil.isBlank(orgCode) ? "001" : orgCode);
        // Unlike the org code, the size gets no default here.
        bean.setAssistFindSize(valueToInteger(assistFindSize));
        return bean;
    }
}
