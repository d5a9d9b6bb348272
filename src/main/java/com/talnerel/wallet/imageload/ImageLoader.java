package com.talnerel.wallet.imageload;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

/**
 * The app's one way to put a picture into an ImageView: a web or local address, a file or a
 * bundled resource, optionally with the picture to show while loading and on failure. Addresses
 * go through Universal Image Loader, which the application initialises.
 */
public class ImageLoader {

    private static com.nostra13.universalimageloader.core.ImageLoader loader() {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        return loader.isInited() ? loader : null;
    }

    public static void loadUrl(Context context, String url, ImageView imageView) {
        display(context, url, imageView, 0, 0);
    }

    public static void load(Context context, String url, ImageView imageView) {
        display(context, url, imageView, 0, 0);
    }

    public static void load(Context context, File file, ImageView imageView) {
        if (file != null) {
            display(context, "file://" + file.getAbsolutePath(), imageView, 0, 0);
        }
    }

    public static void load(Context context, String url, ImageView imageView, int placeholderRes, int errorRes) {
        display(context, url, imageView, placeholderRes, errorRes);
    }

    public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeholderRes, int errorRes) {
        display(context, url, imageView, placeholderRes, errorRes);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        display(context, url, imageView, 0, 0);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholderRes, int errorRes) {
        display(context, url, imageView, placeholderRes, errorRes);
    }

    public static void loadResource(Context context, int resId, ImageView imageView) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * An empty address shows the error picture (if any) at once; otherwise the placeholder shows
     * until the picture arrives.
     */
    public static void display(Context context, String url, ImageView imageView, int placeholderRes, int errorRes) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (errorRes != 0) {
                imageView.setImageResource(errorRes);
            }
            return;
        }
        com.nostra13.universalimageloader.core.ImageLoader loader = loader();
        if (loader == null) {
            if (placeholderRes != 0) {
                imageView.setImageResource(placeholderRes);
            }
            return;
        }
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (placeholderRes != 0) {
            options.showImageOnLoading(placeholderRes);
        }
        if (errorRes != 0) {
            options.showImageOnFail(errorRes).showImageForEmptyUri(errorRes);
        }
        loader.displayImage(url, imageView, options.build());
    }
}
