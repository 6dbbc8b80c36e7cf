// Stand-in for the access-control device gateway (ACDG) and the devices behind it, which take the authority
// requests (users with cards, fingerprints, palm veins, faces and unlocking passwords) and answer each one.
package com.lanlavo.obms.restapi.api.v1s1.authority.request;

import com.lanlavo.common.constants.IssueErrorCode;
import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.obms.interfaces.request.accesscontrol.publicpassword.PublicPasswordParam;
import com.lanlavo.obms.restapi.api.v1s1.authority.constant.AuthorityOperateType;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUser;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUserCard;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority1stUserFace;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUser;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserCard;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserFace;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserFingerPrint;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserHandPrint;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.Authority2ndUserInfo;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.AuthorityRequest;
import com.lanlavo.obms.restapi.api.v1s1.authority.param.AuthorityResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.springframework.stereotype.Component;

/**
 * Takes each authority request for a device, keeps it pending under its device and task (oldest first, until
 * the response handler removes it or it is older than PENDING_MILLIS), applies it to what the stand-in device
 * holds and answers it through the response listener: same device, task and method, one user per requested user
 * in the same order. A card number the device holds for another user fails with CARD_NO_REPEAT. A request that
 * must not reach the device (needIssueAcdg false) is answered without touching it; a second-protocol user then
 * fails with the code it was sent with.
 */
@Component
public class AuthorityRequestHandler {

    private static final long PENDING_MILLIS = 30 * 60 * 1000L;

    private final EnhancedLogger logger = EnhancedLogger.getOtherLogger();

    private final Map<String, Deque<Pending>> pendingRequests = new ConcurrentHashMap<>();

    private final List<AuthorityRequest<?>> receivedRequests = new CopyOnWriteArrayList<>();

    private final Map<String, Map<String, DeviceUser>> devices = new ConcurrentHashMap<>();

    private final Map<String, Integer> nextRecNos = new ConcurrentHashMap<>();

    private volatile Consumer<AuthorityResponse<?>> responseListener;

    /**
     * Where the answers go (the authority response handler's add).
     */
    public void setResponseListener(Consumer<AuthorityResponse<?>> responseListener) {
        this.responseListener = responseListener;
    }

    public void sendAcdgTask(AuthorityRequest<?> request) {
        receivedRequests.add(request);
        logger.info("authority request to " + request.getDevId() + ", taskId=" + request.getTaskId() + ", method="
                + request.getMethod().getMethod() + ", users=" + request.getUserList().size() + ", issue="
                + request.isNeedIssueAcdg());
        long now = System.currentTimeMillis();
        Deque<Pending> pending = pendingRequests.computeIfAbsent(key(request.getDevId(), request.getTaskId()),
                key -> new ArrayDeque<>());
        synchronized (pending) {
            pending.removeIf(entry -> now - entry.time > PENDING_MILLIS);
            pending.addLast(new Pending(request, now));
        }
        AuthorityResponse<Object> response = new AuthorityResponse<>();
        response.setDevId(request.getDevId());
        response.setTaskId(request.getTaskId());
        response.setMethod(request.getMethod().getMethod());
        List<Object> users = new ArrayList<>();
        synchronized (devices) {
            Map<String, DeviceUser> deviceUsers = devices.computeIfAbsent(request.getDevId(), key -> new HashMap<>());
            for (Object user : request.getUserList()) {
                if (user instanceof Authority1stUser) {
                    users.add(answer1st(request.getDevId(), deviceUsers, (Authority1stUser) user, request.isNeedIssueAcdg()));
                } else {
                    users.add(answer2nd(deviceUsers, (Authority2ndUser) user, request.isNeedIssueAcdg()));
                }
            }
        }
        response.setUserList(users);
        Consumer<AuthorityResponse<?>> listener = responseListener;
        if (listener != null) {
            listener.accept(response);
        }
    }

    @SuppressWarnings("unchecked")
    public AuthorityRequest<Authority1stUser> getWaitAcdgRespTaskWith1st(String devId, Long taskId) {
        return (AuthorityRequest<Authority1stUser>) peek(devId, taskId);
    }

    @SuppressWarnings("unchecked")
    public AuthorityRequest<Authority2ndUser> getWaitAcdgRespTaskWith2nd(String devId, Long taskId) {
        return (AuthorityRequest<Authority2ndUser>) peek(devId, taskId);
    }

    public AuthorityRequest<?> removeWaitAcdgRespTask(String devId, Long taskId) {
        Deque<Pending> pending = pendingRequests.get(key(devId, taskId));
        if (pending == null) {
            return null;
        }
        synchronized (pending) {
            Pending first = pending.pollFirst();
            return first == null ? null : first.request;
        }
    }

    /**
     * Every request received, in order.
     */
    public List<AuthorityRequest<?>> getReceivedRequests() {
        return receivedRequests;
    }

    /**
     * What the stand-in device holds, by user id.
     */
    public Map<String, DeviceUser> getDeviceUsers(String devId) {
        return devices.getOrDefault(devId, Map.of());
    }

    private AuthorityRequest<?> peek(String devId, Long taskId) {
        Deque<Pending> pending = pendingRequests.get(key(devId, taskId));
        if (pending == null) {
            return null;
        }
        synchronized (pending) {
            Pending first = pending.peekFirst();
            return first == null ? null : first.request;
        }
    }

    private Authority1stUser answer1st(String devId, Map<String, DeviceUser> deviceUsers, Authority1stUser user,
                                       boolean issue) {
        Authority1stUser answer = new Authority1stUser();
        answer.setUserId(user.getUserId());
        DeviceUser deviceUser = deviceUsers.computeIfAbsent(user.getUserId(), key -> new DeviceUser());
        if (user.getCardList() != null) {
            List<Authority1stUserCard> cards = new ArrayList<>();
            for (Authority1stUserCard card : user.getCardList()) {
                Authority1stUserCard cardAnswer = new Authority1stUserCard();
                cardAnswer.setUserId(card.getUserId());
                cardAnswer.setCardNo(card.getCardNo());
                cardAnswer.setFingerPrintNum(card.getFingerPrintNum());
                cardAnswer.setOperate(card.getOperate());
                String errorCode = issue ? applyCard(deviceUsers, user.getUserId(), card.getCardNo(), card.getOperate()) : null;
                if (errorCode == null && issue && card.getOperate() != AuthorityOperateType.DELETE.getType()
                        && card.getFingerPrints() != null && !card.getFingerPrints().isEmpty()) {
                    deviceUser.fingerPrints = new ArrayList<>(card.getFingerPrints());
                }
                cardAnswer.setResult(errorCode == null);
                cardAnswer.setErrorCode(errorCode);
                cards.add(cardAnswer);
            }
            answer.setCardList(cards);
        }
        if (user.getFace() != null) {
            Authority1stUserFace face = new Authority1stUserFace();
            face.setUserId(user.getFace().getUserId());
            face.setOperate(user.getFace().getOperate());
            if (issue) {
                deviceUser.faceDatas = user.getFace().getOperate() == AuthorityOperateType.DELETE.getType() ? null
                        : user.getFace().getFaceDatas();
            }
            face.setResult(true);
            answer.setFace(face);
        }
        if (user.getUnlockingPwd() != null && issue) {
            applyUnlockingPwd(devId, deviceUser, user.getUnlockingPwd());
        }
        removeIfEmpty(deviceUsers, user.getUserId());
        return answer;
    }

    /**
     * The device's public password API writes its result into the parameter it was given.
     */
    private void applyUnlockingPwd(String devId, DeviceUser deviceUser, PublicPasswordParam password) {
        if (password.getStatus() == AuthorityOperateType.ADD.getType()) {
            int recNo = nextRecNos.merge(devId, 1, Integer::sum);
            deviceUser.unlockingPasswords.put(recNo, password.getPassword());
            password.setRecNo(recNo);
            password.setResult(true);
        } else if (password.getRecNo() != null && deviceUser.unlockingPasswords.containsKey(password.getRecNo())) {
            if (password.getStatus() == AuthorityOperateType.DELETE.getType()) {
                deviceUser.unlockingPasswords.remove(password.getRecNo());
            } else {
                deviceUser.unlockingPasswords.put(password.getRecNo(), password.getPassword());
            }
            password.setResult(true);
        } else {
            password.setResult(false);
            password.setErrorCode(IssueErrorCode.NET_ERROR.getErrorCode());
        }
    }

    private Authority2ndUser answer2nd(Map<String, DeviceUser> deviceUsers, Authority2ndUser user, boolean issue) {
        Authority2ndUser answer = new Authority2ndUser();
        answer.setUserId(user.getUserId());
        Authority2ndUserInfo info = new Authority2ndUserInfo();
        info.setUserId(user.getUserId());
        if (!issue) {
            info.setResult(false);
            info.setErrorCode(deviceErrorCode(user.getUserInfo() == null ? null : user.getUserInfo().getErrorCode()));
            answer.setUserInfo(info);
            return answer;
        }
        int operate = user.getUserInfo().getOperate();
        info.setOperate(operate);
        info.setResult(true);
        answer.setUserInfo(info);
        if (operate == AuthorityOperateType.DELETE.getType()) {
            deviceUsers.remove(user.getUserId());
            return answer;
        }
        DeviceUser deviceUser = deviceUsers.computeIfAbsent(user.getUserId(), key -> new DeviceUser());
        deviceUser.doors = user.getUserInfo().getDoors();
        if (user.getCardList() != null) {
            List<Authority2ndUserCard> cards = new ArrayList<>();
            for (Authority2ndUserCard card : user.getCardList()) {
                Authority2ndUserCard cardAnswer = new Authority2ndUserCard();
                cardAnswer.setUserId(card.getUserId());
                cardAnswer.setCardNo(card.getCardNo());
                String errorCode = applyCard(deviceUsers, user.getUserId(), card.getCardNo(), card.getOperate());
                cardAnswer.setResult(errorCode == null);
                cardAnswer.setErrorCode(errorCode);
                cards.add(cardAnswer);
            }
            answer.setCardList(cards);
        }
        if (user.getFingerPrint() != null) {
            deviceUser.fingerPrints = user.getFingerPrint().getOperate() == AuthorityOperateType.DELETE.getType() ? null
                    : user.getFingerPrint().getFingerPrints();
            Authority2ndUserFingerPrint fingerPrint = new Authority2ndUserFingerPrint();
            fingerPrint.setUserId(user.getUserId());
            fingerPrint.setResult(true);
            answer.setFingerPrint(fingerPrint);
        }
        if (user.getHandPrint() != null) {
            deviceUser.handPrints = user.getHandPrint().getOperate() == AuthorityOperateType.DELETE.getType() ? null
                    : user.getHandPrint().getHandPrints();
            Authority2ndUserHandPrint handPrint = new Authority2ndUserHandPrint();
            handPrint.setUserId(user.getUserId());
            handPrint.setResult(true);
            answer.setHandPrint(handPrint);
        }
        if (user.getFace() != null) {
            deviceUser.faceDatas = user.getFace().getOperate() == AuthorityOperateType.DELETE.getType() ? null
                    : user.getFace().getFaceDatas();
            Authority2ndUserFace face = new Authority2ndUserFace();
            face.setUserId(user.getUserId());
            face.setResult(true);
            answer.setFace(face);
        }
        return answer;
    }

    /**
     * Adds, updates or deletes the user's card; the error code when the number belongs to another user.
     */
    private String applyCard(Map<String, DeviceUser> deviceUsers, String userId, String cardNo, int operate) {
        Map<String, String> owners = cardOwners(deviceUsers);
        DeviceUser deviceUser = deviceUsers.computeIfAbsent(userId, key -> new DeviceUser());
        if (operate == AuthorityOperateType.DELETE.getType()) {
            if (userId.equals(owners.get(cardNo))) {
                deviceUser.cardNos.remove(cardNo);
            }
            return null;
        }
        String owner = owners.get(cardNo);
        if (owner != null && !owner.equals(userId)) {
            return IssueErrorCode.CARD_NO_REPEAT.getErrorCode();
        }
        if (!deviceUser.cardNos.contains(cardNo)) {
            deviceUser.cardNos.add(cardNo);
        }
        return null;
    }

    private static Map<String, String> cardOwners(Map<String, DeviceUser> deviceUsers) {
        Map<String, String> owners = new HashMap<>();
        deviceUsers.forEach((userId, user) -> user.cardNos.forEach(cardNo -> owners.put(cardNo, userId)));
        return owners;
    }

    private static void removeIfEmpty(Map<String, DeviceUser> deviceUsers, String userId) {
        DeviceUser user = deviceUsers.get(userId);
        if (user != null && user.cardNos.isEmpty() && user.faceDatas == null && user.unlockingPasswords.isEmpty()) {
            deviceUsers.remove(userId);
        }
    }

    /**
     * The device code that stands for the platform code a user was sent with.
     */
    private static String deviceErrorCode(String platformErrorCode) {
        for (IssueErrorCode code : IssueErrorCode.values()) {
            if (code.getPlatformErrorCode().getCodeStr().equals(platformErrorCode)) {
                return code.getErrorCode();
            }
        }
        return IssueErrorCode.NET_ERROR.getErrorCode();
    }

    private static String key(String devId, Long taskId) {
        return devId + "$" + taskId;
    }

    private static final class Pending {

        private final AuthorityRequest<?> request;

        private final long time;

        private Pending(AuthorityRequest<?> request, long time) {
            this.request = request;
            this.time = time;
        }
    }

    /**
     * What a stand-in device holds of one user.
     */
    public static final class DeviceUser {

        private final List<String> cardNos = new ArrayList<>();

        private final Map<Integer, String> unlockingPasswords = new HashMap<>();

        private List<String> fingerPrints;

        private List<String> handPrints;

        private List<String> faceDatas;

        private List<Integer> doors;

        public List<String> getCardNos() {
            return cardNos;
        }

        public Map<Integer, String> getUnlockingPasswords() {
            return unlockingPasswords;
        }

        public List<String> getFingerPrints() {
            return fingerPrints;
        }

        public List<String> getHandPrints() {
            return handPrints;
        }

        public List<String> getFaceDatas() {
            return faceDatas;
        }

        public List<Integer> getDoors() {
            return doors;
        }
    }
}
