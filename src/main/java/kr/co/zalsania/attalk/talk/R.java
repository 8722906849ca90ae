package kr.co.zalsania.attalk.talk;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int picture_back = 2131231528;
        public static int sumview_file_back = 2131231605;
        public static int sumview_picture_back = 2131231606;
        public static int select_text_color = 2131231596;
        public static int btn_component_thumb_chk_off_white = 2131230922;
        public static int btn_component_thumb_chk_on_blue = 2131230923;
        public static int btn_component_thumb_chk_off_black = 2131230921;
        public static int btn_component_thumb_chk = 2131230920;
        public static int btn_component_chk = 2131230900;
    }

    public static final class string {
        private string() {
        }

        public static int selectModeStart = 2131887333;
        public static int selectModeEnd = 2131887332;
        public static int deleteSelectionQ = 2131886552;
        public static int deleteSelection = 2131886551;
        public static int sumview = 2131887382;
        public static int sumPicture = 2131887381;
        public static int sumNote = 2131887380;
        public static int sumLink = 2131887379;
        public static int sumDocument = 2131887378;
        public static int sumAttach = 2131887377;
        public static int cannot_start_speak_ptt = 2131886354;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_sumview = 2131558451;
        public static int auto_delete_selection = 2131558459;
        public static int sumview_item_attach = 2131558630;
        public static int sumview_item_document = 2131558631;
        public static int sumview_item_link = 2131558632;
        public static int sumview_item_note = 2131558633;
        public static int sumview_item_picture = 2131558634;
        public static int sumview_pager_holder = 2131558635;
    }

    public static final class style {
        private style() {
        }

        public static int CustomDatePickerStyle = 2131951918;
    }

    public static final class id {
        private id() {
        }

        public static int icon = 2131362403;
        public static int picture = 2131362909;
        public static int fileName = 2131362341;
        public static int fileSize = 2131362342;
        public static int closeButton = 2131362169;
        public static int parentView = 2131362829;
        public static int unSelectCount = 2131363340;
        public static int selectLayout = 2131363134;
        public static int selectCount = 2131363133;
        public static int link = 2131362521;
        public static int date = 2131362251;
        public static int checkBox = 2131362156;
        public static int minute = 2131362682;
        public static int hour = 2131362399;
        public static int day = 2131362256;
        public static int talkerName = 2131363235;
        public static int time = 2131363267;
        public static int message_tab = 2131362676;
        public static int divider = 2131362294;
        public static int border = 2131362026;
        public static int submit = 2131363198;
        public static int top_layout = 2131363283;
        public static int top_bar = 2131363281;
        public static int datePicker = 2131362252;
        public static int btnDocument = 2131362043;
        public static int btnLink = 2131362046;
        public static int btnNote = 2131362051;
        public static int btnAttach = 2131362037;
        public static int btnPicture = 2131362053;
        public static int menu = 2131362637;
        public static int list = 2131362522;
        public static int pager = 2131362824;
        public static int account_logintext = 2131361883;
    }
}
