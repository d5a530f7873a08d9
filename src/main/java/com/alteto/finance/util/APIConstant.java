/*
 * Absolute URLs of the server's JSON endpoints and of two HTML pages, each made by appending a
 * fixed path to HOST_PORT. Callers hand these strings to HttpUtil, whose api() may swap the scheme
 * and host at request time, while the constants themselves stay fixed. Some endpoints exist as
 * both a v1 and a v2 constant, and each caller picks the version it hits.
 */
package com.alteto.finance.util;

public final class APIConstant {

    /**
     * Holds no trailing slash, and every path below starts with one, so each URL gets a single
     * separator. All these fields are compile-time constants, which Java inlines into the classes
     * that use them, so a changed value needs those classes recompiled as well.
     */
    private static final String HOST_PORT = "https://finance.example";

    public static final String CITIES = HOST_PORT + "/api/v1/settings/fu_cities.json";

    public static final String LIST_FU_BANKS = HOST_PORT + "/api/v1/settings/fu_banks.json";

    public static final String CAPTCHA = HOST_PORT + "/api/v1/captchas/send.json";

    public static final String REGISTER = HOST_PORT + "/api/v1/users/sign_in.json";

    public static final String BOOK = HOST_PORT + "/api/v1/home/bank_book.json";

    public static final String BROADCAST = HOST_PORT + "/api/v1/settings/broadcasts.json";

    public static final String WITHDRAW = HOST_PORT + "/api/v1/accounts/withdraw.json";

    /**
     * WITHDRAW_v2, HOLDING_V2 and BOOK_V2 differ from their v1 counterparts only in the version
     * segment of the path.
     */
    public static final String WITHDRAW_v2 = HOST_PORT + "/api/v2/accounts/withdraw.json";

    public static final String APP_VERSION = HOST_PORT + "/api/v1/settings/app_ver.json";

    public static final String BIND_CARD = HOST_PORT + "/api/v1/users/bind_card.json";

    public static final String HOLDING = HOST_PORT + "/api/v1/home/holding.json";

    public static final String INTERESTS = HOST_PORT + "/api/v1/accounts/interests.json";

    public static final String HOME = HOST_PORT + "/api/v1/home/saving.json";

    public static final String USER_INFO = HOST_PORT + "/api/v1/users/get_userinfo.json";

    public static final String FORGET_TRADE_PWD_STEP1 = HOST_PORT + "/api/v1/users/forget_trade_pwd_step1.json";

    public static final String FORGET_TRADE_PWD_STEP2 = HOST_PORT + "/api/v1/users/forget_trade_pwd_step2.json";

    public static final String CHANGE_MOBILE_STEP1 = HOST_PORT + "/api/v1/users/change_mobile_step1.json";

    public static final String CHANGE_MOBILE_STEP2 = HOST_PORT + "/api/v1/users/change_mobile_step2.json";

    public static final String UPDATE_TRADE_PWD_STEP1 = HOST_PORT + "/api/v1/users/change_trade_pwd_step1.json";

    public static final String UPDATE_TRADE_PWD_STEP2 = HOST_PORT + "/api/v1/users/change_trade_pwd_step2.json";

    public static final String TRADE_PASSWORD = HOST_PORT + "/api/v1/users/set_trade_pwd.json";

    public static final String SAVE_PUSH_FLAG = HOST_PORT + "/api/v1/users/save_push_flag.json";

    public static final String HOLDING_V2 = HOST_PORT + "/api/v2/home/holding.json";

    public static final String BOOK_V2 = HOST_PORT + "/api/v2/home/bank_book.json";

    /**
     * Fetched by MyMessageActivity's MessageTask, which reads a messages array from the reply's
     * data.
     */
    public static final String MESSAGE_LIST = HOST_PORT + "/api/v1/messages/list.json";

    public static final String MESSAGE_COUNT = HOST_PORT + "/api/v1/messages/unread_count.json";

    public static final String TRANSACTION_DETAIL = HOST_PORT + "/api/v1/transactions/detail.json";

    public static final String PRODUCT_INFO = HOST_PORT + "/api/v1/products/wblc.json";

    /**
     * Receives an ids parameter, which MyMessageActivity sends as a bracketed single id such as
     * "[42]".
     */
    public static final String MESSAGE_READ = HOST_PORT + "/api/v1/messages/mark_read.json";

    public static final String ORDER_CREATE = HOST_PORT + "/api/v1/transactions/create.json";

    public static final String ORDER_PAY = HOST_PORT + "/api/v1/payments/create.json";

    public static final String ORDER_ABORT = HOST_PORT + "/api/v1/transactions/abort.json";

    public static final String ORDER_PROLONG = HOST_PORT + "/api/v1/transactions/prolong.json";

    /**
     * This URL and FAQ_URL point to HTML pages, not .json endpoints.
     */
    public static final String PLATFORM_SERVICE_URL = HOST_PORT + "/pmd/agreements/service.html";

    public static final String FAQ_URL = HOST_PORT + "/wx/faq.html";

    public static final String FEEDBACK = HOST_PORT + "/api/v1/settings/feedback.json";

    public static final String WBLC_SHOP_LIST = HOST_PORT + "/api/v1/shops/list.json";

    public static final String WBLC_SHOPS_ORDERS = HOST_PORT + "/api/v1/shops/shop_orders.json";

    public static final String WBLC_SHOPS_MY_ORDERS = HOST_PORT + "/api/v1/shops/my_orders.json";

    public static final String WBLC_SHOPS_INIT_ORDER = HOST_PORT + "/api/v1/shops/init_order.json";

    public static final String WBLC_SHOP_CREATE_ORDER = HOST_PORT + "/api/v1/shops/create_order.json";

    public static final String WBLC_SETTINGS = HOST_PORT + "/api/v1/settings/wblc.json";

    public static final String USER_UPDATE_AVATAR = HOST_PORT + "/api/v1/users/update_avatar.json";

    public static final String NEAR_SHOP_INFO = HOST_PORT + "/api/v1/settings/near_shop.json";

    public static final String RECOMMEND = HOST_PORT + "/api/v1/users/my_recommends.json";

    public static final String MY_BOUNS = HOST_PORT + "/api/v1/bonus/my.json";

    /**
     * Posted by MyFinanceMgrActivity's ManagerTask with only the default Request params.
     */
    public static final String MY_MANAGER = HOST_PORT + "/api/v1/users/my_manager.json";

    public static final String MY_ACTION = HOST_PORT + "/api/v1/users/my_games.json";

    /**
     * The v1 and v2 prefixes. The endpoint constants above write out their full paths themselves,
     * so editing these two values changes none of them.
     */
    private static final String ROOT_API = HOST_PORT + "/api/v1";

    private static final String ROOT_API_V2 = HOST_PORT + "/api/v2";

}
