package kr.co.zalsania.atsmart.basic;

/**
 * HitTalk 용 리소스<br/>
 *
 */
public final class R {
    private R() {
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
