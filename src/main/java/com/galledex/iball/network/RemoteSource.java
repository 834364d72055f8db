/*
 * Fetches API responses over HTTP through one OkHttp client per instance, with 10-second connect,
 * read and write timeouts. `fetch` makes a blocking call and returns the whole body as bytes,
 * while `enqueue` starts an asynchronous call and passes its outcome to the caller's callback.
 * Both check connectivity first and throw a network-unavailable MException without sending
 * anything. Both are synchronized on the instance. `fillParams` adds the token: it is required for
 * login-only actions and added only when present for paged actions.
 */
package com.galledex.iball.network;

import android.text.TextUtils;

import com.galledex.iball.account.AppConfig;
import com.galledex.iball.control.Action;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.util.Logger;
import com.galledex.iball.util.NetworkUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RemoteSource extends ApiRequestBuilder {
	
	/**
	 * Each of the three timeouts is set to this value separately, so one call can take longer than
	 * 10 seconds in total.
	 */
	public static final int TIMEOUT_SECONDS = 10;
	
	private OkHttpClient client = new OkHttpClient();
	
	{
		// Runs as an instance initializer, so the timeouts are set before `fetch` or `enqueue` can
		// use the client.
		client.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		client.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		client.setWriteTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	@Override
	public synchronized byte[] fetch(Command command) throws MException {
		Logger.info("remote fetch " + command.action);
		if (NetworkUtils.isConnected())
			try {
				String url = buildUrl(command);
				Logger.info(url);
				ResponseBody body = execute(url);
				// Reads the entire body into memory.
				return body.bytes();
			} catch (IOException e) {
				// I/O failures are wrapped by cause instead of being given an explicit type.
				throw new MException(e);
			}
		else
			throw new MException(MException.TYPE_NETWORK_UNAVAIABLE, null);
	}

	public synchronized void enqueue(Command command, Callback callback) throws MException {
		if (NetworkUtils.isConnected()) {
			String url = buildUrl(command);
			Logger.info(url);
			// The command is attached as the request tag, so the callback can tell which command a
			// response belongs to.
			Request request = new Request.Builder().url(url)
					.tag(command)
					.build();
			client.newCall(request).enqueue(callback);
		} else {
			throw new MException(MException.TYPE_NETWORK_UNAVAIABLE, null);
		}
	}

	@Override
	protected void fillParams(Action action, Map<String, Object> params)
			throws MException {
		if (isLoginRequired(action)) {
			String token = AppConfig.getInstance().getToken();
			if (TextUtils.isEmpty(token)) {
				// Fails before any URL exists, so no request is sent without a token.
				throw new MException(MException.TYPE_EMPTY_TOKEN, null);
			}
			params.put("token", token);
		} else if (isPagedAction(action)) {
			// Token is sent here only when the user is logged in
			String token = AppConfig.getInstance().getToken();
			if (!TextUtils.isEmpty(token))
				params.put("token", token);
		}
	}

	private ResponseBody execute(String url) throws IOException, MException {
		Request request = new Request.Builder().url(url).build();
		Response response = client.newCall(request).execute();
		// Any status except 200, including other 2xx codes, becomes an MException whose type is
		// the HTTP status. The body is closed first so the connection is not left open.
		if (response.code() != 200) {
			response.body().close();
			throw new MException(response.code(), null);
		}
		return response.body();
	}

}
