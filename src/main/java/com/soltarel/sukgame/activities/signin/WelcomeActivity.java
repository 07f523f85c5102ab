/*
 * Sign-in and registration screen. Each button reads the fields at click time, shows a blocking
 * loading dialog and calls the matching APIManager method. Both flows share the same two outcomes.
 * On success the dialog is dismissed, MainActivity starts and this screen finishes. On failure the
 * dialog is dismissed and the API error is shown, leaving the fields filled in for another try.
 */
package com.soltarel.sukgame.activities.signin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

import com.soltarel.sukgame.MainActivity;
import com.soltarel.sukgame.R;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.models.Player;
import com.soltarel.sukgame.view.dialog.BaseDialog;

/**
 * Sign in or register, then go on to MainActivity
 */
public class WelcomeActivity extends ActionBarActivity {

    private EditText mNameEdit;
    private EditText mEmailEdit;
    private EditText mPasswordEdit;

    /**
     * Set by signIn or register before the request and dismissed by openMain or showError, so
     * those two must only run after one of the first two.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mNameEdit = (EditText) findViewById(R.id.name_edit);
        mEmailEdit = (EditText) findViewById(R.id.email_edit);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void signIn() {
        // Not cancelable, and as a modal dialog it covers the buttons, so no second request can
        // start while one is pending.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
        APIManager.getLogin(this, mEmailEdit.getText().toString(), mPasswordEdit.getText().toString(),
                new APIManager.LoginCallback() {
                    @Override
                    public void success(Player player, boolean firstTime) {
                        openMain();
                    }

                    @Override
                    public void failure(APIError apiError) {
                        showError(apiError);
                    }
                });
    }

    private void register() {
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
        // Registration also sends the name; the sign-in path sends only the email and password.
        APIManager.getRegister(this, mNameEdit.getText().toString(), mEmailEdit.getText().toString(),
                mPasswordEdit.getText().toString(), new APIManager.RegisterCallback() {
                    @Override
                    public void success(Player player) {
                        openMain();
                    }

                    @Override
                    public void failure(APIError apiError) {
                        showError(apiError);
                    }
                });
    }

    private void openMain() {
        mProgressDialog.dismiss();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish();
    }

    private void showError(APIError apiError) {
        mProgressDialog.dismiss();
        // No listener is passed, so this error dialog can be dismissed with Back or a touch
        // outside it.
        BaseDialog.error(this, apiError).show();
    }
}
