package com.pelnovel.pricelessbook;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric the way a user and the system do: starts the screens that the app starts,
 * lets its background work and timers run, grants the permissions it asks for, reads what shows, types and
 * clicks. Every request of the app goes to the stand-in server through the proxy settings. A JUnit rule: the server
 * runs for each test.
 */
public class AppDriver extends ExternalResource {

    public final StubServer server = new StubServer();
    public Activity current;
    /** The screens under the current one, the newest last. */
    public final List<Activity> stack = new ArrayList<>();
    private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    @Override
    protected void before() throws Exception {
        server.start();
    }

    /** Stops the server and resets what a test may have set on the stand-ins: the position, the camera picture, Alipay paid. */
    @Override
    protected void after() {
        server.stop();
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
        System.clearProperty("stub.camera.image");
        com.alipay.sdk.app.PaidForTests.set(false);
    }

    /** The position that the location stand-in reports from now on. */
    public void at(double lat, double lng) {
        System.setProperty("stub.location.lat", String.valueOf(lat));
        System.setProperty("stub.location.lng", String.valueOf(lng));
    }

    public Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher screen as the system does. */
    public Activity launch(Class<? extends Activity> launcher) {
        current = remember(Robolectric.buildActivity(launcher).setup());
        return current;
    }

    /** Runs the main looper, its clock and the background tasks until the condition holds; fails after 20 s. */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the screen shows " + current + ": " + texts());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until some visible text of the screen or of its dialog contains the given text. */
    public void waitForText(String text) {
        waitUntil(() -> texts().contains(text));
    }

    /** Waits until the app starts another screen, then shows it as the system would. */
    public Activity follow() {
        Intent[] next = new Intent[1];
        // A permission request shows as a started intent of the system's permission screen: passed over.
        waitUntil(() -> (next[0] = shadowOf(application()).getNextStartedActivity()) != null && next[0].getComponent() != null);
        try {
            Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(current);
            current = remember(Robolectric.buildActivity(type, next[0]).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return current;
    }

    /** Waits until the current screen asks for permissions, grants them and tells it so. */
    public void grantRequestedPermissions() {
        answerRequestedPermissions(PackageManager.PERMISSION_GRANTED);
    }

    /** Waits until the current screen asks for permissions and tells it the user's answer (granted or denied) to all. */
    public void answerRequestedPermissions(int answer) {
        waitUntil(() -> shadowOf(current).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(application()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, answer);
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The dialog that shows, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible texts of the current screen and of its open dialog, in layout order. */
    public String texts() {
        List<String> texts = new ArrayList<>();
        if (current != null) {
            collect(current.getWindow().getDecorView(), texts);
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The view with the id on the current screen, or in its dialog. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        Dialog dialog = dialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        if (view == null) {
            view = current.findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + current.getResources().getResourceName(id) + " on " + current);
        }
        return (V) view;
    }

    public void click(int id) {
        View view = view(id);
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a click on " + current.getResources().getResourceName(id));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void type(int id, String text) {
        View edit = view(id);
        if (edit instanceof com.rey.material.widget.EditText) {
            ((com.rey.material.widget.EditText) edit).setText(text);
        } else {
            ((EditText) edit).setText(text);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The current screen has finished: shows the one under it again, handing it the result the way the system
     * does when it was started for one.
     */
    public Activity back() {
        Activity finished = current;
        current = stack.remove(stack.size() - 1);
        org.robolectric.android.controller.ActivityController<? extends Activity> under = controllers.get(current);
        org.robolectric.android.controller.ActivityController<? extends Activity> gone = controllers.remove(finished);
        if (gone != null) {
            gone.pause();
        }
        if (under != null) {
            under.pause().stop();
        }
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(current).getNextStartedActivityForResult();
        if (request != null && shadowOf(finished).getResultIntent() != null || shadowOf(finished).getResultCode() != 0) {
            shadowOf(current).receiveResult(request != null ? request.intent : finished.getIntent(),
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        if (under != null) {
            under.restart().resume();
        }
        if (gone != null) {
            gone.stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /** The text of the last toast the app showed (its banner text for the app's own top/bottom toasts). */
    public String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            List<String> texts = new ArrayList<>();
            collect(toast.getView(), texts);
            return String.join(" | ", texts);
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with the given text shows. */
    public void waitForToast(String text) {
        waitUntil(() -> toast() != null && toast().contains(text));
    }

    /**
     * Calls an action of the server over HTTP, as another copy of the app would (for data a test sets up
     * through the server's actions): POST www.server.example/DriftBookApp/action.do with the form fields.
     */
    public org.json.JSONObject post(String action, Object... namesAndValues) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                "http://www.server.example:80/DriftBookApp/" + action + ".do?clientVersion=1.1.1&clientType=android").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(java.net.URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), "UTF-8"));
        }
        connection.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = connection.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** The credential the app sends for a typed password. */
    public static String credential(String password) {
        return com.pelnovel.pricelessbook.util.UtilSecurity.getMD5(new com.pelnovel.pricelessbook.util.UtilSecurity().encode(password));
    }

    /** Registers a user through the server's actions (code by SMS, then register), as the sign-up screens do. */
    public void register(String phone, String password) throws Exception {
        post("register/getVerificationCode", "userPhone", phone);
        org.json.JSONObject reply = post("register/register", "userPhone", phone, "code", server.store.codes.get(phone),
                "password", credential(password));
        if (!reply.getBoolean("success")) {
            throw new AssertionError(reply);
        }
    }

    /**
     * Starts the app as a user who accepted the terms and granted the permissions on an earlier launch, and signs
     * in on the sign-in screen with the phone and password; returns the main screen.
     */
    public Activity signIn(String phone, String password) throws Exception {
        openSignIn();
        type(R.id.id_1, phone);
        type(R.id.id_2, password);
        click(R.id.id_4);
        return follow();
    }

    /** Starts the app as a user who accepted the terms and granted the permissions earlier; returns the sign-in screen. */
    public Activity openSignIn() throws Exception {
        new com.pelnovel.pricelessbook.util.MyUtilUseShareProperty(application()).setPrivateService();
        shadowOf(application()).grantPermissions(application().getPackageManager().getPackageInfo(
                application().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        launch(com.pelnovel.pricelessbook.activity.ActivityInitializing.class);
        return follow();
    }

    /** Runs the looper until the app's background tasks are done and what they posted has run. */
    public void settle() {
        java.util.concurrent.ThreadPoolExecutor tasks =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // a task handed to a new pool thread is not counted active until that thread runs it: the quiet must hold
        // on two looks 50 ms apart
        BooleanSupplier quiet = () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle();
        do {
            waitUntil(quiet);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!quiet.getAsBoolean());
    }

    /**
     * Taps the visible text (on the open menu, the dialog or else the screen): the nearest view holding it that takes
     * clicks, or the list row holding it; where it shows twice, the first one in layout order. Waits for the text
     * to show first.
     */
    public void clickText(String text) {
        View[] found = new View[1];
        waitUntil(() -> (found[0] = findTarget(text)) != null);
        View view = found[0];
        while (view != null && !view.isClickable() && !view.hasOnClickListeners()
                && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows " + text + ": " + texts());
        }
        if (view.isClickable() || view.hasOnClickListeners()) {
            view.performClick();
        } else {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible view under the view (or itself) that shows just the text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Signs the user in through the server's action, as another copy of the app would; returns the token. */
    public String token(String phone, String password) throws Exception {
        return post("login/loginToPassWord", "userPhone", phone, "password", credential(password))
                .getJSONObject("data").getString("token");
    }

    private Activity remember(org.robolectric.android.controller.ActivityController<? extends Activity> controller) {
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** From the main screen, signs out through 我的 → 设置 → 退出登录; the app is left closed, to be started again. */
    public void signOut() {
        tab("我的");
        clickText("设置");
        follow();
        clickText("退出登录");
        waitUntil(() -> current.isFinishing());
        while (shadowOf(application()).getNextStartedActivity() != null) {
            // the start screen that the sign-out opens: the next launch() shows it
        }
        stack.clear();
    }

    /** Presses back, as the user does, until the screen of the class shows. */
    public void backTo(Class<? extends Activity> screen) {
        while (!screen.isInstance(current)) {
            if (!current.isFinishing()) {
                current.onBackPressed();
            }
            back();
        }
    }

    /**
     * The screen outside the app that the current screen started for a result (a picker, the camera, the crop)
     * answers, with the lifecycle the system runs around it: the current screen is paused and stopped, gets the
     * result, then restarts and resumes.
     */
    public void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(current).getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError(current + " asked for no result");
        }
        controllers.get(current).pause().stop();
        shadowOf(current).receiveResult(request.intent, resultCode, data);
        controllers.get(current).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The current screen comes to the front again (after a screen over it closed), as the system resumes it. */
    public void resumed() {
        controllers.get(current).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item at the position of the list or grid with the id. */
    public void clickItem(int id, int position) {
        android.widget.AdapterView<?> list = view(id);
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user leaves the app and comes back to the current screen: it pauses and stops, then restarts and resumes. */
    public void leaveAndReturn() {
        controllers.get(current).pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible view of the open menu, the dialog or else the screen that shows the text, or null. */
    private View findTarget(String text) {
        android.widget.PopupWindow popup = shadowOf(application()).getLatestPopupWindow();
        return find(popup != null && popup.isShowing() ? popup.getContentView() : dialog() != null
                ? dialog().getWindow().getDecorView() : current.getWindow().getDecorView(), text);
    }

    /** Taps the tab of the main screen's tab bar with the name (周边, 书房, 消息, 我的). */
    public void tab(String name) {
        waitUntil(() -> current.findViewById(R.id.id_tabs) != null);
        View tab = find(current.findViewById(R.id.id_tabs), name);
        while (!tab.isClickable() && !tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system destroys the current screen (the user left the app and it was reclaimed); its timers run on. */
    public void destroy() {
        controllers.remove(current).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
