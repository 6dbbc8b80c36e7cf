package com.lanlavo.common.constants;

/**
 * Names of the Redis keys and hashes.
 */
public enum CacheName {

    /** Hash: tv wall id to the list of its screens' capacities, written when the video wall server reports them. */
    TvWallCapacitys("TvWallCapacitys"),

    /**
     * Hash of person organizations, field org code.
     */
    PERSON_ORG_OBJECT_PREFIX("person_org:object"),

    /** Hash: person id to PersonInfo (the same hash the face alarms read). */
    PERSON_ID_BASIC_INFO_CACHE("access:personId:personInfo"),

    /** Hash: card number to the person id holding the card. */
    ACCESS_CARD_NUM_PERSONID("access:cardNum:personId"),

    /** Hash: room number (sip id) to the person id answering for the room. */
    ACCESS_SIPID_PERSONID("access:sipId:personId"),

    /** Hash: passage rule id to PassageRuleInfo. */
    PASSAGE_RULE_INFO("passage_rule:info"),

    /** Hash: flags of the running person batch tasks (batch delete, import). */
    BATCH_DELETE_PERSON_TASK("person:batch_task"),

    /** Hash: face repository id to FaceRepositoryBean. */
    FaceRepositories("FaceRepositories"),

    /** Hash: device code to its commons.bean.DeviceInfo. */
    Devices("Devices"),

    /** Hash: "deviceCode$holidayPlanId" to the Integer index the device keeps the holiday plan under. */
    DEVICE_CODE_HOLIDAY_GROUPID_INDEX("device:holidayPlan:index"),

    /** Hash: device code to the JSON text of its DeviceTaskCostTime. */
    DEVICE_TASK_COST_TIME_CACHE("device:task:costTime"),

    /** Hash: device code to its authority task statistics (AuthorityTaskAssist). */
    DEVICE_TASK_ASSIST_CACHE("device:task:assist"),

    /** Hash: passage task id to "1" once it and its related tasks are issued. */
    PASSAGE_TASK_FINISH_STATUS_CACHE("passage_task:finish"),

    /** Hash: its own name to "1" while a reissue task runs. */
    PASSAGE_REISSUE_TASK_CACHE("passage_task:reissue"),

    /** Hash: AES form of a person's unlocking (open door) password to the person id. */
    OPEN_DOOR_PASSWORDS("access:openDoorPassword:personId"),

    /** Hash: its own name to "1" while an add, edit or delete of passage rules is creating its authority task. */
    HAS_CREATE_ISSUING_TASK_RUNNING("passage_rule:issuing_task_running"),

    /** Hash: door channel id to the DoorConfig fetched from its device. */
    CHANID_DOORCONFIG_CACHE("access:channelId:doorConfig"),

    /** Hash: time template id to its name. */
    TIME_TEMPLATE_INFO("access:timeTemplate:name"),

    /** Hash: holiday plan id to its HolidayGroupDto. */
    HOLIDAY_GROUP_ID_GROUP("access:holidayPlan:group"),

    /** Hash: its own name to the RuleNameList of the passage rule names. */
    PASSAGE_RULE_NAME_CACHE("passage_rule:names"),

    /** Hash: person id to the person as last sent to the cascade domains. */
    DOMAIN_PERSON_CACHE("domain:person"),

    /** Hash: person id to "1" while the id is taken (locked) by an add or an import. */
    PERSON_ID_LOCK_CACHE("person:id:lock"),

    /** Hash: name of each attendance swipe month table known to exist, to itself. */
    ATT_SWIPE_TABLES("attendance:swipe:tables"),

    /** Hash: name of each attendance record-info month table known to exist, to itself. */
    ATT_RECORDINFO_TABLES("attendance:record_info:tables");

    /**
     * This is the Redis key itself, with colons forming namespaces. Renaming it points the program
     * at an empty hash and leaves the old data behind in Redis.
     */
    private final String name;

    /**
     * Names must stay unique across constants, or two caches would write one hash.
     */
    CacheName(String name) {
        this.name = name;
    }

    /**
     * Pass this, not name(), to Redis. The two are equal only for TvWallCapacitys,
     * FaceRepositories and Devices; PASSAGE_RULE_INFO, for example, is stored under
     * passage_rule:info.
     */
    public String getName() {
        return name;
    }
}
