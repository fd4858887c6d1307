-- Server replacement: seed data of its database (one company with one store, two users, one
-- ERP application server, one approved device, one system setting, three goods with their stock, the
-- users' sales clerks, the store's sign place).
insert into company values ('YK100', '益康大药房连锁', 'SHOP-YK100', 'yk100#chainapp');
insert into store values ('ST-0001', 'YK100', '0001', '益康大药房中山路店');
insert into users values ('U-0001', 'YK100', 'ST-0001', 'admin', '张店长', '13800000001', '123456', '123456');
insert into users values ('U-0002', 'YK100', 'ST-0001', 'clerk', '李营业员', '13900000002', '888888', null);
insert into app_server values ('AS-0001', 'YK100', 'com.welritor.erp.chain', '益康ERP', '/erp', '01', '益康连锁账套');
insert into device values ('SEED-DEVICE-0001', 'com.welritor.erp.chain', 'YK100', '前台收银机', 'POS Android 9', null, '1', 1700000000000, 'AS-0001');
insert into sys_config values ('SC-0001', 'YK100', 'SYS', 'WW_SIGN_SERVER', 'http://im.appserver.example/app/', '签到服务器', 1700000000, '1');
insert into goods values ('G-0001', 'YK100', '1001', '6901234567892', '阿莫西林胶囊', '0.25g*24粒', '盒', 23.50, 21.00, '0', '0');
insert into goods values ('G-0002', 'YK100', '1002', '6902345678903', '维生素C片', '100mg*100片', '瓶', 12.80, null, '0', '0');
insert into goods values ('G-0003', 'YK100', '1003', '6903456789014', '板蓝根颗粒', '10g*20袋', '盒', 15.00, null, '0', '0');
insert into goods_stock values ('CK-0001', 'G-0001', 120), ('CK-0001', 'G-0002', 36), ('CK-0001', 'G-0003', 0);
insert into pos_employee values ('0101', 'U-0001', '张店长', 'CK-0001');
insert into pos_employee values ('0102', 'U-0002', '李营业员', 'CK-0001');
insert into sign_place values ('ST-0001', '益康大药房中山路店', 22.5431, 114.0579, 300);
