package com.talnerel.wallet.widget.spalshview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.base.util.LogUtils;
import com.talnerel.wallet.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Full-screen start image laid over the launch screen for a few seconds. The image and its link
 * come from the last start ad (updateSplashData); with none saved the splash ends at once.
 */
public class SplashView extends FrameLayout {
    private static final String TAG = "SplashView";
    private static final String PREFS = "splash";
    private static final String KEY_LINK = "link_url";
    private static final String KEY_IMAGE = "image_url";

    private final TextView skipView;
    private SplashListener listener;
    private CountDownTimer timer;
    private boolean dismissed;

    public interface SplashListener {
        void onSplashDismiss(boolean clickEntrance);

        void onSplashImageClick(String link);
    }

    private SplashView(Activity activity, Bitmap image, Integer defaultImage, final String link) {
        super(activity);
        setBackgroundColor(Color.WHITE);
        ImageView imageView = new ImageView(activity);
        imageView.setId(R.id.splashImg);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            imageView.setImageResource(defaultImage);
        }
        imageView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(link) && listener != null) {
                dismiss(true);
                listener.onSplashImageClick(link);
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        skipView = new TextView(activity);
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(0x99000000);
        skipView.setPadding(24, 12, 24, 12);
        skipView.setOnClickListener(v -> {
            dismiss(true);
            if (listener != null) {
                listener.onSplashDismiss(true);
            }
        });
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        skipParams.setMargins(0, 48, 32, 0);
        addView(skipView, skipParams);
    }

    public static void showSplash(Activity activity, int seconds, Integer defaultImage, SplashListener listener) {
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        File file = imageFile(activity);
        Bitmap image = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        if (image == null && defaultImage == null) {
            // Nothing to show yet (the image may still be downloading): go on at once.
            listener.onSplashDismiss(false);
            return;
        }
        SplashView splashView = new SplashView(activity, image, defaultImage, sp.getString(KEY_LINK, null));
        splashView.listener = listener;
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(splashView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        splashView.start(seconds);
    }

    private void start(int seconds) {
        skipView.setText("跳过 " + seconds);
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                skipView.setText("跳过 " + ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                dismiss(false);
                if (listener != null) {
                    listener.onSplashDismiss(false);
                }
            }
        }.start();
    }

    private void dismiss(boolean byUser) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (timer != null) {
            timer.cancel();
        }
        LogUtils.debug(TAG, "dismiss, by user: " + byUser);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Saves the ad's link and fetches its image in the background when the image address changed.
     */
    public static void updateSplashData(Activity activity, String linkUrl, String imgUrl) {
        final Context context = activity.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final File file = imageFile(context);
        boolean sameImage = imgUrl.equals(sp.getString(KEY_IMAGE, null)) && file.exists();
        if (sameImage) {
            sp.edit().putString(KEY_LINK, linkUrl).apply();
            return;
        }
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(imgUrl).openConnection();
                File part = new File(file.getPath() + ".part");
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                if (part.renameTo(file)) {
                    sp.edit().putString(KEY_LINK, linkUrl).putString(KEY_IMAGE, imgUrl).apply();
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "splash image download failed: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Forgets the saved ad (the server has none now).
     */
    public static void reset(Activity activity) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        imageFile(activity).delete();
    }

    private static File imageFile(Context context) {
        return new File(context.getFilesDir(), "splash_image");
    }
}
