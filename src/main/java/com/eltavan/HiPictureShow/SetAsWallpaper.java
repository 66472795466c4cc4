/*
 * When created, this activity resolves a private app file named temp-wallpaper, ensures its
 * directory exists and logs the path.
 */
package com.eltavan.HiPictureShow;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

public class SetAsWallpaper extends Activity {

    private static final String  LOG_TAG     = "SetAsWallpaper";
    private File mTempFile;

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTempFile = this.getFileStreamPath("temp-wallpaper");
		// mkdirs returns false when the directory already exists, and that result is ignored.
		mTempFile.getParentFile().mkdirs();
		Log.i(LOG_TAG,"Temp_Path::"+mTempFile.getAbsolutePath());
    
    }
	
}
