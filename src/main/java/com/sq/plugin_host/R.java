package com.sq.plugin_host;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 0x7f050000;

        private string() {}
    }

    public static final class xml {
        public static final int provider_file = 0x7f070000;

        private xml() {}
    }
}
