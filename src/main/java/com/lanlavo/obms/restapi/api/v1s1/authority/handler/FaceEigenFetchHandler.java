/*
 * Turns stored face pictures into face eigen values by sending them to online access devices that
 * can import eigens, grouped by algorithm version, and saves the results through FaceEigenDao. Two
 * background loops started by init do the asynchronous work. processSend drains person ids queued
 * by send and fans them out to worker threads, which push their results onto the save queue
 * through add, and processSave drains that queue into batch inserts. fetchAndSaveFaceEigen is a
 * synchronous path that asks one device per version directly and saves before returning. init must
 * run before send, add or checkFetchTaskIsOver because it creates both queues, and FETCH_DONE is
 * static state the send loop shares with checkFetchTaskIsOver.
 */
package com.lanlavo.obms.restapi.api.v1s1.authority.handler;

import com.alibaba.fastjson2.TypeReference;
import com.lanlavo.common.constants.Constants;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.common.threadpool.ThreadPoolUtils;
import com.lanlavo.commons.util.StringUtil;
import com.lanlavo.admin.biz.device.constants.DeviceCapability;
import com.lanlavo.obms.config.common.CommonConfiguration;
import com.lanlavo.obms.device.domain.AccessDevice;
import com.lanlavo.obms.device.service.DeviceService;
import com.lanlavo.obms.interfaces.costants.ACDGMethod;
import com.lanlavo.obms.interfaces.request.accesscontrol.secondaccess.person.FaceDataParam;
import com.lanlavo.obms.interfaces.request.accesscontrol.secondaccess.person.FaceEigenParams;
import com.lanlavo.admin.commucation.server.response.base.GeneralJsonResponse;
import com.lanlavo.obms.interfaces.response.accesscontrol.FaceDataResponse;
import com.lanlavo.obms.interfaces.response.accesscontrol.FaceEigenResponse;
import com.lanlavo.obms.interfaces.util.InterfacesUtil;
import com.lanlavo.obms.restapi.api.v1s1.person.dao.FaceEigenDao;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceEigen;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FacePicture;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.service.PersonService;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class FaceEigenFetchHandler {

    private EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    /**
     * Number of attempts sendServiceRequest makes per batch before returning null; a failed reply
     * or any exception uses one attempt.
     */
    private static final int MAX_TRY_COUNT = 3;

    private static final int SEND_QUEUE_MAX_SIZE = 10000;

    /**
     * Person ids waiting for the send loop, bounded to SEND_QUEUE_MAX_SIZE and created only in
     * init.
     */
    private BlockingQueue<String> waitSendQueue;

    private static final int SAVE_QUEUE_MAX_SIZE = 10000;

    /**
     * Face eigens produced by worker tasks and waiting for the save loop, bounded to
     * SAVE_QUEUE_MAX_SIZE and created only in init.
     */
    protected BlockingQueue<FaceEigen> saveQueue;

    /**
     * Most person ids the send loop drains in one pass, which then form one sendRequest call.
     */
    private static final int BATCH_DEAL_SEND_ACDG_QUEUE_MAX_COUNT = 500;

    /**
     * Most eigens the save loop passes to one batchInsertOrUpdate call.
     */
    private static final int BATCH_SAVE_FACE_FEIGEN_QUEUE_MAX_COUNT = 200;

    /**
     * Face pictures per device request in the background path, so a worker with 250 pictures sends
     * batches of 100, 100 and 50.
     */
    private static final int BATCH_SEND_ACDG_FACE_COUNT = 100;

    /**
     * Timeout passed with each request in the background path; the synchronous path passes 1000
     * instead.
     */
    private static final int SEND_ACDG_REQUEST_TIMEOUT = 120000;

    /**
     * Written by the send loop and read by checkFetchTaskIsOver on another thread, so it is
     * volatile to make the loop's latest write visible. It starts true so an idle handler reports
     * finished.
     */
    private static volatile boolean FETCH_DONE = true;

    /**
     * Versions handled together per round, so 12 versions are processed as rounds of 5, 5 and 2,
     * and each round is awaited before the next one begins.
     */
    private static final int ALGORITHM_VERSION_BATCH_SIZE = 5;

    @Resource
    private PersonService personService;

    @Resource
    private DeviceService deviceService;

    @Resource
    private FaceEigenDao faceEigenDao;

    @Resource
    private CommonConfiguration commonConfiguration;

    public void init() {
        waitSendQueue = new LinkedBlockingQueue<>(SEND_QUEUE_MAX_SIZE);
        saveQueue = new LinkedBlockingQueue<>(SAVE_QUEUE_MAX_SIZE);
        logger.info("handle face eigen thread start.");
        // Neither loop ever returns, so each one holds a boss-pool thread for good.
        ThreadPoolUtils.FETCH_FACE_EIGEN_BOSS_POOL.submit(() -> {
            processSend();
        });
        ThreadPoolUtils.FETCH_FACE_EIGEN_BOSS_POOL.submit(() -> {
            processSave();
        });
        logger.info("handle face eigen thread running.");
    }

    /**
     * When the queue is full, the oldest id is dropped from the head before the new one is added,
     * so a burst of more than 10000 ids keeps the last 10000.
     */
    public void send(String personId) {
        if (waitSendQueue.size() >= SEND_QUEUE_MAX_SIZE) {
            waitSendQueue.poll();
            logger.info("fetch_face_eigen_pool waitSendQueue is full, throw data");
        }
        waitSendQueue.add(personId);
    }

    /**
     * Same drop-oldest rule as send, applied to results bound for the save loop; worker tasks call
     * it for each eigen they receive.
     */
    public void add(FaceEigen faceEigen) {
        if (saveQueue.size() >= SAVE_QUEUE_MAX_SIZE) {
            saveQueue.poll();
            logger.info("fetch_face_eigen_pool saveQueue is full, throw data");
        }
        saveQueue.add(faceEigen);
    }

    /**
     * Returns the saved eigens, or an empty list when there are no pictures, no online
     * eigen-capable device, or no device for targetVersion. Each version asks only the first
     * device in its list and sends the whole picture list in one request.
     */
    public List<FaceEigen> fetchAndSaveFaceEigen(List<FacePicture> facePictureList, String targetVersion) {
        if (CollectionUtils.isEmpty(facePictureList)) {
            return Collections.EMPTY_LIST;
        }
        // The device map is read once per call, so devices that go offline during the call are not
        // noticed.
        Map<String, List<String>> algorithmVersionAndOnlineDeviceCodesMap = getAlgorithmVersionAndOnlineDevicesMap();
        if (algorithmVersionAndOnlineDeviceCodesMap.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        // Synchronized because worker threads add to it concurrently in the all-versions branch.
        List<FaceEigen> saveFaceEigenList = Collections.synchronizedList(new ArrayList<>());
        try {
            if (!StringUtil.isEmpty(targetVersion)) {
                List<String> deviceCodeList = algorithmVersionAndOnlineDeviceCodesMap.get(targetVersion);
                if (CollectionUtils.isEmpty(deviceCodeList)) {
                    return Collections.EMPTY_LIST;
                }
                String deviceCode = deviceCodeList.get(0);
                // Runs on the calling thread, so a nonempty targetVersion blocks the caller for up
                // to three attempts.
                List<FaceEigen> resultFaceEigens = sendServiceRequest(deviceCode, targetVersion, facePictureList, 1000);
                if (CollectionUtils.isNotEmpty(resultFaceEigens)) {
                    saveFaceEigenList.addAll(resultFaceEigens);
                }
            } else {
                // Without a target version, every known version is asked, five at a time, each on
                // its own worker thread.
                List<List<String>> parVersionList = Lists.partition(new ArrayList<>(algorithmVersionAndOnlineDeviceCodesMap.keySet()), ALGORITHM_VERSION_BATCH_SIZE);
                for (List<String> versionList : parVersionList) {
                    Map<String, List<String>> splitAlgorithmVersionAndOnlineDeviceCodesMap = new HashMap<>();
                    for (String version : versionList) {
                        splitAlgorithmVersionAndOnlineDeviceCodesMap.put(version, algorithmVersionAndOnlineDeviceCodesMap.get(version));
                    }
                    // One count per version in the group; a version with no device counts down at
                    // once so the wait below is not held for it.
                    CountDownLatch countDownLatch = new CountDownLatch(splitAlgorithmVersionAndOnlineDeviceCodesMap.keySet().size());
                    for (Map.Entry<String, List<String>> entry : splitAlgorithmVersionAndOnlineDeviceCodesMap.entrySet()) {
                        String algorithmVersion = entry.getKey();
                        List<String> deviceCodeList = entry.getValue();
                        if (CollectionUtils.isEmpty(deviceCodeList)) {
                            countDownLatch.countDown();
                            continue;
                        }
                        String deviceCode = deviceCodeList.get(0);
                        ThreadPoolUtils.FETCH_FACE_EIGEN_WORKER_POOL.submit(() -> {
                            try {
                                List<FaceEigen> faceEigenList = sendServiceRequest(deviceCode, algorithmVersion, facePictureList, 1000);
                                if (CollectionUtils.isNotEmpty(faceEigenList)) {
                                    saveFaceEigenList.addAll(faceEigenList);
                                }
                            } catch (Exception e) {
                                logger.error(e);
                            } finally {
                                countDownLatch.countDown();
                            }
                        });
                    }
                    // The wait is capped at 3 seconds per group, so a task still running at that
                    // point is not awaited before moving on.
                    countDownLatch.await(3, TimeUnit.SECONDS);
                }
            }
        } catch (InterruptedException e) {
            logger.error(e);
        } catch (Exception e) {
            logger.error(e);
        }
        // Holding the list's own lock, which is the mutex Collections.synchronizedList uses, keeps
        // workers from adding while the list is checked and inserted.
        synchronized (saveFaceEigenList) {
            if (CollectionUtils.isNotEmpty(saveFaceEigenList)) {
                // 持久化发送成功的faceEigen
                faceEigenDao.batchInsertOrUpdate(saveFaceEigenList);
            }
        }
        return saveFaceEigenList;
    }

    /**
     * True only when no ids are queued and the send loop's last pass found the queue empty. While
     * a batch is being sent, and until the loop's next pass finds nothing, it returns false.
     */
    public boolean checkFetchTaskIsOver() {
        logger.info("fetch faceEigen waitSendQueue size: " + waitSendQueue.size());
        return waitSendQueue.isEmpty() && FETCH_DONE;
    }

    private void processSend() {
        while (true) {
            try {
                List<String> personIds = new ArrayList<>();
                // drainTo takes only what is queued right now, up to 500 ids, without waiting; an
                // empty result marks the loop idle.
                waitSendQueue.drainTo(personIds, BATCH_DEAL_SEND_ACDG_QUEUE_MAX_COUNT);
                if (CollectionUtils.isNotEmpty(personIds)) {
                    long start = System.currentTimeMillis();
                    // Set before the batch so checkFetchTaskIsOver cannot report done while the
                    // drained ids are out of the queue but not yet processed.
                    FETCH_DONE = false;
                    sendRequest(personIds);
                    infoWithTimeCost("fetch faceEigen, person size:" + personIds.size(), start);
                } else {
                    FETCH_DONE = true;
                }
            } catch (Exception e) {
                logger.error(e);
            } finally {
                try {
                    // The one-second pause follows every pass, busy or idle, so each pass handles
                    // at most 500 ids plus however long sendRequest takes.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }
    }

    private void processSave() {
        while (true) {
            try {
                List<FaceEigen> faceEigenList = new ArrayList<>();
                // Takes up to 200 queued eigens per pass; if the insert throws, the error is
                // logged and those eigens are not queued again.
                saveQueue.drainTo(faceEigenList, BATCH_SAVE_FACE_FEIGEN_QUEUE_MAX_COUNT);
                if (CollectionUtils.isNotEmpty(faceEigenList)) {
                    long start = System.currentTimeMillis();
                    // 持久化发送成功的faceEigen
                    faceEigenDao.batchInsertOrUpdate(faceEigenList);
                    infoWithTimeCost("save faceEigen, person size:" + faceEigenList.size(), start);
                }
            } catch (Exception e) {
                logger.error(e);
            } finally {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    logger.error(e);
                }
            }
        }
    }

    /**
     * Whole seconds by integer division, so 1999 ms logs 1 and anything under 1000 ms logs 0.
     */
    public void infoWithTimeCost(String msg, long start) {
        logger.info("{} Cost time: {} seconds.", msg, (System.currentTimeMillis() - start) / 1000);
    }

    /**
     * Loads the persons for the drained ids, then processes the online versions in rounds of five.
     * Each round waits inside fetchFaceEigen for its workers, so rounds run one after another.
     */
    private void sendRequest(List<String> personIds) {
        if (CollectionUtils.isEmpty(personIds)) {
            return;
        }
        // 获取包含权限的人员信息
        List<Person> personList = personService.findPersonInfoByIdsWithAuthority(personIds, 1, null, false);
        // Ids that match no person give an empty list and end the batch with nothing sent.
        if (CollectionUtils.isEmpty(personList)) {
            return;
        }
        logger.info(String.format("faceEigen batch person size: %s", personList.size()));
        Map<String, List<String>> algorithmVersionAndOnlineDeviceCodesMap = getAlgorithmVersionAndOnlineDevicesMap();
        if (algorithmVersionAndOnlineDeviceCodesMap.isEmpty()) {
            return;
        }
        logger.info(String.format("faceEigen algorithm algorithmAndDeviceMap: %s", algorithmVersionAndOnlineDeviceCodesMap));
        // The worker pool's core size is the concurrency budget that each round shares out among
        // its versions.
        int concurrentNum = ThreadPoolUtils.FETCH_FACE_EIGEN_WORKER_POOL.getCorePoolSize();
        List<List<String>> parVersionList = Lists.partition(new ArrayList<>(algorithmVersionAndOnlineDeviceCodesMap.keySet()), ALGORITHM_VERSION_BATCH_SIZE);
        for (List<String> versionList : parVersionList) {
            Map<String, List<String>> splitAlgorithmVersionAndOnlineDeviceCodesMap = new HashMap<>();
            for (String version : versionList) {
                splitAlgorithmVersionAndOnlineDeviceCodesMap.put(version, algorithmVersionAndOnlineDeviceCodesMap.get(version));
            }
            logger.info(String.format("faceEigen algorithm algorithm split start: %s", versionList));
            fetchFaceEigen(splitAlgorithmVersionAndOnlineDeviceCodesMap, concurrentNum, personList);
            logger.info(String.format("faceEigen algorithm algorithm split end: %s", versionList));
        }
    }

    /**
     * Splits the persons among the devices of each version, submits one task per part, then waits
     * on a latch for up to 60 minutes for the whole round.
     */
    private void fetchFaceEigen(Map<String, List<String>> algorithmVersionAndOnlineDeviceCodesMap, int concurrentNum, List<Person> personList) {
        logger.info(String.format("faceEigen algorithm algorithmAndDeviceMap split: %s", algorithmVersionAndOnlineDeviceCodesMap));
        Map<String, Integer> algorithmVersonAndDeviceNumMap = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : algorithmVersionAndOnlineDeviceCodesMap.entrySet()) {
            algorithmVersonAndDeviceNumMap.put(entry.getKey(), entry.getValue().size());
        }
        // How many tasks each version may run at once, taken from getAlgorithmAndConcurrentNumMap.
        Map<String, Integer> algorithmAndConcurrentNumMap = getAlgorithmAndConcurrentNumMap(algorithmVersonAndDeviceNumMap, concurrentNum);
        logger.info(String.format("faceEigen algorithm concurrentNumMap: %s", algorithmAndConcurrentNumMap));
        int totalConcurrent = algorithmAndConcurrentNumMap.values().stream().mapToInt(Integer::intValue).sum();
        int concurrentN = Math.min(concurrentNum, totalConcurrent);
        // Each version below counts this latch down by exactly its limit. Device-less slots, slots
        // without persons and slots the ceiling split left empty are released up front, and each
        // submitted task releases one slot when it ends.
        CountDownLatch doneSignal = new CountDownLatch(concurrentN);
        logger.info(String.format("faceEigen CountDownLatch concurrentN: %s", concurrentN));
        for (Map.Entry<String, List<String>> entry : algorithmVersionAndOnlineDeviceCodesMap.entrySet()) {
            String algorithmVersion = entry.getKey();
            List<String> deviceCodeList = entry.getValue();
            int deviceNum = deviceCodeList.size();
            int concurrentLimit = algorithmAndConcurrentNumMap.get(algorithmVersion);
            // The round-robin top-up can raise a limit above the device count, and those extra
            // slots have no device to run on; 2 devices with limit 3 release 1.
            if (deviceNum < concurrentLimit) {
                int suppleCount = concurrentLimit - deviceNum;
                // 补差
                for (int i = 0; i < suppleCount; i++) {
                    doneSignal.countDown();
                }
                logger.info(String.format("faceEigen CountDownLatch countDown supple: %s, %s, %s", algorithmVersion, Thread.currentThread().getName(), suppleCount));
            }
            // At most one part per device and per allowed slot. Both values are at least 1 here,
            // because each listed version has a device and every limit is at least 1, so the
            // divisions below never divide by zero.
            int splitNum = Math.min(deviceNum, concurrentLimit);
            // With fewer persons than slots, the unused slots are released; 2 persons and 4 slots
            // release 2 and send two one-person parts.
            if (splitNum > personList.size()) {
                int suppleCount = splitNum - personList.size();
                // 补差
                for (int i = 0; i < suppleCount; i++) {
                    doneSignal.countDown();
                }
                logger.info(String.format("faceEigen CountDownLatch countDown supple: %s, %s, %s", algorithmVersion, Thread.currentThread().getName(), suppleCount));
            }
            // Ceiling of persons divided by splitNum: 10 persons over 4 devices gives size 3 and
            // parts of 3, 3, 3 and 1.
            int splitSize;
            if (personList.size() % splitNum != 0) {
                splitSize = personList.size() / splitNum + 1;
            } else {
                splitSize = personList.size() / splitNum;
            }
            // With 9 persons over 4 slots, size 3 yields only 3 parts, and the loop below releases
            // the fourth slot.
            List<List<Person>> partitions = Lists.partition(personList, splitSize);
            // Planned partitions that the ceiling split did not produce are released here.
            for (int i = partitions.size(); i < Math.min(splitNum, personList.size()); i++) {
                doneSignal.countDown();
            }
            for (int i = 0; i < partitions.size(); i++) {
                // Part i goes to the i-th device; parts never outnumber splitNum, which is at most
                // the device count, so the index stays in range.
                String deviceCode = deviceCodeList.get(i);
                List<Person> partitionPersons = partitions.get(i);
                // Each task flattens its persons' pictures, with persons without pictures adding
                // none. It sends them to its one device in batches of BATCH_SEND_ACDG_FACE_COUNT,
                // and its results go to the save queue rather than straight to the database.
                ThreadPoolUtils.FETCH_FACE_EIGEN_WORKER_POOL.submit(() -> {
                    try {
                        List<FacePicture> facePictureList = new ArrayList<>();
                        for (Person person : partitionPersons) {
                            if (CollectionUtils.isNotEmpty(person.getFacePictures())) {
                                facePictureList.addAll(person.getFacePictures());
                            }
                        }
                        List<List<FacePicture>> facePartitions = Lists.partition(facePictureList, BATCH_SEND_ACDG_FACE_COUNT);
                        for (List<FacePicture> facePar : facePartitions) {
                            // 返回发送成功的faceEigen
                            List<FaceEigen> faceEigenList = sendServiceRequest(deviceCode, algorithmVersion, facePar, SEND_ACDG_REQUEST_TIMEOUT);
                            if (CollectionUtils.isNotEmpty(faceEigenList)) {
                                // 加入保存队列
                                faceEigenList.forEach(e -> add(e));
                            }
                        }
                    } catch (Exception e) {
                        logger.error(e);
                    } finally {
                        // Counted down in finally so a failed task still releases its slot.
                        doneSignal.countDown();
                        logger.info(String.format("faceEigen CountDownLatch countDown: %s, %s", algorithmVersion, Thread.currentThread().getName()));
                    }
                });
            }
        }
        try {
            // Returns after 60 minutes even if tasks are still running; an interrupt is logged and
            // ends the round's wait early.
            doneSignal.await(60, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            logger.error(e);
        }
    }

    /**
     * 获取算法版本对应的并发数
     */
    private Map<String, Integer> getAlgorithmAndConcurrentNumMap(Map<String, Integer> algorithmVersionAndDeviceNumMap, int concurrentNum) {
        Map<String, Integer> algorithmAndConcurrentNumMap = new HashMap<>();
        List<String> versionList = new ArrayList<>();
        // 算法版本数量
        int algorithmNum = 0;
        // 设备总数量
        int totalDevice = 0;
        // 根据设备数量进行降序
        List<Map.Entry<String, Integer>> entryList = new ArrayList<>(algorithmVersionAndDeviceNumMap.entrySet());
        // Sorted by device count, most first, so the round-robin extras go to the largest versions
        // first.
        entryList.sort(Map.Entry.comparingByValue(Comparator.reverseOrder()));
        Map<String, Integer> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : entryList) {
            sortedMap.put(entry.getKey(), entry.getValue());
            versionList.add(entry.getKey());
            algorithmNum += 1;
            totalDevice += entry.getValue();
        }
        // When the devices fit within the budget, each version's limit is simply its device count.
        boolean exceedConcurrentNum = totalDevice > concurrentNum;
        if (exceedConcurrentNum) {
            // 设备数量超过并发数
            int totalCount = 0;
            for (Map.Entry<String, Integer> entry : sortedMap.entrySet()) {
                String algorithmVersion = entry.getKey();
                int deviceNum = entry.getValue();
                // 并发比例
                int percentCount = Math.max(deviceNum * concurrentNum / totalDevice, 1);
                totalCount += percentCount;
                algorithmAndConcurrentNumMap.put(algorithmVersion, percentCount);
            }
            // Floors can leave slots over: the example sums to 6, so 2 extras go round-robin from
            // the largest, giving A 4, B 3 and C 1. When the minimum of 1 pushes the sum past the
            // budget, no top-up happens.
            if (totalCount < concurrentNum) {
                // 比例相加小于并发数，均衡补差
                for (int i = 0; i < concurrentNum - totalCount; i++) {
                    int j = i % algorithmNum;
                    String version = versionList.get(j);
                    algorithmAndConcurrentNumMap.put(version, algorithmAndConcurrentNumMap.get(version) + 1);
                }
            }
        }else{
            // Here the limits equal the device counts, kept in descending order.
            algorithmAndConcurrentNumMap = sortedMap;
        }
        return algorithmAndConcurrentNumMap;
    }

    /**
     * 发送请求
     */
    private List<FaceEigen> sendServiceRequest(String deviceCode, String algorithmVersion,
                                               List<FacePicture> facePictureList, int timeout) {
        // Returns null for an empty batch, for a successful reply without params, or after
        // MAX_TRY_COUNT failed attempts. Otherwise it returns the eigens for the pictures the
        // device accepted, which may be an empty list.
        if (CollectionUtils.isEmpty(facePictureList)) {
            return null;
        }
        // Each picture becomes one face entry keyed by its person id, with a URL the device can
        // fetch from the center server.
        FaceEigenParams params = new FaceEigenParams();
        params.setDevId(deviceCode);
        List<FaceDataParam> faceData = new ArrayList<>();
        for (FacePicture facePicture : facePictureList) {
            FaceDataParam data = new FaceDataParam();
            data.setUserId(facePicture.getPersonId());
            data.setFaceUrl(constructFacePicUrl(facePicture.getFacePicture()));
            faceData.add(data);
        }
        params.setFaceData(faceData);
        List<FaceEigen> faceEigenList = new ArrayList<>();
        int tryCount = 1;
        while (tryCount <= MAX_TRY_COUNT) {
            try {
                long start = System.currentTimeMillis();
                GeneralJsonResponse<FaceEigenResponse> response =
                        InterfacesUtil.invokeFaceEigenServiceAndResolveResult(ACDGMethod.FACEINFOMANAGER_GETFACEEIGEN,
                                deviceCode, params, timeout,
                                new TypeReference<GeneralJsonResponse<FaceEigenResponse>>() {
                                });
                // Only a reply whose result flag is true ends the loop; a null or false reply and
                // any exception each use one attempt, with no pause between attempts.
                if (null != response && response.getResult()) {
                    logger.debug("fetch faceEigen[" + facePictureList.size() + "]costTime:" + (System.currentTimeMillis() - start) + " milliseconds.");
                    FaceEigenResponse responseData = response.getParams();
                    if (null == responseData) {
                        return null;
                    }
                    List<FaceDataResponse> faceDataList = responseData.getFaceData();
                    if (CollectionUtils.isNotEmpty(faceDataList)) {
                        for (FaceDataResponse resp : faceDataList) {
                            // Entries the device rejected are logged with their error code and
                            // left out, so one bad picture does not drop the rest of the batch.
                            if (resp.getResult()) {
                                FaceEigen faceEigen = new FaceEigen();
                                faceEigen.setPersonId(resp.getUserId());
                                // 本地地址
                                String facePath = resp.getFaceUrl().substring(
                                        resp.getFaceUrl().indexOf("upload"), resp.getFaceUrl().indexOf("?"));
                                // The stored path is the returned URL cut from its "upload"
                                // segment up to the "?" before the token. If either marker is
                                // missing, substring throws, and the catch below retries the whole
                                // batch.
                                faceEigen.setFacePicture(facePath);
                                faceEigen.setFaceAlgorithmVersion(algorithmVersion);
                                faceEigen.setFaceEigen(resp.getFaceEigen());
                                faceEigenList.add(faceEigen);
                            } else {
                                logger.error(String.format("fetch faceEigen error[%s], personId[%s]",
                                        resp.getErrorCode(), resp.getUserId()));
                            }
                        }
                    }
                    return faceEigenList;
                } else {
                    tryCount++;
                    logger.error("send to ACDG FaceInfoManager.getFaceEigen failed.");
                }
            } catch (Exception e) {
                tryCount++;
                logger.error("send to ACDG FaceInfoManager.getFaceEigen failed", e);
            }
        }
        return null;
    }

    /**
     * 获取在线设备算法版本信息
     */
    private Map<String, List<String>> getAlgorithmVersionAndOnlineDevicesMap() {
        // Groups online device codes by face algorithm version. Only devices with the
        // IMPORT_FACE_EIGEN capability, a nonempty version and online status 1 are kept, so every
        // version present has at least one code, and callers use its first code.
        Map<String, List<String>> algorithmVersionAndOnlineDeviceCodesMap = new HashMap<>();
        List<AccessDevice> accessDeviceList = deviceService.getAccessDevices();
        if (CollectionUtils.isNotEmpty(accessDeviceList)) {
            for (AccessDevice device : accessDeviceList) {
                // 过滤导入特征值的设备
                if (DeviceCapability.hasCapability(device.getDeviceCapability(), DeviceCapability.IMPORT_FACE_EIGEN)
                        && StringUtil.isNotEmpty(device.getFaceAlgorithmVersion())) {
                    String version = device.getFaceAlgorithmVersion();
                    if (StringUtil.isNotEmpty(version) && 1 == device.getOnlineStatus()) {
                        // putIfAbsent creates the list for a version's first device; later devices
                        // append to it in the order getAccessDevices returns them.
                        algorithmVersionAndOnlineDeviceCodesMap.putIfAbsent(version, new ArrayList<>());
                        algorithmVersionAndOnlineDeviceCodesMap.get(version).add(device.getDeviceCode());
                    }
                }
            }
        }
        return algorithmVersionAndOnlineDeviceCodesMap;
    }

    /**
     * 拼接人脸图片网络路径
     */
    private String constructFacePicUrl(String facePicPath) {
        String httpPath = "http://" + Constants.CENTER_IP + ":" + Constants.CENTER_TOMCAT_PORT + "/";
        String atToken = com.lanlavo.commons.constants.Constants.AT_TOKEN;
        return httpPath + facePicPath + "?token=" + atToken;
    }

}
