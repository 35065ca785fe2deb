/*
 * Lets the user import custom abilities, qualities, weapons or adversaries from an XML file, or
 * reset all four to built-in data, all kept in the Globals singleton. Each import button calls
 * performFileSearch with its own request code. That code travels through the permission request
 * and the document picker and comes back in onActivityResult, which picks the matching Globals
 * importer. When storage permission is missing, the picker opens only after
 * onRequestPermissionsResult reports it granted.
 */
package com.drasavio.adversaries;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Each import kind has its own code, used both as the permission request code and the activity
     * request code so either callback can tell which importer to run; the four values must stay
     * distinct.
     */
    private static final int READ_ABILITIES_REQUEST_CODE = 43;
    private static final int READ_ADVERSARIES_REQUEST_CODE = 42;
    private static final int READ_QUALITIES_REQUEST_CODE = 45;
    private static final int READ_WEAPONS_REQUEST_CODE = 44;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Button button = (Button) findViewById(R.id.button_ImportAbilitiesTalents);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performFileSearch(READ_ABILITIES_REQUEST_CODE);
            }
        });

        Button button1 = (Button) findViewById(R.id.button_ImportQualitiesAndMods);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performFileSearch(READ_QUALITIES_REQUEST_CODE);
            }
        });

        Button button2 = (Button) findViewById(R.id.button_ImportWeapons);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performFileSearch(READ_WEAPONS_REQUEST_CODE);
            }
        });

        Button button3 = (Button) findViewById(R.id.button_ImportAdversaries);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                performFileSearch(READ_ADVERSARIES_REQUEST_CODE);
            }
        });

        Button button4 = (Button) findViewById(R.id.button_ResetToHardcodedDefaults);
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sResetToDefaults();
            }
        });
    }

    private void sResetToDefaults()
    {
        // Same loaders in the same order as MainActivity's start-up, with true instead of false;
        // MainActivity rebuilds its list from the result when it resumes.
        Globals.getInstance().sLoadAbilities(this, true);
        Globals.getInstance().sLoadWeapons(this, true);
        Globals.getInstance().sLoadQualities(this, true);
        Globals.getInstance().sLoadAdversaries(this, true);
    }

    public void performFileSearch(int inRequestCode) {
        // Without permission this asks for it, and the second check still fails because the answer
        // arrives later in onRequestPermissionsResult, which calls back here; with permission
        // already granted the picker opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    inRequestCode);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            // Any openable XML document chosen through the system picker; the result returns with
            // inRequestCode.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/xml");

            startActivityForResult(intent, inRequestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        String fileUri;

        // A cancelled pick or a result without data does nothing, and request codes other than the
        // four fall through the switch.
        if (resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                // The whole URI reaches the importer, which opens it through the content resolver.
                fileUri = uri.toString();

                switch(requestCode)
                {
                    case READ_ABILITIES_REQUEST_CODE:
                        Globals.getInstance().sImportCustom_AbilitiesXML(this, fileUri);
                        break;
                    case READ_WEAPONS_REQUEST_CODE:
                        Globals.getInstance().sImportCustom_WeaponsXML(this, fileUri);
                        break;
                    case READ_QUALITIES_REQUEST_CODE:
                        Globals.getInstance().sImportCustom_QualitiesXML(this, fileUri);
                        break;
                    case READ_ADVERSARIES_REQUEST_CODE:
                        Globals.getInstance().sImportCustom_AdversariesXML(this, fileUri);
                        break;
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case READ_ABILITIES_REQUEST_CODE:
            case READ_WEAPONS_REQUEST_CODE:
            case READ_QUALITIES_REQUEST_CODE:
            case READ_ADVERSARIES_REQUEST_CODE:
                // On denial or an empty result nothing happens, and the user has to press the
                // import button again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    performFileSearch(requestCode);
                }
            break;
        }
    }
}
