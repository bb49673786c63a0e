/*
 * Builds and sends asynchronous HTTP requests for the SDK's account operations: SDK
 * initialisation, login, token checks and updates, logout, SMS codes, registration, third-party
 * token exchange, web tickets and QR login. Each public request method returns the code of the
 * URSAPI value it used, and the outcome is left to the callback bound to that request. Most
 * methods go through sendRequest, which binds an API value and callback, attaches the shared
 * apiBuilder, names the result class and posts a request object to a path constant. Calls that
 * need extra settings, such as accepted status codes, pretasks, a tag or a response reader, use
 * newAsyncBuilder or URSHttp.async directly. Stored user name, account type, token, id and key are
 * read from or written to NEConfig.
 */
package com.netease.loginapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;
import com.netease.loginapi.expose.vo.UserExistenceQueryResult;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.impl.callback.ExchangeTokenCallback;
import com.netease.loginapi.impl.callback.InitSdkCallback;
import com.netease.loginapi.impl.callback.GetTicketsCallback;
import com.netease.loginapi.impl.callback.LoginCallback;
import com.netease.loginapi.impl.callback.InitMobAppCallback;
import com.netease.loginapi.impl.callback.LogoutCallback;
import com.netease.loginapi.impl.callback.MobileAccountCallback;
import com.netease.loginapi.impl.callback.MobileTokenCheckCallback;
import com.netease.loginapi.impl.callback.OAuthTokenCallback;
import com.netease.loginapi.impl.callback.RegisterUserCallback;
import com.netease.loginapi.impl.callback.SmsCodeCallback;
import com.netease.loginapi.impl.callback.TokenCheckCallback;
import com.netease.loginapi.impl.callback.UserExistenceCallback;
import com.netease.loginapi.impl.callback.VerifySmsCallback;
import com.netease.loginapi.impl.callback.WebTicketCallback;
import com.netease.loginapi.impl.callback.UpdateTokenCallback;
import com.netease.loginapi.impl.callback.export.QrNotifyCallback;
import com.netease.loginapi.impl.reader.QrAuthResponseReader;
import com.netease.loginapi.impl.task.QrAuthPretask;
import com.netease.loginapi.library.vo.EmailExistenceRequest;
import com.netease.loginapi.library.vo.ExchangeAlipayRequest;
import com.netease.loginapi.library.vo.ExchangeMobTokenRequest;
import com.netease.loginapi.library.vo.ExchangeTokenRequest;
import com.netease.loginapi.library.vo.GetTicketsRequest;
import com.netease.loginapi.library.vo.LogoutRequest;
import com.netease.loginapi.library.vo.MobileMailExistenceRequest;
import com.netease.loginapi.library.vo.MobileMailSmsRequest;
import com.netease.loginapi.library.vo.OAuthTokenRequest;
import com.netease.loginapi.library.vo.RCheckToken;
import com.netease.loginapi.library.vo.RExchangeOauthToken;
import com.netease.loginapi.library.vo.RExchangeToken;
import com.netease.loginapi.library.vo.RLogin;
import com.netease.loginapi.library.vo.RMobileAccountWrap;
import com.netease.loginapi.library.vo.RRegisterMailUser;
import com.netease.loginapi.library.vo.RSSOTickets;
import com.netease.loginapi.library.vo.RToken2Ticket;
import com.netease.loginapi.library.vo.RUpdateToken;
import com.netease.loginapi.library.vo.RegisterUserRequest;
import com.netease.loginapi.library.vo.SdkInitResult;
import com.netease.loginapi.library.vo.OldSdkInitResult;
import com.netease.loginapi.library.vo.MobileLoginRequest;
import com.netease.loginapi.library.vo.SdkInitRequest;
import com.netease.loginapi.library.vo.InitMobAppRequest;
import com.netease.loginapi.library.vo.SmsCodeRequest;
import com.netease.loginapi.library.vo.UserTokenRequest;
import com.netease.loginapi.library.vo.UsernameLoginRequest;
import com.netease.loginapi.library.vo.WebTicketRequest;
import com.netease.loginapi.library.vo.UpdateTokenRequest;
import com.netease.loginapi.library.vo.MobileTokenRequest;
import com.netease.loginapi.library.vo.SmsLoginRequest;
import com.netease.loginapi.library.vo.SmsCodeResult;
import com.netease.loginapi.library.vo.LogoutResult;
import com.netease.loginapi.library.vo.export.QrLoginRequest;
import com.netease.loginapi.library.vo.export.QrNotifyResult;
import com.netease.loginapi.util.Commons;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

/**
 * Description: SDK内部的服务，此类承载了URS接口方法的具体实现，且每个服务请求返回一个表征API的代码
 */
public final class URSServiceImpl extends AbstractHandlerHub implements UrlConstants {

    /**
     * Log tag used by the Trace lines in the mobile login and mobile token check paths.
     */
    static final String TAG = "URSdk";

    /**
     * Holds the application context of the constructor argument, or URSdk.getContext() when that
     * argument was null.
     */
    private Context context;

    public URSServiceImpl(Context context) {
        this(context, new URSAPIBuilder(null));
    }

    /**
     * Passed into every request chain in this class through setURSAPIBuilder, so all calls from
     * one instance share it.
     */
    private URSAPIBuilder apiBuilder;

    public URSServiceImpl(Context context, URSAPIBuilder apiBuilder) {
        // Keeps the application context of the given one, so the caller's own Context object is
        // not held by the service.
        this.context = context == null ? URSdk.getContext() : context.getApplicationContext() ;
        this.apiBuilder = apiBuilder;
    }

    @Override
    public Context getApplicationContext() {
        // Falls back again to URSdk at call time, which covers the case where the constructor
        // stored null.
        return context == null ? URSdk.getContext() : context;
    }

    @Override
    public int requestInitMobApp() {
        SdkInitRequest request = new SdkInitRequest() ;
        // Both init calls clear any pretasks on the chain before posting, a step the sendRequest
        // path does not take.
        URSHttp.async(URSAPI.SDK_INIT, new InitSdkCallback())
                .setURSAPIBuilder(apiBuilder)
                .clearPretasks()
                .want(SdkInitResult.class)
                .post(PATH_INIT_SDK, request) ;
        return URSAPI.SDK_INIT.code;
    }

    @Override
    public int requestInitMobAppOld(){
        // Older init flow with the same shape as requestInitMobApp but its own API code, callback,
        // result type and path.
        InitMobAppRequest request = new InitMobAppRequest();
        AsyncHttpComms comms = URSHttp.async(URSAPI.SDK_OLD_INIT, new InitMobAppCallback())
                .setURSAPIBuilder(apiBuilder)
                .clearPretasks()
                .want(OldSdkInitResult.class);

        comms.post(PATH_INIT_MOB_APP, request);

        return URSAPI.SDK_OLD_INIT.code;
    }

    @Override
    public int requestGetTickets() {
        return sendRequest(URSAPI.GET_TICKETS, new GetTicketsCallback(), RSSOTickets.class,
                PATH_QUERY_SHARE_LOGIN_INFO, new GetTicketsRequest());
    }

    @Override
    public int requestExchangeToken(String outToken) {
        return sendRequest(URSAPI.EXCHANGE_TOKEN, new ExchangeTokenCallback(), RExchangeToken.class, PATH_EXCHANGE_SHARE_TOKEN, new ExchangeTokenRequest(outToken)) ;
    }

    @Override
    public int requestURSLogin(String username, String password) {
        // Resolves to the boolean overload, which in turn delegates with null options.
        return requestURSLogin(username, password, true);
    }

    @Override
    public int requestURSLogin(String username, String password, boolean clearUserDataStorage) {
        // A null argument can only match the LoginOptions overload, which replaces it with a
        // default LoginOptions.
        return requestURSLogin(username, password, null);
    }

    @Override
    public int requestURSLogin(String username, String password, LoginOptions loginOptions){
        // Ensures accuntType can be read below without a null check.
        if (loginOptions == null) {
            loginOptions = new LoginOptions();
        }

        // Mobile accounts branch off here, before the password adjustment, which applies only to
        // the non-mobile path.
        if (loginOptions.accuntType == LoginOptions.AccountType.MOBILE) {
            return doMobileLogin(username, password, loginOptions);
        }

        // The password sent is whatever LoginOptions.fixLenOfPasswordBefore09 returns for this
        // username, not necessarily the caller's string.
        password = LoginOptions.fixLenOfPasswordBefore09(username, password);

        return sendRequest(URSAPI.LOGIN
                , new LoginCallback()
                , RLogin.class, PATH_SAFE_USER_LOGIN_MOB
                , new UsernameLoginRequest(username, password, loginOptions)) ;
    }

    /**
     * Mobile password login; its response is read as RMobileAccountWrap by MobileAccountCallback,
     * the same pair registerMobileAccount uses.
     */
    private int doMobileLogin(String username, String password, LoginOptions loginOptions) {
        Trace.p(TAG, "do Mobile Login");

        return sendRequest(URSAPI.MOBILE_LOGIN, new MobileAccountCallback(), RMobileAccountWrap.class, PATH_YD_PWD_LOGIN, new MobileLoginRequest(username, password, loginOptions)) ;
    }

    /**
     * Reached only from requestCheckToken when the account type is MOBILE.
     */
    private int checkMobileToken(String token) {
        Trace.p(TAG, "do Mobile Token Vertify");

        return sendRequest(URSAPI.CHECK_MOBILE_TOKEN, new MobileTokenCheckCallback(), RMobileAccountWrap.class, PATH_YD_CHECK_TOKEN, new MobileTokenRequest(token)) ;
    }

    private boolean isMobileMailAddress(String address) {
        String suffix = "@mobile.163.com";
        if (address == null) return false;
        if (address.endsWith(suffix))
            return true;
        else
            return false;
    }

    @Override
    public int requestCheckToken(LoginOptions.AccountType accountType , String token) {
        // Any other type, including null, goes to the general token check.
        if (accountType == LoginOptions.AccountType.MOBILE) {
            return checkMobileToken(token);
        }

        return sendRequest(URSAPI.CHECK_TOKEN, new TokenCheckCallback(), RCheckToken.class, PATH_CHECK_MOB_TOKEN_SVC, new UserTokenRequest(token)) ;
    }

    @Override
    public int requestCheckToken() {
        // The stored user counts as mobile if its name has the mobile mail suffix or the stored
        // type is MOBILE; otherwise EMAIL is used, with the stored token in both cases.
        boolean isMobile = isMobileMailAddress(NEConfig.getUserName()) || NEConfig.getAccountType() == LoginOptions.AccountType.MOBILE;
        LoginOptions.AccountType accountType = isMobile ? LoginOptions.AccountType.MOBILE : LoginOptions.AccountType.EMAIL ;
        return requestCheckToken(accountType, NEConfig.getToken());
    }

    @Override
    public int requestLogout(String token) {
        // Logs out the given token; the no-argument overload below supplies the stored one.
        return sendRequest(URSAPI.URS_LOGOUT, new LogoutCallback(), LogoutResult.class, PATH_REMOVE_MOB_TOKEN, new LogoutRequest(token)) ;
    }

    @Override
    public int requestLogout() {
        return requestLogout(NEConfig.getToken());
    }

    @Override
    public int requestUpdateToken(String bizId, String bizKey, String token) {

        // Id and key are stored only when Commons.notEmpty accepts both; the token is stored only
        // inside that branch and only if non-empty, yet the request below is posted with the
        // passed token either way.
        if (Commons.notEmpty(bizId, bizKey)) {
            NEConfig.setId(bizId);
            NEConfig.setKey(bizKey);
            if (!TextUtils.isEmpty(token))
                NEConfig.setToken(token);
        }

        // Marks 201 and 202 as accepted response codes for this call.
        newAsyncBuilder(URSAPI.UPDATE_TOKEN, new UpdateTokenCallback())
                .setAcceptCode(201, 202)
                .want(RUpdateToken.class)
                .post(PATH_SHARE_LOGIN_UP, new UpdateTokenRequest(token)) ;


        return URSAPI.UPDATE_TOKEN.code ;
    }

    @Override
    public int requestExchangeMobToken(int loginType, String accessToken, String openId) {

        // Both exchange methods share OAuthTokenCallback and the RExchangeOauthToken result; they
        // differ in API value, path and request object.
        return sendRequest(URSAPI.EXCHANGE_MOB_TOKEN, new OAuthTokenCallback(), RExchangeOauthToken.class, PATH_OAUTH2_EXCHANGE_MOB_TOKEN, new ExchangeMobTokenRequest(loginType, accessToken, openId)) ;
    }

    @Override
    public int requestExAlipayForMobToken(int loginType, String alipayAccessToken) {
        return sendRequest(URSAPI.EXCHANGE_ALIPAY_TOKEN, new OAuthTokenCallback(), RExchangeOauthToken.class, PATH_OAUTH2_EXCHANGE_ALIPAY_TOKEN, new ExchangeAlipayRequest(alipayAccessToken)) ;
    }

    @Override
    public int aquireSmsCode(String phone) {
        // Defaults to the mobile-login intent.
        return aquireSmsCode(INTENT_MOBILE_LOGIN, phone);
    }

    @Override
    public int aquireSmsCode(int codeType, String phone) {

        URSAPI api ;
        String path ;
        // Maps the intent to an API value and path; any other value throws a runtime URSException
        // with code 2030 before any request is made.
        switch (codeType) {
            case INTENT_MOBILE_LOGIN:
                api = URSAPI.AQUIRE_SMS_CODE ;
                path = PATH_YD_LOGIN1 ;
                break ;
            case INTENT_MOBILE_REGISTER:
                api = URSAPI.AQUIRE_SMS_CODE_FOR_MOBILE_REGISTER ;
                path = PATH_YD_REGISTER1 ;
                break ;
            case INTENT_REGISTER_EMAIL_USER:
                api = URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_EMAIL_USER ;
                path = PATH_SEND_REG_SMS_EMAIL ;
                break ;
            default:
                throw URSException.ofRuntime(2030, "Intent code not allowed");
        }

        // Marks 201 and 411 as accepted codes; the returned code is that of the API chosen above,
        // so the caller can tell which SMS flow was started.
        URSHttp.async(api, new SmsCodeCallback())
                .setAcceptCode(201, 411)
                .setURSAPIBuilder(apiBuilder)
                .want(SmsCodeResult.class)
                .post(path, new SmsCodeRequest(phone));

        return api.code;
    }

    @Override
    public int acquireSmsCode4MobileMailRegister(String mobile, int flag) {
        // Same settings as aquireSmsCode, posted to the mobile-mail registration path with the
        // mobile number and flag.
        URSHttp.async(URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_MOBILE_MAIL_USER, new SmsCodeCallback())
                .setAcceptCode(201, 411)
                .setURSAPIBuilder(apiBuilder)
                .want(SmsCodeResult.class)
                .post(PATH_SEND_REG_SMS_MOB_EMAIL, new MobileMailSmsRequest(mobile, flag)) ;
        return URSAPI.ACQUIRE_SMS_CODE_FOR_REGISTER_MOBILE_MAIL_USER.code ;
    }

    @Override
    public int vertifySmsCode(String mobile, String smsCode, LoginOptions loginOptions) {
        // SmsLoginRequest takes the SMS code first and the mobile number second, the reverse of
        // this method's parameter order.
        return sendRequest(URSAPI.VERTIFY_SMS_CODE, new VerifySmsCallback(),RMobileAccountWrap.class, PATH_YD_LOGIN2, new SmsLoginRequest(smsCode, mobile, loginOptions)) ;
   }

    @Override
    public int registerMobileAccount(MobileRegisterInfo registerInfo){

        // The registration info is posted as the request object itself, with no wrapping.
        return sendRequest(URSAPI.MOBILE_REGISTER, new MobileAccountCallback(), RMobileAccountWrap.class, PATH_YD_REGISTER2, registerInfo) ;
    }

    @Override
    public int exchangeOAuthToken(int type, AuthAccessToken oauthToken) {
        URSAPI api ;
        String path = PATH_OAUTH2_EXCHANGE_MOB_TOKEN ;
        // Chooses the API value per provider; only ALIPAY_FAST_LOGIN also switches the path, and
        // every other listed type uses the mob-token exchange path.
        switch (type) {
            case TENCENT_QQ:
                api = URSAPI.AUTH_QQ ;
                break;
            case QQ_UNIONID:
                api = URSAPI.AUTH_QQ_UNIONID ;
                break;
            case TENCENT_WECHAT:
                api = URSAPI.AUTH_WX ;
                break;
            case SINA_WEIBO:
                api = URSAPI.AUTH_SINA_WEIBO ;
                break;
            case ALIPAY_FAST_LOGIN:
                api = URSAPI.AUTH_ALIPAY ;
                path = PATH_OAUTH2_EXCHANGE_ALIPAY_TOKEN ;
                break ;
            default:
                // An unknown type is logged and shown as a toast when a context exists, then -1 is
                // returned and no request is sent, unlike aquireSmsCode, which throws.
                String errorInfo = "不支持的三方登陆类型" ;
                Log.e("oauth", errorInfo) ;
                Context ctx = URSdk.getContext() ;
                if (null != ctx)
                    Toast.makeText(ctx, errorInfo, Toast.LENGTH_SHORT).show() ;
                return -1 ;
        }

        // oauthToken is dereferenced here, so a null token fails with NullPointerException; its
        // inner token object becomes the request's tag.
        newAsyncBuilder(api, new OAuthTokenCallback())
                .setTag(oauthToken.getOauthTokenObject())
                .want(RExchangeOauthToken.class)
                .post(path, new OAuthTokenRequest(type, oauthToken)) ;

        return api.code ;
    }

    @Override
    public int aquireWebTicket(String url, String url2, String domain) {
        // Uses the stored token from NEConfig.
        return aquireWebTicket(url, url2, domain, NEConfig.getToken());
    }

    @Override
    public int aquireWebTicket(String url, String url2, String domain, String token) {

        // url, url2 and domain go only to the callback. The request body carries just the
        // token.
        newAsyncBuilder(URSAPI.AQUIRE_WEB_TICKET, new WebTicketCallback(url, url2, domain))
                .want(RToken2Ticket.class)
                .post(PATH_MOBILEAPP_EXCHANGE_TICKET, new WebTicketRequest(token));

        return URSAPI.AQUIRE_WEB_TICKET.code;
    }

    @Override
    public int queryIfEmailUserExist(String emailPrefix) {
        // Checks whether an email account exists for the given prefix; the answer arrives as a
        // UserExistenceQueryResult.
        return sendRequest(URSAPI.QUERY_IF_EMAIL_USER_EXIST, new UserExistenceCallback(), UserExistenceQueryResult.class, PATH_QUERY_EMAIL_ACCOUNT, new EmailExistenceRequest(emailPrefix)) ;
    }

    @Override
    public int queryIfMobileMailUserExist(String phone) {
        // Same callback and result type as the email check, sent to the mobile-mail path.
        return sendRequest(URSAPI.QUERY_IF_MOBILE_MAIL_USER_EXIST, new UserExistenceCallback(), UserExistenceQueryResult.class, PATH_QUERY_MOB_EMAIL, new MobileMailExistenceRequest(phone)) ;
    }

    @Override
    public int registerEmailUser(EmailUserRegInfo regInfo) {
        // Both registration methods wrap their info in RegisterUserRequest and share
        // RegisterUserCallback and RRegisterMailUser.
        return sendRequest(URSAPI.REGISTER_EMAIL_USER, new RegisterUserCallback(), RRegisterMailUser.class, PATH_REG_EMAIL_ACCOUNT, new RegisterUserRequest(regInfo)) ;
    }

    @Override
    public int registerMobileMailUser(MobileUserRegInfo regInfo) {
        return sendRequest(URSAPI.REGISTER_MOBILE_MAIL_USER, new RegisterUserCallback(), RRegisterMailUser.class, PATH_REG_MOB_EMAIL, new RegisterUserRequest(regInfo)) ;
    }

    @Override
    public void ursComms(URSAPI api, Object... params){
        // Only QR_AUTH and QR_VERIFY are handled; any other API value returns without sending
        // anything.
        switch (api) {
            case QR_AUTH  :
            case QR_VERIFY: {
                // Arguments are read by position: index 0 is the scan result and index 1 the token.
                // A missing entry yields null, and a non-String entry fails with
                // ClassCastException at this assignment, not inside argAt.
                String scanResult = argAt(0, params);
                String token = argAt(1, params);
                // Marks 200 and 201 as accepted codes and parses the response with
                // QrAuthResponseReader.
                URSHttp.AsyncCommsBuilder builder = newAsyncBuilder(api, new QrNotifyCallback())
                        .setAcceptCode(200, 201)
                        .setResponseReader(new QrAuthResponseReader());

                // QR_VERIFY posts with optFlag left at -1. Only QR_AUTH sends 9 and also adds a
                // QrAuthPretask, which runs before the post.
                int optFlag = QrLoginRequest.OPT_FLAG_NONE;
                if (api == URSAPI.QR_AUTH) {
                    builder.addPretask(new QrAuthPretask(scanResult, token));
                    optFlag = QrLoginRequest.OPT_FLAG_QR;
                }

                builder.want(QrNotifyResult.class)
                        .post(PATH_QR_CODE_NOTIFY, new QrLoginRequest(scanResult, token, optFlag));
                break;
            }
        }
    }

    /**
     * Unchecked cast to whatever type the caller assigns; a negative index throws
     * ArrayIndexOutOfBoundsException, since only the upper bound is checked.
     */
    private <T> T argAt(int index, Object... params) {
        if (params == null || index >= params.length) return null;
        return (T) params[index];
    }

    /**
     * Shared path for plain requests: no pretask or accept-code changes, and it returns api.code
     * right after the asynchronous post is issued.
     */
    private int sendRequest(URSAPI api, AsyncHttpComms.AsyncCommsCallback callback,
            Class<?> resultClass, String path, Parameterizable param) {
        AsyncHttpComms httpComms = URSHttp.async(api, callback).setURSAPIBuilder(apiBuilder).want(resultClass);
        httpComms.post(path, param);

        return api.code ;
    }

    /**
     * Returns the builder unposted, so callers can add accept codes, tags, readers or pretasks
     * before want and post.
     */
    private URSHttp.AsyncCommsBuilder newAsyncBuilder(URSAPI api, AsyncHttpComms.AsyncCommsCallback callback) {
        return URSHttp.async(api, callback).setURSAPIBuilder(apiBuilder);
    }

}
