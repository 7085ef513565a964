package org.teltevik.gap.basic;

public final class R {

    private R() {
    }

    public static final class xml {
        public static int config = 2131886080;
        public static int file_paths = 2131886081;

        private xml() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2131755019;
        public static int AppTheme = 2131755020;
        public static int AppTheme_Fullscreen = 2131755021;
        public static int AppTheme_Fullscreen2 = 2131755022;
        public static int AppTheme_Fullscreen3 = 2131755023;
        public static int AppTheme_Fullscreen_ = 2131755024;

        private style() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int btn_exit = 2131689508;
        public static int dt_notice = 2131689526;
        public static int err_file_not_found = 2131689527;
        public static int err_pdf_decrypt = 2131689528;
        public static int menu_settings = 2131689581;
        public static int msg_requestPermissions = 2131689582;
        public static int not_found_network = 2131689646;
        public static int title_external_memory = 2131689676;
        public static int title_internal_memory = 2131689677;

        private string() {
        }
    }

    public static final class layout {
        public static int activity_fullscreen_view = 2131427356;
        public static int activity_main = 2131427357;
        public static int layout_fullscreen_image = 2131427377;
        public static int layout_loading_dialog = 2131427378;
        public static int pdf_view1 = 2131427447;
        public static int screen = 2131427450;

        private layout() {
        }
    }

    public static final class id {
        public static int TextView_Title = 2131230734;
        public static int TextView_page = 2131230735;
        public static int btn_back = 2131230822;
        public static int imgDisplay = 2131230955;
        public static int layout_header_title = 2131230971;
        public static int navi = 2131231043;
        public static int pager = 2131231087;
        public static int pdfView = 2131231097;
        public static int progressBar2 = 2131231107;
        public static int textView9 = 2131231205;
        public static int videoHolder = 2131231238;

        private id() {
        }
    }

    public static final class drawable {
        public static int btn_back = 2131165305;
        public static int ic_action_next_item = 2131165319;
        public static int ic_action_previous_item = 2131165320;
        public static int ic_action_remove = 2131165321;
        public static int icon = 2131165340;
        public static int mainrow0 = 2131165352;
        public static int splash = 2131165420;

        private drawable() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;

        private dimen() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int bright_gray = 2131034152;
        public static int btn_main_color = 2131034153;
        public static int gray = 2131034211;
        public static int lang_selector = 2131034214;
        public static int status_bar = 2131034883;
        public static int white = 2131034894;

        private color() {
        }
    }
}
