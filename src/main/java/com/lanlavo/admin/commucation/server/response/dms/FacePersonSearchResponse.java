/*
 * Holds one page's records as a list of FacePersonSearchInfo, null when none was set.
 */
package com.lanlavo.admin.commucation.server.response.dms;

import java.util.List;

/**
 * One page of face records.
 */
public class FacePersonSearchResponse {

    private List<FacePersonSearchInfo> person;

    public List<FacePersonSearchInfo> getPerson() {
        return person;
    }
}
