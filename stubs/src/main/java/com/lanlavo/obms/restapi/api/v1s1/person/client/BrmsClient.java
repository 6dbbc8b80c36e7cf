// Stands in for the BRMS server: the licence (available and maximum counts of persons, cars, passage rules and
// face repositories), the persons of the face repositories and the residents' app accounts. The licence is not to
// be had here, so every licence answer refuses: no slot is granted and every maximum is 0.
package com.lanlavo.obms.restapi.api.v1s1.person.client;

import com.lanlavo.common.log.EnhancedLogger;
import com.lanlavo.commons.constants.ReturnCode;
import com.lanlavo.commons.enums.ProductTypeEnum;
import com.lanlavo.commons.exception.BusinessException;
import com.lanlavo.obms.restapi.api.v1s1.person.bo.AvailablePersonBo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.FaceComparisonInfo;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.Person;
import com.lanlavo.obms.restapi.api.v1s1.person.domain.PersonFaceComparison;
import com.lanlavo.obms.restapi.api.v1s1.person.xo.PersonXo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Keeps and logs every request it is asked, e.g. "getPersonAvailableCount 1"; the licence answers grant nothing.
 * Keeps the persons of each face repository and the app accounts by email (one person an email).
 */
@Component
public class BrmsClient {

    private static final EnhancedLogger LOGGER = EnhancedLogger.getLogger(BrmsClient.class);

    private final List<String> received = new ArrayList<>();

    private final Map<String, Set<String>> repositoryPersons = new HashMap<>();

    private final Map<String, String> appUserPersons = new HashMap<>();

    /**
     * The requests asked so far, in order.
     */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    private synchronized void keep(String request) {
        received.add(request);
        LOGGER.info("BRMS licence request: " + request);
    }

    /**
     * Reserves slots for new persons: refused.
     */
    public AvailablePersonBo getPersonAvailableCount(int count) {
        keep("getPersonAvailableCount " + count);
        return new AvailablePersonBo(false);
    }

    /**
     * Reserves slots for new third-party persons: refused.
     */
    public AvailablePersonBo getThirdPersonAvailableCount(int count) {
        keep("getThirdPersonAvailableCount " + count);
        return new AvailablePersonBo(false);
    }

    public int getPersonMaxCount() {
        keep("getPersonMaxCount");
        return 0;
    }

    public int getCarMaxCount() {
        keep("getCarMaxCount");
        return 0;
    }

    public int getPassageRuleMaxCount() {
        keep("getPassageRuleMaxCount");
        return 0;
    }

    public int getPassageRuleDoorPersonMaxCount() {
        keep("getPassageRuleDoorPersonMaxCount");
        return 0;
    }

    public int getPassageRuleLiftPersonMaxCount() {
        keep("getPassageRuleLiftPersonMaxCount");
        return 0;
    }

    public int getSingleFaceRepositoryPersonCount() {
        keep("getSingleFaceRepositoryPersonCount");
        return 0;
    }

    public Integer getAllFaceRepositoryPersonCount() {
        keep("getAllFaceRepositoryPersonCount");
        return 0;
    }

    public void throwPersonMaxCountError() {
        throw new BusinessException(ReturnCode.PERSON_MAX_COUNT);
    }

    public void throwFaceRepositoryPersonMaxCountError() {
        throw new BusinessException(ProductTypeEnum.isDssPro() ? ReturnCode.ALL_FACE_REPOSITORY_PERSON_MAX_COUNT_PRO
                : ReturnCode.ALL_FACE_REPOSITORY_PERSON_MAX_COUNT_EXPRESS);
    }

    /**
     * Gives back the slots of a failed add: the licence granted none, so nothing is given back.
     */
    public void rollbackPersonAvailableCount() {
        keep("rollbackPersonAvailableCount");
    }

    /**
     * Puts the person into the face repositories of the request (the list and the single id); false without a
     * person id.
     */
    public synchronized boolean addFaceAuthorize(PersonXo personXo) {
        String personId = personXo.getBaseInfo().getPersonId();
        Set<String> groupIds = new HashSet<>();
        if (personXo.getFaceComparisonInfo() != null) {
            if (personXo.getFaceComparisonInfo().getFaceComparisonGroupIds() != null) {
                groupIds.addAll(personXo.getFaceComparisonInfo().getFaceComparisonGroupIds());
            }
            if (personXo.getFaceComparisonInfo().getFaceComparisonGroupId() != null
                    && !personXo.getFaceComparisonInfo().getFaceComparisonGroupId().isEmpty()) {
                groupIds.add(personXo.getFaceComparisonInfo().getFaceComparisonGroupId());
            }
        }
        keep("addFaceAuthorize " + personId + " " + groupIds);
        if (personId == null || personId.isEmpty()) {
            return false;
        }
        groupIds.forEach(groupId -> repositoryPersons.computeIfAbsent(groupId, k -> new HashSet<>()).add(personId));
        return true;
    }

    public synchronized boolean addFaceAuthorize(List<String> personIds, String groupId) {
        keep("addFaceAuthorize " + personIds + " " + groupId);
        repositoryPersons.computeIfAbsent(groupId, k -> new HashSet<>()).addAll(personIds);
        return true;
    }

    /**
     * Takes the person out of the face repositories given.
     */
    public synchronized boolean deleteFaceAuthorize(PersonFaceComparison personFaceComparison) {
        keep("deleteFaceAuthorize " + (personFaceComparison == null ? null : personFaceComparison.getPersonId()));
        if (personFaceComparison != null && personFaceComparison.getFaceComparisonGroups() != null) {
            for (FaceComparisonInfo group : personFaceComparison.getFaceComparisonGroups()) {
                Set<String> persons = repositoryPersons.get(String.valueOf(group.getFaceComparisonGroupId()));
                if (persons != null) {
                    persons.remove(personFaceComparison.getPersonId());
                }
            }
        }
        return true;
    }

    public synchronized boolean deleteFaceAuthorize(List<String> personIds, String groupId) {
        keep("deleteFaceAuthorize " + personIds + " " + groupId);
        Set<String> persons = repositoryPersons.get(groupId);
        if (persons != null) {
            personIds.forEach(persons::remove);
        }
        return true;
    }

    public void reissueFaceAuthorize(List<String> personIds) {
        keep("reissueFaceAuthorize " + personIds);
    }

    /**
     * Opens an app account for the resident under the email; false without an email or when the email belongs to
     * another person.
     */
    public synchronized boolean registerAppUser(Person person, String password, String email) {
        keep("registerAppUser " + person.getPersonId() + " " + email);
        if (email == null || email.isEmpty()) {
            return false;
        }
        String owner = appUserPersons.get(email);
        if (owner != null && !owner.equals(person.getPersonId())) {
            return false;
        }
        appUserPersons.put(email, person.getPersonId());
        return true;
    }

    public synchronized Boolean deleteAppUsers(List<Long> userIds) {
        keep("deleteAppUsers " + userIds);
        return true;
    }

    /**
     * Freezes the app users for the milliseconds.
     */
    public void freezeVdpUser(List<Long> userIds, long millis) {
        keep("freezeVdpUser " + userIds + " " + millis);
    }

    /**
     * Face repository id to the ids of its persons.
     */
    public synchronized Map<String, Set<String>> getRepositoryPersons() {
        Map<String, Set<String>> copy = new HashMap<>();
        repositoryPersons.forEach((groupId, persons) -> copy.put(groupId, new HashSet<>(persons)));
        return copy;
    }

    /**
     * Email to the person of each app account.
     */
    public synchronized Map<String, String> getAppUserPersons() {
        return new HashMap<>(appUserPersons);
    }
}
