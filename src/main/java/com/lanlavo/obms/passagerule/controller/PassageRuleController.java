/*
 * Enables a passage rule in steps. It first checks that the rule exists and that the request asks
 * for it to be enabled. It then finds the rule's multi-card setting and, if that setting is
 * enabled, sends it to the device. The request fails when that device call returns false.
 */
package com.lanlavo.obms.passagerule.controller;

import com.lanlavo.commons.api.common.ResponseInfo;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.util.ResponseUtil;
import com.lanlavo.obms.accesscontrol.dao.MultiCardDao;
import com.lanlavo.obms.accesscontrol.domain.MultiCard;
import com.lanlavo.obms.interfaces.AccessControlACDGServiceInvoker;
import com.lanlavo.obms.passagerule.domain.PassageRuleInfo;
import com.lanlavo.obms.passagerule.mapper.AdvancedPassageRuleRelationMapper;
import com.lanlavo.obms.passagerule.service.PassageRuleService;
import com.lanlavo.obms.passagerule.xo.PassageRuleXo;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Controller;

/**
 * Passage rules. Enabling a rule issues its multi-card setting to the door's device again (e.g. after the valid
 * count of one of its person groups was lowered).
 */
@Controller
public class PassageRuleController {

    @Resource
    private PassageRuleService passageRuleService;

    @Resource
    private AdvancedPassageRuleRelationMapper advancedPassageRuleRelationMapper;

    @Resource
    private MultiCardDao multiCardDao;

    public ResponseInfo<Object> enablePassageRule(String ruleId, PassageRuleXo xo) {
        PassageRuleInfo ruleInfo = passageRuleService.getRuleInfoByRuleId(ruleId);
        // A missing rule and an enable value other than "1" both get the same parameter error.
        if (ruleInfo == null || !"1".equals(xo.getEnable())) {
            return ResponseUtil.buildError(ReturnCode.PARAMETER_ILLEGAL, ReturnCode.PARAMETER_ILLEGAL.getDesc());
        }
        // ruleId must be numeric here, since Long.valueOf throws on anything else; a null result
        // skips the multi-card lookup and the device call.
        Long multiCardId = advancedPassageRuleRelationMapper.getRuleByRuleId(Long.valueOf(ruleId), 5);
        MultiCard multiCard = multiCardId == null ? null : multiCardDao.findById(multiCardId);
        // Only an enabled setting is sent. A disabled or missing one returns success without any
        // device call.
        if (multiCard != null && multiCard.getEnable() == 1
                && !AccessControlACDGServiceInvoker.getInstance().invokeMultiCard(multiCard)) {
            return ResponseUtil.buildError(ReturnCode.PARAMETER_ILLEGAL, ReturnCode.PARAMETER_ILLEGAL.getDesc());
        }
        return ResponseUtil.build();
    }
}
