import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.milato.AppOpenActivity;
import com.ralsaro.engine.EngineActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import adconfig.AdConfigServer;

/**
 * Starts the app here, with Robolectric as its host: it does the host's part only. Robolectric
 * creates the Application from the manifest, the launcher activity is launched, the main looper
 * runs as the device's would, the activity it starts is followed, the GL thread's calls to the
 * renderer are made, and what each screen did is printed. Not a test: run it with
 * `mvn -q test -Pstart`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private int printed;

    private void print(String screen) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        System.out.println("=== " + screen);
        for (ShadowLog.LogItem item : logs.subList(printed, logs.size())) {
            if (!item.tag.startsWith("Flurry") && !item.tag.startsWith("Robolectric")) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        printed = logs.size();
    }

    /** Runs the main looper for about the given time, as a device would. */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void start() throws Exception {
        HttpServer server = AdConfigServer.start(System.getProperty("adconfig.data"));
        System.setProperty("adconfig.base_url", AdConfigServer.baseUrl(server));
        print("Application created: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());

        // Robolectric's first activity loads the framework's classes, which takes seconds of the
        // real time that the ad config wait counts; a device doesn't take them.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        printed = ShadowLog.getLogs().size();
        ActivityController<AppOpenActivity> open = Robolectric.buildActivity(AppOpenActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            run(100);
            next = shadowOf(open.get()).getNextStartedActivity();
        }
        print("AppOpenActivity (launcher); it started " + (next == null ? "nothing" : next.getComponent().getClassName()));
        server.stop(0);
        if (next == null) {
            return;
        }

        ActivityController<EngineActivity> game = Robolectric.buildActivity(EngineActivity.class, next).setup();
        ViewGroup content = game.get().findViewById(android.R.id.content);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(content.getChildAt(0), "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        for (int frame = 0; frame < 3; frame++) {
            renderer.onDrawFrame(null);
        }
        run(4000);
        Intent asked = shadowOf(game.get()).getNextStartedActivity();
        StringBuilder views = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            views.append(' ').append(content.getChildAt(i).getClass().getSimpleName());
        }
        print("EngineActivity: content views" + views + (asked == null ? "" : "; it asked for " + asked.getAction()));

        game.pause().stop().destroy();
        print("EngineActivity closed");
    }
}
