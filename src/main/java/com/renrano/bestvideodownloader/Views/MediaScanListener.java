/*
 * Receives the result of a media scan and does nothing with it.
 */
package com.renrano.bestvideodownloader.Views;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	final MyApddddlication application;

	MediaScanListener(MyApddddlication application) {
		this.application = application;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
	}
}
