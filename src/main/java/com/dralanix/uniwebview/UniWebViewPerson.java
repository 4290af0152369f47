package com.dralanix.uniwebview;

import android.util.Log;

import java.io.Serializable;

/**
 * Plain holder of what one web page overlay needs: the game object that gets its messages, the
 * four margins in pixels and the url. It travels as the "Person" extra.
 */
public class UniWebViewPerson implements Serializable
{
	/**
	 * A fixed id keeps a serialized copy readable while the fields stay compatible; change it only
	 * if they change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private int top;
	private int left;
	private int bottom;
	private int right;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The lower-case accessor names are kept as they are; callers use them by these names.
	 */
	public int gettop() {
		return top;
	}

	public void settop(int top) {
		this.top = top;
	}

	public int getleft() {
		return left;
	}

	public void setleft(int left) {
		this.left = left;
	}

	public int getbottom() {
		return bottom;
	}

	public void setbottom(int bottom) {
		this.bottom = bottom;
	}

	public int getright() {
		return right;
	}

	public void setright(int right) {
		this.right = right;
	}

	public String geturl() {
		return url;
	}

	public void seturl(String url) {
		this.url = url;
	}

	/**
	 * Logs every field under the plugin's tag, the url included.
	 */
	public void ToLog()
	{
		Log.d(UniWebViewAndroidPlugin.LOG_TAG, "Person name=" + name + " top=" + top + " left=" + left
				+ " bottom=" + bottom + " right=" + right + " url=" + url);
	}
}
