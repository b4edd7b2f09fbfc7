package com.zallalix.moviemaker.images.editpack;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;

/**
 * Text entry for a sticker, started for result with the current text in extra "stringtext". On
 * done it leaves the text in resultText and its widest line in resultWidestLine (the editor sizes the
 * sticker by that line), then returns RESULT_OK; cancel or back return RESULT_CANCELED.
 */
public class TEditTextActivity extends Activity {

    /**
     * Static so the editor can read the result after this activity has finished; it keeps the last
     * text until the next Done.
     */
    public static String resultText = "";
    /**
     * The widest line of resultText.
     */
    public static String resultWidestLine = "";

    EditText inputText;

    View.OnClickListener doneClick = new View.OnClickListener() {
        public void onClick(View v) {
            String text = inputText.getText().toString();
            resultText = text;
            resultWidestLine = widestLine(text, inputText.getPaint());
            // Both results are stored before RESULT_OK, so the caller always finds them set.
            setResult(RESULT_OK);
            finish();
        }
    };

    View.OnClickListener cancelClick = new View.OnClickListener() {
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tedit_text);
        inputText = (EditText) findViewById(R.id.tedit_input);
        String text = getIntent().getStringExtra("stringtext");
        if (text != null) {
            inputText.setText(text);
            // Puts the cursor at the end of the existing text.
            inputText.setSelection(text.length());
        }
        findViewById(R.id.tedit_done).setOnClickListener(doneClick);
        findViewById(R.id.tedit_cancel).setOnClickListener(cancelClick);
    }

    // The line that is widest when drawn with paint ("" for empty text).
    static String widestLine(String text, TextPaint paint) {
        String widest = "";
        // Starts below any real width, so the first line is taken even at width 0. Ties keep the
        // earlier line.
        float widestWidth = -1;
        // split drops trailing empty lines, and empty text yields one "" line.
        for (String line : text.split("\n")) {
            float width = paint.measureText(line);
            if (width > widestWidth) {
                widest = line;
                widestWidth = width;
            }
        }
        return widest;
    }
}
