-- Server replacement: schema of its embedded H2 database (companies, stores, users, app servers,
-- devices, sessions, SMS codes it "sent", system settings).
create table company (code varchar(32) primary key, name varchar(100), shop_orgguid varchar(64), hx_app_key varchar(64));
create table store (guid varchar(64) primary key, company_code varchar(32) references company(code), code varchar(32), name varchar(100));
-- password: ERP and terminal login; app_password: phone login on the app server, null until the
-- first login with an SMS random password activates the account.
create table users (guid varchar(64) primary key, company_code varchar(32) references company(code),
  store_guid varchar(64) references store(guid), code varchar(32) unique, name varchar(100), phone varchar(20) unique,
  password varchar(64), app_password varchar(64));
-- An ERP application server of a company: reached at path on this server, with its database.
create table app_server (guid varchar(64) primary key, company_code varchar(32) references company(code),
  package varchar(100), name varchar(100), path varchar(100), db_number varchar(32), db_name varchar(100));
-- state: '0' applied, '1' approved, '2' rejected (an approval is an administrator's update here).
create table device (device_id varchar(100), package varchar(100), company_code varchar(32) references company(code),
  name varchar(100), info varchar(200), comment varchar(200), state varchar(2), state_time bigint,
  app_server_guid varchar(64) references app_server(guid), primary key (device_id, package));
-- kind: 'terminal', 'erp' or 'app'; a token not found here is answered with UNLOGIN.
create table app_session (token varchar(64) primary key, kind varchar(16), user_guid varchar(64) references users(guid),
  device_id varchar(100), created timestamp);
-- purpose: 'login' (random first password) or 'reset' (password reset code).
create table sms (id bigint auto_increment primary key, phone varchar(20), code varchar(10), purpose varchar(16), sent timestamp);
-- updated: seconds since 1970 (the app reads it as an int).
create table sys_config (guid varchar(64) primary key, company_code varchar(32) references company(code),
  cfg_group varchar(32), cfg_key varchar(64), cfg_value varchar(200), descr varchar(100), updated int, state varchar(2));
