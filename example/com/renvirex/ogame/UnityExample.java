/*
 * The example: plays Unity's part under Robolectric. It makes the game's activity, calls each entry
 * point as a game does, plays the player where a screen asks, and prints what the game object gets.
 */
package com.renvirex.ogame;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private static final String CLIENT_ID = "1234-example.apps.googleusercontent.com";

    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private int printed;

    /** Android starts the activity that an entry point asked for. */
    private GoogleSignInActivity started() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(GoogleSignInActivity.class, intent).setup().get();
    }

    /** Prints what the game object got since last time, waiting three seconds at most. */
    private void printReceived(String job) throws InterruptedException {
        for (int i = 0; i < 150 && ShadowLog.getLogsForTag("Unity").size() == printed; i++) {
            Thread.sleep(20);
        }
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
        System.out.println(job + (messages.size() == printed ? ": nothing received" : ":"));
        for (; printed < messages.size(); printed++) {
            System.out.println("    " + messages.get(printed).msg);
        }
    }

    @Test
    public void playUnity() throws InterruptedException {
        UnityPlayer.currentActivity = game;
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));

        GoogleSignInActivity.signIn("Player", CLIENT_ID);
        GoogleSignInActivity signIn = started();
        Intent chooser = shadowOf(signIn).getNextStartedActivity();
        shadowOf(signIn).receiveResult(chooser, Activity.RESULT_OK,
                new Intent(chooser).putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        printReceived("1 GoogleSignInActivity.signIn, the player picks an account");
        GoogleSignInActivity.silentSignIn("Player", CLIENT_ID);
        started();
        printReceived("2 GoogleSignInActivity.silentSignIn");
        GoogleSignInActivity.signOut("Player", CLIENT_ID);
        printReceived("3 GoogleSignInActivity.signOut, activity finished " + started().isFinishing());

        GoogleCredentialManager.signIn("Player", CLIENT_ID);
        printReceived("4 GoogleCredentialManager.signIn");
        GoogleCredentialManager.signOut("Player");
        printReceived("5 GoogleCredentialManager.signOut");

        // The visible frame is the display's here: a shorter display stands for a shown keyboard.
        View root = game.getWindow().getDecorView().getRootView();
        KeyboardHeightProvider keyboard = new KeyboardHeightProvider(game);
        keyboard.startListening(height -> System.out.println("    keyboard height " + height));
        System.out.println("6 KeyboardHeightProvider: keyboard shown, hidden, shown after stopListening");
        int[] keyboardHeights = {200, 0, 200};
        for (int i = 0; i < keyboardHeights.length; i++) {
            if (i == 2) {
                keyboard.stopListening();
            }
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(root.getHeight() - keyboardHeights[i]);
            root.getViewTreeObserver().dispatchOnGlobalLayout();
        }
    }
}
