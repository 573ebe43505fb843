/*
 * Holds app-wide state in one lazily created DataModel instance, read and written directly through
 * public fields. Static putData and getData store strings in the private SETTINGS shared
 * preferences. getFarmerByAppID, addFarmer, updateFarmer and deleteFarmer find farmers by
 * case-insensitive appid in the in-memory farmers array, and only addFarmer writes that list back
 * to preferences.
 */
package org.norrevel.r4a.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class DataModel  {
    private static DataModel mInstance = null;

    private DataModel(){

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static DataModel getInstance(){
        if(mInstance == null)
        {
            mInstance = new DataModel();
        }
        return mInstance;
    }

    public int score = 0;
    public JsonArray weed;
    public JsonArray disease;
    public JsonArray planting;
    public JsonArray farmers;
    public Location lastLocation;
    public int currentLanguage = 1;
    public JsonArray advisories;

    public static void putData(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getData sees the value straight away.
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getData(Context context, String key) {
        // Returns null when the key was never stored.
        return context.getSharedPreferences(Constants.SETTINGS, Context.MODE_PRIVATE).getString(key, null);
    }

    public  static String getUserName(Context context){
        return getData(context, Constants.USER);
    }

    /**
     * appid matching ignores case. Returns null when farmers is unset, appID is null or nothing
     * matches. Every entry is read as having an "appid".
     */
    public JsonObject getFarmerByAppID(String appID){

        JsonObject farmer = null;

        if(farmers != null) {
            for (int i = 0; i < farmers.size(); i++) {
                farmer = farmers.get(i).getAsJsonObject();
                if( farmer.get("appid").getAsString().equalsIgnoreCase(appID)){
                    return farmer;
                }
            }
        }
       return null;
    }

    /**
     * Appends the farmer to the in-memory list, which is created when not yet loaded, and stores
     * the whole list under Constants.FARMERS.
     */
    public void addFarmer(Context context, JsonObject farmer) {
        if (farmers == null) farmers = new JsonArray();
        farmers.add(farmer);
        putData(context, Constants.FARMERS, farmers.toString());
    }

    /**
     * Replaces only the first entry whose appid matches, ignoring case; unlike addFarmer it
     * changes memory only, not the stored FARMERS string.
     */
    public void updateFarmer(String appID, JsonObject obj){
        if(farmers != null) {
            for (int i = 0; i < farmers.size(); i++) {
                if( appID.equalsIgnoreCase(farmers.get(i).getAsJsonObject().get("appid").getAsString())){
                    farmers.set(i,obj);
                    return;
                }
            }
        }

    }

    public void deleteFarmer(String appID){
        if(farmers != null) {
            for (int i = 0; i < farmers.size(); i++) {
                if( appID.equalsIgnoreCase(farmers.get(i).getAsJsonObject().get("appid").getAsString())){
                    // i-- keeps the index on the element that slid into the removed slot, so every
                    // match goes: with matches at 0 and 1, both are removed.
                    farmers.remove(i--);
                }
            }
        }

    }

}
