package com.renritro.welsano;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131624022;

        private string() {
        }
    }
}
