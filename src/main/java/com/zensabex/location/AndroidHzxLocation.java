/*
 * Gives page JavaScript the device coordinates as a JSON string, gated by a stored
 * location-consent flag. getLocation requests fine-location permission if it is missing and
 * blocks, polling MainActivity.locationPermission, then asks for a single live fix delivered to
 * the activity's listener. If Latitude is still not positive, it falls back to the most accurate
 * last-known fix from enabled providers. getLocation1 uses only last-known fixes and no permission
 * request. Both write MainActivity.Latitude and Longitude, which the replies read.
 */
package com.zensabex.location;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.JavascriptInterface;

import com.zensabex.hjactivity.MainActivity;
import com.zensabex.utils.PrefUtils;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import top.zibin.luban.R;

public class AndroidHzxLocation {

    private MainActivity mContext;
    private LocationManager locationManager;
    private String provider;

    public AndroidHzxLocation(MainActivity activity) {
            this.mContext = activity;
    }

    @JavascriptInterface
    public String  getLocation() throws InterruptedException {
        mContext.isLocationAgree = PrefUtils.getBoolean(mContext, "isLocationAgree", false);
        // The reject flag is cleared here, so the not-consented branch below always returns the
        // dialog's value.
        mContext.isLocationReject = false;
        if(mContext.isLocationAgree) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (!EasyPermissions.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Request code 100; the answer is expected to set locationPermission, which the
                // loop below polls every 100 ms on the bridge thread.
                EasyPermissions.requestPermissions(mContext, mContext.getString(R.string.app_name), 100, permissions);
                while (mContext.locationPermission == "") {
                    Thread.sleep(100);
                }
                // "false" means denied; the field is reset to "" on both outcomes so the next call
                // waits again.
                if (mContext.locationPermission == "false") {
                    mContext.locationPermission = "";
                    return "{\"result\":false,\"content\":\"请允许定位权限\"}";
                }
                mContext.locationPermission = "";
            }

            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setVerticalAccuracy(Criteria.ACCURACY_HIGH);
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // The live fix arrives asynchronously in the activity's listener; this method does not
            // wait for it, so the check below often sees the older value.
            manager.requestSingleUpdate(criteria, mContext.locationListener, null);

            // A non-positive latitude counts as no fix yet; smaller getAccuracy() is a tighter
            // radius in meters, so a GPS fix of 8 m beats a network fix of 40 m.
            if (mContext.Latitude <= 0) {
                List<String> providers = manager.getProviders(true);
                Location location = null;
                for (String provider : providers) {
                    //获取上次记录的位置信息，取精度最高的一条
                    Location l = manager.getLastKnownLocation(provider);

                    if (l != null) {
                        if (location == null || l.getAccuracy() < location.getAccuracy()) {
                            location = l;
                        }
                    }
                }
                if(location != null ) {
                    mContext.Latitude = location.getLatitude();
                    mContext.Longitude = location.getLongitude();
                }else{
                    return "{\"result\":false,\"content\":\"请检查网络或GPS是否打开\"}";
                }

            }
        }else{
            if (!mContext.isLocationReject) {
                return mContext.showToastDialog("location");
            } else {
                mContext.isLocationReject = false;
            }
        }
        // Coordinates are sent as quoted strings from double's toString, e.g. "31.2"; a positive
        // Latitude from an earlier call is returned unchanged.
        return "{\"result\":true,\"latitude\":\"" + mContext.Latitude + "\",\"longitude\":\"" + mContext.Longitude + "\"}";
    }

    @JavascriptInterface
    public String  getLocation1() throws InterruptedException {
        mContext.isLocationAgree = PrefUtils.getBoolean(mContext, "isLocationAgree", false);
        // Without consent this variant shows the dialog every time, since it has no reject flag.
        if (!mContext.isLocationAgree) {
            return mContext.showToastDialog("location");
        }
        locationManager=(LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);


        Location location = null;
        for (String provider : providers) {
            //获取上次记录的位置信息，取精度最高的一条
            Location l = locationManager.getLastKnownLocation(provider);

            if(l != null) {
                if (location == null || l.getAccuracy() < location.getAccuracy()) {
                    location = l;
                }
            }

        }

        // No enabled provider has a last-known fix, so the script is told to check network or GPS.
        if( location == null ){
            return "{\"result\":false,\"content\":\"请检查网络或GPS是否打开\"}";
        }else {
            mContext.Latitude = location.getLatitude();
            mContext.Longitude = location.getLongitude();
        }
        return "{\"result\":true,\"latitude\":\"" + mContext.Latitude + "\",\"longitude\":\"" + mContext.Longitude + "\"}";

    }
}
