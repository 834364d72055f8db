/*
 * Keeps API responses as files in the forum's JSON directory, each named by hashing the URL that
 * the command builds. `fetch` returns the stored bytes, or null when no file exists, and `save`
 * writes them under the same name, so a save followed by a fetch of an equal command returns the
 * saved bytes. Any IOException from either step is rethrown as an MException of the IO type.
 */
package com.galledex.iball.network;

import android.text.TextUtils;

import com.galledex.iball.Forum;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.control.Action;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.util.FileUtils;
import com.galledex.iball.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class CacheSource extends ApiRequestBuilder {
	// Turns a request URL into the cache file name
	com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator keyGenerator = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();
	@Override
	public byte[] fetch(Command command) throws MException {
		byte[] data = null;
		try {
			// The file name comes from the built URL, so fetch and save find the same file only
			// while a command builds the same URL.
			String key = Forum.getInstance().getJsonDir() + keyGenerator.generate(buildUrl(command));
			File file = new File(key);
			// A missing file is not an error: null comes back, so callers must treat null as a
			// cache miss.
			if (file.exists()) {
				data = FileUtils.readBytes(file);
			}
			return data;
		} catch (IOException e) {
			throw new MException(MException.TYPE_IO_EXCEPTION, e);
		}
	}

	@Override
	protected void fillParams(Action action, Map<String, Object> params)
			throws MException {
		if (isLoginRequired(action)) {
			Logger.info("need token " + action);
			// A login-only action still needs a non-empty token here, though only the account name
			// is added to the parameters.
			if (TextUtils.isEmpty(AppConfig.getInstance().getToken())) {
				throw new MException(MException.TYPE_INVALID_TOKEN, null);
			}
			params.put("uname", AppConfig.getInstance().getAccount());
		}
	}

	public void save(Command command, byte[] data) throws MException {
		try {
			Logger.debug("update cache for " + command.action);
			// Derived exactly as in `fetch`, so the file written here is the one a later `fetch`
			// looks for.
			String key = Forum.getInstance().getJsonDir() + keyGenerator.generate(buildUrl(command));
			FileUtils.writeBytes(key, data, false);
		} catch (IOException e) {
			throw new MException(MException.TYPE_IO_EXCEPTION, e);
		}
	}

}
