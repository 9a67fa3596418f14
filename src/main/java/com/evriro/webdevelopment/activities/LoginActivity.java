/*
 * Checks an email and password form and, when both pass, stores a UserData built from the email
 * and restarts HomeActivity. FieldWatcher objects on each field react while the user types, and
 * login() checks every field at once when the button is tapped.
 */
package com.evriro.webdevelopment.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.evriro.webdevelopment.user.UserData;
import com.evriro.webdevelopment.user.UserRepository;
import com.evriro.webdevelopment.utils.FormValidator;
import com.evriro.webdevelopment.utils.InputValidator;
import com.evriro.webdevelopment.utils.ToolbarHelper;

import evriro.webdevelopment.R;

/** Sign-in stand-in: no account service here; a valid email and any password sign in as that email. */
public class LoginActivity extends AppCompatActivity {

    TextInputLayout inpEmail, inpPassword;
    EditText etEmail, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ToolbarHelper.setupToolbar(this, "Login", true);

        inpEmail = (TextInputLayout) findViewById(R.id.inpEmail);
        inpPassword = (TextInputLayout) findViewById(R.id.inpPassword);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);

        FormValidator formValidator = new FormValidator(this);
        // formValidator.new creates inner-class watchers tied to this one validator, one per input
        // layout.
        etEmail.addTextChangedListener(formValidator.new FieldWatcher(inpEmail));
        etPassword.addTextChangedListener(formValidator.new FieldWatcher(inpPassword));

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // No check returns early, so an empty password shows its error together with a bad email.
        boolean valid = true;

        if (email.length() < 1) {
            inpEmail.setError("Please enter your email");
            valid = false;
        } else if (!new InputValidator(this).isValidEmail(email)) {
            inpEmail.setError("Please enter a valid email");
            valid = false;
        }
        if (password.length() < 1) {
            inpPassword.setError("Please enter your password");
            valid = false;
        }
        if (!valid) {
            return;
        }

        UserData user = new UserData();
        user.setUserId(email);
        user.setUserEmail(email);
        user.setUserName(email.substring(0, email.indexOf('@')));
        new UserRepository(this).saveUser(user);
        // Finishing any running HomeActivity through its static instance before starting a new one
        // leaves one home screen, and that screen reads the user just saved.
        if (HomeActivity.instance != null) {
            HomeActivity.instance.finish();
        }
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing here keeps back from returning to the login form.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
