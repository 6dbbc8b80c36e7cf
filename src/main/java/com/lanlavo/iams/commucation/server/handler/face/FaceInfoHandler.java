/*
 * Turns face reports into stored detection and recognition records, raises alarms for matches, and
 * exposes code-conversion helpers for glasses and emotion values. put and putQueryFaces build one
 * detection record per report and one recognition record per similar face, then place them on
 * bounded in-memory queues. start submits four endless loops that take from those queues in
 * batches, fill channel names, drop already-stored event ids and write through the injected
 * services. Real-time reports use queues of 50000 and may raise alarms; query reports use queues
 * of 100000 and never alarm. The single instance comes from getInstance, which also starts the
 * loops.
 */
package com.lanlavo.iams.commucation.server.handler.face;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.lanlavo.commons.bean.AlarmPlanBaseInfo;
import com.lanlavo.commons.bean.PersonInfo;
import com.lanlavo.commons.enums.TrueFalse;
import com.lanlavo.commons.util.ChannelIdUtils;
import com.lanlavo.commons.util.DateUtil;
import com.lanlavo.commons.util.SpringContextUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.iams.biz.face.FaceRepositorySourceEnum;
import com.lanlavo.iams.biz.face.bean.FaceDetectionRecord;
import com.lanlavo.iams.biz.face.bean.FaceRecognitionRecord;
import com.lanlavo.iams.biz.face.bean.FaceReportBean;
import com.lanlavo.iams.biz.face.bean.FaceReportPersonBean;
import com.lanlavo.iams.biz.face.service.FaceDetectionService;
import com.lanlavo.iams.biz.face.service.FaceFeatureService;
import com.lanlavo.iams.biz.face.service.FaceRecognitionService;
import com.lanlavo.iams.biz.property.service.AlarmPlanPropertyService;
import com.lanlavo.iams.biz.property.service.ChannelPropertyService;
import com.lanlavo.iams.biz.videoAnalyse.service.impl.StatisticsService;
import com.lanlavo.common.cache.redis.BaseCache;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.iams.common.notify.bean.alarm.AlarmMessage;
import com.lanlavo.iams.common.notify.bean.alarm.AlarmMessageFaceRecord;
import com.lanlavo.iams.common.notify.producer.AlarmMessageProducer;
import com.lanlavo.iams.commucation.server.handler.PicturePathHandler;
import com.lanlavo.iams.commucation.server.handler.RecordPathHandler;
import com.lanlavo.iams.commucation.server.handler.videoAnalyse.EventIdHandler;
import com.lanlavo.iams.commucation.server.producer.PluginIamsEventProducer;
import com.lanlavo.iams.configuration.threadpool.ThreadPoolUtils;
import com.lanlavo.admin.common.constants.device.UnitType;
import com.lanlavo.iams.constant.enums.AlarmTypeEnum;
import com.lanlavo.commons.enums.CacheNameEnum;
import com.lanlavo.iams.util.DateTimeFormatUtil;
import com.lanlavo.iams.util.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;

public class FaceInfoHandler {

    private static final EnhancedLogger logger = EnhancedLogger.getServiceLogger();

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before the constructor and field initialisation are visible.
     */
    private static volatile FaceInfoHandler handler = null;

    /**
     * db caching
     */
    private static final int queueSize = 50000;
    /**
     * Capacity of the two query queues; addQueryQueue compares against this same value, so both
     * must stay equal or its eviction check stops matching the real capacity.
     */
    private static final int querySize = 100000;

    /**
     * 解析人脸检测
     */
    private final BlockingQueue<FaceDetectionRecord> detectionQueue = new LinkedBlockingQueue<>(queueSize);

    /**
     * 解析人脸query检测
     */
    private final BlockingQueue<FaceDetectionRecord> queryDetectionQueue = new LinkedBlockingQueue<>(querySize);

    /**
     * 人脸比对
     */
    private final BlockingQueue<FaceRecognitionRecord> recognitionQueue = new LinkedBlockingQueue<>(queueSize);

    /**
     * 人脸query比对
     */
    private final BlockingQueue<FaceRecognitionRecord> queryRecognitionQueue = new LinkedBlockingQueue<>(querySize);

    private final AlarmMessageProducer alarmMessageSender;

    private final FaceDetectionService faceDetectionService;

    private final FaceRecognitionService faceRecognitionService;

    private final FaceFeatureService faceFeatureService;

    private final ChannelPropertyService channelPropertyService;

    private final AlarmPlanPropertyService alarmPlanPropertyService;

    private final StatisticsService statisticsService;

    private final PluginIamsEventProducer pluginIamsEventProducer;

    {
        // The instance initializer runs on construction, so the Spring context must already hold
        // all these beans when getInstance is first called.
        alarmMessageSender = SpringContextUtils.getBean(AlarmMessageProducer.class);
        faceDetectionService = SpringContextUtils.getBean(FaceDetectionService.class);
        faceRecognitionService = SpringContextUtils.getBean(FaceRecognitionService.class);
        faceFeatureService = SpringContextUtils.getBean(FaceFeatureService.class);
        channelPropertyService = SpringContextUtils.getBean(ChannelPropertyService.class);
        alarmPlanPropertyService = SpringContextUtils.getBean(AlarmPlanPropertyService.class);
        statisticsService = SpringContextUtils.getBean(StatisticsService.class);
        pluginIamsEventProducer = SpringContextUtils.getBean(PluginIamsEventProducer.class);
    }

    /**
     * Lazily creates the singleton and calls start inside the lock, so the four consumer loops are
     * submitted once per instance.
     */
    public static FaceInfoHandler getInstance() {
        if (null == handler) {
            synchronized (FaceInfoHandler.class) {
                if (null == handler) {
                    handler = new FaceInfoHandler();
                    handler.start();
                }
            }
        }
        return handler;
    }

    private FaceInfoHandler() {
    }

    /**
     * 启动
     */
    public void start() {
        // 实时人脸比对
        ThreadPoolUtils.FACE_EVENT_DB_THREAD_POOL.submit(() -> {
            while (true) {
                List<FaceDetectionRecord> list = new ArrayList<>();
                try {
                    // take blocks until one record arrives, then drainTo adds up to 500 more
                    // without blocking, so a batch holds 1 to 501 records.
                    FaceDetectionRecord faceDetectionRecord = detectionQueue.take();
                    list.add(faceDetectionRecord);
                    detectionQueue.drainTo(list, 500);
                    // Channel names are filled before deduplication and insertion, so stored rows
                    // carry the name looked up at write time.
                    this.setChannelName2Detect(list);
                    // 防止重复入库
                    EventIdHandler.getInstance().removeDuplicateData(faceDetectionService::queryExistEventId, list);
                    // The list can come back empty after deduplication, in which case all three
                    // writes are skipped. When it is not empty, the detection rows are inserted
                    // before the features and statistics are saved from the same list.
                    if (!list.isEmpty()) {
                        // 人脸
                        faceDetectionService.batchInsert(list);
                        // 人脸特征
                        faceFeatureService.batchSave(list);
                        // 大数据对接
                        statisticsService.batchSaveFace(list);
                    }
                } catch (Exception e) {
                    logger.error("update database recognition failed: ", e);

                }
                try {
                    // The one-second pause caps this loop at about 501 records per second. Faster
                    // input piles up until addQueue starts evicting the oldest entries at 50000.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    logger.error(e.getMessage(), e);
                }

            }
        });
        ThreadPoolUtils.FACE_EVENT_DB_THREAD_POOL.submit(() -> {
            while (true) {
                List<FaceRecognitionRecord> list = new ArrayList<>();
                try {
                    // 人脸检测与库匹配结果
                    FaceRecognitionRecord firstRecognition = recognitionQueue.take();
                    list.add(firstRecognition);
                    recognitionQueue.drainTo(list, 500);
                    this.setChannelName2Recog(list);
                    // 防止重复入库
                    EventIdHandler.getInstance().removeDuplicateData(faceRecognitionService::queryExistEventId, list);
                    if (!list.isEmpty()) {
                        // 人脸比对
                        faceRecognitionService.batchInsert(list);
                        // 识别信息，供给其他系统使用
                        pluginIamsEventProducer.batchSendFaceSurveyInfos(list);
                    }
                } catch (Exception e) {
                    logger.error("update database recognition failed.", e);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        });


        // 文件比对、布控检测
        ThreadPoolUtils.FACE_EVENT_DB_QUERY_THREAD_POOL.submit(() -> {
            // After the first batch, the loop keeps draining 500 at a time while more than 500
            // remain. For example, with 1300 queued: the first batch takes 501, leaving 799; the
            // inner loop takes 500, leaving 299; the outer loop then takes the remaining 299 on
            // its next pass.
            while (true) {
                List<FaceDetectionRecord> list = new ArrayList<>();
                try {
                    FaceDetectionRecord faceDetectionRecord = queryDetectionQueue.take();
                    list.add(faceDetectionRecord);
                    queryDetectionQueue.drainTo(list, 500);
                    this.setChannelName2Detect(list);
                    // 防止重复入库
                    EventIdHandler.getInstance().removeDuplicateData(faceDetectionService::queryExistEventId, list);
                    if (!list.isEmpty()) {
                        // 人脸
                        faceDetectionService.batchInsert(list);
                        // 人脸特征
                        faceFeatureService.batchSave(list);
                        // 大数据对接
                        statisticsService.batchSaveFace(list);
                    }
                    // 500条进行一批次处理
                    while (queryDetectionQueue.size() > 500) {
                        list = new ArrayList<>();
                        queryDetectionQueue.drainTo(list, 500);
                        this.setChannelName2Detect(list);
                        // 防止重复入库
                        EventIdHandler.getInstance().removeDuplicateData(faceDetectionService::queryExistEventId, list);
                        if (!list.isEmpty()) {
                            // 人脸
                            faceDetectionService.batchInsert(list);
                            // 人脸特征
                            faceFeatureService.batchSave(list);
                            // 大数据对接
                            statisticsService.batchSaveFace(list);
                        }
                    }
                } catch (Exception e) {
                    logger.error("update database query recognition failed: ", e);
                }
            }
        });

        ThreadPoolUtils.FACE_EVENT_DB_QUERY_THREAD_POOL.submit(() -> {
            // Query recognitions follow the same backlog pattern but are only inserted, with no
            // downstream producer call.
            while (true) {
                List<FaceRecognitionRecord> list = new ArrayList<>();
                try {
                    // 人脸检测与库匹配结果
                    FaceRecognitionRecord firstRecognition = queryRecognitionQueue.take();
                    list.add(firstRecognition);
                    queryRecognitionQueue.drainTo(list, 500);
                    this.setChannelName2Recog(list);
                    // 防止重复入库
                    EventIdHandler.getInstance().removeDuplicateData(faceRecognitionService::queryExistEventId, list);
                    if (!list.isEmpty()) {
                        // 人脸比对
                        faceRecognitionService.batchInsert(list);
                    }
                    // 500条进行一批次处理
                    while (queryRecognitionQueue.size() > 500) {
                        list = new ArrayList<>();
                        queryRecognitionQueue.drainTo(list, 500);
                        this.setChannelName2Recog(list);
                        // 防止重复入库
                        EventIdHandler.getInstance().removeDuplicateData(faceRecognitionService::queryExistEventId, list);
                        if (!list.isEmpty()) {
                            // 人脸比对
                            faceRecognitionService.batchInsert(list);

                        }
                    }
                } catch (Exception e) {
                    logger.error("update database query recognition failed.", e);
                }
            }
        });
    }


    /**
     * Builds the detection and recognition records for one real-time report and returns the codes
     * of the alarms it raised. An entry is null when createAlarm rejected the channel id.
     */
    public List<String> put(FaceReportBean data) {
        String uuid = generateUuid();
        List<String> alarmCodes = new ArrayList<>();
        FaceDetectionRecord faceDetectionRecord = new FaceDetectionRecord();
        faceDetectionRecord.convert(data);
        logger.debug("faceDetectionRecord:" + JSONObject.toJSONString(faceDetectionRecord));
        FaceRecognitionRecord maxSim = null;
        // A UUID is generated on every call but used only when the report carries no code of its
        // own.
        if (StringUtil.isEmpty(data.getCode())) {
            faceDetectionRecord.setCode(uuid);
        }
        List<FaceReportPersonBean> person = data.getSimilarFaces();
        // The similar-faces list must not be null. An empty list yields no recognitions and a
        // detection record with no person set.
        for (FaceReportPersonBean faceReportPersonBean : person) {
            FaceRecognitionRecord recognition = new FaceRecognitionRecord();
            // Shared fields are copied from the detection record first, so convert then overrides
            // them with the matched person's data.
            BeanUtils.copyProperties(faceDetectionRecord, recognition);
            recognition.convert(faceReportPersonBean);
            recognition.setLatitude(StringUtil.convertToString(data.getLatitude()));
            recognition.setLongitude(StringUtil.convertToString(data.getLongitude()));
            logger.debug("after repositoryId:" + recognition.getRepositoryId() + ", and source is:" + recognition.getRepositorySource());
            // Only matches with a repository id can raise alarms or be queued. Matches without one
            // still take part in the best-match choice below.
            if (recognition.getRepositoryId() != null) {
                // 判断是否生成报警
                long repositoryAlarmType;
                String nodeCode;
                // The alarm type is the base type plus the repository id: with base B and
                // repository 7 it is B+7. Mobile devices use the device part of the channel id as
                // the plan node, while others use the full channel id.
                if (DeviceInfoUtil.isMobileDevice(recognition.getDeviceCode())) {
                    repositoryAlarmType = AlarmTypeEnum.ALARM_FACE_PERSON_MOBILE_TYPE_START.getType() + recognition.getRepositoryId();
                    nodeCode = ChannelIdUtils.getDeviceCode(data.getChannelId());
                } else {
                    repositoryAlarmType = AlarmTypeEnum.ALARM_FACE_REPOSITORY_MATCHED.getType() + recognition.getRepositoryId();
                    nodeCode = data.getChannelId();
                }
                // Restored events never raise alarms, and other events raise one only when an
                // alarm plan exists for this type and node.
                if (!Boolean.TRUE.equals(data.getRestoreEvent()) && this.isPushAlarm(repositoryAlarmType, recognition.getRepositoryId(), nodeCode)) {
                    // push alarm message
                    String repositoryAlarmCode = createAlarm(data, repositoryAlarmType, recognition, faceReportPersonBean.getTel());
                    recognition.setAlarmCode(repositoryAlarmCode);
                    alarmCodes.add(repositoryAlarmCode);
                }
                // 用于发送识别信息给其他系统使用
                if (FaceRepositorySourceEnum.PLATFORM.getSource().equals(recognition.getRepositorySource())) {
                    addQueue(this.recognitionQueue, recognition, "recognitionQueue");
                }
            }
            // Keeps the match with the highest whole-number similarity, and ties keep the earlier
            // one. For example, 85.9 and 85.2 both compare as 85, so the first stays.
            if (maxSim == null) {
                maxSim = recognition;
            } else {
                if (maxSim.getSimilarity().intValue() < recognition.getSimilarity().intValue()) {
                    maxSim = recognition;
                }
            }
        }
        // update detection
        if (maxSim != null) {
            String personId = maxSim.getPersonId();
            faceDetectionRecord.setPersonId(personId);
            faceDetectionRecord.setPersonSimilarity(maxSim.getSimilarity());
        }
        // The detection record is queued after its recognitions, and when the queue is full the
        // oldest entry is dropped.
        addQueue(this.detectionQueue, faceDetectionRecord, "detectionQueue");
        return alarmCodes;
    }


    /**
     * Batch counterpart of put for query reports. It raises no alarms, sets no coordinates, clears
     * the task key on recognitions and uses the larger query queues. A null or empty list does
     * nothing.
     */
    public void putQueryFaces(List<FaceReportBean> datas) {
        if (!CollectionUtils.isEmpty(datas)) {
            for (FaceReportBean data : datas) {
                String uuid = generateUuid();
                FaceDetectionRecord faceDetectionRecord = new FaceDetectionRecord();
                faceDetectionRecord.convert(data);
                logger.debug("faceDetectionRecord:" + JSONObject.toJSONString(faceDetectionRecord));
                FaceRecognitionRecord maxSim = null;
                if (StringUtil.isEmpty(data.getCode())) {
                    faceDetectionRecord.setCode(uuid);
                }
                List<FaceReportPersonBean> person = data.getSimilarFaces();
                for (FaceReportPersonBean faceReportPersonBean : person) {
                    FaceRecognitionRecord recognition = new FaceRecognitionRecord();
                    BeanUtils.copyProperties(faceDetectionRecord, recognition);
                    recognition.convert(faceReportPersonBean);
                    // Recognition rows from queries are stored without a task key, while the
                    // detection row keeps whatever convert set.
                    recognition.setTaskKey(null);
                    logger.debug("after repositoryId:" + recognition.getRepositoryId() + ", and source is:" + recognition.getRepositorySource());
                    if (recognition.getRepositoryId() != null) {
                        if (FaceRepositorySourceEnum.PLATFORM.getSource().equals(recognition.getRepositorySource())) {
                            addQueryQueue(this.queryRecognitionQueue, recognition, "queryRecognitionQueue");
                        }
                    }
                    if (maxSim == null) {
                        maxSim = recognition;
                    } else {
                        if (maxSim.getSimilarity().intValue() < recognition.getSimilarity().intValue()) {
                            maxSim = recognition;
                        }
                    }
                }
                // update detection
                if (maxSim != null) {
                    String personId = maxSim.getPersonId();
                    faceDetectionRecord.setPersonId(personId);
                    faceDetectionRecord.setPersonSimilarity(maxSim.getSimilarity());
                }
                addQueryQueue(this.queryDetectionQueue, faceDetectionRecord, "queryDetectionQueue");
            }

        }
    }

    /**
     * 判断是否生成报警
     *
     * @param repositoryAlarmType alarm type
     * @param repositoryId        id
     * @param nodeCode            channel id or device id
     * @return true or false
     */
    public boolean isPushAlarm(long repositoryAlarmType, Long repositoryId, String nodeCode) {
        // A null or zero repository id never alarms. Otherwise an alarm is due exactly when at
        // least one plan is found for the type, passed as its decimal string, and the node.
        if (null == repositoryId || 0 == repositoryId) {
            return false;
        }
        List<AlarmPlanBaseInfo> planBaseInfos = alarmPlanPropertyService.findAlarmPlanBaseInfoByAlarmType(repositoryAlarmType + "", nodeCode);
        return CollectionUtils.isNotEmpty(planBaseInfos);
    }

    /**
     * generate alarm code, {uuid}
     *
     * @return alarm code
     */
    private String createAlarmCode() {
        // A 32-character hex UUID wrapped in braces, giving 34 characters.
        return "{" + generateUuid() + "}";
    }


    /**
     * create alarm
     *
     * @param data            alarm message
     * @param alarmType       alarm type
     * @param recognitionBean recognition record
     * @param tel             person phone number
     * @return alarm code, or null if the channel id is invalid
     */
    private String createAlarm(FaceReportBean data, long alarmType, FaceRecognitionRecord recognitionBean, String tel) {
        // Returns null without sending anything when the report's channel id is not a channel id.
        String channelId = data.getChannelId();
        // 非通道设备ID，不做处理
        if (!ChannelIdUtils.isChannelId(channelId)) {
            return null;
        }
        String alarmCode = createAlarmCode();
        // The id is split on a literal '$'. Part 0 becomes the device code and part 3 the channel
        // sequence, so "a$b$c$d" gives device "a" and sequence "d". Fewer than four parts would
        // throw ArrayIndexOutOfBoundsException.
        String[] channelIds = channelId.split("\\$");
        // deal with data
        String pictureUrl = data.getPictureUrl();
        String alarmPictureUrlTmp = "";
        // Keeps the text after the last '@', so "x@y@z" gives "z". Without an '@' the alarm
        // picture stays empty.
        if (StringUtils.isNotBlank(pictureUrl) && pictureUrl.contains("@")) {
            alarmPictureUrlTmp = pictureUrl.substring(pictureUrl.lastIndexOf("@") + 1);
        }
        AlarmMessageFaceRecord record = new AlarmMessageFaceRecord();
        record.setTel(tel);
        record.setPersonId(recognitionBean.getPersonId());
        record.setPersonName(recognitionBean.getPersonName());
        record.setPersonTypeId(recognitionBean.getPersonTypeId() == null ? ""
                : (recognitionBean.getPersonTypeId() + ""));
        record.setPersonTypeName(recognitionBean.getPersonTypeName());
        record.setRepositoryId(
                recognitionBean.getRepositoryId() == null ? "" : (recognitionBean.getRepositoryId() + ""));
        record.setRepositoryName(recognitionBean.getRepositoryName());
        record.setGender(StringUtil.convertToString(recognitionBean.getGender()));
        record.setBirthday(recognitionBean.getBirthday() == null ? ""
                : DateUtil.convertDate2String(recognitionBean.getBirthday(), DateUtil.DEFAULT_DATE_FORMAT));
        record.setNationality(recognitionBean.getNationality());
        record.setSimilarity(StringUtil.convertToString(recognitionBean.getSimilarity()));
        // The capture image path goes through RecordPathHandler when it reports work to do,
        // otherwise through the per-device multi-picture handling.
        if (RecordPathHandler.needDeal()) {
            record.setCaptureFaceImageUrl(RecordPathHandler.handlerPath(recognitionBean.getFaceImageUrl(), null));
        } else {
            record.setCaptureFaceImageUrl(
                    PicturePathHandler.handleMultiPicturePath(recognitionBean.getDeviceCode(), recognitionBean.getFaceImageUrl(), null));
        }
        // The enrolled person's picture is looked up in the shared cache by person id. With no
        // cached entry, the person face URL is left unset.
        if (!StringUtils.isBlank(recognitionBean.getPersonId())) {
            BaseCache baseCache = SpringContextUtils.getBean(BaseCache.class);
            PersonInfo person = baseCache.hashGet(CacheNameEnum.ACCESS_PERSONID_PERSON_INFO.getName(), recognitionBean.getPersonId(), PersonInfo.class);
            if (Objects.nonNull(person)) {
                String personFaceImageUrl = PicturePathHandler.handleAccessPersonHeadPicPath(null, person.getPersonPic());
                record.setPersonFaceImageUrl(personFaceImageUrl);
            }
        }
        // The message carries the new alarm code, an active alarm state and the report's begin
        // time, and is sent as one JSON string.
        AlarmMessage message = new AlarmMessage();
        message.setChannelSeq(channelIds[3]);
        message.setAlarmCode(alarmCode);
        message.setDeviceCode(channelIds[0]);
        message.setAlarmPicture(alarmPictureUrlTmp);
        message.setAlarmType("" + alarmType);
        message.setAlarmStat(TrueFalse.TRUE.getIntCode());
        message.setAlarmDate(data.getBeginTime());
        message.setFaceRecognitionInfo(record);
        alarmMessageSender.sendMsg(JSON.toJSONString(message));
        return alarmCode;
    }


    /**
     * description:push a piece of data to the list with the defined size of list,if the list reaches its maximum,then throw the earliest data in it.
     *
     * @param queue
     * @param object
     * @param logKeyWord
     * @param <T>
     */
    private <T> void addQueue(BlockingQueue<T> queue, T object, String logKeyWord) {
        // offer never blocks. When the queue is full, the head (the oldest record) is removed and
        // the offer retried until it succeeds, so producers never wait but old records are lost.
        while (!queue.offer(object)) {
            queue.poll();
            logger.info(String.format("%s queue is full, throw data", logKeyWord));
        }
    }

    /**
     * description:push a piece of data to the list with the defined size of list,if the list reaches its maximum,then throw the earliest data in it.
     *
     * @param queue
     * @param object
     * @param logKeyWord
     * @param <T>
     */
    private <T> void addQueryQueue(BlockingQueue<T> queue, T object, String logKeyWord) {
        // Drops one oldest entry once the size reaches capacity, then adds. Unlike offer, add
        // throws IllegalStateException if there is still no room.
        if (queue.size() >= querySize) {
            queue.poll();
            logger.info(String.format("%s queue is full, throw data", logKeyWord));
        }
        queue.add(object);
    }


    private static String generateUuid() {
        // Random UUID with hyphens removed, giving 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }


    /**
     * Codes are checked in the fixed order 1, 10, 14, so [14, 1] gives "1". No listed code gives
     * "".
     */
    public String convertGlasses(List<Integer> feature) {
        if (feature.contains(1)) {
            return "1";
        } else if (feature.contains(10)) {
            return "0";
        } else if (feature.contains(14)) {
            return "2";
        }
        return "";
    }

    /**
     * The glass value wins whenever it is non-null. An unmapped value such as 5 returns "" without
     * looking at the feature list, which is only checked when glass is null.
     */
    public String convertGlasses(Integer glass, List<Integer> feature) {
        if (glass != null) {
            if (glass == 1) {
                return "0";
            } else if (glass == 2) {
                return "1";
            } else if (glass == 0) {
                return "";
            } else if (glass == 3) {
                return "2";
            } else if (glass == 4) {
                return "3";
            }
        } else if (CollectionUtils.isNotEmpty(feature)) {
            if (feature.contains(1)) {
                return "1";
            } else if (feature.contains(10)) {
                return "0";
            } else if (feature.contains(14)) {
                return "2";
            }
        }
        return "";
    }


    /**
     * Same shape as convertGlasses(Integer, List), except that glass values 1 and 2 map to the
     * opposite outputs.
     */
    public String convertHumGlasses(Integer glass, List<Integer> feature) {
        if (glass != null) {
            if (glass == 2) {
                return "0";
            } else if (glass == 1) {
                return "1";
            } else if (glass == 0) {
                return "";
            } else if (glass == 3) {
                return "2";
            } else if (glass == 4) {
                return "3";
            }
        } else if (CollectionUtils.isNotEmpty(feature)) {
            if (feature.contains(1)) {
                return "1";
            } else if (feature.contains(10)) {
                return "0";
            } else if (feature.contains(14)) {
                return "2";
            }
        }
        return "";
    }


    /**
     * Single-feature form: glass is checked first, and the feature applies only when glass is
     * null. Unmapped values give "".
     */
    public String convertGlasses(Integer glass, Integer feature) {
        if (glass != null) {
            if (glass == 1) {
                return "0";
            } else if (glass == 2) {
                return "1";
            } else if (glass == 0) {
                return "";
            } else if (glass == 3) {
                return "2";
            } else if (glass == 4) {
                return "3";
            }
        } else if (feature != null) {
            if (feature == 1) {
                return "1";
            } else if (feature == 10) {
                return "0";
            } else if (feature == 14) {
                return "2";
            }
        }
        return "";
    }

    /**
     * Same as convertGlasses(Integer, Integer), except that glass values 1 and 2 map to the
     * opposite outputs.
     */
    public String convertGlasses2(Integer glass, Integer feature) {
        if (glass != null) {
            if (glass == 2) {
                return "0";
            } else if (glass == 1) {
                return "1";
            } else if (glass == 0) {
                return "";
            } else if (glass == 3) {
                return "2";
            } else if (glass == 4) {
                return "3";
            }
        } else if (feature != null) {
            if (feature == 1) {
                return "1";
            } else if (feature == 10) {
                return "0";
            } else if (feature == 14) {
                return "2";
            }
        }
        return "";
    }


    /**
     * Indexes 0 and 2 both give "0" and indexes 3 and 4 both give "2". Any other index gives "-1"
     * rather than "".
     */
    public String convertGlasses(int index) {
        if (index == 0) {
            return "0";
        } else if (index == 1) {
            return "1";
        } else if (index == 2) {
            return "0";
        } else if (index == 3) {
            return "2";
        } else if (index == 4) {
            return "2";
        }
        return "-1";
    }


    /**
     * The first code found in the fixed check order decides the result, so [5, 3] gives "1"
     * because 3 is checked before 5. A null or empty list, or codes 1 and 10 alone, give "".
     */
    public String convertEmotion(List<Integer> feature) {
        if (CollectionUtils.isNotEmpty(feature)) {
            if (feature.contains(2)) { //CALM
                return "0";
            } else if (feature.contains(3)) { //Happy
                return "1";
            } else if (feature.contains(4)) { //ANGRY
                return "2";
            } else if (feature.contains(5)) { //SAD
                return "3";
            } else if (feature.contains(6)) { //CONFUSED
                return "4";
            } else if (feature.contains(7)) { //DISGUISED
                return "5";
            } else if (feature.contains(8)) { //ANXIOUS
                return "6";
            } else if (feature.contains(9)) {//TRANQUIL
                return "7";
            } else if (feature.contains(11)) {//SURPRISED
                return "8";
            } else if (feature.contains(12)) {//SHY
                return "9";
            } else if (feature.contains(13)) {//SPIRITLESS
                return "10";
            }
        }
        return "";
    }

    /**
     * Single-value form of the list variant with the same mapping. Values outside it, including 1
     * and 10, give "".
     */
    public String convertEmotion(int emotion) {
        if (emotion == 2) { //CALM
            return "0";
        } else if (emotion == 3) { //Happy
            return "1";
        } else if (emotion == 4) { //ANGRY
            return "2";
        } else if (emotion == 5) { //SAD
            return "3";
        } else if (emotion == 6) { //CONFUSED
            return "4";
        } else if (emotion == 7) { //DISGUISED
            return "5";
        } else if (emotion == 8) { //ANXIOUS
            return "6";
        } else if (emotion == 9) {//TRANQUIL
            return "7";
        } else if (emotion == 11) {//SURPRISED
            return "8";
        } else if (emotion == 12) {//SHY
            return "9";
        } else if (emotion == 13) {//SPIRITLESS
            return "10";
        }
        return "";
    }


    /**
     * Collects the distinct non-blank channel ids and resolves all their names with one lookup.
     * Every record's name is reset to "" and then filled, and hour and day statistics times are
     * set from beginTime. If no record has a channel id, nothing is changed, not even the
     * statistics times.
     */
    private void setChannelName2Recog(List<FaceRecognitionRecord> list) {
        Set<String> channelIdSet = list.stream().filter(o -> StringUtils.isNotBlank(o.getChannelId())).map(FaceRecognitionRecord::getChannelId).collect(Collectors.toSet());
        if (!channelIdSet.isEmpty()) {
            Map<String, String> channelNameMap = this.channelPropertyService.getNamesByPrimaryKeys(channelIdSet, UnitType.Encoder);
            list.stream().forEach(o -> {
                o.setChannelName("");
                if (channelNameMap.containsKey(o.getChannelId())) {
                    o.setChannelName(channelNameMap.get(o.getChannelId()));
                }
                o.setStatTimeByHour(DateTimeFormatUtil.getTimeByHour(o.getBeginTime()));
                o.setStatTimeByDay(DateTimeFormatUtil.getTimeByDay(o.getBeginTime()));
            });
        }
    }

    /**
     * Same single-lookup name fill as for recognitions, but it sets no statistics times. A batch
     * with no channel ids is left unchanged.
     */
    private void setChannelName2Detect(List<FaceDetectionRecord> list) {
        Set<String> channelIdSet = list.stream().filter(o -> StringUtils.isNotBlank(o.getChannelId())).map(FaceDetectionRecord::getChannelId).collect(Collectors.toSet());
        if (!channelIdSet.isEmpty()) {
            Map<String, String> channelNameMap = this.channelPropertyService.getNamesByPrimaryKeys(channelIdSet, UnitType.Encoder);
            list.stream().forEach(o -> {
                o.setChannelName("");
                if (channelNameMap.containsKey(o.getChannelId())) {
                    o.setChannelName(channelNameMap.get(o.getChannelId()));
                }
            });
        }
    }
}
