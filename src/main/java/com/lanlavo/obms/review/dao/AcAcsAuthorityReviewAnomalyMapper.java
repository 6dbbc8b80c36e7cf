package com.lanlavo.obms.review.dao;

import java.util.List;

/**
 * Authority tasks found anomalous by the authority review (ac_acs_authority_review_anomaly).
 */
public interface AcAcsAuthorityReviewAnomalyMapper {

    /**
     * Ids of the tasks recorded as anomalous; an empty list when there are none.
     */
    List<Long> getAllTaskIds();
}
