/*
 * Shows a full-screen image overlay on an activity on its first run. The overlay fades in, then
 * fades out, and opens a web page chosen by device language when tapped. showPromo posts its work
 * to the main looper after one second, and a SharedPreferences flag limits the overlay to one
 * showing. The image is decoded from an app asset, masked by roundCorners and added as a content
 * view. An AnimatorSet then fades it in, holds it, fades it out and finally hides it.
 */
package ralsaTix.AkATfJIbBaPSpnqWlDYckzD.igYhXUt;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class PromoBanner {
    /**
     * Returns a new ARGB_8888 bitmap of the same size and leaves the input bitmap unchanged.
     * pixels is used as both the x and y corner radius, so 50 rounds each corner by 50 px.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int pixels) {
        Bitmap cornerbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas icanvas = new Canvas(cornerbitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;
        paint.setAntiAlias(true);
        // Clears to transparent so the corners outside the rounded mask stay empty.
        icanvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        icanvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // With SRC_IN the source bitmap is kept only where the mask is opaque, so the mask
        // colour's alpha matters and its RGB does not.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        icanvas.drawBitmap(bitmap, rect, rect, paint);
        return cornerbitmap;
    }
    public static void showPromo(final Activity activity) {
        // The main looper keeps all view work on the UI thread, and the 1000 ms delay runs before
        // anything is shown.
        Handler han = new Handler(Looper.getMainLooper());
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                Context context = activity.getApplicationContext();
                // Mode 0 is MODE_PRIVATE; the "first" flag defaults to true when it is absent.
                SharedPreferences pref = context.getSharedPreferences("test_key", 0);
                // Shown only on the first launch
                if (pref.getBoolean("first", true)) {
                    // The flag is cleared before the image loads, so a failed load below still
                    // uses up the single showing.
                    pref.edit().putBoolean("first", false).apply();

                    ImageView iv = new ImageView(context);
                    // The asset's bytes are decoded as a bitmap whatever the file name says;
                    // try-with-resources closes the stream on both paths.
                    try (InputStream open = context.getAssets().open("aconnect-config.json")) {
                        Bitmap bitmap = BitmapFactory.decodeStream(open);
                        iv.setImageBitmap(roundCorners(bitmap, 50));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On an IOException no view is added and no animation runs.
                        return;
                    }
                    ViewGroup.LayoutParams vgl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    int w;
                    int h;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        w = activity.getDisplay().getWidth();
                        h = activity.getDisplay().getHeight();
                    } else {
                        w = activity.getWindowManager().getDefaultDisplay().getWidth();
                        h = activity.getWindowManager().getDefaultDisplay().getHeight();
                    }
                    // Adds padding of one twentieth of each dimension, for example 54 px left and
                    // right when the width is 1080.
                    iv.setPadding(w / 20, h / 20, w / 20, h / 20);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On API 21 and up this lifts the overlay above siblings at the same
                        // elevation.
                        iv.setTranslationZ(1.0f);
                    }
                    // The generated id lets the fade-out listener find the view again through the
                    // activity.
                    final int idd = View.generateViewId();
                    iv.setId(idd);
                    iv.setAlpha(0.0f);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = null;
                            // ru, uk and be pick the first URL, zh picks the second, and any other
                            // language such as en falls to the default.
                            switch (Locale.getDefault().getLanguage()) {
                                case "ru":
                                case "uk":
                                case "be":
                                    url = "https://first-mirror.example/";
                                    break;
                                case "zh":
                                    url = "https://second-mirror.example/";
                                    break;
                                default:
                                    url = "https://main-mirror.example/";
                                    break;
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                        }
                    });

                    // The view is stacked over the existing layout at full width and height, so it
                    // covers the screen.
                    activity.addContentView(iv, vgl);

                    ObjectAnimator fadeOut, fadeIn;

                    fadeIn = ObjectAnimator.ofFloat(iv, View.ALPHA, 0.0f, 1.0f).setDuration(1000);

                    fadeOut = ObjectAnimator.ofFloat(iv, View.ALPHA, 1.0f, 0.0f).setDuration(1000);

                    // The fade-out waits 2500 ms after the fade-in ends. Fade-in runs from 0 to
                    // 1000 ms, the hold lasts to 3500 ms, and the fade-out ends at 4500 ms.
                    fadeOut.setStartDelay(2500);
                    fadeOut.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(final Animator p1) {
                            try{
                            // GONE removes the transparent view from touch handling. The catch
                            // covers findViewById returning null once the view is no longer found.
                            activity.findViewById(idd).setVisibility(View.GONE);
                            } catch (NullPointerException npe) {}
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(final Animator p1) {
                        }


                        @Override
                        public void onAnimationRepeat(final Animator p1) {
                        }
                    });
                    AnimatorSet animatorSet = new AnimatorSet();
                    // before() orders the two animators so the fade-out is scheduled only after
                    // the fade-in finishes.
                    animatorSet.play(fadeIn).before(fadeOut);
                    animatorSet.start();
                }
            }
        }, 1000);
    }
}
