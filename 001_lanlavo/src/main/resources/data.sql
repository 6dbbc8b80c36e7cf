-- Rows that must exist before any job can create them.

-- The super administrator: user 1 with role 1 (Constants.SUPER_ADMINISTRATOR_ID), granted the root organization.
INSERT IGNORE INTO sys_user (id, login_name) VALUES (1, 'system');
INSERT IGNORE INTO sys_role (id, role_name) VALUES (1, 'Super Administrator');
INSERT IGNORE INTO user_role (user_id, role_id) VALUES (1, 1);
INSERT IGNORE INTO role_privilege (role_id, node_code, node_type) VALUES (1, '001', 1);

-- The root organization.
INSERT IGNORE INTO organization (org_code, org_name) VALUES ('001', 'Current Site');
