package com.bellavel.androidjsexecutorlib;

public final class R {
    private R() {}

    public static final class raw {
        public static final int test = 2131820556;
        public static final int test_encrypted = 2131820557;
    }

    public static final class string {
        public static final int app_name = 2131886195;
    }
}
