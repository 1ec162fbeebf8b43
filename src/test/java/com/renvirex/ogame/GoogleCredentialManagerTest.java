package com.renvirex.ogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;

import shadows.ShadowCredentialManager;

@RunWith(RobolectricTestRunner.class)
public class GoogleCredentialManagerTest {
    /**
     * Building the activity and setting UnityPlayer.currentActivity in one step gives the entry
     * points their activity; each test gets a new one.
     */
    private final Activity game = UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        // The shadow keeps the account in a static field, so it is cleared here to keep one test's
        // sign-in from showing in the next.
        ShadowCredentialManager.signedInAccount = null;
    }

    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The answer comes from a background coroutine: waits for it, ten seconds at most. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // Asserting after the loop turns a timeout into a failure; the loop alone would fall
        // through after 200 waits of 50 ms, about ten seconds.
        assertTrue(condition.getAsBoolean());
    }

    private void signInWithGoogleAccount() throws InterruptedException {
        // The shadow answers with a token only when the device has a Google account; without one
        // it answers with an error.
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
        GoogleCredentialManager.signIn("Player", "server-1");
        await(() -> !unityMessages().isEmpty());
    }

    @Test
    public void signInSendsIdToken() throws InterruptedException {
        signInWithGoogleAccount();

        String message = unityMessages().get(0);
        assertTrue(message, message.startsWith("Player.UnityGoogleSignInSuccessCallback(eyJ"));
        assertEquals("player@example.com", ShadowCredentialManager.signedInAccount);
    }

    @Test
    public void signOutClearsStateAndSendsNothing() throws InterruptedException {
        signInWithGoogleAccount();
        // Cleared so that only messages sent by signOut are checked below.
        ShadowLog.clear();

        GoogleCredentialManager.signOut("Player");
        // A successful sign-out sends no message, so the wait is on the shadow's cleared account
        // instead.
        await(() -> ShadowCredentialManager.signedInAccount == null);

        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void signOutWithoutCredentialServiceSendsFailureMessage() throws InterruptedException {
        ((ShadowContextImpl) Shadow.extract(game.getBaseContext())).removeSystemService(Context.CREDENTIAL_SERVICE);

        GoogleCredentialManager.signOut("Player");
        await(() -> !unityMessages().isEmpty());

        assertTrue(unityMessages().get(0).startsWith("Player.UnityGoogleSignInErrorCallback("));
    }

    @Test
    public void signInWithoutGoogleAccountSendsFailureMessage() throws InterruptedException {
        GoogleCredentialManager.signIn("Player", "server-1");
        await(() -> !unityMessages().isEmpty());

        // The text after the callback name is the message of the shadow's GetCredentialException,
        // and the shadow stores no account when there is none.
        assertEquals(List.of("Player.UnityGoogleSignInErrorCallback(No Google account on the device)"), unityMessages());
        assertNull(ShadowCredentialManager.signedInAccount);
    }
}
