/*
 * Runs Google Sign-In and turns the signed-in account into a LoginResult for the listener. init
 * stores the context and builds a client that asks for email, id, profile and an ID token for the
 * server client id read from resources. login launches the sign-in intent with RC_SIGN_IN, and the
 * host activity passes its result to onActivityResult. That method stops the progress dialog for
 * every result, handles only RC_SIGN_IN, and reports failure with code -1 when a field is blank or
 * the task throws.
 */
package com.jalvozo.sgqz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.sfrz.sdk.util.ProgressDialogUtil;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnLoginListener;
import com.wanzhuan.valneza.R;

public class GoogleAgent {

    /**
     * Request code that links the intent launched by login to the check in onActivityResult.
     */
    public static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;
    private Context context;

    public void init(Context context) {
        this.context = context;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    public void login(Context context) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((Activity)context).startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, final OnLoginListener loginListener) {
        // Runs before the request code check, so a result for any other request also closes the
        // dialog.
        ProgressDialogUtil.stopLoad();
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String accountName = account.getAccount().name;
                String id = account.getId();
                String idToken = account.getIdToken();

                // Account name, id and ID token must all be non-empty. A missing ID token, for
                // example, gives a failure message ending in "idToken:null".
                if (accountName == null || accountName.isEmpty() || id == null || id.isEmpty() || idToken == null|| idToken.isEmpty()) {
                    if(loginListener != null) {
                        loginListener.onLoginFailure(-1, "Error， account:" + accountName + " id:" + id + " idToken:" + idToken);
                    }
                } else {
                    LoginResult result = new LoginResult();
                    result.uid = id;
                    result.sessionId = idToken;
                    result.username = accountName;
                    loginListener.onLoginSuccess(result);
                }
            } catch (Exception e) {
                // Catches any exception, including the ApiException that getResult throws when
                // sign-in failed. Its message becomes the failure text.
                Log.d("dev", "google signInResult:failed code=" + e.getMessage());

                if(loginListener != null) {
                    loginListener.onLoginFailure(-1, e.getMessage());
                }
            }
        }
    }
}
