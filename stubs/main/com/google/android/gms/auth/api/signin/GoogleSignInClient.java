/* Stand-in for Play services' GoogleSignInClient, a sign-in service that can't run here. */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final String serverClientId;

    GoogleSignInClient(Context context, String serverClientId) {
        this.context = context;
        this.serverClientId = serverClientId;
    }

    /** The device's account chooser for Google accounts, carrying the server client id. */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, serverClientId);
    }

    /**
     * Completes at once from the stored account; Play services' silentSignIn may finish later.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return new Task<>(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_REQUIRED, "sign-in required"));
        }
        return new Task<>(new GoogleSignInAccount(account.email, serverClientId), null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(context).edit().clear().apply();
        return new Task<>(null, null);
    }
}
