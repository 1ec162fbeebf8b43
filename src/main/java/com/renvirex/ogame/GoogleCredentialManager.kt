/*
 * Bridges Unity to the Android Credential Manager for Sign in with Google. signIn and signOut are
 * static entry points for Unity's Java interop, and each one starts a coroutine on the default
 * dispatcher that calls the credential API. Results go back to Unity only through
 * UnitySendMessage, which invokes a success or error method on the named GameObject. On success
 * the Google ID token string is the payload. Parse failures, unexpected credential types and
 * caught credential exceptions are logged and sent to the error method instead.
 */
package com.renvirex.ogame

import android.util.Log
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object GoogleCredentialManager {
    private const val TAG = "GoogleSignIn"

    /**
     * UnitySendMessage looks these methods up by name on the target GameObject and passes a single
     * string argument, so they must match the Unity-side script.
     */
    private const val UnitySuccessCallbackName = "UnityGoogleSignInSuccessCallback"
    private const val UnityErrorCallbackName = "UnityGoogleSignInErrorCallback"

    @JvmStatic
    fun signIn(gameObjectName: String, clientId: String) {
        val googleIdOption = GetSignInWithGoogleOption.Builder(clientId).build()

        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        // Each call builds its own scope, so overlapping calls run independently and each one
        // reports to Unity on its own.
        val scope = CoroutineScope(Dispatchers.Default)
        val activity = UnityPlayer.currentActivity
        val credentialManager = CredentialManager.create(activity)

        scope.launch {
            try {
                // getCredential suspends while the account chooser may be shown, and a cancelled
                // or empty result arrives as a GetCredentialException.
                val result = credentialManager.getCredential(UnityPlayer.currentActivity, request)
                handleSignIn(result, gameObjectName)
            } catch (e: GetCredentialException) {
                handleFailure(e, gameObjectName)
            }
        }
    }

    @JvmStatic
    fun signOut(gameObjectName: String) {
        val scope = CoroutineScope(Dispatchers.Default)
        val activity = UnityPlayer.currentActivity
        val credentialManager = CredentialManager.create(activity)

        scope.launch {
            try {
                val clearRequest = ClearCredentialStateRequest()
                // A successful clear sends nothing to Unity; only a ClearCredentialException
                // reaches the error callback.
                credentialManager.clearCredentialState(clearRequest)
            } catch (e: ClearCredentialException) {
                handleFailure(e, gameObjectName)
            }
        }
    }

    /**
     * Both flows share this handler, and the exception's localized message becomes the error
     * payload.
     */
    private fun handleFailure(e: Exception, gameObjectName: String) {
        Log.w(TAG, "Received an invalid google id token response", e)
        UnityPlayer.UnitySendMessage(gameObjectName, UnityErrorCallbackName, e.localizedMessage)
    }

    private fun handleSignIn(result: GetCredentialResponse, gameObjectName: String) {
        // Handle the successfully returned credential.
        val credential = result.credential

        // Only a CustomCredential of the Google ID token type produces a success message, and
        // every other path sends a fixed error string.
        when (credential) {

            // GoogleIdToken credential
            is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        // createFrom reads the token fields from the credential's data Bundle and
                        // throws GoogleIdTokenParsingException when they are malformed.
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)

                        // Only the raw ID token is forwarded, and the credential's other fields
                        // are not sent to Unity.
                        UnityPlayer.UnitySendMessage(gameObjectName, UnitySuccessCallbackName, googleIdTokenCredential.idToken)
                    } catch (e: GoogleIdTokenParsingException) {
                        Log.w(TAG, "Received an invalid google id token response", e)
                        UnityPlayer.UnitySendMessage(gameObjectName, UnityErrorCallbackName, e.localizedMessage)
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    Log.e(TAG, "Unexpected type of credential")

                    UnityPlayer.UnitySendMessage(gameObjectName, UnityErrorCallbackName, "Unexpected type of credential")
                }
            }

            else -> {
                // Catch any unrecognized credential type here.
                Log.e(TAG, "Unexpected type of credential")

                UnityPlayer.UnitySendMessage(gameObjectName, UnityErrorCallbackName, "Unexpected type of credential")
            }
        }
    }
}
