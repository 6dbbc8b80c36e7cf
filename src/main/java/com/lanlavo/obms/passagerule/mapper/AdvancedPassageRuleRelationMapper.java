package com.lanlavo.obms.passagerule.mapper;

import com.lanlavo.obms.passagerule.domain.AdvancedPassageRuleRelation;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * Links of passage rules to their advanced configurations (table advanced_passage_rule_relation): type 5
 * multi-card, 6 anti-passback, 7 interlock.
 */
public interface AdvancedPassageRuleRelationMapper {

    /**
     * The id of the rule's configuration of the type.
     */
    Long getRuleByRuleId(@Param("ruleId") Long ruleId, @Param("type") int type);

    /**
     * The rules of the configurations of the type.
     */
    List<AdvancedPassageRuleRelation> getRuleByAdvancedRuleIds(@Param("advancedRuleIds") List<Long> advancedRuleIds, @Param("type") int type);
}
