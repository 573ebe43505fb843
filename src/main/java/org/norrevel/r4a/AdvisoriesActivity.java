/*
 * Reuses the farmer list screen to pick a farmer for advisories. It inflates the same farmers
 * layout. Tapping a row opens the advisory screen for that farmer's appid, and the add button
 * opens the farmer form.
 */
package org.norrevel.r4a;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class AdvisoriesActivity extends FarmersActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farmers);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(getString(R.string.menu_advisories));
        Answers.getInstance().logCustom(new CustomEvent("Advisories"));
		farmerslistView = (ListView) findViewById(R.id.farmerslist);

		farmerslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent farmer = new Intent(AdvisoriesActivity.this,
						AdvisoryActivity.class);
				// The row position indexes the inherited farmerList, so that list must stay in the
				// same order as the rows shown. The appid extra is what AdvisoryActivity uses to
				// look the farmer up.
				farmer.putExtra("appid", farmerList.get(position)
						.get("appid").getAsString());
				startActivity(farmer);
			}
		});

		findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent farmer = new Intent(AdvisoriesActivity.this,
						FarmerActivity.class);
				startActivity(farmer);
			}
		});
	}

}
