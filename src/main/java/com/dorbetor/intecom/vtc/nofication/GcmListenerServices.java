/*
 * Receives downstream GCM messages, parses the "message" entry of each data bundle as JSON and
 * hands it straight to NotiVtc.notiHandle, with no clientId check. The other callbacks do nothing
 * or only log. getBitmapFromURL is a standalone blocking image download.
 */
package com.dorbetor.intecom.vtc.nofication;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.dorbetor.intecom.vtc.common.Common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmListenerServices extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("message");
		Common.showLog("GCM onMessageReceived -------- : " + from + " --------- : " + message);
		// Empty text and the literal text null are skipped before parsing.
		if (message != null && !message.equals("") && !message.equals("null")) {
			try {
				JSONObject msg = new JSONObject(message);
				NotiVtc.notiHandle(getApplicationContext(), msg);
			} catch (JSONException e) {
				// Malformed JSON is logged and the message dropped.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDeletedMessages() {
	}

	@Override
	public void onMessageSent(String msgId) {
		Common.showLog("GCM: onMessageSent -------- : " + msgId);
	}

	@Override
	public void onSendError(String msgId, String error) {
	}

	/**
	 * Blocking network call, so it must not run on the main thread. Returns null on any IO
	 * failure; the connection is disconnected either way.
	 */
	public static Bitmap getBitmapFromURL(String strURL) {
		HttpURLConnection connection = null;
		try {
			// A malformed URL throws MalformedURLException, which is an IOException, so it also
			// yields null.
			URL url = new URL(strURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// decodeStream returns null for bytes it cannot decode, so a null result does not only
			// mean a network failure.
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
