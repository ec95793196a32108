/*
 * Loads a network image into an ImageView, starting a new thread for each call, and posts the
 * decoded bitmap back through the view. The view's tag holds the URL that was bound last, so a
 * late download for an older URL is dropped instead of overwriting a newer image.
 */
package com.cylanex.sdk.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cylanex.sdk.core.util.LogHelper;

import java.io.InputStream;
import java.net.URL;

/**
 * 网络图片：后台线程下载解码，主线程设置
 */
public final class ImageManagerImpl {
    private static final ImageManagerImpl INSTANCE = new ImageManagerImpl();

    public static ImageManagerImpl with() {
        return INSTANCE;
    }

    public void bind(final ImageView view, final String url, Drawable placeholder) {
        // The placeholder and tag are set synchronously before anything else. A null or empty URL
        // therefore leaves the placeholder showing, and it also makes any earlier download for
        // this view fail the tag check.
        view.setImageDrawable(placeholder);
        view.setTag(url);
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // 视图已换绑其他地址时丢弃
                            if (bitmap != null && url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogHelper.e("图片加载失败：" + url + " " + e);
                }
            }
        }.start();
    }
}
