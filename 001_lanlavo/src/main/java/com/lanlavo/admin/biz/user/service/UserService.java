package com.lanlavo.admin.biz.user.service;

import java.util.List;

/**
 * Users.
 */
public interface UserService {

    /**
     * The roles given to the user.
     */
    List<Long> getRoleIdByUserId(Long userId);
}
