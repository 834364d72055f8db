/*
 * Wraps a failure with an integer error type and turns that type into a message for the user. The
 * types cover the named constants for network, token and request problems, plus small codes such
 * as 1, 3 and 4 whose meaning depends on the Action. getError first tries the action-independent
 * mapping in getTypeMessage and then falls back to a per-action switch; toastException shows the
 * result.
 */
package com.galledex.iball.control;

import android.app.Activity;
import android.content.Context;

import com.galledex.iball.R;
import com.galledex.iball.view.ToastUtil;

import java.net.SocketTimeoutException;

public class MException extends Exception {

	public static final int TYPE_UNKNOW = -1;

	public static final int TYPE_INVALID_PARAMS = 10002;

	public static final int TYPE_INVALID_REQUEST = 10;

	public static final int TYPE_IO_EXCEPTION = 10001;

	public static final int TYPE_NETWORK_UNAVAIABLE = 10000;

	public static final int TYPE_NETWORK_TIME_OUT = 10003;

	public static final int TYPE_INVALID_TOKEN = 2;

	public static final int TYPE_EMPTY_TOKEN = 10004;


	/**
	 * Starts as TYPE_UNKNOW (-1), and the one-argument constructor leaves it there unless the
	 * cause is a timeout.
	 */
	private int errorType = TYPE_UNKNOW;
	/**
	 * Only toString reads this cause.
	 */
	private Exception cause;

	public MException(Exception e){
		this.cause = e;
		checkSocketTimeout(e);
	}

	public MException(int type, Exception e) {
		this.errorType = type;
		this.cause = e;
		checkSocketTimeout(e);
	}

	private void checkSocketTimeout(Exception e){
		// Only an unset type is upgraded. new MException(timeout) becomes 10003, while new
		// MException(TYPE_IO_EXCEPTION, timeout) keeps 10001.
		if(this.errorType == TYPE_UNKNOW && e != null && e instanceof SocketTimeoutException){
			errorType = TYPE_NETWORK_TIME_OUT; // 请求超时
		}
	}

	/**
	 * 获取错误code
	 */
	public int getType() {
		return this.errorType;
	}

	public void setType(int errorType){
		this.errorType = errorType;
	}

	/**
	 * 根据code获取错误提示
	 */
	public String getError(Context context, Action action) {
		// Generic types take precedence over the action: type 2 gives the invalid-token text for
		// any action, LOGIN included.
		String msg = getTypeMessage(context);
		if (msg == null) {
			msg = context.getString(R.string.error_unknow);
			// Reached only when getTypeMessage found nothing, so action must then be non-null,
			// because switching on a null enum throws NullPointerException. For example, type 4
			// under RESET_PASSWORD gives auth_code_error and type 3 there gives the reset-failed
			// text, while CHANGE_PASSWORD keeps the unknown-error text for every code.
			switch (action) {
				case AUTH_CODE_REG:
					if (errorType == 1)
						msg = context.getString(R.string.error_phone_unavaiable);
					else if (errorType == 3)
						msg = context.getString(R.string.error_request_code_too_often);
					break;
				case AUTH_CODE_PASSWORD:
					if (errorType == 1)
						msg = context.getString(R.string.error_phone_not_reg);
					else if (errorType == 3)
						msg = context.getString(R.string.error_request_code_too_often);
					break;
				case CHANGE_PASSWORD:
					break;
				case RESET_PASSWORD:
					if (errorType == 1)
						msg = context.getString(R.string.error_phone_not_reg);
					else if (errorType == 4)
						msg = context.getString(R.string.auth_code_error);
					else
						msg = context.getString(R.string.error_reset_password_failed);
					break;
				case REG:
					if (errorType == 1)
						msg = context.getString(R.string.error_phone_unavaiable);
					else if (errorType == 4)
						msg = context.getString(R.string.auth_code_error);
					else
						msg = context.getString(R.string.error_sign_up_failed);
					break;
				case LOGIN:
					if (errorType == 1)
						msg = context.getString(R.string.error_login_failed);
					break;
				case PRAISE_TOPIC:
				case PRAISE_COMMENT:
					if(errorType == 3)
						msg = "您已经赞过了哦";
					break;
				case REPORT:
					if(errorType == 3)
						msg = "您已经举报过该帖啦~";
					break;
				case FAV:
					if(errorType == 3)
						msg = "您已经收藏过该帖了~";
					break;
				case MODIFY_USER_INFO:
					if(errorType == 3)
						msg = context.getString(R.string.error_repeated_nickname);
					break;
				default:
					break;
			}
		}
		return msg;
	}

	/**
	 * 根据code获取错误提示
	 */
	private String getTypeMessage(Context context) {
		// Returns null for any type that is not listed, which tells getError to try the action
		// switch.
		String msg = null;
		switch (errorType) {
			case MException.TYPE_NETWORK_UNAVAIABLE:
				msg = context.getString(R.string.error_network_unavaiable);
				break;
			case MException.TYPE_NETWORK_TIME_OUT:
				msg = context.getString(R.string.error_network_time_out);
				break;
			case MException.TYPE_INVALID_REQUEST:
				msg = context.getString(R.string.error_invalid_request);
				break;
			case MException.TYPE_INVALID_TOKEN:
				msg = context.getString(R.string.error_invalid_token);
				break;
			case MException.TYPE_EMPTY_TOKEN:
				msg = context.getString(R.string.error_not_login);
				break;
			default:
				break;
		}
		return msg;
	}

	public void toastException(Activity context, Action action) {
		// Type 0 shows no toast; every other type, -1 included, does.
		if (errorType != 0) {
			ToastUtil.showError(context, getError(context, action));
		}
	}

	@Override
	public String toString() {
		// For example, a timeout cause prints " exception:10003||" followed by the cause's own
		// toString.
		if(this.cause != null)
			return " exception:"+this.errorType+"||"+this.cause.toString();
		else
			return " exception:"+this.errorType;
	}
}
