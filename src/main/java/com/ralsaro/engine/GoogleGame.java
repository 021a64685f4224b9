/*
 * Connects the engine's activity to Google Play Games and passes results back to native code
 * through the static native callbacks. Sign-in tries the cached account first, then silent
 * sign-in, then the interactive sign-in screen, and onConnected builds the games clients from the
 * resulting account. Most public calls check loggedIn and the clients, and either do nothing or
 * post a login attempt when signed out. The host activity must forward its activity results to
 * onActivtityResult so that the sign-in and friends-consent screens can finish. The class also
 * keeps a small string map that is saved to private shared preferences.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class GoogleGame
{
    /**
     * Name of the private shared-preferences file that cloudSetValue writes and cloudSync reads;
     * the serialized map sits there under the key String.valueOf(StateKey).
     */
    private static final String SHARED_GOOGLE_CLOUD = "cloud_data_google";
    
    /**
     * One row of a friends table built by startDownloadBuddyScores, where isMe is true only for
     * the row whose player id equals the signed-in player's id.
     */
    protected class FriendScore
    {
        public String id = "";
        public String name = "";
        /**
         * Filled from the leaderboard raw score through an int cast when startDownloadBuddyScores
         * builds the row.
         */
        public int score = 0;
        public boolean isMe = false;

        public FriendScore(String id, String name, int score, boolean isMe)
        {
            this.id = id;
            this.name = name;
            this.score = score;
            this.isMe = isMe;
        }

        public FriendScore()
        {
        };
    }

    /**
     * A friends table for one leaderboard, with name set to the game-side leaderboard name;
     * startDownloadBuddyScores always sets scores to a vector before storing the table, so stored
     * tables have non-null, possibly empty, scores.
     */
    protected class LeaderBoardScores
    {
        public String name = "";

        public Vector<FriendScore> scores = null;

        public LeaderBoardScores()
        {
        }
    }

    /**
     * Request code for the sign-in screen launched from login; onActivtityResult matches it to
     * send the result to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;
    
    private static final int RC_UNUSED = 5001;

    /**
     * Request code used when the achievements screen is opened; onActivtityResult has no branch
     * for it, so that screen's result is ignored.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;

    /**
     * Request code used when a leaderboard screen is opened; like the achievements code, its
     * result is not handled.
     */
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Request code for the friends-sharing consent screen; a RESULT_OK reply to it runs
     * requestGCFriends again.
     */
    private static final int SHOW_SHARING_FRIENDS_CONSENT = 3001;

    private final String TAG = "[DEBUG][Games Services]";

    /**
     * Set by onConnected and cleared by onDisconnected or onSignInFailed; public calls check it
     * before using the clients.
     */
    protected boolean loggedIn = false;

    /**
     * Set when login starts and cleared by onConnected or by closing the sign-in failure dialog;
     * while it is set, onResume does not start another login.
     */
    protected boolean loginInProgress = false;

    /**
     * Counts login calls that got past the loggedIn check; it is only ever incremented, and
     * onResume stops retrying once it reaches 4.
     */
    protected int loginTries = 0;

    /**
     * Pairs that map a game-side name (gameId) to a Play Games id (apiId), searched by
     * getLeaderboardId; may be null, which that lookup treats as no match.
     */
    EngineActivity.IdPair[] mLeaderboardIds;

    EngineActivity.IdPair[] mAchievementIds;

    Activity mActivity;

    /**
     * Friends tables keyed by leaderboard name, kept to one per name because
     * startDownloadBuddyScores removes the old entry before adding the new one; read by
     * getFriendScores.
     */
    protected Vector<LeaderBoardScores> mFriendScores = new Vector<LeaderBoardScores>();

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * The four games clients are created together in onConnected from signedInAccount and are null
     * until then.
     */
    private AchievementsClient mAchievementsClient;

    private LeaderboardsClient mLeaderboardsClient;

    private PlayersClient mPlayersClient;

    private EventsClient mEventsClient;

    private GoogleSignInAccount signedInAccount;

    /**
     * Default games sign-in options; login compares the cached account's permissions against this
     * object's scope array.
     */
    private GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

    /**
     * Full-size layout laid over the activity content in the constructor and given to the games
     * client in onConnected as the host view for its popups.
     */
    private LinearLayout mPopupView;

    /**
     * In-memory copy of the key-value store; cloudSetValue writes the whole map through to shared
     * preferences, and cloudSync merges the stored copy back in.
     */
    private Map<String, String> mCloudValues = new HashMap<String, String>();

    /**
     * Stores the id tables, builds the sign-in client, attaches the popup view, and starts login
     * straight away. Any exception is logged and swallowed, so a failure part way leaves later
     * steps undone: if getClient throws, mGoogleSignInClient stays null and login is never called.
     */
    public GoogleGame(final Activity activity, EngineActivity.IdPair[] leaderBoardIds,
            EngineActivity.IdPair[] achievementIds)
    {
        try
        {
            Log.d(TAG, "Start");
            mActivity = activity;
            mLeaderboardIds = leaderBoardIds;
            mAchievementIds = achievementIds;

            signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

            mGoogleSignInClient = GoogleSignIn.getClient(mActivity, signInOptions);
            mPopupView = new LinearLayout(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(mPopupView, params);

            login();
        }
        catch (Exception e)
        {
            Log.w(TAG, "error:" + e);
        }
    }

    public void onStart(Activity activity)
    {
    }

    public void onStop()
    {
    }

    public void onPause()
    {
    }
    
    /**
     * Clears only the flag; unlike onDisconnected, it leaves the clients and the account reference
     * in place.
     */
    public void onSignInFailed()
    {
        loggedIn = false;
    }
    
    /**
     * Tries three sources in order: the cached account if it already holds the needed scopes, then
     * silent sign-in, then the interactive sign-in screen. All but the first finish
     * asynchronously, and every exception is logged and dropped.
     */
    public void login()
    {
        Log.d(TAG, "Called login");
        try
        {
            // Returning here also keeps loginTries from counting calls made after a successful
            // sign-in.
            if(loggedIn)
                return;
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
            loginInProgress = true;
            loginTries++;
            // A cached account counts only if it holds every scope in the games options; a null
            // account or missing scopes fall through to silent sign-in.
            if (account != null && GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray()))
            {
                Log.d(TAG, "Already logged in");
                onConnected(account, true);
            }
            else
            {
                // Clears the clients before the asynchronous attempt, so calls made while it runs
                // see loggedIn as false and do not use stale clients.
                onDisconnected();
                Log.d(TAG, "Not logged in. Try to silentSignIn");
                // The listener is registered with the activity, so the Tasks library removes it
                // when the activity stops, and a result arriving after that is not handled here.
                mGoogleSignInClient.silentSignIn().addOnCompleteListener(mActivity,
                        new OnCompleteListener<GoogleSignInAccount>()
                        {
                            @Override
                            public void onComplete(Task<GoogleSignInAccount> task)
                            {
                                if (task.isSuccessful())
                                {
                                    Log.d(TAG, "silentSignIn successfull");
                                    onConnected(task.getResult(), true);
                                }
                                else
                                {

                                    Log.d(TAG, "silentSignIn failed. Show Sign-in UI");
                                    // Falls back to the interactive screen, whose result comes
                                    // back through onActivtityResult with RC_SIGN_IN;
                                    // loginInProgress stays true until that result is handled.
                                    EngineActivity.getInstance()
                                            .startActivityForResult(mGoogleSignInClient.getSignInIntent(),
                                                    RC_SIGN_IN);
                                }
                            }
                        });
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "error:" + e);
        }
    }

    public void onResume()
    {
        // Example: four calls to login that do not succeed leave loginTries at 4, so from then on
        // resuming the activity no longer calls login and sign-in only happens when a show method
        // posts it.
        if (!loginInProgress)
            if (loginTries < 4)
                login();
    }

   
    /**
     * Both checks are needed: the flag alone may outlive a sign-out done elsewhere, and a cached
     * account alone does not mean onConnected has built the clients.
     */
    public boolean IsLoggedIn()
    {
        return GoogleSignIn.getLastSignedInAccount(mActivity) != null && loggedIn;
    }

    /**
     * Drops the references to the clients and the account without signing out; loggedIn keeps
     * whatever value it had.
     */
    public void onDestroy()
    {
        if (mAchievementsClient != null)
        {
            mAchievementsClient = null;
        }
        if (mGoogleSignInClient != null)
        {
            mGoogleSignInClient = null;
        }
        if (mLeaderboardsClient != null)
        {
            mLeaderboardsClient = null;
        }
        if (mEventsClient != null)
        {
            mEventsClient = null;
        }
        if (mPlayersClient != null)
        {
            mPlayersClient = null;
        }
        if (signedInAccount != null)
        {
            signedInAccount = null;
        }
    }

    public void onExit()
    {
    }
    
    /**
     * Results with request codes other than RC_SIGN_IN and SHOW_SHARING_FRIENDS_CONSENT are
     * ignored, and resultCode is only checked for the consent screen.
     */
    public void onActivtityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RC_SIGN_IN)
        {
            Log.d(TAG, "onActivityResult called");
            try
            {
                // The sign-in outcome is read from the returned intent; a failure is raised as an
                // ApiException inside handleSignInResult, and any other exception is caught below
                // and ends in onDisconnected.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
            catch (Exception e)
            {
                Log.w(TAG, e.toString());
                onDisconnected();
            }
        }
        else if (requestCode == SHOW_SHARING_FRIENDS_CONSENT)
        {
            // Only a granted consent reruns the friends load; a refusal leaves the friends list as
            // it was.
            if (resultCode == Activity.RESULT_OK)
            {
                requestGCFriends();
            }
        }
    }

    /**
     * getResult(ApiException.class) either returns the account, which goes to onConnected, or
     * throws; a failure is turned into a readable message, shown in a dialog, and followed by
     * onDisconnected.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask)
    {

        String error = "";
        try
        {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            Log.d(TAG, "Success login");
            onConnected(account, true);
        }
        catch (ApiException e)
        {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());

            Log.d(TAG, "Login failed");
            int statusCode = e.getStatusCode();
            // Example: backing out of the sign-in screen gives SIGN_IN_CANCELLED and the text "The
            // sign in was cancelled by the user."; a code not listed here appears as "Unknown
            // error (" followed by the number and ")".
            switch (statusCode)
            {
            case CommonStatusCodes.NETWORK_ERROR:
                error = "A network error occurred.";
                break;
            case CommonStatusCodes.INVALID_ACCOUNT:
                error = "The client attempted to connect to the service with an invalid account name specified.";
                break;
            case CommonStatusCodes.INTERNAL_ERROR:
                error = "An internal error occurred.";
                break;
            case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                error = "The sign in attempt didn't succeed with the current account.";
                break;
            case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                error = "A sign in process is currently in progress and the current one cannot continue.";
                break;
            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                error = "The sign in was cancelled by the user.";
                break;
            default:
                error = "Unknown error (" + statusCode + ")";
            }

            // The dialog is built on mActivity with a single Ok button, and its two close paths
            // both clear loginInProgress.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(error).setNeutralButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    loginInProgress = false;
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Back or a tap outside closes the dialog as the button does.
                    loginInProgress = false;
                }
            }).show();
            // onDisconnected leaves loginInProgress alone, so only closing the dialog above resets
            // it.
            onDisconnected();
        }
    }

    /**
     * Marks the player signed in, creates all four games clients from the account, and asks for
     * the current player so that native code learns the id and display name.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount, boolean retrieveAccountInfo)
    {
        signedInAccount = googleSignInAccount;
        loggedIn = true;

        if (retrieveAccountInfo)
        {
            // Every call shown passes true, so the popup view is set on every successful sign-in.
            Games.getGamesClient(mActivity, googleSignInAccount).setViewForPopups(mPopupView);
        }

        mAchievementsClient = Games.getAchievementsClient(mActivity, signedInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(mActivity, signedInAccount);
        mEventsClient = Games.getEventsClient(mActivity, signedInAccount);
        mPlayersClient = Games.getPlayersClient(mActivity, signedInAccount);

        // The player lookup is asynchronous; loginDoneCallback runs only on success, and a failed
        // lookup produces no callback.
        mPlayersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>()
        {
            @Override
            public void onSuccess(Player player)
            {
                loginDoneCallback(player.getPlayerId(), player.getDisplayName());
            }
        });
        // Cleared before the player lookup finishes; because loggedIn is already true, a login
        // call made in the meantime returns at once.
        loginInProgress = false;
    }

    /**
     * Clears the flag, three of the clients and the account, so later calls take their signed-out
     * paths; mEventsClient keeps its value.
     */
    private void onDisconnected()
    {
        Log.d(TAG, "onDisconnected()");
        loggedIn = false;

        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mPlayersClient = null;
        signedInAccount = null;

    }

    /**
     * Linear search that returns the apiId of the first pair whose gameId equals name, or "" when
     * the table is null or nothing matches; callers treat "" as an unknown leaderboard.
     */
    private String getLeaderboardId(String name)
    {
        if (mLeaderboardIds == null)
            return "";
        for (int i = 0; i < mLeaderboardIds.length; i++)
        {
            if (mLeaderboardIds[i].gameId.equals(name))
                return mLeaderboardIds[i].apiId;
        }
        return "";
    }

    /**
     * Same search over mAchievementIds, with the same "" result for a null table or no match.
     */
    private String getAchievementId(String name)
    {
        if (mAchievementIds == null)
            return "";
        for (int i = 0; i < mAchievementIds.length; i++)
        {
            if (mAchievementIds[i].gameId.equals(name))
                return mAchievementIds[i].apiId;
        }
        return "";
    }

    /**
     * Does nothing when signed out or when there is no leaderboards client; submitScore is
     * fire-and-forget, so no result or failure is observed here.
     */
    public void reportScore(long score, String name)
    {
        if (loggedIn)
            if (mLeaderboardsClient != null)
            {
                String id = getLeaderboardId(name);
                if (id.isEmpty() == false)
                {
                    Log.w(TAG, " report " + score+" score to "+id+" table");
                    
                    // Submit the score to the leaderboard
                    mLeaderboardsClient.submitScore(id, score);
                }
                else
                {
                    Log.w(TAG, " no leaderboard id in map named:" + name);
                }
            }
    }

    /**
     * When signed out it posts login to the engine's job handler instead of opening the screen, so
     * the caller has to ask again once sign-in completes; the screen opens only after the intent
     * request succeeds.
     */
    public void showLeaderboard(final String name)
    {
        if (loggedIn == false)
        {
            // if we not logged in - try it
            EngineActivity.getInstance().getJobHandler().post(new Runnable()
            {
                @Override
                public void run()
                {

                    login();
                }
            });
        }
        else
        {
            final String id = getLeaderboardId(name);
            if (id.isEmpty() == false)
            {
                mLeaderboardsClient.getLeaderboardIntent(id).addOnSuccessListener(new OnSuccessListener<Intent>()
                {
                    @Override
                    public void onSuccess(Intent intent)
                    {
                        EngineActivity.getInstance().startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
            }
            else
            {
                Log.w(TAG, " no leaderboard id in map named:" + name);
            }
        }
    }

    /**
     * Sends progress to an achievement found by game-side name, and only when signed in with an
     * achievements client; any exception from the client is logged and dropped.
     */
    public void reportAchievement(String name, double percent)
    {
        Log.d(TAG, "report achievement:" + name + " percent:" + (percent));
        try
        {
            if (loggedIn == false)
                return;
            if (mAchievementsClient == null)
                return;
            String id = getAchievementId(name);
            if (id.isEmpty() == false)
            {
                // Example: 100.0 or more sets 100 steps and unlocks; 42.7 sets 42 steps; 0.5
                // truncates to 0, so nothing is sent.
                if (percent >= 100.0)
                {
                    if (id.isEmpty() == false)
                    {
                        mAchievementsClient.setSteps(id, 100);
                        mAchievementsClient.unlock(id);
                    }
                }
                else if ((int) percent > 0)
                {
                    mAchievementsClient.setSteps(id, (int) percent);
                }
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, e.toString());
        }
    }

    /**
     * Same pattern as showLeaderboard: signed out posts a login attempt, signed in requests the
     * achievements intent and opens it after the request succeeds.
     */
    public void showAchievements()
    {

        if (loggedIn == false)
        {
            EngineActivity.getInstance().getJobHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    login();
                }
            });
        }
        else
        {
            mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
            {
                @Override
                public void onSuccess(Intent intent)
                {
                    EngineActivity.getInstance().startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                }
            });
        }
    }

    /**
     * Also treats a missing players client as signed out, then posts login rather than showing the
     * menu.
     */
    public void showOverlay()
    {
        if (loggedIn == false || mPlayersClient == null)
        {
            EngineActivity.getInstance().getJobHandler().post(new Runnable()
            {
                @Override
                public void run()
                {

                    login();
                }
            });
        }
        else
        {
            // The menu is built inside a job-handler runnable and uses the EngineActivity instance
            // as the dialog context.
            EngineActivity.getInstance().getJobHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    ArrayList<CharSequence> items = new ArrayList<CharSequence>();
                    items.add("Leaderboards");
                    items.add("Achievements");
                    items.add("Back");

                    // Alert Dialog to Ask User what kind of boards to use
                    AlertDialog.Builder builder = new AlertDialog.Builder(EngineActivity.getInstance());
                    builder.setTitle("Google Play Game")
                            .setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Positions follow the items list: 0 opens all leaderboards, 1
                                    // opens achievements, and 2 or any other index just dismisses
                                    // the dialog.
                                    switch (which)
                                    {
                                    case 0:
                                        mLeaderboardsClient.getAllLeaderboardsIntent()
                                                .addOnSuccessListener(new OnSuccessListener<Intent>()
                                                {
                                                    @Override
                                                    public void onSuccess(Intent intent)
                                                    {
                                                        EngineActivity.getInstance().startActivityForResult(intent,
                                                                RC_LEADERBOARD_UI);
                                                    }
                                                });
                                        break;
                                    case 1:
                                        mAchievementsClient.getAchievementsIntent()
                                                .addOnSuccessListener(new OnSuccessListener<Intent>()
                                                {
                                                    @Override
                                                    public void onSuccess(Intent intent)
                                                    {
                                                        EngineActivity.getInstance().startActivityForResult(intent,
                                                                RC_ACHIEVEMENT_UI);
                                                    }
                                                });
                                        break;
                                    case 2:
                                        // Nothing to do here - cancel
                                        dialog.dismiss();
                                        break;
                                    default:
                                        dialog.dismiss();
                                        break;
                                    }
                                }
                            });
                    builder.create().show();
                }
            });
        }
    }

    // Native calls:
    public static native void loginDoneCallback(String playerId, String name);

    // load friends
    public void requestGCFriends()
    {
        // Reports the friends list to native code, one addFriendCallback per friend and then
        // requestGCFriendsDoneCallback. If the player has not yet agreed to share friends, the
        // consent screen is launched, and a granted result calls this method again through
        // onActivtityResult.
        Log.w(TAG, " requestGCFriends() is try to run");
        try
        {
            if (loggedIn == false)
                return;
            if (mPlayersClient == null)
                return;
            Log.w(TAG, " requestGCFriends() is running");

            // Requests a page of up to 25 friends; false lets the library return cached data
            // instead of forcing a reload.
            mPlayersClient.loadFriends(25, false).addOnSuccessListener(new OnSuccessListener<AnnotatedData<PlayerBuffer>>()
            {
                @Override
                public void onSuccess(AnnotatedData<PlayerBuffer> data)
                {
                    // Get friends
                    PlayerBuffer buffer = data.get();

                    // Add friends
                    for (int i = 0; i < buffer.getCount(); i++)
                    {
                        Player current = buffer.get(i);
                        Log.w(TAG, "NEW friend, id: " + current.getPlayerId() + ", name: " + current.getDisplayName());
                        addFriendCallback(current.getPlayerId(), current.getDisplayName());
                    }
                    // The done callback comes after every friend has been reported and before the
                    // buffer is released, while the Player objects taken from it are still usable.
                    requestGCFriendsDoneCallback();

                    // Release the buffer
                    buffer.release();
                }
            }).addOnFailureListener(new OnFailureListener()
                    {
                        @Override
                        public void onFailure(Exception e)
                        {

                            // Only the consent-required failure is acted on; any other failure is
                            // dropped without a log line.
                            if (e instanceof FriendsResolutionRequiredException)
                            {
                                FriendsResolutionRequiredException failedException = (FriendsResolutionRequiredException) e;
                                PendingIntent pendingIntent = failedException.getResolution();

                                try
                                {
                                    
                                    // The consent screen's result returns to onActivtityResult
                                    // with SHOW_SHARING_FRIENDS_CONSENT.
                                    EngineActivity.getInstance().startIntentSenderForResult(pendingIntent.getIntentSender(),
                                            SHOW_SHARING_FRIENDS_CONSENT, null, 0, 0, 0,null);
                                }
                                catch (Exception ex)
                                {
                                    Log.w(TAG, ex.toString());

                                }
                            }
                        }
                    });
        }
        catch (Exception e)
        {
            Log.w(TAG, e.toString());
        }
    }

    /**
     * Sends two independent requests on the same leaderboard and scope: a one-row window around
     * the signed-in player, and the top 25. Their results can arrive in either order and go
     * through the same row callbacks, so the player's row may be reported twice if it is also in
     * the top 25.
     */
    public void updateGCByLeaderboard(final String name, final boolean onlyFriends)
    {
        if (loggedIn == false)
        {
            EngineActivity.getInstance().getJobHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // if we not logged in - try it
                    login();
                }
            });
        }
        else
        {
            try
            {
                Log.w(TAG, "Get request on " + name);
                final String id = getLeaderboardId(name);
                if (!id.isEmpty())
                {
                    // A maximum of 1 asks for only the single row centered on the signed-in
                    // player.
                    mLeaderboardsClient
                            .loadPlayerCenteredScores(id, LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                    onlyFriends ? LeaderboardVariant.COLLECTION_FRIENDS : LeaderboardVariant.COLLECTION_PUBLIC,
                                    1)
                            .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>()
                            {
                                
                                @Override
                                public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> data)
                                {
                                    
                                    LeaderboardsClient.LeaderboardScores scores = data.get();
                                    LeaderboardScoreBuffer scoreBuffer = scores.getScores();
                                    for (int i = 0; i < scoreBuffer.getCount(); i++)
                                    {
                                        LeaderboardScore score = scoreBuffer.get(i);
                                        Log.w(TAG, "My score on " + name + ": Rank: " + score.getDisplayRank()
                                                + ", score: " + score.getDisplayScore());
                                        // Friend rows are passed without a display name, while
                                        // rows from the public collection include it.
                                        if (onlyFriends)
                                            updateGCFScoresCallback(name, score.getScoreHolder().getPlayerId(),
                                                    score.getRawScore(), score.getRank());
                                        else
                                            updateGCSScoresCallback(name, score.getScoreHolder().getPlayerId(),
                                                    score.getScoreHolder().getDisplayName(), score.getRawScore(),
                                                    score.getRank());
                                    }
                                    // Released only after the loop, because each score object is
                                    // read from this buffer.
                                    scores.release();
                                }
                            }).addOnFailureListener(new OnFailureListener()
                            {

                                @Override
                                public void onFailure(Exception e)
                                {
                                    Log.w(TAG, "Error on " + name + " when try to load Player score");

                                }
                            });

                    // Load high scores
                    mLeaderboardsClient
                            .loadTopScores(id, LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                    onlyFriends ? LeaderboardVariant.COLLECTION_FRIENDS : LeaderboardVariant.COLLECTION_PUBLIC,
                                    25)
                            .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>()
                            {
                                @Override
                                public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> data)
                                {
                                    LeaderboardsClient.LeaderboardScores scores = data.get();
                                    LeaderboardScoreBuffer scoreBuffer = scores.getScores();
                                    for (int i = 0; i < scoreBuffer.getCount(); i++)
                                    {
                                        LeaderboardScore score = scoreBuffer.get(i);
                                        Log.w(TAG,
                                                (onlyFriends ? "Friend" : "Stranger") + " score on " + name + ": Rank: "
                                                        + score.getDisplayRank() + ", score: "
                                                        + score.getDisplayScore());
                                        if (onlyFriends)
                                            updateGCFScoresCallback(name, score.getScoreHolder().getPlayerId(),
                                                    score.getRawScore(), score.getRank());
                                        else
                                            updateGCSScoresCallback(name, score.getScoreHolder().getPlayerId(),
                                                    score.getScoreHolder().getDisplayName(), score.getRawScore(),
                                                    score.getRank());
                                    }
                                    scores.release();
                                    // The done callback fires only when the top-scores request
                                    // succeeds; if it fails, or only the centered request returns,
                                    // native code gets no done signal.
                                    updateGCScoresDoneCallback(name, onlyFriends);
                                }
                            }).addOnFailureListener(new OnFailureListener()
                            {

                                @Override
                                public void onFailure(Exception e)
                                {
                                    Log.w(TAG, "Error on " + name + " when try to load Friends score");

                                }
                            });

                }
                else
                {
                    Log.w(TAG, " no leaderboard id in map named:" + name);
                }
            }
            catch (Exception e)
            {
                Log.w(TAG, e.toString());

            }
        }
    }

    // Called after all loaded friends have been reported
    public native static void requestGCFriendsDoneCallback();

    // Adds user to a friends list
    public native static void addFriendCallback(String id, String name);

    // Add scores of your friend
    public native static void updateGCFScoresCallback(String tableName, String id, long score, long placeTable);

    // Add scores of some stranger
    public native static void updateGCSScoresCallback(String tableName, String id, String name, long score, long placeTable);

    // Called after receiving the top scores of table _tableName_
    // isFriendsTable - true if we get the friends data, false if some
    // strangers
    public native static void updateGCScoresDoneCallback(String tableName, boolean isFriendsTable);

    // Get scores for table name "tablename" from the friend list
    public Vector<FriendScore> getFriendScores(String tablename)
    {
        // Returns the stored vector itself for the first table with that name, or null when
        // startDownloadBuddyScores has not yet stored one.
        for (LeaderBoardScores sc : mFriendScores)
            if (sc.name.equals(tablename))
            {
                return sc.scores;
            }
        return null;
    }

    /**
     * Returns silently when signed out, when a client is missing, or when the name has no
     * leaderboard id. Otherwise the current player is fetched first, so that their id is known
     * when the friends' top 25 scores are turned into rows.
     */
    public void startDownloadBuddyScores(final String name)
    {
        final String id = getLeaderboardId(name);
        if (loggedIn == false || mPlayersClient == null || mLeaderboardsClient == null || id.isEmpty())
            return;
        // The friends table of this leaderboard replaces an older one of the same name once it has
        // arrived; isMe marks the signed-in player's row.
        mPlayersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>()
        {
            @Override
            public void onSuccess(final Player me)
            {
                mLeaderboardsClient.loadTopScores(id, LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_FRIENDS, 25)
                        .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>()
                        {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> data)
                            {
                                LeaderboardsClient.LeaderboardScores scores = data.get();
                                LeaderboardScoreBuffer scoreBuffer = scores.getScores();
                                LeaderBoardScores table = new LeaderBoardScores();
                                table.name = name;
                                table.scores = new Vector<FriendScore>();
                                for (int i = 0; i < scoreBuffer.getCount(); i++)
                                {
                                    LeaderboardScore score = scoreBuffer.get(i);
                                    String playerId = score.getScoreHolder().getPlayerId();
                                    table.scores.add(new FriendScore(playerId, score.getScoreHolder().getDisplayName(),
                                            (int) score.getRawScore(), playerId.equals(me.getPlayerId())));
                                }
                                scores.release();
                                // Breaking right after the remove ends the iteration, since
                                // continuing over a Vector after removing from it would make the
                                // iterator throw ConcurrentModificationException.
                                for (LeaderBoardScores old : mFriendScores)
                                    if (old.name.equals(name))
                                    {
                                        mFriendScores.remove(old);
                                        break;
                                    }
                                // The new table is appended at the end, so a refreshed leaderboard
                                // moves to the back of the list.
                                mFriendScores.add(table);
                            }
                        });
            }
        });
    }

    // Cloud methods
    public void cloudSync()
    {
        // Reads back the map that cloudSetValue stored.
        String stored = mActivity.getSharedPreferences(SHARED_GOOGLE_CLOUD, Activity.MODE_PRIVATE)
                .getString(String.valueOf(StateKey), null);
        // No stored string gives null; undecodable or non-map data also ends as null, because
        // byteArrayToMap returns null on any failure.
        Map<String, String> values = stored == null ? null : byteArrayToMap(Base64.decode(stored, Base64.DEFAULT));
        // Merging keeps keys that exist only in memory, but stored values win for keys present in
        // both.
        if (values != null)
            mCloudValues.putAll(values);
    }

    /**
     * Updates the in-memory map, then serializes the whole map and saves it as one Base64 string;
     * apply writes to storage asynchronously.
     */
    public void cloudSetValue(String key, String value)
    {
        mCloudValues.put(key, value);
        byte[] bytes = mapToByteArray(mCloudValues);
        // If serialization fails, the in-memory value changes but the saved copy stays as it was.
        if (bytes != null)
            mActivity.getSharedPreferences(SHARED_GOOGLE_CLOUD, Activity.MODE_PRIVATE).edit()
                    .putString(String.valueOf(StateKey), Base64.encodeToString(bytes, Base64.DEFAULT)).apply();
    }

    /**
     * A missing key gives "", so callers cannot tell a missing key from a stored empty value.
     */
    public String cloudGetValue(String key)
    {
        String value = mCloudValues.get(key);
        return value == null ? "" : value;
    }

    /**
     * Preference key used by the cloud methods, as String.valueOf(StateKey), which is "0".
     */
    private final int StateKey = 0;

    /**
     * Java-serializes the map through an ObjectOutputStream into a byte array, returning null if
     * anything throws; exceptions from closing the streams are ignored.
     */
    private byte[] mapToByteArray(Map<String, String> map)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = null;
            try
            {
                out = new ObjectOutputStream(bos);
                out.writeObject(map);
                // The result is taken before the finally block closes the streams, and close
                // errors there do not change it.
                return bos.toByteArray();
            }
            finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (IOException ex)
                {
                    // ignore close exception
                }
                try
                {
                    bos.close();
                }
                catch (IOException ex)
                {
                    // ignore close exception
                }
            }
        }
        catch (Exception e)
        {
            Log.w("Google Game Sync", "mapToByteArray error:" + e);
        }
        return null;
    }

    /**
     * Reverses mapToByteArray by reading one object and casting it; if the bytes are not a valid
     * stream or do not hold a Map, the exception is logged and null is returned.
     */
    private Map<String, String> byteArrayToMap(byte[] bytes)
    {
        // Create object of bytearray inputstream
        try
        {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInput in = null;
            try
            {
                in = new ObjectInputStream(bis);
                return (Map<String, String>) in.readObject();
            }
            finally
            {
                try
                {
                    bis.close();
                }
                catch (IOException ex)
                {
                    // ignore close exception
                }
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                }
                catch (IOException ex)
                {
                    // ignore close exception
                }
            }
        }
        catch (Exception e)
        {
            Log.w("Google Game Sync", "byteArrayToMap error:" + e);
        }
        return null;
    }
}
