/*
 * Shows the bitmap held in BitmapCache.bitmap for the user to confirm. There are three exits: the
 * back icon finishes, the recapture text acts as a back press, and the use text hands a new
 * PictureConfirmedEvent to org.greenrobot.eventbus.c.c().l before finishing.
 */
package com.welvarex.card;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvarex.base.BitmapCache;
import com.welvarex.view.RoundedImageView;

import app.device.bitmap.PictureConfirmedEvent;

public class ConfirmPictureActivity extends Activity {

	private ImageView backButton;
	private RoundedImageView pictureView;
	private TextView recaptureButton, useButton;

	private Bitmap picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_picture);
		// initViews must run first because it assigns pictureView.
		initViews();
		showPicture();
	}

	private void showPicture() {
		// The bitmap stays in the static cache, so a later putBitmap with a different bitmap
		// recycles the one shown here.
		picture = BitmapCache.bitmap;
		pictureView.setImageBitmap(picture);
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.id_iv_back);

		pictureView = (RoundedImageView) findViewById(R.id.id_riv_confirm_picture);
		recaptureButton = (TextView) findViewById(R.id.tv_recapture);
		useButton = (TextView) findViewById(R.id.tv_use);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmPictureActivity.this.finish();
			}
		});
		recaptureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmPictureActivity.this.onBackPressed();
			}
		});
		useButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				org.greenrobot.eventbus.c.c().l(new PictureConfirmedEvent());
				ConfirmPictureActivity.this.finish();
			}
		});
	}
}
