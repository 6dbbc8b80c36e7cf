package com.lanlavo.iams.biz.caselibrary.util;

import com.lanlavo.iams.biz.caselibrary.bean.record.CaseRecordFile;
import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class CaseUtil {

    /**
     * A stored path ("@machineId@path") as an address on the storage server at ip:port; full
     * addresses stay. protocol null means http.
     */
    public static String toUrl(String url, String ip, String port, String protocol) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        // Everything up to the last '@' is dropped, and a url without '@' is used whole as the
        // path; url must not be null.
        String path = url.substring(url.lastIndexOf('@') + 1);
        return (protocol == null ? "http" : protocol) + "://" + ip + ":" + port + (path.startsWith("/") ? "" : "/") + path;
    }

    public static List<String> convertImageUrls(List<String> urls, String ip, String port, String protocol, HttpServletRequest request) {
        return urls.stream().map(url -> toUrl(url, ip, port, protocol)).toList();
    }

    /**
     * The comma-separated parts of the text.
     */
    public static List<String> transTOList(String text) {
        // Trailing empty parts are dropped by split, and an empty text gives one empty part; the
        // list can be changed.
        return new ArrayList<>(Arrays.asList(text.split(",")));
    }

    /**
     * The files of the given records of a case, to be removed.
     */
    public static Collection<CaseRecordFile> getCaseRecordFile(Long caseId, List<Long> recordIds, int fileType) {
        // Builds one file per record id, in order, all with the same case and file type; no ids
        // gives an empty list.
        List<CaseRecordFile> files = new ArrayList<>();
        for (Long recordId : recordIds) {
            CaseRecordFile file = new CaseRecordFile();
            file.setCaseId(caseId);
            file.setRecordId(recordId);
            file.setFileType(fileType);
            files.add(file);
        }
        return files;
    }
}
