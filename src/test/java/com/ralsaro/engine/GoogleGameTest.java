/*
 * Covers the Play Games wrapper: sign-in through the sign-in screen or a cached account, retries
 * after a cancelled sign-in, the screens it asks for, score and achievement reports, friends after
 * a sharing consent, and cloud values. A shadow replaces the engine callbacks with a recorder
 * list. Screens are identified by request code: 9001 for sign-in, 9003 for achievements, 9004 for
 * leaderboards, and 3001 for the friends consent sender. start builds the services and consumes
 * the sign-in request, pick answers that request, and twoPlayersScored chains both for two
 * accounts. AchievementsClient and PlayersClient expose static state that the tests read and set
 * directly.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayersClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoogleGameTest.ShadowGoogleGame.class)
public class GoogleGameTest {

    /** Records what reached the engine. */
    @Implements(GoogleGame.class)
    public static class ShadowGoogleGame {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void loginDoneCallback(String id, String name) {
            calls.add("login " + id + " " + name);
        }

        @Implementation
        protected static void addFriendCallback(String id, String name) {
            calls.add("friend " + id + " " + name);
        }

        @Implementation
        protected static void requestGCFriendsDoneCallback() {
            calls.add("friendsDone");
        }

        @Implementation
        protected static void updateGCFScoresCallback(String table, String id, long score, long place) {
            calls.add("F " + id + " " + score + " " + place);
        }

        @Implementation
        protected static void updateGCSScoresCallback(String table, String id, String name, long score, long place) {
            calls.add("S " + table + " " + id + " " + name + " " + score + " " + place);
        }

        @Implementation
        protected static void updateGCScoresDoneCallback(String table, boolean friends) {
            calls.add("done " + table + " " + friends);
        }
    }

    /**
     * Board name as the engine passes it; the wrapper maps it to an id through its configuration.
     */
    private static final String BOARD = "32secs_bestdistances";

    private ActivityController<EngineActivity> controller;
    private EngineActivity activity;
    private ShadowActivity shadow;
    private Intent screen;

    @Before
    public void setUp() {
        ShadowGoogleGame.calls.clear();
        controller = Robolectric.buildActivity(EngineActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The next screen asked for, which must carry this request code. */
    private Intent next(int requestCode) {
        // Consumes the oldest start-for-result that has not been read yet, so each call sees the
        // next one.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** A first start: the silent sign-in fails and the sign-in screen is asked for. */
    private GoogleGame start() {
        // On a first start the silent sign-in fails, so a 9001 request follows the idle.
        activity.initServices();
        idle();
        screen = next(9001);
        assertEquals("signin.SIGN_IN", screen.getAction());
        return activity.mGoogleGame;
    }

    /** The sign-in screen's result: the account the user picked. */
    private void pick(String id, String name) {
        // The result copies the sign-in intent and adds the chosen account's id and name.
        shadow.callOnActivityResult(9001, Activity.RESULT_OK, new Intent(screen).putExtra("id", id).putExtra("name", name));
        idle();
    }

    @Test
    public void signsInThroughTheScreenThenFromTheCachedAccount() {
        GoogleGame game = start();
        assertFalse(game.IsLoggedIn());
        pick("p1", "Ann");
        assertTrue(game.IsLoggedIn());
        assertEquals(Arrays.asList("login p1 Ann"), ShadowGoogleGame.calls);

        EngineActivity later = Robolectric.buildActivity(EngineActivity.class).setup().get();
        // A second activity signs in silently: no screen is asked for, and login reaches the
        // engine a second time with the same account.
        later.initServices();
        idle();
        assertTrue(later.mGoogleGame.IsLoggedIn());
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(Arrays.asList("login p1 Ann", "login p1 Ann"), ShadowGoogleGame.calls);
    }

    @Test
    public void cancelledSignInShowsTheFailureAndResumeRetriesFourTriesInAll() {
        GoogleGame game = start();
        // In each round, the cancel shows a dialog with the reason, and a resume while the dialog
        // is up asks for nothing. After the neutral button, the next resume retries sign-in, and
        // rounds 2 to 4 consume that request. After round 4 no request follows, so the first try
        // and three retries make four in all.
        for (int tries = 1; tries <= 4; tries++) {
            if (tries > 1)
                next(9001);
            shadow.callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("The sign in was cancelled by the user.", shadowOf(dialog).getMessage().toString());
            controller.pause().resume();
            idle();
            assertNull(shadow.getNextStartedActivityForResult());
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle();
            controller.pause().resume();
            idle();
        }
        assertNull(shadow.getNextStartedActivityForResult());
        assertFalse(game.IsLoggedIn());
        assertTrue(ShadowGoogleGame.calls.isEmpty());
    }

    @Test
    public void screensAreAskedForWhenSignedInAndLoginIsPostedWhenOut() {
        GoogleGame game = start();
        // While signed out, each screen request posts a sign-in request instead, which gives three
        // in a row.
        game.showLeaderboard(BOARD);
        game.showAchievements();
        game.showOverlay();
        idle();
        for (int i = 0; i < 3; i++)
            assertEquals("signin.SIGN_IN", next(9001).getAction());

        pick("p1", "Ann");
        game.showLeaderboard(BOARD);
        idle();
        // The leaderboard screen carries the mapped board id.
        assertEquals("CgkIu9-rh6oYEAIQAQ", next(9004).getStringExtra("leaderboardId"));
        game.showAchievements();
        idle();
        assertEquals("games.SHOW_ACHIEVEMENTS", next(9003).getAction());
        game.showOverlay();
        idle();
        // The overlay is a list dialog, and its first item opens all leaderboards.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("games.SHOW_ALL_LEADERBOARDS", next(9004).getAction());
    }

    /** Bob scores 20, then Ann signs in on this device and scores 10. */
    private GoogleGame twoPlayersScored() {
        GoogleGame game = start();
        pick("p2", "Bob");
        // Bob's 20 outranks Ann's 10, giving places 1 and 2 on the board.
        game.reportScore(20, BOARD);
        pick("p1", "Ann");
        game.reportScore(10, BOARD);
        return game;
    }

    @Test
    public void reportsAreKeptAndScoresReachTheEngine() {
        GoogleGame game = twoPlayersScored();
        // A lower report of 7 does not replace Ann's 10.
        game.reportScore(7, BOARD);
        ShadowGoogleGame.calls.clear();
        game.updateGCByLeaderboard(BOARD, false);
        idle();
        // Expected order: the player's own entry, then the board in rank order, then the done
        // marker with friends false. This is why Ann appears twice.
        assertEquals(Arrays.asList("S " + BOARD + " p1 Ann 10 2", "S " + BOARD + " p2 Bob 20 1",
                "S " + BOARD + " p1 Ann 10 2", "done " + BOARD + " false"), ShadowGoogleGame.calls);

        // 42.9 becomes 42 steps, and the achievement unlocks only at 100. Keys are player id and
        // achievement id joined by a slash.
        game.reportAchievement("32secs_pro_speeder", 42.9);
        assertEquals(42, (int) AchievementsClient.steps.get("p1/CgkIu9-rh6oYEAIQAg"));
        assertFalse(AchievementsClient.unlocked.contains("p1/CgkIu9-rh6oYEAIQAg"));
        game.reportAchievement("32secs_pro_speeder", 100);
        assertEquals(100, (int) AchievementsClient.steps.get("p1/CgkIu9-rh6oYEAIQAg"));
        assertTrue(AchievementsClient.unlocked.contains("p1/CgkIu9-rh6oYEAIQAg"));
    }

    @Test
    public void friendsComeAfterTheConsentAndTheirScoresReachGetFriendScores() {
        GoogleGame game = twoPlayersScored();
        game.startDownloadBuddyScores(BOARD);
        ShadowGoogleGame.calls.clear();
        // Before consent, requestGCFriends reports nothing and launches the consent sender with
        // code 3001. Friend scores hold only the player's own entry.
        game.requestGCFriends();
        idle();
        assertTrue(ShadowGoogleGame.calls.isEmpty());
        assertEquals(1, game.getFriendScores(BOARD).size());
        assertEquals(3001, shadow.getLastIntentSenderRequest().requestCode);

        PlayersClient.sharingAllowed = true;
        // With sharing allowed and a 3001 OK result, Bob is listed and friendsDone follows.
        shadow.callOnActivityResult(3001, Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList("friend p2 Bob", "friendsDone"), ShadowGoogleGame.calls);

        game.startDownloadBuddyScores(BOARD);
        idle();
        // Friend scores come sorted by score, highest first, and the player's own entry is flagged
        // isMe.
        Vector<GoogleGame.FriendScore> scores = game.getFriendScores(BOARD);
        assertEquals(2, scores.size());
        assertEquals("p2 Bob 20 false", scores.get(0).id + " " + scores.get(0).name + " " + scores.get(0).score + " " + scores.get(0).isMe);
        assertEquals("p1 Ann 10 true", scores.get(1).id + " " + scores.get(1).name + " " + scores.get(1).score + " " + scores.get(1).isMe);
    }

    @Test
    public void cloudValuesSurviveANewGoogleGame() {
        // A value set through one GoogleGame is read by a new one after cloudSync; an unknown key
        // gives an empty string.
        start().cloudSetValue("coins", "7");
        GoogleGame again = new GoogleGame(activity, EngineActivity.mConfig.GoogleLeaderboardIds,
                EngineActivity.mConfig.GoogleAchievementIds);
        again.cloudSync();
        assertEquals("7", again.cloudGetValue("coins"));
        assertEquals("", again.cloudGetValue("gems"));
    }
}
