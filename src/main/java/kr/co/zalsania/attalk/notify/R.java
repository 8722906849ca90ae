package kr.co.zalsania.attalk.notify;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int notice_read = 2131231505;
        public static int notice_read_sel = 2131231506;
        public static int notice_unread = 2131231507;
        public static int notice_unread_sel = 2131231508;

        private drawable() {
        }
    }

    public static final class font {
        public static int samsungone400 = 2131296259;
        public static int samsungone500 = 2131296260;
        public static int samsungone600 = 2131296261;
        public static int samsungone700 = 2131296262;

        private font() {
        }
    }

    public static final class layout {
        public static int activity_notify = 2131558442;
        public static int custom_toast = 2131558477;
        public static int sub_notify_list = 2131558626;

        private layout() {
        }
    }

    public static final class id {
        public static int account_user_icon = 2131361896;
        public static int content = 2131362200;
        public static int countLabel = 2131362209;
        public static int custom_title = 2131362241;
        public static int custom_toast_layout = 2131362247;
        public static int deleteAllButton = 2131362262;
        public static int divide_content = 2131362293;
        public static int notifyChatIcon = 2131362763;
        public static int notifyConfirmIcon = 2131362764;
        public static int notifyDeleteIcon = 2131362765;
        public static int notifyLinkLayout = 2131362766;
        public static int notifyList = 2131362767;
        public static int notifyNoteIcon = 2131362768;
        public static int notifyUrlOpenIcon = 2131362769;
        public static int notifyView = 2131362770;
        public static int notifyView_receiveNotLayout = 2131362771;
        public static int notifyicon = 2131362777;
        public static int receiveDateTime = 2131363007;
        public static int sender = 2131363144;
        public static int tv = 2131363320;

        private id() {
        }
    }

    public static final class string {
        public static int alarm_delete_all_toast = 2131886181;
        public static int allReadAlarm = 2131886192;
        public static int cancel = 2131886352;
        public static int delAllAlarm = 2131886541;
        public static int delete = 2131886546;
        public static int deleteAll = 2131886549;
        public static int delete_notify = 2131886557;
        public static int notReadAlarm = 2131887066;
        public static int notify_delete_no_msg = 2131887082;
        public static int ok = 2131887102;
        public static int sendPerson = 2131887344;

        private string() {
        }
    }
}
