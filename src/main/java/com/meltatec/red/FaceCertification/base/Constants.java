/*
 * Shared camera settings as plain int codes for orientation in degrees, lens facing and flash
 * mode, plus a default 4:3 and a full 16:9 aspect ratio.
 */
package com.meltatec.red.FaceCertification.base;

public interface Constants {
    //方向
    int LANDSCAPE_90   = 90;
    int LANDSCAPE_270  = 270;
    //camera前后置
    int FACING_BACK    = 0;
    int FACING_FRONT   = 1;
    //闪光灯，自动，关，开，手电筒，红眼
    int FLASH_AUTO     = 3;
    int FLASH_OFF      = 0;
    int FLASH_ON       = 1;
    int FLASH_TORCH    = 2;
    int FLASH_RED_EYE  = 4;
    //长宽比
    AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(4, 3);
    AspectRatio FULL_ASPECT_RATIO = AspectRatio.of(16, 9);
}
