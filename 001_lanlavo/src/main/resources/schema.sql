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
    net_work         INT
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
