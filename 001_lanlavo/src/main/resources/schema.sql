-- Tables of the program, created at every start when missing.
DO 1;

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
-- Devices and channels (the columns the face events read).
CREATE TABLE IF NOT EXISTS device (
    code VARCHAR(64) NOT NULL PRIMARY KEY,
    type VARCHAR(16)
);
-- Channels; channel_id is device_code$unit_type$unit_seq$channel_seq.
CREATE TABLE IF NOT EXISTS channel (
    channel_id   VARCHAR(128) NOT NULL PRIMARY KEY,
    device_code  VARCHAR(64)  NOT NULL,
    unit_type    INT          NOT NULL,
    unit_seq     INT          NOT NULL,
    channel_seq  INT          NOT NULL,
    channel_name VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS iams_channel_binding (
    channel_id         VARCHAR(128),
    binding_channel_id VARCHAR(128)
);
-- Where resources (channels) are placed on maps.
CREATE TABLE IF NOT EXISTS resource_gis_relation (
    map_id      VARCHAR(64)  NOT NULL,
    resource_id VARCHAR(128) NOT NULL,
    gps_x       DOUBLE,
    gps_y       DOUBLE,
    PRIMARY KEY (map_id, resource_id)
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
