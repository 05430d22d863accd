package com.sy.yofun.demo;

public final class R {
    private R() {}

    public static final class dimen {
        public static final int activity_37kefu_wdith = 0x7f030001;

        private dimen() {}
    }
}
