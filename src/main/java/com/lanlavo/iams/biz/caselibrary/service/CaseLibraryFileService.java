package com.lanlavo.iams.biz.caselibrary.service;

import com.lanlavo.iams.biz.caselibrary.bean.record.FileInfo;
import com.lanlavo.iams.biz.caselibrary.mapper.CaseRecordMapper;
import jakarta.annotation.Resource;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Set;

@Service
public class CaseLibraryFileService {

    @Resource
    private CaseRecordMapper caseRecordMapper;

    /**
     * The videos of the given records of a case, of the given record kind.
     */
    public List<FileInfo> getFileInfos(Long caseId, Set<Long> recordIds, int fileType) {
        // Callers group the result by recordId, so every returned row needs one. The ids are
        // passed through as given.
        return caseRecordMapper.queryVideoFiles(caseId, recordIds, fileType);
    }
}
