/*
 * Recovery screen for a forgotten pattern. It shows the stored security question in an editable
 * field and compares the typed answer with the stored answer, ignoring case. On a match it opens
 * PasswordChange so a new pattern can be drawn, then closes itself. Otherwise it shows a toast and
 * stays open, and the cancel image just closes the screen.
 */
package com.zenlavex.SecurityFun;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlavex.Utils.PrefKeys;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;

public class PasswordForgot extends AppCompatActivity {

    protected EditText answerField, questionField;
    protected TextView submitButton;
    ImageView cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_forgot_password);

        initViews();
    }

    private void initViews() {
        // The same asset font is applied to both text fields.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");

        questionField = (EditText) findViewById(R.id.edt_question);
        questionField.setTypeface(typeface);
        // The question shown is whatever SecurityQuestion last stored under securityQuestionKey.
        questionField.setText(PrefsHelper.getString(getApplicationContext(), PrefKeys.securityQuestionKey));

        answerField = (EditText) findViewById(R.id.forgetedt_answer);
        answerField.setTypeface(typeface);

        submitButton = (TextView) findViewById(R.id.forgatbtn_submit);
        cancelButton = (ImageView) findViewById(R.id.forgatbtn_cancel);

        setupSubmitListener();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setupSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no trimming, so a stored "Paris" matches a typed "paris" but not "Paris
                // ". If no answer is stored, equalsIgnoreCase receives null and returns false,
                // which leads to the toast.
                if (answerField.getText().toString().equalsIgnoreCase(PrefsHelper.getString(getApplicationContext(), PrefKeys.securityAnswerKey))) {
                    Intent intent = new Intent(getApplicationContext(), PasswordChange.class);
                    // The flag is set on an intent built from the application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Closing here means back from PasswordChange does not return to the recovery
                    // screen.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Enter correct answer", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
