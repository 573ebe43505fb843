/*
 * Shows the last step of adding or editing a farmer, and on confirmation queues a background
 * server job and updates the shared in-memory DataModel. Name, address, telephone and location
 * come from the launching intent, while gender, language and crop come from this screen's
 * spinners. A missing "appid" extra means add mode, and the register button (or the menu save)
 * gives the record a random appid. A present "appid" extra means edit mode: the stored farmer
 * preselects the spinners, and save or delete act on that appid. getFarmerJson builds the payload
 * that every one of these actions sends.
 */
package org.norrevel.r4a;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonObject;

import java.util.Random;

import org.norrevel.r4a.jobs.AddFarmerJob;
import org.norrevel.r4a.jobs.DeleteFarmerJob;
import org.norrevel.r4a.jobs.EditFarmerJob;
import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;

public class FarmerStep3Activity extends BaseActivity {
    Spinner genderSpinner;
    Spinner languageSpinner;
    Spinner cropSpinner;
    double lat;
    double lng;
    /**
     * Rain gauge coordinates are set only by a PICK_RAINGAUGE result, stay 0 until one arrives,
     * and are sent as gauge_lat and gauge_lng.
     */
    double r_lat;
    double r_lng;
    Button rainButton;
    private long lastRequest;
    SupportMapFragment mapFragment;
    boolean init = false;

    /**
     * "new" marks add mode. In edit mode it is replaced by the intent's "appid" extra, and it is
     * compared case-insensitively when choosing button visibility and in the menu save.
     */
    String appid = "new";

    Marker markerName;
    MarkerOptions marker;

    /**
     * Request codes that onActivityResult uses to tell which picker returned coordinates.
     */
    static final int PICK_FARMER = 1;
    static final int PICK_RAINGAUGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_step3);


        setTitle("Edit Farmer");

        PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION");
        genderSpinner = (Spinner) findViewById(R.id.genderSpinner);
        languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
        cropSpinner = (Spinner) findViewById(R.id.cropSpinner);


        final Button registerButton = (Button) findViewById(R.id.registerButton);
        fixButton(registerButton);

        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JsonObject farmerobj = getFarmerJson();
                // Gson's addProperty replaces the "appid" string put in by getFarmerJson, so a new
                // farmer gets a random int id instead of "new".
                farmerobj.addProperty("appid", new Random().nextInt());
                R4AApplication.getInstance().getJobManager().addJobInBackground(new AddFarmerJob(farmerobj.toString()));
                // The local model is updated without waiting for the queued job, so lists read
                // from DataModel show the farmer straight away.
                DataModel.getInstance().addFarmer(getApplicationContext(), farmerobj);


                AlertDialog.Builder builder = new AlertDialog.Builder(FarmerStep3Activity.this);
                builder.setMessage(getString(R.string.advisories_are_loading));
                // Because the dialog is cancelable, dismissing it with back skips the Ok listener
                // and leaves this screen open; only Ok calls finish().
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });


        final Button saveButton = (Button) findViewById(R.id.saveButton);
        fixButton(saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JsonObject farmerobj = getFarmerJson();
                R4AApplication.getInstance().getJobManager().addJobInBackground(new EditFarmerJob(farmerobj.toString()));
                // Replaces the local record stored under the appid from the intent with the
                // freshly built JSON.
                DataModel.getInstance().updateFarmer(appid, farmerobj);
                finish();
            }
        });

        final Button deleteButton = (Button) findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                JsonObject farmerobj = getFarmerJson();
                                // The delete job gets the whole farmer JSON, including appid and
                                // idtoken, not just the id.
                                R4AApplication.getInstance().getJobManager().addJobInBackground(new DeleteFarmerJob(farmerobj.toString()));
                                DataModel.getInstance().deleteFarmer(appid);
                                // After the in-memory delete, the farmers array is written back
                                // under Constants.FARMERS, the same key FarmersActivity.onResume
                                // parses when the in-memory list is null.
                                DataModel.putData(getApplicationContext(), Constants.FARMERS, DataModel.getInstance().farmers.toString());

                                //Intent result
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("result", 999);
                                // A plain back press also yields RESULT_CANCELED but with no
                                // extra, so "result" = 999 is what lets a caller tell a deletion
                                // apart.
                                setResult(RESULT_CANCELED, resultIntent);
                                finish();
                                break;

                            // No work is needed; the dialog closes and the farmer stays as it was.
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(FarmerStep3Activity.this);
                builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });


        // Edit mode: the stored farmer's values preselect the spinners. Any exception inside the
        // try is caught and ignored, leaving the spinners as the layout defines them.
        if (getIntent().hasExtra("appid")) {

            try {
                appid = getIntent().getStringExtra("appid");
                JsonObject preloaderfarmerJson = DataModel.getInstance().getFarmerByAppID(appid);

                if (preloaderfarmerJson.has("language")) {
                    String farmerlanguage = preloaderfarmerJson.get("language").getAsString();
                    // An adapter is attached only when the stored farmer has this key.
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                            R.array.app_languages, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    languageSpinner.setAdapter(adapter);

                    if (!farmerlanguage.equals(null)) {
                        // getPosition matches the stored text against R.array.app_languages
                        // entries and returns -1 when it is not found.
                        int spinnerPosition = adapter.getPosition(farmerlanguage);
                        languageSpinner.setSelection(spinnerPosition);
                    }

                }
                if (preloaderfarmerJson.has("gender")) {
                    String gender = preloaderfarmerJson.get("gender").getAsString();
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                            R.array.gender, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    genderSpinner.setAdapter(adapter);

                    if (!gender.equals(null)) {
                        int spinnerPosition = adapter.getPosition(gender);
                        genderSpinner.setSelection(spinnerPosition);
                    }
                }


                // Crop was saved as "Wheat" or "Maize" by getFarmerJson, so preselection relies on
                // R.array.crop holding those exact strings.
                if (preloaderfarmerJson.has("crop")) {
                    String crop = preloaderfarmerJson.get("crop").getAsString();

                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                            R.array.crop, android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    cropSpinner.setAdapter(adapter);

                    if (!crop.equals(null)) {
                        int spinnerPosition = adapter.getPosition(crop);
                        cropSpinner.setSelection(spinnerPosition);
                    }
                }


            } catch (Exception e) {
            }

        }


        // Add mode keeps the register button and hides save and delete. Edit mode hides register
        // and shows save.
        if (appid.equalsIgnoreCase("new")) {
            // Only add mode reaches this branch: the title switches to the add text and the save
            // and delete buttons are hidden.
            setTitle(getString(R.string.add_farmer));
            deleteButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            Answers.getInstance().logCustom(new CustomEvent("Add farmer"));
        } else {
            Answers.getInstance().logCustom(new CustomEvent("Edit farmer"));
            registerButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }


    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == PICK_FARMER) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // A missing extra defaults to 0, so a result without coordinates gives 0, 0.
                lat = data.getDoubleExtra("lat", 0);
                lng = data.getDoubleExtra("lng", 0);
            }
        }

        if (requestCode == PICK_RAINGAUGE) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                r_lat = data.getDoubleExtra("lat", 0);
                r_lng = data.getDoubleExtra("lng", 0);
            }
        }
    }

    /**
     * Builds the farmer payload from three sources: the stored token, the launching intent's
     * extras, and this screen's spinners plus gauge fields. String extras that are absent become
     * JSON null. Callers may overwrite "appid" afterwards.
     */
    public JsonObject getFarmerJson() {

        JsonObject farmerobj = new JsonObject();
        farmerobj.addProperty("idtoken", DataModel.getData(this, Constants.TOKEN));
        farmerobj.addProperty("appid", appid);

        farmerobj.addProperty("name", getIntent().getStringExtra("name"));
        farmerobj.addProperty("address", getIntent().getStringExtra("address"));
        farmerobj.addProperty("telephone", getIntent().getStringExtra("telephone"));
        // Assumes the spinner has a selection; in add mode this depends on the layout giving the
        // spinner entries.
        farmerobj.addProperty("gender", genderSpinner.getSelectedItem().toString());
        farmerobj.addProperty("language", languageSpinner.getSelectedItem().toString());
        // The crop is chosen by position, not text: position 1 gives "Wheat", and any other
        // position (0, 2, …) gives "Maize".
        if (cropSpinner.getSelectedItemPosition() == 1)
            farmerobj.addProperty("crop", "Wheat");
        else
            farmerobj.addProperty("crop", "Maize");

        // Both default to 0 when the intent carries no coordinates.
        farmerobj.addProperty("lat", getIntent().getDoubleExtra("lat", 0));
        farmerobj.addProperty("lng", getIntent().getDoubleExtra("lng", 0));
        farmerobj.addProperty("role", "farmer");

        farmerobj.addProperty("gauge_lat", r_lat);
        farmerobj.addProperty("gauge_lng", r_lng);

        return farmerobj;
    }

    /*****
     * Setup toolbar menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_save_farmer:
                // Does the same work as the register or save button for the current mode, but
                // without the confirmation dialog, and always finishes.
                if (appid.equalsIgnoreCase("new")) {
                    JsonObject farmerobj = getFarmerJson();
                    farmerobj.addProperty("appid", new Random().nextInt());
                    R4AApplication.getInstance().getJobManager().addJobInBackground(new AddFarmerJob(farmerobj.toString()));
                    DataModel.getInstance().addFarmer(getApplicationContext(), farmerobj);
                } else {
                    JsonObject farmerobj = getFarmerJson();
                    R4AApplication.getInstance().getJobManager().addJobInBackground(new EditFarmerJob(farmerobj.toString()));
                    DataModel.getInstance().updateFarmer(appid, farmerobj);
                }
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
}
