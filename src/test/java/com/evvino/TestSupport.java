package com.evvino;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.evvino.data.Constant;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** What the tests share: the stub server, waiting for AsyncTasks, and logging in through the real screens. */
final class TestSupport {

    static final String USER = "admin";
    static final String PASSWORD = "1234";

    private TestSupport() {
    }

    /** Starts the stub (once per JVM) and gives it fresh data. */
    static void freshStub() {
        StubServer.start();
        StubServer.reset();
    }

    /** Idles the main looper until done holds; AsyncTasks run on real threads and post back to it. */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types the name and password into a fresh login screen and presses log in. */
    static Login2_Activity typeLogin(String user, String password) {
        Login2_Activity login = Robolectric.buildActivity(Login2_Activity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_UserName)).setText(user);
        ((EditText) login.findViewById(R.id.edt_Password)).setText(password);
        login.findViewById(R.id.btn_Login).performClick();
        return login;
    }

    /** Logs in as the sample user and opens the main screen that the login starts, once its branches and users are in. */
    static Main2Activity login() {
        Login2_Activity login = typeLogin(USER, PASSWORD);
        waitFor("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        Main2Activity main = startNext(login, Main2Activity.class);
        waitFor("branches and users", () -> Constant.IsLoadedBranches && Constant.ListUsers.size() > 1);
        return main;
    }

    /**
     * Creates, starts and resumes the activity that from started last, which must be of the given class, and shows it
     * once the requests it starts are answered: the screens fill their lists' data from background threads, which a
     * layout pass must not meet half way.
     */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the screen's first requests", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
        });
        return screen.visible().get();
    }
}
