package za.co.rallator.smartfica;

public final class R {
    private R() {}

    public static final class color {
        public static int actionBarBackgroundColor = 2131099675;
        public static int black = 2131099682;
        public static int darkGray = 2131099704;
        public static int edit_text_hint = 2131099747;
        public static int mediumGray = 2131100326;
        public static int tabTextColor = 2131100404;
        public static int testSuccess = 2131100405;
        public static int titleBackgroundColor = 2131100406;
        public static int titleTextColor = 2131100407;

        private color() {}
    }

    public static final class drawable {
        public static int button = 2131230857;
        public static int buttonroundedshapessmaller = 2131230860;
        public static int label_2 = 2131230912;
        public static int photo = 2131230991;
        public static int photo_old = 2131230992;
        public static int upload_docs = 2131231026;
        public static int upload_docs_old = 2131231027;

        private drawable() {}
    }

    public static final class id {
        public static int FICAActionType = 2131296261;
        public static int IDFaceLine = 2131296263;
        public static int IDPassportLine = 2131296264;
        public static int POALine = 2131296269;
        public static int btnAddID = 2131296384;
        public static int btnAddIDFace = 2131296385;
        public static int btnAddPOA = 2131296386;
        public static int btnClose = 2131296392;
        public static int btnDone = 2131296394;
        public static int btnUploadID = 2131296399;
        public static int btnUploadIDFace = 2131296400;
        public static int btnUploadPOA = 2131296401;
        public static int face_graphic_overlay = 2131296528;
        public static int image_view = 2131296596;
        public static int imgDisplay = 2131296597;
        public static int imvUpload = 2131296599;
        public static int ivIDFace = 2131296607;
        public static int ivIDImage = 2131296608;
        public static int ivPOA = 2131296609;
        public static int rlPOA = 2131296800;
        public static int rl_frtest_results = 2131296805;
        public static int rl_test_results = 2131296806;
        public static int rl_trtest_results = 2131296807;
        public static int test_fr_image = 2131296925;
        public static int test_tr_image = 2131296926;
        public static int text_graphic_overlay = 2131296937;
        public static int toolbar = 2131296955;
        public static int tvIDFaceUploadResultMessage = 2131297019;
        public static int tvIDUploadResultMessage = 2131297020;
        public static int tvPOAUploadResultMessage = 2131297031;
        public static int tv_test_fr_result = 2131297039;
        public static int tv_test_tr_result = 2131297040;

        private id() {}
    }

    public static final class layout {
        public static int activity_recognitiontest_layout = 2131492909;
        public static int layout_full = 2131492951;
        public static int upload_docs_and_ocr = 2131493032;

        private layout() {}
    }

    public static final class mipmap {
        public static int green_tick = 2131689474;
        public static int ic_launcher = 2131689502;
        public static int red_cross = 2131689536;

        private mipmap() {}
    }

    public static final class string {
        public static int DocUploadFailMessage = 2131886080;
        public static int IDFaceUploadSuccessMessage = 2131886081;
        public static int IDUploadSuccessMessage = 2131886082;
        public static int POAUploadSuccessMessage = 2131886084;
        public static int RefugeeMessage = 2131886085;
        public static int app_name = 2131886114;
        public static int find_face_contour_button = 2131886153;
        public static int find_objects_button = 2131886154;
        public static int find_text_button = 2131886155;
        public static int find_text_cloud_button = 2131886156;
        public static int select_image_for_text_recognition = 2131886321;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131951625;
        public static int AppTheme_PopupOverlay = 2131951627;
        public static int MyActionBarTitleText = 2131951925;
        public static int customTheme = 2131952726;
        public static int myActionBarStyle = 2131952730;

        private style() {}
    }
}
