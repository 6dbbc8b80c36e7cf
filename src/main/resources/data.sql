-- Rows that must exist before any job can create them.

-- The super administrator: user 1 with role 1 (Constants.SUPER_ADMINISTRATOR_ID), granted the root organization.
INSERT IGNORE INTO sys_user (id, login_name) VALUES (1, 'system');
INSERT IGNORE INTO sys_role (id, role_name) VALUES (1, 'Super Administrator');
INSERT IGNORE INTO user_role (user_id, role_id) VALUES (1, 1);
INSERT IGNORE INTO role_privilege (role_id, node_code, node_type) VALUES (1, '001', 1);
-- The super administrator holds every function point (BuzFunAuthEnum).
INSERT IGNORE INTO role_function (role_id, function_code) VALUES
    (1, 'vehicle_survey_group_config'),
    (1, 'vehicle_parking_lot_config'),
    (1, 'person_credential_maintenance'),
    (1, 'person_vehicle_maintenance'),
    (1, 'person_visual_intercom_maintenance'),
    (1, 'person_access_control_maintenance'),
    (1, 'person_face_monitor_maintenance'),
    (1, 'person_parking_lot_maintenance');

-- The root organization.
INSERT IGNORE INTO organization (org_code, org_name) VALUES ('001', 'Current Site');
