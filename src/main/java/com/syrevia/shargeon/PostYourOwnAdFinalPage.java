/*
 * Builds the last ad screen from the "name", "city" and "type" extras sent by PostYourOwnAd. The
 * text field, link field, image view and post button all start hidden. The post button is then
 * always shown, while the other views are shown according to the type code.
 */
package com.syrevia.shargeon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class PostYourOwnAdFinalPage extends AppCompatActivity {

    EditText enterTheTextYouWantToPost, enterTheLinkYouWantToPost;
    ImageView selectTheImageYouWantToPost;
    TextView postButton;

    String name, city, selectedType;
    String number;

    /**
     * Type codes matching the values PostYourOwnAd stores for each radio button.
     */
    String onlyTextCode = "701" ;
    String textWithLinkCode = "702";
    String onlyLinkCode = "703";
    String onlyImageCode = "704";
    String imageWithLinkCode = "705";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_your_own_ad_final_page);

        postButton = (TextView)findViewById(R.id.postButton);
        enterTheTextYouWantToPost = (EditText)findViewById(R.id.enterTheTextYouWantToPostEditText);
        enterTheLinkYouWantToPost = (EditText)findViewById(R.id.enterTheLinkYouWantToPostEditText);
        selectTheImageYouWantToPost = (ImageView)findViewById(R.id.selectTheImageYouWantToPostImageView);

        // Hiding every input first means any type code without its own branch leaves only the post
        // button visible.
        postButton.setVisibility(View.GONE);
        enterTheTextYouWantToPost.setVisibility(View.GONE);
        enterTheLinkYouWantToPost.setVisibility(View.GONE);
        selectTheImageYouWantToPost.setVisibility(View.GONE);

        // The starting intent must carry extras and a "type" string, since equals is called on it
        // below.
        Intent getData = getIntent();
        name = getData.getExtras().getString("name");
        city = getData.getExtras().getString("city");
        selectedType = getData.getExtras().getString("type");


        postButton.setVisibility(View.VISIBLE);
        // For type 701 only the text field appears; for 702 to 705 no input view is shown.
        if(selectedType.equals(onlyTextCode)){
            enterTheTextYouWantToPost.setVisibility(View.VISIBLE);
            enterTheLinkYouWantToPost.setVisibility(View.GONE);
            selectTheImageYouWantToPost.setVisibility(View.GONE);
        }




    }
}
