package com.lanlavo.obms.accesscontrol.service;

import java.util.List;

/**
 * Anti-passback of access control.
 */
public interface AntiPassBackService {

    /**
     * Takes the persons out of every anti-passback.
     */
    void batchDeleteByPersonIds(List<String> personIds);
}
