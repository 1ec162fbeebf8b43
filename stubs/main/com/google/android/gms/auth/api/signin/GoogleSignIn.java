/*
 * Stand-in for Play services' GoogleSignIn, a sign-in service that can't run here. The signed-in
 * account is kept in the app's SharedPreferences, as Play services keeps it on the device. The
 * account chooser answers with the chosen account's name (AccountManager.KEY_ACCOUNT_NAME), or
 * with none and, optionally, a status code under EXTRA_STATUS_CODE.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_STATUS_CODE = "statusCode";

    /** Where a sign-in through the chooser is stored; set by getClient. */
    private static Context context;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        context = activity.getApplicationContext();
        return new GoogleSignInClient(context, options.serverClientId);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        String email = store.getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email, store.getString(EXTRA_SERVER_CLIENT_ID, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            return new Task<>(null, new ApiException(status, "sign-in failed"));
        }
        String serverClientId = data.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        store(context).edit().putString("email", email).putString(EXTRA_SERVER_CLIENT_ID, serverClientId).apply();
        return new Task<>(new GoogleSignInAccount(email, serverClientId), null);
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("GoogleSignIn", Context.MODE_PRIVATE);
    }
}
