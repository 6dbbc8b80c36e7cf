/*
 * Links non-motor-vehicle records to a case: it imports them from source detection records,
 * deletes them by case or by record id, and reads them back with display data filled in. On
 * import, each case record is matched to a plain or stream source record and copied from it. The
 * matched records are stamped with the case id and an open status and batch-inserted, and then
 * their attached faces are inserted. Image and video file entries and a log entry are appended to
 * lists the caller supplies. Reading joins the stored records with their faces, file infos and
 * dictionary names, and turns stored paths into image URLs.
 */
package com.lanlavo.iams.biz.caselibrary.service.impl;

import com.lanlavo.commons.auth.TokenInfo;
import com.lanlavo.commons.bean.ChannelBindingRelation;
import com.lanlavo.commons.constants.Constants;
import com.lanlavo.commons.enums.FaceTaskEnum;
import com.lanlavo.commons.util.NumberUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.iams.biz.caselibrary.bean.Case;
import com.lanlavo.iams.biz.caselibrary.bean.CaseLog;
import com.lanlavo.iams.biz.caselibrary.bean.record.BaseRecord;
import com.lanlavo.iams.biz.caselibrary.bean.record.CaseRecordFile;
import com.lanlavo.iams.biz.caselibrary.bean.record.FileInfo;
import com.lanlavo.iams.biz.caselibrary.bean.record.NonVehicleFace;
import com.lanlavo.iams.biz.caselibrary.bean.record.NonVehicleRecord;
import com.lanlavo.iams.biz.caselibrary.mapper.CaseRecordMapper;
import com.lanlavo.iams.biz.caselibrary.service.CaseLibraryBaseRecordService;
import com.lanlavo.iams.biz.caselibrary.service.CaseLibraryCommonService;
import com.lanlavo.iams.biz.caselibrary.service.CaseLibraryFileService;
import com.lanlavo.iams.biz.caselibrary.util.CaseEnum;
import com.lanlavo.iams.biz.caselibrary.util.CaseLogEnum;
import com.lanlavo.iams.biz.caselibrary.util.CaseUtil;
import com.lanlavo.iams.biz.config.service.ConfigService;
import com.lanlavo.iams.biz.device.service.DeviceResourceBindingService;
import com.lanlavo.iams.biz.videoAnalyse.bean.NonVehicleRecordBean;
import com.lanlavo.iams.biz.videoAnalyse.bean.NonVehicleStreamRecord;
import com.lanlavo.iams.biz.videoAnalyse.service.NonVehicleService;
import com.lanlavo.iams.util.DictionaryUtils;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 类功能描述： 非机动车ServiceImpl
 */
@Service("CaseLibraryRecordNoVehicleService")
public class CaseLibraryRecordNoVehicleServiceImpl implements CaseLibraryBaseRecordService<NonVehicleRecord> {

    @Resource
    private CaseRecordMapper caseRecordMapper;

    @Resource
    private CaseLibraryCommonService caseLibraryCommonService;

    @Resource
    private NonVehicleService nonVehicleService;

    @Resource
    private ConfigService configService;

    @Resource
    private DeviceResourceBindingService deviceResourceBindingService;

    @Resource
    protected CaseLibraryFileService caseLibraryFileService;

    /**
     * Imports the case's non-vehicle records and reports results only by appending to the caller's
     * recordFiles and caseLogs lists. It returns early, adding nothing, when the case has no
     * records or none of them matches a source. Every matched record gets image file entries. Only
     * records whose source code is the realtime code also get video file entries, built from the
     * ids of the channels bound to the record's channel.
     */
    @Override
    public void handleRecordFromCase(Case cause, TokenInfo tokenInfo, List<CaseRecordFile> recordFiles, List<CaseLog> caseLogs) {
        List<NonVehicleRecord> nonVehicleRecords = cause.getNonVehicleRecords();
        if (CollectionUtils.isEmpty(nonVehicleRecords)) {
            return;
        }
        // The helper returns null when no source record is found, so the second isEmpty check
        // covers both null and an empty list.
        nonVehicleRecords = handelSourceNonVehicleInfo2(cause.getId(), nonVehicleRecords);
        if (CollectionUtils.isEmpty(nonVehicleRecords)) {
            return;
        }
        nonVehicleRecords.forEach(bean -> {
            if (FaceTaskEnum.REALTIME_DATA.getIntCode() == NumberUtils.toInt(bean.getRecordSource())) {
                // Collects the ids of channels bound to this record's channel; they go to video
                // file assembly together with file type 0.
                List<String> collect = deviceResourceBindingService.getChannelRelationsByChannelId(bean.getChannelId()).getBindingChannels()
                        .stream().map(ChannelBindingRelation::getChannelId).collect(Collectors.toList());
                recordFiles.addAll(BaseRecord.assembleRecordVideoFile(bean, Long.valueOf(tokenInfo.getUserId()), collect, 0));
            }
            recordFiles.addAll(NonVehicleRecord.assembleRecordImageFile(bean, Long.valueOf(tokenInfo.getUserId())));
        });
        // Runs only after the helper's batch insert, and links each face to its parent through the
        // record's getId().
        handelNonVehicleFaces(cause.getId(), nonVehicleRecords, tokenInfo, recordFiles);
        CaseLog caseLog = new CaseLog();
        // Import logs operation code 5, while deletion on update logs code 6.
        caseLog.generateCaseLog(cause.getId(), tokenInfo.getUserName(), 5, CaseLogEnum.RECORD_TYPE_NOVEHICLE.getDec());
        caseLogs.add(caseLog);
    }

    /**
     * 从非机动车记录及非机动车流记录获取源信息，
     * 处理非机动车案件记录库中导入的记录
     *
     * @param caseId
     * @param nonVehicleRecords
     */
    private List<NonVehicleRecord> handelSourceNonVehicleInfo2(Long caseId, List<NonVehicleRecord> nonVehicleRecords) {
        // The sets remove duplicate source ids, so two case records that point to the same source
        // cause one lookup; each is still matched on its own in the loop below.
        Set<Long> sourceNonVehicleRecordIds = new HashSet<>();
        Set<Long> sourceStreamNonVehicleRecordIds = new HashSet<>();
        nonVehicleRecords.forEach(bean -> {
            if (isStreamSource(bean)) {
                sourceStreamNonVehicleRecordIds.add(bean.getSourceRecordId());
            } else {
                sourceNonVehicleRecordIds.add(bean.getSourceRecordId());
            }
        });
        List<NonVehicleRecordBean> sourceRecords = new ArrayList<>();
        if (!CollectionUtils.isEmpty(sourceNonVehicleRecordIds)) {
            List<NonVehicleRecordBean> recordList = nonVehicleService.findByIds(new ArrayList<>(sourceNonVehicleRecordIds));
            if (!CollectionUtils.isEmpty(recordList)) {
                nonVehicleService.fillNonVehicleFaceRecord(recordList);
                sourceRecords.addAll(recordList);
            }
        }
        if (!CollectionUtils.isEmpty(sourceStreamNonVehicleRecordIds)) {
            List<NonVehicleStreamRecord> streamRecords = nonVehicleService.findStreamRecordsByIds(new ArrayList<>(sourceStreamNonVehicleRecordIds), null);
            if (!CollectionUtils.isEmpty(streamRecords)) {
                List<NonVehicleRecordBean> streamRecordList = streamRecords.stream().map(NonVehicleStreamRecord::convertToNonVehicleStreamRecord).collect(Collectors.toList());
                nonVehicleService.fillNonVehicleStreamFaceRecord(streamRecordList);
                sourceRecords.addAll(streamRecordList);
            }
        }
        if (CollectionUtils.isEmpty(sourceRecords)) {
            // Returns null rather than an empty list, which the caller's isEmpty check accepts.
            return null;
        }

        List<NonVehicleRecord> resultList = new ArrayList<>();
        // Keyed by table and id, since a plain and a stream record may share an id.
        Map<String, NonVehicleRecordBean> sourceRecordMap = sourceRecords.stream().collect(Collectors.toMap(bean -> bean.isStreamRecord() + ":" + bean.getId(), NonVehicleRecordBean -> NonVehicleRecordBean, (v1, v2) -> v1));

        // Each target is stamped with the case id and an open status even if it is later dropped.
        // Example: a target with a realtime source and source id 7 looks up "false:7", and a
        // target with a file source and source id 7 looks up "true:7". On duplicate keys the merge
        // function keeps the first bean.
        for (NonVehicleRecord targetRecord : nonVehicleRecords){
            targetRecord.setCaseId(caseId);
            targetRecord.setRecordStatus(CaseEnum.STATUS_OPEN.getCode());
            NonVehicleRecordBean sourceRecord = sourceRecordMap.get(isStreamSource(targetRecord) + ":" + targetRecord.getSourceRecordId());
            if (sourceRecord != null){
                targetRecord.transSourceObjectToTarget(sourceRecord);
                resultList.add(targetRecord);
            }
        }

        if (!CollectionUtils.isEmpty(resultList)) {
            // The insert is skipped when nothing matched, so an empty batch is never sent.
            caseRecordMapper.batchInsertNonVechiles(resultList);
        }

        return resultList;
    }

    /**
     * A record counts as stream-sourced only when its source code equals the RECORD_DATA or
     * FILE_DATA code; an empty source counts as plain.
     */
    private static boolean isStreamSource(NonVehicleRecord bean) {
        return !StringUtils.isEmpty(bean.getRecordSource())
                && (FaceTaskEnum.RECORD_DATA.getIntCode() == NumberUtils.toInt(bean.getRecordSource()) || FaceTaskEnum.FILE_DATA.getIntCode() == NumberUtils.toInt(bean.getRecordSource()));
    }

    /**
     * 批量导入非机动车人脸记录
     *
     * @param caseId
     * @param noVehicleRecords
     * @param tokenInfo
     * @param recordFiles
     */
    private void handelNonVehicleFaces(Long caseId, List<NonVehicleRecord> noVehicleRecords, TokenInfo tokenInfo, List<CaseRecordFile> recordFiles) {
        List<NonVehicleFace> nonVehicleFaces = new ArrayList<>();
        noVehicleRecords.forEach(bean -> {
            List<NonVehicleFace> noVehicleFaceList = bean.getNonVehicleFaces();
            if (!CollectionUtils.isEmpty(noVehicleFaceList)) {
                noVehicleFaceList.forEach(face -> {
                    face.setCaseId(caseId);
                    face.setNoVehicleId(bean.getId());
                    nonVehicleFaces.add(face);
                });

            }
        });

        if (!CollectionUtils.isEmpty(nonVehicleFaces)) {
            caseRecordMapper.batchInsertNonVehicleFaces(nonVehicleFaces);
            // File entries are built only after the faces are inserted, one image set per face,
            // tagged with the case id.
            nonVehicleFaces.forEach(bean -> {
                recordFiles.addAll(NonVehicleFace.assembleRecordImageFile(bean, Long.valueOf(tokenInfo.getUserId()), caseId));
            });
        }
    }


    /**
     * Both deletes share one transaction, so a runtime failure on the face table also rolls back
     * the record delete.
     */
    @Override
    @Transactional
    public void batchDelRecord(List<Long> caseIdList) {
        caseRecordMapper.batchDelRecordByCaseId(caseIdList, CaseEnum.ADM_CASE_NONVEHICLE_RECORD.getTableName());
        caseRecordMapper.batchDelRecordByCaseId(caseIdList, CaseEnum.ADM_CASE_NONVEHICLE_FACE_RECORD.getTableName());
    }

    @Override
    public List<NonVehicleRecord> getCaseRecordList(Long caseId, Locale locale, HttpServletRequest request) {
        List<NonVehicleRecord> recordList = caseRecordMapper.queryNonVehicleRecordList(caseId);
        if (CollectionUtils.isEmpty(recordList)) {
            return null;
        }
        // The same ids are collected twice, once as a set for the file lookup and once as a list
        // for the face query.
        Set<Long> resordIds = recordList.stream().map(BaseRecord::getId).collect(Collectors.toSet());
        Map<Long, List<FileInfo>> collect = caseLibraryFileService.getFileInfos(caseId, resordIds, 0).stream().collect(Collectors.groupingBy(FileInfo::getRecordId));
        List<Long> novehicleIds = recordList.stream().map(BaseRecord::getId).collect(Collectors.toList());
        List<NonVehicleFace> noVehicleFaceList = caseRecordMapper.queryNonVehicleFaceList(novehicleIds);
        Map<Long, List<NonVehicleFace>> faceMap = new HashMap<>();
        // The center IP and port are fetched once and reused for every URL built below.
        String centerIp = caseLibraryCommonService.getCenterIP(request);
        String subossHttpPort = caseLibraryCommonService.getSubossHttpPort();
        if (!CollectionUtils.isEmpty(noVehicleFaceList)) {
            for (NonVehicleFace face : noVehicleFaceList) {
                if (!StringUtil.isBlank(face.getFaceUrl())) {
                    face.setFaceUrl(caseLibraryCommonService.getImageUrl(centerIp, face.getFaceUrl(), subossHttpPort, request));
                }
                // Each face's URL is rewritten before the face is grouped; a new list is created
                // the first time a parent id appears.
                if (!CollectionUtils.isEmpty(faceMap.get(face.getNoVehicleId()))) {
                    faceMap.get(face.getNoVehicleId()).add(face);
                } else {
                    List<NonVehicleFace> faceList = new ArrayList<>();
                    faceList.add(face);
                    faceMap.put(face.getNoVehicleId(), faceList);
                }
            }
        }
        // Dictionary lookups use the string form of the record's code as the key, for both type
        // and color.
        Map<Object, Object> dictMap1 = DictionaryUtils.toMap(configService.getDictionaryList(Constants.DICT_NON_VEHICLE_TYPE), locale);
        Map<Object, Object> dictMap2 = DictionaryUtils.toMap(configService.getDictionaryList(Constants.DICT_CAR_COLOR), locale);
        for (NonVehicleRecord record : recordList) {
            record.setVehicleTypeName(StringUtil.convertToString(dictMap1.get(StringUtil.convertToString(record.getVehicleType()))));
            if (!StringUtil.isBlank(record.getPictureUrl())) {
                record.setPictureUrl(caseLibraryCommonService.getImageUrl(centerIp, record.getPictureUrl(), subossHttpPort, request));
            }
            if (!StringUtil.isBlank(record.getVehicleImageUrl())) {
                record.setVehicleImageUrl(caseLibraryCommonService.getImageUrl(centerIp, record.getVehicleImageUrl(), subossHttpPort, request));
            }
            if (!StringUtil.isBlank(record.getVideoUrl())) {
                // The stored video value is split into a list, and each entry is converted to a
                // URL.
                List<String> videoUrls = CaseUtil.convertImageUrls(CaseUtil.transTOList(record.getVideoUrl()), centerIp, subossHttpPort, null, request);
                record.setVideoUrls(videoUrls);
            }
            // A record with no faces gets null here, whereas its video infos default to an empty
            // list.
            record.setNonVehicleFaces(faceMap.get(record.getId()));
            record.setVehicleColorName(StringUtil.convertToString(dictMap2.get(StringUtil.convertToString(record.getVehicleColor()))));
            record.setVideoInfos(collect.getOrDefault(record.getId(), new ArrayList<FileInfo>()));
        }
        return recordList;
    }

    @Override
    public List<CaseRecordFile> delRecordForUpdateCase(Case cause, TokenInfo tokenInfo, List<CaseLog> caseLogs) {
        List<CaseRecordFile> updateFiles = new ArrayList<>();
        Map<Integer, List<Long>> delRecordMap = cause.getDelRecordIdMap();
        if (delRecordMap != null && delRecordMap.size() > 0) {
            List<Long> recordIds = delRecordMap.get(0);
            if (!CollectionUtils.isEmpty(recordIds)) {
                caseRecordMapper.batchDelRecordById(recordIds, CaseEnum.ADM_CASE_NONVEHICLE_RECORD.getTableName());
                updateFiles.addAll(CaseUtil.getCaseRecordFile(cause.getId(), recordIds, 0));

                // The faces must be queried before they are deleted, because their ids are needed
                // afterwards to build the face file entries.
                List<NonVehicleFace> noVehicleFaceList = caseRecordMapper.queryNonVehicleFaceList(recordIds);
                List<Long> faceIds = noVehicleFaceList.stream().map(NonVehicleFace::getId).collect(Collectors.toList());
                caseRecordMapper.batchDelNonVehicleFaces(recordIds);
                updateFiles.addAll(CaseUtil.getCaseRecordFile(cause.getId(), faceIds, 7));

                CaseLog caseLog = new CaseLog();
                caseLog.generateCaseLog(cause.getId(), tokenInfo.getUserName(), 6, CaseLogEnum.RECORD_TYPE_NOVEHICLE.getDec());
                caseLogs.add(caseLog);
            }
        }
        return updateFiles;
    }

}
