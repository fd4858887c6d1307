package com.welritor.erp.library;

/**
 * Resource ids of the library under the names its screens use; each field is the aapt id of the same name.
 */
public final class AppResources {

    public static final class AppAttrs {
        public static final int actionBarSize = R.attr.actionBarSize;
    }

    public static final class AppIds {
        public static final int app_database_info = R.id.app_database_info;
        public static final int app_database_setup = R.id.app_database_setup;
        public static final int app_new_version = R.id.app_new_version;
        public static final int app_new_version_desc = R.id.app_new_version_desc;
        public static final int btn_login_app_version_cancel = R.id.btn_login_app_version_cancel;
        public static final int btn_login_app_version_download = R.id.btn_login_app_version_download;
        public static final int btn_login_app_version_install = R.id.btn_login_app_version_install;
        public static final int btn_login_auth_ok = R.id.btn_login_auth_ok;
        public static final int btn_login_device_auth_check = R.id.btn_login_device_auth_check;
        public static final int btn_login_device_auth_ok = R.id.btn_login_device_auth_ok;
        public static final int btn_login_device_change_account = R.id.btn_login_device_change_account;
        public static final int btn_login_facades_ok = R.id.btn_login_facades_ok;
        public static final int inventory_device_prompt = R.id.inventory_device_prompt;
        public static final int inventory_menu_choupan = R.id.inventory_menu_choupan;
        public static final int inventory_menu_choupan_completed = R.id.inventory_menu_choupan_completed;
        public static final int inventory_menu_device_code = R.id.inventory_menu_device_code;
        public static final int inventory_menu_device_setting = R.id.inventory_menu_device_setting;
        public static final int inventory_menu_fupan = R.id.inventory_menu_fupan;
        public static final int inventory_menu_fupan_table = R.id.inventory_menu_fupan_table;
        public static final int inventory_menu_pandian = R.id.inventory_menu_pandian;
        public static final int inventory_menu_pandian_completed = R.id.inventory_menu_pandian_completed;
        public static final int inventory_menu_regist_device = R.id.inventory_menu_regist_device;
        public static final int inventory_search_unit = R.id.inventory_search_unit;
        public static final int inventory_unit_input = R.id.inventory_unit_input;
        public static final int lib_login_panle_login = R.id.lib_login_panle_login;
        public static final int lib_login_panle_password = R.id.lib_login_panle_password;
        public static final int lib_login_panle_username = R.id.lib_login_panle_username;
        public static final int login_app_version_container = R.id.login_app_version_container;
        public static final int login_app_version_download_cancel = R.id.login_app_version_download_cancel;
        public static final int login_app_version_download_progress = R.id.login_app_version_download_progress;
        public static final int login_app_version_download_progress_container = R.id.login_app_version_download_progress_container;
        public static final int login_app_version_download_progress_size = R.id.login_app_version_download_progress_size;
        public static final int login_app_version_download_progress_state = R.id.login_app_version_download_progress_state;
        public static final int login_app_version_progress = R.id.login_app_version_progress;
        public static final int login_app_version_tools = R.id.login_app_version_tools;
        public static final int login_auth_container = R.id.login_auth_container;
        public static final int login_device_auth_code = R.id.login_device_auth_code;
        public static final int login_device_auth_state = R.id.login_device_auth_state;
        public static final int login_facades_tools = R.id.login_facades_tools;
        public static final int login_rememberme = R.id.login_rememberme;
        public static final int login_selected_facade = R.id.login_selected_facade;
        public static final int progressbar = R.id.progressbar;
        public static final int progressbar_text = R.id.progressbar_text;
        public static final int server_account_login_help = R.id.server_account_login_help;
        public static final int server_account_password = R.id.server_account_password;
        public static final int server_account_username = R.id.server_account_username;
        public static final int server_setting = R.id.server_setting;
    }

    public static final class AppLayouts {
        public static final int database_setting = R.xml.database_setting;
        public static final int fragment_inventory_menu = R.layout.fragment_inventory_menu;
        public static final int fragment_login = R.layout.fragment_login;
        public static final int fragment_login_app_version = R.layout.fragment_login_app_version;
        public static final int fragment_login_auth = R.layout.fragment_login_auth;
        public static final int fragment_login_device_auth = R.layout.fragment_login_device_auth;
        public static final int fragment_login_facades = R.layout.fragment_login_facades;
    }

    public static final class AppStrings {
        public static final int app_name = R.string.app_name;
        public static final int dataselect_search = R.string.dataselect_search;
        public static final int dataselect_search_progress = R.string.dataselect_search_progress;
        public static final int drawer_close = R.string.drawer_close;
        public static final int drawer_open = R.string.drawer_open;
        public static final int inventory_menu_device_setting = R.string.inventory_menu_device_setting;
        public static final int load_more = R.string.load_more;
        public static final int load_more_error = R.string.load_more_error;
        public static final int login_erp_database_empty = R.string.login_erp_database_empty;
        public static final int login_in = R.string.login_in;
        public static final int login_in_ing = R.string.login_in_ing;
        public static final int pc_title_app_config = R.string.pc_title_app_config;
        public static final int pc_title_authorize = R.string.pc_title_authorize;
        public static final int pc_title_serveraccount = R.string.pc_title_serveraccount;
        public static final int preferencekey_database_setting_dbcode = R.string.preferencekey_database_setting_dbcode;
        public static final int report_reference_dialog_title = R.string.report_reference_dialog_title;
        public static final int scan_bt = R.string.scan_bt;
        public static final int scan_bt_ing = R.string.scan_bt_ing;
        public static final int server_accoubt_login_help = R.string.server_accoubt_login_help;
        public static final int server_account_btn_login = R.string.server_account_btn_login;
        public static final int server_account_btn_login_ing = R.string.server_account_btn_login_ing;
        public static final int server_account_guest_login_alert_btn_cancel = R.string.server_account_guest_login_alert_btn_cancel;
        public static final int server_account_guest_login_alert_btn_setup = R.string.server_account_guest_login_alert_btn_setup;
        public static final int server_account_guest_login_alert_btn_setup_exist = R.string.server_account_guest_login_alert_btn_setup_exist;
        public static final int server_account_guest_login_alert_btn_test = R.string.server_account_guest_login_alert_btn_test;
        public static final int server_account_guest_login_alert_msg = R.string.server_account_guest_login_alert_msg;
    }

    public static final class ColorIds {
        public static final int bg_content_default = R.color.bg_content_default;
        public static final int body_text_1 = R.color.body_text_1;
        public static final int body_text_2 = R.color.body_text_2;
        public static final int body_text_3 = R.color.body_text_3;
        public static final int md_blue_100 = R.color.md_blue_100;
        public static final int md_red_500 = R.color.md_red_500;
        public static final int md_white_1000 = R.color.md_white_1000;
        public static final int rcp_card_item_split_text = R.color.rcp_card_item_split_text;
        public static final int refresh_progress_1 = R.color.refresh_progress_1;
        public static final int refresh_progress_2 = R.color.refresh_progress_2;
        public static final int refresh_progress_3 = R.color.refresh_progress_3;
        public static final int text_primary = R.color.text_primary;
        public static final int text_primary_color = R.color.text_primary_color;
        public static final int theme_accent = R.color.theme_accent;
        public static final int theme_primary = R.color.theme_primary;
        public static final int theme_primary_dark = R.color.theme_primary_dark;
        public static final int theme_primary_light = R.color.theme_primary_light;
        public static final int theme_primary_text = R.color.theme_primary_text;
    }

    public static final class Dimens {
        public static final int bill_tag_height = R.dimen.bill_tag_height;
        public static final int bill_tag_width = R.dimen.bill_tag_width;
        public static final int page_margin_width = R.dimen.page_margin_width;
        public static final int swipe_refresh_progress_bar_end_margin = R.dimen.swipe_refresh_progress_bar_end_margin;
        public static final int swipe_refresh_progress_bar_start_margin = R.dimen.swipe_refresh_progress_bar_start_margin;
    }

    public static final class drawable {
        public static final int ic_inventory_cp = R.drawable.ic_inventory_cp;
        public static final int ic_inventory_cp_complete = R.drawable.ic_inventory_cp_complete;
        public static final int ic_inventory_fp = R.drawable.ic_inventory_fp;
        public static final int ic_inventory_fp_complete = R.drawable.ic_inventory_fp_complete;
        public static final int ic_inventory_pd = R.drawable.ic_inventory_pd;
        public static final int ic_inventory_pd_complete = R.drawable.ic_inventory_pd_complete;
        public static final int ic_more_vert_white_24dp = R.drawable.ic_more_vert_white_24dp;
    }

    public static final class Drawable2 {
        public static final int bluecounter = R.drawable.bluecounter;
        public static final int btn_normal = R.drawable.btn_normal;
        public static final int btn_primary = R.drawable.btn_primary;
        public static final int btn_primary_border = R.drawable.btn_primary_border;
        public static final int data_select_bubble_blue = R.drawable.data_select_bubble_blue;
        public static final int data_select_bubble_error = R.drawable.data_select_bubble_error;
        public static final int data_select_bubble_normal = R.drawable.data_select_bubble_normal;
        public static final int data_select_bubble_primary = R.drawable.data_select_bubble_primary;
        public static final int drawer_shadow = R.drawable.drawer_shadow;
        public static final int header_shadow = R.drawable.header_shadow;
        public static final int header_shadow_reverse = R.drawable.header_shadow_reverse;
        public static final int ic_ab_back = R.drawable.ic_ab_back;
        public static final int ic_ab_done_gray = R.drawable.ic_ab_done_gray;
        public static final int ic_action_done = R.drawable.ic_action_done;
        public static final int ic_add_grey600_24dp = R.drawable.ic_add_grey600_24dp;
        public static final int ic_arrow_back_black_24dp = R.drawable.ic_arrow_back_black_24dp;
        public static final int ic_arrow_back_grey600_24dp = R.drawable.ic_arrow_back_grey600_24dp;
        public static final int ic_arrow_back_white_24dp = R.drawable.ic_arrow_back_white_24dp;
        public static final int ic_attachment_grey600_24dp = R.drawable.ic_attachment_grey600_24dp;
        public static final int ic_check_black_24dp = R.drawable.ic_check_black_24dp;
        public static final int ic_check_circle_grey600_24dp = R.drawable.ic_check_circle_grey600_24dp;
        public static final int ic_check_grey600_24dp = R.drawable.ic_check_grey600_24dp;
        public static final int ic_check_white_24dp = R.drawable.ic_check_white_24dp;
        public static final int ic_chevron_left_white_36dp = R.drawable.ic_chevron_left_white_36dp;
        public static final int ic_chevron_right_grey600_24dp = R.drawable.ic_chevron_right_grey600_24dp;
        public static final int ic_chevron_right_white_36dp = R.drawable.ic_chevron_right_white_36dp;
        public static final int ic_close = R.drawable.ic_close;
        public static final int ic_close_grey600_24dp = R.drawable.ic_close_grey600_24dp;
        public static final int ic_cloud_done_grey600_24dp = R.drawable.ic_cloud_done_grey600_24dp;
        public static final int ic_cloud_download_grey600_24dp = R.drawable.ic_cloud_download_grey600_24dp;
        public static final int ic_create_grey600_24dp = R.drawable.ic_create_grey600_24dp;
        public static final int ic_done = R.drawable.ic_done;
        public static final int ic_done_black_24dp = R.drawable.ic_done_black_24dp;
        public static final int ic_drawer = R.drawable.ic_drawer;
        public static final int ic_more_vert_grey600_24dp = R.drawable.ic_more_vert_grey600_24dp;
        public static final int ic_more_vert_white_24dp = R.drawable.ic_more_vert_white_24dp;
        public static final int ic_refresh_grey600_24dp = R.drawable.ic_refresh_grey600_24dp;
        public static final int ic_search_grey600_24dp = R.drawable.ic_search_grey600_24dp;
        public static final int ic_share_grey600_24dp = R.drawable.ic_share_grey600_24dp;
        public static final int ic_up = R.drawable.ic_up;
        public static final int layout_bill_card = R.drawable.layout_bill_card;
        public static final int list_selector = R.drawable.list_selector;
        public static final int sheet_shadow = R.drawable.sheet_shadow;
        public static final int toast_cell_states = R.drawable.toast_cell_states;
    }

    public static final class DrawableIds {
        public static final int ic_done_all_white_24dp = R.drawable.ic_done_all_white_24dp;
    }

    public static final class id {
        public static final int action_bar = R.id.action_bar;
        public static final int app_database_info = R.id.app_database_info;
        public static final int app_database_setup = R.id.app_database_setup;
        public static final int bill_brief_card = R.id.bill_brief_card;
        public static final int bill_brief_expand_filter = R.id.bill_brief_expand_filter;
        public static final int bill_brief_expand_refresh = R.id.bill_brief_expand_refresh;
        public static final int bill_brief_tools_search = R.id.bill_brief_tools_search;
        public static final int bill_brief_tools_search_clear = R.id.bill_brief_tools_search_clear;
        public static final int bill_brief_tools_search_query = R.id.bill_brief_tools_search_query;
        public static final int bill_filter_do_search = R.id.bill_filter_do_search;
        public static final int block_amount_contaienr = R.id.block_amount_contaienr;
        public static final int block_amount_value = R.id.block_amount_value;
        public static final int bt_address = R.id.bt_address;
        public static final int bt_group = R.id.bt_group;
        public static final int bt_name = R.id.bt_name;
        public static final int btn_login_device_auth_check = R.id.btn_login_device_auth_check;
        public static final int btn_login_device_auth_ok = R.id.btn_login_device_auth_ok;
        public static final int btn_login_device_change_account = R.id.btn_login_device_change_account;
        public static final int btn_login_facades_ok = R.id.btn_login_facades_ok;
        public static final int card_bill_brief_preview = R.id.card_bill_brief_preview;
        public static final int card_bill_brief_preview_ok = R.id.card_bill_brief_preview_ok;
        public static final int container = R.id.container;
        public static final int content_group_list_amount = R.id.content_group_list_amount;
        public static final int content_group_list_amount_container = R.id.content_group_list_amount_container;
        public static final int data_frame = R.id.data_frame;
        public static final int dataselect_back_list = R.id.dataselect_back_list;
        public static final int dataselect_bottom_bar = R.id.dataselect_bottom_bar;
        public static final int dataselect_cancel = R.id.dataselect_cancel;
        public static final int dataselect_detail = R.id.dataselect_detail;
        public static final int dataselect_filter = R.id.dataselect_filter;
        public static final int dataselect_list_detail = R.id.dataselect_list_detail;
        public static final int dataselect_list_detail_bottom = R.id.dataselect_list_detail_bottom;
        public static final int dataselect_list_detail_ismark = R.id.dataselect_list_detail_ismark;
        public static final int dataselect_list_main = R.id.dataselect_list_main;
        public static final int dataselect_ok = R.id.dataselect_ok;
        public static final int dataselect_scancode_container = R.id.dataselect_scancode_container;
        public static final int dataselect_search_all = R.id.dataselect_search_all;
        public static final int dataselect_search_with_percent = R.id.dataselect_search_with_percent;
        public static final int dataselect_select_one = R.id.dataselect_select_one;
        public static final int frame_container = R.id.frame_container;
        public static final int input = R.id.input;
        public static final int is_default_load_report_template = R.id.is_default_load_report_template;
        public static final int lib_commandmenu_alert_reject_reason = R.id.lib_commandmenu_alert_reject_reason;
        public static final int lib_login_panle_login = R.id.lib_login_panle_login;
        public static final int lib_login_panle_password = R.id.lib_login_panle_password;
        public static final int lib_login_panle_username = R.id.lib_login_panle_username;
        public static final int list_item_white_caption = R.id.list_item_white_caption;
        public static final int list_item_white_value = R.id.list_item_white_value;
        public static final int login_device_auth_code = R.id.login_device_auth_code;
        public static final int login_device_auth_container = R.id.login_device_auth_container;
        public static final int login_device_auth_state = R.id.login_device_auth_state;
        public static final int login_facades_tools = R.id.login_facades_tools;
        public static final int login_rememberme = R.id.login_rememberme;
        public static final int login_selected_facade = R.id.login_selected_facade;
        public static final int progress = R.id.progress;
        public static final int query = R.id.query;
        public static final int refresh_layout = R.id.refresh_layout;
        public static final int refreshing = R.id.refreshing;
        public static final int report_filter_do_search = R.id.report_filter_do_search;
        public static final int scan_bt = R.id.scan_bt;
        public static final int scan_quick_search = R.id.scan_quick_search;
        public static final int scancode_submit = R.id.scancode_submit;
        public static final int scancode_value = R.id.scancode_value;
        public static final int server_setting = R.id.server_setting;
        public static final int sliding_layout = R.id.sliding_layout;
        public static final int view_fragment = R.id.view_fragment;
    }

    public static final class Id {
        public static final int action_bar = R.id.action_bar;
        public static final int action_done1 = R.id.action_done1;
        public static final int action_done2 = R.id.action_done2;
        public static final int action_done3 = R.id.action_done3;
        public static final int cancel = R.id.cancel;
        public static final int data_frame = R.id.data_frame;
        public static final int dataselect_detail_page_state = R.id.dataselect_detail_page_state;
        public static final int delete = R.id.delete;
        public static final int desc1 = R.id.desc1;
        public static final int desc2 = R.id.desc2;
        public static final int desc3 = R.id.desc3;
        public static final int exec_inventory_close = R.id.exec_inventory_close;
        public static final int exec_inventory_complete = R.id.exec_inventory_complete;
        public static final int input = R.id.input;
        public static final int inventory_operator_info = R.id.inventory_operator_info;
        public static final int inventory_pdfa_info = R.id.inventory_pdfa_info;
        public static final int inventory_unit_info = R.id.inventory_unit_info;
        public static final int ok = R.id.ok;
        public static final int progress1 = R.id.progress1;
        public static final int progress2 = R.id.progress2;
        public static final int progress3 = R.id.progress3;
        public static final int section = R.id.section;
        public static final int sellorder_goodsselect_alert_list = R.id.sellorder_goodsselect_alert_list;
        public static final int sellorder_goodsselect_alert_progress = R.id.sellorder_goodsselect_alert_progress;
        public static final int sliding_pane_layout = R.id.sliding_pane_layout;
        public static final int update = R.id.update;
    }

    public static final class Ids {
        public static final int action_bar = R.id.action_bar;
        public static final int billdetail_audit_cancel = R.id.billdetail_audit_cancel;
        public static final int billdetail_audit_createdate = R.id.billdetail_audit_createdate;
        public static final int billdetail_audit_msgcontent = R.id.billdetail_audit_msgcontent;
        public static final int billdetail_audit_ok = R.id.billdetail_audit_ok;
        public static final int billdetail_audit_sendname = R.id.billdetail_audit_sendname;
        public static final int block = R.id.block;
        public static final int block_load_more = R.id.block_load_more;
        public static final int block_subtitle = R.id.block_subtitle;
        public static final int block_tags = R.id.block_tags;
        public static final int block_tags_1 = R.id.block_tags_1;
        public static final int block_tags_2 = R.id.block_tags_2;
        public static final int block_tags_3 = R.id.block_tags_3;
        public static final int block_title = R.id.block_title;
        public static final int container = R.id.container;
        public static final int content_frame = R.id.content_frame;
        public static final int data_frame = R.id.data_frame;
        public static final int dataselect_back_list = R.id.dataselect_back_list;
        public static final int dataselect_bottom_bar = R.id.dataselect_bottom_bar;
        public static final int dataselect_cancel = R.id.dataselect_cancel;
        public static final int dataselect_custom_button = R.id.dataselect_custom_button;
        public static final int dataselect_detail = R.id.dataselect_detail;
        public static final int dataselect_filter = R.id.dataselect_filter;
        public static final int dataselect_list_detail = R.id.dataselect_list_detail;
        public static final int dataselect_list_detail_ismark = R.id.dataselect_list_detail_ismark;
        public static final int dataselect_list_detail_title = R.id.dataselect_list_detail_title;
        public static final int dataselect_list_main = R.id.dataselect_list_main;
        public static final int dataselect_ok = R.id.dataselect_ok;
        public static final int dataselect_scancode_container = R.id.dataselect_scancode_container;
        public static final int dataselect_search_all = R.id.dataselect_search_all;
        public static final int dataselect_search_submit = R.id.dataselect_search_submit;
        public static final int dataselect_search_with_percent = R.id.dataselect_search_with_percent;
        public static final int dataselect_select_one = R.id.dataselect_select_one;
        public static final int drawer_layout = R.id.drawer_layout;
        public static final int empty_text = R.id.empty_text;
        public static final int input_info = R.id.input_info;
        public static final int left_drawer = R.id.left_drawer;
        public static final int message_audit_bar = R.id.message_audit_bar;
        public static final int message_stream_update_time = R.id.message_stream_update_time;
        public static final int normal_message_date = R.id.normal_message_date;
        public static final int progress = R.id.progress;
        public static final int refresh = R.id.refresh;
        public static final int refresh_layout = R.id.refresh_layout;
        public static final int refreshing = R.id.refreshing;
        public static final int right_drawer = R.id.right_drawer;
        public static final int scan_quick_search = R.id.scan_quick_search;
        public static final int scancode_value = R.id.scancode_value;
        public static final int server_account_cancel = R.id.server_account_cancel;
        public static final int server_account_login = R.id.server_account_login;
        public static final int server_account_password = R.id.server_account_password;
        public static final int server_account_username = R.id.server_account_username;
        public static final int server_authorize_apply = R.id.server_authorize_apply;
        public static final int server_authorize_cancel = R.id.server_authorize_cancel;
        public static final int server_authorize_devicename = R.id.server_authorize_devicename;
        public static final int sliding_layout = R.id.sliding_layout;
    }

    public static final class layout {
        public static final int activity_fragment = R.layout.activity_fragment;
        public static final int activity_fragment_layout = R.layout.activity_fragment_layout;
        public static final int activity_inventory_select = R.layout.activity_inventory_select;
        public static final int activity_settings = R.layout.activity_settings;
        public static final int card_preference_list_group = R.layout.card_preference_list_group;
        public static final int fragment_bill_brief_expand = R.layout.fragment_bill_brief_expand;
        public static final int fragment_bt_list = R.layout.fragment_bt_list;
        public static final int fragment_card_bill_brief = R.layout.fragment_card_bill_brief;
        public static final int fragment_login = R.layout.fragment_login;
        public static final int fragment_login_device_auth = R.layout.fragment_login_device_auth;
        public static final int fragment_login_facades = R.layout.fragment_login_facades;
        public static final int fragment_menus_favorite = R.layout.fragment_menus_favorite;
        public static final int fragment_report_rowdetail = R.layout.fragment_report_rowdetail;
        public static final int layout_report_load_template_alert = R.layout.layout_report_load_template_alert;
        public static final int lib_fragment_bill_edit = R.layout.lib_fragment_bill_edit;
        public static final int lib_fragment_bill_filter = R.layout.lib_fragment_bill_filter;
        public static final int lib_fragment_bill_rightexpand = R.layout.lib_fragment_bill_rightexpand;
        public static final int lib_fragment_report_filter = R.layout.lib_fragment_report_filter;
        public static final int lib_layout_commandmenu_alert_reject = R.layout.lib_layout_commandmenu_alert_reject;
        public static final int lib_layout_dataselect = R.layout.lib_layout_dataselect;
        public static final int lib_list_item_bill_menu = R.layout.lib_list_item_bill_menu;
        public static final int library_layout_fragment = R.layout.library_layout_fragment;
        public static final int list_item_bt = R.layout.list_item_bt;
        public static final int list_item_bt_group = R.layout.list_item_bt_group;
        public static final int list_item_data_select_detail = R.layout.list_item_data_select_detail;
        public static final int list_item_menu_header = R.layout.list_item_menu_header;
        public static final int list_item_report_row_detail = R.layout.list_item_report_row_detail;
        public static final int list_item_white_caption_value = R.layout.list_item_white_caption_value;
    }

    public static final class Layout {
        public static final int activity_inventory_completed = R.layout.activity_inventory_completed;
        public static final int activity_inventory_select = R.layout.activity_inventory_select;
        public static final int erp_layout_data_select = R.layout.erp_layout_data_select;
        public static final int fragment_inventory_completed = R.layout.fragment_inventory_completed;
        public static final int fragment_inventory_devices_setting = R.layout.fragment_inventory_devices_setting;
        public static final int hy_fragment_dataselect_sellout_goods = R.layout.hy_fragment_dataselect_sellout_goods;
        public static final int hy_list_item_dataselect_sellorder_goods = R.layout.hy_list_item_dataselect_sellorder_goods;
        public static final int hy_list_item_dataselect_sellorder_goods_price = R.layout.hy_list_item_dataselect_sellorder_goods_price;
        public static final int hy_list_item_dataselect_sellorder_goods_section = R.layout.hy_list_item_dataselect_sellorder_goods_section;
        public static final int layout_data_select_bubble = R.layout.layout_data_select_bubble;
        public static final int layout_drawerlayoutactivity = R.layout.layout_drawerlayoutactivity;
    }

    public static final class LayoutIds {
        public static final int activity_login_base_layout = R.layout.activity_login_base_layout;
        public static final int fragment_inventory = R.layout.fragment_inventory;
        public static final int fragment_inventory_spotcheck_complete = R.layout.fragment_inventory_spotcheck_complete;
        public static final int lib_fragment_app_update = R.layout.lib_fragment_app_update;
        public static final int lib_list_item_dataselecet_main = R.layout.lib_list_item_dataselecet_main;
        public static final int list_item_stream_more = R.layout.list_item_stream_more;
    }

    public static final class Layouts {
        public static final int activity_settings = R.layout.activity_settings;
        public static final int bill_brief_item = R.layout.bill_brief_item;
        public static final int bill_brief_load_more_item = R.layout.bill_brief_load_more_item;
        public static final int dialog_normal_message = R.layout.dialog_normal_message;
        public static final int empty_text = R.layout.empty_text;
        public static final int erp_fragment_message = R.layout.erp_fragment_message;
        public static final int fragment_server_account_login = R.layout.fragment_server_account_login;
        public static final int fragment_server_authorize = R.layout.fragment_server_authorize;
        public static final int layout_base_fragment = R.layout.layout_base_fragment;
        public static final int layout_billdetail_head = R.layout.layout_billdetail_head;
        public static final int layout_billform_aduit = R.layout.layout_billform_aduit;
        public static final int layout_erp_data_select = R.layout.layout_erp_data_select;
        public static final int lib_fragment_preference_simple_list_single_choice = R.layout.lib_fragment_preference_simple_list_single_choice;
        public static final int list_item_explore_header = R.layout.list_item_explore_header;
        public static final int simple_list_item_single_choice = R.layout.simple_list_item_single_choice;
    }

    public static final class Menu {
        public static final int menu_bill_body_detail = R.menu.menu_bill_body_detail;
    }

    public static final class MenuIds {
        public static final int menu_inventory_quantity = R.menu.menu_inventory_quantity;
    }

    public static final class string {
        public static final int scan_bt = R.string.scan_bt;
        public static final int scan_bt_ing = R.string.scan_bt_ing;
    }

    public static final class table {
        public static final int list_item_bill_content_amount = R.layout.list_item_bill_content_amount;
    }

    public static final class ViewIds {
        public static final int action_done1 = R.id.action_done1;
        public static final int action_done2 = R.id.action_done2;
        public static final int action_done3 = R.id.action_done3;
        public static final int add1 = R.id.add1;
        public static final int add10 = R.id.add10;
        public static final int add2 = R.id.add2;
        public static final int add20 = R.id.add20;
        public static final int add3 = R.id.add3;
        public static final int add4 = R.id.add4;
        public static final int add5 = R.id.add5;
        public static final int add6 = R.id.add6;
        public static final int add7 = R.id.add7;
        public static final int add8 = R.id.add8;
        public static final int add9 = R.id.add9;
        public static final int app_version = R.id.app_version;
        public static final int cancel = R.id.cancel;
        public static final int container = R.id.container;
        public static final int desc1 = R.id.desc1;
        public static final int desc2 = R.id.desc2;
        public static final int desc3 = R.id.desc3;
        public static final int download_update = R.id.download_update;
        public static final int exec_inventory_spotcheck_close = R.id.exec_inventory_spotcheck_close;
        public static final int exec_inventory_spotcheck_complete = R.id.exec_inventory_spotcheck_complete;
        public static final int inventory_check = R.id.inventory_check;
        public static final int inventory_checked_quantity = R.id.inventory_checked_quantity;
        public static final int inventory_concrete_quantity = R.id.inventory_concrete_quantity;
        public static final int inventory_info_drag = R.id.inventory_info_drag;
        public static final int inventory_info_list = R.id.inventory_info_list;
        public static final int inventory_mark_info = R.id.inventory_mark_info;
        public static final int inventory_operator_info = R.id.inventory_operator_info;
        public static final int inventory_quantity_container = R.id.inventory_quantity_container;
        public static final int inventory_quantity_func = R.id.inventory_quantity_func;
        public static final int inventory_unit_info = R.id.inventory_unit_info;
        public static final int lib_dataselect_main_block_check = R.id.lib_dataselect_main_block_check;
        public static final int lib_dataselect_main_block_extra_button = R.id.lib_dataselect_main_block_extra_button;
        public static final int lib_dataselect_main_block_middle_container = R.id.lib_dataselect_main_block_middle_container;
        public static final int lib_dataselect_main_block_status = R.id.lib_dataselect_main_block_status;
        public static final int lib_dataselect_main_block_subtitle = R.id.lib_dataselect_main_block_subtitle;
        public static final int lib_dataselect_main_block_title = R.id.lib_dataselect_main_block_title;
        public static final int more = R.id.more;
        public static final int my_appliction_icon = R.id.my_appliction_icon;
        public static final int my_appliction_name = R.id.my_appliction_name;
        public static final int pager = R.id.pager;
        public static final int pager_progress = R.id.pager_progress;
        public static final int progress1 = R.id.progress1;
        public static final int progress2 = R.id.progress2;
        public static final int progress3 = R.id.progress3;
        public static final int scancode_submit = R.id.scancode_submit;
        public static final int scancode_value = R.id.scancode_value;
        public static final int sliding_layout = R.id.sliding_layout;
        public static final int sub1 = R.id.sub1;
        public static final int sub10 = R.id.sub10;
        public static final int swipe_refresh_layout = R.id.swipe_refresh_layout;
        public static final int toolbar_actionbar = R.id.toolbar_actionbar;
        public static final int version = R.id.version;
        public static final int versionNote = R.id.versionNote;
    }
}
