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
    video_server_code VARCHAR(64)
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
    id         BIGINT      NOT NULL PRIMARY KEY,
    login_name VARCHAR(64) NOT NULL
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

CREATE TABLE IF NOT EXISTS person (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id VARCHAR(64) NOT NULL UNIQUE,
    org_codes VARCHAR(1024)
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

-- Resources granted to roles; resource_type 1: person organizations (resource_id the org code).
CREATE TABLE IF NOT EXISTS resource_role (
    role_id       BIGINT       NOT NULL,
    resource_type INT          NOT NULL,
    resource_id   VARCHAR(128) NOT NULL,
    PRIMARY KEY (role_id, resource_type, resource_id)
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
