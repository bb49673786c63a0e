/*
 * String constants for the login server. HOST and BACKUP_HOST name the primary and backup hosts,
 * and HTTP_BASE_URL and HTTPS_BASE_URL are built from HOST. Most entries are request paths
 * beginning with "/" that are appended to a base URL. Because these are interface fields, each is
 * implicitly public, static and final, and they are compile-time constants that callers inline.
 */
package com.netease.loginapi;

public interface UrlConstants {
    String HOST = "sdk.reg.example";
    /**
     * Nothing in this interface builds a URL from BACKUP_HOST; only HOST is concatenated here.
     */
    String BACKUP_HOST = "sdk2.reg.example";
    String HTTP_BASE_URL = "http://" + HOST;
    String HTTPS_BASE_URL = "https://" + HOST;

    String PATH_INIT_SDK = "/services/initSdk";
    String PATH_SAFE_USER_LOGIN_MOB = "/services/safeUserLoginForMob";
    String PATH_YD_LOGIN1 = "/interfaces/yd/login1.do";
    String PATH_YD_LOGIN2 = "/interfaces/yd/login2.do";
    String PATH_SET_MOB_PASS = "/interfaces/mob/setMobPass.do";
    String PATH_MOB_CHECK_TOKEN = "/interfaces/mob/checkToken.do";
    String PATH_REMOVE_MOB_TOKEN = "/services/safeRemoveMobToken";
    String PATH_REG_CLIENT = "/reg/regClient.jsp";
    String PATH_QUERY_SHARE_LOGIN_INFO = "/interfaces/shareLogin/queryLoginInfo.do";
    /**
     * Paths are sent to the server as written, so each string must match the server route exactly.
     */
    String PATH_EXCHANGE_SHARE_TOKEN = "/interfaces/shareLogin/exchageToken.do";
    String PATH_CHECK_MOB_TOKEN_SVC = "/services/checkMobToken";
    /**
     * A complete URL rather than a path, fixed to plain http on HOST.
     */
    String SHARE_LOGIN_VIEW_URL = "http://" + HOST + "/sharelg/view.do";

    String PATH_SHARE_LOGIN_UP = "/interfaces/shareLogin/up.do";

    String PATH_INIT_MOB_APP = "/services/initMobApp";
    String PATH_YD_PWD_LOGIN = "/interfaces/yd/pwdlogin.do";
    String PATH_YD_CHECK_TOKEN = "/interfaces/yd/checkToken.do";
    String PATH_OAUTH2_EXCHANGE_MOB_TOKEN = "/outerLogin/oauth2/exchageMobLoginToken.do";
    String PATH_OAUTH2_EXCHANGE_ALIPAY_TOKEN = "/outerLogin/oauth2/exchageAlipayOauthToken.do";
    /**
     * Each _ALT constant holds the same path as its counterpart without the suffix;
     * PATH_YD_LOGIN1_ALT equals PATH_YD_LOGIN1, for example.
     */
    String PATH_YD_LOGIN1_ALT = "/interfaces/yd/login1.do";
    String PATH_YD_REGISTER1 = "/interfaces/yd/register1.do";
    String PATH_YD_REGISTER2 = "/interfaces/yd/register2.do";
    String PATH_YD_LOGIN2_ALT = "/interfaces/yd/login2.do";
    String PATH_YD_PWD_LOGIN_ALT = "/interfaces/yd/pwdlogin.do";
    String PATH_YD_CHECK_TOKEN_ALT = "/interfaces/yd/checkToken.do";
    String PATH_MOBILEAPP_EXCHANGE_TICKET = "/interfaces/mobileapp/exchangeTicketByMobToken.do";

    /**
     * A complete URL rather than a path, fixed to https on HOST.
     */
    String TICKET_LOGIN_URL = "https://" + HOST + "/services/ticketlogin";

    String PATH_QUERY_EMAIL_ACCOUNT = "/interfaces/sdk/queryEmailAccount.do";
    String PATH_QUERY_MOB_EMAIL = "/interfaces/sdk/queryMobEmail.do";
    String PATH_SEND_REG_SMS_EMAIL = "/interfaces/sdk/sendRegSMSForEmailAccount.do";
    String PATH_SEND_REG_SMS_MOB_EMAIL = "/interfaces/sdk/sendRegSMSForMobEmail.do";
    String PATH_REG_EMAIL_ACCOUNT = "/interfaces/sdk/regEmailAccount.do";
    String PATH_REG_MOB_EMAIL = "/interfaces/sdk/regMobEmail.do";

    /**
     * Paths from here down have no companion full URL; callers join them to a base URL.
     */
    String PATH_UPDATE_CONFIG = "/interfaces/updateConfig.do";
    String PATH_QR_CODE_NOTIFY = "/services/qrcodenotify";
}
