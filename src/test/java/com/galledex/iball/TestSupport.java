package com.galledex.iball;

import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import com.galledex.iball.account.AppConfig;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.CommandController;
import com.galledex.iball.control.CommandListener;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.PostInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ForumStubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stand-in server, waiting on the main looper, and an account logged in through
 * the app's own command layer.
 */
public class TestSupport {

    /**
     * The port comes from the iball.stub.port system property, and is 18765 when that is unset.
     */
    public static final String STUB = "http://127.0.0.1:" + System.getProperty("iball.stub.port", "18765");

    /**
     * Starts the stand-in once, drops the controller's listeners that screens of earlier tests left
     * behind, since the controller outlives each test's application, and lets the commands of
     * earlier tests and of this application's start end unheard.
     */
    public static void startServer() {
        ForumStubServer.ensureStarted();
        try {
            ((java.util.Set<?>) field(CommandController.getInstance(), "listeners")).clear();
            // Reflection failures are rethrown as AssertionError, so the test fails at once.
            awaitIdle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs tasks already posted to the main looper, so their callbacks fire now while no
        // listeners are registered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the controller has no command pending or running, so that a screen's request
     * is not dropped as the duplicate of a quiet one such as the favourites that FAV refreshes.
     */
    public static void awaitIdle() throws Exception {
        CommandController controller = CommandController.getInstance();
        // idle on two looks in a row: between take() and its entry in the running set a command is in neither
        final boolean[] idleBefore = {false};
        // Both queues are read through reflection on each pass of await.
        await(() -> {
            boolean idle = ((java.util.Collection<?>) field(controller, "pendingQueue")).isEmpty()
                    && ((java.util.Collection<?>) field(controller, "runningCommands")).isEmpty();
            // Only the second empty look in a row ends the wait; a busy look resets the flag.
            boolean twice = idle && idleBefore[0];
            idleBefore[0] = idle;
            return twice;
        });
    }

    /**
     * Looks only at fields declared in the owner's own class; an inherited field is not found and
     * throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Wall-clock deadline ten seconds from the start.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check so that callbacks posted from worker threads run on this
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // A condition still false after ten seconds fails the test with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause gives worker threads time before the next check.
            Thread.sleep(20);
        }
    }

    /** GET on the stand-in server, for its test paths such as /stub/lastcode. */
    public static String get(String path) throws Exception {
        try (InputStream in = new URL(STUB + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // An empty body gives an empty string, because Scanner then has no token.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** One field of each item of a paged list on the stand-in, page by page: path ends in "?" or "&". */
    public static List<String> serverValues(String path, String key) throws Exception {
        List<String> values = new ArrayList<String>();
        // Pages are numbered from 1 and read until one has no data array or an empty one. A path
        // ending in "?" gets "page=1" appended directly.
        for (int page = 1; ; page++) {
            JSONArray data = JSON.parseObject(get(path + "page=" + page)).getJSONArray("data");
            if (data == null || data.isEmpty()) {
                return values;
            }
            for (int i = 0; i < data.size(); i++) {
                // Each item's value for key is taken as a string; an item without that key adds
                // null.
                values.add(data.getJSONObject(i).getString(key));
            }
        }
    }

    /** The ids of the posts that a list's adapter holds, in order. */
    public static List<String> ids(List<? extends PostInfo> posts) {
        List<String> ids = new ArrayList<String>();
        for (PostInfo post : posts) {
            ids.add(post.getId());
        }
        return ids;
    }

    /** Scrolls the list to its last row, again as pages arrive, until the condition holds. */
    public static void scrollUntil(ListView list, Callable<Boolean> condition) throws Exception {
        await(() -> {
            // Moves the list to its last row on every pass, so rows that arrive with each new page
            // are reached as well.
            list.setSelection(list.getCount() - 1);
            return condition.call();
        });
    }

    /** Records every callback of the controller. */
    public static class Recorder implements CommandListener {
        /**
         * Copy-on-write, so find can iterate while callbacks add events.
         */
        public final List<Object[]> events = new CopyOnWriteArrayList<Object[]>();

        public Recorder() {
            // Registering in the constructor means every Recorder must be closed, or it keeps
            // hearing events until startServer clears the listeners.
            CommandController.getInstance().addListener(this);
        }

        public void onCommandStart(Command command) {
            events.add(new Object[]{"start", command, null});
        }

        public void onCommandSuccess(Command command, Object result) {
            events.add(new Object[]{"result", command, result});
        }

        public void onCommandEnd(Command command, MException e) {
            events.add(new Object[]{"end", command, e});
        }

        /** Waits for the end of the action's command; gives its error, null on success. */
        public MException awaitEnd(final com.galledex.iball.control.Action action) throws Exception {
            await(() -> find("end", action) != null);
            // The third slot of an end event holds the error, which is null on success.
            return (MException) find("end", action)[2];
        }

        /** The last result of the action, after its end. */
        public Object result(com.galledex.iball.control.Action action) throws Exception {
            awaitEnd(action);
            // The result is looked up only after the end; an action that ended with no success
            // event gives null.
            Object[] e = find("result", action);
            return e == null ? null : e[2];
        }

        public Object[] find(String kind, com.galledex.iball.control.Action action) {
            Object[] found = null;
            for (Object[] e : events) {
                // Actions are compared by identity, and the loop keeps the last match, so a
                // repeated action yields its newest event.
                if (e[0].equals(kind) && ((Command) e[1]).action == action) {
                    found = e;
                }
            }
            return found;
        }

        public void close() {
            CommandController.getInstance().removeListener(this);
        }
    }

    /** Registers a new phone with the code that the stand-in issued, which logs it in. */
    public static String loginNewAccount() throws Exception {
        // The random part runs from 10000000 to 99999998 and is always eight digits, so the number
        // is eleven digits starting with 139.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        Recorder r = new Recorder();
        CommandController.getInstance().requestRegisterAuthCode(phone);
        r.awaitEnd(com.galledex.iball.control.Action.AUTH_CODE_REG);
        String code = get("/stub/lastcode?mobile=" + phone).trim();
        // Registration with that code logs the account in, which the assertion below checks.
        CommandController.getInstance().register(phone, "secret1", code, null);
        r.awaitEnd(com.galledex.iball.control.Action.REG);
        // Login asks for the user info and the favourites by itself; let them end so that tests may ask again.
        awaitIdle();
        r.close();
        assertTrue(AppConfig.getInstance().isLoggedIn());
        return phone;
    }
}
