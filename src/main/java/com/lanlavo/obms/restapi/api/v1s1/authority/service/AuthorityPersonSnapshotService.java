package com.lanlavo.obms.restapi.api.v1s1.authority.service;

import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonSnapshot;

import java.util.List;

/**
 * What each device holds of a person after the last successful issue.
 */
public interface AuthorityPersonSnapshotService {

    /**
     * The snapshots of the persons on the device; the task id is only logged.
     */
    List<AuthorityPersonSnapshot> getPersonSnapshots(Long taskId, String deviceCode, List<String> personIds);
}
