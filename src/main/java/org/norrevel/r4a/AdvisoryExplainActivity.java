/*
 * Lists every entry of one advisory category from the shared DataModel. The mode extra chooses the
 * category: 0 for planting, 1 for weed and 2 for disease. onCreate copies the matching arrays into
 * list. The inner adapter shows each entry with element 0 as its title and element 1 mapped to a
 * message and a background colour. Both onCreate and the adapter read mode, so it is set before
 * the adapter is built.
 */
package org.norrevel.r4a;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.JsonArray;

import java.util.ArrayList;

import org.norrevel.r4a.utils.DataModel;

public class AdvisoryExplainActivity extends BaseActivity {
	ListView explainListview;
	ArrayList<JsonArray> list = new ArrayList<>();
	/**
	 * Defaults to 0, so an intent without the extra shows the planting list.
	 */
	int mode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Advisory for farmer");
        Answers.getInstance().logCustom(new CustomEvent("Advisories"));
		if (getIntent().hasExtra("mode")) {
			mode = getIntent().getExtras().getInt("mode");
		}

		// If the chosen DataModel array is null or holds an entry that is not an array, the
		// exception closes the screen. The setup below still runs before the screen goes.
		try {
			
			switch (mode) {
			case 0:
				setTitle("Planting advisory ");
				for (int z = 0; z < DataModel.getInstance().planting.size(); z++)
					list.add(DataModel.getInstance().planting.get(z)
							.getAsJsonArray());
				break;
			case 1:
				setTitle("Weed advisory ");
				for (int z = 0; z < DataModel.getInstance().weed.size(); z++)
					list.add(DataModel.getInstance().weed.get(z)
							.getAsJsonArray());
				break;
			case 2:
				setTitle("Disease advisory ");
				for (int z = 0; z < DataModel.getInstance().disease.size(); z++)
					list.add(DataModel.getInstance().disease.get(z)
							.getAsJsonArray());
				break;
			// An unknown mode leaves the list empty and keeps the generic title set above.
			default:
				break;
			}
		} catch (Exception e) {

			finish();
		}

		explainListview = (ListView) findViewById(R.id.explainListview);
		ExplainListAdapter adapter = new ExplainListAdapter(
				AdvisoryExplainActivity.this, android.R.layout.simple_list_item_2,
				list);
		explainListview.setAdapter(adapter);

	}

	public class ExplainListAdapter extends ArrayAdapter {

		ArrayList<JsonArray> list;
		private LayoutInflater inflater;
		private int resource;
		private Context context;

		public ExplainListAdapter(Context context, int textViewResourceId,
				ArrayList<JsonArray> objects) {
			// The superclass holds an empty list, so getCount and getView read list instead.
			super(context, textViewResourceId, new ArrayList());
			list = objects;
			resource = textViewResourceId;
			inflater = LayoutInflater.from(context);
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			JsonArray a = list.get(position);
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(android.R.layout.simple_list_item_2,
						null);
			}

			TextView t1 = (TextView) convertView.findViewById(android.R.id.text1);
			TextView t2 = (TextView) convertView.findViewById(android.R.id.text2);
			// In every category, status 0 gives yellow, 1 gives green and any other value gives
			// red, each with its own message. An unknown mode leaves text2 and the background as
			// the recycled view had them.
			switch (mode) {
			case 0:
				switch (a.get(1).getAsInt()) {
				case 0:
					t2.setText(getString(R.string.donotplant));
					convertView.setBackgroundColor(Color.YELLOW);
					break;
				case 1:
					t2.setText(getString(R.string.plantnow));
					convertView.setBackgroundColor(Color.GREEN);
					break;
				default:
					t2.setText(getString(R.string.notsuitable));
					convertView.setBackgroundColor(Color.RED);
					break;
				}
				break;
			case 1:
				switch (a.get(1).getAsInt()) {
				case 0:
					t2.setText(getString(R.string.weed_badtime));
					convertView.setBackgroundColor(Color.YELLOW);
					break;
				case 1:
					t2.setText(getString(R.string.weed_goodtime));
					convertView.setBackgroundColor(Color.GREEN);
					break;
				default:
					t2.setText(getString(R.string.unknown));
					convertView.setBackgroundColor(Color.RED);
					break;
				}
				break;
			case 2:
				switch (a.get(1).getAsInt()) {
				case 0:
					t2.setText(getString(R.string.spraying_badtime));
					convertView.setBackgroundColor(Color.YELLOW);
					break;
				case 1:
					t2.setText(getString(R.string.spraying_goodtime));
					convertView.setBackgroundColor(Color.GREEN);
					break;
				default:
					t2.setText(getString(R.string.unknown));
					convertView.setBackgroundColor(Color.RED);
					break;
				}
				break;
			default:
				break;
			}

			// Element 0 is the row title in every mode.
			t1.setText(a.get(0).getAsString());

			return convertView;
		}

		@Override
		public int getCount() {

			return list.size();
		}

	}

}
