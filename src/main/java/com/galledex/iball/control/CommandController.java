/*
 * Runs the app's forum requests as Command objects on one background worker thread and reports
 * their progress to listeners on the main thread. Public methods build one command per action and
 * enqueue it, dropping any command whose description matches one already pending or running. The
 * worker runs supplier commands locally; other commands may answer first from the response cache
 * and then go to the network. The network callbacks parse the bytes, refresh the cache for SYNC
 * commands and end the command. Start, result and end notices are posted to the main looper, and
 * some results also update stored login and time state or mark favourite posts.
 */
package com.galledex.iball.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.galledex.iball.Forum;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.activity.LoginActivity;
import com.galledex.iball.entity.BlockDetail;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.entity.RichItem;
import com.galledex.iball.entity.UserInfo;
import com.galledex.iball.network.CacheSource;
import com.galledex.iball.network.RemoteSource;
import com.galledex.iball.network.ResponseParser;
import com.galledex.iball.thirdparty.upyun.UpYunUploader;
import com.galledex.iball.thirdparty.upyun.UploadCallback;
import com.galledex.iball.util.FileUtils;
import com.galledex.iball.util.Logger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unchecked")
public class CommandController implements Callback, Runnable {
    /**
     * Shared by all commands, so each accepted command gets a distinct, increasing sequence
     * number.
     */
    private static AtomicInteger sequenceCounter = new AtomicInteger(0);
    /* package */Set<CommandListener> listeners = new CopyOnWriteArraySet<CommandListener>();
    /**
     * Holds commands waiting for the worker. Because run peeks rather than takes, the command
     * being executed also stays here until execute returns, so enqueue's duplicate check still
     * sees it.
     */
    private BlockingQueue<Command> pendingQueue = new PriorityBlockingQueue<Command>();
    /**
     * Holds a command from the moment the worker takes it until notifyEnd; network commands stay
     * here until the HTTP callback ends them.
     */
    private Set<Command> runningCommands = new CopyOnWriteArraySet<Command>();
    /**
     * Store of raw response bytes. It is read before the network for non-SERVER commands and
     * written after a SYNC response whose bytes changed.
     */
    private CacheSource commandCache = new CacheSource();
    /**
     * Receives network commands, with this controller as the OkHttp callback.
     */
    private RemoteSource networkClient = new RemoteSource();
    /**
     * Shared with UploadImageTask, which reaches it through its controller reference.
     */
    UpYunUploader upyunUploader = new UpYunUploader();
    /**
     * Every listener notice goes through this handler, so listeners are always called on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The only thread that drains pendingQueue.
     */
    private final Thread workerThread = new Thread(this);

    /**
     * Private, so only the holder creates the instance; the worker starts here, so commands begin
     * to be consumed from the first getInstance call.
     */
    private CommandController() {
        workerThread.setName("Controller");
        workerThread.start();
    }

    /**
     * Lazy holder: the instance is created when getInstance first touches this class, and class
     * initialisation guarantees that happens once.
     */
    private static class InstanceHolder {
        public static final CommandController instance = new CommandController();
    }

    public static CommandController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Listeners sit in a copy-on-write set, so adding or removing one while the main thread is
     * delivering a notice does not disturb that loop; a listener added twice is stored once.
     */
    public void addListener(CommandListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CommandListener listener) {
        listeners.remove(listener);
    }

    public void requestRegisterAuthCode(String phone) {
        request(Action.AUTH_CODE_REG, Command.Type.SERVER, phone);
    }

    public void requestPasswordAuthCode(String phone) {
        request(Action.AUTH_CODE_PASSWORD, Command.Type.SERVER, phone);
    }

    /**
     * Startup only asks for the server time, which notifyResult stores after scaling.
     */
    public void init() {
        requestServerTime();
    }

    public void requestServerTime() {
        request(Action.SERVER_TIME, Command.Type.SERVER);
    }

    public void register(String account, String password, String code, String invite) {
        request(Action.REG, Command.Type.SERVER, account, password, code, invite);
    }

    public void login(final String account, final String password) {
        Logger.debug("login() " + account + "  " + AppConfig.getInstance().getAccount());
        //重新登录自动用新账号替换原账号
        if (!account.equals(AppConfig.getInstance().getAccount())) {
            AppConfig.getInstance().setToken("");
            AppConfig.getInstance().setUserInfo(null);
            AppConfig.getInstance().setAccount(account);
            Logger.debug("-- " + AppConfig.getInstance().getUserInfo());
        }
        request(Action.LOGIN, Command.Type.SERVER, account, password);
    }

    public void logout() {
    }

    public void resetPassword(String account, String password, String code) {
        request(Action.RESET_PASSWORD, Command.Type.SERVER, account, password, code);
    }

    public void loadHomeGallery(Command.Type type) {
        request(Action.HOME_GALLERY, type);
    }

    public void loadBlockList(Command.Type type) {
        request(Action.BLOCK_LIST, type);
    }

    public void loadHomeHotPosts(int page, Command.Type type) {
        request(Action.HOME_HOT_POSTS, type, page);
    }

    /**
     * SYNC reports the cached copy first, if one parses, and then reports the server response only
     * if its bytes differ from that copy.
     */
    public void loadBlockDetail(String block) {
        request(Action.BLOCK_DETAIL, Command.Type.SYNC, block);
    }

    public void loadBlockPosts(String block, int page) {
        request(Action.BLOCK_POSTS, Command.Type.SYNC, block, page);
    }

    public void loadBlockBestPosts(String block, int page) {
        request(Action.BLOCK_BEST_POSTS, Command.Type.SYNC, block, page);
    }

    /**
     * Reloads the board's first page from the server, so its screens show a post just made.
     */
    public void refreshBoard(String block) {
        // SERVER type skips the cache read, so the fresh page is the only result, and onResponse
        // does not write it back to the cache.
        request(Action.BLOCK_POSTS, Command.Type.SERVER, block, 1);
    }

    public void loadPostDetail(String postId, String replyId) {
        request(Action.POST_DETAIL, Command.Type.SYNC, postId, replyId);
    }

    public void loadPostComments(String postId, int page, Command.Type type) {
        request(Action.POST_COMMENTS, type, postId, page);
    }

    public void loadPostOwnerComments(String postId, int page, Command.Type type) {
        request(Action.POST_OWNER_COMMENTS, type, postId, page);
    }

    /**
     * With notify false the list still loads and, for SYNC, still refreshes the cache. Listeners
     * get no start, result or end notices, though, and the notifyResult side effects are skipped.
     */
    public void loadFavList(Command.Type type, boolean notify) {
        if (notify) {
            request(Action.FAV_LIST, type);
        } else {
            requestQuietly(Action.FAV_LIST, type);
        }
    }

    public void loadUserInfo() {
        request(Action.USER_INFO, Command.Type.SYNC);
    }

    public void loadMyPosts(int page) {
        // Only the first page goes through the cache (SYNC); every later page comes straight from
        // the server.
        request(Action.MY_POST, page == 1 ? Command.Type.SYNC : Command.Type.SERVER, page);
    }

    public void loadReplyMe(int page) {
        request(Action.REPLY_ME, page == 1 ? Command.Type.SYNC : Command.Type.SERVER, page);
    }

    public void loadReportTypes() {
        request(Action.REPORT_TYPE, Command.Type.SYNC);
    }

    public void loadFeedbackList(int page) {
        request(Action.FEEDBACK_LIST, Command.Type.SYNC, page);
    }

    public void loadNoticeList(int page) {
        request(Action.NOTICE_LIST, Command.Type.SYNC, page);
    }

    public void loadNoticeContent(String notice) {
        request(Action.NOTICE_CONTENT, Command.Type.SYNC, notice);
    }

    public void loadMyMessagesCount() {
        request(Action.MY_MESSAGES_COUNT, Command.Type.SERVER);
    }

    public void newPost(String blockId, String title, List<RichItem> sections) {
        request(Action.NEW_POST, Command.Type.SERVER, blockId, title, buildContent(sections));
    }

    public void replyPost(String postId, String commentId, List<RichItem> sections) {
        request(Action.REPLY_POST, Command.Type.SERVER, postId, commentId, buildContent(sections));
    }

    /**
     * Flattens rich items into one HTML-like string: text is appended as is, and images become img
     * tags with a single-quoted src. Items of any other type are dropped. Example: [TEXT "hi",
     * IMAGE "a.jpg"] gives hi<img src='a.jpg'/>, and an empty list gives an empty string.
     */
    private String buildContent(List<RichItem> sectionList) {
        StringBuilder sb = new StringBuilder();
        for (RichItem item : sectionList) {
            if (item.getType() == RichItem.Type.TEXT) {
                sb.append(item.getData());
            } else if (item.getType() == RichItem.Type.IMAGE) {
                sb.append("<img src='").append(item.getData()).append("'/>");
            }
        }
        return sb.toString();
    }

    public void praiseTopic(String id) {
        request(Action.PRAISE_TOPIC, Command.Type.SERVER, id);
    }

    public void praiseComment(String id) {
        request(Action.PRAISE_COMMENT, Command.Type.SERVER, id);
    }

    public void fav(String id) {
        request(Action.FAV, Command.Type.SERVER, id);
    }

    public void unfav(List<String> ids) {
        request(Action.UNFAV, Command.Type.SERVER, ids);
    }

    public void report(String id, String type) {
        request(Action.REPORT, Command.Type.SERVER, id, type);
    }

    public void deletePosts(List<String> ids) {
        request(Action.DELETE_POST, Command.Type.SERVER, ids);
    }

    /**
     * Wraps the single item in a list so buildContent can be reused. Unlike request, this passes
     * extra, which travels with the command to listeners.
     */
    public void feedback(RichItem item, Object extra) {
        List<RichItem> list = new ArrayList<RichItem>();
        list.add(item);
        submit(Action.FEEDBACK, Command.Type.SERVER, true, extra, buildContent(list));
    }

    /**
     * Sends the package name and version code. If the package lookup throws, no request is sent
     * and nothing is reported.
     */
    public void checkUpdate() {
        try {
            Context ctx = Forum.getInstance();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            request(Action.CHECK_UPDATE, Command.Type.SERVER, info.packageName, info.versionCode);
        } catch (Exception ignore) {
        }
    }

    public void updateApp(String url) {
        request(Action.UPDATE_APP, Command.Type.SERVER, url);
    }

    /**
     * Resolves the Uri to a file path first. If that fails, the callback gets the failure at once
     * and no command is queued.
     */
    public void uploadImage(UpYunUploader.ImageType imageType, Uri imageUri, Object extra, UploadCallback callback) {
        try {
            uploadImageFile(imageType, FileUtils.getPath(Forum.getInstance(), imageUri), extra, callback);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            callback.onFailure(extra, new MException(e));
        }
    }

    public void uploadImageFile(UpYunUploader.ImageType imageType, String path, Object extra, UploadCallback callback) {
        // The command carries an UploadImageTask supplier, so execute runs the upload on the
        // worker instead of taking the cache or network path.
        enqueue(new Command.Builder().setAction(Action.UPLOAD_IMAGE).setExtra(extra).setCallback(new UploadImageTask(this, path, extra, imageType, callback)).build());
    }

    public void modifyUserInfo(String avatarUrl, String nickName, String age, String isBirth, long birthTime, String birthWay) {
        request(Action.MODIFY_USER_INFO, Command.Type.SERVER, avatarUrl, nickName, age, isBirth, birthTime, birthWay);
    }

    public void clearCache() {
        // A supplier command: the deletion runs on the worker thread, and listeners get start,
        // result and end notices as for any other command.
        enqueue(new Command.Builder().setAction(Action.LOCAL_CLEAR_CACHE).setType(Command.Type.LOCAL).setCallback(new ClearCacheTask(this)).build());
    }

    public void loadCacheSize() {
        enqueue(new Command.Builder().setAction(Action.LOCAL_CACHE_SIZE).setType(Command.Type.LOCAL).setCallback(new CacheSizeTask(this)).build());
    }

    /**
     * Synchronized on the controller, like execute and the notify methods. When notifyResult calls
     * back into these on the same thread, Java's reentrant locking lets it through.
     */
    private synchronized void request(Action action, Command.Type type, Object... args) {
        submit(action, type, true, null, args);
    }

    private synchronized void requestQuietly(Action action, Command.Type type, Object... args) {
        submit(action, type, false, null, args);
    }

    /**
     * The description the builder gives this command is the key enqueue compares when it spots
     * duplicates.
     */
    private void submit(Action action, Command.Type type, boolean notify, Object extra, Object... args) {
        enqueue(new Command.Builder().setAction(action).setExtra(extra).setType(type).setNotifyEnabled(notify).setArgs(args).build());
    }

    /**
     * Runs on the worker thread. A supplier command ignores its type: it sends start, then the
     * supplier's value as the result, then end. Any other command reads the cache unless it is
     * SERVER, and reports a cached result only when it parses to non-null. LOCAL commands end
     * right there; every other type goes to the network and ends later in onResponse or onFailure.
     * An exception ends the command with an error, wrapped as TYPE_UNKNOW unless it is already an
     * MException.
     */
    private synchronized void execute(Command command) {
        byte[] source = null;
        try {
            if (command.callback != null) {
                notifyStart(command);
                notifyResult(command, command.callback.get());
                notifyEnd(command, null);
            } else {
                notifyStart(command);
                // SERVER skips the cache, so source stays null.
                if (command.type != Command.Type.SERVER) {
                    source = commandCache.fetch(command);
                    Object obj = ResponseParser.parseResponse(command.action, source);
                    if (obj != null) {
                        notifyResult(command, obj);
                    }
                }
                if (command.type != Command.Type.LOCAL) {
                    // Lets onResponse compare the network bytes with the cached ones and skip a
                    // SYNC result that has not changed; for SERVER this is null.
                    command.result = source;
                    networkClient.enqueue(command, this);
                } else {
                    notifyEnd(command, null);
                }
            }
        } catch (MException e) {
            notifyEnd(command, e);
        } catch (Exception e) {
            notifyEnd(command, new MException(MException.TYPE_UNKNOW, e));
        }
    }

    /**
     * Drops a command whose description equals one that is pending or running, so asking again for
     * the same load while it is queued or in flight has no effect. Any exception here is
     * swallowed, so a failed enqueue produces no notice at all.
     */
    private void enqueue(Command command) {
        try {
            Iterator<Command> pendingIter = pendingQueue.iterator();
            while (pendingIter.hasNext()) {
                Command next = pendingIter.next();
                if (next.description.equals(command.description)) {
                    Logger.debug("ignor->" + command.description + "::pending");
                    return;
                }
            }
            Iterator<Command> runningIter = runningCommands.iterator();
            while (runningIter.hasNext()) {
                Command next = runningIter.next();
                if (next.description.equals(command.description)) {
                    Logger.debug("ignor->" + command.description + "::running");
                    return;
                }
            }
            Logger.debug("pending->" + command.description);
            //未登录时打开登录页，命令仍然入队
            needLogin(command.action);
            // Numbered only once the command is accepted, so dropped duplicates use up no sequence
            // value.
            command.sequence = sequenceCounter.getAndIncrement();
            pendingQueue.put(command);
        } catch (Exception ignor) {
        }
    }

    /**
     * For the listed actions, when nobody is logged in, opens the login screen as a new task
     * unless it is already the top activity, and returns true. For any other action, or when
     * logged in, it returns false and does nothing else.
     */
    private boolean needLogin(Action action) {
        boolean tip = false;
        if (!AppConfig.getInstance().isLoggedIn()) {
            switch (action) {
                case UPLOAD_IMAGE:
                case NEW_POST:
                case REPLY_POST:
                case FAV:
                case UNFAV:
                case PRAISE_TOPIC:
                case PRAISE_COMMENT:
                case MY_POST:
                case REPLY_ME:
                case REPORT:
                case DELETE_POST:
                case FEEDBACK:
                case FEEDBACK_LIST:
                case NOTICE_LIST:
                case NOTICE_CONTENT:
                case MODIFY_USER_INFO:
                    ActivityManager am = (ActivityManager) Forum.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
                    // Checks the top activity of the most recent task, so a second login screen is
                    // not stacked on the first.
                    String name = am.getRunningTasks(1).get(0).topActivity.getClassName();
                    if (!name.equals(LoginActivity.class.getName())) {
                        LoginActivity.startNewTask(Forum.getInstance());
                    }
                    tip = true;
                    break;
                default:
                    break;
            }

        }
        return tip;
    }

    /**
     * Runs at background priority so the worker yields to the UI thread.
     */
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        Command command = null;
        while (true) {
            try {
                // Peek leaves the command in pendingQueue while it runs, so enqueue still sees it
                // as pending. Take blocks only when the queue is empty, and it removes the command
                // itself.
                command = pendingQueue.peek();
                if (command == null) {
                    command = pendingQueue.take();
                }
                if (command != null) {
                    runningCommands.add(command);
                    execute(command);
                }
            } catch (Exception e) {
                // An exception escaping take or execute drops the command from the running set and
                // is only logged; listeners get no end notice for it.
                runningCommands.remove(command);
                Logger.error("Error running command '" + ((command == null) ? " NULL " : command.description), e);
            } finally {
                if (command != null) {
                    // Removes the peeked command; after a take the command is already gone.
                    pendingQueue.remove(command);
                }
            }
        }
    }

    /**
     * A transport failure ends the command with the IOException wrapped in MException, and no
     * result is reported. Requests without a Command tag are ignored.
     */
    @Override
    public void onFailure(Request request, IOException e) {
        Command command = (Command) request.tag();
        if (command != null) {
            notifyEnd(command, new MException(e));
        }
    }

    /**
     * A SYNC command reports and caches the new bytes only when they differ from the cached bytes
     * held in command.result. For example, if the two are equal, Arrays.equals is true, nothing is
     * parsed, and listeners see only the cached result and then the end. A SERVER command always
     * reports its parsed result and is never cached. A parse error ends the command with that
     * error instead.
     */
    @Override
    public void onResponse(Response response) throws IOException {
        Command command = (Command) response.request().tag();
        if (command != null) {
            try {
                byte[] bytes = response.body().bytes();
                //登录和注册的响应含有token，不写入日志
                boolean hasToken = command.action == Action.LOGIN || command.action == Action.REG;
                Logger.debug("RESULT:" + (hasToken ? "***" : new String(bytes)));
                byte[] source = (byte[]) command.result;
                if (command.type == Command.Type.SYNC) {
                    if (!Arrays.equals(source, bytes)) {
                        Object result = ResponseParser.parseResponse(command.action, bytes);
                        notifyResult(command, result);
                        commandCache.save(command, bytes);
                    }
                } else if (command.type == Command.Type.SERVER) {
                    Object result = ResponseParser.parseResponse(command.action, bytes);
                    notifyResult(command, result);
                }
                notifyEnd(command, null);
            } catch (MException error) {
                notifyEnd(command, error);
            } catch (Exception error) {
                notifyEnd(command, new MException(MException.TYPE_UNKNOW, error));
            }
        }
    }

    /**
     * Quiet commands neither log nor post anything.
     */
    private synchronized void notifyStart(final Command command) {
        if (command.notifyEnabled) {
            Logger.debug("BEGIN  " + command.description);
            mainHandler.post(new NotifyStartRunnable(this, command));
        }
    }

    /**
     * The side effects below run only for commands with notify enabled, so quiet results update
     * neither AppConfig nor favourite marks. They run on the calling thread before the listener
     * notice is posted.
     */
    private synchronized void notifyResult(final Command command, final Object result) {
        if (command.notifyEnabled) {
            Logger.debug("RESULT " + command.description + " " + (result == null ? "NULL" : result.getClass().getSimpleName()));
            if (command.action == Action.USER_INFO) {
                UserInfo info = (UserInfo) result;
                if (info != null) {
                    AppConfig.getInstance().setUserInfo(info);
                }
            }
            if (command.action == Action.SERVER_TIME) {
                // Scaled by 1000 before storing: a result of 1700 is stored as 1700000.
                AppConfig.getInstance().setStime(((long) result * 1000));
            } else if (command.action == Action.REG || command.action == Action.LOGIN) {
                AppConfig.getInstance().setToken((String) result);
                // args[0] is the account that login and register both pass first.
                AppConfig.getInstance().setAccount((String) command.args[0]);
                // A fresh token triggers a notifying user-info load and a quiet SYNC refresh of
                // the favourite list.
                loadUserInfo();
                loadFavList(Command.Type.SYNC, false);
            }
            if (command.action == Action.FAV || command.action == Action.UNFAV) {
                // Refreshes the cached favourite list quietly, so that updateFavState marks later
                // lists against the current favourites.
                loadFavList(Command.Type.SYNC, false);
            }
            if (command.action == Action.DELETE_POST) {
                // After a delete, page 1 of the user's posts is refreshed quietly through the
                // cache.
                requestQuietly(Action.MY_POST, Command.Type.SYNC, 1);
            }
            // Runs before the post, so listeners receive posts already marked as favourites.
            updateFavState(command.action, result);
            mainHandler.post(new NotifyResultRunnable(this, command, result));
        }
    }

    //根据本地收藏列表标记帖子的收藏状态
    private void updateFavState(Action action, Object result) {
        // Reads the cached FAV_LIST response and marks matching posts in the result in place. Any
        // other action, or an empty or missing favourite cache, leaves the result as it is, and
        // exceptions are swallowed.
        try {
            boolean topPosts = false;
            boolean single = false;
            boolean detail = false;
            switch (action) {
                case MY_POST:
                case HOME_HOT_POSTS:
                case BLOCK_POSTS:
                case BLOCK_BEST_POSTS:
                    topPosts = true;
                    break;
                case POST_DETAIL:
                    single = true;
                    break;
                case BLOCK_DETAIL:
                    topPosts = true;
                    detail = true;
                    break;
                default:
                    return;
            }
            // This argument-free LOCAL command is used only to look up the stored favourite list
            // in the cache.
            Command cmd = new Command.Builder().setAction(Action.FAV_LIST).setType(Command.Type.LOCAL).build();
            byte[] favCache = commandCache.fetch(cmd);
            List<PostInfo> favs = (List<PostInfo>) ResponseParser.parseResponse(Action.FAV_LIST, favCache);
            if (favs != null && !favs.isEmpty()) {
                List<String> favIds = new ArrayList<String>();
                for (PostInfo info : favs) {
                    favIds.add(info.getId());
                }
                if (single) {
                    // POST_DETAIL results are a single PostInfo, matched directly against the
                    // favourite ids.
                    PostInfo post = (PostInfo) result;
                    if (favIds.contains(post.getId())) {
                        post.setFav(true);
                    }
                }
                if (topPosts) {
                    List<PostInfo> tops;
                    if (detail) {
                        BlockDetail blockDetail = (BlockDetail) result;
                        tops = blockDetail.getTops();
                    } else {
                        tops = (List<PostInfo>) result;
                    }
                    if (tops == null || tops.size() == 0) {
                        return;
                    }
                    // Each favourite id marks at most one post: it is removed once used, and the
                    // loop returns as soon as no ids remain. Example: favourites {a, b} and posts
                    // [a, c, b] mark a and b and leave the id list empty.
                    for (PostInfo post : tops) {
                        if (!favIds.isEmpty()) {
                            Iterator<String> favIdsIter = favIds.iterator();
                            while (favIdsIter.hasNext()) {
                                String id = favIdsIter.next();
                                if (id.equals(post.getId())) {
                                    post.setFav(true);
                                    favIdsIter.remove();
                                }
                            }
                        } else {
                            return;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The end signal: a null error means success. Leaving the running set lets the same
     * description be queued again, quiet commands included. Type 2 clears the token even for quiet
     * commands.
     */
    private synchronized void notifyEnd(final Command command, final MException error) {
        runningCommands.remove(command);
        if (error != null) {
            int type = error.getType();
            if (type == MException.TYPE_INVALID_TOKEN) {
                AppConfig.getInstance().setToken("");
            }
        }
        if (command.notifyEnabled) {
            Logger.debug("END    " + command.description + " " + (error == null ? "" : error));
            mainHandler.post(new NotifyEndRunnable(this, command, error));
        }
    }
}
