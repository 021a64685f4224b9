/*
 * Exercises the engine activity's GL renderer, local notifications and the music player under
 * Robolectric. Shadows turn the renderer's native calls and GLES20.glViewport into entries in one
 * shared list, so the order of init, viewport and resize calls can be compared. openGameScreen
 * resets the renderer's static first-run flags before building the activity, because static values
 * would otherwise carry one test's run into the next. The renderer is taken from the
 * GLSurfaceView's private mRenderer field, and its callbacks are called directly, with no GL
 * thread.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameScreenTest.ShadowGameRenderer.class, GameScreenTest.ShadowGLES20.class})
public class GameScreenTest {

    /** What the renderer handed to the engine. */
    @Implements(GameRenderer.class)
    public static class ShadowGameRenderer {
        /**
         * Shared by both shadow classes, so the engine calls and viewport calls appear interleaved
         * in call order.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void nativeInit(String path, String basePath, String expansion, AssetManager assets) {
            calls.add("init " + path);
        }

        @Implementation
        protected static void nativeResize(int w, int h) {
            calls.add("resize " + w + "x" + h);
        }
    }

    @Implements(GLES20.class)
    public static class ShadowGLES20 {
        @Implementation
        protected static void glViewport(int x, int y, int w, int h) {
            ShadowGameRenderer.calls.add("viewport " + w + "x" + h);
        }
    }

    private EngineActivity activity;
    private GLSurfaceView.Renderer renderer;

    private void openGameScreen() {
        ShadowGameRenderer.calls.clear();
        GameRenderer.firstCreated = true;
        ReflectionHelpers.setStaticField(GameRenderer.class, "firstChange", true);
        activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
        // The GLSurfaceView is expected as the first child of the content frame.
        GLSurfaceView view = (GLSurfaceView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        renderer = ReflectionHelpers.getField(view, "mRenderer");
    }

    @Test
    public void rendererInitsEngineOnceAlertsSmallScreenAndStartsServicesOnFirstFrame() {
        openGameScreen();
        renderer.onSurfaceCreated(null, null);
        // 320x400 counts as a small screen: the alert appears once the looper runs.
        renderer.onSurfaceChanged(null, 320, 400);
        shadowOf(Looper.getMainLooper()).idle();
        // The engine is initialised with the APK's source directory, and glViewport precedes
        // nativeResize.
        assertEquals(List.of("init " + activity.getApplicationInfo().sourceDir, "viewport 320x400", "resize 320x400"), ShadowGameRenderer.calls);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        assertNull(activity.mGoogleGame);
        // Services are created on the first drawn frame, not at surface creation; a second frame
        // keeps the same GoogleGame.
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleGame services = activity.mGoogleGame;
        assertNotNull(services);
        assertNotNull(activity.mAdmobHandler);
        assertNotNull(activity.mVungleHandler);
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(services, activity.mGoogleGame);

        // A second surface creation finishes the activity and kills the process instead of
        // initialising the engine again.
        renderer.onSurfaceCreated(null, null);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(1, ShadowGameRenderer.calls.stream().filter(c -> c.startsWith("init")).count());
    }

    @Test
    public void landscapeSwapsSidesAndLargeScreenIsNotAlerted() {
        openGameScreen();
        // In landscape the renderer passes the sides swapped, so a 1920x1080 surface reaches
        // nativeResize as 1080x1920.
        EngineActivity.mConfig.mLandscapeOriented = true;
        renderer.onSurfaceChanged(null, 1920, 1080);
        // The second change reaches only glViewport, not the engine, and no alert is shown in this
        // test.
        renderer.onSurfaceChanged(null, 800, 600);
        shadowOf(Looper.getMainLooper()).idle();
        // The viewport always takes the surface's own size.
        assertEquals(List.of("viewport 1920x1080", "resize 1080x1920", "viewport 800x600"), ShadowGameRenderer.calls);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // Builds the receiver's intent with a message, the sound flag and a sound name.
    private static Intent notification(String message, boolean useSound) {
        return new Intent().putExtra(NotificationReceiver.NotificationMessage, message)
                .putExtra(NotificationReceiver.NotificationUseSound, useSound)
                .putExtra(NotificationReceiver.NotificationSoundName, "bell");
    }

    /**
     * Local notifications arrive after the game has been left. One more instrumented package gives
     * this test a sandbox of its own, like a new process, where no game screen was created.
     */
    @Test
    @Config(instrumentedPackages = "com.ralsaro.game")
    public void notificationsCarryConfigTitleMessageAndSound() {
        // In this sandbox no game activity exists, so the receiver builds notifications without
        // one.
        assertNull(EngineActivity.getInstance());
        Context context = RuntimeEnvironment.getApplication();
        new NotificationReceiver().onReceive(context, notification("Come back!", true));
        new NotificationReceiver().onReceive(context, notification("Fuel is full", false));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        Notification first = posted.get(0);
        // From Android 8 the channel plays the sound; the configured one serves older versions.
        assertNotNull(manager.getNotificationChannel(first.getChannelId()));
        assertEquals("drawable", context.getResources().getResourceTypeName(first.getSmallIcon().getResId()));
        assertEquals("raw", context.getResources().getResourceTypeName(EngineActivity.mConfig.NotificationSoundResource));
        // The title is the configured one, the text is the message extra, and auto-cancel is set
        // so a tap removes the notification.
        assertEquals("32 secs", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back!", first.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals("Fuel is full", posted.get(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void musicKeepsRequestedStateAndVolumeWhilePreparingAndPlaysAgainAfterStop() {
        // Every source reports a duration of 60000 ms and a preparation delay of 500 ms, so a 600
        // ms idle completes preparation.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        // As on a device, a call in the wrong state is an error (-38), not a state change.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        MusicPlayer music = new MusicPlayer(RuntimeEnvironment.getApplication());
        music.load("music/theme.ogg");
        // A volume set while the player is still preparing is applied once playback starts: 0.25
        // on the left channel.
        music.setVolume(0.25f);
        MediaPlayer player = ReflectionHelpers.getField(music, "mMediaPlayer");
        assertFalse(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(player.isPlaying());
        assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0f);

        music.stop();
        assertFalse(player.isPlaying());
        // After stop the player is prepared again, and the field is re-read because the instance
        // may have changed.
        music.start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(music, "mMediaPlayer")).isPlaying());

        // reload builds a new player. A pause during its preparation keeps it from playing once
        // prepared, and isPlaying reports that requested state.
        music.reload();
        MediaPlayer second = ReflectionHelpers.getField(music, "mMediaPlayer");
        music.pause();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertFalse(second.isPlaying());
        assertFalse(music.isPlaying());
        music.start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(music, "mMediaPlayer")).isPlaying());
        assertTrue(music.isPlaying());
    }
}
