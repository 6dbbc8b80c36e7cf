package com.lanlavo.obms.syscode.dao;

import com.lanlavo.obms.syscode.domain.SysCodeBean;

import java.util.List;

/**
 * The code dictionaries (table sys_code).
 */
public interface SysCodeDao {

    /**
     * The entries of the query's type, and of its state when given.
     */
    List<SysCodeBean> readSysCode(SysCodeBean query);
}
