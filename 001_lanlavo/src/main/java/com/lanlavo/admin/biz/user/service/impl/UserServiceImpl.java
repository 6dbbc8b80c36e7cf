package com.lanlavo.admin.biz.user.service.impl;

import com.lanlavo.admin.biz.role.mapper.RoleMapper;
import com.lanlavo.admin.biz.user.service.UserService;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("adminUserService")
public class UserServiceImpl implements UserService {

    @Resource
    private RoleMapper roleMapper;

    @Override
    public List<Long> getRoleIdByUserId(Long userId) {
        return roleMapper.findRoleIdsByUserId(userId);
    }
}
