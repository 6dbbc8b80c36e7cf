/*
 * Implements the task-side service by passing each call straight to the persistence mapper; it
 * keeps no state of its own, so the mapper decides which rules a status update touches.
 */
package com.lanlavo.obms.passagerule.service.impl;

import com.lanlavo.obms.passagerule.mapper.PassageTaskMapper;
import com.lanlavo.obms.passagerule.service.PassageTaskService;

import jakarta.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class PassageTaskServiceImpl implements PassageTaskService {

    @Resource
    private PassageTaskMapper passageTaskMapper;

    @Override
    public void updatePassageRuleStatusWithTaskId(String taskId, String status) {
        passageTaskMapper.updatePassageRuleStatusWithTaskId(taskId, status);
    }
}
