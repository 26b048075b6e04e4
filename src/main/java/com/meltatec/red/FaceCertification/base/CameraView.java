/*
 * Declares the camera operations a view exposes: pausing and resuming, choosing where pictures are
 * saved, capturing with or without a path callback, cancelling a save, and switching facing and
 * flash.
 */
package com.meltatec.red.FaceCertification.base;

public interface CameraView {
    void     onPause();
    void onResume();

    //设置图片保存路径
    void setPictureSavePath(String savePicturePath);
    //最后拍照成功的图片路径
    String   savePicture();
    //取消缓存
    void cancelSavePicture();

    //缓存下一张图片，在TakePictureCallback的回调中获取图片的路径
    void takePicture(TakePictureCallback callback);
    //缓存下一张图片
    void takePicture();

    //回调，当图片缓存成功后，触发
    interface TakePictureCallback {
        //成功回调，返回路径
        void success(String picturePath);
    }

    // 切换摄像机前置/后置
    void switchCameraFacing();
    //  切换闪光灯开/关
    void switchCameraFlasing();


}
