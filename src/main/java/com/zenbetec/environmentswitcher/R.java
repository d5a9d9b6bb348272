package com.zenbetec.environmentswitcher;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int environment_switcher_activity = 2131558624;
        public static final int environment_switcher_item_environment = 2131558625;
        public static final int environment_switcher_item_module = 2131558626;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int environment_switcher_bg_selector = 2131230906;
        public static final int environment_switcher_divider = 2131230907;
        public static final int environment_switcher_ic_arrow = 2131230908;
        public static final int environment_switcher_ic_bookmark = 2131230909;

        private drawable() {
        }
    }

    public static final class color {
        public static final int environment_switcher_gray = 2131099806;

        private color() {
        }
    }

    public static final class string {
        public static final int environment_switcher_app_name = 2131886432;

        private string() {
        }
    }

    public static final class id {
        public static final int bt_back = 2131361954;
        public static final int iv_mark = 2131362578;
        public static final int list_view = 2131363226;
        public static final int tv_name = 2131364124;
        public static final int tv_url = 2131364259;

        private id() {
        }
    }
}
