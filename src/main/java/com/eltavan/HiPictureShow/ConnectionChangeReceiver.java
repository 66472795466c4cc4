/*
 * Receives broadcasts and, when the connectivity service reports no active network, finishes the
 * slideshow activity held in the static HiPictureShow.sPictureShow.
 */
package com.eltavan.HiPictureShow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent ) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only a null result counts as offline here; a non-null NetworkInfo leaves the
            // slideshow open whatever its connection state.
            NetworkInfo  activeNetInfo = connectivityManager.getActiveNetworkInfo();
            
            // Close the slideshow once no network is active any more.
            if (activeNetInfo == null) {
            	// Skips the finish call when the static reference has not been set.
            	if(HiPictureShow.sPictureShow != null)
            		HiPictureShow.sPictureShow.finish();
            }
    }
	
}
