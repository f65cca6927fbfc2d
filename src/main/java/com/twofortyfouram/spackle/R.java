package com.twofortyfouram.spackle;

public final class R {

    public static final class bool {

        public static final int com_twofortyfouram_log_is_debug = 0x7f0b0005;
    }

    public static final class string {

        public static final int com_twofortyfouram_log_tag = 0x7f07002b;
    }
}
