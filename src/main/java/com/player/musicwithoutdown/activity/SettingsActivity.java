/*
 * Lets the user choose one of six player color themes with check boxes, and offers a contact
 * button that opens an email app chooser. onCreate reads the stored THEME preference and checks
 * the matching box; "-1" or any unknown value leaves every box unchecked. All six boxes share this
 * activity's onClick. It checks only the tapped box, stores that theme's constant under
 * Constants.THEME, then finishes and restarts this activity from its own intent, so the screen is
 * rebuilt from the stored value. PlayFileActivity reads the same preference to color its player
 * layout.
 */
package com.player.musicwithoutdown.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.player.musicwithoutdown.R;
import com.player.musicwithoutdown.util.Constants;
import com.player.musicwithoutdown.util.Util;
import com.rey.material.widget.Button;

public class SettingsActivity extends GodActivity implements View.OnClickListener{

    /**
     * The six boxes work as a single choice, kept in step by hand in onClick rather than by a
     * radio group.
     */
    private CheckBox checkBoxAmber, checkBoxIndigo, checkBoxBlueGray, checkBoxPink,
            checkBoxGreenSea, checkBoxDarkGray;
    private Button buttonContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_settings);

        checkBoxAmber = findViewById(R.id.checkBoxAmber);
        checkBoxIndigo = findViewById(R.id.checkBoxIndigo);
        checkBoxBlueGray = findViewById(R.id.checkBoxBlueGray);
        checkBoxPink = findViewById(R.id.checkBoxPink);
        checkBoxGreenSea = findViewById(R.id.checkBoxGreenSea);
        checkBoxDarkGray = findViewById(R.id.checkBoxDarkGray);

        String themeSelected = Util.readPreferences(getApplicationContext(), Constants.THEME);

        // "-1" is taken to mean no theme chosen, so no box is checked.
        if(!themeSelected.equals("-1")){
            switch (themeSelected){
                case Constants.AMBER:
                    checkBoxAmber.setChecked(true);
                    break;
                case Constants.INDIGO:
                    checkBoxIndigo.setChecked(true);
                    break;
                case Constants.BLUEGRAY:
                    checkBoxBlueGray.setChecked(true);
                    break;
                case Constants.PINK:
                    checkBoxPink.setChecked(true);
                    break;
                case Constants.GREENSEA:
                    checkBoxGreenSea.setChecked(true);
                    break;
                case Constants.DARKGRAY:
                    checkBoxDarkGray.setChecked(true);
                    break;
            }
        }

        // Each box is sent to onClick(View), which tells them apart by view id.
        checkBoxAmber.setOnClickListener(this);
        checkBoxIndigo.setOnClickListener(this);
        checkBoxBlueGray.setOnClickListener(this);
        checkBoxPink.setOnClickListener(this);
        checkBoxGreenSea.setOnClickListener(this);
        checkBoxDarkGray.setOnClickListener(this);

        buttonContact = findViewById(R.id.buttonContact);

        buttonContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_SEND with the message/rfc822 type targets email apps. EXTRA_EMAIL needs
                // an array of addresses, and the body starts empty.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.emailContact)});
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contactSubject) + " " + getString(R.string.app_name));
                email.putExtra(Intent.EXTRA_TEXT, "");

                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, getString(R.string.chooseMailClient)));
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Every case checks its own box, unchecks the other five, saves, and restarts. Tapping the
        // already checked box toggles it off, then setChecked(true) turns it back on, and the
        // restart still happens.
        switch (view.getId()) {
            case R.id.checkBoxAmber:
                checkBoxAmber.setChecked(true);
                checkBoxIndigo.setChecked(false);
                checkBoxBlueGray.setChecked(false);
                checkBoxPink.setChecked(false);
                checkBoxGreenSea.setChecked(false);
                checkBoxDarkGray.setChecked(false);
                // The preference is saved before the restart, so the new instance's onCreate reads
                // the new value. Example: tapping Pink stores Constants.PINK, and the new instance
                // checks checkBoxPink.
                Util.savePreferences(getApplicationContext(), Constants.THEME, Constants.AMBER);
                finish();
                // getIntent() reuses this activity's own intent, so any extras it carried come
                // back with the new instance.
                startActivity(getIntent());
                break;
            case R.id.checkBoxIndigo:
                checkBoxAmber.setChecked(false);
                checkBoxBlueGray.setChecked(false);
                checkBoxIndigo.setChecked(true);
                checkBoxPink.setChecked(false);
                checkBoxGreenSea.setChecked(false);
                checkBoxDarkGray.setChecked(false);
                Util.savePreferences(getApplicationContext(), Constants.THEME, Constants.INDIGO);
                finish();
                startActivity(getIntent());
                break;
            case R.id.checkBoxBlueGray:
                checkBoxAmber.setChecked(false);
                checkBoxIndigo.setChecked(false);
                checkBoxBlueGray.setChecked(true);
                checkBoxPink.setChecked(false);
                checkBoxGreenSea.setChecked(false);
                checkBoxDarkGray.setChecked(false);
                Util.savePreferences(getApplicationContext(), Constants.THEME, Constants.BLUEGRAY);
                finish();
                startActivity(getIntent());
                break;
            case R.id.checkBoxPink:
                checkBoxPink.setChecked(true);
                checkBoxAmber.setChecked(false);
                checkBoxIndigo.setChecked(false);
                checkBoxBlueGray.setChecked(false);
                checkBoxGreenSea.setChecked(false);
                checkBoxDarkGray.setChecked(false);
                Util.savePreferences(getApplicationContext(), Constants.THEME, Constants.PINK);
                finish();
                startActivity(getIntent());
                break;
            case R.id.checkBoxGreenSea:
                checkBoxPink.setChecked(false);
                checkBoxAmber.setChecked(false);
                checkBoxIndigo.setChecked(false);
                checkBoxBlueGray.setChecked(false);
                checkBoxGreenSea.setChecked(true);
                checkBoxDarkGray.setChecked(false);
                Util.savePreferences(getApplicationContext(), Constants.THEME, Constants.GREENSEA);
                finish();
                startActivity(getIntent());
                break;
            case R.id.checkBoxDarkGray:
                checkBoxPink.setChecked(false);
                checkBoxAmber.setChecked(false);
                checkBoxIndigo.setChecked(false);
                checkBoxBlueGray.setChecked(false);
                checkBoxGreenSea.setChecked(false);
                checkBoxDarkGray.setChecked(true);
                Util.savePreferences(getApplicationContext(), Constants.THEME, Constants.DARKGRAY);
                finish();
                startActivity(getIntent());
                break;
        }
    }
}
