-- Server replacement: schema of its embedded H2 database (companies, stores, users, app servers,
-- devices, sessions, SMS codes it "sent", system settings, POS goods and orders, attendance, bills,
-- reports, stock-taking, crash reports).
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
-- A user's binding to a company code (企业号) on the app server; a user without a row is not bound.
create table company_binding (user_guid varchar(64) primary key references users(guid),
  company_code varchar(32) references company(code), bound timestamp);
-- purpose: 'login' (random first password) or 'reset' (password reset code).
create table sms (id bigint auto_increment primary key, phone varchar(20), code varchar(10), purpose varchar(16), sent timestamp);
-- updated: seconds since 1970 (the app reads it as an int).
create table sys_config (guid varchar(64) primary key, company_code varchar(32) references company(code),
  cfg_group varchar(32), cfg_key varchar(64), cfg_value varchar(200), descr varchar(100), updated int, state varchar(2));
-- POS: goods (code = 货号), stock per warehouse, the sales clerk bound to an operator, shopping
-- queue numbers, and the orders submitted for them (state '0' open, awaiting the cashier); the
-- operators who may change a cart line's price (change_price '1').
create table goods (guid varchar(64) primary key, company_code varchar(32) references company(code), code varchar(32),
  barcode varchar(32), name varchar(100), spec varchar(64), unit varchar(16), price decimal(12,2), vip_price decimal(12,2),
  is_monitor varchar(1), need_batch varchar(1));
create table goods_stock (stock_id varchar(32), goods_guid varchar(64) references goods(guid), quantity decimal(12,2),
  primary key (stock_id, goods_guid));
create table pos_employee (code varchar(32) primary key, user_guid varchar(64) references users(guid), name varchar(100),
  stock_id varchar(32));
create table pos_operator (user_guid varchar(64) primary key references users(guid), change_price varchar(1));
create table pos_queue (customer_no varchar(32) primary key, store_guid varchar(64) references store(guid), created timestamp);
create table pos_order (guid varchar(64) primary key, customer_no varchar(32), member_guid varchar(64), pos_name varchar(100),
  operator_guid varchar(64) references users(guid), created timestamp, state varchar(2));
create table pos_order_item (guid varchar(64) primary key, order_guid varchar(64) references pos_order(guid),
  materiel_guid varchar(32), employee_guid varchar(32), warehouse_guid varchar(32), batch_no varchar(32),
  batch_number varchar(32), quantity decimal(12,2), unit_price decimal(12,2), amount decimal(12,2), sn varchar(1000),
  app_guid varchar(64), fcount int, single_quantity decimal(12,2), created timestamp);
-- How the POS cart labels a line, per company: block 0 is the line's title, block 1 the text under it;
-- column_name: a column of the cart's order lines, caption: its label, pick_key: the field of a goods
-- row picked in the goods selection that fills it for a line not yet submitted.
create table pos_cart_layout (company_code varchar(32) references company(code), block_no int, seq int,
  column_name varchar(32), caption varchar(32), pick_key varchar(32), primary key (company_code, block_no, seq));
-- POS sell packages (组合套餐) of a company: their goods with the quantity in one package and the package
-- price of each (vip_only '1': sold to members only).
create table pos_package (guid varchar(64) primary key, company_code varchar(32) references company(code), code varchar(32),
  name varchar(100), vip_only varchar(1));
create table pos_package_item (package_guid varchar(64) references pos_package(guid), goods_guid varchar(64) references goods(guid),
  quantity decimal(12,2), price decimal(12,2), primary key (package_guid, goods_guid));
-- Attendance: a store's approved sign place, points collected for approval, and the sign records
-- (type '0' in, '1' out, '2'/'3' field; state '0' normal, '1' abnormal, '2' cancelled; updated in ms).
create table sign_place (store_guid varchar(64) primary key references store(guid), address varchar(200), lat double,
  lon double, radius int);
create table sign_place_request (id bigint auto_increment primary key, user_guid varchar(64) references users(guid),
  address varchar(200), lat double, lon double, created timestamp);
create table sign_record (guid varchar(64) primary key, user_guid varchar(64) references users(guid), type varchar(2),
  state varchar(2), lat double, lon double, accuracy double, address varchar(200), remark varchar(200),
  device_id varchar(100), created timestamp, updated bigint);
-- ERP bills: templates (card layout and filter expression of the brief list), their command menus
-- (mode 0 list, 1 detail), and purchase orders with their lines (state '0' open, '1' audited, '2' rejected).
create table bill_template (guid varchar(64) primary key, company_code varchar(32) references company(code), name varchar(100),
  bill_type varchar(8), show_type varchar(8), source_code varchar(32), card_layout varchar(200), filter_express varchar(200));
create table bill_command (template_guid varchar(64) references bill_template(guid), mode int, seq int, name varchar(32),
  tip varchar(64), exec_value varchar(64), primary key (template_guid, mode, seq));
create table bill (guid varchar(64) primary key, template_guid varchar(64) references bill_template(guid), bill_no varchar(32),
  supplier varchar(100), bill_date date, memo varchar(200), state varchar(2), auditor varchar(100));
create table bill_item (guid varchar(64) primary key, bill_guid varchar(64) references bill(guid),
  goods_guid varchar(64) references goods(guid), quantity decimal(12,2), price decimal(12,2));
-- The reason a bill was rejected (驳回, bill state '2'), by whom and when.
create table bill_reject (bill_guid varchar(64) primary key references bill(guid), reason varchar(200), rejected_by varchar(100),
  rejected timestamp);
-- The bill columns a template lets be corrected (批改); field_tag is the input kind (3 = date).
create table bill_correct_field (template_guid varchar(64) references bill_template(guid), seq int, field_key varchar(32),
  field_name varchar(64), field_tag int, primary key (template_guid, seq));
-- Reports: the query of a report takes the company code, then one "%value%" per key filter (in
-- seq order, ftext being the filter's key).
create table report (guid varchar(64) primary key, company_code varchar(32) references company(code), code varchar(32),
  name varchar(100), query varchar(1000));
create table report_filter (report_guid varchar(64) references report(guid), seq int, ftext varchar(64), name varchar(64),
  fdefault varchar(100), primary key (report_guid, seq));
-- The BI menu: charts of reports (chart_type '0' bars, '2' and '3' the app's other chart kinds, '-1' the
-- report's table alone) with the columns of their x labels and y values ("a|b": two series).
create table bi_chart (report_guid varchar(64) references report(guid), seq int, scheme_name varchar(100), chart_type varchar(4),
  x_column varchar(64), y_column varchar(64), primary key (report_guid, seq));
-- Stock-taking: a company's settings (config "type[menus]", server_url "" = this ERP server,
-- check_select_type: the goods select type of spot checks, which name no plan), its
-- counting devices, plans (method 0 headquarters, 1 store; batch_mode '1' = counts need a batch
-- number; state '0' open) and the quantities counted for them.
create table inventory_config (company_code varchar(32) primary key references company(code), config varchar(64), server_url varchar(200),
  check_select_type varchar(2));
create table inventory_device (device_id varchar(100), company_code varchar(32) references company(code), code varchar(32),
  primary key (device_id, company_code));
create table inventory_plan (bill_no varchar(32) primary key, company_code varchar(32) references company(code), name varchar(100),
  method int, scope_code varchar(32), scope_name varchar(100), batch_mode varchar(2), state varchar(2));
-- The goods' batches (批号): goods_batch, with the goods lookup's tables below.
create table inventory_count (id bigint auto_increment primary key, bill_no varchar(32) references inventory_plan(bill_no),
  scope_code varchar(32), device_code varchar(32), goods_guid varchar(64) references goods(guid), batch_no varchar(32),
  sn varchar(1000), quantity decimal(12,2), counted timestamp);
-- Spot checks (抽盘) of a plan's goods; each goods' class (0 普药, 1 中药, 2 易耗品, 3 医疗器械, 4 食品,
-- 5 拆零药品, 6 医保药品, 7 其他类: the order of the re-count table's type boxes; none = 7); a plan's
-- re-count table: the goods whose count (by the chosen devices) is off the book stock, with the
-- quantity re-counted (null until then).
create table inventory_spot_check (id bigint auto_increment primary key, bill_no varchar(32) references inventory_plan(bill_no),
  scope_code varchar(32), device_code varchar(32), goods_guid varchar(64) references goods(guid), batch_no varchar(32),
  sn varchar(1000), quantity decimal(12,2), checked timestamp);
create table goods_class (goods_guid varchar(64) primary key references goods(guid), class_index int);
create table inventory_recount (guid varchar(64) primary key, bill_no varchar(32) references inventory_plan(bill_no),
  scope_code varchar(32), goods_guid varchar(64) references goods(guid), book_quantity decimal(12,2),
  counted_quantity decimal(12,2), quantity decimal(12,2), device_code varchar(32), batch_no varchar(32), recounted timestamp);
-- Crash reports the app posted (one row per crash file).
create table crash_report (id bigint auto_increment primary key, device_id varchar(100), package varchar(100),
  file_name varchar(100), content varchar(100000), user_guid varchar(64) references users(guid), received timestamp);
-- Goods lookup, members, delivery and monitor codes: the goods' places of origin, listing dates and
-- stock batches with their expiry dates (per warehouse); a store's members
-- (py: initials of the name) with their purchases as settled pos_order rows (state '1', member_guid),
-- the blank cards waiting to be issued and the member commands a user may run; delivery orders
-- assigned to an operator (users.code; ship_state -1 waiting, 0 on the way, 1 delivered) with their
-- goods; settled POS receipts and the drug monitor codes uploaded for them.
create table goods_origin (goods_guid varchar(64) primary key references goods(guid), origin varchar(100));
create table goods_listing (goods_guid varchar(64) primary key references goods(guid), listed date);
-- The goods' stock batches (批号) by warehouse, with their expiry (valid) date and book stock.
create table goods_batch (stock_id varchar(32), goods_guid varchar(64) references goods(guid), batch_no varchar(32),
  expiry date, quantity decimal(12,2), primary key (stock_id, goods_guid, batch_no));
create table vip_member (guid varchar(64) primary key, store_guid varchar(64) references store(guid), code varchar(32) unique,
  name varchar(100), py varchar(32), phone varchar(20), id_card varchar(20), address varchar(200), points decimal(12,2),
  discount decimal(5,2));
create table vip_card (card_no varchar(32) primary key, store_guid varchar(64) references store(guid), issued varchar(1));
create table vip_right (user_guid varchar(64) references users(guid), command varchar(32), primary key (user_guid, command));
-- A member's portrait (JPEG/PNG bytes) as last uploaded from the app, by whom and when.
create table vip_photo (member_guid varchar(64) primary key references vip_member(guid), photo varbinary(1000000),
  uploaded_by varchar(64) references users(guid), uploaded timestamp);
create table ship_order (guid varchar(64) primary key, operator varchar(32), order_sn varchar(32), platform_no varchar(64),
  order_date date, address varchar(200), consignee varchar(100), phone varchar(20), bill_type varchar(16), is_pay varchar(1),
  ship_state int, notify_phone varchar(20), shipped timestamp);
create table ship_order_item (order_guid varchar(64) references ship_order(guid), goods_guid varchar(64) references goods(guid),
  quantity int, price decimal(12,2));
create table pos_sellout (guid varchar(64) primary key, bill_no varchar(32) unique, order_guid varchar(64) references pos_order(guid),
  created timestamp);
create table monitor_code (code varchar(20) primary key, bill_no varchar(32) references pos_sellout(bill_no), uploaded timestamp);
-- Home, knowledge, news and to-dos: the app modules of each group (DASHBOARD sections, USERWORK
-- knowledge tiles) and the ERP function tiles (app_server_guid: the ERP they open; menu_id: the
-- menu right they need, granted per user in menu_right); a user's profile card, KPI reports and
-- charts with their points; the company's activities of the day; to-do events (userself 1: the
-- user's own; state 3 deleted; read_time: when a server to-do was read); industry ('industry'),
-- company ('company') and training ('train') articles with each user's read mark and the shares
-- reported (share_type 0 WeChat friend, 1 moments, 2 favourites; state '1' shared); drug groups
-- and drugs (zjm: mnemonic code, featured '1'); disease groups and diseases with their medication texts. Times in ms.
create table app_module (guid varchar(64) primary key, company_code varchar(32) references company(code), module_key varchar(32),
  module_group varchar(32), name varchar(100), action varchar(16), module_value varchar(200), state varchar(2), order_index int,
  updated bigint);
create table erp_module (guid varchar(64) primary key, company_code varchar(32) references company(code), module_key varchar(32),
  name varchar(100), module_index int, erp_auth varchar(2), app_server_guid varchar(64) references app_server(guid),
  menu_id varchar(32), updated bigint);
create table menu_right (user_guid varchar(64) references users(guid), menu_id varchar(32), primary key (user_guid, menu_id));
create table user_profile (user_guid varchar(64) primary key references users(guid), job varchar(32));
create table kpi_report (guid varchar(64) primary key, user_guid varchar(64) references users(guid), name varchar(100),
  report_id varchar(64), kpi_value varchar(32), descr varchar(100), updated bigint);
create table user_chart (guid varchar(64) primary key, user_guid varchar(64) references users(guid), name varchar(100),
  chart_type varchar(16), report_code varchar(64), xdata varchar(64), ydata varchar(64));
create table chart_point (chart_guid varchar(64) references user_chart(guid), idx int, x varchar(32), y1 varchar(32));
create table today_action (guid varchar(64) primary key, company_code varchar(32) references company(code), title varchar(100),
  caption varchar(200), picture varchar(200), updated bigint);
create table todo_event (guid varchar(64) primary key, user_guid varchar(64) references users(guid), event_type varchar(32),
  content varchar(200), event_date bigint, event_end_date bigint, event_action varchar(32), event varchar(200),
  event_extend varchar(200), userself int, state int, created bigint, updated bigint, read_time timestamp);
create table news (guid varchar(64) primary key, company_code varchar(32) references company(code), kind varchar(16),
  caption varchar(200), intro varchar(200), image_url varchar(200), url_link varchar(200), create_date varchar(20),
  share_end_date varchar(20), updated bigint);
create table news_read (news_guid varchar(64) references news(guid), user_guid varchar(64) references users(guid), updated bigint,
  primary key (news_guid, user_guid));
create table news_share (id bigint auto_increment primary key, news_guid varchar(64) references news(guid),
  user_guid varchar(64) references users(guid), share_type int, state varchar(2), updated bigint);
create table drug_group (guid varchar(64) primary key, caption varchar(100), parent_guid varchar(64));
create table drug (guid varchar(64) primary key, group_guid varchar(64) references drug_group(guid), title varchar(100),
  factory varchar(100), pzwh varchar(64), zjm varchar(32), featured varchar(1));
create table disease_group (guid varchar(64) primary key, caption varchar(100));
create table disease (guid varchar(64) primary key, group_guid varchar(64) references disease_group(guid), name varchar(100),
  summarize varchar(200), pharmacy varchar(500), prevent varchar(500));
-- Symptom-based drug combinations (POS): a company's combination for a symptom keyword (heat: how
-- often it is looked for) and its goods; the lines of one replace group (replace_no) are alternatives,
-- is_default '1' the one proposed; ztfl_name the line's role, shown as a tag.
create table drug_combin (guid varchar(64) primary key, company_code varchar(32) references company(code),
  keyword varchar(50), name varchar(100), summary varchar(200), heat int);
create table drug_combin_item (combin_guid varchar(64) references drug_combin(guid), detail_no varchar(16),
  replace_no varchar(16), is_default varchar(1), goods_guid varchar(64) references goods(guid), ztfl_name varchar(32),
  primary key (combin_guid, detail_no));
-- Customer care: a counselor's exclusive members (vip_member rows bound to a user), member labels,
-- medication reminders (event_date "yyyy-MM-dd HH:mm"), prime goods a user picked, members' online
-- orders (by mobile number), SMS/WeChat templates ('SMS', 'WX') and the messages sent (the visit
-- records), the company's callback-call line and the calls requested (state '1' requested, then
-- the hang-up's flag: '3' taken place, '0' cancelled), push tokens, the ERP facade version, runtime logs.
-- Times in ms.
create table care_member (member_guid varchar(64) primary key references vip_member(guid),
  counselor_guid varchar(64) references users(guid), avatar varchar(200), wxid varchar(64), created varchar(20));
create table care_label (guid varchar(64) primary key, label varchar(50), type varchar(2), created varchar(20));
create table care_member_label (member_guid varchar(64) references vip_member(guid), label_guid varchar(64) references care_label(guid),
  primary key (member_guid, label_guid));
create table care_remind (guid varchar(64) primary key, create_user varchar(64) references users(guid), to_user varchar(20),
  to_name varchar(100), text varchar(1000), event_date varchar(20), created timestamp, updated bigint);
create table care_prime_goods (guid varchar(64) primary key, user_guid varchar(64) references users(guid),
  goods_guid varchar(64) references goods(guid), created bigint);
create table care_order (guid varchar(64) primary key, member_phone varchar(20), goods_guid varchar(64) references goods(guid),
  code varchar(32), buy_count int, amount decimal(12,2), state varchar(2), created timestamp);
create table care_template (guid varchar(64) primary key, company_code varchar(32) references company(code), kind varchar(3),
  name varchar(50), content varchar(500));
create table care_message (id bigint auto_increment primary key, from_guid varchar(64) references users(guid), to_phone varchar(20),
  channel varchar(3), content varchar(500), sent timestamp, updated bigint);
create table care_call_line (company_code varchar(32) primary key references company(code), display_num varchar(20));
create table care_call (call_id varchar(64) primary key, user_guid varchar(64) references users(guid), target_phone varchar(20),
  state varchar(2), created timestamp);
create table push_device (device_id varchar(100), app_id varchar(100), user_guid varchar(64) references users(guid),
  info varchar(200), token varchar(100), updated timestamp, primary key (device_id, app_id));
create table facade_version (app_server_guid varchar(64) primary key references app_server(guid), version int);
create table terminal_track (id bigint auto_increment primary key, device_id varchar(100), package varchar(100),
  version_code varchar(16), public_log varchar(4000), private_log varchar(20000), org_guid varchar(64), operator_guid varchar(64),
  user_guid varchar(64) references users(guid), received timestamp);
-- Start of the program: a user's IM account (handed to the app after its login), the company's
-- robot contacts (updated: ms) and the ERP messages of a user (message_type '4': a bill to audit;
-- config "title,template guid,bill guid").
create table im_account (user_guid varchar(64) primary key references users(guid), im_user varchar(64), im_password varchar(64));
create table im_robot (im_user varchar(64) primary key, company_code varchar(32) references company(code), name varchar(100),
  icon varchar(200), state varchar(2), updated bigint);
create table erp_message (guid varchar(64) primary key, user_guid varchar(64) references users(guid), send_name varchar(100),
  title varchar(200), created timestamp, message_type varchar(2), config varchar(200));
-- ERP client menus: the ERP's function tree (a menu opens a bill template, a report or a function
-- mode, or else lists its children; right_model: the right it needs, granted per user in
-- menu_right) and each user's desktop shortcuts.
create table erp_menu (guid varchar(64) primary key, company_code varchar(32) references company(code), parent_guid varchar(64),
  seq int, code varchar(32), name varchar(100), bill_template_guid varchar(64), report_guid varchar(64),
  function_mode varchar(64), right_model varchar(64));
create table erp_menu_shortcut (user_guid varchar(64) references users(guid), menu_guid varchar(64) references erp_menu(guid),
  seq int, primary key (user_guid, menu_guid));
-- The reads of ERP messages, per message and user; the supplier tree (信息树) of a bill
-- template of show type 2, nodes in seq order with their level, a node's key being the start of the
-- suppliers of its bills (and of its sub-nodes' keys).
create table erp_message_read (message_guid varchar(64) references erp_message(guid), user_guid varchar(64) references users(guid),
  read_time timestamp, primary key (message_guid, user_guid));
create table bill_tree (template_guid varchar(64) references bill_template(guid), seq int, node_level int, name varchar(100),
  node_key varchar(100), primary key (template_guid, seq));
-- The completed spot checks (抽盘完成) of plans; options of bill commands
-- (is_right '1': the user needs the command's right, granted per user, right model and command name in
-- bill_command_right; exec_proc: the template's procedure it runs); a template's procedures (statement:
-- SQL taking the bill's GUID, message: the reply once run). Bill states '3' given up (放弃), '4' passed (通过).
create table inventory_spot_check_done (bill_no varchar(32) primary key references inventory_plan(bill_no), scope_code varchar(32),
  completed_by varchar(64) references users(guid), completed timestamp);
create table bill_command_option (template_guid varchar(64), mode int, seq int, is_right varchar(1), exec_proc varchar(64),
  primary key (template_guid, mode, seq), foreign key (template_guid, mode, seq) references bill_command(template_guid, mode, seq));
create table bill_command_right (user_guid varchar(64) references users(guid), right_model varchar(64), command_name varchar(32),
  primary key (user_guid, right_model, command_name));
create table bill_proc (template_guid varchar(64) references bill_template(guid), proc_name varchar(64), statement varchar(1000),
  message varchar(200), primary key (template_guid, proc_name));
-- Data selects and field commands: the company's suppliers (prepay_limit: the most a
-- purchase order may prepay one); the fields of a bill template's edit form (bill_edit_field): a
-- bill column's data select (data_select: the picker's type, also when the column is corrected,
-- 批改) or a field the form adds (data_type, title), the fields a pick fills (select_other
-- "[picked column,field]") and its field command (mask "CMD:NAME(form fields it is sent)"); the data
-- select of a report's filter.
create table supplier (guid varchar(64) primary key, company_code varchar(32) references company(code), code varchar(32),
  name varchar(100), prepay_limit decimal(12,2));
create table bill_edit_field (template_guid varchar(64) references bill_template(guid), column_name varchar(32), seq int,
  data_type varchar(16), title varchar(64), data_select varchar(64), select_other varchar(100), mask varchar(100),
  primary key (template_guid, column_name));
create table report_filter_select (report_guid varchar(64), seq int, data_select varchar(64), primary key (report_guid, seq),
  foreign key (report_guid, seq) references report_filter(report_guid, seq));
-- Chain app: today's tasks (今日任务) of the home dashboard, a store's ('ORG', no user) or a
-- user's own ('USER') or schedules ('SCHEDULE'), each over a period of days, with the targets to reach
-- and the value reached (every task has one at least); the goods a POS sale of a goods proposes along
-- (related sales, in groups); the batch numbers (批次号) of stock batches. A voided POS order has
-- pos_order state '2'.
create table crm_task (guid varchar(64) primary key, store_guid varchar(64) references store(guid),
  user_guid varchar(64) references users(guid), kind varchar(8), task_no varchar(32), name varchar(100), start_date date,
  end_date date, status_key varchar(16), status varchar(16), memo_count int);
create table crm_task_target (task_guid varchar(64) references crm_task(guid), target_id varchar(32), name varchar(100),
  target_val decimal(12,2), current_val decimal(12,2), unit varchar(16), descr varchar(100), primary key (task_guid, target_id));
create table goods_related (goods_guid varchar(64) references goods(guid), related_guid varchar(64) references goods(guid),
  group_no int, group_desc varchar(50), seq int, reason varchar(200), primary key (goods_guid, related_guid));
create table goods_batch_number (stock_id varchar(32), goods_guid varchar(64), batch_no varchar(32), batch_number varchar(32),
  primary key (stock_id, goods_guid, batch_no), foreign key (stock_id, goods_guid, batch_no) references goods_batch);
