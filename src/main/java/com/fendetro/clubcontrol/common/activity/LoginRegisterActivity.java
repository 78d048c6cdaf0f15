/*
 * Forwards at once when a user is already stored, and otherwise shows the sign-in form. A click
 * validates the fields, runs Util.login on a worker thread and hands the result back to the main
 * thread. There a success stores the user's details as settings and forwards to either the data
 * refresh or the main screen.
 */
package com.fendetro.clubcontrol.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.data.LoginResult;
import com.fendetro.clubcontrol.common.util.DBUtils;
import com.fendetro.clubcontrol.common.util.Util;

import es.dmoral.toasty.Toasty;

/**
 * The launcher: signs the user in with email and password, then goes on to refresh the local data
 * or straight to the main screen. A user who is already signed in skips the form.
 */
public class LoginRegisterActivity extends AppCompatActivity {
    EditText editTextEmail;
    EditText editTextPassword;
    Button btnSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A USER_ID other than the default "-1" means a sign-in was stored earlier, so the layout
        // is never inflated and the view fields stay null.
        if (!DBUtils.getSetting(this, "USER_ID", "-1").equals("-1")) {
            goOn();
            return;
        }
        setContentView(R.layout.activity_login_register);
        editTextEmail = findViewById(R.id.email);
        editTextPassword = findViewById(R.id.password);
        btnSignIn = findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(v -> attemptLogin());
    }

    /**
     * Checks stop at the first failure, so only one field shows an error. An empty email is
     * reported before an empty password, and the format checks run only once both are filled. The
     * email is trimmed; the password is not.
     */
    private void attemptLogin() {
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString();
        if (TextUtils.isEmpty(email)) {
            editTextEmail.setError(getString(R.string.field_required));
        } else if (TextUtils.isEmpty(password)) {
            editTextPassword.setError(getString(R.string.field_required));
        } else if (!Util.isEmailValid(email)) {
            editTextEmail.setError(getString(R.string.invalid_email));
        } else if (!Util.isPasswordValid(password)) {
            editTextPassword.setError(getString(R.string.invalid_password));
        } else {
            // Stays disabled until onLoginResult re-enables it, so a second click can't start a
            // second sign-in while one is pending.
            btnSignIn.setEnabled(false);
            // Util.login waits for its answer, which arrives on the main thread
            new Thread(() -> {
                LoginResult loginResult = Util.login(this, email, password);
                // Views may only be touched on the main thread, so the result is posted back
                // there.
                runOnUiThread(() -> onLoginResult(email, loginResult));
            }).start();
        }
    }

    private void onLoginResult(String email, LoginResult loginResult) {
        btnSignIn.setEnabled(true);
        if (loginResult.isLoginSuccessful()) {
            DBUtils.setSetting(this, "USER_EMAIL", email);
            DBUtils.setSetting(this, "USER_ID", loginResult.getUserID());
            DBUtils.setSetting(this, "USER_FULL_NAME", loginResult.getFullName());
            DBUtils.setSetting(this, "SETTING_KEY_USER_TYPE_ID", loginResult.getUserTypeId());
            DBUtils.setSetting(this, "SETTING_KEY_LAST_ACTIVITY_TIME", String.valueOf(System.currentTimeMillis()));
            goOn();
        } else if (loginResult.getError() == null) {
            Toasty.error(this, getString(R.string.login_failed)).show();
        } else {
            Toasty.error(this, getString(R.string.error) + ": " + loginResult.getError()).show();
        }
    }

    private void goOn() {
        // Goes to RefreshDataActivity when local data was never loaded or is due for a refresh.
        // finish removes this screen, so Back doesn't return to it.
        if (!Util.isInitialised(this) || Util.shouldRefreshCache(this)) {
            startActivity(new Intent(this, RefreshDataActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
