/*
 * Reads what one device last held of the given persons, as snapshots from the task DAO. For an
 * empty or null id list it returns at once without querying. The task id serves only the debug
 * line.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.service.impl;

import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.obms.restapi.api.v1s1.authority.bean.AuthorityPersonSnapshot;
import com.lanlavo.obms.restapi.api.v1s1.authority.mappersharding.AuthorityTaskDao;
import com.lanlavo.obms.restapi.api.v1s1.authority.service.AuthorityPersonSnapshotService;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AuthorityPersonSnapshotServiceImpl implements AuthorityPersonSnapshotService {

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    @Resource
    private AuthorityTaskDao authorityTaskDao;

    @Override
    public List<AuthorityPersonSnapshot> getPersonSnapshots(Long taskId, String deviceCode, List<String> personIds) {
        // Collections.emptyList() cannot be modified, so callers must not add to the result.
        if (CollectionUtils.isEmpty(personIds)) {
            return Collections.emptyList();
        }
        List<AuthorityPersonSnapshot> snapshots = authorityTaskDao.getPersonSnapshots(deviceCode, personIds);
        logger.debug("taskId=" + taskId + ", deviceCode=" + deviceCode + ", snapshots=" + snapshots.size());
        return snapshots;
    }
}
