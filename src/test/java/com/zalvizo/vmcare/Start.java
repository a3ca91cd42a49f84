package com.zalvizo.vmcare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android would, under Robolectric: the stand-in servers of stubs/ on
 * 127.0.0.1, the application class of the manifest (Robolectric creates it), then the launcher
 * activity. Requested permissions are granted, the main looper runs on for the splash delay,
 * started activities are opened, and the one showing at the end is printed and saved as
 * target/start.png. Run by `mvn -B test-compile exec:exec@start` (README), not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        startServers();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch.setClassName(launch.getPackage(), packageManager.resolveActivity(launch, 0).activityInfo.name);
        Activity activity = open(launch);
        for (Intent next; (next = follow(activity)) != null; ) {
            activity = open(next);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + activity.getClass().getName() + "; screenshot " + png.getAbsolutePath());
    }

    /**
     * What the activity starts: a permission request is answered as the system's screen does
     * when the user grants all, the main looper runs past the delays, and the last screen it
     * started is returned (null if none).
     */
    private static Intent follow(Activity activity) {
        Intent screen = null;
        for (int pass = 0; pass < 2; pass++) {
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                    String[] asked = started.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                    int[] granted = new int[asked.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent()
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted));
                } else if (started.getComponent() != null) {
                    screen = started;
                }
            }
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        return screen;
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the main method of each stand-in server class found under stubs/ (stubs/server/**
     * /*Server), each on a thread of its own, as they serve until the program ends.
     */
    private static void startServers() throws Exception {
        URL root = Start.class.getClassLoader().getResource("stubs");
        if (root == null) {
            return;
        }
        Path dir = Paths.get(root.toURI());
        List<String> servers;
        try (Stream<Path> files = Files.walk(dir)) {
            servers = files.map(p -> dir.getParent().relativize(p).toString())
                    .filter(p -> p.endsWith("Server.class"))
                    .map(p -> p.substring(0, p.length() - ".class".length()).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
        }
        for (String name : servers) {
            Method main = Class.forName(name).getMethod("main", String[].class);
            Thread thread = new Thread(() -> {
                try {
                    main.invoke(null, (Object) new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, name);
            thread.setDaemon(true);
            thread.start();
            // main returns only when the program ends: it listens once it waits in Thread.join
            while (thread.isAlive() && Arrays.stream(thread.getStackTrace()).noneMatch(
                    f -> f.getClassName().equals("java.lang.Thread") && f.getMethodName().equals("join"))) {
                Thread.sleep(50);
            }
        }
    }
}
