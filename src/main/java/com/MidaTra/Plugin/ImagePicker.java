package com.MidaTra.Plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ImagePicker
 * 
 * Once another application shares content to our application,
 * those requests will start this Activity with no user interface.
 * It will immediately stash the data and restart the app.
 * 
 * If started with the action: "MidaTra.ImagePicker.Select" it will
 * immediately launch the selected content picker, pass on its result
 * and finish itself. Note that if the process was killed before it could
 * finish itself, or if the user presses the back button,
 * an empty string will indicate to Unity that the operation was unsuccessful. 
 * 
 */
public class ImagePicker extends Activity {

	//All columns we might want our filepath query to resolve
	private static final String[] resolveColumns = new String[]{ MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DISPLAY_NAME };
	//All columns we expect our filepaths or cropped data to be in
	private static final String[] dataColumns = new String[] { MediaStore.Images.ImageColumns.DATA };
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2001;
    
	/** Log level */
 	public static int debug = 0;

 	/** If not null, received action.send is running */
	private static ArrayList<Uri> receivedFiles = null;
	/** If not null, received action.send.text is running */
	private static ArrayList<String[]> receivedTexts = null;
	/** Messages that Unity was otherwise unable to receive */
	private static ArrayList<String[]> pendingMessages = null;
	/** File Uri behind the FileProvider Uri handed to the camera */
	private static Uri cameraFileUri = null;
	/** Configuration passed upon starting this plugin */
	private final ImagePickerData pickerData = new ImagePickerData();
	/** The mode, raised by 1000 for each result delivered, 4000 on a cancel, 13370 for camera data; below 1000 at the end nothing was sent */
	private int outcomeCode = 0;
	private boolean indeterminateProgress = false;
	
	/**
	 * Select an image asynchronously from the system and call back
	 * 
	 * @param params choose dimensions and callback information
	 */
	public static void selectImage(ImagePickerData params) {
		selectFile(UnityPlayer.currentActivity, params);
	}

	/**
	 * Select a file asynchronously from the system and call back
	 * 
	 * @param params choose dimensions and callback information
	 */
	public static void selectFile(ImagePickerData params) {
		selectFile(UnityPlayer.currentActivity, params);
	}
	
	/**
	 * Select an image asynchronously from the system and call back
	 * 
	 * @param activity the source Activity
	 * @param params choose dimensions and callback information
	 */
	public static void selectImage(Activity activity, ImagePickerData params) {
		selectFile(activity, params);
	}
	
	/**
	 * Select a file asynchronously from the system and call back
	 * 
	 * @param activity the source Activity
	 * @param params choose dimensions and callback information
	 */
	public static void selectFile(Activity activity, ImagePickerData params) {
		final Intent intent;
		
		intent = new Intent(activity, ImagePicker.class);
		//Specify our custom action so we know what to do when our Activity starts
		intent.setAction("MidaTra.ImagePicker.Select");
		params.toExtras(intent);
		
		try {
			activity.startActivity(intent);
		} catch (Exception ex) {
			logError("Picker could not be launched: ", ex);
		}
	}

	/**
	 * Share a file through the system share dialog
	 * 
	 * @param path the file to share
	 * @param subject title of the share dialog
	 */
	public static void shareFile(final String path, final String subject) {
		final Intent intent;
		
		intent = new Intent();
		if (attachFile(path, intent)) {
			intent.setAction(Intent.ACTION_SEND);
			try {
				UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, subject));
			} catch (Exception e) {
				logError("Share dialog could not be launched: ", e);
			}
		}
	}

	/**
	 * Share a file directly with a given application
	 * 
	 * @param path the file to share
	 * @param app the package of the application you want to share it with
	 */
	public static void shareFileWithApp(final String path, final String app) {
		final Intent intent;
		
		intent = new Intent();
		if (attachFile(path, intent)) {
			intent.setPackage(app);
			intent.setAction(Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				UnityPlayer.currentActivity.startActivity(intent);
			} catch (Exception e) {
				logError("Could not share with ", app, " ", e);
			}
		}
	}

	/**
	 * Share a text asynchronously with a selected application
	 * 
	 * @param text the text to share
	 * @param subject sent only if it is not empty
	 * @param title title of the share dialog
	 */
	public static void shareText(final String text, final String subject, final String title) {
		final Intent intent;
		
		intent = new Intent();
		if (attachText(text, subject, intent)) {

			intent.setAction(Intent.ACTION_SEND);
			try {
				UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, title));
			} catch (Exception e) {
				logError("Share dialog could not be launched: ", e);
			}
		}
	}

	/**
	 * Share a text asynchronously with a selected application
	 * 
	 * @param text
	 * @param subject
	 * @param app the application you want to share it with
	 */
	public static void shareTextWithApp(final String text, final String subject, final String app) {
		final Intent intent;
		
		intent = new Intent();
		if (attachText(text, subject, intent)) {

			intent.setPackage(app);
			intent.setAction(Intent.ACTION_SEND);

			try {
				UnityPlayer.currentActivity.startActivity(intent);
			} catch (Exception e) {
				logError("Could not share with ", app, " ", e);
			}
		}
	}

	/**
	 * Receive a list of all the applications that can share an image 
	 * @return
	 */
	public static String[] getShareApps() {
		return getShareApps("image/*");
	}
	
	/**
	 * Receive a list of all the applications that can share the given format
	 * @param mime the format we want to share
	 * @return
	 */
	public static String[] getShareApps(final String mime) {
		final Intent intent;
		final PackageManager manager;
		final ArrayList<ResolveInfo> found;
		final ArrayList<String> applist;
		
		intent = new Intent();
		intent.setType(mime);
		intent.setAction(Intent.ACTION_SEND);
		manager = UnityPlayer.currentActivity.getPackageManager();
		// Results are per activity, so one package can appear more than once in the list.
		found = new ArrayList<ResolveInfo>(manager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES));

		applist = new ArrayList<String>();

		for (final ResolveInfo info : found) {
			final String name = info.activityInfo.packageName;
			if (name != null)
				applist.add(name);
		}
		return applist.toArray(new String[applist.size()]);
	}
	
	/**
	 * 
	 * @return the number of files received by a SEND* Intent
	 */
	public static int getReceivedCount() {
		if (receivedFiles == null)
			return 0;
		logInfo("received file count: ", receivedFiles.size());
		return receivedFiles.size();
	}
	
	/**
	 * 
	 * @return the number of texts received by a SEND* Intent
	 */
	public static int getReceivedTextCount() {
		if (receivedTexts == null)
			return 0;
		logInfo("received text count: ", receivedTexts.size());
		return receivedTexts.size();
	}
	
	/**
	 * Remove a file at a suggested index where we actually expect to find it, several files may be removed at once
	 * @param index
	 * @param count the amount of files removed
	 */
	public static void removeReceivedEntry(int index, int count) {
		if (receivedFiles == null || index < 0 || index >= receivedFiles.size())
			return;
		// Removes count entries starting at index. Each removal shifts the rest down, so the same
		// index is removed repeatedly.
		while (count > 0) {
			receivedFiles.remove(index);
			--count;
		}
	}

	/**
	 * Remove a text at a suggested index where we actually expect to find it, several texts may be removed at once
	 * @param index
	 * @param count the amount of texts removed
	 */
	public static void removeReceivedTextEntry(int index, int count) {
		if (receivedTexts == null || index < 0 || index >= receivedTexts.size())
			return;
		while (count > 0) {
			receivedTexts.remove(index);
			--count;
		}
	}
	
	/**
	 * 
	 * @param index index of the file we are interested in
	 * @return path at index of received file or null if error
	 */
	public static String getReceivedPath(final int index) {
		if (receivedFiles == null) {
			logWarning("No received files");
			return null;
		}
		if (index < 0 || index >= receivedFiles.size()) {
			logWarning("Received file index out of bounds");
			return null;
		}
		try {
			return resolvePath(receivedFiles.get(index), dataColumns);
		} catch (Exception e) {
			logError("invalid received file entry at: ", index,
					" of ", receivedFiles.size(), e);
			return null;
		}
	}

	/**
	 * 
	 * @param index index of the caption or text we are interested in
	 * @return text and caption that were received (either possibly null)
	 */
	public static String[] getReceivedText(final int index) {
		if (receivedTexts == null) {
			logWarning("No received texts");
			return null;
		}
		if (index < 0 || index >= receivedTexts.size()) {
			logWarning("Received text index out of bounds");
			return null;
		}
		return receivedTexts.get(index);
	}

	/**
	 * Receive a file of received Intent that has been SHARED with us by any other application
	 * 
	 * @param params has fields forwarded as SendMessage(gameobj, callback, "index|resultpath")
	 * @param index index of the file we are interested in
	 */
	public static void receiveFile(final ImagePickerData params, final int index) {
	    params.prepare();
		receiveFile(params, params.fileName, index);
	}

	/**
	 * Receive a file of received Intent that has been SHARED with us by any other application
	 * 
	 * @param params has callback information and determines any meta processing if image or video was received
	 * @param basename name without extension that is used for exports
	 * @param index index of the file we are interested in
	 */
	public static void receiveFile(final ImagePickerData params, String basename, final int index) {

		String source = null;
		Uri sourceUri = null;
	    params.prepare();
		try {
			// With no received list, size() throws, and the catch reports it as an empty Uri.
			if (index < 0 || index >= receivedFiles.size()) {
				reportWarning(params, "index: ", index, " for receivedFiles was invalid");
				return;
			}
			sourceUri = receivedFiles.get(index);

			if (sourceUri == null) {
				reportWarning(params, "index: ", index, " for receivedFiles did not contain a valid filepath");
				return;
			}
			// Later files get an increasing counter so they do not overwrite each other. Example:
			// basename "shot" gives "shot", "shot2", "shot3" for indices 0, 1, 2.
			if (basename != null && index > 0) {
				//append increasing counter
				params.fileName = basename + (index + 1);
			}

			reportVerbose(params, "Processing #", index, " at ", sourceUri.getPath());
			source = processImage(params, sourceUri);
			sendCallback(params, params.callback, index + "|" + source);
			// Removing shifts every later entry down by one, so the same index then refers to the
			// next file.
			if (params.removeReceived) {
				receivedFiles.remove(index);
			}
			// Restored only when processing succeeded. receiveAllFiles restores the name again
			// after its loop.
			params.fileName = basename;
		} catch (Exception e) {
			if (sourceUri != null)
				reportError(params, "Could not process: ", sourceUri.getPath(), e);
			else
				reportError(params, "Could not process empty Uri", e);
		}
	}

	/**
	 * Cache all files from a previously received Intent that has been SHARED with us by any other application
	 * 
	 * @param params has callback information and determines any meta processing if image or video was received
	 */
	public static void receiveAllFiles(final ImagePickerData params) {
	    params.prepare();
		reportVerbose(params, "Received images processing: ", getReceivedCount());
	    params.prepare();
		final boolean removeAfter = params.removeReceived;
		// Disabled during the loop so indices stay valid. The whole list is cleared afterwards
		// instead.
		params.removeReceived = false;
		final String basename = params.fileName;
		for (int i=0; receivedFiles != null && i < receivedFiles.size(); ++i) {
			receiveFile(params, basename, i);
		}
		params.fileName = basename;
		if (removeAfter && receivedFiles != null) {
			receivedFiles.clear();
			receivedFiles = null;
		}
		reportVerbose(params, "done processing received");
	}

	/**
	 * 
	 * @param path one of our supported uri's to an image
	 * @return x: [0] y: [1] out of bounds means it is not a picture!
	 */
	public static int[] getImageDimensions(final String path) {
		final int[] result = new int[2];
	
		try {
	        final ContentResolver resolver;
	        final Uri source;
	        final InputStream stream;
	        final BitmapFactory.Options options;
	
	        source = resolveUri(null, path);
	        if (source == null)
	        	return result;
	        resolver = UnityPlayer.currentActivity.getContentResolver();
	        options = new BitmapFactory.Options();
	        // Only the header is read. For a stream that is not a decodable image, outWidth and
	        // outHeight stay -1.
	        options.inJustDecodeBounds = true;
			stream = resolver.openInputStream(source);
			BitmapFactory.decodeStream(stream, null ,options);
			stream.close();
			result[0] = options.outWidth;
			result[1] = options.outHeight;
		} catch (FileNotFoundException e) {
			logError("Could not access: ", path, e);
		} catch (IOException e) {
			logError("IO Failure accessing: ", path, e);
		}
		return result;
	}

	/**
	 * 
	 * @param path one of our supported uri's to an video
	 * @return positive number: length in ms, -1: Error, -2: not accepted path, -3: Could not resolve
	 */
	public static long getVideoDuration(final ImagePickerData params, final String path) {

		reportVerbose(params, "Reading video duration for: " + path);
		final Uri source = resolveUri(params, path);
		if (source == null)
			return -3;
		final String resolved = resolvePath(source, dataColumns);
		if (!isNonEmpty(resolved)) {
			reportError(params, "Could not process path ", path);
			return -2;
		}
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(resolved);
			// The duration metadata is a string in milliseconds. A missing value makes parseLong
			// throw, and the method returns -1.
			long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			retriever.release();
			return duration;
			
		} catch (Exception e) {
			reportError(params, "Could not retrieve video duration from ", path, e);
		}
		return -1;
	}
	
	/**
	 * Create a still image preview of a video Uri
	 * 
	 * @param params determines if we report important messages and also what GameObject we send to 
	 * @param path an uri from our list of supported uris
	 */
	public static void getVideoPreview(final ImagePickerData params, final String path) {
		getVideoPreview(params, path, -1);	
	}
	
	/**
	 * Create a still image preview of a video Uri
	 * 
	 * @param params determines if we report important messages and also what GameObject we send to 
	 * @param path an uri from our list of supported uris
	 * @param timeMs time point to read out of the video, ignored if <0 
	 */
	public static void getVideoPreview(final ImagePickerData params, final String path, final long timeMs) {
		Bitmap preview = null;

		reportVerbose(params, "Creating preview for " + path);
		final Uri source = resolveUri(params, path);
		if (source == null)
			return;
		final String resolved = resolvePath(source, dataColumns);
		if (!isNonEmpty(resolved)) {
			reportError(params, "Could not process path ", path);
			return;
		}
		if (timeMs < 0) {
			// With no time given, the platform picks the frame for a MINI_KIND thumbnail.
			preview = ThumbnailUtils.createVideoThumbnail(resolved, MediaStore.Images.Thumbnails.MINI_KIND);
		} else {
			reportVerbose(params, "At ", timeMs);
			try {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(resolved);
				// getFrameAtTime takes microseconds. Example: 1500 ms → 1500000.
				preview = retriever.getFrameAtTime(timeMs * 1000, params.mode);
				retriever.release();
			} catch (Exception e) {
				reportError(params, "Attempt to read video frame at ", timeMs, " returned an error", e);
			}
		}
		if (preview == null) {
			reportError(params, "Could not create a preview for ", path);
			return;
		}
		final String result = deliverBitmap(params, source, preview);
		if (isNonEmpty(result))
			sendCallback(params, params.callback, result);
	}

	/**
	 * Opens the file from a URI or cached file. Useful for streaming
	 * recently captured images.
	 * 
	 * @param params contains geometry info and callbacks
	 * @param path the string description of the source
	 */
	public static void openFile(final ImagePickerData params, final String path) {
		final Uri source = resolveUri(params, path);
		String result;
		if (source == null)
			return;
		// Region decoding needs BitmapRegionDecoder, which first appears in API 10.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 && params.cropRect != null)
			reportWarning(params, "Cropping not supported on this platform");
		params.prepare();
		try {
			result = processImage(params, source);
			sendCallback(params, params.callback, result == null ? "" : result);
		} catch (Exception e) {
			reportError(params, "Error processing file: ", path, e);
		}
	}

	/**
	 * Reading GL_MAX_TEXTURE_SIZE from the current OpenGL system
	 * @return GL_MAX_TEXTURE_SIZE for GLES20
	 */
	public static int getMaxTextureSize() {   
		final IntBuffer buffer = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buffer);
        // Only meaningful on a thread with a current GL context.
        return buffer.get(0);
	}

	/**
	 * We cannot query OpenGL as it may be not running yet
	 * @return the API level
	 */
	public static int getAndroidAPI() {
		return Build.VERSION.SDK_INT;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		final Intent intent;
		final String action;
		final int mode;
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set. The result decides whether
		// the progress calls in onActivityResult run.
		indeterminateProgress = (this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS) || this.requestWindowFeature(Window.FEATURE_PROGRESS));
		
		intent = this.getIntent();
		pickerData.fromExtras(intent);
		// An explicit mode wins. Otherwise image types use 2 with bestFit or 1 without, and
		// anything else uses 3. The mode doubles as the request code, so deliverResult can tell
		// images from raw files.
		if (pickerData.mode != 0)
			mode = pickerData.mode;
		else if (pickerData.type.startsWith("image"))
			mode = pickerData.bestFit ? 2 : 1;
		else
			mode = 3;
		if (mode != 0)
			reportVerbose(pickerData, "Mode override: ", mode);
		this.outcomeCode = mode;
		action = intent.getAction();
		// Recreated after a configuration change or process switch: the picker launched earlier
		// still delivers to onActivityResult, so nothing is launched again.
		if (savedInstanceState != null) {
			//In case we come back from an application switch
			reportVerbose(pickerData, "Resuming ImagePicker ", pickerData.fileName);
		} else if (Intent.ACTION_SEND.equals(action)) {
			logInfo("receiving single");
			final Uri source = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (source != null) {
				logInfo("receiving file");
				if (receivedFiles == null)
					receivedFiles = new ArrayList<Uri>();
				receivedFiles.add(source);
			} else {
				logInfo("receiving text");
				final CharSequence caption = intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
				final CharSequence content = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
				final String cap = caption != null ? caption.toString() : null;
				final String con = content != null ? content.toString() : null;
				if (con != null || cap != null) {
					if (receivedTexts == null)
						receivedTexts = new ArrayList<String[]>();
					// Entries are stored as { text, caption }, either of which may be null.
					receivedTexts.add(new String[] { con, cap});
				}
			}
			// Brings the app to the front and finishes this Activity. The shared data waits in the
			// static lists until Unity asks for it.
			relaunchApp();
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			logInfo("receiving multiple");
			final ArrayList<Uri> sources = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (sources != null) {
				logInfo("receiving files");
				// The first batch is adopted as the received list itself, and later batches are
				// appended to it.
				if (receivedFiles == null)
					receivedFiles = sources;
				else
					receivedFiles.addAll(sources);
			} else {
				final ArrayList<CharSequence> captions = intent.getCharSequenceArrayListExtra(Intent.EXTRA_SUBJECT);
				final ArrayList<CharSequence> contents = intent.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT);
				logInfo("receiving texts");
				if (receivedTexts == null)
					receivedTexts = new ArrayList<String[]>();
				// Texts are taken only when there are no captions or exactly one per text.
				// Otherwise nothing is added.
				if (contents != null && (captions == null || captions.size() == contents.size())) {
					for (int i=0; i < contents.size(); ++i)
						receivedTexts.add(new String[] { contents.get(i) != null ? contents.get(i).toString() : null,
								captions != null && captions.get(i) != null ? captions.get(i).toString() : null });
				}
			}
			relaunchApp();
		} else if ("MidaTra.ImagePicker.Select".equals(action)) {
			
			if (pickerData.useDefault) {
				if (pickerData.showCamera) {
					// launchCamera returns true when nothing was started and the Activity should
					// close. False means a camera is running and onActivityResult will finish.
					if (launchCamera(mode, intent))
						finish();
					return;
				} else { 
					final Intent builtIntent;
		
					//Started by Unity, immediately forward to the system gallery and exit 
					builtIntent = createPickerIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
					try {
						//Start and wait for it to return
						startActivityForResult(builtIntent, mode);
					} catch (Exception ex) {
						reportError(pickerData, "Failed to open picker dialog ", ex);
					}
					return;
				}
			} else {
				final Intent picker;
				final Intent chooser;
		
				//Build dialog for the user to choose from
				picker = createPickerIntent(false);
				chooser = Intent.createChooser(picker, pickerData.dialog);
	
				if (pickerData.showCamera) {
					final Intent[] camerasAvailable;
		
					if (pickerData.type.startsWith("video")) {
						final Intent camera;
						camera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						// A quality of 1 requests high quality video.
						camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						camerasAvailable = createTargetedIntents(camera, null);
					} else {
						final Uri output;
						final Intent camera;
						
						camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						output = createOutputUri(pickerData, generateFileName(pickerData));
						reportVerbose(pickerData, "Camera output : ", output.toString());

						// Same as in launchCamera: keeps the output Uri on our own Intent for the
						// null-result fallback.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						//Apply to each possible intent
						camerasAvailable = createTargetedIntents(camera, output);
					}
					//Extra intents allow us to stream directly into a file
					chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, camerasAvailable);
				}
				try {
					//Start and wait for it to return so we have all crop options
					startActivityForResult(chooser, mode);
				} catch (Exception ex) {
					reportError(pickerData, "Failed to open picker dialog ", ex);
				}
				return;
			}
		} else {
			logInfo("No response to: ", action);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replays messages queued by sendUnityMessage while the Unity library was not yet loaded,
		// in their original order.
		if (pendingMessages != null) {
			//Deliver the messages Unity could not receive earlier
			for (final String[] entry : pendingMessages)
				sendUnityMessage(entry[0], entry[1], entry[2]);
			pendingMessages.clear();
			pendingMessages = null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Anything still below 1000 means no callback was sent, so the main callback gets "" as
		// the failure signal.
		if (outcomeCode < 1000)
			sendCallback(pickerData, pickerData.callback, "");
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		reportVerbose(pickerData, "onResult: ", Integer.toString(resultCode));
		if (resultCode == RESULT_CANCELED) {
			if (pickerData.callbackCancel != null) {
				// Only reported when callbackCancel is set. Without it the code stays below 1000
				// and onDestroy sends "" instead.
				this.outcomeCode += 4000;
				sendCallback(pickerData, pickerData.callbackCancel, Integer.toString(this.outcomeCode));
			}
		} else if (resultCode == RESULT_OK) {
			Intent processor;
			try {
				// Camera apps that write to EXTRA_OUTPUT often return no data Intent. Our own
				// launching Intent is used instead, because EXTRA_OUTPUT was also stored on it.
				if (data == null || requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
					//Be fail safe in case of output, usually this is what will be called
					processor = getIntent();
					reportVerbose(pickerData, "Received a null Intent");
					if (processor == null) {
						reportError(pickerData, "no information from source, failsafe failed. Aborting without result");
						finish();
						return;					
					}
					reportWarning(pickerData, "no information from source, using failsafe");
				} else {
					processor = data;
				}
				if (indeterminateProgress) {
					logInfo("displaying indeterminate progresbar");
					setProgressBarIndeterminate(true);
					this.setProgressBarIndeterminateVisibility(true);
					setProgressBarVisibility(true);
				}
				Uri source;
				if (processor.hasExtra(MediaStore.EXTRA_OUTPUT)) {
					source = processor.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					// From N onward EXTRA_OUTPUT carries the FileProvider Uri, which is not the
					// file we read back, so the stored file Uri replaces it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && cameraFileUri != null) {
						source = cameraFileUri;
					}
					reportVerbose(pickerData, "Extra result: ", source);
	
				} else if (processor.hasExtra("data")) {
					final Bitmap processed;
					String deliver;
	
					processed = processor.getParcelableExtra("data");
					deliver = deliverBitmap(pickerData, null, processed);
					// Pushes the code past 1000 so onDestroy does not send a second, empty
					// callback.
					this.outcomeCode += 13370;
					sendCallback(pickerData, pickerData.callback, deliver == null ? "" : deliver);
					if (indeterminateProgress) {
						setProgressBarIndeterminateVisibility(false);
						setProgressBarVisibility(false);
					}
					finish();
					return;
	
				} else if (processor.getData() == null) {
					
					if (debug > 2) {
						Bundle extras = processor.getExtras();
						if (extras != null) {
							logInfo("Extra data:");
							for (String key : extras.keySet()) {
								logInfo(key, " ", extras.get(key));
							}
						}
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						final ClipData clipData;
						clipData = processor.getClipData();
						if (clipData != null)
							for (int i=0; i < clipData.getItemCount(); ++i) {
								final ClipData.Item item = clipData.getItemAt(i);
								if (item != null) {
									deliverResult(requestCode, item.getUri());
								}
							}
					} else {
						reportWarning(pickerData, "ImagePicker received no data");
					}
					finish();
					return;
				} else {
					source = processor.getData();
					reportVerbose(pickerData, "Data result: ", source);
				}
				deliverResult(requestCode, source);
			} catch (Exception ex) {
				reportError(pickerData, "ImagePicker received invalid data", ex);
			}
			if (indeterminateProgress) {
				setProgressBarIndeterminateVisibility(false);
				setProgressBarVisibility(false);
			}
		}
		finish();
	}

	/**
	 * 
	 * @return a valid intent in any case, may be launched for a result
	 */
	private Intent createPickerIntent(final boolean documentOnly) {
		
		final Intent source;
		
		// Show user only content they can open
		if (documentOnly)
			
			source = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		else
		// ACTION_GET_CONTENT for older API levels
			source = new Intent(Intent.ACTION_GET_CONTENT);

		source.addCategory(Intent.CATEGORY_OPENABLE);
		//We will want to read it later and potentially process it
		source.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		pickerData.toExtras(source);

		if (pickerData.crop)
			applyCropExtras(source);
		if (pickerData.selectMultiple)
			source.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		
		return source;
	}

	/**
	 * Modes 1, 2 and the camera request code decode and cache the image. Any other request code
	 * returns the resolved path untouched.
	 */
	private void deliverResult(final int requestCode, final Uri result) throws Exception {
		
		String deliver;
	
		if (result == null) {
			reportWarning(pickerData, "ImagePicker received invalid input");
			deliver = null;
		} else if (requestCode == 1 || requestCode == 2 || requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			deliver = processImage(pickerData, result);
		} else {
			deliver = resolvePath(result, dataColumns);
		}
		// Counted even for a null Uri, which is sent as "". A multi-select of three items sends
		// three callbacks and adds 3000.
		this.outcomeCode += 1000;
		sendCallback(pickerData, pickerData.callback, deliver);
	}
	
	private static Uri resolveUri(final ImagePickerData params, final String path) {
		if (!isNonEmpty(path)) {
			reportError(params, "requested path string is null");
			return null;
		}
		if (path.startsWith("content:"))
			return Uri.parse(path);
		else {
			final File source = new File(path);
			if (!source.exists()) {
				reportWarning(params, "File does not exist: ", path);
				return null;
			}
			return Uri.fromFile(source);
		}
	}
	
	private static boolean attachFile(final String path, final Intent intent) {
		
		final File file = new File(path);
		Uri uri;

		if (file.exists()) {
	    	final Context context = UnityPlayer.currentActivity;
		
			if (path.startsWith(getFileDir())) {
		    	//URI must be from FileProvider or it will be rejected by default services
				try {
					uri = FileProvider.getUriForFile(context, joinArgs(context.getPackageName(), ".fileprovider"), file);
				} catch (IllegalArgumentException e) {
					
					if (debug > 1) {
						logWarning("No sharing allowed for folder: " + file.getParentFile().getName());
						logInfo("for file "+path);
					}
					//Fall back to a plain file:// Uri
					uri = Uri.fromFile(file);
				}
			} else {
				//FileProvider won't be able to read the file if it does not sit in its path of trust
				//It may be for example the ExternalStorage directory.
				logInfo("Sharing external file "+path);
				uri = Uri.fromFile(file);
			}
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			//Streamed item must have read permissions
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			setMimeType(path, intent);
			return true;
		}
		logWarning("Could not find: " + path);
		return false;
	}

	private static boolean attachText(final String text, final String subject, final Intent intent) {
		
		if (isNonEmpty(text)) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			if (isNonEmpty(subject))
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.setType("text/plain");
			return true;
		}
		logInfo("Abort: Sending an empty string is not allowed");
		return false;
	}
	
	private static void setMimeType(String path, Intent intent) {

		// The extension is whatever follows the last '.'. With no dot the whole path is looked up,
		// and an unknown extension leaves a null type.
		intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf(".") + 1)));
	}
	
	private void relaunchApp() throws ActivityNotFoundException {

		try {
			Intent launchIntent;
			String packageName = getPackageName();
			logInfo("Launching ", packageName);
			launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
			
			logInfo("launchMain flags ", launchIntent.getFlags());
			// SINGLE_TOP reuses the running main Activity instead of stacking a new one.
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);  
			
			startActivity(launchIntent);
			
			
		} catch (Exception e) {
			logError("Failed to lauch activity.", e);
		}
		finish();
	}
	
	private boolean launchCamera(final int requestCode, final Intent intent) {
		final boolean hasCamera;
		final int numCameras;
		final Uri output;
		final Intent camera;

		numCameras = Camera.getNumberOfCameras();
		hasCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		if (numCameras <= 0 && !hasCamera) {
			reportError(pickerData, "This device has no camera!");
			// No camera at all: true tells the caller to finish at once, and onDestroy then
			// reports "".
			return true;
		}
		reportVerbose(pickerData, "Camera available: ", hasCamera, " ", numCameras);

		//Launch the platform's Camera UI without our own user interface.
		if (pickerData.type.startsWith("video")) {
			camera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		} else {
			camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			output = createOutputUri(pickerData, generateFileName(pickerData));
			reportVerbose(pickerData, "Camera output:", output.toString());

			camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
			camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			applyCropExtras(camera);

			// Stored on this Activity's own Intent so the fallback in onActivityResult can find
			// the output Uri when the camera returns no data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			try {
				startActivityForResult(camera, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);					
			} catch (Exception ex) {
				reportError(pickerData, "Default camera could not be launched: ", ex);
				return true;
			}
			return false;
		}
		try {
			startActivityForResult(camera, requestCode);					
		} catch (Exception ex) {
			reportError(pickerData, "Default camera could not be launched: ", ex);
			return true;
		}
		return false;
	}
	
	private void applyCropExtras(final Intent intent) {
		if (pickerData.crop) {
	    	intent.putExtra("crop", true);
			intent.putExtra("outputX",pickerData.maxW); 
			intent.putExtra("outputY",pickerData.maxH);
			intent.putExtra("aspectX", 1.0);
			intent.putExtra("aspectY", 1.0);
			intent.putExtra("return-data", false);
			if (pickerData.compression > 0)
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			else
				intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		}
	}
	
	private Intent[] createTargetedIntents(final Intent base, final Uri output) {
	    final List<Intent> targetedShareIntents;
	    final List<ResolveInfo> resInfo;
	    
		resInfo = new ArrayList<ResolveInfo>(getPackageManager().queryIntentActivities(base, 0));
	    targetedShareIntents = new ArrayList<Intent>(resInfo.size());
	    for (final ResolveInfo info : resInfo) {
	    	final String packageName = info.activityInfo.packageName;

	        final Intent targeted = new Intent(base);
	    	// Each camera app gets its own explicit copy so the chooser lists them separately,
	    	// each carrying the output Uri and write grant.
	    	targeted.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
	        targeted.setPackage(packageName);
	        if (output != null) {
	        	targeted.putExtra(MediaStore.EXTRA_OUTPUT, output);
	        	targeted.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	        	applyCropExtras(targeted);
	        }
	        targetedShareIntents.add(targeted);
	    }
	    return targetedShareIntents.toArray(new Intent[0]);	
	}

	private static String generateFileName(ImagePickerData data) {
		final String name;
		
		if (!isNonEmpty(data.fileName)) {
			// Unnamed captures become "IMG-" + stamp + ".jpg", or ".mp4" for video.
			final String stamp = new SimpleDateFormat("ddMMyy-hhmmss-SSS").format(new Date());
			final String end;
			
			end = data.type.startsWith("video") ? ".mp4" : ".jpg"; 
			name = "IMG-" + stamp + end;
		} else if (!data.type.startsWith("video")) {
			// The quality passed is always at least 0, so camera image names always end in .jpg or
			// .jpeg. Example: "photo" → "photo.jpg".
			return withExtension(data.compression >=0 ? data.compression : 90, data.fileName);
		} else if (!data.fileName.endsWith(".mp4"))
			name = data.fileName + ".mp4";
		else
			name = data.fileName;
		return name;
	}

	private static Uri createOutputUri(ImagePickerData data, String name) {
		final File output;
		
		output = new File(getPicturesSubDir(data.fileSubDir), name);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			return Uri.fromFile(output);
		// Remembered statically so onActivityResult can swap the content Uri returned in
		// EXTRA_OUTPUT back to the real file. It is kept only while the process lives.
		cameraFileUri = Uri.fromFile(output);
		// getUriForFile throws IllegalArgumentException unless this authority is a configured
		// provider that covers the pictures directory.
		return FileProvider.getUriForFile(UnityPlayer.currentActivity, joinArgs(UnityPlayer.currentActivity.getPackageName(), ".ImagePicker.fileprovider"), output);
	}
	
	private static File getPicturesSubDir(String name) {
		return ensureDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
	}

	private static File ensureDirectory(final File base, final String name) {

		File targetDir = base;
		if (isNonEmpty(name))
			targetDir = new File(targetDir, name);

		// The return value is ignored. An existing directory is fine, and a failure shows up in
		// later file access.
		targetDir.mkdirs();
		return targetDir;
	}

	public static String getExternalDir() {
		if (debug> 2)
			logInfo("Storage State: ", Environment.getExternalStorageState());
		return getPicturesSubDir(null).getPath();
	}

	public static String getFileDir() {
    	final Context context = UnityPlayer.currentActivity;
		return context.getFilesDir().getPath();
	}
	
	public static String getFileDir(String name) {
    	return ensureDirectory(UnityPlayer.currentActivity.getFilesDir(), name).getPath();
	}
	
	public static String getAppDir() {
    	final Context context = UnityPlayer.currentActivity;
		return context.getDir("", Context.MODE_PRIVATE).getPath();
	}
	
	public static String getAppDir(String name) {
    	return ensureDirectory(UnityPlayer.currentActivity.getDir("", Context.MODE_PRIVATE), name).getPath();
	}

	/**
	 * @return the absolute path to the public pictures directory
	 */
	public static String getPicturesDir() {
    	return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
	}
	
	/**
	 * Resolve a filepath column for a resolvable Uri
	 * @param source could contain a supported scheme like FILE or CONTENT
	 * @param requestedColumns what columns we may access
	 * @return the decoded filepath, the Uri itself if no column held a path, or null on failure
	 */
	private static String resolvePath(final Uri source, final String[] requestedColumns) {

		String scheme;
		String path;
		
		scheme = source.getScheme();
		if (scheme.equals("file"))
			path = source.getPath();
		else if (scheme.equals("content")) {
			ContentResolver resolver;
			String selection;
			Cursor cursor;
			String[] values;
	
			resolver = UnityPlayer.currentActivity.getContentResolver();
			selection = null;
	
		    // Select by the id part of the last path segment, if present
		    String[] parts = source.getLastPathSegment().split(":");
		    // Document ids like "image:42" select "_id=42". A last segment without ':' queries the
		    // Uri with no selection.
		    if (parts.length < 2)
		    	selection = null;
		    else
		    	selection = "_id=" + parts[1];
		    if (selection != null)
		    	logInfo("ID for content: ", selection);
		    
			cursor = resolver.query(source, requestedColumns, selection, null, null);
			// moveToFirst is false for an empty result, which is treated like a failed query.
			if (cursor != null && cursor.moveToFirst()) {
				values = new String[requestedColumns.length];
				try {
					for (int i=0; i<requestedColumns.length; ++i) {
						// A provider lacking one of the requested columns throws here. The finally
						// block still closes the cursor before the exception leaves this method.
						values[i] = cursor.getString(cursor.getColumnIndexOrThrow(requestedColumns[i]));
					}
				} finally {
					cursor.close();
				}
			} else {
				if (cursor != null)
					cursor.close();
				logError("Cursor failed to resolve for ", source);
				values = null;
			}
			if (values == null) {
				logError("failed to resolve ", source);
				return null;
			}
			path = null;
			// The first non-null column in requestedColumns order wins. For resolveColumns that is
			// DATA, then TITLE, then DISPLAY_NAME.
			for (int i=0; i < requestedColumns.length; ++i) {
				if (values[i] != null) {
					path = values[i];
					break;
				}
			}
			if (path == null) {
				logInfo("No alternative path was found for: ", source);
				return source.toString();
			}
			logInfo(source, " resolved to: ", path);
		} else {
			logInfo("Unknown Uri scheme ", source);
			return null;
		}

		try {
			// Two Uri decodes and then URLDecoder. Example: "%2520" → "%20" → " ". URLDecoder also
			// turns '+' into a space.
			path = URLDecoder.decode(Uri.decode(Uri.decode(path)), "UTF-8");
		    logInfo("to ", path);
			return path;
		} catch (UnsupportedEncodingException e) {
			if (debug > 0)
				logError("Failed to decode ", path, e);
			return null;
		}
	}
	
	/**
	 * @param params specifies quality, type and destination
	 * @param input usually is an uri stored from an activity result
     * @return filepath of created or opened image
	 */
	private static String processImage(final ImagePickerData params, final Uri input) {
		
		try {
			Bitmap source;
			Bitmap processed;
			BitmapFactory.Options options;
			boolean fitOnSample;
			InputStream stream;
			
			processed = null;
			reportVerbose(params, "Processing: ", input);
			ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
	        // Get the image metadata
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			stream = cr.openInputStream(input);
			BitmapFactory.decodeStream(stream, null ,options);
			stream.close();
		    // Bounds of 0 or less mean the stream is not an image. Non-image types then return
		    // their resolved path, and image types end with null.
		    if (options.outHeight <= 0 || options.outWidth <= 0)
		    	processed = null;
		    else {

				// The bounds pass consumed the first stream, re-open.
				stream = cr.openInputStream(input);
				reportVerbose(params, "Source ", options.outMimeType, " h:", options.outHeight, " w:", options.outWidth);

				options.inSampleSize = 1;

				if (params.cropRect != null) {
					
					int haveH, haveW;
					haveH = params.cropRect.height();
					haveW = params.cropRect.width();
			        // Doubles the sample size until the sampled image fits the maximum on both
			        // axes. Example: a 4000x3000 source with a 1024x1024 maximum gives 1 → 2 → 4,
			        // because 4000/4 = 1000 and 3000/4 = 750 are both within the limit.
			        while ((haveH / options.inSampleSize > params.maxH) || (haveW / options.inSampleSize > params.maxW)) {
			        	options.inSampleSize <<= 1;
			        }
			        
			    } else
					while ((options.outHeight / options.inSampleSize > params.maxH) || (options.outWidth / options.inSampleSize > params.maxW)) {
						options.inSampleSize <<= 1;
					}
		        options.inPurgeable = false;
		        options.inJustDecodeBounds = false;

				// fitOnSample true means the decoded bitmap is delivered as is. False means the
				// step back below and a filtered rescale.
				if (options.inSampleSize ==1) {
					reportVerbose(params, "Image is below requested size, no scaling required");
					fitOnSample = true;
				} else if (!params.bestFit) {
					reportVerbose(params, "Scale down 1 : ", options.inSampleSize);
					fitOnSample = true;
				} else if ((params.maxH != options.outHeight / options.inSampleSize) || (params.maxW != options.outWidth / options.inSampleSize)) {
					fitOnSample = false;
				} else {
					reportVerbose(params, "Scale matches perfectly");
					fitOnSample = true;
				}
				// With bestFit, one step back gives an image larger than the maximum, which is
				// then filtered down to the exact bound. Example: a 4000x3000 source with a
				// 1024x1024 maximum decodes at sample 2 to 2000x1500, which is then scaled to
				// 1024x768.
				if (!fitOnSample) {
					//take one step back
					options.inSampleSize >>= 1;
				}
				reportVerbose(params, "Best fit 1 : ", options.inSampleSize,
						" h:", options.outHeight / options.inSampleSize, " w:", options.outWidth / options.inSampleSize);

				if (params.cropRect != null) {
					final BitmapRegionDecoder regionDecoder;

					// cropRect is given in source pixels. The sample size then shrinks the cropped
					// region, not the whole image.
					regionDecoder = BitmapRegionDecoder.newInstance(stream, false);
					source = regionDecoder.decodeRegion(params.cropRect, options);
					regionDecoder.recycle();
				} else
					source = BitmapFactory.decodeStream(stream, null, options);
				stream.close();
				if (fitOnSample)
					processed = source;
				else {
					// Scale with Filter!
					int finalHeight, finalWidth;
					
					finalHeight = source.getHeight();
					finalWidth = source.getWidth();
					// Calculate Ratio
					Dimensions bounding = new Dimensions(params.maxW, params.maxH);
					Dimensions imageBounds = new Dimensions(finalWidth, finalHeight);
					Dimensions newSize = new Dimensions(imageBounds.width, imageBounds.height);
					
					if (imageBounds.width > bounding.width) {
						newSize.width = bounding.width;
						// Integer arithmetic keeps the aspect ratio and rounds down. Example:
						// 2000x1500 bounded to a width of 1024 gives a height of 1024*1500/2000 =
						// 768.
						newSize.height = (newSize.width * imageBounds.height) / imageBounds.width;
					}
					// Checked after the width step so that a tall image is then limited by its
					// height, and its width is recomputed from the original ratio.
					if (newSize.height > bounding.height) {
						newSize.height = bounding.height;
						newSize.width = (newSize.height * imageBounds.width) / imageBounds.height;
					}
					
					reportVerbose(params, "Best fit 2 : h:", newSize.height, " w: ", newSize.width);
					processed = Bitmap.createScaledBitmap(source, newSize.width, newSize.height, true);
					// createScaledBitmap can return the same instance, so source is only recycled
					// when a new bitmap was made.
					if (source != processed)
						source.recycle();
				}
		    }
	
			if (processed != null) {
				String orientationColumn, path;
				Cursor cursor;
				
				cr = UnityPlayer.currentActivity.getContentResolver();
	
				//Try to get rotation from content resolver
				orientationColumn = MediaStore.Images.Media.ORIENTATION;
				cursor = cr.query(input, new String[] { orientationColumn }, null, null, null);
				// getColumnIndex gives -1 when the provider has no orientation column. Then the
				// EXIF path below is used.
				if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(orientationColumn) >= 0) {
					int orientation = cursor.getInt(cursor.getColumnIndex(orientationColumn));
					cursor.close();
					// -1 means no usable orientation in the resolver, so EXIF is consulted.
					if (orientation == -1) {
						//No usable rotation, try EXIF (a content Uri's path is no file: read its stream)
						stream = cr.openInputStream(input);
				    	// The ExifInterface stream constructor exists from N onward. Older systems
				    	// read the Uri path as a file.
				    	ExifInterface exif = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ExifInterface(stream) : new ExifInterface(input.getPath());
						stream.close();
						orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						reportVerbose(params, "Exif rotation =", orientation);
						processed = applyExifRotation(processed, orientation, params);
						path = deliverBitmap(params, input, processed);
						return path;
					} else {
						final Matrix matrix;
						//Orientation Ok, use the rotation from the content resolver
						matrix = new Matrix();
						matrix.postRotate(orientation);
						reportVerbose(params, "Content rotation =", orientation);
						Bitmap rotated = Bitmap.createBitmap(processed, 0, 0, processed.getWidth(), processed.getHeight(), matrix, true);
						// createBitmap may return the same instance for a zero rotation, hence the
						// identity check before recycling.
						if (rotated != processed)
							processed.recycle();
						path = deliverBitmap(params, input, rotated);
						return path;
					}
				}
				if (cursor != null)
					cursor.close();
	
				//No rotation from the content resolver, try EXIF (a content Uri's path is no file: read its stream)
				stream = cr.openInputStream(input);
		    	ExifInterface exif = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ExifInterface(stream) : new ExifInterface(input.getPath());
				stream.close();
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				reportVerbose(params, "Exif rotation =", orientation);
				return deliverBitmap(params, input, applyExifRotation(processed, orientation, params));
				
			} else {
				if (!params.type.startsWith("image/")) {
					reportVerbose(params, "Returning raw filepath as it is not a valid image");
					//Return URI as filepath instead if it is not a supported bitmap
					return resolvePath(input, dataColumns);
				}
			}
		} catch (Exception e) {
			reportError(params, "Error Processing: ", e);
		}
		reportWarning(params, "Caching: ", input, " : Failed, not an image?");
		return null;
	}
	
	/**
	 * textureID > 0 uploads into that GL texture on the calling thread and returns a status text
	 * instead of a path. Otherwise the bitmap is saved to a file.
	 */
	private static String deliverBitmap(ImagePickerData params, Uri source, Bitmap result) {
		
		if (params.textureID > 0) {
			try {
				reportVerbose(params, "Result through native texture ", params.textureID);
				// Flipped vertically before the upload so the rows land in GL's bottom-up texture
				// order.
				result = applyExifRotation(result, ExifInterface.ORIENTATION_FLIP_VERTICAL, params);
				reportVerbose(params, "flush: ", GLES20.glGetError());
			    // Bind the existing texture placeholder with the new bitmap;
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, params.textureID);
				reportVerbose(params, "glbind: ", GLES20.glGetError());
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				reportVerbose(params, "min: ", GLES20.glGetError());
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				reportVerbose(params, "mag: ", GLES20.glGetError());
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				reportVerbose(params, "wrap s: ", GLES20.glGetError());
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
				reportVerbose(params, "wrap t: ", GLES20.glGetError());
			    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, result, 0);
				reportVerbose(params, "native said: ", GLES20.glGetError());
				// Both delivery paths recycle the bitmap, so a bitmap passed to deliverBitmap must
				// not be used afterwards.
				result.recycle();
			} catch (Exception e) {
				reportError(params, "Failed to set nativetexture", e);
				return "GLES20 Texture failed";
			}
			return "GLES20 Texture updated";
		}
		String name;
		if (params.fileName != null) {
			reportVerbose(params, "to : ", params.fileName);
			name = params.fileName;
		} else {
			name = resolvePath(source, resolveColumns);
			// Keeps only the part after the last '/'. A path without '/' is kept whole.
			if (name != null)
				// filename is the last element after the slash
				name = name.substring(name.lastIndexOf('/') + 1);
		}
		return saveBitmap(params, name, result);
	}
	
	private static Bitmap applyExifRotation(Bitmap processed, int rotation, ImagePickerData params) {

		Matrix matrix = new Matrix();
		switch (rotation) {
		case ExifInterface.ORIENTATION_UNDEFINED:
		case ExifInterface.ORIENTATION_NORMAL:
			reportVerbose(params, "no rotation");
			return processed;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			reportVerbose(params, "FLIP HORIZONTAL");
			matrix.postScale(-1,1);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			reportVerbose(params, "FLIP VERTICAL");
			matrix.postScale(1,-1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			reportVerbose(params, "ROTATE 180");
			// Mirroring both axes equals a 180 degree rotation.
			matrix.postScale(-1, -1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			reportVerbose(params, "ROTATE 90");
			matrix.postRotate(90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			reportVerbose(params, "ROTATE 270");
			matrix.postRotate(270);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			reportVerbose(params, "TRANSPOSE");
			// TRANSPOSE is a 270 degree rotation followed by a vertical flip. TRANSVERSE below
			// uses 90 degrees.
			matrix.postRotate(270);
			matrix.postScale(1, -1);
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			reportVerbose(params, "TRANSVERSE");
			matrix.postRotate(90);
			matrix.postScale(1, -1);
			break;
		default:
			reportWarning(params, "Unknown rotation");
			return processed;
		}
		Bitmap rotated = Bitmap.createBitmap(processed, 0, 0, processed.getWidth(), processed.getHeight(), matrix, true);
		if (rotated != processed)
			processed.recycle();
		return rotated;
	}

	private static String withExtension(final int compressQuality, final String fileName) {
		final String lowerName;
		
		lowerName = fileName.toLowerCase();
		// A negative quality means PNG. The extension check ignores case, so "a.PNG" is kept as
		// is.
		if (compressQuality < 0) {
			if (!(lowerName.endsWith(".png")))
				return fileName + ".png";
		} else {
			if (!(lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg")))
				return fileName + ".jpg";
		}
		return fileName;
	}

	/*
	 * Save an image into the app's files directory
	 */
	private static String saveBitmap(ImagePickerData params, String name, Bitmap result) {
		
		name = withExtension(params.compression, name);
		final Context context = UnityPlayer.currentActivity;
		final File baseDir;
		final File output;
		final String path;
		baseDir = ensureDirectory(context.getFilesDir(), params.fileSubDir);
		output = new File(baseDir, name);
		path = output.getPath();

		reportVerbose(params, "Caching to: ", path);

		// mkdirs failures are silent, so the directory's existence is the only check that it could
		// be made.
		if (!baseDir.exists()) {
			reportError(params, "Error: No permissions to path: ",baseDir);
			return null;
		}
		
		// The bitmap is recycled once written, so callers must not use it after saving.
		if (result != null) {
			try {
				FileOutputStream outStream = new FileOutputStream(output);
		     
				// A quality of 0 to 100 means JPEG. PNG is lossless and ignores the quality
				// argument.
				if (params.compression >= 0)
					result.compress(Bitmap.CompressFormat.JPEG, params.compression, outStream);
				else
		    		result.compress(Bitmap.CompressFormat.PNG, 0, outStream);
				//Done with the result, removing it from memory
				result.recycle();
				outStream.close();

				//The client will need to call addImageToGallery to add to the Gallery otherwise the image will be invisible
				return path;
			} catch (Exception e) {
				reportError(params, "Error occurred while saving image", e);
			}
		} else {
			reportWarning(params, "savePicture image parsing error");
		}
		return null;
	}
	
	public static String addImageToGallery(final String filePath, final String title, final String description) {
	
		ContentResolver cr;
		ContentValues values;
		Uri result;
		
		try {
			cr = UnityPlayer.currentActivity.getContentResolver();
			values = new ContentValues(3);
			values.put(MediaStore.Images.Media.TITLE, title);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
			// From Q onward the DATA column cannot be written. The row is inserted with a type,
			// and the bytes are copied in below.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				values.put(MediaStore.Images.Media.DATA, filePath);
			else
				//Scoped storage refuses paths: name the type here and copy the file in below
				values.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf(".") + 1)));
			result = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				try (OutputStream out = cr.openOutputStream(result)) {
					// java.nio.file.Files needs API 26, which this Q-only branch always meets.
					Files.copy(new File(filePath).toPath(), out);
				}
			logInfo("Added to Gallery: ",filePath);
			// Returns the path part of the new content Uri, for example
			// "/external/images/media/42", not a file path.
			return result.getPath();
		} catch (Exception e) {
			logError("Could not add ",filePath," to the Gallery: ", e);
			return null;
		}
	}

	/**
	 * A null params sends nothing.
	 */
	private static void sendCallback(final ImagePickerData params, final String callback, final String message) {
		if (params != null) {
			reportVerbose(params, "Call Unity ", params.gameobj, ".", callback, ": ", message);
			sendUnityMessage(params.gameobj, callback, message);
		}
	}

	/** SendMessage to Unity, queued for onResume if the library is not loaded yet */
	private static void sendUnityMessage(final String gameobj, final String methodName, final String message) {
		// Without a target object or method, the message only reaches the info log.
		if (!isNonEmpty(gameobj) || !isNonEmpty(methodName)) {
			logInfo(message);
			return;
		}
		try {
			// Unity gets "" instead of null.
			UnityPlayer.UnitySendMessage(gameobj, methodName, message == null ? "" : message);
		} catch (UnsatisfiedLinkError e) {
			logWarning("Delaying message to onResume as library is not loaded.");
			if (pendingMessages == null)
				pendingMessages = new ArrayList<String[]>();
			// Queued as { gameobj, method, message } for the next onResume of this Activity.
			pendingMessages.add(new String[] {gameobj, methodName, message});
		} catch (Exception e) {
			logError("Could not communicate with Scene ",e);
		}
	}
	
	/** Send error report(s) to Unity immediately and/or recorded for logcat */
	private static void reportError(final ImagePickerData params, final Object... parts) {
		// Errors go both to Unity, when callbackError is set, and to the log.
		if (params != null && isNonEmpty(params.callbackError))
			sendUnityMessage(params.gameobj, params.callbackError, joinArgs(parts));
		logError(parts);
	}

	/** Send errors to log (see log level) */
	private static void logError(final Object... parts) {
		if (debug > 0) {
			Log.e("MidaTra.ImagePicker", joinArgs(parts));
			if (debug > 3)
				for (final Object part : parts)
					if (part instanceof Exception)
							((Exception)part).printStackTrace();
		}
	}
	
	/** Send warning report to Unity immediately and/or recorded for logcat */
	private static void reportWarning(final ImagePickerData params, final Object... parts) {
		if (params != null && isNonEmpty(params.callbackWarning))
			sendUnityMessage(params.gameobj, params.callbackWarning, joinArgs(parts));
		logWarning(parts);
	}

	/** Send warnings to log (see log level) */
	private static void logWarning(final Object... parts) {
		if (debug > 1)
			Log.w("MidaTra.ImagePicker", joinArgs(parts));
	}

	/** Send verbose report to Unity if a callback is set, otherwise to logcat */
	private static void reportVerbose(final ImagePickerData params, final Object... parts) {
		// Verbose output goes to Unity or to the log, never both.
		if (params != null && isNonEmpty(params.callbackVerbose))
			sendUnityMessage(params.gameobj, params.callbackVerbose, joinArgs(parts));
		else
			logInfo(parts);
	}

	/** Send info messages to log (see log level) */
	private static void logInfo(final Object... parts) {
		if (debug > 2)
			Log.i("MidaTra.ImagePicker", joinArgs(parts));
	}

	private static boolean isNonEmpty(final String str) {
		return str != null && str.length() > 0;
	}
	
	/** Join the parts into one message */
	private static String joinArgs(final Object... parts) {
		final StringBuilder result;
		
		result = new StringBuilder();
		for (final Object part : parts) {
			if (part == null) {
				result.append(" NULL ");
			} else if (part.getClass().isInstance(Exception.class)) {
				final Exception exception = (Exception)part;
				result.append(" "+exception != null ? exception.getMessage() : exception);
			} else
				result.append(part.toString());
		}
		return result.toString();		
	}
}
