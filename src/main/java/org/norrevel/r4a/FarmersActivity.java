/*
 * Lists all stored farmers, filtered by the search box and sorted by name, and opens
 * FarmerActivity for a chosen or new farmer. onResume loads the farmers array from storage only
 * when DataModel has none in memory, then calls refresh. refresh rebuilds farmerList from
 * DataModel.farmers and searchQuery, so each keystroke in the search view reruns it. Subclasses
 * reuse refresh by pointing farmerslistView at their own list view.
 */
package org.norrevel.r4a;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.norrevel.r4a.utils.Constants;
import org.norrevel.r4a.utils.DataModel;
import org.norrevel.r4a.utils.FarmerListAdapter;

public class FarmersActivity extends BaseActivity implements SearchView.OnQueryTextListener{

    /**
     * An empty query matches every farmer.
     */
    public String searchQuery ="";
    public ListView farmerslistView;
    /**
     * Rebuilt on each refresh; its indexes match the list rows because the adapter is built from
     * this same list.
     */
    public ArrayList<JsonObject> farmerList;
    public SearchView searchView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmers);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.menu_farmers));

        farmerslistView = (ListView) findViewById(R.id.farmerslist);

        farmerslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent newintent = new Intent(FarmersActivity.this, FarmerActivity.class);

                // The click position indexes the filtered, sorted list, so it picks the farmer
                // shown in that row.
                newintent.putExtra("appid",farmerList.get(position).get("appid").getAsString());
                newintent.putExtra("position",position);

                startActivity(newintent);
            }
        });


        View addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent newintent = new Intent(FarmersActivity.this, FarmerActivity.class);
                startActivity(newintent);
            }
        });

    }

    /**
     * View was re-shown, force refresh the data for the user.
     */
    public void onResume() {
        super.onResume();

        try {

            if (DataModel.getInstance().farmers == null)
                DataModel.getInstance().farmers=   new JsonParser().parse(DataModel.getData(FarmersActivity.this, Constants.FARMERS)).getAsJsonArray();
        } catch (Exception e) {
            Log.e("",e.getLocalizedMessage());
            }

        refresh();

    }


    public void refresh() {
        farmerList  = new ArrayList<JsonObject>();


        //Filter
        if(DataModel.getInstance().farmers!= null)
            for (int i = 0; i < DataModel.getInstance().farmers.size(); i++) {
            JsonObject farmerobj = DataModel.getInstance().farmers.get(i).getAsJsonObject();

            // Each stored farmer must have a "name" string, or this line throws.
            String farmername= farmerobj.get("name").getAsString();
            String searchKey=searchQuery.toLowerCase();

            // Matching is a case-insensitive substring: query "an" keeps "Anna" and "Jordan".
            if (searchQuery.equalsIgnoreCase("") || (farmername.toLowerCase().contains(searchKey)))
                farmerList.add(farmerobj);

        }


        Collections.sort(farmerList, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                // String.compareTo is case-sensitive, so "Zed" sorts before "anna" because
                // uppercase letters have lower code points.
                return a.get("name").getAsString().compareTo(b.get("name").getAsString());
            }
        });

        FarmerListAdapter farmerlistDataAdapter = new FarmerListAdapter(this,
                android.R.layout.simple_list_item_2, farmerList);
        farmerslistView.setAdapter(farmerlistDataAdapter);
        farmerslistView.invalidateViews();


        // Checks the whole store, not the filtered list, so a search with no matches shows an
        // empty list without this error.
        if (DataModel.getInstance().farmers == null || DataModel.getInstance().farmers.size() == 0) 
            showError(getString(R.string.no_farmers_registered));
        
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
            case R.id.menu_add_farmer:
                Intent newintent = new Intent(this, FarmerActivity.class);
                startActivity(newintent);
                return true;
            case R.id.menu_help:
                //help.
                showMessage(getString(R.string.help_add_location));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_farmers, menu);
        // Wires the menu's search view to this activity's searchable configuration and routes text
        // changes to onQueryTextChange.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search_farmer).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returns false so the SearchView handles submission itself; filtering has already
        // happened as the text changed.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        searchQuery=s;
        // Filters again on every change, including clearing the text, which restores the full
        // list.
        refresh();
        return false;
    }



}
