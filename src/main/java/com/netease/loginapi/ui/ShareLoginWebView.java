/*
 * A WebView that shows the share-login page and exchanges messages with it over a JsBridge. init
 * enables JavaScript, binds the bridge to a Handler and loads the page. Each finished page load
 * pushes the stored data into the page through dataready. Incoming messages reach handleJsMessage
 * on the handler: selectTicket stores the message id and passes the ticket to the listener, while
 * close and closeWebView call close. The host answers through notifyLoginSuccess or
 * notifyLoginFail, which reply to the stored messageId. Detaching clears the handler and unbinds
 * the bridge.
 */
package com.netease.loginapi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.loginapi.NELog;
import com.netease.loginapi.http.tool.UrlUtils;
import com.netease.loginapi.jsbridge.JsBridge;
import com.netease.loginapi.jsbridge.JsBridgeInjector;
import com.netease.loginapi.jsbridge.JsMessage;
import com.netease.loginapi.library.vo.UrlParams;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLoginWebView extends WebView {

	private static final String TAG = "LoginWebView";

	private WebChromeClient chromeClient;
	private JsBridge jsBridge;
	private ShareLoginListener listener;
	private String data;
	private int type;

	/**
	 * Id of the page message that replies are sent to; a later selectTicket or setMessageId
	 * replaces it.
	 */
	private int messageId;

	/**
	 * Only MSG_JS_MESSAGE is acted on; its obj must be a JsMessage.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			NELog.d(TAG, "handle js message");
			switch (msg.what) {
			case JsBridge.MSG_JS_MESSAGE:
				handleJsMessage((JsMessage) msg.obj);
				break;

			default:
				break;
			}
		}

	};

	public ShareLoginWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShareLoginWebView(Context context) {
		this(context, null);
	}

	/**
	 * initWebView runs first so the clients and bridge exist before any page loads; type is read
	 * by loadShareUrl and data by notifyPageReady.
	 */
	public void init(String data, int type, ShareLoginListener listener) {
		initWebView();
		this.data = data;
		this.type = type;
		this.listener = listener;
		loadShareUrl();
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	/**
	 * Needs init to have run, since jsBridge is created in initWebView.
	 */
	public void notifyLoginSuccess() {
		JSONObject response = new JSONObject();
		try {
			response.put("code", 0);
			jsBridge.respond(response, messageId);
		} catch (JSONException e) {
			NELog.e(TAG, NELog.stackWriter(e));
		}
	}

	/**
	 * The reply always has code; message is added only when payload is non-null, as
	 * payload.toString().
	 */
	public void notifyLoginFail(int error, Object payload) {
		JSONObject response = new JSONObject();
		try {
			response.put("code", error);
			if (payload != null) {
				response.put("message", payload.toString());
			}
			jsBridge.respond(response, messageId);
		} catch (JSONException e) {
			NELog.e(TAG, NELog.stackWriter(e));
		}
	}

	private void handleJsMessage(JsMessage message) {
		String method = message.method;
		if (method.equals("selectTicket")) {
			// The id is stored before parsing, so a message whose data fails to parse still
			// becomes the reply target, but the listener is not called.
			messageId = message.id;
			try {
				JSONObject jsData = new JSONObject(message.data);
				String ticket = jsData.getString("ticket");
				NELog.d(TAG, "select ticket");
				listener.selectTicket(ticket);
			} catch (JSONException e) {
				NELog.e(TAG, NELog.stackWriter(e));
			}
		} else if (method.equals("close")) {
			listener.close();
		} else if (method.equals("closeWebView")) {
			listener.close();
		} else {
			NELog.d(TAG, "cannot find methiod: " + method);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		getSettings().setJavaScriptEnabled(true);
		JsBridgeInjector.inject(this);
		jsBridge = JsBridge.create();
		jsBridge.bind(handler, this);
		chromeClient = new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bridge is injected every time progress reaches 100, which covers each page
				// loaded in this view.
				if (newProgress == 100) {
					if (null != jsBridge) { // 页面加载完成后注入bridge
						jsBridge.inject(getContext().getApplicationContext());
					}
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				NELog.e("jsbridge", cm.message());
				NELog.e("jsbridge", "linenubmer  is :\t" + cm.lineNumber());
				return false;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				// Prompts the bridge recognises are confirmed and consumed; any other prompt gets
				// the default handling.
				if (jsBridge != null && jsBridge.handleUrl(message)) {
					result.confirm();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

		};
		setWebChromeClient(chromeClient);
		setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded inside this same view.
				view.loadUrl(url);
				return true;
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				NELog.d(TAG, "onPageFinished");
				notifyPageReady();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
	}

	private void loadShareUrl() {
		// A type above 1 selects 2 levels, anything else 1, e.g. type 3 gives 2 and type 0 gives
		// 1.
		int levels = type > 1 ? 2 : 1;
		UrlParams params = new UrlParams(levels);
		String url = "https://sdk.login.example/sharelg/view.do";
		url = UrlUtils.appendQueryParams(url, ParameterSerializer.serialize(params));
		Trace.p(TAG, url);
		loadUrl(url);
	}

	private void notifyPageReady() {
		// data作为转义后的JS字符串传入
		String url = "javascript:dataready(" + JSONObject.quote(String.valueOf(data)) + ")";
		NELog.d(TAG, url);
		loadUrl(url);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending JS messages are discarded so none is handled after the view leaves the window.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (null != jsBridge) {
			jsBridge.unbind();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Both callbacks do nothing by default, so a subclass overrides only the ones it needs.
	 */
	public static class ShareLoginListener {

		public void selectTicket(String ticket) { }

		public void close() { }

	}

}
