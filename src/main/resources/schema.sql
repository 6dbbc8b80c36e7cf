-- Tables of the program, created at every start when missing.

-- Organizations: codes grow by 3 characters a level below the root "001".
CREATE TABLE IF NOT EXISTS organization (
    id           BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    org_code     VARCHAR(64)  NOT NULL UNIQUE,
    org_name     VARCHAR(128),
    org_sn       VARCHAR(64),
    domain_id    BIGINT,
    sort         INT,
    source_type  INT,
    source_id    VARCHAR(64),
    associate_id VARCHAR(64)
);

-- Devices; capability is a binary string, status 1 online / 0 offline.
CREATE TABLE IF NOT EXISTS device (
    code             VARCHAR(64) NOT NULL PRIMARY KEY,
    name             VARCHAR(128),
    org_code         VARCHAR(64),
    device_ip        VARCHAR(64),
    category         INT,
    type             VARCHAR(16),
    protocol         VARCHAR(32),
    capability       VARCHAR(64),
    domain_id        BIGINT,
    domain_authority INT,
    source_type      INT,
    source_id        VARCHAR(64),
    associate_id     VARCHAR(64),
    sn               VARCHAR(64),
    manufacturer     VARCHAR(64),
    model            VARCHAR(64),
    software_version VARCHAR(64),
    login_type       VARCHAR(8),
    status           INT,
    net_work         INT,
    video_server_code VARCHAR(64),
    support_protocol_version VARCHAR(8),
    face_algorithm_version VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS device_unit (
    device_code        VARCHAR(64) NOT NULL,
    unit_type          INT         NOT NULL,
    unit_seq           INT         NOT NULL,
    assist_stream      INT,
    decode_mode        VARCHAR(32),
    parking_space_mode INT,
    PRIMARY KEY (device_code, unit_type, unit_seq)
);

-- Channels; channel_id is device_code$unit_type$unit_seq$channel_seq.
CREATE TABLE IF NOT EXISTS channel (
    channel_id      VARCHAR(128) NOT NULL PRIMARY KEY,
    device_code     VARCHAR(64)  NOT NULL,
    unit_type       INT          NOT NULL,
    unit_seq        INT          NOT NULL,
    channel_seq     INT          NOT NULL,
    channel_name    VARCHAR(128),
    org_code        VARCHAR(64),
    channel_type    VARCHAR(16),
    channel_subtype VARCHAR(16),
    remote_type     VARCHAR(16),
    camera_type     VARCHAR(16),
    capability      VARCHAR(64),
    alarm_type      VARCHAR(16),
    sn              VARCHAR(64),
    domain_id       BIGINT,
    status          INT,
    INDEX idx_channel_device (device_code)
);

CREATE TABLE IF NOT EXISTS room (
    code     VARCHAR(64) NOT NULL PRIMARY KEY,
    name     VARCHAR(128),
    org_code VARCHAR(64)
);

-- Resources (channel ids) placed on map layers.
CREATE TABLE IF NOT EXISTS resource_gis_relation (
    map_id      VARCHAR(64)  NOT NULL,
    resource_id VARCHAR(128) NOT NULL,
    gps_x       DOUBLE,
    gps_y       DOUBLE,
    PRIMARY KEY (map_id, resource_id)
);

CREATE TABLE IF NOT EXISTS sys_user (
    id          BIGINT      NOT NULL PRIMARY KEY,
    login_name  VARCHAR(64) NOT NULL,
    call_number VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS sys_role (
    id        BIGINT      NOT NULL PRIMARY KEY,
    role_name VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS user_role (
    user_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    PRIMARY KEY (user_id, role_id)
);

-- Organizations granted to roles (node_type 1).
CREATE TABLE IF NOT EXISTS role_privilege (
    role_id   BIGINT      NOT NULL,
    node_code VARCHAR(64) NOT NULL,
    node_type INT         NOT NULL,
    PRIMARY KEY (role_id, node_code, node_type)
);

CREATE TABLE IF NOT EXISTS role_device (
    role_id     BIGINT      NOT NULL,
    device_code VARCHAR(64) NOT NULL,
    PRIMARY KEY (role_id, device_code)
);

CREATE TABLE IF NOT EXISTS role_channel (
    role_id     BIGINT       NOT NULL,
    channel_id  VARCHAR(128) NOT NULL,
    device_code VARCHAR(64)  NOT NULL,
    unit_type   INT          NOT NULL,
    unit_seq    INT          NOT NULL,
    channel_seq INT          NOT NULL,
    PRIMARY KEY (role_id, channel_id)
);

-- Network types the platform is set up for (tv wall operations reach devices on these only).
CREATE TABLE IF NOT EXISTS network_config (
    id            BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    net_work_type INT    NOT NULL
);

-- Servers of the cluster.
CREATE TABLE IF NOT EXISTS server (
    id   BIGINT      NOT NULL AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(64) NOT NULL UNIQUE,
    ip   VARCHAR(64) NOT NULL,
    port INT         NOT NULL
);

-- Cascade proxy domains, each kept by the server with server_code.
CREATE TABLE IF NOT EXISTS domain (
    id             BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    name           VARCHAR(128),
    ip             VARCHAR(64),
    port           INT,
    server_code    VARCHAR(64),
    create_user_id BIGINT
);

-- Face events (iams): captured faces, their matches, features and counts per channel and hour.
CREATE TABLE IF NOT EXISTS iams_face_detection_record (
    id                BIGINT AUTO_INCREMENT PRIMARY KEY,
    code              VARCHAR(64),
    event_id          VARCHAR(64),
    channel_id        VARCHAR(128),
    channel_name      VARCHAR(255),
    device_code       VARCHAR(64),
    begin_time        DATETIME,
    face_image_url    VARCHAR(512),
    picture_url       VARCHAR(512),
    task_key          VARCHAR(64),
    person_id         VARCHAR(64),
    person_similarity DOUBLE,
    KEY idx_face_detection_event (event_id)
);
CREATE TABLE IF NOT EXISTS iams_face_recognition_record (
    id                BIGINT AUTO_INCREMENT PRIMARY KEY,
    code              VARCHAR(64),
    event_id          VARCHAR(64),
    channel_id        VARCHAR(128),
    channel_name      VARCHAR(255),
    device_code       VARCHAR(64),
    begin_time        DATETIME,
    face_image_url    VARCHAR(512),
    picture_url       VARCHAR(512),
    task_key          VARCHAR(64),
    person_id         VARCHAR(64),
    person_name       VARCHAR(255),
    person_type_id    BIGINT,
    person_type_name  VARCHAR(255),
    repository_id     BIGINT,
    repository_name   VARCHAR(255),
    similarity        DOUBLE,
    gender            INT,
    birthday          DATE,
    nationality       VARCHAR(64),
    alarm_code        VARCHAR(64),
    latitude          VARCHAR(32),
    longitude         VARCHAR(32),
    stat_time_by_hour DATETIME,
    stat_time_by_day  DATETIME,
    KEY idx_face_recognition_event (event_id)
);
CREATE TABLE IF NOT EXISTS iams_face_feature (
    id         BIGINT AUTO_INCREMENT PRIMARY KEY,
    code       VARCHAR(64),
    channel_id VARCHAR(128),
    begin_time DATETIME,
    feature    TEXT
);
CREATE TABLE IF NOT EXISTS iams_face_statistics (
    channel_id VARCHAR(128) NOT NULL,
    stat_time  DATETIME     NOT NULL,
    face_count INT          NOT NULL,
    PRIMARY KEY (channel_id, stat_time)
);
-- Alarm plans: which alarm type from which source node (channel id or device code) raises an alarm.
CREATE TABLE IF NOT EXISTS iams_alarm_plan (
    id         BIGINT AUTO_INCREMENT PRIMARY KEY,
    name       VARCHAR(255),
    alarm_type VARCHAR(32),
    node_code  VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS iams_channel_binding (
    channel_id         VARCHAR(128),
    binding_channel_id VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS iams_dictionary (
    id   BIGINT AUTO_INCREMENT PRIMARY KEY,
    type VARCHAR(64),
    code VARCHAR(64),
    name VARCHAR(255)
);
-- Non-vehicle records, live and from analysis tasks, and their faces.
CREATE TABLE IF NOT EXISTS iams_non_vehicle_record (
    id            BIGINT AUTO_INCREMENT PRIMARY KEY,
    channel_id    VARCHAR(128),
    device_code   VARCHAR(64),
    capture_time  DATETIME,
    car_type      INT,
    car_color     INT,
    picture_url   VARCHAR(512),
    car_image_url VARCHAR(512)
);
CREATE TABLE IF NOT EXISTS iams_non_vehicle_stream_record (
    id            BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_id       BIGINT,
    channel_id    VARCHAR(128),
    device_code   VARCHAR(64),
    capture_time  DATETIME,
    car_type      INT,
    car_color     INT,
    picture_url   VARCHAR(512),
    car_image_url VARCHAR(512),
    video_url     VARCHAR(512)
);
CREATE TABLE IF NOT EXISTS iams_non_vehicle_face (
    id             BIGINT AUTO_INCREMENT PRIMARY KEY,
    non_vehicle_id BIGINT,
    face_url       VARCHAR(512)
);
CREATE TABLE IF NOT EXISTS iams_non_vehicle_stream_face (
    id             BIGINT AUTO_INCREMENT PRIMARY KEY,
    non_vehicle_id BIGINT,
    face_url       VARCHAR(512)
);
-- Case library: non-vehicle records of cases, their faces, and the files of case records.
CREATE TABLE IF NOT EXISTS adm_case_nonvehicle_record (
    id                BIGINT AUTO_INCREMENT PRIMARY KEY,
    case_id           BIGINT,
    source_record_id  BIGINT,
    record_source     VARCHAR(8),
    record_status     INT,
    channel_id        VARCHAR(128),
    device_code       VARCHAR(64),
    capture_time      DATETIME,
    vehicle_type      INT,
    vehicle_color     INT,
    picture_url       VARCHAR(512),
    vehicle_image_url VARCHAR(512),
    video_url         VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS adm_case_nonvehicle_face_record (
    id            BIGINT AUTO_INCREMENT PRIMARY KEY,
    case_id       BIGINT,
    no_vehicle_id BIGINT,
    face_url      VARCHAR(512)
);
CREATE TABLE IF NOT EXISTS adm_case_file (
    id         BIGINT AUTO_INCREMENT PRIMARY KEY,
    case_id    BIGINT,
    record_id  BIGINT,
    file_type  INT,
    media_type VARCHAR(8),
    channel_id VARCHAR(128),
    url        VARCHAR(512),
    begin_time DATETIME,
    end_time   DATETIME
);

CREATE TABLE IF NOT EXISTS person_organization (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    org_code VARCHAR(128) NOT NULL UNIQUE,
    org_name VARCHAR(255),
    source VARCHAR(16)
);

-- Persons; org_codes holds all organizations as ":a:b:"; tel, email and id_no are AES cipher text (AesUtil).
CREATE TABLE IF NOT EXISTS person (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id VARCHAR(64) NOT NULL UNIQUE,
    first_name VARCHAR(255),
    last_name VARCHAR(255),
    gender INT,
    org_code VARCHAR(128),
    org_codes VARCHAR(1024),
    tel VARCHAR(255),
    email VARCHAR(512),
    id_no VARCHAR(255),
    id_type INT,
    nationality_id VARCHAR(16),
    sip_id VARCHAR(64),
    householder INT,
    address VARCHAR(512),
    birthday VARCHAR(32),
    company_name VARCHAR(255),
    department VARCHAR(255),
    nick_name VARCHAR(255),
    position VARCHAR(255),
    remark VARCHAR(512),
    enable_flags VARCHAR(16),
    combination_password VARCHAR(512),
    unlocking_password VARCHAR(512),
    start_time_utc BIGINT,
    end_time_utc BIGINT,
    access_type INT,
    guest_use_times INT,
    allow_login_device INT,
    user_define_field_1 VARCHAR(255),
    user_define_field_2 VARCHAR(255),
    user_define_field_3 VARCHAR(255),
    user_define_field_4 VARCHAR(255),
    user_define_field_5 VARCHAR(255),
    user_define_field_6 VARCHAR(255),
    user_define_field_7 VARCHAR(255),
    user_define_field_8 VARCHAR(255),
    user_define_field_9 VARCHAR(255),
    user_define_field_10 VARCHAR(255),
    source INT,
    associate_id VARCHAR(128),
    card_num INT,
    access_state VARCHAR(16),
    person_pic VARCHAR(512),
    is_visitor INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS card (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id VARCHAR(64) NOT NULL,
    card_no VARCHAR(64) NOT NULL,
    duress_flag INT,
    main_flag INT,
    INDEX idx_card_person (person_id),
    INDEX idx_card_no (card_no)
);

CREATE TABLE IF NOT EXISTS fingerprint (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id VARCHAR(64) NOT NULL,
    name VARCHAR(64),
    duress_flag INT,
    fingerprint TEXT,
    INDEX idx_fingerprint_person (person_id)
);

-- Pictures are paths relative to the program's folder.
CREATE TABLE IF NOT EXISTS palm_vein (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id VARCHAR(64) NOT NULL,
    picture VARCHAR(512),
    palm_type INT,
    style INT,
    feature TEXT,
    version VARCHAR(32),
    INDEX idx_palm_vein_person (person_id)
);

CREATE TABLE IF NOT EXISTS face_picture (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id VARCHAR(64) NOT NULL,
    face_picture VARCHAR(512),
    INDEX idx_face_picture_person (person_id)
);

-- Face features made by the devices' algorithms, one a picture and algorithm version.
CREATE TABLE IF NOT EXISTS face_eigen (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id VARCHAR(64) NOT NULL,
    face_picture VARCHAR(512) NOT NULL,
    face_algorithm_version VARCHAR(64) NOT NULL,
    face_eigen TEXT,
    UNIQUE KEY uk_face_eigen (person_id, face_picture, face_algorithm_version)
);

-- Face repositories (face comparison groups); source 1 = kept by this platform.
CREATE TABLE IF NOT EXISTS face_repository (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    source INT
);

-- Persons of the face repositories; stat is the issue state of the face (FaceNotifyEnum).
CREATE TABLE IF NOT EXISTS person_face_repository (
    person_id VARCHAR(64) NOT NULL,
    repository_id BIGINT NOT NULL,
    stat INT,
    PRIMARY KEY (person_id, repository_id)
);

-- Parking spaces a person holds in a parking lot.
CREATE TABLE IF NOT EXISTS person_parking_quota (
    person_id VARCHAR(64) NOT NULL,
    parking_lot_id VARCHAR(64) NOT NULL,
    parking_space_quota VARCHAR(16),
    PRIMARY KEY (person_id, parking_lot_id)
);

-- Names of the user defined person fields (slots 1 to 10).
CREATE TABLE IF NOT EXISTS person_user_defined_field (
    id BIGINT NOT NULL AUTO_INCREMENT UNIQUE,
    field_id INT NOT NULL PRIMARY KEY,
    field_name VARCHAR(255),
    field_enable INT
);

-- Persons an anti-passback applies to.
CREATE TABLE IF NOT EXISTS anti_pass_back_person (
    anti_pass_back_id BIGINT NOT NULL,
    person_id VARCHAR(64) NOT NULL,
    PRIMARY KEY (anti_pass_back_id, person_id)
);

-- Function points (BuzFunAuthEnum codes) granted to roles.
CREATE TABLE IF NOT EXISTS role_function (
    role_id BIGINT NOT NULL,
    function_code VARCHAR(64) NOT NULL,
    PRIMARY KEY (role_id, function_code)
);

CREATE TABLE IF NOT EXISTS car (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    car_num VARCHAR(32) NOT NULL,
    car_color VARCHAR(16),
    car_brand VARCHAR(16),
    memo VARCHAR(255),
    org_code VARCHAR(1024),
    owner_id VARCHAR(64),
    affiliated_company VARCHAR(255),
    company_owner VARCHAR(255),
    company_telephone VARCHAR(32),
    begin_date_utc BIGINT,
    end_date_utc BIGINT,
    carport_group_id INT
);

CREATE TABLE IF NOT EXISTS car_group_rel (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    car_id BIGINT NOT NULL,
    parking_lot_id BIGINT,
    car_group_id BIGINT NOT NULL,
    entrance_long_term INT,
    begin_date_utc BIGINT,
    begin_date DATETIME,
    end_date_utc BIGINT,
    end_date DATETIME
);

CREATE TABLE IF NOT EXISTS car_survey (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    car_id BIGINT NOT NULL,
    car_num VARCHAR(32),
    begin_date_utc BIGINT,
    end_date_utc BIGINT
);

CREATE TABLE IF NOT EXISTS alarm_status (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    device_code VARCHAR(64) NOT NULL,
    channel_seq INT,
    alarm_num INT NOT NULL,
    alarm_type_lose VARCHAR(16),
    status_lose VARCHAR(16),
    alarm_type_shielding VARCHAR(16),
    status_shielding VARCHAR(16),
    channel_type VARCHAR(8),
    status_update_time BIGINT,
    alarm_type_status INT,
    UNIQUE KEY uk_alarm_status (device_code, channel_seq, alarm_num)
);

-- Users bound to persons (app accounts of residents).
CREATE TABLE IF NOT EXISTS user_person (
    user_id   BIGINT      NOT NULL,
    person_id VARCHAR(64) NOT NULL,
    PRIMARY KEY (user_id, person_id)
);

-- Resources (person organizations, face repositories, ...) granted to roles, by ResourceTypeEnum type.
CREATE TABLE IF NOT EXISTS resource_role (
    role_id       BIGINT       NOT NULL,
    resource_type INT          NOT NULL,
    resource_id   VARCHAR(128) NOT NULL,
    PRIMARY KEY (role_id, resource_type, resource_id)
);

-- Code dictionaries (nationalities, vehicle brands and colours); item_name is a message key.
CREATE TABLE IF NOT EXISTS sys_code (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    item_type VARCHAR(64)  NOT NULL,
    item_code VARCHAR(64)  NOT NULL,
    item_name VARCHAR(255),
    stat      INT
);

-- Parking lots; parent_id names the lot a lot lies in.
CREATE TABLE IF NOT EXISTS parking_lot (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    name      VARCHAR(255),
    parent_id BIGINT
);

-- Vehicle groups of the parking lots; can_del 0 marks a built-in group whose name is a message key.
CREATE TABLE IF NOT EXISTS car_group (
    id             BIGINT AUTO_INCREMENT PRIMARY KEY,
    name           VARCHAR(255),
    type           INT,
    parking_lot_id BIGINT,
    can_del        INT
);

-- Import rows whose person id was already taken, by import session (the sheet's columns).
CREATE TABLE IF NOT EXISTS person_repeat (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    session VARCHAR(64),
    first_name VARCHAR(255),
    face_picture VARCHAR(255),
    face_picture2 VARCHAR(255),
    person_id VARCHAR(64),
    person_group_name VARCHAR(255),
    gender INT,
    tel VARCHAR(64),
    email VARCHAR(255),
    remark VARCHAR(255),
    nick_name VARCHAR(128),
    address VARCHAR(255),
    id_type VARCHAR(64),
    id_no VARCHAR(64),
    birthday VARCHAR(64),
    nationality_id VARCHAR(64),
    company VARCHAR(128),
    department VARCHAR(128),
    position VARCHAR(128),
    card1 VARCHAR(64),
    card2 VARCHAR(64),
    card3 VARCHAR(64),
    card4 VARCHAR(64),
    card5 VARCHAR(64),
    duress_card VARCHAR(64),
    fingerprint1_name VARCHAR(64),
    fingerprint1 TEXT,
    fingerprint2_name VARCHAR(64),
    fingerprint2 TEXT,
    fingerprint3_name VARCHAR(64),
    fingerprint3 TEXT,
    duress_fingerprint TEXT,
    palm_vein_picture1 VARCHAR(255),
    palm_vein_picture2 VARCHAR(255),
    palm_vein_picture3 VARCHAR(255),
    palm_vein_picture4 VARCHAR(255),
    combination_password VARCHAR(64),
    vehicle1_plate_no VARCHAR(64),
    vehicle1_brand VARCHAR(64),
    vehicle1_color VARCHAR(64),
    vehicle1_entrance_groups VARCHAR(255),
    vehicle1_entrance_validity VARCHAR(64),
    vehicle2_plate_no VARCHAR(64),
    vehicle2_brand VARCHAR(64),
    vehicle2_color VARCHAR(64),
    vehicle2_entrance_groups VARCHAR(255),
    vehicle2_entrance_validity VARCHAR(64),
    vehicle3_plate_no VARCHAR(64),
    vehicle3_brand VARCHAR(64),
    vehicle3_color VARCHAR(64),
    vehicle3_entrance_groups VARCHAR(255),
    vehicle3_entrance_validity VARCHAR(64),
    room_number VARCHAR(64),
    is_householder VARCHAR(64),
    person_type INT,
    init_second BIGINT,
    expire_second BIGINT,
    rule_names VARCHAR(255),
    face_comparison_group VARCHAR(255),
    parking_space_count VARCHAR(255),
    pic_dir VARCHAR(255),
    INDEX idx_person_repeat_session (session)
);

-- Authority tasks: one person's right on one door (channel_seq) of one device, to add (1), update (2) or
-- delete (0); passage_rule_ids ":a:b:" (":-1:" for a door right); status 0 waiting, 1 issuing, 2 succeeded,
-- 3 failed; times in epoch ms.
CREATE TABLE IF NOT EXISTS authority_task (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_id BIGINT NOT NULL,
    device_code VARCHAR(64) NOT NULL,
    person_id VARCHAR(64) NOT NULL,
    channel_seq INT,
    operate_type INT NOT NULL,
    task_level INT,
    passage_rule_ids VARCHAR(1024),
    status INT NOT NULL DEFAULT 0,
    source_type INT,
    remark VARCHAR(128),
    create_time BIGINT,
    update_time BIGINT,
    INDEX idx_authority_task_status (status, task_level),
    INDEX idx_authority_task_device (task_id, device_code, person_id),
    INDEX idx_authority_task_device_status (device_code, status)
);

-- The errors of a person's last failed issue to a device; card_errors "cardNo#code,...".
CREATE TABLE IF NOT EXISTS authority_failure_record (
    person_id VARCHAR(64) NOT NULL,
    device_code VARCHAR(64) NOT NULL,
    user_error_code VARCHAR(16),
    card_errors VARCHAR(2048),
    combination_password_error_code VARCHAR(16),
    fingerprint_error_code VARCHAR(16),
    palm_vein_error_code VARCHAR(16),
    face_error_code VARCHAR(16),
    unlocking_password_error_code VARCHAR(16),
    update_time BIGINT,
    PRIMARY KEY (person_id, device_code)
);

-- What a device holds of a person after the last successful issue: card numbers and whether it has the face.
CREATE TABLE IF NOT EXISTS authority_person_snapshot (
    person_id VARCHAR(64) NOT NULL,
    device_code VARCHAR(64) NOT NULL,
    card_nos VARCHAR(2048),
    has_face VARCHAR(1),
    update_time BIGINT,
    PRIMARY KEY (person_id, device_code)
);

-- Record numbers devices keep persons' public passwords under; type 3 = unlocking password.
CREATE TABLE IF NOT EXISTS public_password_recno (
    person_id VARCHAR(64) NOT NULL,
    device_code VARCHAR(64) NOT NULL,
    type INT NOT NULL,
    rec_no INT,
    PRIMARY KEY (person_id, device_code, type)
);

-- Configured time zones' daylight saving rules, and each device's time zone; DST dates "month/week/day".
CREATE TABLE IF NOT EXISTS timezone (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    dst_type INT,
    dst_begin_date VARCHAR(16),
    dst_begin_time VARCHAR(16),
    dst_end_date VARCHAR(16),
    dst_end_time VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS device_timezone (
    device_code VARCHAR(64) NOT NULL PRIMARY KEY,
    timezone_id BIGINT,
    timezone_offset VARCHAR(16),
    dst_type INT,
    dst_begin_date VARCHAR(16),
    dst_begin_time VARCHAR(16),
    dst_end_date VARCHAR(16),
    dst_end_time VARCHAR(16)
);

-- Access-control and lift-controller units of devices, and the lift controllers' channels.
CREATE TABLE IF NOT EXISTS access_control_unit (
    device_code VARCHAR(64) NOT NULL PRIMARY KEY,
    finger_print_auth INT
);

CREATE TABLE IF NOT EXISTS lift_controller_unit (
    device_code VARCHAR(64) NOT NULL PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS lift_controller_channel (
    device_code VARCHAR(64) NOT NULL,
    channel_seq INT NOT NULL,
    PRIMARY KEY (device_code, channel_seq)
);

-- First-card and multi-card settings of doors; enable 1 = on.
CREATE TABLE IF NOT EXISTS first_card (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    device_code VARCHAR(64) NOT NULL,
    channel_seq INT,
    enable INT
);

CREATE TABLE IF NOT EXISTS first_card_person (
    first_card_id BIGINT NOT NULL,
    person_id VARCHAR(64) NOT NULL,
    PRIMARY KEY (first_card_id, person_id)
);

CREATE TABLE IF NOT EXISTS multi_card (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    device_code VARCHAR(64) NOT NULL,
    channel_id VARCHAR(128),
    enable INT
);

CREATE TABLE IF NOT EXISTS multi_card_person_group (
    id BIGINT NOT NULL AUTO_INCREMENT UNIQUE,
    multi_card_id BIGINT NOT NULL,
    person_group_id BIGINT NOT NULL,
    valid_count INT,
    PRIMARY KEY (multi_card_id, person_group_id)
);

-- Visitors' time templates.
CREATE TABLE IF NOT EXISTS visitor (
    person_id VARCHAR(64) NOT NULL PRIMARY KEY,
    time_template_id BIGINT
);

-- Persons allowed to manage (log in to) access-control devices.
CREATE TABLE IF NOT EXISTS person_manage (
    device_code VARCHAR(64) NOT NULL,
    person_id VARCHAR(64) NOT NULL,
    PRIMARY KEY (device_code, person_id)
);

-- Authority tasks the authority review found anomalous.
CREATE TABLE IF NOT EXISTS ac_acs_authority_review_anomaly (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_id BIGINT
);

-- Passage rules: rule_type 1 normal .. 8 (4 first card, 5 multi-card, 6 anti-passback, 7 interlock), point_type 1 door,
-- 2 lift, status 1 issuing / 2 issued; times in epoch ms.
CREATE TABLE IF NOT EXISTS passage_rule (
    rule_id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    rule_name        VARCHAR(128) NOT NULL,
    rule_type        INT,
    point_type       INT,
    status           INT,
    time_template_id BIGINT,
    holiday_plan_id  BIGINT,
    create_time      BIGINT,
    update_time      BIGINT
);

-- Resources bound to a passage rule: resource_type '1' area, '2' point, '3' organization, '4' person; floors of a
-- lift point as a comma list.
CREATE TABLE IF NOT EXISTS passage_rule_resource (
    id            BIGINT AUTO_INCREMENT PRIMARY KEY,
    rule_id       BIGINT       NOT NULL,
    resource_type VARCHAR(2)   NOT NULL,
    resource_code VARCHAR(64)  NOT NULL,
    resource_name VARCHAR(255),
    floors        VARCHAR(1024),
    KEY idx_passage_rule_resource_rule (rule_id),
    KEY idx_passage_rule_resource_code (resource_type, resource_code)
);

-- Passage tasks: task_type 1 add, 2 edit, 3 delete of rules; task_status '1' issuing, '2' done.
CREATE TABLE IF NOT EXISTS passage_task (
    task_id      BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_type    INT,
    person_count INT,
    task_status  VARCHAR(2),
    create_time  BIGINT,
    update_time  BIGINT,
    sub_task_count  INT NOT NULL DEFAULT 0,
    sub_task_issued INT NOT NULL DEFAULT 0,
    has_failed   VARCHAR(1),
    remark       VARCHAR(64)
);

-- The rules a passage task issues, with the rule name of the time.
CREATE TABLE IF NOT EXISTS passage_task_rule_relation (
    task_id   BIGINT NOT NULL,
    rule_id   BIGINT NOT NULL,
    rule_name VARCHAR(128)
);

-- Advanced configurations of passage rules: type 5 multi-card, 6 anti-passback (anti_pass_back.id), 7 interlock
-- (inter_door_lock.id).
CREATE TABLE IF NOT EXISTS advanced_passage_rule_relation (
    rule_id          BIGINT NOT NULL,
    advanced_rule_id BIGINT NOT NULL,
    type             INT    NOT NULL
);

-- mode 2 global.
CREATE TABLE IF NOT EXISTS anti_pass_back (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    device_code VARCHAR(64),
    mode        INT
);

-- lock_type 2 and 3 global.
CREATE TABLE IF NOT EXISTS inter_door_lock (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    device_code VARCHAR(64),
    lock_type   INT
);

CREATE TABLE IF NOT EXISTS time_template (
    id   BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128)
);

CREATE TABLE IF NOT EXISTS area (
    area_code VARCHAR(64) PRIMARY KEY,
    area_name VARCHAR(128)
);

-- Control points: type 1 door, 2 lift; third_party 1 for a point of a third-party system.
CREATE TABLE IF NOT EXISTS point (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    name        VARCHAR(128),
    type        INT,
    area_code   VARCHAR(64),
    third_party INT NOT NULL DEFAULT 0
);

-- The device channels the control points are bound to; channel_id "deviceCode$...".
CREATE TABLE IF NOT EXISTS point_channel (
    control_point_id BIGINT       NOT NULL,
    device_code      VARCHAR(64)  NOT NULL,
    channel_id       VARCHAR(128) NOT NULL
);

-- Door channels of access-control devices and their readers (comma list).
CREATE TABLE IF NOT EXISTS access_control_channel (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    channel_id  VARCHAR(128) NOT NULL,
    device_code VARCHAR(64)  NOT NULL,
    channel_seq INT,
    read_id     VARCHAR(64)
);

-- Floors of lift devices.
CREATE TABLE IF NOT EXISTS lift_floor (
    device_code VARCHAR(64) NOT NULL,
    floor_id    VARCHAR(32) NOT NULL,
    floor_name  VARCHAR(64)
);

-- Door rights of persons outside the passage rules; node_code "deviceCode$...", node_type 3 a lift.
CREATE TABLE IF NOT EXISTS person_door_right (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id VARCHAR(64) NOT NULL,
    node_code VARCHAR(128),
    node_type INT,
    floors    VARCHAR(1024)
);

-- Person groups of multi-card opening and their members.
CREATE TABLE IF NOT EXISTS person_group (
    id BIGINT AUTO_INCREMENT PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS person_group_detail (
    group_id  BIGINT      NOT NULL,
    person_id VARCHAR(64) NOT NULL
);

-- Last passes of persons on anti-passback routes.
CREATE TABLE IF NOT EXISTS anti_pass_route_record (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id VARCHAR(64) NOT NULL,
    INDEX idx_anti_pass_route_record_person (person_id)
);

-- Attendance schedules of persons.
CREATE TABLE IF NOT EXISTS person_schedule (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id VARCHAR(64) NOT NULL,
    INDEX idx_person_schedule_person (person_id)
);

-- Faces of persons that a device channel failed to take into a face repository.
CREATE TABLE IF NOT EXISTS authority_person_failure_face (
    id            BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id     VARCHAR(64)  NOT NULL,
    repository_id BIGINT,
    device_code   VARCHAR(64),
    channel_id    VARCHAR(128),
    error_code    VARCHAR(16),
    INDEX idx_failure_face_person (person_id)
);

-- Vehicles of persons that an entrance device failed to take.
CREATE TABLE IF NOT EXISTS authority_person_failure_entrance (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id   VARCHAR(64) NOT NULL,
    device_code VARCHAR(64),
    plate_no    VARCHAR(32),
    error_code  VARCHAR(16),
    INDEX idx_failure_entrance_person (person_id)
);

-- Settings of the person and attendance part, one per type (332: months attendance_out rows are kept).
CREATE TABLE IF NOT EXISTS adm_config (
    config_type INT PRIMARY KEY,
    config_par1 VARCHAR(255)
);

-- Times persons were out of the office; out_duration in minutes. The swipe and record-info tables are made per
-- month by their mappers (att_swipe_record_yyyyMM, att_record_info_yyyyMM).
CREATE TABLE IF NOT EXISTS attendance_out (
    id              BIGINT AUTO_INCREMENT PRIMARY KEY,
    swipe_id        VARCHAR(64)  NOT NULL,
    swip_name_cn    VARCHAR(255),
    swip_name_en    VARCHAR(255),
    dept_code       VARCHAR(128),
    attendance_date DATE         NOT NULL,
    out_time        DATETIME,
    back_time       DATETIME,
    out_duration    INT
);
