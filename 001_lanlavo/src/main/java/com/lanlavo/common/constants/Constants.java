package com.lanlavo.common.constants;

import java.io.File;

/**
 * Constants of the program.
 */
public final class Constants {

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

    private Constants() {
    }
}
