/*
 * Holds a width and height in pixels and can read the default display's full size for an activity.
 */
package com.dralanix.uniwebview;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class WindowSize{
	private int height;
	private int width;
	public WindowSize(int width,int height){
		this.width = width;
		this.height = height;
	}
	public WindowSize(){
		height = width = 0;
	}
	public void setSize(int width,int height){
		this.width = width;
		this.height= height;
	}

	public int getWidth(){
		return width;
	}
	public int getHeight(){
		return height;
	}
	
	/**
	 * From API 17, getRealMetrics gives the display size without subtracting system decorations;
	 * older versions fall back to the display's own width and height.
	 */
	public static WindowSize getRealSize(Activity activity){
		Display disp = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics met = new DisplayMetrics();
		WindowSize size = new WindowSize();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			disp.getRealMetrics(met);
			size.setSize(met.widthPixels, met.heightPixels);
		}else {
			size.setSize(disp.getWidth(), disp.getHeight());
		}
		return size;
	}
}
