/*
 * Runs as a started service that, once created, asks the fused location provider for high-accuracy
 * fixes and passes each batch's latest fix to handleLocation, which stores it in the shared
 * DataModel singleton. Updates are requested in onCreate only if fine location permission is
 * already granted; otherwise the service runs without ever producing a fix. onDestroy removes the
 * callback so updates stop with the service.
 */
package org.norrevel.r4a.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import org.norrevel.r4a.utils.DataModel;

public class GPSTracker extends Service{

   private static final String TAG = "GPSTracker";
   private FusedLocationProviderClient mFusedLocationClient;
   private LocationCallback mLocationCallback;
   public GPSTracker() {

   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      super.onStartCommand(intent, flags, startId);

      // START_STICKY asks the system to recreate the service after it is killed, which runs
      // onCreate and its location request again.
      return START_STICKY;
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
      Log.i(TAG,"onCreate");
      mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
      LocationRequest request =  new LocationRequest();
      // Both intervals are in milliseconds, so updates are asked for as often as every 100 ms.
      request.setInterval(100);
      request.setFastestInterval(100);
      request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
      int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

      if (permission == PackageManager.PERMISSION_GRANTED) {
         mFusedLocationClient.requestLocationUpdates(request, mLocationCallback = new LocationCallback()
         {
            @Override
            public void onLocationResult (LocationResult locationResult)
            {
               Log.i("", "bingo");
               final Location lastLocation = locationResult.getLastLocation();
               handleLocation(lastLocation);
            }
         }, null);
      }

   }

   @Override
   public void onDestroy() {
      // Stops the updates requested in onCreate.
      if (mLocationCallback != null)
         mFusedLocationClient.removeLocationUpdates(mLocationCallback);
      super.onDestroy();
   }

   public void handleLocation(Location lastLocation) {
      // getAccuracy is a radius in metres: a 30 m fix replaces the stored one, while a 900 m fix
      // is kept only if none is stored yet.
      if (lastLocation.getAccuracy() < 500) {
         //Accurate enough: keep it
         DataModel.getInstance().lastLocation = lastLocation;
      } else {
         //Inaccurate fixes are only kept when no location is known yet
         if (DataModel.getInstance().lastLocation == null) {
            DataModel.getInstance().lastLocation = lastLocation;
         }
      }
   }

}
