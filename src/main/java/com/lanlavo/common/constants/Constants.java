package com.lanlavo.common.constants;

import com.lanlavo.common.util.ConfigReader;

import java.io.File;

/**
 * Constants of the program.
 */
public final class Constants {

    /**
     * Boxed Integers. Compare them with equals: == against another Integer holds only within
     * Integer.valueOf's cache.
     */
    public static final Integer INTEGER_ZERO = 0;

    public static final Integer INTEGER_ONE = 1;

    public static final Integer INTEGER_THREE = 3;

    /**
     * Code of the root organization.
     */
    public static final String ORG_ROOT_CODE = "001";

    /**
     * Role of the super administrator.
     */
    public static final Long SUPER_ADMINISTRATOR_ID = 1L;

    /**
     * Role of the administrators.
     */
    public static final Long ADMINISTRATOR_ID = 2L;

    /**
     * Root folder of the program's files (uploads, pictures, templates), ending with a separator: the system
     * property project.path, else the working directory.
     */
    public static final String projectPath = System.getProperty("project.path", System.getProperty("user.dir") + File.separator);

    /**
     * Folder of the person export templates.
     */
    public static final String TEMPLATE_PATH = projectPath + "upload" + File.separator + "obms" + File.separator + "person"
            + File.separator + "template" + File.separator;

    /**
     * Largest face picture of a person, in bytes.
     */
    public static final Integer PERSON_FACE_SIZE_LIMIT = 200 * 1024;

    /**
     * The address and port devices reach this server on, to fetch face pictures (settings center.ip, center.port).
     */
    public static final String CENTER_IP = ConfigReader.getString("center.ip", "127.0.0.1");

    /**
     * Read once when the class loads, like projectPath and CENTER_IP, so a changed setting takes
     * effect only after a restart. 8080 is the fallback given when center.port is absent.
     */
    public static final int CENTER_TOMCAT_PORT = ConfigReader.getInt("center.port", 8080);

    /**
     * How many related passage task ids are checked in one query.
     */
    public static final int RELATED_TASK_BATCH = 500;

    /**
     * The key (see PasswordUtil) that persons' combination and unlocking passwords are encrypted with.
     */
    public static final String PERSON_KEY_TYPE = "person";

    /**
     * Card status of a frozen card on a device.
     */
    public static final int CARD_STATUS_FROZEN = 2;

    /**
     * Card type of a duress card as devices report it.
     */
    public static final String DURESS_CARD_TYPE = "5";

    /**
     * Longest fingerprint name a device keeps, in UTF-8 bytes.
     */
    public static final int DEVICE_FINGER_NAME_MAX_LENGTH = 32;

    /**
     * How many persons may be allowed to log in to the devices (device administrators).
     */
    public static final int PERSON_ENABLE_LOGINDEVICE_LIMIT = 5;

    /**
     * The error code answered when a passage rule binds more than 100 organizations.
     */
    public static final int RULE_BINDING_ORG_COUNT_MAX = 6106;

    /**
     * How many time templates a device holds.
     */
    public static final Integer DEVICE_TIME_TEMPLATE_NUM = 128;

    /**
     * Only constants; never instantiated.
     */
    private Constants() {
    }
}
