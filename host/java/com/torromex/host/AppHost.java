package com.torromex.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host under Robolectric: it plays the part of the Android system for the game. It
 * builds the launcher activity, builds every activity and service the app starts, keeps the
 * back stack, and runs the main looper in step with real time so that threads, network answers
 * and animations move on.
 */
public class AppHost {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** The start id last given to each service, counting up from 1. */
    private final Map<Class<?>, Integer> lastStartIds = new HashMap<>();
    private int nextStartId;
    /** Activities started for a result that no activity of the app has taken yet. */
    private final List<IntentForResult> forResult = new ArrayList<>();
    /** For each activity started for a result: who asked, and with which request. */
    private final Map<Activity, Caller> callers = new HashMap<>();
    private long lastPump = System.currentTimeMillis();
    /**
     * Each step's frame is drawn here, into a bitmap made again only when a window does not fit
     * it; what it shows is never read.
     */
    private final Canvas frame = new Canvas();

    public AppHost() {
        // Frames come at the rate of a screen and only as the host moves the clock on, so that
        // an animation that restarts itself does not keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // View animations run in the frames that the host draws, as on Android; Robolectric's own
        // runner would end them without telling the view.
        ShadowView.setUseRealViewAnimations(true);
        // Every sound plays as a minute-long track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    public Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Builds the activity that the manifest names as the launcher. */
    public Activity launch() {
        Intent intent = application().getPackageManager()
                .getLaunchIntentForPackage(application().getPackageName());
        start(intent);
        pump(0);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the app for the given time, both real and on the app's clock, which falls behind when
     * steps are slow.
     */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        long appEnd = SystemClock.uptimeMillis() + millis;
        do {
            step();
        } while (!passed(end, appEnd) && sleep());
    }

    /** Runs the app until the condition holds or the time is up; returns the condition. */
    public boolean pumpUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        long appEnd = SystemClock.uptimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) return true;
            if (passed(end, appEnd)) return false;
            sleep();
        }
    }

    private static boolean passed(long end, long appEnd) {
        return System.currentTimeMillis() >= end && SystemClock.uptimeMillis() >= appEnd;
    }

    /** Waits until an activity of the given class is in front. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> type, long millis) {
        pumpUntil(() -> type.isInstance(current()), millis);
        Activity activity = current();
        return type.isInstance(activity) ? (T) activity : null;
    }

    /** Clicks a view the way a finger does and lets the app react. */
    public void click(View view) {
        view.performClick();
        step();
    }

    /** A finger touching the view at its centre and lifting again. */
    public void touch(View view) {
        long time = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        step();
    }

    /** The home key: the activity in front goes to the background. */
    public void leave() {
        stack.get(stack.size() - 1).pause().stop();
        step();
    }

    /** Back to the app from the recent list: the activity in front comes back. */
    public void comeBack() {
        stack.get(stack.size() - 1).restart().start().resume();
        step();
    }

    /**
     * Takes the next activity that the app started for a result and that the app itself does
     * not hold (another app's screen), or null.
     */
    public IntentForResult nextForResult() {
        step();
        return forResult.isEmpty() ? null : forResult.remove(0);
    }

    /** Answers a request for a result, as the other app's screen does when it closes. */
    public void result(IntentForResult request, int resultCode, Intent data) {
        shadowOf(current()).receiveResult(request.intent, resultCode, data);
        step();
    }

    /** The back key on the activity in front. */
    public void back() {
        Activity activity = current();
        if (activity != null) activity.onBackPressed();
        step();
    }

    private boolean sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    private void step() {
        long now = System.currentTimeMillis();
        // At least one frame a step, so that views are laid out after every action, and at most a
        // fifth of a second, so that a slow step does not make the next longer.
        long elapsed = Math.min(200, Math.max(16, now - lastPump));
        lastPump = now;
        shadowOf(Looper.getMainLooper()).idleFor(elapsed, java.util.concurrent.TimeUnit.MILLISECONDS);
        draw();
        boolean changed = true;
        while (changed) {
            changed = startServices() | startActivities() | removeFinished();
            idleServices();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Draws the screen in front as the display's frame does: the front activity's window and the
     * windows above it (dialogs), at the frame's time, so that views that move on in their draw
     * pass (scrolls, view animations) do.
     */
    private void draw() {
        if (current() == null) return;
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(current().getWindowManager())).getViews();
        int front = Math.max(0, windows.indexOf(current().getWindow().getDecorView()));
        for (View root : windows.subList(front, windows.size())) {
            Object window = ReflectionHelpers.getField(root, "mAttachInfo");
            if (window == null) continue;
            ReflectionHelpers.setField(window, "mDrawingTime", SystemClock.uptimeMillis());
            // Each window is drawn at its own size, as the display does: under native graphics a
            // clip is rounded to whole pixels, and a view left out of the frame never starts its
            // animation.
            if (root.getWidth() > frame.getWidth() || root.getHeight() > frame.getHeight()) {
                frame.setBitmap(Bitmap.createBitmap(Math.max(root.getWidth(), frame.getWidth()),
                        Math.max(root.getHeight(), frame.getHeight()), Bitmap.Config.ARGB_8888));
            }
            root.draw(frame);
        }
        // Legacy graphics keep a record of what is drawn; it would grow with every frame.
        if (!ShadowView.useRealGraphics()) shadowOf(frame).resetCanvasHistory();
    }

    private boolean startServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(application()).getNextStartedService()) != null) {
            Class<?> type = classOf(intent);
            if (type == null) continue;
            ServiceController<? extends Service> controller = services.get(type);
            if (controller != null && stoppedBySelf(controller.get(), lastStartIds.get(type))) {
                controller.destroy();
                controller = null;
            }
            if (controller == null) {
                controller = buildService(type, intent);
                services.put(type, controller);
            }
            lastStartIds.put(type, ++nextStartId);
            controller.withIntent(intent).startCommand(0, nextStartId);
            any = true;
        }
        return any;
    }

    /** Lets each running IntentService handle what it has been sent before the main looper runs. */
    private void idleServices() {
        for (ServiceController<? extends Service> controller : services.values()) {
            if (!(controller.get() instanceof android.app.IntentService)) continue;
            Looper looper = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
            if (looper != null && looper.getThread().isAlive()) shadowOf(looper).idle();
        }
    }

    /**
     * As on Android, stopSelf(startId) stops a service only when startId is the latest it was
     * given; an IntentService with intents still queued keeps running. Its worker thread calls
     * stopSelf, so the flag is read before the id, and an id from before the latest start never stops it.
     */
    private static boolean stoppedBySelf(Service service, int lastStartId) {
        return shadowOf(service).isStoppedBySelf() && (shadowOf(service).getStopSelfId() <= 0
                || shadowOf(service).getStopSelfId() == lastStartId);
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> buildService(Class<?> type, Intent intent) {
        return Robolectric.buildService((Class<Service>) type, intent).create();
    }

    private boolean startActivities() {
        boolean any = false;
        Intent intent;
        Activity caller = current();
        if (caller != null) {
            // Robolectric lists here, with its request code, a screen started with
            // startIntentSenderForResult too.
            IntentForResult request;
            while ((request = shadowOf(caller).getNextStartedActivityForResult()) != null) {
                forResult.add(request);
            }
        }
        while ((intent = shadowOf(application()).getNextStartedActivity()) != null) {
            IntentForResult request = null;
            for (IntentForResult r : forResult) {
                if (r.intent.filterEquals(intent)) request = r;
            }
            Activity started = start(intent);
            if (started != null && request != null) {
                forResult.remove(request);
                callers.put(started, new Caller(caller, request));
            }
            any = true;
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        Class<?> type = classOf(intent);
        if (type == null || !Activity.class.isAssignableFrom(type)) return null;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                if (type.isInstance(c.get())) {
                    for (ActivityController<? extends Activity> above : stack.subList(stack.indexOf(c), stack.size())) {
                        above.get().finish();
                    }
                    break;
                }
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            // The activity in front pauses before the next starts, even when it is finishing.
            below.pause();
            if (!below.get().isFinishing()) below.stop();
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<Activity>) type, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    private boolean removeFinished() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean top = i == stack.size() - 1;
            if (top) c.pause();
            c.stop().destroy();
            stack.remove(i);
            Caller caller = callers.remove(c.get());
            if (caller != null) {
                shadowOf(caller.activity).receiveResult(caller.request.intent,
                        shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
            }
            if (top && !stack.isEmpty() && i == stack.size()) {
                stack.get(i - 1).restart().start().resume();
            }
            any = true;
        }
        return any;
    }

    private Class<?> classOf(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(application().getPackageManager());
        }
        if (component == null) {
            // A service started by its action, as Play services starts the app's listener.
            ResolveInfo service = application().getPackageManager().resolveService(intent, 0);
            if (service != null) component = new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name);
        }
        if (component == null) return null;
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The texts of the visible text views on the screen in front, top to bottom. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Activity activity = current();
        if (activity != null) collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the screen in front into a PNG file. */
    public File screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static class Caller {
        final Activity activity;
        final IntentForResult request;

        Caller(Activity activity, IntentForResult request) {
            this.activity = activity;
            this.request = request;
        }
    }
}
