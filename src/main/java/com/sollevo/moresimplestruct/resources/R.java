package com.sollevo.moresimplestruct.resources;

public final class R {

    private R() {
    }

    public static final class xml {
        public static final int provider_paths = 0x7f0d0000;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0a0000;

        private string() {
        }
    }
}
