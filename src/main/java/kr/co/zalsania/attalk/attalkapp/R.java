package kr.co.zalsania.attalk.attalkapp;

public final class R {
  private R() {
  }

  public static final class attr {
    private attr() {
    }

    public static int aspectRatio = 2130968637;

    public static int aspectRatioEnabled = 2130968638;

    public static int correctStateColor = 2130968930;

    public static int dotAnimationDuration = 2130968979;

    public static int dotCount = 2130968980;

    public static int dotNormalSize = 2130968981;

    public static int dotSelectedSize = 2130968982;

    public static int normalStateColor = 2130969462;

    public static int pathEndAnimationDuration = 2130969492;

    public static int pathWidth = 2130969494;

    public static int wrongStateColor = 2130969881;
  }

  public static final class color {
    private color() {
    }

    public static int green = 2131099757;

    public static int patternDotColor = 2131100430;

    public static int patternDotSelectColor = 2131100431;

    public static int pomegranate = 2131100433;

    public static int red = 2131100449;

    public static int splashBack = 2131100465;

    public static int white = 2131100495;
  }

  public static final class dimen {
    private dimen() {
    }

    public static int config_title_margin_bottom = 2131165278;

    public static int config_title_margin_left = 2131165279;

    public static int config_title_margin_top = 2131165280;

    public static int config_title_textsize = 2131165281;

    public static int login_call_icon_height = 2131165348;

    public static int login_call_icon_width = 2131165349;

    public static int pattern_lock_dot_circle_size = 2131165989;

    public static int pattern_lock_dot_selected_size = 2131165990;

    public static int pattern_lock_dot_size = 2131165991;

    public static int pattern_lock_dot_space_size = 2131165992;

    public static int pattern_lock_path_width = 2131165993;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int account_background_bk_input = 2131230842;

    public static int account_background_input = 2131230843;

    public static int account_text_color = 2131230844;

    public static int addadress_inputfield_name = 2131230845;

    public static int basic_copy_edit = 2131230859;

    public static int basic_delete_chip_filter = 2131230860;

    public static int basic_input_dropdown_bk_navigation = 2131230862;

    public static int basic_save_arrow = 2131230863;

    public static int bg_bar_ripple = 2131230864;

    public static int bgtoggle = 2131230867;

    public static int btn_blackbg_checked = 2131230877;

    public static int btn_blackbg_uncheck = 2131230878;

    public static int btn_settings_normal = 2131231001;

    public static int button_circle_btn_color_delete_normal = 2131231016;

    public static int button_circle_btn_color_delete_pressed = 2131231017;

    public static int button_radio = 2131231018;

    public static int call_call_permission = 2131231022;

    public static int call_voice = 2131231023;

    public static int config_icon_basic_bk_right_16_normal = 2131231061;

    public static int copyright = 2131231063;

    public static int cursor_color = 2131231064;

    public static int icon_arrow_mystatus_normal = 2131231324;

    public static int icon_arrow_mystatus_pressed = 2131231325;

    public static int icon_authority_important = 2131231327;

    public static int icon_authority_location_bk = 2131231328;

    public static int icon_basic_bk_right_16_normal = 2131231330;

    public static int icon_basic_wh_more_normal = 2131231332;

    public static int icon_basic_wh_search_20_normal = 2131231333;

    public static int icon_main = 2131231339;

    public static int icon_password_check_pressed = 2131231343;

    public static int icon_password_ckeck_normal = 2131231344;

    public static int icon_password_nor = 2131231345;

    public static int icon_password_pressed = 2131231346;

    public static int icon_setting_toggle_active = 2131231356;

    public static int icon_setting_toggle_inactive = 2131231357;

    public static int icon_username_nor = 2131231369;

    public static int icon_username_pressed = 2131231370;

    public static int img_profile = 2131231379;

    public static int img_profile_72x72 = 2131231382;

    public static int login_btn_contact_nomal = 2131231403;

    public static int logo = 2131231404;

    public static int logo_logotype_black_l_size = 2131231406;

    public static int logo_logotype_white_s_size = 2131231407;

    public static int logo_logotype_white_s_size_calling = 2131231408;

    public static int pattern_bar = 2131231524;

    public static int pattern_bar_bg = 2131231525;

    public static int personal_background_bk = 2131231526;

    public static int personal_background_gray = 2131231527;

    public static int pin_background_wrong = 2131231529;

    public static int pin_circle_check = 2131231530;

    public static int pin_circle_uncheck = 2131231531;

    public static int pin_circle_wrong = 2131231532;

    public static int pin_input_circle = 2131231533;

    public static int pin_oval_wrong = 2131231534;

    public static int radio_nor_whitebg_s = 2131231545;

    public static int radio_sel_whitebg_s = 2131231546;

    public static int select_btn_color = 2131231593;

    public static int select_btn_text_color = 2131231594;

    public static int shadow_company4 = 2131231601;

    public static int symbol_image = 2131231620;

    public static int tab_favorit = 2131231626;

    public static int tree_hide_sort_bk_filter = 2131231663;

    public static int tree_hide_sort_filter = 2131231664;

    public static int tree_show_sort_filter = 2131231666;

    public static int update_back = 2131231667;

    public static int update_progress_drawable = 2131231668;
  }

  public static final class id {
    private id() {
    }

    public static int UserIcon = 2131361812;

    public static int _0day = 2131361813;

    public static int _12hour = 2131361814;

    public static int _180day = 2131361815;

    public static int _1day = 2131361816;

    public static int _1hour = 2131361817;

    public static int _24hour = 2131361818;

    public static int _2day = 2131361819;

    public static int _30day = 2131361820;

    public static int _365day = 2131361821;

    public static int _3day = 2131361822;

    public static int _4day = 2131361823;

    public static int _5day = 2131361824;

    public static int _6day = 2131361825;

    public static int _6hour = 2131361826;

    public static int _7day = 2131361827;

    public static int _90day = 2131361828;

    public static int _half_hour = 2131361829;

    public static int account_check_password_layout = 2131361864;

    public static int account_close = 2131361865;

    public static int account_company_dropdown = 2131361866;

    public static int account_company_frame = 2131361867;

    public static int account_company_list = 2131361868;

    public static int account_company_menu_layout = 2131361869;

    public static int account_company_select_title = 2131361870;

    public static int account_content_id = 2131361871;

    public static int account_content_layout = 2131361872;

    public static int account_custom_title_sub = 2131361873;

    public static int account_dummy_max_layout = 2131361874;

    public static int account_dummy_min_layout = 2131361875;

    public static int account_five_dummy = 2131361876;

    public static int account_four_sign = 2131361877;

    public static int account_guideline_info = 2131361878;

    public static int account_id_frame = 2131361879;

    public static int account_layout_login = 2131361880;

    public static int account_login_error_msg = 2131361881;

    public static int account_login_layout = 2131361882;

    public static int account_logintext = 2131361883;

    public static int account_logo_layout = 2131361884;

    public static int account_one_company = 2131361885;

    public static int account_password_asterisk_check = 2131361886;

    public static int account_password_asterisk_title = 2131361887;

    public static int account_password_change_layout = 2131361888;

    public static int account_password_frame = 2131361889;

    public static int account_password_icon = 2131361890;

    public static int account_text_delete = 2131361891;

    public static int account_three_pwd = 2131361892;

    public static int account_title_layout = 2131361893;

    public static int account_top_frame = 2131361894;

    public static int account_two_id = 2131361895;

    public static int account_user_icon = 2131361896;

    public static int applock_main_title = 2131361937;

    public static int applock_pin_box_layout = 2131361938;

    public static int applock_pin_continue = 2131361939;

    public static int applock_sub_title = 2131361940;

    public static int applock_wrong_count_title = 2131361941;

    public static int arrow = 2131361943;

    public static int biometrics_setting_layout = 2131362013;

    public static int biometrics_toggle_title = 2131362014;

    public static int btnAuthMake = 2131362039;

    public static int btnLoginId = 2131362047;

    public static int btnLoginMode = 2131362048;

    public static int btnLoginName = 2131362049;

    public static int btnRetain = 2131362057;

    public static int btnRetainTitle = 2131362058;

    public static int btn_lock_interval_time_change = 2131362068;

    public static int btn_pin_change = 2131362076;

    public static int btn_pin_type = 2131362077;

    public static int buttonExit = 2131362088;

    public static int cancelAuth = 2131362101;

    public static int cancelJobInfo = 2131362103;

    public static int cancelPassword = 2131362104;

    public static int cancelTextSize = 2131362106;

    public static int close = 2131362168;

    public static int configList = 2131362179;

    public static int config_divide = 2131362180;

    public static int config_edit_title = 2131362181;

    public static int config_filelog_close = 2131362182;

    public static int config_filelog_email_layout = 2131362183;

    public static int config_filelog_email_msg = 2131362184;

    public static int config_filelog_email_send = 2131362185;

    public static int config_filelog_layout = 2131362186;

    public static int config_filelog_msg = 2131362187;

    public static int config_filelog_sub_titles = 2131362188;

    public static int config_filelog_title = 2131362189;

    public static int config_filelog_toggle = 2131362190;

    public static int config_filelog_version_content = 2131362191;

    public static int config_layouts = 2131362193;

    public static int config_line = 2131362194;

    public static int config_row = 2131362196;

    public static int countJobInfo = 2131362208;

    public static int custom_dialog_style_content = 2131362232;

    public static int custom_dialog_style_divide = 2131362233;

    public static int custom_dialog_style_no = 2131362234;

    public static int custom_dialog_style_subject = 2131362238;

    public static int custom_dialog_style_yes = 2131362239;

    public static int custom_title2 = 2131362242;

    public static int custom_title_sub = 2131362246;

    public static int custom_toast_layout = 2131362247;

    public static int deleteInterval = 2131362265;

    public static int dialog_cancel = 2131362275;

    public static int dialog_yes = 2131362282;

    public static int edit_input_layout = 2131362309;

    public static int edt_Jobinfo = 2131362312;

    public static int etAuthInput = 2131362330;

    public static int et_newPassword = 2131362331;

    public static int et_newPassword_confirm = 2131362332;

    public static int et_oldPassword = 2131362333;

    public static int favorite_option_dialog = 2131362339;

    public static int height_bias = 2131362391;

    public static int help_string = 2131362392;

    public static int idInput = 2131362406;

    public static int imageView2 = 2131362413;

    public static int info = 2131362425;

    public static int info_sub = 2131362426;

    public static int iv_splash_copyright = 2131362442;

    public static int jobinfo_custom_title = 2131362445;

    public static int keypad_0 = 2131362451;

    public static int keypad_0_circle = 2131362452;

    public static int keypad_0_circle_number = 2131362453;

    public static int keypad_1 = 2131362454;

    public static int keypad_1_circle = 2131362455;

    public static int keypad_1_circle_number = 2131362456;

    public static int keypad_2 = 2131362457;

    public static int keypad_2_circle = 2131362458;

    public static int keypad_2_circle_number = 2131362459;

    public static int keypad_3 = 2131362460;

    public static int keypad_3_circle = 2131362461;

    public static int keypad_3_circle_number = 2131362462;

    public static int keypad_4 = 2131362463;

    public static int keypad_4_circle = 2131362464;

    public static int keypad_4_circle_number = 2131362465;

    public static int keypad_5 = 2131362466;

    public static int keypad_5_circle = 2131362467;

    public static int keypad_5_circle_number = 2131362468;

    public static int keypad_6 = 2131362469;

    public static int keypad_6_circle = 2131362470;

    public static int keypad_6_circle_number = 2131362471;

    public static int keypad_7 = 2131362472;

    public static int keypad_7_circle = 2131362473;

    public static int keypad_7_circle_number = 2131362474;

    public static int keypad_8 = 2131362475;

    public static int keypad_8_circle = 2131362476;

    public static int keypad_8_circle_number = 2131362477;

    public static int keypad_9 = 2131362478;

    public static int keypad_9_circle = 2131362479;

    public static int keypad_9_circle_number = 2131362480;

    public static int keypad_btndel = 2131362481;

    public static int keypad_btndel_circle = 2131362482;

    public static int keypad_layout = 2131362483;

    public static int keypad_star = 2131362484;

    public static int keypad_star_circle = 2131362485;

    public static int keypad_star_circle_chosung_eng = 2131362486;

    public static int keypad_star_circle_chosung_kor = 2131362487;

    public static int keypad_star_circle_number = 2131362488;

    public static int layout_account_copyright = 2131362494;

    public static int layout_account_guideline = 2131362495;

    public static int lockInterval = 2131362528;

    public static int lock_change_sub_title = 2131362529;

    public static int lock_change_title = 2131362530;

    public static int lock_interval_time_change_sub_title = 2131362531;

    public static int lock_interval_time_layout = 2131362532;

    public static int lock_interval_time_title = 2131362533;

    public static int lock_main_title = 2131362534;

    public static int lock_mode_sub_title = 2131362535;

    public static int lock_select_title = 2131362536;

    public static int lock_sub_title = 2131362537;

    public static int lock_toggle_title = 2131362538;

    public static int login = 2131362539;

    public static int logo = 2131362540;

    public static int main_nav_frame = 2131362554;

    public static int main_tab_top_layout = 2131362598;

    public static int main_top_frame = 2131362601;

    public static int message = 2131362645;

    public static int newPasswordConfirmlayout = 2131362735;

    public static int newPasswordlayout = 2131362736;

    public static int newVersion = 2131362737;

    public static int newVersionLayout = 2131362738;

    public static int normal_layout = 2131362752;

    public static int normal_menu = 2131362753;

    public static int normal_search_hint = 2131362754;

    public static int normal_search_hint_layout = 2131362755;

    public static int normal_search_image = 2131362756;

    public static int nothing = 2131362759;

    public static int oldPasswordlayout = 2131362785;

    public static int oldVersion = 2131362786;

    public static int oldVersionLayout = 2131362787;

    public static int passcode_setting_arrow = 2131362832;

    public static int passwordInput = 2131362834;

    public static int password_auth_divide = 2131362835;

    public static int password_auth_frame = 2131362836;

    public static int password_auth_layout = 2131362837;

    public static int password_auth_msg = 2131362838;

    public static int password_auth_title = 2131362839;

    public static int password_change_layout = 2131362840;

    public static int password_confirm_title = 2131362841;

    public static int password_current_title = 2131362842;

    public static int password_custom_title = 2131362843;

    public static int password_new_title = 2131362844;

    public static int pasword_title_layout = 2131362846;

    public static int patternView = 2131362849;

    public static int pattern_cancel = 2131362850;

    public static int pattern_continue = 2131362851;

    public static int pattern_setting_arrow = 2131362852;

    public static int pattern_sub_main_digit = 2131362853;

    public static int pattern_sub_main_title = 2131362854;

    public static int pattern_title = 2131362855;

    public static int pattren_bar_layout = 2131362856;

    public static int permission_scroll_layout = 2131362863;

    public static int permissions_btn_cancel = 2131362864;

    public static int permissions_btn_layout = 2131362865;

    public static int permissions_btn_request = 2131362866;

    public static int permissions_call_main = 2131362867;

    public static int permissions_call_sub = 2131362868;

    public static int permissions_contact_layout = 2131362869;

    public static int permissions_contacts_main = 2131362870;

    public static int permissions_contacts_sub = 2131362871;

    public static int permissions_content_layout = 2131362872;

    public static int permissions_gps_main = 2131362873;

    public static int permissions_gps_sub = 2131362874;

    public static int permissions_info_main = 2131362875;

    public static int permissions_info_sub = 2131362876;

    public static int permissions_location_layout = 2131362877;

    public static int permissions_location_main = 2131362878;

    public static int permissions_location_sub = 2131362879;

    public static int permissions_record_layout = 2131362880;

    public static int permissions_screen_main = 2131362881;

    public static int permissions_screen_sub = 2131362882;

    public static int permissions_storage_main = 2131362883;

    public static int permissions_storage_sub = 2131362884;

    public static int permissions_sub_main = 2131362885;

    public static int permissions_subject = 2131362886;

    public static int permissions_title_main = 2131362887;

    public static int permissions_title_sub = 2131362888;

    public static int personal_agree = 2131362889;

    public static int personal_btn_layout = 2131362890;

    public static int personal_cancel = 2131362891;

    public static int personal_close = 2131362892;

    public static int personal_content = 2131362893;

    public static int personal_disable_title = 2131362894;

    public static int personal_dismiss = 2131362895;

    public static int personal_main_title = 2131362896;

    public static int personal_sub_titles = 2131362897;

    public static int personal_terms_of_detail = 2131362898;

    public static int personal_terms_of_detail_layout = 2131362899;

    public static int personal_terms_of_use = 2131362900;

    public static int personal_title = 2131362901;

    public static int photo_bottom_back = 2131362907;

    public static int photo_top_back = 2131362908;

    public static int pin_box_frame = 2131362911;

    public static int pin_box_layout = 2131362912;

    public static int pin_cancel = 2131362913;

    public static int pin_change_layout = 2131362914;

    public static int pin_continue = 2131362915;

    public static int pin_edit = 2131362916;

    public static int pin_input_asterisk = 2131362917;

    public static int pin_input_box_five = 2131362918;

    public static int pin_input_box_four = 2131362919;

    public static int pin_input_box_one = 2131362920;

    public static int pin_input_box_six = 2131362921;

    public static int pin_input_box_three = 2131362922;

    public static int pin_input_box_two = 2131362923;

    public static int pin_input_wrong = 2131362924;

    public static int pin_main_title = 2131362925;

    public static int pin_marginfirm_layout = 2131362926;

    public static int pin_pinBox0 = 2131362927;

    public static int pin_pinBox1 = 2131362928;

    public static int pin_pinBox2 = 2131362929;

    public static int pin_pinBox3 = 2131362930;

    public static int pin_pinBox4 = 2131362931;

    public static int pin_pinBox5 = 2131362932;

    public static int pin_pinBox_layout = 2131362933;

    public static int pin_reconfirm = 2131362934;

    public static int pin_reconfirm_layout = 2131362935;

    public static int pin_reconfirm_pinBox0 = 2131362936;

    public static int pin_reconfirm_pinBox1 = 2131362937;

    public static int pin_reconfirm_pinBox2 = 2131362938;

    public static int pin_reconfirm_pinBox3 = 2131362939;

    public static int pin_reconfirm_pinBox4 = 2131362940;

    public static int pin_reconfirm_pinBox5 = 2131362941;

    public static int pin_repinBox_layout = 2131362942;

    public static int pin_select_passcode_title = 2131362943;

    public static int pin_select_pattern_title = 2131362944;

    public static int pin_select_pin_title = 2131362945;

    public static int pin_setting_arrow = 2131362946;

    public static int pin_setting_layout = 2131362947;

    public static int pin_sub2_title = 2131362948;

    public static int pin_sub_main_digit = 2131362949;

    public static int pin_sub_main_title = 2131362950;

    public static int pin_sub_title = 2131362951;

    public static int pin_title = 2131362952;

    public static int pin_type_layout = 2131362953;

    public static int pin_type_pattern = 2131362954;

    public static int pin_type_pin = 2131362955;

    public static int pin_type_pwd = 2131362956;

    public static int pin_type_title = 2131362957;

    public static int pin_warning_content = 2131362958;

    public static int progres_circle = 2131362967;

    public static int progress = 2131362968;

    public static int quick_close = 2131362987;

    public static int quick_close_layout = 2131362988;

    public static int quick_layout = 2131362989;

    public static int quick_search_button = 2131362990;

    public static int quick_search_button_text = 2131362991;

    public static int quick_search_hint = 2131362992;

    public static int quick_search_image = 2131362993;

    public static int quick_search_input = 2131362994;

    public static int radioMessage = 2131363000;

    public static int radioNothing = 2131363001;

    public static int radioSubject = 2131363003;

    public static int requestAuth = 2131363027;

    public static int saveJobInfo = 2131363064;

    public static int savePassword = 2131363065;

    public static int saveTextSize = 2131363067;

    public static int search_input_please = 2131363107;

    public static int search_text_clear = 2131363121;

    public static int square = 2131363174;

    public static int subject = 2131363195;

    public static int tbBiometrics = 2131363237;

    public static int tbPin = 2131363238;

    public static int tb_native_cid = 2131363239;

    public static int tb_register = 2131363240;

    public static int terms_of_use_layout = 2131363241;

    public static int textsize_btn_group = 2131363261;

    public static int textsize_btn_large = 2131363262;

    public static int textsize_btn_medium = 2131363263;

    public static int textsize_btn_small = 2131363264;

    public static int textsize_btn_verylarge = 2131363265;

    public static int textsize_custom_title = 2131363266;

    public static int tv = 2131363320;

    public static int tvAuthCode = 2131363321;

    public static int tv_guide_pwd = 2131363325;

    public static int tv_personal_disable = 2131363329;

    public static int tv_personal_terms_of_msg = 2131363330;

    public static int tv_pwd_msg = 2131363332;

    public static int tv_splash_copyright = 2131363334;

    public static int value = 2131363362;

    public static int viewpager = 2131363371;

    public static int width_bias = 2131363376;
  }

  public static final class layout {
    private layout() {
    }

    public static int account_layout_password_setting = 2131558428;

    public static int activity_account_talk = 2131558429;

    public static int activity_config = 2131558433;

    public static int activity_link = 2131558437;

    public static int activity_main = 2131558438;

    public static int activity_permissions = 2131558443;

    public static int activity_personal = 2131558444;

    public static int activity_pin = 2131558446;

    public static int activity_pin_entry_view = 2131558447;

    public static int activity_update = 2131558454;

    public static int config_filelog = 2131558466;

    public static int config_jobinfo = 2131558467;

    public static int config_password = 2131558468;

    public static int config_personal = 2131558469;

    public static int config_textsize = 2131558470;

    public static int custom_dialog_personal_disable = 2131558474;

    public static int custom_dialog_progress = 2131558475;

    public static int custom_toast = 2131558477;

    public static int dialog_autodelete = 2131558494;

    public static int dialog_interval_lock = 2131558498;

    public static int dialog_notification_type = 2131558500;

    public static int main_search_pad = 2131558536;

    public static int pattern_input = 2131558603;

    public static int pin_input = 2131558604;

    public static int pin_type_selected = 2131558605;

    public static int sub_account_password_layout = 2131558624;

    public static int sub_config_list = 2131558625;
  }

  public static final class string {
    private string() {
    }

    public static int _0day = 2131886101;

    public static int _180day = 2131886102;

    public static int _1day = 2131886103;

    public static int _30day = 2131886105;

    public static int _365day = 2131886106;

    public static int _7day = 2131886111;

    public static int _90day = 2131886112;

    public static int account = 2131886140;

    public static int accountInfo = 2131886141;

    public static int account_auth_failed = 2131886143;

    public static int account_auth_kakao = 2131886145;

    public static int account_auth_mobile_empty = 2131886146;

    public static int account_auth_number_do_not_match = 2131886147;

    public static int account_auth_number_empty_server = 2131886148;

    public static int account_auth_number_input = 2131886149;

    public static int account_auth_timeout = 2131886151;

    public static int account_kakao_code_hint = 2131886161;

    public static int account_login_id = 2131886163;

    public static int account_login_password = 2131886164;

    public static int account_request_authorization = 2131886166;

    public static int account_unknown_msg = 2131886168;

    public static int ad_login = 2131886172;

    public static int ad_login_info = 2131886173;

    public static int ad_logout = 2131886174;

    public static int agree = 2131886179;

    public static int app_lock_entry_input_title = 2131886199;

    public static int app_lock_passcode_each_other = 2131886200;

    public static int app_lock_passcode_guide_msg = 2131886201;

    public static int app_lock_passcode_require = 2131886202;

    public static int app_lock_pattern_draw = 2131886203;

    public static int app_lock_pattern_guide_msg = 2131886204;

    public static int app_lock_pattern_require_draw = 2131886205;

    public static int app_lock_pattern_wrong = 2131886206;

    public static int app_lock_pin_guide_msg = 2131886207;

    public static int app_lock_pin_guide_msg_by_pss = 2131886208;

    public static int app_lock_pin_numeric_limit = 2131886209;

    public static int app_lock_pin_numeric_limit_format = 2131886210;

    public static int app_lock_pin_require = 2131886211;

    public static int app_lock_pin_wrong = 2131886212;

    public static int app_name = 2131886214;

    public static int app_permissions_contacts = 2131886219;

    public static int app_permissions_contacts_desc = 2131886220;

    public static int app_permissions_info_desc2 = 2131886224;

    public static int app_permissions_location = 2131886225;

    public static int app_permissions_location_desc = 2131886226;

    public static int app_permissions_overlay = 2131886227;

    public static int app_permissions_record = 2131886228;

    public static int app_permissions_record_desc = 2131886229;

    public static int app_permissions_request_subtitle = 2131886232;

    public static int app_permissions_screen_desc = 2131886236;

    public static int autoDelAlarm = 2131886258;

    public static int autoDelChat = 2131886260;

    public static int autoDelTitle = 2131886264;

    public static int auto_delete_date = 2131886266;

    public static int auto_delete_message = 2131886267;

    public static int auto_delete_notify = 2131886268;

    public static int auto_delete_talk = 2131886269;

    public static int biometrics_toggle_title = 2131886307;

    public static int busy = 2131886323;

    public static int cancel = 2131886352;

    public static int chat_textsize = 2131886397;

    public static int chat_textsize_settings_msg = 2131886398;

    public static int chatting_send_message_max_length = 2131886402;

    public static int choice_email = 2131886408;

    public static int config = 2131886440;

    public static int config_debuging = 2131886441;

    public static int config_filelog_fmc_desc = 2131886442;

    public static int config_filelog_toggle_msg = 2131886443;

    public static int config_filelog_upload_msg = 2131886444;

    public static int config_jobinfo = 2131886445;

    public static int config_jobinfo_msg = 2131886446;

    public static int config_lock_biometrics = 2131886447;

    public static int config_log = 2131886448;

    public static int config_log_disable = 2131886449;

    public static int config_log_enable = 2131886450;

    public static int config_log_msg = 2131886451;

    public static int config_notification = 2131886464;

    public static int config_notification_mcu = 2131886465;

    public static int config_notification_mcu_info = 2131886466;

    public static int config_notification_message = 2131886467;

    public static int config_notification_message_info = 2131886468;

    public static int config_notification_select = 2131886469;

    public static int config_notification_select_sound = 2131886470;

    public static int config_notification_setting = 2131886471;

    public static int config_notification_setting_info = 2131886472;

    public static int config_notification_show_message = 2131886473;

    public static int config_notification_show_message_info = 2131886474;

    public static int config_notification_talk = 2131886475;

    public static int config_notification_talk_info = 2131886476;

    public static int config_notification_talk_ptt = 2131886477;

    public static int config_notification_talk_ptt_info = 2131886478;

    public static int config_notification_type_message = 2131886479;

    public static int config_notification_type_nothing = 2131886480;

    public static int config_notification_type_subject = 2131886481;

    public static int config_password = 2131886482;

    public static int config_password_login_msg = 2131886483;

    public static int config_password_msg = 2131886484;

    public static int config_upload_database = 2131886488;

    public static int config_upload_database_info = 2131886489;

    public static int config_version_title = 2131886490;

    public static int dialog_lock_interval_0 = 2131886564;

    public static int dialog_lock_interval_1440 = 2131886565;

    public static int dialog_lock_interval_30 = 2131886566;

    public static int dialog_lock_interval_360 = 2131886567;

    public static int dialog_lock_interval_60 = 2131886568;

    public static int dialog_lock_interval_720 = 2131886569;

    public static int dialog_lock_interval_title = 2131886570;

    public static int filelog_disable = 2131886627;

    public static int fullscreen_permission = 2131886643;

    public static int inputSearchValue = 2131886697;

    public static int input_search_length_limit = 2131886712;

    public static int installVersion = 2131886714;

    public static int jobinfo_change_fail = 2131886722;

    public static int jobinfo_change_msg = 2131886723;

    public static int jobinfo_change_success = 2131886724;

    public static int jobinfo_input_msg = 2131886725;

    public static int jobinfo_length = 2131886726;

    public static int large = 2131886732;

    public static int leftSeat = 2131886734;

    public static int lib_name = 2131886741;

    public static int lineEngaged = 2131886752;

    public static int lockSetting = 2131886753;

    public static int lock_change_sub_title = 2131886755;

    public static int lock_fail_limit_msg = 2131886756;

    public static int lock_interval_subtitle = 2131886757;

    public static int lock_interval_title = 2131886758;

    public static int lock_select_sub_title = 2131886759;

    public static int log_file_not_exist = 2131886760;

    public static int main_top_nav_contacts_hint = 2131886791;

    public static int main_top_nav_keypad_text = 2131886792;

    public static int main_top_nav_organization_text = 2131886793;

    public static int medium = 2131886838;

    public static int meeting = 2131886839;

    public static int message_pattern_cleared = 2131886868;

    public static int message_pattern_detected = 2131886869;

    public static int message_pattern_dot_added = 2131886870;

    public static int message_pattern_started = 2131886871;

    public static int newUpdate = 2131887033;

    public static int new_password_confirm_input = 2131887036;

    public static int new_password_input = 2131887037;

    public static int new_version = 2131887038;

    public static int nickname_length = 2131887042;

    public static int noUpdate = 2131887054;

    public static int offline = 2131887101;

    public static int ok = 2131887102;

    public static int old_password_each_other = 2131887104;

    public static int old_version = 2131887105;

    public static int online = 2131887106;

    public static int overlay_permission = 2131887129;

    public static int passcodeSettingMsg = 2131887130;

    public static int passcode_Incorrect = 2131887131;

    public static int passcode_change = 2131887132;

    public static int passcode_change_by_pss = 2131887133;

    public static int passcode_complete = 2131887134;

    public static int passcode_confirm = 2131887135;

    public static int passcode_continue = 2131887136;

    public static int passcode_each_other = 2131887137;

    public static int passcode_enter = 2131887139;

    public static int passcode_exit = 2131887141;

    public static int passcode_for_range = 2131887143;

    public static int passcode_lock = 2131887144;

    public static int passcode_no = 2131887145;

    public static int passcode_nochange = 2131887146;

    public static int passcode_press_confirm = 2131887147;

    public static int passcode_press_ok = 2131887148;

    public static int passcode_range = 2131887149;

    public static int passcode_select = 2131887150;

    public static int password_asterisk_show = 2131887152;

    public static int password_change_fail = 2131887153;

    public static int password_change_msg = 2131887154;

    public static int password_change_success = 2131887155;

    public static int password_check_authcode = 2131887156;

    public static int password_confirm_msg_hint = 2131887157;

    public static int password_current = 2131887158;

    public static int password_each_other = 2131887159;

    public static int password_error_msg = 2131887160;

    public static int password_input = 2131887161;

    public static int password_msg_hint = 2131887162;

    public static int password_new_change = 2131887163;

    public static int password_new_change_check = 2131887164;

    public static int password_pattern_msg = 2131887165;

    public static int password_request_auth_button = 2131887166;

    public static int password_twostep_vertification = 2131887168;

    public static int pattern_changed = 2131887175;

    public static int pattern_enter = 2131887176;

    public static int pattern_incorrect = 2131887177;

    public static int personal = 2131887183;

    public static int personalCollectionMsg = 2131887184;

    public static int personalDisable = 2131887185;

    public static int personalDisableMsg = 2131887186;

    public static int personalTermsOfMsg = 2131887187;

    public static int personal_disable_content = 2131887188;

    public static int personal_disable_msg_check = 2131887189;

    public static int personal_info_default = 2131887192;

    public static int personal_sub_title = 2131887196;

    public static int personal_subject = 2131887197;

    public static int pin = 2131887208;

    public static int pinReInstallMsg = 2131887209;

    public static int pin_off = 2131887211;

    public static int pin_on = 2131887212;

    public static int pin_pattern = 2131887213;

    public static int pin_pwd = 2131887214;

    public static int please_enter_pattern = 2131887215;

    public static int please_reenter_pattern = 2131887218;

    public static int prohibit_emulator = 2131887228;

    public static int prohibit_rooting = 2131887229;

    public static int provisioning = 2131887231;

    public static int release = 2131887264;

    public static int screen = 2131887307;

    public static int search = 2131887308;

    public static int search_default_msg = 2131887312;

    public static int small = 2131887361;

    public static int socket_fail_msg = 2131887366;

    public static int splash_copyright = 2131887369;

    public static int state_setup = 2131887371;

    public static int twostep_timer_init = 2131887433;

    public static int twostep_timer_minute = 2131887434;

    public static int twostep_timer_second = 2131887435;

    public static int undercover_warning = 2131887437;

    public static int update_info = 2131887449;

    public static int update_request = 2131887452;

    public static int updater = 2131887454;

    public static int version_package = 2131887482;

    public static int verylarge = 2131887483;

    public static int write_file_permission_denied = 2131887510;
  }

  public static final class style {
    private style() {
    }

    public static int AppTheme_SplashScreen = 2131951628;

    public static int Base_Theme_AtTalk = 2131951707;

    public static int CustomDialogStyleTheme = 2131951919;

    public static int Theme_AtTalk = 2131952177;

    public static int listOverEndEffectStyle = 2131952769;
  }

  public static final class styleable {
    private styleable() {
    }

    public static int[] PatternLockView = { 2130968637, 2130968638, 2130968930, 2130968979, 2130968980,
        2130968981, 2130968982, 2130969462, 2130969492, 2130969494, 2130969881 };

    public static int PatternLockView_aspectRatio = 0;

    public static int PatternLockView_aspectRatioEnabled = 1;

    public static int PatternLockView_correctStateColor = 2;

    public static int PatternLockView_dotAnimationDuration = 3;

    public static int PatternLockView_dotCount = 4;

    public static int PatternLockView_dotNormalSize = 5;

    public static int PatternLockView_dotSelectedSize = 6;

    public static int PatternLockView_normalStateColor = 7;

    public static int PatternLockView_pathEndAnimationDuration = 8;

    public static int PatternLockView_pathWidth = 9;

    public static int PatternLockView_wrongStateColor = 10;
  }
}
