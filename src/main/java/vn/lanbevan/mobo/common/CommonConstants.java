/*
 * Static final ints and strings shared across the SDK: numbered codes, numeric text IDs, storage
 * key names, image path fragments and a fixed digit string. Being compile-time constants, their
 * values are copied into each class that reads them, so a changed value takes effect only where
 * those classes are rebuilt. Several names hold the same value as another name.
 */
package vn.lanbevan.mobo.common;

public class CommonConstants {

    public static final String LANGUAGE = "mobo_language";

    /**
     * Each CODE_n holds the int n, so the name gives no meaning beyond the number itself.
     */
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_104 = 104;
    public static final int CODE_105 = 105;
    public static final int CODE_106 = 106;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    public static final int CODE_109 = 109;
    public static final int CODE_110 = 110;
    public static final int CODE_111 = 111;
    public static final int CODE_112 = 112;
    public static final int CODE_113 = 113;
    public static final int CODE_114 = 114;
    public static final int CODE_115 = 115;
    public static final int CODE_116 = 116;
    public static final int CODE_117 = 117;
    public static final int CODE_118 = 118;
    public static final int CODE_119 = 119;
    public static final int CODE_120 = 120;
    public static final int CODE_121 = 121;
    public static final int CODE_122 = 122;

    /**
     * Holds 113 like CODE_113, so the two names are interchangeable, and a switch cannot use both
     * as separate case labels, since duplicate labels do not compile.
     */
    public static final int CODE_113_B = 113;

    /**
     * A string placed among the int codes; the _B names around it repeat the values of CODE_114 to
     * CODE_120.
     */
    public static final String LOGIN_SDK_TAG = "LoginSDK";
    public static final int CODE_114_B = 114;
    public static final int CODE_115_B = 115;
    public static final int CODE_116_B = 116;
    public static final int CODE_117_B = 117;
    public static final int CODE_118_B = 118;
    public static final int CODE_119_B = 119;
    public static final int CODE_120_B = 120;

    /**
     * These IDs are Strings, not ints, so they must be compared with equals rather than ==, and
     * the ID_MINUS names hold negative numbers as text.
     */
    public static final String ID_MINUS_5 = "-5";
    public static final String ID_MINUS_3 = "-3";
    public static final String ID_MINUS_1 = "-1";
    public static final String ID_104 = "104";
    public static final String ID_500020 = "500020";
    public static final String ID_100 = "100";
    /**
     * Same text as ID_500020; equals treats both names, and ID_500020_C, as one value.
     */
    public static final String ID_500020_B = "500020";
    public static final String ID_500024 = "500024";

    public static final String ID_500102 = "500102";
    public static final String ID_500103 = "500103";
    public static final String ID_500013 = "500013";
    public static final String ID_500014 = "500014";
    public static final String ID_500015 = "500015";
    public static final String ID_500019 = "500019";
    public static final String ID_500020_C = "500020";
    /**
     * Same text as ID_500015; ID_500015_C and ID_500015_D repeat it too.
     */
    public static final String ID_500015_B = "500015";

    public static final String ID_500016 = "500016";
    public static final String ID_500017 = "500017";
    public static final String ID_500018 = "500018";

    public static final String ID_500120 = "500120";
    public static final String ID_500121 = "500121";
    public static final String ID_500015_C = "500015";

    /**
     * ID_500017_B and ID_500017_C repeat ID_500017, as ID_500011_B and ID_500011_C repeat
     * ID_500011.
     */
    public static final String ID_500017_B = "500017";
    public static final String ID_500011 = "500011";
    public static final String ID_500011_B = "500011";
    public static final String ID_500012 = "500012";
    public static final String ID_500110 = "500110";
    public static final String ID_500111 = "500111";
    public static final String ID_500100 = "500100";
    public static final String ID_500101 = "500101";
    public static final String ID_500040 = "500040";
    public static final String ID_500130 = "500130";
    public static final String ID_500131 = "500131";
    /**
     * The _B forms repeat ID_500130 and ID_500131 exactly.
     */
    public static final String ID_500130_B = "500130";
    public static final String ID_500131_B = "500131";
    public static final String ID_500140 = "500140";
    public static final String ID_500070 = "500070";
    public static final String ID_105 = "105";
    public static final String ID_500071 = "500071";
    public static final String ID_600000 = "600000";
    public static final String ID_600001 = "600001";
    public static final String ID_600002 = "600002";
    /**
     * Same text as ID_100.
     */
    public static final String ID_100_B = "100";
    public static final String ID_500200 = "500200";
    public static final String ID_500210 = "500210";

    /**
     * Another run of int codes; CODE_1_B to CODE_3_B equal CODE_1 to CODE_3.
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1_B = 1;
    public static final int CODE_2_B = 2;
    public static final int CODE_3_B = 3;

    /**
     * This block starts by repeating four earlier IDs under suffixed names before adding new ones.
     */
    public static final String ID_500120_B = "500120";
    public static final String ID_500121_B = "500121";
    public static final String ID_500015_D = "500015";
    public static final String ID_500017_C = "500017";
    public static final String ID_500150 = "500150";
    public static final String ID_500151 = "500151";
    public static final String ID_500060 = "500060";
    public static final String ID_500061 = "500061";
    /**
     * Repeat the two IDs just above.
     */
    public static final String ID_500060_B = "500060";
    public static final String ID_500061_B = "500061";
    public static final String ID_500062 = "500062";
    public static final String ID_500030 = "500030";
    public static final String ID_500031 = "500031";
    public static final String ID_500032 = "500032";

    public static final String ID_500080 = "500080";
    public static final String ID_500081 = "500081";
    /**
     * Same text as ID_500032.
     */
    public static final String ID_500032_B = "500032";

    public static final String ID_500050 = "500050";
    public static final String ID_500051 = "500051";

    public static final String ID_500010 = "500010";
    /**
     * ID_500011_C and ID_500012_B repeat earlier IDs.
     */
    public static final String ID_500011_C = "500011";
    public static final String ID_500012_B = "500012";

    public static final String ID_500090 = "500090";
    public static final String ID_500091 = "500091";
    /**
     * Two more names for the text of ID_500010.
     */
    public static final String ID_500010_B = "500010";
    public static final String ID_500010_C = "500010";


    /**
     * Each key in this block has distinct text, unlike the repeated IDs above.
     */
    public static final String APPSFLYER_KEY = "mobo_sdk_appsflyer";
    public static final String USER_ID_KEY = "mobo_sdk_user_id";
    public static final String FULLNAME_KEY = "mobo_sdk_fullname";
    public static final String ACCESS_TOKEN_KEY = "mobo_sdk_access_token";
    public static final String PHONE_NUMBER_KEY = "mobo_sdk_phone_number";
    public static final String IS_ACTIVE_KEY = "mobo_sdk_is_active";

    /**
     * ID_500090_B and ID_500091_B below repeat ID_500090 and ID_500091.
     */
    public static final int CODE_31 = 31;
    public static final int CODE_32 = 32;
    public static final String ID_500090_B = "500090";
    public static final String ID_500091_B = "500091";

    /**
     * Each path starts and ends with a slash, so a file name can be appended directly, and joining
     * it after a base that ends in a slash gives a double slash.
     */
    public static final String ICON_IMAGE_PATH = "/images/games/icon_image/";
    public static final String SCREENSHOTS_PATH = "/images/games/screenshots/";
    public static final String COVER_IMAGE_PATH = "/images/games/cover_image/";

    /**
     * More key strings, without the mobo_sdk_ prefix used above.
     */
    public static final String ACCOUNT_SWITCH_ADAPTER_KEY = "AdapterSwitchAccountListAccount_Pre";
    public static final String DEVICE_ID_KEY = "MoboCurrentDeviceID";
    public static final String FIRST_INSTALL_KEY = "isFirstTimeInstall";

    /**
     * Fifteen digits held as text; the number fits in a long but is too large for
     * Integer.parseInt, which would throw.
     */
    public static final String PLACEHOLDER_ID = "123456789101112";

}
