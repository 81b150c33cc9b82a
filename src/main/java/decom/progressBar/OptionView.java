/*
 * Keeps process-wide colour defaults in static fields for ElasticDownloadView, which copies them
 * when constructed. A setter therefore affects only views created after the call, and every such
 * view shares the same values.
 */
package decom.progressBar;

import android.graphics.Color;

/**
 * Colours an ElasticDownloadView takes when it is created; set them before inflating it.
 */
public class OptionView {

	/**
	 * Transparent by default, so the square behind the wire shows nothing until this colour is
	 * set.
	 */
	static int backgroundColorSquare = Color.TRANSPARENT;
	static int colorProgressBarInProgress = Color.WHITE;
	static int colorCloud = Color.DKGRAY;
	static int colorProgressBar = Color.DKGRAY;
	static int colorProgressBarText = Color.WHITE;
	static int colorSuccess = Color.GREEN;
	static int colorFail = Color.RED;

	public static void setBackgroundColorSquare(int color) {
		backgroundColorSquare = color;
	}

	public static void setColorProgressBarInProgress(int color) {
		colorProgressBarInProgress = color;
	}

	public static void setColorCloud(int color) {
		colorCloud = color;
	}

	public static void setColorProgressBar(int color) {
		colorProgressBar = color;
	}

	public static void setColorProgressBarText(int color) {
		colorProgressBarText = color;
	}

	public static void setColorSuccess(int color) {
		colorSuccess = color;
	}

	public static void setColorFail(int color) {
		colorFail = color;
	}
}
