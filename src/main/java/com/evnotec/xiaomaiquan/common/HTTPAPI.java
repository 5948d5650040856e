/*
 * Collects, as public constants, the string names of server modules (CLASS_*) and of the
 * interfaces called within them (METHOD_*). All are compile-time constants, so Java copies each
 * value into every class that reads it, and changing one means recompiling those users. The class
 * holds no state and no logic, only these values.
 */
package com.evnotec.xiaomaiquan.common;

public final class HTTPAPI {

    /*
    * 模块对应的类名
    * */
    public final static String CLASS_ACCOUNT = "Account";
    public final static String CLASS_COMMON = "Common";
    public final static String CLASS_UGC = "Ugc";
    public final static String CLASS_FRIEND = "Friend";
    public final static String CLASS_MUSIC = "Music";
    public final static String CLASS_MEMBER = "Member";

    /*
    *
    * 模块对应的接口名
    * */
    public static final String METHOD_INIT = "initial";
    public static final String METHOD_SMSCODE = "smscode";
    public static final String METHOD_REGISTER = "register";
    public static final String METHOD_OAUTH2LOGIN = "oauth2login";
    public static final String METHOD_EDITINFO = "editinfo";
    public static final String METHOD_COLLEGELIST = "collegelist";
    public static final String METHOD_CHKNICKNAME = "chknickname";
    public static final String METHOD_BIND = "bind";
    public static final String METHOD_LOGOUT = "logout";
    public static final String METHOD_UNBIND = "unbind";

    public static final String METHOD_BLACKLIST = "blacklist";
    public static final String METHOD_DELBLACK = "delblack";
    public static final String METHOD_FAVOR = "favor";
    public static final String METHOD_LBSCOLLEGE = "lbscollege";
    public static final String METHOD_FAVORLIST = "favorlist";


    public static final String METHOD_INDEX = "index";
    public static final String METHOD_MAIN = "main";

    public static final String METHOD_LISTS = "lists";
    public static final String METHOD_DETAIL = "detail";
    public static final String METHOD_CREATE = "create";
    public static final String METHOD_DELETE = "delete";
    /**
     * The constant name has an underscore that the value "checkpack" lacks, so a search for the
     * wire string should use the value, not the name.
     */
    public static final String METHOD_CHECK_PACK = "checkpack";
    public static final String METHOD_NICE = "nice";
    public static final String METHOD_RCMDONE = "rcmdone";

    public static final String METHOD_CHECKCODE = "checkcode";
    public static final String METHOD_FEEDBACKCATEGORY = "feedbackcategory";
    public static final String METHOD_FEEDBACK = "feedback";

    public static final String METHOD_MESSAGE = "message";


}
