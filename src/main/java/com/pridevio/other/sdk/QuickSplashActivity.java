/*
 * Shows a full-screen image from the assets on top of the QuickSDK splash screen, and opens the
 * game's main Activity when the base class reports that the splash is over. The main Activity's
 * class name is read from the MainActivity key in plugin_quick.properties, and this splash closes
 * after starting it. The decoded bitmap is held in a field so onDestroy can recycle it.
 */
package com.pridevio.other.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gzhhuc.GameSplashActivity;
import com.fenmevel.core.utils.ToastUtils;
import com.fenmevel.core.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Quick SDK Splash Activity
 */
public class QuickSplashActivity extends GameSplashActivity {

    private static final String MAIN_ACTIVITY_KEY = "MainActivity";
    private static final String SPLASH_ASSET = "my_splash_bg.png";
    private static final String PLUGIN_FILE = "plugin_quick.properties";

    /**
     * Guards against onSplashStop running twice, which would start the main Activity twice.
     */
    private boolean splashStopped;
    private Bitmap splashBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAssetSplash();
    }

    @Override
    public void onSplashStop() {
        if (splashStopped) {
            return;
        }
        splashStopped = true;
        final Map<String, String> config = Utils.getAssetPropConfig(this, PLUGIN_FILE);
        String mainActivity = config == null ? null : config.get(MAIN_ACTIVITY_KEY);

        // With no class name the splash shows a toast and stays open, and the flag above keeps it
        // from retrying.
        if (TextUtils.isEmpty(mainActivity)) {
            ToastUtils.toastShow(this, "mainActivity is empty");
            return;
        }

        try {
            // The config value must be a fully qualified class name. An unknown name shows a toast
            // and then fails with a RuntimeException.
            Intent intent = new Intent(this, Class.forName(mainActivity));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            ToastUtils.toastShow(this, "mainActivity ClassNotFoundException");
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashBitmap != null && !splashBitmap.isRecycled()) {
            splashBitmap.recycle();
            splashBitmap = null;
        }
    }

    private void showAssetSplash() {
        // A missing asset or an image that cannot be decoded leaves whatever the base class
        // displayed.
        try (InputStream inputStream = getAssets().open(SPLASH_ASSET)) {
            splashBitmap = BitmapFactory.decodeStream(inputStream);
            if (splashBitmap == null) {
                return;
            }

            ImageView splashImageView = new ImageView(this);
            splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            splashImageView.setImageBitmap(splashBitmap);
            setContentView(splashImageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (IOException ignored) {
        }
    }

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }
}
