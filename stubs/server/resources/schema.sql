-- Server replacement: schema of its embedded H2 database (companies, stores, users, app servers,
-- devices, sessions, SMS codes it "sent", system settings, POS goods and orders, attendance).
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
-- POS: goods (code = 货号), stock per warehouse, the sales clerk bound to an operator, shopping
-- queue numbers, and the orders submitted for them (state '0' open, awaiting the cashier).
create table goods (guid varchar(64) primary key, company_code varchar(32) references company(code), code varchar(32),
  barcode varchar(32), name varchar(100), spec varchar(64), unit varchar(16), price decimal(12,2), vip_price decimal(12,2),
  is_monitor varchar(1), need_batch varchar(1));
create table goods_stock (stock_id varchar(32), goods_guid varchar(64) references goods(guid), quantity decimal(12,2),
  primary key (stock_id, goods_guid));
create table pos_employee (code varchar(32) primary key, user_guid varchar(64) references users(guid), name varchar(100),
  stock_id varchar(32));
create table pos_queue (customer_no varchar(32) primary key, store_guid varchar(64) references store(guid), created timestamp);
create table pos_order (guid varchar(64) primary key, customer_no varchar(32), member_guid varchar(64), pos_name varchar(100),
  operator_guid varchar(64) references users(guid), created timestamp, state varchar(2));
create table pos_order_item (guid varchar(64) primary key, order_guid varchar(64) references pos_order(guid),
  materiel_guid varchar(32), employee_guid varchar(32), warehouse_guid varchar(32), batch_no varchar(32),
  batch_number varchar(32), quantity decimal(12,2), unit_price decimal(12,2), amount decimal(12,2), sn varchar(1000),
  app_guid varchar(64), fcount int, single_quantity decimal(12,2), created timestamp);
-- Attendance: a store's approved sign place, points collected for approval, and the sign records
-- (type '0' in, '1' out, '2'/'3' field; state '0' normal, '1' abnormal, '2' cancelled; updated in ms).
create table sign_place (store_guid varchar(64) primary key references store(guid), address varchar(200), lat double,
  lon double, radius int);
create table sign_place_request (id bigint auto_increment primary key, user_guid varchar(64) references users(guid),
  address varchar(200), lat double, lon double, created timestamp);
create table sign_record (guid varchar(64) primary key, user_guid varchar(64) references users(guid), type varchar(2),
  state varchar(2), lat double, lon double, accuracy double, address varchar(200), remark varchar(200),
  device_id varchar(100), created timestamp, updated bigint);
