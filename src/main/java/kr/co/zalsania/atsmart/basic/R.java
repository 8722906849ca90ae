package kr.co.zalsania.atsmart.basic;

/**
 * HitTalk 용 리소스<br/>
 *
 */
public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int abc_grow_fade_in_from_bottom=2130771970;
    }

    public static final class color {
        private color() {
        }

        public static int black       = 2131099682;
        public static int white       = 2131100495;
    }

	public static final class drawable {
        private drawable() {
        }
        
        public static int ic_launcher_background       = 2131231187;
        public static int ic_launcher_round2_foreground       = 2131231188;
        public static int ic_splash_background       = 2131231238;
        public static int icon_login_stonepass       = 2131231338;
        public static int img_profile_class_01       = 2131231383;
        public static int img_profile_class_02       = 2131231384;
        public static int img_profile_class_03       = 2131231385;
        public static int img_profile_class_04       = 2131231386;
        public static int img_profile_class_05       = 2131231387;
        public static int img_profile_class_06       = 2131231388;
        public static int img_profile_class_07       = 2131231389;
        public static int logo       = 2131231404;
        public static int logo_logotype_black_l_size       = 2131231406;
        public static int logo_logotype_white_s_size       = 2131231407;
        public static int logo_logotype_white_s_size_calling       = 2131231408;

        // the older generation's files (view, subview, service, vguard, ...); ids pinned here, resources as each file comes in
        public static int btn_add_contact=2131231671;
        public static int btn_detail_call=2131231672;
        public static int btn_detail_fmc=2131231673;
        public static int btn_detail_message=2131231674;
        public static int detailinfo_favories=2131231075;
        public static int detailinfo_favories_act=2131231675;
        public static int icon=2131231322;
        public static int icon_call_fmc_none=2131231676;
        public static int icon_chat_none=2131231677;
        public static int icon_message_none=2131231678;
        public static int icon_mobile_none=2131231340;
        public static int img_incomingcall=2131231679;
        public static int img_missedcall=2131231680;
        public static int img_profile=2131231379;
        public static int img_profile_72x72=2131231382;
        public static int img_refusecall=2131231399;
        public static int img_sendcall=2131231681;
        public static int round_background_navigation_item=2131231682;
        public static int round_background_navigation_item_focus=2131231683;
        public static int select_btn_update=2131231684;
        public static int svg_btn_newconnect_arrow=2131231685;
        public static int svg_ic_gnb_community_pre=2131231686;
        public static int svg_ic_setting_menu_chat=2131231687;
        public static int svg_ic_setting_menu_connect=2131231688;
        public static int svg_ic_setting_menu_favorit=2131231689;
        public static int svg_ic_setting_menu_grouplist=2131231690;
        public static int svg_ic_setting_menu_keypad=2131231691;
        public static int svg_ic_setting_menu_log=2131231692;
        public static int svg_ic_setting_menu_message=2131231693;
        public static int svg_ic_setting_menu_mylist=2131231694;
        public static int svg_ic_setting_menu_noti=2131231695;
        public static int svg_ic_setting_menu_setting=2131231696;
        public static int svg_ic_title_back_b=2131231618;
        public static int svg_ic_title_close_b=2131231619;
        public static int svg_ic_title_message_send=2131231697;
        public static int svg_img_image_edit_handle_bottomleft=2131231698;
        public static int svg_img_image_edit_handle_bottomright=2131231699;
        public static int svg_img_image_edit_handle_topleft=2131231700;
        public static int svg_img_image_edit_handle_topright=2131231701;
        public static int transparent=2131231702;
	}

    public static final class id {
        private id() {
        }

        public static int account_check_password_layout=2131361864;
        public static int account_close=2131361865;
        public static int account_company_dropdown=2131361866;
        public static int account_company_frame=2131361867;
        public static int account_company_list=2131361868;
        public static int account_company_menu_layout=2131361869;
        public static int account_company_select_title=2131361870;
        public static int account_content_id=2131361871;
        public static int account_content_layout=2131361872;
        public static int account_custom_title_sub=2131361873;
        public static int account_dummy_max_layout=2131361874;
        public static int account_dummy_min_layout=2131361875;
        public static int account_four_sign=2131361877;
        public static int account_guideline_info=2131361878;
        public static int account_id_frame=2131361879;
        public static int account_layout_login=2131361880;
        public static int account_login_error_msg=2131361881;
        public static int account_login_layout=2131361882;
        public static int account_logintext=2131361883;
        public static int account_logo_layout=2131361884;
        public static int account_one_company=2131361885;
        public static int account_password_asterisk_check=2131361886;
        public static int account_password_asterisk_title=2131361887;
        public static int account_password_change_layout=2131361888;
        public static int account_password_frame=2131361889;
        public static int account_password_icon=2131361890;
        public static int account_text_delete=2131361891;
        public static int account_three_pwd=2131361892;
        public static int account_title_layout=2131361893;
        public static int account_top_frame=2131361894;
        public static int account_two_id=2131361895;
        public static int account_user_icon=2131361896;

        public static int alarm=2131361923;
        public static int arrow1=2131361944;
        public static int arrow2=2131361945;
        public static int back=2131361972;
        public static int badge=2131362006;
        public static int btnLoginId=2131362047;
        public static int btnLoginMode=2131362048;
        public static int btnLoginName=2131362049;
        public static int btnRetain=2131362057;
        public static int btnRetainTitle=2131362058;
        public static int btn_call=2131362063;
        public static int btn_mobile=2131362071;
        public static int btn_talk=2131362082;
        public static int buttonPanel=2131362089;
        public static int callStatusIcon=2131362097;
        public static int callStatusLayout=2131362098;
        public static int callStatusText=2131362099;
        public static int cancelSendCounsel=2131362105;

        public static int chatroomname_title=2131362154;
        public static int closeButton=2131362169;
        public static int content=2131362200;
        public static int deleteImage=2131362264;
        public static int detail_favorite=2131362273;
        public static int divider=2131362294;
        public static int groupImage=2131362381;
        public static int idInput=2131362406;
        public static int ipCallStatusIcon=2131362431;
        public static int ipCallStatusLayout=2131362432;
        public static int ipCallStatusText=2131362433;
        public static int layout_account_copyright=2131362494;
        public static int layout_account_guideline=2131362495;
        public static int login=2131362539;
        public static int main_buddylist_bar=2131362542;
        public static int main_buddylist_title=2131362543;
        public static int main_nav_frame=2131362554;
        public static int main_notify_bar=2131362555;
        public static int main_notify_title=2131362556;
        public static int main_organization_bar=2131362557;
        public static int main_organization_title=2131362558;
        public static int main_setting_bar=2131362564;
        public static int main_setting_title=2131362565;
        public static int main_swipe_left=2131362566;
        public static int main_swipe_right=2131362567;
        public static int main_tab_buddylist_icon=2131362568;
        public static int main_tab_buddylist_layout=2131362569;
        public static int main_tab_layout=2131362577;
        public static int main_tab_notify_icon=2131362582;
        public static int main_tab_notify_layout=2131362583;
        public static int main_tab_organization_icon=2131362584;
        public static int main_tab_organization_layout=2131362585;
        public static int main_tab_scroll_view=2131362593;
        public static int main_tab_setting_icon=2131362594;
        public static int main_tab_setting_layout=2131362595;
        public static int main_tab_talk_icon=2131362596;
        public static int main_tab_talk_layout=2131362597;
        public static int main_tab_top_layout=2131362598;
        public static int main_talk_bar=2131362599;
        public static int main_talk_title=2131362600;
        public static int main_top_frame=2131362601;
        public static int menu=2131362637;
        public static int mobileStatusIcon=2131362684;
        public static int mobileStatusLayout=2131362685;
        public static int mobileStatusText=2131362686;
        public static int my_info=2131362719;
        public static int my_photo_edit=2131362723;
        public static int nick=2131362740;
        public static int nick_panel=2131362743;
        public static int openStatus=2131362794;
        public static int otpInput=2131362819;
        public static int passwordInput=2131362834;
        public static int pcStatusIcon=2131362857;
        public static int pcStatusLayout=2131362858;
        public static int pcStatusText=2131362859;
        public static int pcStatusTitle=2131362860;

        public static int pin=2131362910;
        public static int saveSendCounsel=2131363066;
        public static int search_input_please=2131363107;
        public static int select_counsel=2131363135;
        public static int status=2131363185;
        public static int statusPanel=2131363186;
        public static int status_panel=2131363187;
        public static int stonepass=2131363189;
        public static int stonepassIcon=2131363190;
        public static int tab_notify_badge=2131363208;
        public static int tab_talk_badge=2131363210;
        public static int text=2131363242;
        public static int textLayout=2131363245;
        public static int time=2131363267;
        public static int top=2131363278;
        public static int top_bar=2131363281;

        public static int tv_call_title=2131363324;
        public static int tv_mobile_title=2131363327;
        public static int tv_splash_copyright=2131363334;
        public static int tv_talk_title=2131363335;

        public static int userCount=2131363349;
        public static int userImage=2131363350;
        public static int userInfoList=2131363352;
        public static int userJob=2131363353;
        public static int userName=2131363354;
        public static int userNameContent=2131363355;
        public static int userPhoto=2131363357;
        public static int userPosition=2131363358;

        public static int viewpager=2131363371;

        // the older generation's files (view, subview, service, vguard, ...); ids pinned here, resources as each file comes in
        public static int active_alertDialogTitle=2131363459;
        public static int active_detailMessage=2131363460;
        public static int active_detailUserImage=2131363461;
        public static int btnUpdateOk=2131363462;
        public static int callPopup_btn_close=2131363463;
        public static int callPopup_main=2131363464;
        public static int callPopup_number=2131363465;
        public static int callPopup_userImg=2131363466;
        public static int calllog_detail_add_contact=2131363467;
        public static int calllog_detail_add_msg=2131363468;
        public static int calllog_detail_call=2131363469;
        public static int calllog_detail_call_layout=2131363470;
        public static int calllog_detail_chat=2131363471;
        public static int calllog_detail_date1=2131363472;
        public static int calllog_detail_date2=2131363473;
        public static int calllog_detail_date3=2131363474;
        public static int calllog_detail_duration1=2131363475;
        public static int calllog_detail_duration2=2131363476;
        public static int calllog_detail_duration3=2131363477;
        public static int calllog_detail_fmc_call=2131363478;
        public static int calllog_detail_fmc_call_layout=2131363479;
        public static int calllog_detail_more=2131363480;
        public static int calllog_detail_option=2131363481;
        public static int calllog_detail_option_dialog=2131363482;
        public static int calllog_detail_photo=2131363483;
        public static int calllog_detail_remove=2131363484;
        public static int calllog_detail_sms=2131363485;
        public static int calllog_detail_telephone=2131363486;
        public static int calllog_detail_title1=2131363487;
        public static int calllog_detail_title2=2131363488;
        public static int calllog_detail_title3=2131363489;
        public static int calllog_number_title=2131363490;
        public static int calllog_record_title=2131363491;
        public static int callog_detail_icon1=2131363492;
        public static int callog_detail_icon2=2131363493;
        public static int callog_detail_icon3=2131363494;
        public static int cancel=2131362100;
        public static int concurrent_login_close=2131363495;
        public static int concurrent_login_list=2131363496;
        public static int concurrent_login_title=2131363497;
        public static int config_backup_date_title=2131363498;
        public static int config_backup_date_value=2131363499;
        public static int config_backup_device_title=2131363500;
        public static int config_backup_device_value=2131363501;
        public static int config_backup_info_desc=2131363502;
        public static int config_backup_message_info_count=2131363503;
        public static int config_backup_message_info_value=2131363504;
        public static int config_backup_notify_info_count=2131363505;
        public static int config_backup_notify_info_value=2131363506;
        public static int config_backup_room_info_count=2131363507;
        public static int config_backup_room_info_value=2131363508;
        public static int config_backup_size_title=2131363509;
        public static int config_backup_size_value=2131363510;
        public static int config_fmc_version_division_layout=2131363511;
        public static int config_fmc_version_layout=2131363512;
        public static int config_navigation_dummy=2131363513;
        public static int config_navigation_first_btn_buddy=2131363514;
        public static int config_navigation_first_btn_calllog=2131363515;
        public static int config_navigation_first_btn_chat=2131363516;
        public static int config_navigation_first_btn_contact=2131363517;
        public static int config_navigation_first_btn_favorite=2131363518;
        public static int config_navigation_first_btn_keypad=2131363519;
        public static int config_navigation_first_btn_message=2131363520;
        public static int config_navigation_first_btn_notification=2131363521;
        public static int config_navigation_first_btn_org=2131363522;
        public static int config_navigation_first_btn_setting=2131363523;
        public static int config_navigation_first_btn_sns=2131363524;
        public static int config_navigation_first_cancel=2131363525;
        public static int config_navigation_first_save=2131363526;
        public static int config_navigation_first_scroll=2131363527;
        public static int config_navigation_first_title=2131363528;
        public static int config_navigation_list=2131363529;
        public static int config_navigation_menu_cancel=2131363530;
        public static int config_navigation_menu_drag_title=2131363531;
        public static int config_navigation_menu_first_tab_title=2131363532;
        public static int config_navigation_menu_first_tab_value=2131363533;
        public static int config_navigation_menu_order_edit=2131363534;
        public static int config_navigation_menu_order_title=2131363535;
        public static int config_navigation_menu_save=2131363536;
        public static int config_navigation_menu_svg_close=2131363537;
        public static int config_navigation_menu_svg_first=2131363538;
        public static int config_navigation_menu_title=2131363539;
        public static int config_restore_backup_btn=2131363540;
        public static int config_restore_backup_layout=2131363541;
        public static int config_restore_backup_title=2131363542;
        public static int config_restore_btn=2131363543;
        public static int config_restore_default_layout=2131363544;
        public static int config_restore_exit=2131363545;
        public static int config_restore_info_title=2131363546;
        public static int config_restore_layout=2131363547;
        public static int config_restore_progress=2131363548;
        public static int config_restore_progress_layout=2131363549;
        public static int config_restore_progress_title=2131363550;
        public static int config_restore_sub_title=2131363551;
        public static int config_restore_title=2131363552;
        public static int config_version_fmc_msg=2131363553;
        public static int config_version_fmc_title=2131363554;
        public static int config_version_package_msg=2131363555;
        public static int config_version_package_title=2131363556;
        public static int config_version_svg_close=2131363557;
        public static int config_version_title=2131363558;
        public static int config_version_update_layout=2131363559;
        public static int config_version_update_msg=2131363560;
        public static int config_version_update_title=2131363561;
        public static int contact_add_btncancel=2131363562;
        public static int contact_add_company=2131363563;
        public static int contact_add_email=2131363564;
        public static int contact_add_mobile=2131363565;
        public static int contact_add_mobile_msg=2131363566;
        public static int contact_add_name=2131363567;
        public static int contact_add_person_msg=2131363568;
        public static int contact_add_photo=2131363569;
        public static int contact_add_position=2131363570;
        public static int contact_add_save=2131363571;
        public static int contact_add_telephone=2131363572;
        public static int contact_add_telephone_msg=2131363573;
        public static int contact_add_title=2131363574;
        public static int contact_email_title=2131363575;
        public static int contact_number_title=2131363576;
        public static int contact_org_title=2131363577;
        public static int contact_result_btnCancel=2131363578;
        public static int contact_result_title=2131363579;
        public static int cropOverlayView=2131363580;
        public static int crop_view=2131363581;
        public static int crop_view_top=2131363582;
        public static int custom_toast_layout=2131362247;
        public static int gallery_detail_svg_close=2131363583;
        public static int gallery_detail_svg_send=2131363584;
        public static int gallery_detail_tv_count=2131363585;
        public static int gallery_detail_tv_title=2131363586;
        public static int gallery_list=2131363587;
        public static int gallery_svg_close=2131363588;
        public static int gallery_tv_title=2131363589;
        public static int gridGallery=2131363590;
        public static int keypad_addcontact_title=2131363591;
        public static int lv_contact_resultlist=2131363592;
        public static int network_btn_data=2131363593;
        public static int network_btn_disable=2131363594;
        public static int network_btn_wifi=2131363595;
        public static int network_cancel=2131363596;
        public static int network_save=2131363597;
        public static int network_title=2131363598;
        public static int photo_editor_close=2131363599;
        public static int photo_editor_overlay=2131363600;
        public static int photo_editor_svg_bottomleft=2131363601;
        public static int photo_editor_svg_bottomright=2131363602;
        public static int photo_editor_svg_topleft=2131363603;
        public static int photo_editor_svg_topright=2131363604;
        public static int photo_editor_title=2131363605;
        public static int rotate=2131363606;
        public static int save=2131363061;
        public static int tv=2131363320;
        public static int tvUpdateMessage=2131363607;
        public static int view_document_convert_close=2131363608;
        public static int webView1=2131363609;
        public static int webview=2131363610;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_account_talk_by_hit=2131558430;
        public static int activity_main=2131558438;
        public static int activity_stonepass=2131558450;
        public static int activity_user_detail_hit=2131558457;
        public static int list_item_talk_hit=2131558528;
        public static int main_tab_bar_talk_hit=2131558541;
        public static int send_counsel=2131558618;

        // the older generation's files (view, subview, service, vguard, ...); ids pinned here, resources as each file comes in
        public static int activity_groupware_web=2131558689;
        public static int activity_referer_web=2131558690;
        public static int activity_restore_data=2131558691;
        public static int alert_active_message=2131558692;
        public static int atsmart=2131558693;
        public static int call_popup_top=2131558694;
        public static int calllog_detail=2131558695;
        public static int concurrent_login_dialog=2131558696;
        public static int config_navigation_first_setting=2131558697;
        public static int config_navigation_menu_set=2131558698;
        public static int config_network=2131558699;
        public static int config_version=2131558700;
        public static int contact_add_dialog=2131558701;
        public static int contact_result_dialog=2131558702;
        public static int custom_toast=2131558477;
        public static int gallery=2131558703;
        public static int gallery_detail=2131558704;
        public static int layout_contact_findlist=2131558705;
        public static int nameitem=2131558706;
        public static int photo_editor=2131558707;
        public static int sub_ducuemnt_convert=2131558708;
        public static int zalsania_popup=2131558709;
    }

	public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher=2131689472;
        public static int ic_launcher2=2131689473;
        public static int ic_launcher_foreground=2131689474;
        public static int ic_launcher_round=2131689475;
        public static int ic_splash=2131689476;
        public static int ic_splash_foreground=2131689477;
        public static int ic_splash_round=2131689478;
        
	}
    public static final class string {
        private string() {
        }

        public static int UPDATE_URL=2131886087;
        public static int app_name=2131886214;
        public static int com_crashlytics_android_build_id=2131886412;
        public static int default_web_client_id=2131886539;
        public static int firebase_database_url=2131886635;
        public static int gcm_defaultSenderId=2131886646;
        public static int google_api_key=2131886650;
        public static int google_app_id=2131886651;
        public static int google_crash_reporting_api_key=2131886652;
        public static int google_storage_bucket=2131886653;
        public static int messengerserver_private_ip=2131886912;
        public static int messengerserver_private_port=2131886913;
        public static int messengerserver_public_ip=2131886914;
        public static int messengerserver_public_port=2131886915;

        public static int project_id=2131887230;
        public static int proxyserver_private_ip=2131887234;
        public static int proxyserver_private_port=2131887235;
        public static int proxyserver_public_ip=2131887236;
        public static int proxyserver_public_port=2131887237;
        public static int splash_copyright=2131887369;

        // the older generation's files (view, subview, service, vguard, ...); ids pinned here, resources as each file comes in
        public static int allPhoto=2131886191;
        public static int army_app_start_msg=2131886246;
        public static int backup_dialog_content=2131886283;
        public static int backup_dialog_title=2131886284;
        public static int bookmark=2131886309;
        public static int buddy=2131886317;
        public static int call_delete_Msg=2131886329;
        public static int call_in=2131886330;
        public static int call_missed=2131886331;
        public static int call_out=2131886340;
        public static int call_reject=2131886345;
        public static int cancel=2131886352;
        public static int chat=2131886368;
        public static int concurrent_login_kwangdong=2131886438;
        public static int config=2131886440;
        public static int config_nav_edit_done=2131886454;
        public static int config_nav_editing=2131886455;
        public static int config_nav_restart_desc=2131886459;
        public static int count=2131886514;
        public static int delete_chat=2131886554;
        public static int edit=2131886577;
        public static int emoticon=2131886579;
        public static int favorite_add_msg=2131886601;
        public static int favorite_del_msg=2131886604;
        public static int favorite_exist=2131886607;
        public static int fileReceiveMsg=2131886623;
        public static int fmc_version=2131886642;
        public static int gallery_detail_no_item_send=2131886644;
        public static int gsInMessage=2131886676;
        public static int input_contact_name=2131886700;
        public static int input_contact_number=2131886701;
        public static int input_success=2131886713;
        public static int jbdc_sso_api_token_empty=2131887873;
        public static int jbdc_sso_api_vpn_disable=2131887874;
        public static int lastversion=2131886733;
        public static int login_part=2131886764;
        public static int login_position=2131886765;
        public static int logout=2131886769;
        public static int network_not_correct=2131887023;
        public static int new_contact=2131887035;
        public static int note=2131887069;
        public static int notice=2131887076;
        public static int ok=2131887102;
        public static int organization=2131887124;
        public static int outMessage=2131887127;
        public static int restore_dialog_content=2131887279;
        public static int restore_dialog_title=2131887280;
        public static int snd=2131887362;
        public static int sndreceive=2131887363;
        public static int tab_calllog=2131887384;
        public static int tab_contacts=2131887387;
        public static int tab_dialer=2131887388;
        public static int tab_message=2131887392;
        public static int tab_notification=2131887393;
        public static int tab_sns_lx=2131887395;
        public static int talk=2131887396;
        public static int toast_option_save_msg=2131887415;
        public static int unread_message_notification=2131887440;
        public static int unread_notify_notification=2131887441;
        public static int v3_app_not_instailed=2131887473;
        public static int vguard_app_count_exceeded_error_msg=2131887875;
        public static int vguard_integrity_check_server_not_conn_error_msg=2131887486;
        public static int vguard_integrity_check_timeout_error_msg=2131887487;
        public static int vguard_license_check_fail_msg=2131887489;
        public static int vguard_malicious_code_found_uninstall_msg=2131887490;
        public static int vguard_not_network_error_msg=2131887491;
        public static int vguard_pattern_files_restoring_error_msg=2131887492;
        public static int vguard_phone_permission_error_msg=2131887493;
        public static int vguard_virus_scan_complated=2131887498;
        public static int vguard_virus_scan_progess_msg=2131887499;
    }
    
    public static final class style {
        private style() {
        }

        public static int Base_Theme_HitTalk=2131951708;
        public static int Theme_HitTalk=2131952184;

        public static int AppTheme_SplashScreen=2131951628;
    }
    
    public static final class xml {
        private xml() {
        }

        public static int backup_rules=2132082688;

        public static int data_extraction_rules=2132082689;
    }
}
