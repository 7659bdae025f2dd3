package za.co.rallator.payments;

public final class R {
    private R() {
    }

    public static final class color {
        public static int buttonColor = 2131099689;
        public static int colorAccent = 2131099698;
        public static int colorBlack = 2131099699;
        public static int colorDarkRed = 2131099700;
        public static int colorPrimary = 2131099701;
        public static int colorPrimaryDark = 2131099702;
        public static int darkBackground = 2131099703;
        public static int layoutBackground = 2131099756;
        public static int tabTextColor = 2131100404;
        public static int titleBackgroundColor = 2131100406;
        public static int titleTextColor = 2131100407;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230901;
        public static int ic_launcher_foreground = 2131230902;

        private drawable() {
        }
    }

    public static final class id {
        public static int alertTitle = 2131296355;
        public static int balanceLayout = 2131296372;
        public static int btnCheckVoucher = 2131296391;
        public static int btnPay = 2131296396;
        public static int btnSearch = 2131296397;
        public static int buyVoucher = 2131296405;
        public static int contactsSelection = 2131296451;
        public static int customerDetail = 2131296464;
        public static int edAccountNumber = 2131296507;
        public static int edPaymentAmount = 2131296508;
        public static int edPaymentCellNo = 2131296509;
        public static int etCustomerMsisdn = 2131296520;
        public static int etVoucherNumber = 2131296522;
        public static int ivVodapay = 2131296610;
        public static int mainLayout = 2131296646;
        public static int rechargeAmount = 2131296777;
        public static int rechargeRecipient = 2131296783;
        public static int rlFields = 2131296798;
        public static int rlFinePaymentType = 2131296799;
        public static int rlPayment = 2131296801;
        public static int rlRecipientLayout = 2131296802;
        public static int rlSearch = 2131296803;
        public static int rlSelection = 2131296804;
        public static int searchText = 2131296824;
        public static int spnFinePaymentType = 2131296884;
        public static int spnPaymentType = 2131296885;
        public static int spnSearchType = 2131296886;
        public static int toolbar = 2131296955;
        public static int toolbarLogo = 2131296956;
        public static int tvBalance = 2131297010;
        public static int tvBalanceText = 2131297011;
        public static int tvCustomerIdentifier = 2131297012;
        public static int tvDueDate = 2131297014;
        public static int tvFullname = 2131297016;
        public static int tvHeader = 2131297018;
        public static int tvLabel = 2131297026;
        public static int tvPaymentType = 2131297032;
        public static int tvRedemptionNote = 2131297033;

        private id() {
        }
    }

    public static final class layout {
        public static int alertdialog_custom_title = 2131492919;
        public static int betting_main = 2131492920;
        public static int dstv_main = 2131492942;
        public static int dstv_payment = 2131492943;
        public static int easypay_main = 2131492944;
        public static int easypay_payment = 2131492945;
        public static int select_dialog_singlechoice = 2131493013;
        public static int spinner_custom_text_view_01 = 2131493025;
        public static int spinner_custom_text_view_02 = 2131493026;
        public static int vodapay_cashout = 2131493033;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int add_contact = 2131689472;
        public static int ic_actionbar = 2131689475;
        public static int ic_launcher = 2131689502;
        public static int ic_launcher_round = 2131689503;
        public static int toolbar_logo = 2131689538;
        public static int vodapay = 2131689539;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int paymentsstore = 2131820545;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131886114;
        public static int betwayRedemptionInfo = 2131886116;
        public static int epAccNoHintText = 2131886146;
        public static int recipientNumberHintText = 2131886314;
        public static int trafficFineAccNoHintText = 2131886341;
        public static int wsbRedemptionInfo = 2131886346;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951625;
        public static int AppTheme_NoActionBar = 2131951626;
        public static int AppTheme_PopupOverlay = 2131951627;
        public static int MyTheme = 2131951926;
        public static int MyTheme_NoActionBar = 2131951927;

        private style() {
        }
    }
}
