/*
 * A plain screen titled "Register" with only the shared layout.
 */
package com.evriro.webdevelopment.activities;

public class RegisterActivity extends PlainScreenActivity {

    @Override
    protected String getScreenTitle() {
        return "Register";
    }
}
