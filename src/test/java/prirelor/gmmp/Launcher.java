package prirelor.gmmp;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program in Robolectric as a device would: the manifest's Application, the music service that the
 * program starts and binds (Robolectric records those calls; this host creates the service and hands its binder
 * on), then the manifest's launcher activity. Prints the first screen's texts and, with -Dshot=FILE, saves a PNG.
 * Run: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dshot=target/screen.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    static final String SERVICE = "prirelor.gmmp.playback.service.MusicService";

    @Test
    public void run() throws Exception {
        Activity a = start();
        System.out.println("APP " + a.getApplication().getClass().getName());
        System.out.println("SERVICE " + SERVICE);
        System.out.println("ACTIVITY " + a.getClass().getName());
        List<String> texts = new ArrayList<>();
        texts(a.getWindow().getDecorView(), texts);
        for (String t : texts) System.out.println("TEXT " + t);
        String shot = System.getProperty("shot", "");
        if (!shot.isEmpty()) {
            View d = a.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
            d.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream(shot)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
            System.out.println("SHOT " + new File(shot).getAbsolutePath() + " " + b.getWidth() + "x" + b.getHeight());
        }
    }

    static final List<Service> RUNNING = new ArrayList<>();
    /** The launcher activity's controller, as the system holds it: a test closes the program's screen through it. */
    public static org.robolectric.android.controller.ActivityController<? extends Activity> screen;

    /** Boots the program as a device would and returns its launcher activity, resumed and idle. */
    @SuppressWarnings("unchecked")
    public static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The program's log (errors it catches and logs) goes to the console.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // A device's shared storage, where the program looks for music.
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.addExternalDir(storage.toString());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A device creates the manifest's startup provider (WorkManager) before the program runs; Robolectric
        // does not create providers by itself.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(SERVICE);
        Service service = Robolectric.buildService(serviceClass).create().get();
        IBinder binder = service.onBind(new Intent(app, serviceClass));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), binder);
        // The library scanner, which the program binds when it starts a scan.
        Class<? extends Service> scannerClass = (Class<? extends Service>) Class.forName("prirelor.gmmp.scanner.ScannerService");
        Intent scan = new Intent(app, scannerClass);
        Service scanner = Robolectric.buildService(scannerClass, scan).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(scan, new ComponentName(app, scannerClass), scanner.onBind(scan));
        // The system holds running services; their binders only hold them weakly.
        RUNNING.add(service);
        RUNNING.add(scanner);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        screen = Robolectric.buildActivity(activityClass, launch).setup();
        Activity a = screen.get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    public static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
