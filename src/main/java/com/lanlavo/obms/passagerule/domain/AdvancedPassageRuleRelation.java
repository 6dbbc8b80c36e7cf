package com.lanlavo.obms.passagerule.domain;

/**
 * The passage rule an advanced configuration (multi-card, anti-passback, interlock) belongs to.
 */
public class AdvancedPassageRuleRelation {

    /**
     * Id of the passage rule the advanced configuration belongs to.
     */
    private Long paassageRuleId;

    public Long getPaassageRuleId() {
        return paassageRuleId;
    }

    public void setPaassageRuleId(Long paassageRuleId) {
        this.paassageRuleId = paassageRuleId;
    }
}
