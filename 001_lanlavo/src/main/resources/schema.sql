-- Tables of the program, created at every start when missing.
DO 1;

-- Devices; status 1 online / 0 offline.
CREATE TABLE IF NOT EXISTS device (
    code              VARCHAR(64) NOT NULL PRIMARY KEY,
    type              VARCHAR(16),
    status            INT,
    video_server_code VARCHAR(64)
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
