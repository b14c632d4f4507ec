/*
 * Setup screen for the recovery question. A spinner is filled from a string array, and every
 * selection writes the chosen question to preferences immediately, or null when the hint entry is
 * chosen. Submitting needs a stored non-null question and a non-empty answer. It then stores the
 * answer, marks the question as set, opens PasswordChange and closes itself. Otherwise a toast
 * asks for an answer.
 */
package com.zenlavex.SecurityFun;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlavex.Utils.PrefKeys;
import com.zenlavex.Utils.PrefsHelper;
import com.zenlavex.hdvideo.hotvideos.videodownloader.R;

public class SecurityQuestion extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner questionSpinner;
    EditText answerField;
    /**
     * Holds the last spinner selection; submitAnswer reads the stored preference instead of this
     * field.
     */
    String selectedQuestion;
    TextView submitButton;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_securityquestion);

        initViews();
    }

    private void initViews() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Light.otf");

        questionSpinner = (Spinner) findViewById(R.id.spinner1);
        // The listener is attached before loadQuestions sets the adapter, so it is in place for
        // selections made once items exist.
        questionSpinner.setOnItemSelectedListener(this);

        answerField = (EditText) findViewById(R.id.edt_answer);
        answerField.setTypeface(typeface);
        answerField.setHint("Enter Your Answer");

        submitButton = (TextView) findViewById(R.id.btn_submit);
        backButton = (ImageView) findViewById(R.id.securityback);

        loadQuestions();
        setupSubmitListener();

        backButton.setOnClickListener(new View.OnClickListener() {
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
                submitAnswer();
            }
        });
    }

    public void loadQuestions() {
        // Spinner positions follow the order of entries in array_question.
        String[] questions = getResources().getStringArray(R.array.array_question);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, questions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // The cast holds because the adapter is an ArrayAdapter<String>.
        selectedQuestion = (String) parent.getItemAtPosition(pos);
        // Choosing the entry equal to spinner_hint, ignoring case, stores null, and that later
        // blocks submitAnswer.
        if (selectedQuestion.equalsIgnoreCase(getResources().getString(R.string.spinner_hint))) {
            PrefsHelper.putString(getApplicationContext(), PrefKeys.securityQuestionKey, null);
        } else {
            PrefsHelper.putString(getApplicationContext(), PrefKeys.securityQuestionKey, selectedQuestion);
        }
    }

    /**
     * An empty selection leaves the previously stored question unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    public void submitAnswer() {
        // Submission depends on the persisted question, so the hint entry, or a question never
        // selected, fails this check.
        if (PrefsHelper.getString(getApplicationContext(), PrefKeys.securityQuestionKey) != null) {
            // Any non-empty text passes, including a single space.
            if (answerField.getText().length() > 0) {
                PrefsHelper.putString(getApplicationContext(), PrefKeys.securityAnswerKey, answerField.getText().toString());
                Toast.makeText(getApplicationContext(), "Successfully set Security Question", Toast.LENGTH_LONG).show();
                // The flag is written only after both the question and the answer are in
                // preferences.
                PrefsHelper.putBoolean(getApplicationContext(), PrefKeys.isQuestionSetKey, true);

                Intent intent = new Intent(getApplicationContext(), PasswordChange.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                // The same message is shown whether the answer or the question is missing.
                Toast.makeText(getApplicationContext(), "Enter SecurityFun answer", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Enter SecurityFun answer", Toast.LENGTH_LONG).show();
        }
    }
}
