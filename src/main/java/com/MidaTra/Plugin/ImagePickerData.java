package com.MidaTra.Plugin;

import android.content.Intent;
import android.graphics.Rect;

/**
 * ImagePickerData
 * 
 * The settings of one ImagePicker request. Unity fills the fields by name,
 * the picker carries them through its Intent and answers to gameobj.
 */
public class ImagePickerData {

	/** Folder under the files directory and name (extension is added) of the result */
	public String fileSubDir, fileName;
	/** MIME type to pick and the title of the chooser dialog */
	public String type, dialog;
	/** GameObject and methods that receive the result, a cancel and reports */
	public String gameobj, callback, callbackCancel, callbackError, callbackWarning, callbackVerbose;
	/** Largest size of the result; mode 0: auto, 1: image, 2: image best fit, 3: file path, 4: raw path */
	public int maxW, maxH, mode;
	/** JPEG quality, below 0 saves a PNG */
	public int compression = 90;
	/**
	 * Each flag travels as a boolean extra under its own name in toExtras and fromExtras.
	 */
	public boolean bestFit, showCamera, useDefault, selectMultiple, removeReceived, crop;
	/** Part of the source image to keep, or null */
	public Rect cropRect;
	/** If above 0 the image is loaded into this GL texture instead of a file */
	public int textureID;

	/** Fill the defaults the picker relies on */
	public void prepare() {
		// Zero or negative means unset, and both sizes then become 1024.
		if (maxW <= 0)
			maxW = 1024;
		if (maxH <= 0)
			maxH = 1024;
		// A null or empty type picks any image. toExtras sets this value as the Intent's type.
		if (type == null || type.length() == 0)
			type = "image/*";
	}

	/** Write every field into the intent; the type also tells a picker what to offer */
	public void toExtras(final Intent intent) {
		// setType clears any data Uri already on the intent, so set data only after this call.
		intent.setType(type);
		intent.putExtra("fileSubDir", fileSubDir).putExtra("fileName", fileName).putExtra("dialog", dialog)
				.putExtra("gameobj", gameobj).putExtra("callback", callback).putExtra("callbackCancel", callbackCancel)
				.putExtra("callbackError", callbackError).putExtra("callbackWarning", callbackWarning)
				.putExtra("callbackVerbose", callbackVerbose).putExtra("maxW", maxW).putExtra("maxH", maxH)
				.putExtra("mode", mode).putExtra("compression", compression).putExtra("bestFit", bestFit)
				.putExtra("showCamera", showCamera).putExtra("useDefault", useDefault)
				.putExtra("selectMultiple", selectMultiple).putExtra("removeReceived", removeReceived)
				.putExtra("crop", crop).putExtra("cropRect", cropRect).putExtra("textureID", textureID);
	}

	/** Read the fields back; missing extras (as in a received share) keep the defaults */
	public void fromExtras(final Intent intent) {
		// The type comes from the Intent itself, not from an extra, and can be null here until
		// prepare runs.
		type = intent.getType();
		fileSubDir = intent.getStringExtra("fileSubDir");
		fileName = intent.getStringExtra("fileName");
		dialog = intent.getStringExtra("dialog");
		gameobj = intent.getStringExtra("gameobj");
		callback = intent.getStringExtra("callback");
		callbackCancel = intent.getStringExtra("callbackCancel");
		callbackError = intent.getStringExtra("callbackError");
		callbackWarning = intent.getStringExtra("callbackWarning");
		callbackVerbose = intent.getStringExtra("callbackVerbose");
		// Int and boolean extras fall back to the current field, so defaults such as compression
		// 90 survive. String extras and cropRect become null when absent.
		maxW = intent.getIntExtra("maxW", maxW);
		maxH = intent.getIntExtra("maxH", maxH);
		mode = intent.getIntExtra("mode", mode);
		compression = intent.getIntExtra("compression", compression);
		bestFit = intent.getBooleanExtra("bestFit", bestFit);
		showCamera = intent.getBooleanExtra("showCamera", showCamera);
		useDefault = intent.getBooleanExtra("useDefault", useDefault);
		selectMultiple = intent.getBooleanExtra("selectMultiple", selectMultiple);
		removeReceived = intent.getBooleanExtra("removeReceived", removeReceived);
		crop = intent.getBooleanExtra("crop", crop);
		cropRect = intent.getParcelableExtra("cropRect");
		textureID = intent.getIntExtra("textureID", textureID);
		// This runs after the reads so that a size of 0 or a missing type read from the extras is
		// replaced again.
		prepare();
	}
}
