/*
 * Native start and stop calls, backed by pic_vgr_ctrl_jni, loaded once at class initialization.
 */
package com.eltavan.HiPictureShow;

public class VgrCtrl {
	static{
		System.loadLibrary("pic_vgr_ctrl_jni");
	}
	public native void vgr_start(); 
	public native void vgr_stop(); 
	
}
