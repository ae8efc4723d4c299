/*
 * Stand-in for the AMap location SDK (not served by any registry): once started, it delivers on
 * the main thread, every option interval (once when the option says so), a fix built from the
 * LocationManager's last known location, with the address from Geocoder when the option asks for
 * one, or a non-zero errorCode when there is no fix. stopLocation ends it.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private static final int ERROR_NO_FIX = 12;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = locate();
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (last == null) {
                last = manager.getLastKnownLocation(provider);
            }
        }
        if (last == null) {
            AMapLocation none = new AMapLocation(LocationManager.GPS_PROVIDER);
            none.errorCode = ERROR_NO_FIX;
            return none;
        }
        AMapLocation location = new AMapLocation(last);
        if (option.needAddress) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(
                        last.getLatitude(), last.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.province = orEmpty(address.getAdminArea());
                    location.city = orEmpty(address.getLocality());
                    location.district = orEmpty(address.getSubLocality());
                    location.street = orEmpty(address.getThoroughfare());
                    location.adCode = orEmpty(address.getPostalCode());
                    location.address = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0)
                            : location.province + location.city + location.district + location.street;
                }
            } catch (Exception ignored) {
                // No address: the fix is delivered without one.
            }
        }
        return location;
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
