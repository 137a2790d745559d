-- Midas seed data: the users, roles and features that the code looks up by name.
INSERT INTO roles (name) VALUES ('ADMIN'), ('TRUSTED_ACCOUNT_PARTY');

-- tail takes rounding differences; platform is the party of the agreements and the overdue advance party
INSERT INTO users (username, phone) VALUES
    ('tail', NULL), ('admin', NULL), ('payment_gateway', NULL), ('platform', NULL);
INSERT INTO accounts (user_id) SELECT id FROM users;

INSERT INTO user_roles (user_id, role_id)
    SELECT u.id, r.id FROM users u JOIN roles r
    ON (u.username = 'admin' AND r.name = 'ADMIN') OR (u.username = 'payment_gateway' AND r.name = 'TRUSTED_ACCOUNT_PARTY');

INSERT INTO features (name) VALUES ('GET_ALL_USERS');
INSERT INTO feature_roles (feature_id, role_id)
    SELECT f.id, r.id FROM features f JOIN roles r ON f.name = 'GET_ALL_USERS' AND r.name = 'ADMIN';
