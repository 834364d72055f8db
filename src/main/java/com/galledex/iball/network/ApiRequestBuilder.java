/*
 * Turns a Command into a GET URL for the forum API or, for update checks, a separate upgrade
 * server. buildUrl clears the shared params map and lets the subclass add its common parameters
 * through fillParams. It then maps the command's positional args onto action-specific query keys
 * and picks the path segment. Finally it appends the map as a URL-encoded query. Subclasses do the
 * actual request in fetch and can use isLoginRequired and isPagedAction to decide per action.
 */
package com.galledex.iball.network;

import com.galledex.iball.control.Action;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.util.PasswordEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口请求的通用构造器
 */
public abstract class ApiRequestBuilder {

    /**
     * Read once when the class loads, from the iball.bbs.url system property with a built-in
     * default; the path is appended directly, so the value must end with "/".
     */
    public static final String BASE_URL = System.getProperty("iball.bbs.url", "http://api.bbs-service.example/bbs/");

    /**
     * Used by both join helpers, so lists of ids reach the server as one comma-separated value.
     */
    public static final String SEPARATOR = ",";

    /**
     * Instance state reused by every buildUrl call, so overlapping buildUrl calls on one builder
     * would mix their parameters.
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * Runs before the action-specific keys are added, so any key it puts that an action also uses
     * is overwritten by the command's own argument.
     */
    protected abstract void fillParams(Action action, Map<String, Object> params) throws MException;

    public abstract byte[] fetch(Command command) throws MException;

    /**
     * The path stays "" for actions the switch does not name, and for HOME_HOT_POSTS, giving
     * BASE_URL plus the query alone.
     */
    public String buildUrl(Command command) throws MException {
        // Clearing first keeps keys from the previous command out of this URL.
        params.clear();
        Action action = command.action;
        Object[] args = command.args;
        try {
            String path = "";
            fillParams(action, params);
            switch (action) {
                case SERVER_TIME:
                    path = "servertime";
                    break;

                case AUTH_CODE_REG:
                    path = "getregcode";
                    putParams(args, "mobile");
                    break;

                case AUTH_CODE_PASSWORD:
                    path = "getpasscode";
                    putParams(args, "mobile");
                    break;

                case REG:
                    // Replaces the plain password in the caller's own args array with its encoded
                    // form, so args[1] must be a String and the command holds the encoded value
                    // afterwards.
                    args[1] = PasswordEncoder.encode((String) args[1]);
                    path = "register";
                    putParams(args, "mobile", "password", "code", "uuid");
                    break;

                case LOGIN:
                    args[1] = PasswordEncoder.encode((String) args[1]);
                    path = "login";
                    putParams(args, "mobile", "password");
                    break;

                case RESET_PASSWORD:
                    args[1] = PasswordEncoder.encode((String) args[1]);
                    path = "setnewpass";
                    putParams(args, "mobile", "password", "code");
                    break;

                case HOME_GALLERY:
                    path = "carousel";
                    break;

                case BLOCK_LIST:
                    path = "blocks";
                    break;

                case HOME_HOT_POSTS:
                    // No path is set here, so this request goes to BASE_URL itself with only the
                    // page parameter.
                    putParams(args, "page");
                    break;

                case BLOCK_DETAIL:
                    path = "blockdetail";
                    putParams(args, "bid");
                    break;

                case BLOCK_POSTS:
                    path = "postslist";
                    putParams(args, "bid", "page");
                    break;

                case BLOCK_BEST_POSTS:
                    path = "eliteposts";
                    putParams(args, "bid", "page");
                    break;

                case POST_DETAIL:
                    path = "postinfo";
                    putParams(args, "fid", "rid");
                    break;

                case POST_COMMENTS:
                    path = "rpostslist";
                    putParams(args, "fid", "page");
                    break;

                case POST_OWNER_COMMENTS:
                    path = "lzrpostslist";
                    putParams(args, "fid", "page");
                    break;

                case NEW_POST:
                    path = "addposts";
                    putParams(args, "bid", "title", "content");
                    break;

                case REPLY_POST:
                    path = "rposts";
                    putParams(args, "id", "rid", "content");
                    break;

                case FAV:
                    path = "addcollect";
                    putParams(args, "fid");
                    break;

                case UNFAV:
                    // args[0] must be a List of ids that is collapsed into one "id" value; for
                    // example ["12","40"] becomes "12,40", sent as 12%2C40 after encoding.
                    putParams(new Object[] { joinStrings((List<String>) args[0]) }, "id");
                    path = "delcollect";
                    break;

                case FAV_LIST:
                    path = "mycollect";
                    break;

                case PRAISE_TOPIC:
                    path = "addpraise";
                    putParams(args, "fid");
                    break;

                case PRAISE_COMMENT:
                    path = "addrpraise";
                    putParams(args, "rid");
                    break;

                case USER_INFO:
                    path = "user";
                    break;

                case MY_POST:
                    path = "myposts";
                    putParams(args, "page");
                    break;

                case REPLY_ME:
                    path = "postsnews";
                    putParams(args, "page");
                    break;

                case REPORT_TYPE:
                    path = "reporttype";
                    break;

                case REPORT:
                    path = "report";
                    putParams(args, "fid", "type");
                    break;

                case DELETE_POST:
                    putParams(new Object[] { joinStrings((List<String>) args[0]) }, "id");
                    path = "delposts";
                    break;

                case FEEDBACK:
                    path = "addmessage";
                    putParams(args, "content");
                    break;

                case FEEDBACK_LIST:
                    path = "messages";
                    putParams(args, "page");
                    break;

                case NOTICE_LIST:
                    path = "sysnews";
                    putParams(args, "page");
                    break;

                case NOTICE_CONTENT:
                    path = "sysnewsinfo";
                    putParams(args, "id");
                    break;

                case MODIFY_USER_INFO:
                    path = "setuserinfo";
                    putParams(args, "img", "nickname", "age", "isbirth", "birthtime", "birthway");
                    break;

                case MY_MESSAGES_COUNT:
                    path = "getnewsnum";
                    break;

                case CHECK_UPDATE:
                    // No path is set because this action's URL is built from the separate update
                    // server below.
                    putParams(args, "pname", "vcode");
                    break;

            }

            // 检查更新使用单独的升级服务器
            String url = null;
            if (action == Action.CHECK_UPDATE) {
                // The update host comes from the iball.update.url system property, falling back to
                // a fixed default, and gets the same query string as forum requests.
                url = System.getProperty("iball.update.url", "http://update.vendor.example/version/upgrade");
                url = appendQuery(url, params);
            } else {
                url = buildBbsUrl(path);
            }
            return url;
        } catch (UnsupportedEncodingException e) {
            throw new MException(e);
        }
    }

    /**
     * For a non-empty list, ["3","7"] gives "3,7,", and the last character is then removed to give
     * "3,7".
     */
    private String joinStrings(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String id : list) {
            sb.append(id).append(SEPARATOR);
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Binds args to keys by position, so the i-th argument becomes the i-th key's value. A count
     * mismatch or null array fails with TYPE_INVALID_PARAMS before anything is stored.
     */
    private void putParams(Object[] args, String... keys) throws MException {
        if (args == null || keys == null || args.length != keys.length) {
            throw new MException(MException.TYPE_INVALID_PARAMS, null);
        }
        for (int i = 0; i < keys.length; i++) {
            // A null argument is stored as an empty string, so the key still appears in the query
            // as "key=".
            if (args[i] == null) {
                params.put(keys[i], "");
            } else {
                params.put(keys[i], args[i]);
            }
        }
    }

    private String buildBbsUrl(String path) throws UnsupportedEncodingException {
        String url = BASE_URL + path;
        return appendQuery(url, params);
    }

    /**
     * Entries come out in HashMap iteration order, not the order putParams used. Only values are
     * encoded; keys are appended as-is.
     */
    private String appendQuery(String url, Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(url);
        if (!params.isEmpty()) {
            // "/?" goes between the path and the query, so a path of "login" gives
            // ".../login/?mobile=...".
            sb.append("/?");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                // putParams never stores null, so only values put by fillParams can be skipped
                // here.
                if (value == null) {
                    continue;
                }
                sb.append(entry.getKey()).append("=");
                // List values, as fillParams may supply, are flattened to a comma-joined string
                // before encoding.
                if (value instanceof List) {
                    value = joinObjects((List<Object>) value);
                }
                // URLEncoder uses form encoding, so spaces become "+" and reserved characters such
                // as "," become percent escapes.
                sb.append(URLEncoder.encode(value.toString(), "utf-8")).append("&");
            }
            // Drops the trailing "&" left after the last appended pair.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private String joinObjects(List<Object> list) {
        // Unlike joinStrings, null or empty input yields "" here rather than reaching
        // deleteCharAt.
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object item : list) {
            sb.append(item.toString()).append(SEPARATOR);
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * True only for the actions listed below; every other action, including login and
     * registration, falls through and gets false.
     */
    protected boolean isLoginRequired(Action action) {
        boolean required = false;
        switch (action) {
            case NEW_POST:
            case REPLY_POST:
            case FAV:
            case UNFAV:
            case FAV_LIST:
            case PRAISE_TOPIC:
            case PRAISE_COMMENT:
            case USER_INFO:
            case MY_POST:
            case REPLY_ME:
            case REPORT:
            case DELETE_POST:
            case FEEDBACK:
            case FEEDBACK_LIST:
            case NOTICE_LIST:
            case NOTICE_CONTENT:
            case MODIFY_USER_INFO:
            case MY_MESSAGES_COUNT:
                required = true;
                break;
        }
        return required;
    }

    /**
     * True only for the seven listed actions; every action not listed keeps the default of false.
     */
    protected boolean isPagedAction(Action action) {
        boolean paged = false;
        switch (action) {
            case HOME_HOT_POSTS:
            case BLOCK_DETAIL:
            case BLOCK_POSTS:
            case BLOCK_BEST_POSTS:
            case POST_DETAIL:
            case POST_COMMENTS:
            case POST_OWNER_COMMENTS:
                paged = true;
                break;
        }
        return paged;
    }

}
