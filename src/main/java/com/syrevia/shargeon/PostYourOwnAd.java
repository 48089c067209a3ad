/*
 * Collects a name, a city and an ad type on one screen and passes them as "name", "city" and
 * "type" extras to PostYourOwnAdFinalPage. The type comes from radio button clicks, which store
 * one of the codes 701 to 705 in selectedType. The next button starts the next screen only after
 * verify accepts all three inputs.
 */
package com.syrevia.shargeon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

public class PostYourOwnAd extends AppCompatActivity {


    EditText enterYourNameEditText, enterYourCityEditText;
    TextView nextButton;

    /**
     * Empty until a radio button is checked; verify treats empty as no type chosen.
     */
    String selectedType = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_your_own_ad);

        enterYourNameEditText = (EditText)findViewById(R.id.enterYourName);
        enterYourCityEditText = (EditText)findViewById(R.id.enterCity);

        nextButton = (TextView)findViewById(R.id.nextButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing happens on failure beyond the error marker or toast that verify shows.
                if(verify()){

                    Intent postYourOwnAdFinalPageActivity = new Intent(getApplicationContext(), PostYourOwnAdFinalPage.class);
                    postYourOwnAdFinalPageActivity.putExtra("name", enterYourNameEditText.getText().toString());
                    postYourOwnAdFinalPageActivity.putExtra("city", enterYourCityEditText.getText().toString());
                    postYourOwnAdFinalPageActivity.putExtra("type", selectedType);
                    startActivity(postYourOwnAdFinalPageActivity);

                }

            }
        });
    }


    /**
     * Checks name, then city, then type, stopping at the first failure, so only one error shows at
     * a time; whitespace-only text counts as empty. truthValue reaches 3 only when all three pass,
     * e.g. name and city filled with no type gives 2 and returns false.
     */
    public boolean verify(){
        int truthValue = 0;

        if(enterYourNameEditText.getText().toString().trim().length() == 0){
            enterYourNameEditText.setError("Please Enter your Name!!!");
        }
        else{
            truthValue++;

            if(enterYourCityEditText.getText().toString().trim().length() == 0){
                enterYourCityEditText.setError("Please Enter Your City!!!");
            }

            else{
                truthValue++;

                if(selectedType.length() == 0){
                    Toast.makeText(getApplicationContext(), "Please Select Your Ad Type!!!", Toast.LENGTH_LONG).show();
                }
                else{
                    truthValue++;
                }
            }
        }

        return truthValue == 3;

    }



    /**
     * Takes the clicked RadioButton and maps its id to a type code; an unchecked button or an
     * unknown id leaves selectedType unchanged.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radioOnlyText:
                if (checked) {
                    selectedType = "701";
                }
                break;
            case R.id.radioTextWithLink:
                if (checked) {
                    selectedType = "702";
                }
                break;

            case R.id.radioOnlyLink:
                if (checked) {
                    selectedType = "703";
                }
                break;

            case R.id.radioOnlyImage:
                if (checked) {
                    selectedType = "704";
                }
                break;

            case R.id.radioImageWithLink:
                if (checked) {
                    selectedType = "705";
                }
                break;
        }
    }




}
