package com.lanlavo.obms.passagerule.domain;

import java.util.List;

/**
 * The names of the passage rules, kept in the cache PASSAGE_RULE_NAME_CACHE.
 */
public class RuleNameList {

    /**
     * The names as plain strings, without the ids of their rules.
     */
    private List<String> ruleNameList;

    public List<String> getRuleNameList() {
        return ruleNameList;
    }

    public void setRuleNameList(List<String> ruleNameList) {
        this.ruleNameList = ruleNameList;
    }
}
