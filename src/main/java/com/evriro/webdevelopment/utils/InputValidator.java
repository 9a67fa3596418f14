package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.util.Patterns;

/** Checks typed emails, names and phone numbers. */
public class InputValidator {
    Activity activity;

    public InputValidator(Activity activity) {
        this.activity = activity;
    }

    public boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    // Letters and spaces, at least 2 characters.
    public boolean isValidName(String name) {
        return name != null && name.trim().length() >= 2 && name.trim().matches("[\\p{L} ]+");
    }

    // 10 digits, optionally after a +country code.
    public boolean isValidPhone(String phone) {
        return phone != null && phone.trim().matches("(\\+\\d{1,3})?\\d{10}");
    }
}
