/*
 * Stand-in for pic_vgr_ctrl_jni, the native library of the gesture controller (a device that is
 * not here). VgrCtrl's two native methods find these symbols and return; no device is driven.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_eltavan_HiPictureShow_VgrCtrl_vgr_1start(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_eltavan_HiPictureShow_VgrCtrl_vgr_1stop(JNIEnv *env, jobject self)
{
}
