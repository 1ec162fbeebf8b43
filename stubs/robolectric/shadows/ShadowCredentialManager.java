/*
 * Stand-in for the device's credential service (android.credentials.CredentialManager), a sign-in
 * service that can't run here: a Robolectric shadow, registered in robolectric.properties. It answers
 * with a Google ID token for the first Google account on the device, issued for the requested server
 * client id, and keeps that account as signed in until the credential state is cleared.
 */
package shadows;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.credentials.ClearCredentialStateException;
import android.credentials.ClearCredentialStateRequest;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CredentialManager.class, minSdk = 34)
public class ShadowCredentialManager {
    private static final String SERVER_CLIENT_ID =
            "com.google.android.libraries.identity.googleid.siwg.BUNDLE_KEY_SERVER_CLIENT_ID";

    /** The account that the service last answered with, until its state is cleared. */
    public static volatile String signedInAccount;

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length == 0) {
            executor.execute(() -> callback.onError(new GetCredentialException(
                    GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account on the device")));
            return;
        }
        String account = accounts[0].name;
        String serverClientId = request.getCredentialOptions().get(0).getCredentialRetrievalData().getString(SERVER_CLIENT_ID);
        String idToken = new GoogleSignInAccount(account, serverClientId).getIdToken();
        Bundle data = new GoogleIdTokenCredential.Builder().setId(account).setIdToken(idToken).build().getData();
        signedInAccount = account;
        executor.execute(() -> callback.onResult(new GetCredentialResponse(
                new Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))));
    }

    @Implementation
    protected void clearCredentialState(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, OutcomeReceiver<Void, ClearCredentialStateException> callback) {
        signedInAccount = null;
        executor.execute(() -> callback.onResult(null));
    }
}
