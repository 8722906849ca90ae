package kr.co.zalsania.attalk.user;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static int custom_dialog_style_content = 2131362232;
        public static int custom_dialog_style_divide = 2131362233;
        public static int custom_dialog_style_no = 2131362234;
        public static int custom_dialog_style_noshowday_check = 2131362235;
        public static int custom_dialog_style_noshowday_layout = 2131362236;
        public static int custom_dialog_style_noshowday_title = 2131362237;
        public static int custom_dialog_style_subject = 2131362238;
        public static int custom_dialog_style_yes = 2131362239;
    }

    public static final class layout {
        private layout() {}

        public static int custom_dialog_style = 2131558476;
    }

    public static final class string {
        private string() {}

        public static int call_confirm_message = 2131886326;
        public static int call_confirm_title = 2131886327;
        public static int org_begin_edit = 2131887114;
        public static int org_begin_select = 2131887115;
        public static int org_end_edit = 2131887116;
        public static int org_end_select = 2131887117;
        public static int org_option_hide = 2131887120;
        public static int org_option_show = 2131887121;
        public static int talk_confirm_message = 2131887397;
        public static int talk_confirm_title = 2131887398;
    }
}
