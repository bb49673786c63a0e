package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.expose.vo.EmailUserRegInfo;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.MobileRegisterInfo;
import com.netease.loginapi.expose.vo.MobileUserRegInfo;

public interface INELoginAPI {

	// 第三方登陆类型
	int ALIPAY_FAST_LOGIN = 0; // 支付宝快速登录
	/**
	 * Login type codes are not contiguous. WeChat is 13 and no type here uses 6 or 12, so treat
	 * them as server codes, not as indexes.
	 */
	int TENCENT_QQ = 1; // 腾讯QQ
	int RENREN = 2; // 人人网
	int SINA_WEIBO = 3; // 新浪微博
	int TENCENT_WEIBO = 4; // 腾讯微博
	int QIHU360 = 5; // 奇虎360
	int TENCENT_WECHAT = 13; // 腾讯微信
	int DOUBAN = 7; // 豆瓣
	int NETEASE_YIXIN = 8; // 网易易信
	int NETEASE_YIXIN_PUBLIC = 9; // 网易易信公众号
	int TONGCHENG58 = 10; // 58同城
	int HAIHANG = 11; // 海航生活
	int SHUNWANG = 14; // 顺网
	int YOUKU = 15; // 优酷
	int QPAI = 16;
	int QQ_UNIONID = 29; // qq开放平台

	// API授权回调接口
	// 登录相关
	int HANDLER_REQUEST_INIT_APP_SUCCESS = 101;						// 初始化SDK
	/**
	 * Success codes of the login group run 101–124. Each matching error code below is the success
	 * code plus 300, e.g. 106 → 406.
	 */
	int HANDLER_REQUEST_SMS_CODE_SUCCESS = 102;						// 获取短信验证码
	int HANDLER_REQUEST_SMS_LOGIN_SUCCESS = 103;					// 短信快登接口
	int HANDLER_REQUEST_SET_PASSWD_SUCCESS = 104;					// 设置密码接口
	int HANDLER_REQUEST_CHANGE_PASSWD_SUCCESS = 105;				// 修改密码接口
	int HANDLER_REQUEST_URS_LOGIN_SUCCESS = 106;					// URS用户统一登录入口
	int HANDLER_REQUEST_CHECK_TOKEN_SUCCESS = 107;					// 检测token是否合法
	int HANDLER_REQUEST_LOGOUT_SUCCESS = 108;						// 注销登录
	int HANDLER_REQUEST_TICKETS_SUCCESS = 109;						// 获取用户已登录的ticket
	int HANDLER_REQUEST_EXCHANGE_TOKEN_SUCCESS = 110;				// 根据URS Token获取手游token
	int HANDLER_REQUEST_UPDATE_TOKEN_SUCCESS = 111;					// 刷新手游token
	int HANDLER_REQUEST_MOB_PWD_LOGIN_SUCCESS = 112;				// 手游密码登录
	int HANDLER_REQUEST_OAUTH_LOGIN_SUCCESS = 113;					// 第三方登录
	int SMS_CODE_AQUIRE_SUCCESS = 114;                              // 申请短信验证
	int SMS_CODE_VERTIFY_SUCCESS = 115;                             // 校验短信验证
	int MOBILE_LOGIN_SUCCESS = 116;                                 // 手机号登录
	int MOBILE_VERTIFY_TOKEN_SUCCESS = 117;                         // 根据手机token登陆
	
	int AUTH_WX_SUCCESS = 120;										// 授权微信账号
	int AUTH_QQ_SUCCESS = 121;                                      // 授权QQ账号
	int AUTH_SINAWB_SUCCESS = 122;                                  // 授权微博账号
	int AUTH_ALIPAY_SUCCESS = 123;                                  // 授权支付宝账号
	
	int AQUIRE_WEB_TICKET_SUCCESS = 124;							// 获取web ticket
	
	// 注册相关
	int SMS_CODE_FOR_MOBILE_REGISTER_SUCCESS = 125;                 // 请求手机注册的短信验证码成功
	/**
	 * Registration codes use a different offset: their errors are the success code plus 303, e.g.
	 * 125 → 428 and 132 → 435.
	 */
	int MOBILE_REGISTER_SUCCESS = 126;                              // 手机号码注册成功
	
	int SMS_CODE_FOR_REGISTER_EMAIL_USER_SUCCESS = 127;             // 邮箱注册获取验证码
	int SMS_CODE_FOR_REGISTER_MOBILE_MAIL_USER_SUCCESS = 128;       // 手机+邮箱混合注册获取验证码成功
	int QUERY_EMAIL_USER_EXIST_SUCCESS = 129;                       // 检查邮箱注册用户是否存在
	int QUERY_MOBILE_MAIL_USER_EXIST_SUCCESS = 130;                 // 检查混合注册用户手机号码是否存在
	int REGISTER_EMAIL_USER_SUCCESS = 131;                          // 邮箱注册用户注册成功
	int REGISTER_MOBILE_MAIL_USER_SUCCESS = 132;                    // 混合注册用户注册成功
	
	// 其他相关
	int AUTH_QQ_UNIONID_SUCCESS = 133;								// qq unionid授权
	
	
	// 错误码:
	// [400,500]为普通的异常错误码，表示该接口本身内部出现的业务异常
	// 501为无网络连接，502为HTTP网络通信异常
	// -1为SDK内部错误
	int HANDLER_REQUEST_INIT_APP_ERROR = 401;						// 初始化SDK异常
	/**
	 * These pair with the success codes above by adding 300. No constant here uses 418, 419, 425,
	 * 426 or 427.
	 */
	int HANDLER_REQUEST_SMS_CODE_ERROR = 402;						// 获取短信验证码异常
	int HANDLER_REQUEST_SMS_LOGIN_ERROR = 403;						// 短信快登接口异常
	int HANDLER_REQUEST_SET_PASSWD_ERROR = 404;						// 设置密码接口异常
	int HANDLER_REQUEST_CHANGE_PASSWD_ERROR = 405;					// 修改密码接口异常
	int HANDLER_REQUEST_URS_LOGIN_ERROR = 406;						// URS 用户账号密码登录异常
	int HANDLER_REQUEST_CHECK_TOKEN_ERROR = 407;					// 检查token异常
	int HANDLER_REQUEST_LOGOUT_ERROR = 408;							// 注销登录异常
	int HANDLER_REQUEST_TICKETS_ERROR = 409;						// 获取已登录用户的ticket列表异常
	int HANDLER_REQUEST_EXCHANGE_TOKEN_ERROR = 410;					// 获取手游token异常
	int HANDLER_REQUEST_UPDATE_TOKEN_ERROR = 411;					// 更新手游token异常
	int HANDLER_REQUEST_MOB_PWD_LOGIN_ERROR = 412;					// 手游密码登录异常
	int HANDLER_REQUEST_OAUTH_LOGIN_ERROR = 413;					// 第三方登录异常
	int SMS_CODE_AQUIRE_ERROR = 414;                                // 申请短信验证异常
	int SMS_CODE_VERTIFY_ERROR = 415;                               // 校验短信验证异常
	int MOBILE_LOGIN_ERROR = 416;                                   // 手机号登录异常
	int MOBILE_VERTIFY_TOKEN_ERROR = 417;                           // 根据手机token登陆异常
	
	int AUTH_WX_ERROR = 420;										// 微信授权异常
	int AUTH_QQ_ERROR = 421;                                        // QQ授权异常
	int AUTH_SINAWB_ERROR = 422;                                    // 微博授权异常
	int AUTH_ALIPAY_ERROR = 423;                                    // 支付宝授权异常
	
	int AQUIRE_WEB_TICKET_ERROR = 424;								// 获取web ticket异常
	
	// 注册相关
	int SMS_CODE_FOR_MOBILE_REGISTER_ERROR = 428;                   // 请求手机注册的短信验证码失败
	int MOBILE_REGISTER_ERROR = 429;                                // 手机号码注册失败

	int SMS_CODE_FOR_REGISTER_EMAIL_USER_ERROR = 430;               // 邮箱注册获取短信验证码失败
	int SMS_CODE_FOR_REGISTER_MOBILE_MAIL_USER_ERROR = 431;         // 手机+邮箱混合注册获取验证码失败
	int QUERY_EMAIL_USER_EXIST_ERROR = 432;                         // 检查邮箱注册用户是否存在
	int QUERY_MOBILE_MAIL_USER_EXIST_ERROR = 433;                   // 检查混合注册用户手机号码是否存在
	int REGISTER_EMAIL_USER_ERROR = 434;                            // 邮箱注册用户注册失败
	int REGISTER_MOBILE_MAIL_USER_ERROR = 435;                      // 混合注册用户注册失败
	
	// 其他相关
	int AUTH_QQ_UNIONID_ERROR = 436;								// qq unionid授权错误

	/**
	 * These two codes and INNER_ERROR fall outside the 400–500 business range, so network and SDK
	 * failures can be told apart from business errors by value alone.
	 */
	int NO_NETWORK_ERROR = 501;										// 无网络连接异常
	int NETWORK_EXCEPTION_ERROR = 502;								// HTTP网络通信异常
	int INNER_ERROR = -1;                                           // 内部错误
	
	/**
	 * Intent flags reuse small numbers that login types also use (1, 2, 8), so a value must not be
	 * compared across the two sets.
	 */
	int INTENT_MOBILE_LOGIN = 1; // 手机直通登录标识位
	int INTENT_MOBILE_REGISTER = 2; // 手机直通注册标识位
	int INTENT_REGISTER_EMAIL_USER = 8;								// 请求显示注册申请帐号


	/**
	 * 初始化NELoginAPI
	 */
	int requestInitMobApp();
	int requestGetTickets();
	int requestExchangeToken(String ticket);
	int requestURSLogin(String username, String password);
	/**
	 * The overloads differ only in how login behaviour is given: a force flag or a full
	 * LoginOptions.
	 */
	int requestURSLogin(String username, String password, boolean forceLogin);
	int requestURSLogin(String username, String password, LoginOptions options);
	int requestCheckToken(LoginOptions.AccountType acctType, String accessToken);
	int requestCheckToken();
	int requestLogout(String token);
	int requestLogout();
	int requestUpdateToken(String bizId, String bizKey, String token);

	/**
	 * @param accType 第三方登录类型
	 * @param token   第三方token或第三方授权检车需要的参数信息
	 * @param extra   服务端返回信息
	 */
	int requestExchangeMobToken(int accType, String token, String extra);
	/**
	 * 为上一接口的兼容实现
	 */
	@Deprecated
	int requestInitMobAppOld();
	/**
	 * 支付宝快登
	 */
	int requestExAlipayForMobToken(int type, String token);

	/**
	 * 申请短信验证码
	 *
	 * @param mobile 手机号码
	 */
	int aquireSmsCode(String mobile);

	/**
	 * 申请短信验证码
	 *
	 * @param mobile 手机号码
	 * @param flag 为验证码的用途进行区分的参数
	 */
	int aquireSmsCode(int flag, String mobile);

	/**
	 * 申请手机注册短信验证码
	 *
	 * @param mobile 手机号码
	 * @param flag   验证码用途表示
	 */
	int acquireSmsCode4MobileMailRegister(String mobile, int flag);

	/**
	 * 校验短信验证码
	 *
	 * @param mobile   手机号码
	 * @param smsCode  验证码
	 * @param options	登录参数选项
	 */
	int vertifySmsCode(String mobile, String smsCode, LoginOptions options);

	/**
	 * 手机号码注册
	 *
	 * @param registerInfo 注册信息
	 */
	int registerMobileAccount(MobileRegisterInfo registerInfo);

	/**
	 * 查询邮箱注册用户是否存在
	 *
	 * @param email 邮箱地址
	 */
	int queryIfEmailUserExist(String email);

	/**
	 * 查询混合注册用户手机号码是否存在
	 *
	 * @param token 注册令牌
	 */
	int queryIfMobileMailUserExist(String token);

	/**
	 * 邮箱注册用户注册
	 *
	 * @param emailInfo 注册信息
	 */
	int registerEmailUser(EmailUserRegInfo emailInfo);

	/**
	 * 混合注册用户注册
	 *
	 * @param muserInfo 注册信息
	 */
	int registerMobileMailUser(MobileUserRegInfo muserInfo);

	/**
	 * 授权第三方帐号登录
	 *
	 * @param flag    第三方登录类型
	 * @param accessToken 第三方授权信息
	 */
	int exchangeOAuthToken(int flag, AuthAccessToken accessToken);

	/**
	 * 请求获取外部登录的ticket
	 */
	int aquireWebTicket(String url, String url2, String domain, String token);
	int aquireWebTicket(String url, String url2, String domain);

	/**
	 * 引入URS 服务
	 */
	void ursComms(URSAPI apiEntry, Object... options);
	/**
	 * Handlers registered here are held by soft reference in AbstractHandlerHub. The caller must
	 * keep its own strong reference to keep receiving messages.
	 */
	@Deprecated
	void registerHandler(Handler handler);
	@Deprecated
	void removeHandler(Handler handler);
	Context getApplicationContext();

}
