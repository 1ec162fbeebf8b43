package com.renvirex.ogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.UnityPlayer;

import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInActivityTest {
    private static final String SUCCESS = "Player.UnityGoogleSignInSuccessCallback(";
    private static final String ERROR = "Player.UnityGoogleSignInErrorCallback(";
    private static final Intent PICKED = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com");

    private final Activity game = UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Starts the activity from the intent that a static entry point gave Unity's activity. */
    private ActivityController<GoogleSignInActivity> launched() {
        return Robolectric.buildActivity(GoogleSignInActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** Plays the player in the account chooser: the answer's extras, or backing out when null. */
    private static void answerChooser(ActivityController<GoogleSignInActivity> launched, Intent answer) {
        Intent chooser = shadowOf(launched.get()).getNextStartedActivity();
        // The activity goes to the background while the chooser is shown and comes back, so the
        // result arrives after a restart, as on a device.
        launched.pause().stop().restart();
        shadowOf(launched.get()).receiveResult(chooser, Activity.RESULT_OK, answer == null ? null : new Intent(chooser).putExtras(answer));
    }

    private GoogleSignInActivity signIn(String serverClientId) {
        GoogleSignInActivity.signIn("Player", serverClientId);
        ActivityController<GoogleSignInActivity> launched = launched();
        answerChooser(launched, PICKED);
        return launched.get();
    }

    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static String tokenPayload(String message) {
        // For "Player.UnityGoogleSignInSuccessCallback(header.payload.)" the split on dots gives
        // "Player", the callback name with the header, the payload and ")", so index 2 is the
        // Base64url payload.
        return new String(Base64.getUrlDecoder().decode(message.split("\\.")[2]));
    }

    @Test
    public void signInThroughChooserSendsIdTokenForServer() {
        GoogleSignInActivity activity = signIn("server-1");

        assertEquals(1, unityMessages().size());
        assertTrue(unityMessages().get(0).startsWith(SUCCESS));
        // aud carries the server client id passed to signIn, and email the account picked in the
        // chooser.
        assertEquals("{\"aud\":\"server-1\",\"email\":\"player@example.com\"}", tokenPayload(unityMessages().get(0)));
        assertTrue(activity.isFinishing());
        // Nothing else is started once the chooser has answered.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void cachedAccountSkipsChooser() {
        signIn("server-1");
        ShadowLog.clear();

        GoogleSignInActivity.signIn("Player", "server-1");

        // The account stored by the first sign-in answers at once, so the second launch opens no
        // chooser.
        assertNull(shadowOf(launched().get()).getNextStartedActivity());
        assertTrue(unityMessages().get(0).startsWith(SUCCESS));
    }

    @Test
    public void silentSignInSendsTokenForItsServer() {
        signIn("server-1");
        ShadowLog.clear();

        GoogleSignInActivity.silentSignIn("Player", "server-2");
        launched();

        // The stored sign-in was for server-1; silent sign-in issues a new token for the server it
        // is given.
        assertTrue(tokenPayload(unityMessages().get(0)).contains("\"aud\":\"server-2\""));
    }

    @Test
    public void signOutForgetsAccountAndSendsNothing() {
        signIn("server-1");
        ShadowLog.clear();

        GoogleSignInActivity.signOut("Player", "server-1");

        assertTrue(launched().get().isFinishing());
        assertNull(GoogleSignIn.getLastSignedInAccount(game));
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void failuresSendStatusCode() {
        GoogleSignInActivity.signIn("Player", "server-1");
        answerChooser(launched(), null);
        GoogleSignInActivity.silentSignIn("Player", "server-1");
        launched();

        // 12501 comes from backing out of the chooser and 4 from the silent sign-in that finds no
        // stored account, in call order.
        assertEquals(List.of(ERROR + "12501)", ERROR + "4)"), unityMessages());
    }

    @Test
    public void inProgressCountsAsSuccessOnlyWithCachedAccount() {
        // Status 12502 with no account name: the chooser answered that a sign-in is still in
        // progress.
        Intent inProgress = new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, 12502);
        GoogleSignInActivity.signIn("Player", "server-1");
        answerChooser(launched(), inProgress);
        assertEquals(List.of(ERROR + "12502)"), unityMessages());

        GoogleSignInActivity.signIn("Player", "server-1");
        // This launch waits at its chooser while another sign-in completes and stores an account,
        // so its in-progress answer later finds that account.
        ActivityController<GoogleSignInActivity> waiting = launched();
        signIn("server-1");
        ShadowLog.clear();
        answerChooser(waiting, inProgress);

        assertTrue(unityMessages().get(0).startsWith(SUCCESS));
    }

    @Test
    public void launchWithoutExtrasSendsError() {
        Robolectric.buildActivity(GoogleSignInActivity.class, new Intent()).setup();

        // With no extras the game object name is unknown, so the message is addressed to null.
        assertEquals(List.of("null.UnityGoogleSignInErrorCallback(Cannot get extras from intent)"), unityMessages());
    }
}
