/*
 * Clears input errors on form fields once what the user types becomes acceptable; it never sets an
 * error itself, so errors are only removed here. A FieldWatcher is attached per TextInputLayout
 * and, after each edit, chooses a rule by that layout's id, checks the trimmed text through the
 * shared InputValidator, and on success calls clearError. The confirm-password rule also reads the
 * password field from the activity given to the constructor.
 */
package com.evriro.webdevelopment.utils;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import evriro.webdevelopment.R;

public class FormValidator {

    Activity activity;
    InputValidator validator;

    public FormValidator(Activity a){
        this.activity = a;
        validator = new InputValidator(activity);
    }

    /**
     * Both the message and the error display are switched off; setting only a null error would
     * leave error mode enabled on the layout.
     */
    public void clearError(TextInputLayout inputLayout){

        inputLayout.setError(null);
        inputLayout.setErrorEnabled(false);
    }

    /**
     * The layout's id, not the EditText's, picks the rule; a layout whose id matches no case is
     * ignored.
     */
    public class FieldWatcher implements TextWatcher{

        TextInputLayout layout;
        public FieldWatcher(TextInputLayout layout){
            this.layout = layout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Text is trimmed first, so input of only spaces counts as empty for every length
            // check below.
            String typedText = s.toString().trim();
            switch (layout.getId()){

                case R.id.inpEmail:{

                    if(validator.isValidEmail(typedText)){
                        clearError(layout);
                    }
                    break;
                }
                // These ids fall through to the inpMessage case, so for each of them any non-empty
                // text clears the error.
                case R.id.inpTag:
                case R.id.inpQuestion:
                case R.id.inpAnswer:
                case R.id.inpOldPass:

                case R.id.inpMessage:{

                    if(typedText.length()>0){
                        clearError(layout);
                    }
                    break;
                }

                case R.id.inpName:{
                    if(validator.isValidName(typedText)){
                        clearError(layout);
                    }
                    break;
                }
                case R.id.inpPassword:{
                    if(typedText.length()>0){
                        clearError(layout);
                    }
                    break;
                }
                case R.id.inpConfirmPassword:{
                    // Compares with the current text of etPassword, trimmed the same way; editing
                    // the password field itself does not recheck this one, since inpPassword only
                    // checks length.
                    EditText etPassword = (EditText) activity.findViewById(R.id.etPassword);
                    String pass = etPassword.getText().toString().trim();

                    if(pass.equals(typedText)){
                        clearError(layout);
                    }
                    break;
                }
                // Optional fields: empty input is valid
                case R.id.inpSuggestionEmail:{

                    if(typedText.length()<1)
                    {
                        clearError(layout);
                    }
                    else{
                        if(validator.isValidEmail(typedText)){
                            clearError(layout);
                        }
                    }

                    break;
                }
                case R.id.inpSuggestionPhone:{

                    if(typedText.length()<1)
                    {
                        clearError(layout);
                    }
                    else{
                        if(validator.isValidPhone(typedText)){
                            clearError(layout);
                        }
                    }

                    break;
                }
            }
        }
    }
}
