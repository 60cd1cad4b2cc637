package com.zenlenex.feconnect;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.zenlenex.feconnect.bt.activities.ConnectedToDeviceActivity;
import com.zenlenex.feconnect.bt.database.AppDatabaseHelper;
import com.zenlenex.feconnect.bt.database.InternalDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app when it runs under Robolectric: starts the activities the app
 * starts (keeping the back stack and handing results back), answers permission requests as a
 * user who grants them, runs the main looper, and reads the screen and taps on it as a user would.
 * The start and the tests drive the app through it.
 */
public class Host {

    /** An activity on the back stack, with the request code it was started for (-1: none). */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * Only an entry with a request code of 0 or more hands its result to the screen below when
         * it finishes.
         */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /**
     * The host built last; the next one closes its screens before starting.
     */
    private static Host previous;
    private final List<Entry> stack = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private final List<String> asked = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    private EditText typing;
    /**
     * When false, follow answers every permission request as denied and grants nothing.
     */
    public boolean grant = true;

    /**
     * A new host is a new process of the app: what the app keeps in static fields for the life
     * of its process starts again (Robolectric keeps app classes loaded from test to test).
     */
    public Host() throws Exception {
        // The previous process ends first: its screens close and its background work stops.
        if (previous != null) {
            // Closing the old screens runs the app's own teardown, which may throw; the new host
            // starts anyway.
            try {
                previous.finishAll();
            } catch (RuntimeException ignored) {
            }
            // Waits at most 100 × 100 ms = 10 s for the old process's timers and threads to end,
            // then goes on regardless.
            for (int i = 0; i < 100 && busy(); i++) {
                Thread.sleep(100);
            }
        }
        previous = this;
        // These first-run flags are set to true again for the new process.
        for (String name : new String[]{"bt.activities.SplashActivity.firstTime",
                "bt.activities.SplashActivity.firstTimePermission2", "bt.activities.BaseActivity.firstTime",
                "bt.activities.HomeActivity.firstTime", "bt.activities.ConnectionsActivity.firstTime",
                "bt.activities.BaseConnectionsActivity.firstTime"}) {
            setStatic(name, true);
        }
        // Dropping the singletons makes the new process build its own database helpers and
        // Bluetooth controllers.
        for (String name : new String[]{"bt.database.AppDatabaseHelper.mHelper",
                "bt.database.InternalDatabaseHelper.mHelper", "bt.bluetooth.api.BluetoothController.mInstance",
                "bt.bluetooth.api.BluetoothRequest.mInstance", "bt.bluetooth.api.FirmwareController.mInstance",
                "bt.bluetooth.encryption.EncryptionController.mInstance"}) {
            setStatic(name, null);
        }
        // The database helpers count their users; both counters restart at 0, the internal one at
        // the end.
        ReflectionHelpers.<AtomicInteger>getStaticField(AppDatabaseHelper.class, "usageCounter").set(0);
        // The product screen keeps its setup in statics, which a new process starts without.
        for (Field field : NPT_ProductActivity.class.getDeclaredFields()) {
            // Final statics are left as they are. The others get the type's default: null for
            // objects, false for booleans, 0f for floats, 0 for other primitives.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                Class<?> type = field.getType();
                ReflectionHelpers.setStaticField(field, !type.isPrimitive() ? null
                        : type == boolean.class ? (Object) false : type == float.class ? (Object) 0f : (Object) 0);
            }
        }
        // The phone has a back camera with a flash.
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Camera 0 is the back camera.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ReflectionHelpers.<AtomicInteger>getStaticField(InternalDatabaseHelper.class, "usageCounter").set(0);
    }

    private static void setStatic(String name, Object value) {
        // The name is a class and field under com.zenlenex.feconnect, split at the last dot:
        // "bt.database.AppDatabaseHelper.mHelper" names the field mHelper of
        // com.zenlenex.feconnect.bt.database.AppDatabaseHelper.
        int dot = name.lastIndexOf('.');
        try {
            ReflectionHelpers.setStaticField(Class.forName("com.zenlenex.feconnect." + name.substring(0, dot)),
                    name.substring(dot + 1), value);
        } catch (ClassNotFoundException e) {
            // A misspelled class name fails the host at construction.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone joins the Wi-Fi network of that name: its connection is now that Wi-Fi, and the
     * connection info reports the name in quotes, as Android does, and the phone's address on
     * that network: this machine's loopback address, where the drive stand-in reaches the phone.
     */
    public void joinWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the manifest's launcher activity, or the named one. */
    public Activity launch(String activityName) throws Exception {
        Intent intent;
        // With no name, the manifest's launcher intent is used.
        if (activityName == null || activityName.isEmpty()) {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        } else {
            // A name with a dot is taken as the full class name; a simple name is looked up.
            String name = activityName.contains(".") ? activityName : find(activityName);
            intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
        }
        start(intent, -1);
        settle();
        return top();
    }

    /**
     * The root package is tried first, then bt.activities; the first class that loads wins.
     */
    private static String find(String simpleName) {
        for (String pkg : new String[]{"com.zenlenex.feconnect.", "com.zenlenex.feconnect.bt.activities."}) {
            try {
                return Class.forName(pkg + simpleName).getName();
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new IllegalArgumentException("No activity " + simpleName);
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        boolean covers = !stack.isEmpty();
        // Only FLAG_ACTIVITY_CLEAR_TOP searches the stack, from the top down, so the nearest
        // screen of that class is the one cleared.
        for (int i = stack.size() - 1; i >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0; i--) {
            if (stack.get(i).controller.get().getClass() == type) {
                // Android ends that screen and those above it; a new one takes its place.
                while (stack.size() > i) {
                    close(stack.size() - 1);
                }
                // The screens left below were stopped when they were covered, so none needs
                // stopping again.
                covers = false;
                break;
            }
        }
        if (covers) {
            // The new screen covers the old one, which Android pauses and stops.
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        // setup() takes the new screen through create, start and resume and makes it visible.
        stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), requestCode));
    }

    /** Closes every screen of the app, as when the user leaves it and Android ends it. */
    public void finishAll() throws Exception {
        // Closing from the top down means only the resumed top screen is paused and stopped.
        while (!stack.isEmpty()) {
            close(stack.size() - 1);
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The intents the app sent outside itself (calls, mails, web pages, settings). */
    public List<Intent> outsideIntents() {
        // The live list, not a copy: it keeps growing as follow sees more intents.
        return outside;
    }

    /** The permissions the app asked for, in order. */
    public List<String> askedPermissions() {
        return asked;
    }

    /** Runs the looper and the app's background work until the screen stays the same. */
    public void settle() throws Exception {
        settle(60000);
    }

    public void settle(long maxMillis) throws Exception {
        // The deadline is in real time; the app's clock moves on separately, 100 ms a round.
        long end = System.currentTimeMillis() + maxMillis;
        String last = null;
        int stable = 0;
        int idle = 0;
        // Settled: the screen stayed the same for 2 s of the app's clock and for the last 1 s
        // nothing was under way (a timer due soon, the app's code or a Volley request running on
        // another thread), or the screen stayed the same for 8 s. A progress dialog is work under
        // way however long it shows (its thread takes what time this machine gives it).
        while (System.currentTimeMillis() < end
                && (dialog() instanceof ProgressDialog || (stable < 20 || idle < 10) && stable < 80)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            follow();
            draw();
            String now = screen();
            // Each round advances the app's clock by 100 ms, so 20 unchanged rounds are 2 s and 80
            // are 8 s.
            stable = now.equals(last) ? stable + 1 : 0;
            idle = busy() ? 0 : idle + 1;
            last = now;
        }
    }

    private static boolean busy() {
        // With no task queued the time reads 0. A task due within 15 s of the app's clock, or one
        // already overdue, counts as work under way.
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        if (next > 0 && next - SystemClock.uptimeMillis() < 15000) {
            return true;
        }
        // Any other thread with a frame in the app's classes or in Volley's BasicNetwork counts as
        // work under way. The calling thread is skipped because this class's own frames are always
        // on it.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.zenlenex.feconnect.")
                            || frame.getClassName().equals("com.android.volley.toolbox.BasicNetwork")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts the app and pairs with the Bluetooth device stand-in by its typed key, naming the
     * connection "Well pump", then waits for the device screen.
     */
    public void pair() throws Exception {
        launch(null);
        click("Sub-Monitor");
        click("+ New connection");
        click("Type in key");
        // Each done presses Done in the box just typed into.
        type("Key", Start.KEY);
        done();
        type("Connection name", "Well pump");
        done();
        // until gives up after a minute without failing, so pair can return before the device
        // screen shows.
        until(() -> top() instanceof ConnectedToDeviceActivity);
    }

    /** Lets the given time pass on the app's clock. */
    public void waitFor(long millis) throws Exception {
        waitFor(millis, false);
    }

    /**
     * Lets the given time pass on the app's clock and, with inRealTime, in real time too, for the
     * work the app runs on real threads (Bluetooth); else only about a twentieth of it passes.
     */
    public void waitFor(long millis, boolean inRealTime) throws Exception {
        long start = System.currentTimeMillis();
        // The clock moves in steps of 100 ms, so the time is rounded up: 250 passes as 300.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // In real time, each step sleeps until start + t + 100 ms of the wall clock, and at
            // least 5 ms. Otherwise 5 ms of every 100 pass, a twentieth.
            Thread.sleep(inRealTime ? Math.max(5, start + t + 100 - System.currentTimeMillis()) : 5);
            follow();
        }
        // The settle afterwards may move the app's clock on further.
        settle();
    }

    /**
     * Runs the app until the outcome shows, for up to a minute of real time: what the app's
     * background threads bring takes as long as the machine's speed makes it take.
     */
    public void until(BooleanSupplier outcome) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Each step ends in a settle, so a run can pass the minute. A timeout returns without
        // failing.
        while (!outcome.getAsBoolean() && System.currentTimeMillis() < end) {
            waitFor(100);
        }
    }

    /** The screen once it shows the text, as the app's background work brings it (see until). */
    public String showing(String text) throws Exception {
        until(() -> screen().contains(text));
        // The outcome is checked again because until returns silently on a timeout.
        if (!screen().contains(text)) {
            throw new AssertionError("No \"" + text + "\" in\n" + screen());
        }
        return screen();
    }

    /** Draws a frame of the top screen, as Android does; scrolling views move on only then. */
    private void draw() {
        View decor = top() == null ? null : top().getWindow().getDecorView();
        // Nothing is drawn until layout has given the window a size.
        if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Does what Android does after the app's last step: permissions, new and finished screens. */
    private void follow() throws Exception {
        Activity top = top();
        if (top == null) {
            return;
        }
        ShadowActivity shadow = shadowOf(top);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The shadow keeps returning the last request, so each one is answered only once, by
        // identity.
        if (request != null && request != answered) {
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                asked.add(request.requestedPermissions[i]);
                if (grant) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
                }
                results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            // The result goes straight to the activity with the same request code.
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            ComponentName component = started.intent.getComponent();
            // Screens of this app are started here. Other apps' screens, and intents with no
            // component, are recorded. Permission dialogs were answered above.
            if (component != null && component.getPackageName().equals(top.getPackageName())) {
                start(started.intent, started.requestCode);
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                // The user stays on the other app's screen; nothing comes back.
                outside.add(started.intent);
            }
        }
        // Walking from the top down keeps the indexes still to check valid as entries are removed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (activity.isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                close(i);
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller;
                    if (entry.requestCode >= 0) {
                        shadowOf(below.get()).callOnActivityResult(entry.requestCode,
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                    // As on Android, the result reaches the screen below before it restarts and
                    // resumes; it was stopped when it was covered.
                    below.restart().resume();
                }
            }
        }
    }

    /** Ends the activity at the index; only the top one is still started and resumed. */
    private void close(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index).controller;
        // After the removal, an index equal to the size means this was the top, the only screen
        // still started and resumed.
        if (index == stack.size()) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    /** The visible texts of the top screen and of a dialog over it, top to bottom. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        if (top == null) {
            return "(no screen)\n";
        }
        // Example: "== HomeActivity ==", then the texts, then "-- dialog --" and the dialog's
        // texts.
        out.append("== ").append(top.getClass().getSimpleName()).append(" ==\n");
        texts(top.getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog --\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it shows.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void texts(View view, StringBuilder out) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            if (view instanceof EditText) {
                // Edit boxes show as "<text>", or as "<hint>" while empty.
                out.append('<').append(text.isEmpty() && textView.getHint() != null ? textView.getHint() : text).append(">\n");
            } else if (view instanceof CompoundButton) {
                // Check boxes and switches show as "[x] label" or "[ ] label".
                out.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ").append(text).append('\n');
            } else if (!text.isEmpty()) {
                // Tappable text shows in brackets, e.g. "[Save]"; empty plain text is skipped.
                out.append(view.isClickable() ? "[" + text + "]" : text).append('\n');
            }
        } else if (view.isClickable() && view.getContentDescription() != null) {
            // A tappable view without text, such as an image button, shows by its content
            // description.
            out.append('[').append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Visible, and for a pager's page, the page on screen (what lies below counts: it scrolls). */
    private static boolean onScreen(View view) {
        if (view.getParent() instanceof ViewPager) {
            ViewPager pager = (ViewPager) view.getParent();
            // With a pager 1080 px wide scrolled to its second page (scrollX 1080), the first page
            // spans -1080 to 0 and is off screen.
            int left = view.getLeft() - pager.getScrollX();
            // Before layout the pager has no width, so every page counts.
            if (pager.getWidth() > 0 && (left >= pager.getWidth() || left + view.getWidth() <= 0)) {
                return false;
            }
        }
        return view.getVisibility() == View.VISIBLE;
    }

    /** Taps the visible view showing the text (a dialog's first), or a list row holding it. */
    public void click(String text) throws Exception {
        View view = null;
        Dialog dialog = dialog();
        if (dialog != null) {
            // A button before a title of the same text.
            view = find(dialog.getWindow().getDecorView(), text, true);
            if (view == null) {
                view = find(dialog.getWindow().getDecorView(), text);
            }
        }
        if (view == null) {
            view = find(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            view = scrollTo(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new IllegalArgumentException("Nothing shows \"" + text + "\" on\n" + screen());
        }
        // A label without taps of its own stands for the switch in its list row.
        View item = view.isClickable() ? view : toggleBeside(view);
        // The climb stops at the first tappable view, or at the list row, since list rows take
        // taps through their list.
        while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
            if (item.isClickable()) {
                break;
            }
            item = (View) item.getParent();
        }
        // A row of a list is tapped through the list, so the list's item click listener runs.
        if (!item.isClickable() && item.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            item.performClick();
        }
        settle();
    }

    /** The switch in the list row of a label (a tap on its label means the switch), or the label. */
    private static View toggleBeside(View label) {
        View row = label;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            // The search widens from the label outward and stays inside the row; the nearest
            // switch wins.
            for (View around = label; around != row.getParent(); around = (View) around.getParent()) {
                CompoundButton toggle = first(around, CompoundButton.class);
                if (toggle != null) {
                    return toggle;
                }
            }
        }
        return label;
    }

    /** Moves the slider in the row showing the text by steps (negative: left), as arrow keys do. */
    public void slide(String text, int steps) throws Exception {
        View root = top().getWindow().getDecorView();
        View label = find(root, text);
        if (label == null) {
            label = scrollTo(root, text);
        }
        SeekBar bar = null;
        // The nearest slider inside the label's ancestors, searched from the label up.
        for (View around = label; bar == null && around != null; around = (View) around.getParent()) {
            bar = first(around, SeekBar.class);
        }
        int key = steps < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        for (int i = 0; i < Math.abs(steps); i++) {
            // Each key press moves the bar by its key increment.
            bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        settle();
    }

    /**
     * Types into the edit box showing the text or hint, or the one after the label showing it
     * (lists are scrolled to find it), or the first one on the screen; the box takes the focus
     * first, as when the user taps it.
     */
    public void type(String into, String text) throws Exception {
        View root = top().getWindow().getDecorView();
        View view = into == null ? null : find(root, into);
        if (view == null && into != null) {
            view = scrollTo(root, into);
        }
        // A label stands for the first shown edit box after it.
        if (view != null && !(view instanceof EditText)) {
            view = after(view, EditText.class);
        }
        if (view == null) {
            view = first(root, EditText.class);
        }
        view.requestFocus();
        // Remembered so that done presses Done in this box.
        typing = (EditText) view;
        typing.setText(text);
        settle();
    }

    /** Taps the switch or check box that follows the label on the screen. */
    public void toggle(String label) throws Exception {
        after(label(label), CompoundButton.class).performClick();
        settle();
    }

    /**
     * Drags the slider that follows the label on the screen, watching the value shown between
     * them, until that value reads the text.
     */
    public void slide(String label, String value) throws Exception {
        View from = label(label);
        SeekBar bar = after(from, SeekBar.class);
        TextView shown = after(from, TextView.class);
        float wanted = number(value);
        long time = SystemClock.uptimeMillis();
        // Touches down at the left end, then searches the bar's width by halves. The shown value
        // must rise from left to right. With a width of 400, the first move is to x 200; a low
        // value moves the search to 201–400, next x 300.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f, 0));
        int low = 0;
        int high = bar.getWidth();
        int x = high / 2;
        while (low <= high) {
            x = (low + high) / 2;
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, MotionEvent.ACTION_MOVE, x, bar.getHeight() / 2f, 0));
            float now = number(shown.getText().toString());
            // The shown value must equal the wanted one exactly once both are parsed.
            if (now == wanted) {
                break;
            } else if (now < wanted) {
                low = x + 1;
            } else {
                high = x - 1;
            }
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        settle();
        // No pixel of the bar gives that value.
        if (number(shown.getText().toString()) != wanted) {
            throw new IllegalArgumentException("The slider under \"" + label + "\" stops at " + shown.getText());
        }
    }

    private static float number(String text) {
        // Everything but digits, dots and minus signs is dropped: "12.5 psi" reads 12.5, "-3 °F"
        // reads -3. Digits in a label join in: "Level 2: 12.5" reads 212.5.
        return Float.parseFloat(text.replaceAll("[^0-9.-]", ""));
    }

    /** The view showing the text, scrolling the lists to it as click does. */
    private View label(String text) {
        View view = find(top().getWindow().getDecorView(), text);
        if (view == null) {
            view = scrollTo(top().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new IllegalArgumentException("Nothing shows \"" + text + "\" on\n" + screen());
        }
        return view;
    }

    /** The first shown view of the type after the given one, top to bottom (null: none). */
    private <T extends View> T after(View label, Class<T> type) {
        List<View> views = new ArrayList<>();
        inOrder(top().getWindow().getDecorView(), views);
        // A label not on the screen gives an index of -1, so i starts at 0 and the loop ends at
        // once with null.
        for (int i = views.indexOf(label) + 1; i > 0 && i < views.size(); i++) {
            if (type.isInstance(views.get(i)) && views.get(i).isShown()) {
                return type.cast(views.get(i));
            }
        }
        return null;
    }

    private static void inOrder(View view, List<View> out) {
        // Parents come before children, so "after" means later in the view tree from top to
        // bottom.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                inOrder(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Presses the keyboard's Done key in the edit box last typed into, the focused one, or the
     * first one on the screen.
     */
    public void done() throws Exception {
        View focused = top().getCurrentFocus();
        // The box last typed into, if it still shows; then the focused box; then the first one.
        EditText edit = typing != null && typing.isShown() ? typing
                : focused instanceof EditText ? (EditText) focused : first(top().getWindow().getDecorView(), EditText.class);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
    }

    /** Holds a QR code with the text before the camera of a scan screen: its decoder reports it. */
    public void scan(String text) throws Exception {
        BarcodeView camera = first(top().getWindow().getDecorView(), BarcodeView.class);
        // BarcodeView's private result handler is read so the result arrives just as the decoder
        // delivers it.
        Handler decoded = ReflectionHelpers.getField(camera, "resultHandler");
        // The result carries no raw bytes and no corner points.
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        decoded.obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
        settle();
    }

    /** Swipes up over the list on the screen, as a user does to scroll it down by a screen. */
    public void scroll() throws Exception {
        View list = list(top().getWindow().getDecorView());
        if (list == null) {
            throw new IllegalArgumentException("No list on the screen");
        }
        Rect area = new Rect();
        list.getGlobalVisibleRect(area);
        long down = SystemClock.uptimeMillis();
        float x = area.exactCenterX();
        // The swipe starts 2 px above the list's bottom and rises by its height less 4 px in ten
        // 50 ms moves. A list showing from 200 to 1200 is swiped from 1198 to 202.
        float from = area.bottom - 2;
        float by = area.height() - 4;
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down + step * 50, MotionEvent.ACTION_MOVE,
                    x, from - by * step / 10, 0));
        }
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, x, from - by, 0));
        settle();
    }

    /** The list showing on the screen (a pager's other pages are off it). */
    private static View list(View view) {
        // A view with no visible area, like a page of a pager off the screen, is passed over.
        if (view instanceof AbsListView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user leaves the app and comes back: Android stops the screen on top and starts it again. */
    public void leaveAndReturn() throws Exception {
        // Only the top screen goes through the cycle; those below stay stopped.
        stack.get(stack.size() - 1).controller.pause().stop().restart().start().resume();
        settle();
    }

    public void back() throws Exception {
        Dialog dialog = dialog();
        if (dialog != null) {
            // Back on a dialog cancels it, so its cancel listener runs.
            dialog.cancel();
        } else {
            Activity top = top();
            top.onBackPressed();
            // Android's Back ends the screen through its finish(), which the app may extend;
            // Robolectric's marks it finished directly, so the app's finish() runs here.
            if (top.isFinishing()) {
                // A second finish() while already finishing keeps the screen finished.
                top.finish();
            }
        }
        settle();
    }

    /** Scrolls the lists on the screen, as a user looking for the text does, until it shows. */
    private View scrollTo(View root, String text) {
        List<AbsListView> lists = new ArrayList<>();
        lists(root, lists);
        for (AbsListView list : lists) {
            for (int position = 0; position < list.getCount(); position++) {
                // Each row is selected and the looper run for 100 ms so the list lays it out
                // before the search.
                list.setSelection(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                View found = find(list, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void lists(View view, List<AbsListView> out) {
        // Only lists that are shown are scrolled, in tree order.
        if (view.isShown() && view instanceof AbsListView) {
            out.add((AbsListView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        return find(view, text, false);
    }

    /** The view showing the text; with tappable, only one that takes taps itself. */
    private static View find(View view, String text, boolean tappable) {
        if (!onScreen(view)) {
            return null;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Text is trimmed before comparing, hints are not. A hint match counts even when only
            // tappable views are wanted.
            if ((!tappable || view.isClickable()) && textView.getText().toString().trim().equals(text)
                    || (textView.getHint() != null && textView.getHint().toString().equals(text))) {
                return view;
            }
        } else if (view.isClickable() && text.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, tappable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Depth first: the first shown view of the type, parents before children.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = first(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
