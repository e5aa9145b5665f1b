package com.zalrevik.ttst;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int com_google_android_gms_fonts_certs = 0x7f010000;
        public static int com_google_android_gms_fonts_certs_dev = 0x7f010001;
        public static int com_google_android_gms_fonts_certs_prod = 0x7f010002;
    }

    public static final class color {
        private color() {}

        public static int black = 0x7f030002;
        public static int grey = 0x7f030005;
        public static int ic_launcher_background = 0x7f030006;
        public static int purple_200 = 0x7f030009;
        public static int purple_500 = 0x7f03000a;
        public static int purple_700 = 0x7f03000b;
        public static int teal_200 = 0x7f03000c;
        public static int teal_700 = 0x7f03000d;
        public static int white = 0x7f030010;
    }

    public static final class drawable {
        private drawable() {}

        public static int wxqr = 0x7f050017;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_foreground = 0x7f090001;
        public static int ic_launcher_round = 0x7f090002;
    }

    public static final class string {
        private string() {}

        public static int add = 0x7f0a0000;
        public static int adddate = 0x7f0a0001;
        public static int answer_card = 0x7f0a0003;
        public static int answercolumn = 0x7f0a0004;
        public static int app_name = 0x7f0a0005;
        public static int back = 0x7f0a0006;
        public static int check = 0x7f0a000e;
        public static int choicecolumn = 0x7f0a000f;
        public static int clearfav = 0x7f0a0010;
        public static int complete = 0x7f0a0013;
        public static int confirm = 0x7f0a0014;
        public static int correct = 0x7f0a0015;
        public static int correctpercent = 0x7f0a0016;
        public static int datetime = 0x7f0a0017;
        public static int delConfirm = 0x7f0a001a;
        public static int donum = 0x7f0a001b;
        public static int exam = 0x7f0a001d;
        public static int favnum = 0x7f0a001e;
        public static int history = 0x7f0a001f;
        public static int import_error = 0x7f0a0020;
        public static int import_num = 0x7f0a0021;
        public static int info = 0x7f0a0024;
        public static int input_error = 0x7f0a0025;
        public static int input_num = 0x7f0a0026;
        public static int no_item = 0x7f0a0061;
        public static int no_more = 0x7f0a0062;
        public static int no_record = 0x7f0a0063;
        public static int notecolumn = 0x7f0a0065;
        public static int num = 0x7f0a0066;
        public static int please_config = 0x7f0a0067;
        public static int please_confirm = 0x7f0a0068;
        public static int question = 0x7f0a0069;
        public static int questioncolumn = 0x7f0a006a;
        public static int random_choice = 0x7f0a006b;
        public static int review = 0x7f0a006e;
        public static int right = 0x7f0a006f;
        public static int right_answer = 0x7f0a0070;
        public static int score = 0x7f0a0071;
        public static int shua = 0x7f0a0073;
        public static int start = 0x7f0a0074;
        public static int startImport = 0x7f0a0075;
        public static int startrow = 0x7f0a0076;
        public static int submit = 0x7f0a007b;
        public static int taketime = 0x7f0a007e;
        public static int tinum = 0x7f0a0080;
        public static int total = 0x7f0a0083;
        public static int wrong = 0x7f0a0084;
        public static int wrong_book = 0x7f0a0085;
        public static int wrongfornum = 0x7f0a0086;
        public static int your_answer = 0x7f0a0087;
    }

    public static final class style {
        private style() {}

        public static int Theme_ttst = 0x7f0b0014;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f0d0000;
        public static int data_extraction_rules = 0x7f0d0001;
    }
}
