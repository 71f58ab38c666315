package device;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.SpannedString;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Device stand-in: a phone with an 800x480 landscape screen that runs the app under Robolectric.
 * It starts the manifest's launcher activity, then reads commands from standard input until end
 * of input or "quit":
 * <pre>
 *   tap X Y            touch the screen at X,Y (pixels)
 *   key CODE           press and release an Android key code (4 BACK, 19-23 d-pad, 7-16 digits)
 *   click ID-NAME      click the view with that id (android ids too: button1 is a dialog's YES),
 *                      or with that number (an id the app set in code)
 *   type ID-NAME TEXT  type TEXT in that text field, as its input type allows
 *   sms FROM TEXT      an SMS arrives from FROM
 *   wait MS            let MS milliseconds pass
 *   shot FILE.png      save the screen
 *   dump               print the current activity and the texts and buttons shown
 * </pre>
 * Meanwhile it runs the main looper and refreshes the screen, creates each activity the app
 * starts and hands its result back to the caller, and reports each SMS the app sends as sent
 * (as not sent when the system property device.radio is "off").
 * The operator's server is not here: no reply ever comes from it. The SIM's country is the
 * system property device.sim (none by default), the system language device.locale (e.g. es).
 * With device.data=DIR the app's stored data (its data folder: shared preferences, files) is
 * read from DIR at the start, when DIR exists, and written back to DIR at the end of the run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowFinishActivity.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    private static final int FRAME_MS = 33;

    /** The activities shown, the top one last. */
    private final List<Shown> stack = new ArrayList<>();
    private final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
    private Bitmap screen;
    /** When the main looper's clock was last brought up to real time. */
    private long clock = System.currentTimeMillis();

    private static class Shown {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Shown caller;
        int requestCode = -1;
        boolean started;
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure f : result.getFailures()) {
            System.out.println("device: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        }
        System.out.flush();
        // the app's own timer threads would keep the process alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.setSecurityManager(new ExitCatcher());
        // No synthesizer here tells a track's length: each plays ten minutes (a short one,
        // looping, would make Robolectric's player spin when the clock catches up a slow frame).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Context app = RuntimeEnvironment.getApplication();
        String locale = System.getProperty("device.locale", "");
        if (!locale.isEmpty()) {
            RuntimeEnvironment.setQualifiers("+" + locale);
        }
        String sim = System.getProperty("device.sim", "");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(sim);
        String data = System.getProperty("device.data", "");
        if (!data.isEmpty() && Files.isDirectory(Paths.get(data))) {
            copy(Paths.get(data), app.getDataDir().toPath());
        }

        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.put(line);
                }
            } catch (Exception e) {
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            start(launch, null, -1);
            while (!stack.isEmpty()) {
                String line = input.poll(FRAME_MS, TimeUnit.MILLISECONDS);
                if (line == null) {
                    frame();
                    continue;
                }
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.equals("quit")) {
                    break;
                }
                System.out.println("> " + line);
                command(line);
                frame();
            }
        } catch (Throwable t) {
            Throwable e = t;
            while (e != null && !(e instanceof AppExit)) {
                e = e.getCause();
            }
            if (e == null) {
                throw t;
            }
            System.out.println("the app ended (exit " + ((AppExit) e).status + ")");
        } finally {
            System.setSecurityManager(null);
            if (!data.isEmpty()) {
                // DIR becomes a copy of the app's data folder
                Path dir = Paths.get(data);
                if (Files.exists(dir)) {
                    try (Stream<Path> old = Files.walk(dir)) {
                        old.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(dir)).forEach(f -> f.toFile().delete());
                    }
                }
                copy(app.getDataDir().toPath(), dir);
            }
        }
        if (stack.isEmpty()) {
            System.out.println("the app has no activity left");
        }
    }

    /** Copies the folder tree from into to, replacing files of the same name. */
    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private void command(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        Activity top = top().activity;
        switch (w[0]) {
            case "tap":
                tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                break;
            case "key": {
                int code = Integer.parseInt(w[1]);
                View target = window();
                Activity owner = dialog() == null ? top : null;
                for (int action = KeyEvent.ACTION_DOWN; action <= KeyEvent.ACTION_UP; action++) {
                    KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0);
                    if (owner != null) {
                        owner.dispatchKeyEvent(event);
                    } else {
                        target.dispatchKeyEvent(event);
                    }
                    settle();
                }
                break;
            }
            case "click": {
                View v = find(w[1]);
                if (v == null) {
                    System.out.println("no view " + w[1] + " is shown");
                } else {
                    v.performClick();
                }
                break;
            }
            case "type": {
                View v = find(w[1]);
                if (v instanceof EditText) {
                    CharSequence text = w.length > 2 ? w[2] : "";
                    // the keyboard keeps to the field's input type (digits only in a number field)
                    KeyListener keys = ((EditText) v).getKeyListener();
                    CharSequence kept = keys instanceof InputFilter ? ((InputFilter) keys).filter(text, 0, text.length(), new SpannedString(""), 0, 0) : null;
                    ((EditText) v).setText(kept != null ? kept : text);
                } else {
                    System.out.println("no text field " + w[1] + " is shown");
                }
                break;
            }
            case "sms":
                receiveSms(w[1], w.length > 2 ? w[2] : "");
                break;
            case "wait":
                long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                while (System.currentTimeMillis() < end) {
                    frame();
                    Thread.sleep(Math.max(1, Math.min(FRAME_MS, end - System.currentTimeMillis())));
                }
                break;
            case "shot":
                draw();
                try (FileOutputStream out = new FileOutputStream(w[1])) {
                    screen.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + w[1]);
                break;
            case "dump":
                dump();
                break;
            default:
                System.out.println("unknown command: " + w[0]);
        }
        settle();
    }

    /** One display refresh: run what is due on the main looper, then draw the screen. */
    private void frame() throws Exception {
        settle();
        if (!stack.isEmpty()) {
            draw();
        }
    }

    /** Runs the main looper up to now and does the system's part for what the app asked. */
    private void settle() throws Exception {
        // the looper's clock follows real time
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - clock)));
        clock = now;
        for (boolean changed = true; changed; ) {
            changed = false;
            // Robolectric keeps one list for all activities: the one in front asked.
            ShadowActivity.IntentForResult started = stack.isEmpty() ? null : shadowOf(top().activity).getNextStartedActivityForResult();
            if (started != null) {
                start(started.intent, top(), started.requestCode);
                changed = true;
            }
            for (Shown s : new ArrayList<>(stack)) {
                Integer code;
                while ((code = ShadowFinishActivity.takeFinishRequest(s.activity)) != null) {
                    for (Shown child : stack) {
                        if (child.caller == s && child.requestCode == code) {
                            child.activity.finish();
                        }
                    }
                }
            }
            for (Shown s : new ArrayList<>(stack)) {
                if (s.activity.isFinishing()) {
                    finish(s);
                    changed = true;
                }
            }
            changed |= sendSms();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void start(Intent intent, Shown caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        Class<? extends Activity> type = null;
        try {
            type = component == null ? null : Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
        }
        if (type == null) {
            System.out.println("started " + intent + ": no such activity on this device"
                    + (intent.getData() != null ? " (the link was " + intent.getData() + ")" : ""));
            return;
        }
        System.out.println("activity " + type.getSimpleName() + " started");
        Shown below = stack.isEmpty() ? null : top();
        if (below != null && below.started) {
            below.controller.pause();
        }
        Shown s = new Shown();
        s.caller = caller;
        s.requestCode = requestCode;
        s.controller = Robolectric.buildActivity(type, intent);
        s.activity = s.controller.get();
        stack.add(s);
        s.controller.create();
        // an activity that finishes in onCreate is neither started nor resumed
        if (!s.activity.isFinishing()) {
            s.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            s.started = true;
        }
        if (below != null && below.started) {
            below.controller.stop();
        }
    }

    private void finish(Shown s) {
        boolean wasTop = s == top();
        stack.remove(s);
        if (s.started && wasTop) {
            s.controller.pause();
        }
        if (s.started) {
            s.controller.stop();
        }
        s.controller.destroy();
        System.out.println("activity " + s.activity.getClass().getSimpleName() + " finished");
        Shown now = stack.isEmpty() ? null : top();
        if (wasTop && now != null && now.started) {
            now.controller.restart();
        }
        if (s.caller != null && s.requestCode >= 0 && stack.contains(s.caller)) {
            ShadowActivity shadow = shadowOf(s.activity);
            shadowOf(s.caller.activity).callOnActivityResult(s.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && now != null && now.started && !now.activity.isFinishing()) {
            now.controller.resume().visible().topActivityResumed(true);
        }
    }

    /** The radio: each SMS the app hands over is sent, and the app is told so. */
    private boolean sendSms() throws Exception {
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams sms = radio.getLastSentTextMessageParams();
        if (sms == null) {
            return false;
        }
        radio.clearLastSentTextMessageParams();
        boolean off = "off".equals(System.getProperty("device.radio"));
        System.out.println((off ? "sms not sent (radio off) to " : "sms sent to ") + sms.getDestinationAddress() + ": " + sms.getText());
        PendingIntent sent = sms.getSentIntent();
        if (sent != null) {
            ShadowPendingIntent shadow = shadowOf(sent);
            int result = off ? SmsManager.RESULT_ERROR_RADIO_OFF : Activity.RESULT_OK;
            RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadow.getSavedIntent(), null, null, null, result, null, null);
        }
        return true;
    }

    /** Delivers an SMS from the given number to the app's receivers. */
    private void receiveSms(String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {deliverPdu(from, text)});
        intent.putExtra("format", "3gpp");
        Context app = RuntimeEnvironment.getApplication();
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
    }

    /** A GSM SMS-DELIVER PDU with the text in UCS-2. */
    public static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                       // no SMSC address
        pdu.write(0x04);                    // SMS-DELIVER, no more messages
        boolean international = from.startsWith("+");
        String digits = international ? from.substring(1) : from;
        pdu.write(digits.length());
        pdu.write(international ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(hi << 4 | lo);
        }
        pdu.write(0);                       // protocol id
        pdu.write(0x08);                    // UCS-2
        byte[] stamp = {0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00};
        pdu.write(stamp, 0, stamp.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private void tap(float x, float y) throws Exception {
        View target = window();
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        target.dispatchTouchEvent(down);
        settle();
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        target.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    private Shown top() {
        return stack.get(stack.size() - 1);
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        Context owner = d.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        return owner == top().activity ? d : null;
    }

    /** The window in front: a dialog of the top activity, or the activity itself. */
    private View window() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().activity.getWindow().getDecorView();
    }

    private View find(String name) {
        Context app = RuntimeEnvironment.getApplication();
        int id = name.matches("\\d+") ? Integer.parseInt(name) : app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        View v = id == 0 ? null : window().findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    private void draw() {
        View root = top().activity.getWindow().getDecorView();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        if (screen == null || screen.getWidth() != w || screen.getHeight() != h) {
            screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(screen);
        c.drawColor(0xff000000);
        root.draw(c);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            c.save();
            c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(c);
            c.restore();
        }
    }

    private void dump() {
        Activity a = top().activity;
        System.out.println("activity " + a.getClass().getName() + " (locale " + a.getResources().getConfiguration().getLocales().get(0) + ")");
        Dialog d = dialog();
        if (d != null) {
            System.out.println("dialog:");
            dump(d.getWindow().getDecorView());
        } else {
            dump(top().activity.getWindow().getDecorView());
        }
    }

    /** The view's id name, or its number when the app set the id in code. */
    private static String name(View v) {
        int id = v.getId();
        return id > 0xffffff ? v.getResources().getResourceEntryName(id) : String.valueOf(id);
    }

    private void dump(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof Button) {
            System.out.println("  button " + name(v) + " \"" + ((Button) v).getText() + "\"" + (v.isEnabled() ? "" : " (disabled)"));
        } else if (v instanceof EditText) {
            System.out.println("  field " + name(v) + " \"" + ((EditText) v).getText() + "\"");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  text \"" + ((TextView) v).getText() + "\"");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** System.exit ends the app, not the device. */
    static class AppExit extends SecurityException {
        final int status;

        AppExit(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    private static class ExitCatcher extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // java.lang.SecurityManager throws here only when the policy denies the exit; this
            // always throws, so System.exit never ends the JVM, and run finds the AppExit in the
            // cause chain.
            throw new AppExit(status);
        }

        @Override
        public void checkPermission(Permission perm) {
        }
    }
}
