-- Server replacement: seed data of its database (one company with one store, two users, one
-- ERP application server, one approved device, one system setting).
insert into company values ('YK100', '益康大药房连锁', 'SHOP-YK100', 'yk100#chainapp');
insert into store values ('ST-0001', 'YK100', '0001', '益康大药房中山路店');
insert into users values ('U-0001', 'YK100', 'ST-0001', 'admin', '张店长', '13800000001', '123456', '123456');
insert into users values ('U-0002', 'YK100', 'ST-0001', 'clerk', '李营业员', '13900000002', '888888', null);
insert into app_server values ('AS-0001', 'YK100', 'com.welritor.erp.chain', '益康ERP', '/erp', '01', '益康连锁账套');
insert into device values ('SEED-DEVICE-0001', 'com.welritor.erp.chain', 'YK100', '前台收银机', 'POS Android 9', null, '1', 1700000000000, 'AS-0001');
insert into sys_config values ('SC-0001', 'YK100', 'SYS', 'WW_SIGN_SERVER', 'http://im.appserver.example/app/', '签到服务器', 1700000000, '1');
