-- Server replacement: seed data of its database (one company with one store, two users, one
-- ERP application server, one approved device, one system setting, three goods with their stock, the
-- users' sales clerks, the store's sign place, three purchase orders, a stock report with its BI chart,
-- the company's stock-taking settings, plans, goods classes and batches).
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
-- The store manager may change a cart line's price.
insert into pos_operator values ('U-0001', '1');
-- The cart shows a line's goods name, with its code and spec under it.
insert into pos_cart_layout values ('YK100', 0, 1, 'MATERIELNAME', '品名', '品名'), ('YK100', 1, 1, 'MATERIELGUID', '货号', '货号'),
  ('YK100', 1, 2, 'MATERIELSPEC', '规格', '规格');
insert into pos_package values ('PK-0001', 'YK100', 'TC001', '感冒组合套餐', '0'), ('PK-0002', 'YK100', 'TC002', '会员维C套餐', '1');
insert into pos_package_item values ('PK-0001', 'G-0001', 1, 12.50), ('PK-0001', 'G-0002', 2, 10.00), ('PK-0002', 'G-0002', 3, 9.00);
insert into sign_place values ('ST-0001', '益康大药房中山路店', 22.5431, 114.0579, 300);
insert into bill_template values ('BT-CGDD', 'YK100', '采购订单', '1', '1', 'CGDD', '[BILLNO,SUPPLIER][BILLDATE,AMOUNT][STATE]', '[SUPPLIER,供应商,3]');
insert into bill_command values ('BT-CGDD', 0, 1, '新增', '新增采购订单', '新增()'), ('BT-CGDD', 1, 1, '审核', '审核', '审核()'),
  ('BT-CGDD', 1, 2, '修改', '修改', '修改()'), ('BT-CGDD', 1, 3, '批改', '批改', '批改()');
insert into bill_command values ('BT-CGDD', 1, 4, '驳回', '驳回', '驳回()');
insert into bill_correct_field values ('BT-CGDD', 1, 'BILLDATE', '日期', 3);
insert into bill values ('B-0001', 'BT-CGDD', 'CG0001', '国药控股广州有限公司', date '2024-12-02', '月初补货', '0', null),
  ('B-0002', 'BT-CGDD', 'CG0002', '九州通医药集团', date '2024-12-05', null, '0', null),
  ('B-0003', 'BT-CGDD', 'CG0003', '国药控股广州有限公司', date '2024-12-09', null, '1', '张店长');
insert into bill_item values ('BI-0001', 'B-0001', 'G-0001', 100, 18.00), ('BI-0002', 'B-0001', 'G-0002', 50, 8.50),
  ('BI-0003', 'B-0002', 'G-0003', 80, 11.00), ('BI-0004', 'B-0003', 'G-0001', 40, 18.00);
insert into report values ('RP-0001', 'YK100', 'KC001', '门店库存查询', 'select g.code "货号", g.name "品名", g.spec "规格", g.unit "单位",'
  || ' k.quantity "库存" from goods g join goods_stock k on k.goods_guid = g.guid where g.company_code = ? and g.name like ?'
  || ' and g.guid || '' '' || g.code like ? order by g.code');
insert into report_filter values ('RP-0001', 1, '[品名]', '品名', null);
insert into bi_chart values ('RP-0001', 1, '库存分布', '0', '品名', '库存');
insert into inventory_config values ('YK100', 'HEAD[1,2,3,4,5,6]', '', '0');
insert into goods_class values ('G-0001', 0), ('G-0002', 0), ('G-0003', 1);
insert into inventory_plan values ('PD202412001', 'YK100', '中山路店12月全盘', 0, '0001', '益康大药房中山路店', '0', '0'),
  ('PD202412002', 'YK100', '中山路店12月中药抽盘', 0, '0001', '益康大药房中山路店', '1', '0'),
  ('PD202411001', 'YK100', '中山路店11月全盘', 0, '0001', '益康大药房中山路店', '0', '1'),
  ('MD202412001', 'YK100', '中山路店12月自盘', 1, '0001', '益康大药房中山路店', '0', '0');
-- Goods lookup, members, delivery, monitor codes: origins, listing dates (板蓝根颗粒 new 20 days ago),
-- stock batches (one of 阿莫西林胶囊 expiring in 60 days), two members of the store, the first with
-- one settled purchase (a second settled sale has no member), two blank cards, the admin's right to
-- edit members, three delivery orders (two for admin, one delivered) and the receipts of the two sales.
insert into goods_origin values ('G-0001', '华北制药'), ('G-0002', '东北制药'), ('G-0003', '广州白云山');
insert into goods_listing values ('G-0001', date '2023-05-01'), ('G-0002', date '2022-03-01'),
  ('G-0003', dateadd('DAY', -20, current_date));
insert into goods_batch values ('CK-0001', 'G-0001', 'B2301', dateadd('DAY', 60, current_date), 20),
  ('CK-0001', 'G-0001', 'B2402', dateadd('DAY', 700, current_date), 100),
  ('CK-0001', 'G-0002', 'C2305', dateadd('DAY', 500, current_date), 36),
  ('CK-0001', 'G-0001', '20240315', dateadd('DAY', 450, current_date), 80),
  ('CK-0001', 'G-0001', '20240610', dateadd('DAY', 540, current_date), 40),
  ('CK-0001', 'G-0002', '20240420', dateadd('DAY', 480, current_date), 36);
insert into vip_member values ('V-0001', 'ST-0001', 'VIP0001', '王小明', 'WXM', '13700000003', '440301199005200011',
  '中山路8号', 320, 0.95), ('V-0002', 'ST-0001', 'VIP0002', '王芳', 'WF', '13700000004', null, null, 0, 1.00);
insert into pos_order values ('PO-0001', '0001241201001', 'V-0001', '前台收银机', 'U-0001', timestamp '2024-12-01 10:20:00', '1'),
  ('PO-0002', '0001241202001', null, '前台收银机', 'U-0001', timestamp '2024-12-02 15:00:00', '1');
insert into pos_order_item (guid, order_guid, materiel_guid, employee_guid, warehouse_guid, quantity, unit_price, amount, created)
  values ('PI-0001', 'PO-0001', '1001', '0101', 'CK-0001', 2, 23.50, 47.00, timestamp '2024-12-01 10:20:00'),
  ('PI-0002', 'PO-0001', '1003', '0101', 'CK-0001', 1, 15.00, 15.00, timestamp '2024-12-01 10:20:00'),
  ('PI-0003', 'PO-0002', '1002', '0102', 'CK-0001', 3, 12.80, 38.40, timestamp '2024-12-02 15:00:00');
insert into vip_card values ('8800001', 'ST-0001', '0'), ('8800002', 'ST-0001', '0');
insert into vip_right values ('U-0001', '修改');
insert into ship_order values ('SH-0001', 'admin', 'O2O2412010001', 'JD88000001', date '2024-12-01', '中山路100号3栋201',
  '陈女士', '13600000005', 'O2O', '1', -1, null, null),
  ('SH-0002', 'admin', 'O2O2411300001', 'JD87000001', date '2024-11-30', '中山路20号', '赵先生', '13600000006', 'O2O', '1', 1,
  null, timestamp '2024-11-30 18:00:00'),
  ('SH-0003', 'clerk', 'O2O2412010002', 'MT66000001', date '2024-12-01', '解放路5号', '孙女士', '13600000007', 'O2O', '0', -1,
  null, null);
insert into ship_order_item values ('SH-0001', 'G-0001', 2, 23.50), ('SH-0001', 'G-0002', 1, 12.80),
  ('SH-0002', 'G-0003', 1, 15.00), ('SH-0003', 'G-0002', 2, 12.80);
insert into pos_sellout values ('SO-0001', 'XS202412010001', 'PO-0001', timestamp '2024-12-01 10:25:00'),
  ('SO-0002', 'XS202412020001', 'PO-0002', timestamp '2024-12-02 15:05:00');
-- Home, knowledge, news and to-dos: the dashboard sections and knowledge tiles, the ERP function
-- tiles (the POS menu granted to admin), admin's profile, KPIs and a chart, an activity of the day,
-- an industry and a company article, two training articles, two drug groups with drugs and two
-- disease groups.
insert into app_module values ('AM-01', 'YK100', 'TODOEVENT', 'DASHBOARD', '今日待办事项', '', '', '1', 1, 1700000000000),
  ('AM-02', 'YK100', 'KPIDASHBOARD', 'DASHBOARD', '个人仪表盘', '', '', '1', 2, 1700000000000),
  ('AM-03', 'YK100', 'USERCHAR', 'DASHBOARD', '今日图表', '', '', '1', 3, 1700000000000),
  ('AM-04', 'YK100', 'TODAYACTION', 'DASHBOARD', '今日活动', '', '', '1', 4, 1700000000000),
  ('AM-05', 'YK100', 'TODAYTASK', 'DASHBOARD', '今日任务', 'WEB', '[HOST]Task?ID=[ID]&T=[TOKEN]', '1', 5, 1700000000000),
  ('AM-11', 'YK100', 'YPZS', 'USERWORK', '药品知识', '', '', '1', 1, 1700000000000),
  ('AM-12', 'YK100', 'JBZS', 'USERWORK', '疾病知识', '', '', '1', 2, 1700000000000),
  ('AM-13', 'YK100', 'GLYY', 'USERWORK', '关联用药', '', '', '1', 3, 1700000000000),
  ('AM-14', 'YK100', 'HYDT', 'USERWORK', '行业动态', '', '', '1', 4, 1700000000000),
  ('AM-15', 'YK100', 'SMSY', 'USERWORK', '扫码溯源', '', '', '1', 5, 1700000000000),
  ('AM-16', 'YK100', 'PXZS', 'USERWORK', '培训助手', 'WEB', '[HOST]Train?T=[TOKEN]', '1', 6, 1700000000000);
insert into erp_module values ('EM-01', 'YK100', 'POS', '移动收银', 1, '1', null, 'M-POS', 1700000000000),
  ('EM-02', 'YK100', 'INVENTORY', '盘点', 2, '1', null, 'M-PD', 1700000000000),
  ('EM-03', 'YK100', 'MONITOR_CODE', '监管码采集', 3, '1', null, 'M-JGM', 1700000000000),
  ('EM-04', 'YK100', 'VIP_MANAGER', '会员管理', 4, '1', null, 'M-VIP', 1700000000000),
  ('EM-05', 'YK100', 'SEARCH_GOODS', '商品查询', 5, '1', 'AS-0001', 'M-SP', 1700000000000),
  ('EM-06', 'YK100', 'SHIPPING_ORDER', '配送订单', 6, '1', 'AS-0001', 'M-PS', 1700000000000),
  ('EM-07', 'YK100', 'MATERIAL_REPORT', '商品销售排行', 7, '1', null, 'M-PH', 1700000000000),
  ('EM-08', 'YK100', 'REPORT_CENTER', '报表中心', 8, '1', 'AS-0001', 'M-BB', 1700000000000);
insert into menu_right values ('U-0001', 'M-POS');
insert into user_profile values ('U-0001', '店长');
insert into kpi_report values ('KPI-0001', 'U-0001', '今日销售额', 'KC001', '3280.50', '截至当前', 1700000000000),
  ('KPI-0002', 'U-0001', '今日来客数', 'KC001', '86', '人次', 1700000000000);
insert into user_chart values ('CH-0001', 'U-0001', '本周销售趋势', 'bar', 'KC001', '日期', '日期|销售额');
insert into chart_point values ('CH-0001', 1, '周一', '2860'), ('CH-0001', 2, '周二', '3120'), ('CH-0001', 3, '周三', '2990');
insert into today_action values ('TA-0001', 'YK100', '会员日', '会员日全场商品95折', '', 1700000000000);
insert into news values ('NW-0001', 'YK100', 'industry', '新版药品经营质量管理规范解读', '', '', 'http://im.appserver.example/app/News?GUID=NW-0001',
  '2024-12-01', '', 1700000000000),
  ('NW-0002', 'YK100', 'company', '十二月门店陈列标准', '门店陈列的新要求', '', 'http://im.appserver.example/app/News?GUID=NW-0002',
  '2024-12-01', '2099-12-31 23:59:59', 1700000000000),
  ('NW-0003', 'YK100', 'train', '处方药销售规范培训', '', '', 'http://im.appserver.example/app/News?GUID=NW-0003',
  '2024-11-20', '', 1700000000000),
  ('NW-0004', 'YK100', 'train', '慢病会员服务培训', '', '', 'http://im.appserver.example/app/News?GUID=NW-0004',
  '2024-12-05', '', 1700000000000);
insert into drug_group values ('DG-01', '抗感染药', ''), ('DG-0101', '青霉素类', 'DG-01'), ('DG-0102', '头孢菌素类', 'DG-01'),
  ('DG-02', '维生素及矿物质', ''), ('DG-0201', '维生素类', 'DG-02');
insert into drug values ('D-0001', 'DG-0101', '阿莫西林胶囊', '华北制药股份有限公司', '国药准字H13023964', 'AMXLJN', '1'),
  ('D-0002', 'DG-0101', '阿莫西林胶囊', '珠海联邦制药股份有限公司', '国药准字H44021351', 'AMXLJN', '0'),
  ('D-0003', 'DG-0101', '青霉素V钾片', '石药集团', '国药准字H13020784', 'QMSVJP', '0'),
  ('D-0004', 'DG-0201', '维生素C片', '东北制药', '国药准字H21022497', 'WSSCP', '0');
insert into disease_group values ('DZ-01', '呼吸系统疾病'), ('DZ-02', '消化系统疾病');
insert into disease values ('DS-0001', 'DZ-01', '感冒', '病毒引起的上呼吸道感染', '感冒灵颗粒、对乙酰氨基酚片', '维生素C片与板蓝根颗粒同服'),
  ('DS-0002', 'DZ-01', '流行性感冒', '流感病毒引起的急性呼吸道传染病', '奥司他韦胶囊', '连花清瘟胶囊'),
  ('DS-0003', 'DZ-02', '胃炎', '胃黏膜的炎症', '奥美拉唑肠溶胶囊', '铝碳酸镁片');
-- Drug combinations: fever (板蓝根颗粒, or 阿莫西林胶囊 in its place, with 维生素C片) and sore throat.
insert into drug_combin values ('DC-0001', 'YK100', '发热', '感冒发热用药组合', '清热解毒，补充维生素', 12),
  ('DC-0002', 'YK100', '咽喉肿痛', '咽喉肿痛用药组合', '抗菌消炎', 5);
insert into drug_combin_item values ('DC-0001', '1', 'R1', '1', 'G-0003', '主药'), ('DC-0001', '2', 'R1', '0', 'G-0001', '主药'),
  ('DC-0001', '3', 'R2', '1', 'G-0002', '辅助'), ('DC-0002', '1', 'R1', '1', 'G-0001', '主药');
-- Customer care: 王小明 is 张店长's exclusive member with one label, a medication reminder, an
-- SMS sent to him, two online orders; 张店长 picked 维生素C片 as prime goods; the company's
-- templates and callback line; the ERP's facade version.
insert into care_member values ('V-0001', 'U-0001', '', '', '2024-11-20');
insert into care_label values ('L-01', '高血压', '0', '2024-01-01'), ('L-02', '糖尿病', '0', '2024-01-01'),
  ('L-03', '慢病随访', '0', '2024-01-01');
insert into care_member_label values ('V-0001', 'L-01');
insert into care_remind values ('R-0001', 'U-0001', '13700000003', '王小明', '尊敬的会员 王小明: 阿莫西林胶囊,用量：每日三次',
  '2024-12-20 09:00', timestamp '2024-12-01 10:30:00', 1700000000000);
insert into care_prime_goods values ('P-0001', 'U-0001', 'G-0002', 1700000000000);
insert into care_order values ('CO-0001', '13700000003', 'G-0003', 'WD241205001', 2, 30.00, '1', timestamp '2024-12-05 19:10:00'),
  ('CO-0002', '13700000003', 'G-0001', 'WD241128001', 1, 23.50, '1', timestamp '2024-11-28 08:40:00');
insert into care_template values ('T-01', 'YK100', 'SMS', '生日祝福', '尊敬的${客户名称}，益康大药房祝您生日快乐！'),
  ('T-02', 'YK100', 'SMS', '复诊提醒', '尊敬的${客户名称}，您的慢病复诊时间快到了，请按时复诊。'),
  ('T-03', 'YK100', 'WX', '用药关怀', '尊敬的${客户名称}，请按医嘱按时服药。');
insert into care_message (from_guid, to_phone, channel, content, sent, updated) values ('U-0001', '13700000003', 'SMS',
  '尊敬的王小明，您预订的药品已到店。', timestamp '2024-12-02 09:15:00', 1700000000000);
insert into care_call_line values ('YK100', '075588886666');
insert into facade_version values ('AS-0001', 20170301);
-- Start of the program: the IM accounts of both users, the O2O order robot, two ERP messages to admin.
insert into im_account values ('U-0001', 'yk100_13800000001', 'im123456'), ('U-0002', 'yk100_13900000002', 'im888888');
insert into im_robot values ('ly20jp_002', 'YK100', '订单提醒', '', '1', 1700000000000);
insert into erp_message values ('EM-0001', 'U-0001', '李营业员', '采购订单 CG0001 待审核', timestamp '2024-12-02 10:00:00', '4',
  '采购订单,BT-CGDD,B-0001'), ('EM-0002', 'U-0001', '系统', '12月门店盘点计划已下发', timestamp '2024-12-01 08:30:00', '1', '');
-- ERP client menus: the store's function list (662453-786737) with a purchasing sub-menu, the stock
-- report, the stock-taking menu (function mode 662453-0001-0015), two bills, one of which admin has no
-- right to, and a purchasing function the phone has no screen for (采购计划, a desktop function mode);
-- his shortcuts: purchase orders, stock report.
insert into erp_menu values ('662453-786737', 'YK100', null, 1, 'MD', '门店功能列表', null, null, null, null),
  ('MN-CG', 'YK100', '662453-786737', 1, 'CG', '采购管理', null, null, null, null),
  ('MN-KC001', 'YK100', '662453-786737', 2, 'KC001', '门店库存查询', null, 'RP-0001', null, 'RM-KC001'),
  ('MN-CGDD', 'YK100', 'MN-CG', 1, 'CGDD', '采购订单', 'BT-CGDD', null, null, 'RM-CGDD'),
  ('MN-CGTH', 'YK100', 'MN-CG', 2, 'CGTH', '采购退货单', 'BT-CGTH', null, null, 'RM-CGTH'),
  ('MN-CGJH', 'YK100', 'MN-CG', 3, 'CGJH', '采购计划', null, null, '662453-0001-0008', null);
insert into erp_menu values ('MN-PD', 'YK100', '662453-786737', 3, 'PD', '盘点管理', null, null, '662453-0001-0015', 'RM-PD');
insert into menu_right values ('U-0001', 'RM-KC001'), ('U-0001', 'RM-CGDD');
insert into menu_right values ('U-0001', 'RM-PD');
insert into erp_menu_shortcut values ('U-0001', 'MN-CGDD', 1), ('U-0001', 'MN-KC001', 2);
-- Purchase orders are shown with their supplier tree (show type 2).
update bill_template set show_type = '2' where guid = 'BT-CGDD';
insert into bill_tree values ('BT-CGDD', 1, 0, '国药控股', '国药控股'), ('BT-CGDD', 2, 1, '国药控股广州有限公司', '国药控股广州有限公司'),
  ('BT-CGDD', 3, 0, '九州通', '九州通'), ('BT-CGDD', 4, 1, '九州通医药集团', '九州通医药集团');
-- Purchase orders' detail commands 删除, 放弃, 通过, 反审 (a right admin has, clerk not)
-- and 加急, which runs the template's procedure marking the bill urgent in its memo.
insert into bill_command values ('BT-CGDD', 1, 5, '删除', '删除', '删除()'), ('BT-CGDD', 1, 6, '放弃', '放弃', '放弃()'),
  ('BT-CGDD', 1, 7, '通过', '通过', '通过()'), ('BT-CGDD', 1, 8, '反审', '反审', '反审()'), ('BT-CGDD', 1, 9, '加急', '加急', '加急()');
insert into bill_command_option values ('BT-CGDD', 1, 8, '1', ''), ('BT-CGDD', 1, 9, '0', 'SP_CGDD_URGENT');
insert into bill_command_right values ('U-0001', 'RM-CGDD', '反审');
insert into bill_proc values ('BT-CGDD', 'SP_CGDD_URGENT', 'update bill set memo = trim(coalesce(memo, '''') || '' 加急'') where guid = ?',
  '已标记加急');
-- Data selects and field commands: twelve suppliers; the purchase order's edit form picks its
-- supplier, adds a goods picked with its last purchase price (单价) and a prepayment checked against
-- the supplier's prepay limit; its list also filters by a picked supplier (供货单位), and a correction
-- (批改) may pick another supplier; the stock report also filters by a picked goods (商品: its guid, or its
-- code, which the report centre's filter sends).
insert into supplier values ('SP-0001', 'YK100', 'GY01', '国药控股广州有限公司', 50000), ('SP-0002', 'YK100', 'GY02', '华润医药', 30000),
  ('SP-0003', 'YK100', 'GY03', '上海医药集团', 30000), ('SP-0004', 'YK100', 'GY04', '重庆医药集团', 20000),
  ('SP-0005', 'YK100', 'GY05', '广州医药有限公司', 20000), ('SP-0006', 'YK100', 'GY06', '南京医药股份有限公司', 20000),
  ('SP-0007', 'YK100', 'GY07', '瑞康医药集团', 10000), ('SP-0008', 'YK100', 'GY08', '英特集团', 10000),
  ('SP-0009', 'YK100', 'GY09', '鹭燕医药', 10000), ('SP-0010', 'YK100', 'GY10', '天津医药集团', 10000),
  ('SP-0011', 'YK100', 'GY11', '九州通医药集团', 20000), ('SP-0012', 'YK100', 'GY12', '柳州医药', 5000);
insert into bill_edit_field values ('BT-CGDD', 'SUPPLIER', 1, null, null, 'SUPPLIER', null, null),
  ('BT-CGDD', 'GOODS', 2, 'String', '商品', '662453-SellOrderGoodsSlect', '[单价,PRICE]', null),
  ('BT-CGDD', 'PRICE', 3, 'Decimal', '单价', null, null, null),
  ('BT-CGDD', 'PREPAY', 4, 'Decimal', '预付款', null, null, 'CMD:CHECKPREPAY(SUPPLIER)');
update bill_template set filter_express = filter_express || '[SUPPLIERGUID,供货单位,4,SUPPLIER]' where guid = 'BT-CGDD';
insert into bill_correct_field values ('BT-CGDD', 2, 'SUPPLIER', '供应商', 5);
insert into report_filter values ('RP-0001', 2, '[商品]', '商品', null);
insert into report_filter_select values ('RP-0001', 2, 'GOODS');
-- Chain app: today's tasks with their targets (a store task of the 中山路店, one of admin's
-- own, one of the clerk's); 头孢克肟分散片, sold by batch, with two batches in the store's warehouse; the goods
-- proposed along with 阿莫西林胶囊 (维生素C片, 头孢克肟分散片).
insert into crm_task values ('TK-0001', 'ST-0001', null, 'ORG', 'RW202412001', '门店月度销售冲刺', dateadd('DAY', -5, current_date),
  dateadd('DAY', 10, current_date), 'RUNNING', '进行中', 2),
  ('TK-0002', 'ST-0001', 'U-0001', 'USER', 'RW202412002', '慢病会员回访', current_date, dateadd('DAY', 2, current_date),
  'RUNNING', '进行中', 0),
  ('TK-0003', 'ST-0001', 'U-0002', 'USER', 'RW202412003', '新品陈列检查', current_date, current_date, 'WAITING', '未开始', 0);
insert into crm_task_target values ('TK-0001', 'T1', '销售额', 100000, 62000, '元', '本月门店销售额'),
  ('TK-0001', 'T2', '新增会员', 200, 86, '人', '本月新增会员数'), ('TK-0002', 'T1', '回访会员', 12, 0, '人', '慢病会员电话回访'),
  ('TK-0003', 'T1', '陈列品种', 8, 0, '个', '新品上架陈列');
insert into goods values ('G-0027', 'YK100', '1027', '6900270000011', '头孢克肟分散片', '0.1g*6片', '盒', 32.00, null, '0', '1');
insert into goods_stock values ('CK-0001', 'G-0027', 60);
insert into goods_batch values ('CK-0001', 'G-0027', 'H2405', dateadd('DAY', 400, current_date), 40),
  ('CK-0001', 'G-0027', 'H2409', dateadd('DAY', 520, current_date), 20);
insert into goods_batch_number values ('CK-0001', 'G-0027', 'H2405', 'PC2405001'), ('CK-0001', 'G-0027', 'H2409', 'PC2409003');
insert into goods_related values ('G-0001', 'G-0002', 1, '联合用药', 1, '感染期间补充维生素C，增强抵抗力'),
  ('G-0001', 'G-0027', 2, '替代用药', 1, '阿莫西林不耐受时可选用');
