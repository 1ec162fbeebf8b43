/*
 * Connects a Unity game to Google Sign-In. The static entry points launch this activity with a
 * mode, the name of a Unity game object and a server client id passed as the "idToken" extra.
 * onCreate reads those extras and builds a client that asks for an ID token, then onStart acts on
 * the mode. Sign-in paths end in onSignedIn or onError, which send the token or an error string to
 * the named object and finish the activity.
 */
package com.renvirex.ogame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class GoogleSignInActivity extends Activity
{
    private static final String UnitySuccessCallbackName = "UnityGoogleSignInSuccessCallback";
    private static final String UnityErrorCallbackName = "UnityGoogleSignInErrorCallback";
    private static final String TAG = "GoogleSignIn";
    /**
     * Request code that links the interactive sign-in result back in onActivityResult; results
     * with any other code are ignored there.
     */
    private static final int RC_SIGN_IN = 1234;

    private GoogleSignInClient mGoogleSignInClient;
    private String mMode;
    private String mGameObjectName;

    /**
     * Launches from Unity's current activity, so a Unity player activity must exist. The three
     * static methods differ only in the mode string, which onStart matches exactly.
     */
    public static void signIn(String gameObjectName, String serverClientId){
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, GoogleSignInActivity.class);
        intent.putExtra("mode", "signIn");
        intent.putExtra("gameObjectName", gameObjectName);
        intent.putExtra("idToken", serverClientId);
        activity.startActivity(intent);
    }

    public static void signOut(String gameObjectName, String serverClientId){
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, GoogleSignInActivity.class);
        intent.putExtra("mode", "signOut");
        intent.putExtra("gameObjectName", gameObjectName);
        intent.putExtra("idToken", serverClientId);
        activity.startActivity(intent);
    }

    public static void silentSignIn(String gameObjectName, String serverClientId) {
        Activity activity = UnityPlayer.currentActivity;
        Intent intent = new Intent(activity, GoogleSignInActivity.class);
        intent.putExtra("mode", "silentSignIn");
        intent.putExtra("gameObjectName", gameObjectName);
        intent.putExtra("idToken", serverClientId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            onError("Cannot get extras from intent");
            return;
        }

        // The game object name is stored here, before any callback can fire, because onSignedIn
        // and onError both address it.
        mMode = extras.getString("mode");
        mGameObjectName = extras.getString("gameObjectName");
        // The "idToken" extra holds the server client id given to the static methods.
        // requestIdToken uses it so that the returned account carries an ID token for that server.
        String serverClientId = extras.getString("idToken");
        // Configure sign-in to request an ID token. ID and basic profile are
        // included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignIn account will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

        // Each mode is checked on its own. A null or unknown mode matches none of them, so the
        // activity stays open and no callback is sent.
        if ("signIn".equals(mMode)) {
            signInUser(account);
        }

        if ("silentSignIn".equals(mMode)){
            silentSignIn();
        }

        if ("signOut".equals(mMode)) {
            signOutUser(account);
        }
        // Spent: onStart runs again when the sign-in screen returns.
        mMode = null;
    }

    /**
     * A cached account skips the sign-in screen entirely. Otherwise the screen is shown, and its
     * result comes back through onActivityResult under RC_SIGN_IN.
     */
    private void signInUser(GoogleSignInAccount account) {
        if (account != null) {
            onSignedIn(account);
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    private void silentSignIn(){
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        // If the user has already granted this app permission to access the
        // Google Sign In account and no more user interaction is required,
        // the task will already be completed and the result available.
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            onSignedIn(account);
        } else {
            // Not finished yet, so handle the result once the task completes.
            task.addOnCompleteListener(this::handleSignInResult);
        }
    }
    /**
     * When no account is cached, signOut is not called. Either way the activity finishes without
     * waiting for the task and without notifying Unity.
     */
    private void signOutUser(GoogleSignInAccount account) {
        if (account != null) {
            mGoogleSignInClient.signOut();
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // When signing in, the result will be going straight into the onActivityResult method
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Called both from onActivityResult and as the completion listener for silent sign-in. Passing
     * ApiException.class to getResult rethrows a failure as that exception, so its status code can
     * be reported.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            //Handle the completed Task
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            onSignedIn(account);
        } catch (ApiException e) {
            if(!HandleSignInCurrentlyInProgress(e))
            {
                onError(Integer.toString(e.getStatusCode()));
            }
        }
    }

    /**
     * Returns true only when the status is SIGN_IN_CURRENTLY_IN_PROGRESS and a last signed-in
     * account exists; that account is then reported as a success. Every other failure goes to
     * onError with the numeric status code as a string.
     */
    private boolean HandleSignInCurrentlyInProgress(ApiException e) {
        if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
            return false;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            return false;
        }
        onSignedIn(account);
        return true;
    }

    private void onSignedIn(GoogleSignInAccount account) {
        String idToken = account.getIdToken();
        // The ID token is the message string sent to UnitySuccessCallbackName on the object named
        // by the caller.
        UnityPlayer.UnitySendMessage(mGameObjectName, UnitySuccessCallbackName, idToken);
        finish();
    }

    private void onError(String error) {
        Log.w(TAG, "signInResult:failed error=" + error);
        UnityPlayer.UnitySendMessage(mGameObjectName, UnityErrorCallbackName, error);
        finish();
    }
}
