/*
 * Builds the view for a big-image native ad. It inflates the layout, fetches the first image on a
 * new thread and posts the decoded bitmap back to the image view, and sets the title. Clicks go to
 * the ad's triggerClick behind UnityPlayerActivity's fast-click check, and the close button
 * dismisses UnityPlayerActivity's static dialog, so that dialog must exist before the close button
 * is tapped.
 */
package com.mf.qmmzj;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.igame.bh.qmmzj.huawei.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NativeViewFactory {

    private static final String TAG = "NativeViewFactory";

    /**
     * 大图广告：第一张图片、标题，应用下载类（103）带下载按钮。
     */
    public static View createBigImgAdView(final INativeAd ad, ViewGroup parent) {
        // The parent only supplies layout params, since attachToRoot is false; the caller adds the
        // returned view itself.
        View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_big_img_ad, parent, false);

        final ImageView imageView = adView.findViewById(R.id.native_ad_image);
        // Throws IndexOutOfBoundsException for an ad with no images, so callers must check for
        // that first.
        final String imageUrl = ad.getImageInfos().get(0).getUrl();
        //在子线程加载图片，加载完成前显示占位图
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because Android rejects network access there;
                // try-with-resources closes the stream.
                try (InputStream in = new URL(imageUrl).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A stream that does not decode yields null, and the placeholder stays.
                    if (bitmap != null) {
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e(TAG, "load image failed: " + imageUrl, e);
                }
            }
        }).start();

        ((TextView) adView.findViewById(R.id.native_ad_title)).setText(ad.getTitle());

        //点击广告或下载按钮，交给广告SDK处理
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UnityPlayerActivity.isFastClick()) {
                    ad.triggerClick(v.getContext());
                }
            }
        };
        adView.setOnClickListener(open);
        View download = adView.findViewById(R.id.native_ad_download);
        // Any other type keeps the button's visibility from the layout.
        if (ad.getCreativeType() == 103) {
            download.setVisibility(View.VISIBLE);
            download.setOnClickListener(open);
        }

        //插屏窗口不可取消，只能通过关闭按钮关闭
        adView.findViewById(R.id.native_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnityPlayerActivity.dialog.dismiss();
            }
        });
        return adView;
    }
}
