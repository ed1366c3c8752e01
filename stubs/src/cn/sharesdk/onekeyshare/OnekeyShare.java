/*
 * Stand-in for ShareSDK's one-key share, which no package registry here serves. It shares the
 * Android way: show() opens the system share chooser (ACTION_SEND) with the title and text.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;

	/** The system chooser has no sign-in of its own to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** A file image is not shared as plain text; the text carries the link. */
	public void setImagePath(String path) {
	}

	/** The text carries the link. */
	public void setUrl(String url) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(send, title));
	}
}
