/*
 * Form for adding, editing or deleting a farmer. With an "appid" extra it loads that farmer from
 * DataModel into the fields. Without one, appid stays "new", the delete button is hidden and the
 * keyboard opens. Saving from the menu validates the fields, queues an add or edit job on the
 * application's job manager and updates DataModel. Delete asks for confirmation, queues a delete
 * job and writes the farmers list to storage. The Next button instead passes the entered fields to
 * FarmerMapActivity and closes this form.
 */
package org.norrevel.r4a;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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

public class FarmerActivity extends BaseActivity {


    EditText name_editText;
    EditText address_edittext;
    EditText telephone_edittext;
    Spinner genderSpinner;
    Spinner cropSpinner;
    Spinner languageSpinner;
    CheckBox rainCheckBox;
    private long lastRequest;
    /**
     * Set only from onActivityResult: lat/lng from the farm location pick, r_lat/r_lng from the
     * rain gauge pick.
     */
    double lat;
    double lng;
    double r_lat;
    double r_lng;
    Button rainButton;
    SupportMapFragment mapFragment;
    boolean init = false;
    MarkerOptions marker;
    Marker markerName;
    /**
     * "new" marks an unsaved farmer; it is replaced by the intent's appid string when one is
     * passed.
     */
    String appid = "new";
    /**
     * Numeric id read from the farmer's "appid" property and put into every farmer JSON; it stays
     * -1 for a new farmer, whose save overwrites it in the JSON.
     */
    int farmerObjectId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.edit_farmer));
        PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);


        name_editText = (EditText) findViewById(R.id.name_editText);
        fixEditText(name_editText);
        name_editText.requestFocus();

        address_edittext = (EditText) findViewById(R.id.address_edittext);
        fixEditText(address_edittext);


        telephone_edittext = (EditText) findViewById(R.id.telephone_edittext);
        fixEditText(telephone_edittext);


        Button next = (Button) findViewById(R.id.nextButton);
        fixButton(next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid fields show an error snackbar and keep the user on this form.
                if (!checkField())
                    return;
                Intent intent = new Intent(FarmerActivity.this, FarmerMapActivity.class);
                intent.putExtra("title", getString(R.string.farm_location));
                // Defaults to "new". For an existing farmer, the stored lat/lng and the real appid
                // overwrite it, and a failed lookup leaves the default.
                intent.putExtra("appid", "new");
                if (getIntent().hasExtra("appid"))
                {
                    try {
                        appid = getIntent().getStringExtra("appid");
                        JsonObject jsonObject = DataModel.getInstance().getFarmerByAppID(appid);
                        intent.putExtra("lat", jsonObject.get("lat").getAsDouble());
                        intent.putExtra("lng", jsonObject.get("lng").getAsDouble());
                        intent.putExtra("appid",appid);
                    }catch (Exception ex)
                    {

                    }

                }
                intent.putExtra("name", name_editText.getText().toString());
                intent.putExtra("address", address_edittext.getText().toString());
                intent.putExtra("telephone", telephone_edittext.getText().toString());
                startActivity(intent);
                // Finishing here removes the form from the back stack, so going back from the map
                // screen skips it.
                finish();
            }
        });


        Button delete = (Button) findViewById(R.id.deleteButton);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Yes queues a delete job carrying the current form JSON, calls
                            // deleteFarmer with appid, then saves DataModel's farmers as a string
                            // under Constants.FARMERS before closing.
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                JsonObject j = getFarmerJson();
                                R4AApplication.getInstance().getJobManager().addJobInBackground(new DeleteFarmerJob(j.toString()));
                                DataModel.getInstance().deleteFarmer(appid);

                                DataModel.putData(getApplicationContext(), Constants.FARMERS, DataModel.getInstance().farmers.toString());
                                finish();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(FarmerActivity.this);
                builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();






            }
        });


        if (getIntent().hasExtra("appid")) {

            try {
                appid = getIntent().getStringExtra("appid");
                JsonObject jsonObject = DataModel.getInstance().getFarmerByAppID(appid);
                // The stored "appid" must read as an int and "name" as a string; if either fails,
                // the outer catch shows the message as a toast and closes the screen.
                farmerObjectId = jsonObject.get("appid").getAsInt();
                name_editText.setText(jsonObject.get("name").getAsString());
                try {
                    // Address and telephone are optional: a missing or unreadable value leaves its
                    // field empty without stopping the load.
                    if (jsonObject.has("address"))
                        address_edittext.setText(jsonObject.get("address").getAsString());
                } catch (Exception ex) {

                }
                try {
                    if (jsonObject.has("telephone"))
                        telephone_edittext.setText(jsonObject.get("telephone").getAsString());
                } catch (Exception ex) {

                }

                try {
                    // The gauge is marked only when hasGauge reads as "1"; any failure in this
                    // block is ignored.
                    if (jsonObject.has("hasGauge")) {
                        String hasGauge = jsonObject.get("hasGauge").getAsString();
                        if (hasGauge.equalsIgnoreCase("1"))
                        {
                            rainCheckBox.setChecked(true);
                            rainButton.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception ex) {

                }


            } catch (Exception ex) {

                Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        }


        // Checked after loading, so a passed appid keeps edit mode: the delete button stays
        // visible and the edit title set earlier remains.
        if (appid.equalsIgnoreCase("new")) {
            setTitle(getString(R.string.add_farmer));
            delete.setVisibility(View.GONE);

            Answers.getInstance().logCustom(new CustomEvent("Add farmer"));

            name_editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard at once for the focused name field.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        else
            Answers.getInstance().logCustom(new CustomEvent("Edit farmer"));

    }

    public boolean checkField() {

        // Lengths are checked after trimming: name and address need at least 3 characters and
        // telephone at least 6. For example, "  ab " trims to 2 and fails. Checks run in order,
        // and only the first failure is reported.
        if (name_editText.getText().toString().trim().length() < 3) {
            showError(getString(R.string.error_name));
            return false;
        }

        if (address_edittext.getText().toString().trim().length() < 3) {
            showError(getString(R.string.error_address));
            return false;
        }

        if (telephone_edittext.getText().toString().trim().length() < 6) {
            showError(getString(R.string.error_telephone));
            return false;
        }


        return true;
    }


    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Request codes compared in onActivityResult to tell the farm location pick from the rain
     * gauge pick.
     */
    final static int PICK_FARMER = 1;
    final static int PICK_RAINGAUGE = 2;

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_FARMER) {
            if (resultCode == RESULT_OK) {
                // A missing extra yields 0, so a result without coordinates sets the point to 0,0.
                lat = data.getDoubleExtra("lat", 0);
                lng = data.getDoubleExtra("lng", 0);


            }
        }

        if (requestCode == PICK_RAINGAUGE) {
            if (resultCode == RESULT_OK) {
                r_lat = data.getDoubleExtra("lat", 0);
                r_lng = data.getDoubleExtra("lng", 0);
            }
        }
    }


    /**
     * Holds the stored token, farmerObjectId and the form's name, address and telephone.
     */
    public JsonObject getFarmerJson()
    {
        // Field text is taken untrimmed, although checkField tests trimmed lengths.
        JsonObject farmerJson = new JsonObject();
        farmerJson.addProperty("idtoken", DataModel.getData(this, Constants.TOKEN));
        farmerJson.addProperty("appid", farmerObjectId);
        farmerJson.addProperty("name", name_editText.getText().toString());
        farmerJson.addProperty("address", address_edittext.getText().toString());
        farmerJson.addProperty("telephone", telephone_edittext.getText().toString());
        return farmerJson;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;


            case R.id.menu_save_farmer:
                // A failed check still returns true, so the menu event is consumed and the form
                // stays open.
                if (!checkField())
                    return true;

                if (appid.equalsIgnoreCase("new")) {

                    JsonObject farmerJson = getFarmerJson();
                    // A new farmer gets a random int as appid, replacing the -1 from
                    // getFarmerJson; the same JSON goes to the add job and to DataModel.
                    int randomNumber = new Random().nextInt();
                    farmerJson.addProperty("appid", randomNumber);

                    R4AApplication.getInstance().getJobManager().addJobInBackground(new AddFarmerJob(farmerJson.toString()));
                    // The new farmer goes into the in-memory list, created when not yet loaded,
                    // and the list is stored under Constants.FARMERS.
                    DataModel.getInstance().addFarmer(getApplicationContext(), farmerJson);


                } else {


                    JsonObject farmerJson = getFarmerJson();
                    R4AApplication.getInstance().getJobManager().addJobInBackground(new EditFarmerJob(farmerJson.toString()));
                    // The farmer is looked up by the string appid from the intent, while the JSON
                    // carries the numeric farmerObjectId.
                    DataModel.getInstance().updateFarmer(appid, farmerJson);
                }

                // Both branches close the form right after handing the job to the job manager.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
