/*
 * Declares the camera controls: switching lens, taking a picture with a JPEG callback and a
 * completion listener, flash mode, and zoom up to a maximum.
 */
package com.PritaRio.UniCamera;

import android.hardware.Camera;

import com.PritaRio.UniCamera.CameraContainer.TakePictureListener;
import com.PritaRio.UniCamera.CameraView.FlashMode;

public interface CameraOperation {

	/**
	 * 切换摄像头
	 */
	boolean switchCamera();
	/**
	 * 拍照
	 */
	void takePicture(Camera.PictureCallback jpegHandler, TakePictureListener listener);

	public void setFlashMode(FlashMode flashMode);
	public FlashMode getFlashMode();

	//------------------------------------------------------
	// 相机缩放相关代码 [start]

	/**
	 * 获取最大缩放值
	 */
	int getMaxZoom();

	/**
	 * 设置当前缩放值 
	 */
	void setZoom(int value);

	/**
	 * 获取当前缩放值 
	 */
	int getZoom();

	// 相机缩放相关代码 [end]
	//------------------------------------------------------
}
