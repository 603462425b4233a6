package com.pelnemex.doujianxian.huawei;

public final class R {

    public static final class drawable {
        public static int welcome = 2131165347;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int AppWelcome = 2131755016;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131886081;

        private xml() {
        }
    }

    private R() {
    }
}
