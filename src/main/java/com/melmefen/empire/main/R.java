package com.melmefen.empire.main;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int umeng_share_popup_enter = 0x7f01002a;
        public static int umeng_share_popup_exit = 0x7f01002b;

        private anim() {
        }

    }

    public static final class bool {

        public static int ga_autoActivityTracking = 0x7f040002;

        public static int ga_reportUncaughtExceptions = 0x7f040003;

        private bool() {
        }

    }

    public static final class color {

        public static int aoe_white = 0x7f05002a;

        public static int content_text_color = 0x7f050055;

        public static int normal_text_color = 0x7f05006e;

        public static int orange_color = 0x7f050071;

        public static int text_color_gray = 0x7f05008e;

        public static int ui_btn_text_color = 0x7f050091;

        private color() {
        }

    }

    public static final class drawable {

        public static int icon = 0x7f0700ce;

        public static int text_color_yellow = 0x7f0700e7;

        private drawable() {
        }

    }

    public static final class string {

        public static int achievement_eliminate_the_barbarians_i = 0x7f0d001b;

        public static int achievement_food_hoarder_i = 0x7f0d001c;

        public static int achievement_greed_is_good_i = 0x7f0d001d;

        public static int achievement_king_of_the_arena_i = 0x7f0d001e;

        public static int achievement_wood_hoarder_i = 0x7f0d001f;

        public static int app_id = 0x7f0d004f;
        public static int app_name = 0x7f0d0050;

        public static int billing_not_supported_message = 0x7f0d0052;

        public static int billing_not_supported_title = 0x7f0d0053;

        public static int button_facebook_post = 0x7f0d0055;

        public static int button_facebook_post_image = 0x7f0d0056;

        public static int button_share_facebook = 0x7f0d0057;

        public static int button_share_twitter = 0x7f0d0058;

        public static int button_twitter_post = 0x7f0d0059;

        public static int cannot_connect_message = 0x7f0d005a;

        public static int cannot_connect_title = 0x7f0d005b;

        public static int edit_payload = 0x7f0d007f;

        public static int facebook_logged_out = 0x7f0d0080;

        public static int facebook_post_published = 0x7f0d0081;

        public static int facebook_post_publishing_failed = 0x7f0d0082;

        public static int fb_app_id = 0x7f0d0086;

        public static int ga_trackingId = 0x7f0d0087;

        public static int help_url = 0x7f0d008d;

        public static int learn_more = 0x7f0d0096;
        public static int menu_logout = 0x7f0d0097;

        public static int notification_user_afk_1 = 0x7f0d0099;

        public static int notification_user_afk_15 = 0x7f0d009a;

        public static int notification_user_afk_3 = 0x7f0d009b;

        public static int notification_user_afk_30 = 0x7f0d009c;

        public static int notification_user_afk_7 = 0x7f0d009d;
        public static int plus_generic_error = 0x7f0d009f;
        public static int purchase_verify_failed = 0x7f0d00a0;

        public static int restoring_transactions = 0x7f0d00a1;

        public static int select_item = 0x7f0d00a3;
        public static int share_message_title = 0x7f0d00a4;

        public static int toast_facebook_auth_fail = 0x7f0d00b5;
        public static int toast_facebook_auth_success = 0x7f0d00b6;
        public static int toast_twitter_auth_fail = 0x7f0d00b7;
        public static int toast_twitter_auth_success = 0x7f0d00b8;
        public static int twitter_logged_out = 0x7f0d00b9;
        public static int twitter_post_published = 0x7f0d00ba;
        public static int twitter_post_publishing_failed = 0x7f0d00bb;

        public static int uncaughtException_error_toast_1 = 0x7f0d00bc;

        public static int uncaughtException_error_toast_2 = 0x7f0d00bd;

        public static int uncaughtException_error_toast_3 = 0x7f0d00be;

        public static int uncaughtException_error_toast_4 = 0x7f0d00bf;

        public static int welcome = 0x7f0d00c0;

        private string() {
        }

    }

    public static final class style {

        public static int OrangeColorStyle = 0x7f0e00af;
        public static int Theme = 0x7f0e0103;

        private style() {
        }

    }

}
