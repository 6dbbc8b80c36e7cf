/*
 * Checks that enabling a multi-card passage rule through the controller puts the rule's linked
 * multi-card back into the access control invoker's in-memory list. The test writes the rule, a
 * multi_card row and the relation between them directly through JdbcTemplate. It then enables the
 * rule and looks for that multi-card, with its id and channel id unchanged, in the invoker's list.
 * An id that matches no rule must be answered with the illegal-parameter code.
 */
package com.lanlavo.obms.passagerule.controller;

import com.lanlavo.BaseSpringTest;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.obms.interfaces.AccessControlACDGServiceInvoker;
import com.lanlavo.obms.passagerule.xo.PassageRuleXo;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PassageRuleControllerTest extends BaseSpringTest {

    @Autowired
    private PassageRuleController passageRuleController;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void enablingAMultiCardRuleSendsItsSettingToTheDoorAgain() {
        // The random suffix keeps the name unique, because the SELECTs below find rows by this
        // name and queryForObject fails when more than one row matches.
        String name = "MC" + UUID.randomUUID().toString().substring(0, 8);
        jdbcTemplate.update("INSERT INTO passage_rule (rule_name, rule_type, point_type, status) VALUES (?, 5, 1, 2)", name);
        Long ruleId = jdbcTemplate.queryForObject("SELECT rule_id FROM passage_rule WHERE rule_name = ?", Long.class, name);
        // The device code reuses the rule name so that the multi_card row's generated id can be
        // read back by it.
        jdbcTemplate.update("INSERT INTO multi_card (device_code, channel_id, enable) VALUES (?, ?, 1)", name, name + "$7$0$2");
        Long multiCardId = jdbcTemplate.queryForObject("SELECT id FROM multi_card WHERE device_code = ?", Long.class, name);
        // The relation's type is 5, the same number as the rule_type inserted above;
        // advanced_rule_id holds the multi-card's id.
        jdbcTemplate.update("INSERT INTO advanced_passage_rule_relation (rule_id, advanced_rule_id, type) VALUES (?, ?, 5)", ruleId, multiCardId);
        PassageRuleXo xo = new PassageRuleXo();
        xo.setEnable("1");

        assertEquals(ReturnCode.Success.getCode(), passageRuleController.enablePassageRule(String.valueOf(ruleId), xo).getCode());
        assertTrue(AccessControlACDGServiceInvoker.getInstance().getMultiCards().stream()
                .anyMatch(multiCard -> multiCardId.equals(multiCard.getId()) && (name + "$7$0$2").equals(multiCard.getChannelId())));
        // Adding 1000 gives an id that is expected to match no rule; for example, rule 42 is
        // queried as 1042.
        assertEquals(ReturnCode.PARAMETER_ILLEGAL.getCode(), passageRuleController.enablePassageRule(String.valueOf(ruleId + 1000), xo).getCode());
    }
}
