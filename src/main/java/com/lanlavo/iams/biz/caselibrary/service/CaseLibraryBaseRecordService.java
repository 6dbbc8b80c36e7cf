package com.lanlavo.iams.biz.caselibrary.service;

import com.lanlavo.commons.auth.TokenInfo;
import com.lanlavo.iams.biz.caselibrary.bean.Case;
import com.lanlavo.iams.biz.caselibrary.bean.CaseLog;
import com.lanlavo.iams.biz.caselibrary.bean.record.CaseRecordFile;
import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Locale;

/**
 * The records of one kind in cases.
 */
public interface CaseLibraryBaseRecordService<T> {

    /**
     * Imports the case's records of this kind; adds their files and a log entry to the lists.
     */
    void handleRecordFromCase(Case cause, TokenInfo tokenInfo, List<CaseRecordFile> recordFiles, List<CaseLog> caseLogs);

    /**
     * Deletes all records of this kind for the given cases.
     */
    void batchDelRecord(List<Long> caseIdList);

    /**
     * The case's records ready for display, with addresses built for the caller. The non-vehicle
     * service returns null when there are none.
     */
    List<T> getCaseRecordList(Long caseId, Locale locale, HttpServletRequest request);

    /**
     * Deletes the records named for deletion in the case; returns their files.
     */
    List<CaseRecordFile> delRecordForUpdateCase(Case cause, TokenInfo tokenInfo, List<CaseLog> caseLogs);
}
