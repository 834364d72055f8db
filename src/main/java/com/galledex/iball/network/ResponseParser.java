/*
 * Converts raw response bytes into typed objects with fastjson, and the action picks the target
 * type. A CHECK_UPDATE response maps straight onto VersionInfo. Every other response is read as an
 * envelope with an integer `code` and a `data` field. A nonzero code is thrown as an MException
 * carrying that code. With code 0, `data` becomes a token, the code itself, an entity list, a
 * single entity or a scalar, depending on the action. Null bytes, an envelope without `code`, and
 * actions missing from the switch all yield null.
 */
package com.galledex.iball.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galledex.iball.control.Action;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.BlockDetail;
import com.galledex.iball.entity.BlockInfo;
import com.galledex.iball.entity.FeedbackMessage;
import com.galledex.iball.entity.GalleryItem;
import com.galledex.iball.entity.NoticeInfo;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.entity.ReplyMe;
import com.galledex.iball.entity.ReportType;
import com.galledex.iball.entity.UserInfo;
import com.galledex.iball.entity.VersionInfo;

public class ResponseParser {

	public static Object parseResponse(Action action, byte[] response)
			throws MException {
		Object result = null;
		// Null input, such as a cache miss, gives null without any parsing.
		if (response == null)
			return null;
		if (action == Action.CHECK_UPDATE) {
			result = JSON.parseObject(response, VersionInfo.class);
		} else {
			// Decoded with the platform's default charset.
			JSONObject json = JSON.parseObject(new String(response));
			if (json == null || !json.containsKey("code")) {
				return null;
			} else {
				int code = json.getInteger("code");
				if (code != 0)
					throw new MException(code, null);
				String data = json.getString("data");
				// Actions with no case here leave the result null even on success.
				switch (action) {
				case REG:
				case LOGIN:
					// Registration and login both return only the `token` string from the data
					// object.
					JSONObject loginResult = JSON.parseObject(data);
					result = loginResult.getString("token");
					break;
				case AUTH_CODE_REG:
				case AUTH_CODE_PASSWORD:
				case NEW_POST:
				case REPLY_POST:
				case FAV:
				case UNFAV:
				case PRAISE_TOPIC:
				case PRAISE_COMMENT:
				case REPORT:
				case DELETE_POST:
				case FEEDBACK:
				case MODIFY_USER_INFO:
					// These actions only report success, so the result is the code, which is
					// always 0 at this point because a nonzero code has already thrown.
					result = code;
					break;
				case HOME_GALLERY:
					result = JSON.parseArray(data, GalleryItem.class);
					break;
				case BLOCK_LIST:
					result = JSON.parseArray(data, BlockInfo.class);
					break;
				case BLOCK_DETAIL:
					result = parseEntity(data, BlockDetail.class);
					break;
				case POST_DETAIL:
					result = parseEntity(data, PostInfo.class);
					break;
				case USER_INFO:
					result = parseEntity(data, UserInfo.class);
					break;
				case HOME_HOT_POSTS:
				case BLOCK_POSTS:
				case BLOCK_BEST_POSTS:
				case POST_COMMENTS:
				case POST_OWNER_COMMENTS:
				case FAV_LIST:
				case MY_POST:
					result = JSON.parseArray(data, PostInfo.class);
					break;
				case REPORT_TYPE:
					result = JSON.parseArray(data, ReportType.class);
					break;
				case FEEDBACK_LIST:
					result = JSON.parseArray(data, FeedbackMessage.class);
					break;
				case NOTICE_LIST:
					result = JSON.parseArray(data, NoticeInfo.class);
					break;
				case REPLY_ME:
					result = JSON.parseArray(data, ReplyMe.class);
					break;
				case SERVER_TIME:
					// The server time comes back as a Long taken from the `time` field.
					result = JSON.parseObject(data).getLong("time");
					break;
				case NOTICE_CONTENT:
					result = JSON.parseObject(data).getString("content");
					break;
				case MY_MESSAGES_COUNT:
					// Here `data` must be bare number text, for example "5" gives 5. Other text
					// throws NumberFormatException.
					result = Integer.parseInt(data);
					break;
				}
			}
		}
		return result;
	}
	
	private static Object parseEntity(String data, Class clazz) {
		// Blank data, "{}" or "[]" give null instead of an object with default fields. For
		// example, an empty "{}" block detail returns null, and callers must handle that.
		return (data == null || data.trim().isEmpty() || data.equals("{}") || data.equals("[]")) ? null : JSON.parseObject(data, clazz);
	}
}
