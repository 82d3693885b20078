/*
 * Blocks the user with two random arithmetic questions, an addition and a multiplication, and
 * closes itself only when both typed answers are right. onCreate builds the questions and stores
 * each correct result as the tag of its answer field; the button's listener compares the typed
 * text against those tags. The up arrow and the back key close the screen without any check.
 */
package com.oblario.ethgift;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Random;

public class CalcMathActivity extends AppCompatActivity {

    @BindView(R.id.txtCalcQuestion)
    TextView txtCalcQuestion;
    @BindView(R.id.txtCalcUserAnswer)
    TextView txtCalcUserAnswer;
    @BindView(R.id.txtCalcQuestion2)
    TextView txtCalcQuestion2;
    @BindView(R.id.txtCalcUserAnswer2)
    TextView txtCalcUserAnswer2;
    @BindView(R.id.btnCalcUserPressAns)
    Button btnCalcUserPressAns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calc_math);
        ButterKnife.bind(this);
        ActionBar allActionBars = getSupportActionBar();
        if (allActionBars != null)
        {
            allActionBars.setDisplayHomeAsUpEnabled(true);// this will show back button.
            allActionBars.setIcon(R.mipmap.ic_launcher);// use the same icon of app.
            allActionBars.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0000FF")));// select the color of action bar
            allActionBars.setTitle("Please answer question?");
        }
        //generate first calculation.
        Random random = new Random();
        // The first addend is 0..9 and the second 0..19, so the stored sum is 0..28; for example 4
        // + 15 stores the tag 19.
        int firstAddend = random.nextInt(10);
        int secondAddend = random.nextInt(20);
        txtCalcQuestion.setText(String.format("%d + %d = ?", firstAddend, secondAddend));
        // The tag holds an Integer; the click handler compares its text form, not the number.
        txtCalcUserAnswer.setTag(firstAddend + secondAddend);
        //generate second calculation.
        // Both factors are 0..9, so the product is 0..81. For example, 6 x 8 stores the tag 48.
        int firstFactor = random.nextInt(10);
        int secondFactor = random.nextInt(10);
        txtCalcQuestion2.setText(String.format("%d x %d = ?", firstFactor, secondFactor));
        txtCalcUserAnswer2.setTag(firstFactor * secondFactor);
        btnCalcUserPressAns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strUserAnswer = txtCalcUserAnswer.getText().toString();
                // Answers are compared as text, so the typed value must match the tag's digits
                // exactly: for a tag of 19, "19" passes but "019" or "19 " fails.
                String strRealAnswer = txtCalcUserAnswer.getTag().toString();
                String strUserAnswer2 = txtCalcUserAnswer2.getText().toString();
                String strRealAnswer2 = txtCalcUserAnswer2.getTag().toString();
                // Both answers must match; a wrong one leaves the same two questions on screen, so
                // the user retries them rather than getting new ones.
                if (strUserAnswer.equals(strRealAnswer) && strUserAnswer2.equals(strRealAnswer2)) {
                    finish();
                } else {
                    Toast.makeText(CalcMathActivity.this, "Fail, please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the screen and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
