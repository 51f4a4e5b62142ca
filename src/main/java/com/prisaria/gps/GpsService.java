/*
 * Listens for GPS fixes on behalf of a Service and keeps the latest longitude and latitude as
 * strings. OpenService must run before CloseService, since it fetches the LocationManager that
 * both use; the getters return null until the first fix arrives.
 */
package com.prisaria.gps;

import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GpsService implements LocationListener{

	private Service service = null;
	private LocationManager locationmanager = null;
	
	private String strLongtide;
	private String strLatitude;
	
	public GpsService(Service service) {
		this.service = service;
	}

	public void OpenService(){
		locationmanager=(LocationManager)service.getSystemService(Context.LOCATION_SERVICE);  
        String provider = LocationManager.GPS_PROVIDER;  
        
        if (locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {  
        	
        }  
        // Registers for updates at most every 5000 milliseconds and 30 metres, whether or not the
        // provider check above passes.
        locationmanager.requestLocationUpdates(provider, 5000, 30, this);
	}
	
	public void CloseService(){
		locationmanager.removeUpdates(this);
	}
	
	public String getStrLongtide() {
		return strLongtide;
	}
	public String getStrLatitude() {
		return strLatitude;
	}
	@Override
	public void onLocationChanged(Location location) {
		// Stores the double's decimal text, such as 12.5.
		strLongtide = "" + location.getLongitude();  
        strLatitude = "" + location.getLatitude();
        
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

}
