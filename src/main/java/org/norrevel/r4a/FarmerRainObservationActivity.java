/*
 * Records a rain amount for one farmer. The name comes from DataModel by the "appid" extra. Send
 * parses the field as a double and hands it to FarmerObservationActivity.send under "rain/add".
 * That method adds the token and appid and closes this screen on success.
 */
package org.norrevel.r4a;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.norrevel.r4a.utils.DataModel;

/**
 * Rain observation for the farmer in the "appid" extra: Send posts the rain measured in mm and
 * returns RESULT_OK with a "result" message.
 */
public class FarmerRainObservationActivity extends BaseActivity {

    String appid;
    EditText rainEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_rain_observation);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.menu_rain_observations));

        appid = getIntent().getStringExtra("appid");
        TextView farmerTextView = (TextView) findViewById(R.id.farmerTextView);
        farmerTextView.setText(DataModel.getInstance().getFarmerByAppID(appid).get("name").getAsString());
        fixTextView(farmerTextView);

        rainEditText = (EditText) findViewById(R.id.rainEditText);
        fixEditText(rainEditText);

        Button send = (Button) findViewById(R.id.sendButton);
        fixButton(send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double rain;
                try {
                    // Empty or non-numeric text throws and shows error_rain. For example, "12.5"
                    // passes as 12.5; negative values are not checked here.
                    rain = Double.parseDouble(rainEditText.getText().toString());
                } catch (NumberFormatException e) {
                    showError(getString(R.string.error_rain));
                    return;
                }
                JsonObject params = new JsonObject();
                params.addProperty("rain", rain);
                // Passing this screen means the shared send finishes it with RESULT_OK on success.
                FarmerObservationActivity.send(FarmerRainObservationActivity.this, "rain/add", appid, params);
            }
        });
    }
}
