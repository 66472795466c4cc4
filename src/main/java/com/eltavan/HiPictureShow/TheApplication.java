/*
 * Raises the Dalvik minimum heap to 16 MiB (16*1024*1024 bytes) before base initialization.
 */
package com.eltavan.HiPictureShow;

import android.app.Application;

import dalvik.system.VMRuntime;

public class TheApplication extends Application {

    @Override
    public void onCreate() {
	VMRuntime.getRuntime().setMinimumHeapSize(16*1024*1024);//16M
	super.onCreate();
    }


}
