/*
 * Shared JUnit base for the app's Robolectric tests. Before each test the Backend is reset. After
 * each test, the teardown closes the app's socket and nulls its static singletons and counters, so
 * the next test starts like a new process. Helpers drive the screens as a user would: launch or
 * open an activity, type into fields, tap views, poll the main looper for network-driven results
 * and read which activity was started. signUp and register build on these to give a test a
 * signed-in user, optionally with a registered e-mail account.
 */
package com.taldavo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.taldavo.account.AccountStore;
import com.taldavo.api.SocketClient;
import com.taldavo.api.navigation.PendingTarget;
import com.taldavo.data.RequestHeaders;
import com.taldavo.data.TokenStore;
import com.taldavo.data.UserSession;
import com.taldavo.data.chat.DeletedChats;
import com.taldavo.state.SessionState;
import com.taldavo.view.account.LoginActivity;

import io.socket.client.Socket;

import standin.Backend;

/**
 * Base of the app's tests: a fresh stand-in backend, and helpers that drive the screens the way a
 * user does.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    /**
     * The same object the runner started in its static block; resetting it before each test clears
     * what the previous test left behind.
     */
    protected final Backend backend = Backend.get();

    @Before
    public void resetBackend() {
        backend.reset();
    }

    /**
     * Each test is a new start of the app: its singletons go, as with a new process, and the
     * socket of this run closes.
     */
    @After
    public void endProcess() throws ReflectiveOperationException {
        // The socket field is private, so it is read by reflection. It must be closed before the
        // instance fields are nulled below, or the open connection would no longer be reachable.
        Field socket = SocketClient.class.getDeclaredField("socket");
        socket.setAccessible(true);
        if (socket.get(SocketClient.getInstance()) != null)
            ((Socket) socket.get(SocketClient.getInstance())).close();
        UserSession.getInstance().clear();
        RequestHeaders.getInstance().clearAuthorization();
        AccountStore.setTermsUpdatedAt(null);
        AccountStore.setCurrentSession(null);
        // Both unread counters go back to -1. One field can be assigned directly, while the other
        // is only reachable through reflection.
        AppBottomNavigationListener.unreadConversationCount = -1;
        setStatic(AppBottomNavigationListener.class, "unreadNotificationCount", -1);
        // Nulling each class's instance field leaves no object from this test reachable through
        // those fields in the next one.
        for (Class<?> singleton : new Class<?>[]{SocketClient.class, TokenStore.class, UserSession.class, SessionState.class,
                RequestHeaders.class, DeletedChats.class, PendingTarget.class})
            setStatic(singleton, "instance", null);
    }

    /**
     * Writes a static field whatever its access modifier. A misspelt name fails the teardown with
     * NoSuchFieldException.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, while the network answers. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 15 seconds of wall-clock time. Each round drains the main looper, checks
        // the condition, then sleeps 20 ms so network threads can deliver. Because the condition
        // runs right after idle, UI changes posted by callbacks are already visible to it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a silently shortened wait.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Taps a view; the clock moves on first, as the screens ignore taps within a second. */
    protected static void tap(View view) {
        // Advancing the clock by two seconds before every tap puts each one past the one-second
        // guard, so two taps in a row both count.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue("tap on a view that is not shown", view.isShown());
        view.performClick();
        // Idling afterwards runs what the click posted before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The screen the activity started last, or fails when it started none. */
    protected static Intent started(Activity activity, Class<? extends Activity> screen) {
        // The wait only peeks, leaving the queue unchanged. Only when its head names the requested
        // class is the intent taken off, so an earlier start of a different screen makes this wait
        // time out.
        waitFor(screen.getSimpleName() + " to be started", () -> peekStarted(activity, screen) != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent peekStarted(Activity activity, Class<? extends Activity> screen) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Intents without a component, i.e. implicit ones, never match.
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()) ? next : null;
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume and makes it visible; the extra
        // idle runs whatever those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Starts the app from the launcher. */
    protected static LoginActivity launch() {
        return open(LoginActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Signs a new user up through the sign-up form and returns the screen that opens next (the
     * main screen, or the terms when they changed).
     */
    protected Activity signUp(String nickname, int age) {
        LoginActivity login = launch();
        type(login, R.id.username, nickname);
        type(login, R.id.ageEdit, String.valueOf(age));
        ((android.widget.CheckBox) login.findViewById(R.id.agb_checkbox)).setChecked(true);
        tap(login.findViewById(R.id.login));
        // The next screen's class is not fixed, so the wait accepts any started intent and the
        // activity is built from the class that intent names.
        waitFor("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A component naming a missing class is reported as an assertion failure.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Registers the signed-up user's e-mail and password hash at the backend and in the app, as
     * a confirmed registration leaves them.
     */
    protected Backend.User register(Activity signedUp, String mail, String passwordHash) {
        // The backend record is found by the uid the app stored at sign-up. Backend and device are
        // then updated together, so later logins and screens agree on the same mail and hash.
        Backend.User user = backend.user(storedUid(signedUp));
        user.mail = mail;
        user.passwordHash = passwordHash;
        user.registered = true;
        AccountStore.saveCredentials(signedUp, mail, passwordHash);
        AccountStore.markConfirmed(signedUp);
        return user;
    }

    /** The uid of the signed-in user as the app stored it. */
    protected static String storedUid(Activity activity) {
        return com.taldavo.account.AccountStore.getStoredUserId(activity);
    }
}
