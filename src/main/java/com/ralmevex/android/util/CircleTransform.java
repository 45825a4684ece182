/*
 * A Picasso transformation that center-crops the source to a square the size of its shorter side,
 * then draws that square through a clamped shader as an anti-aliased circle on a new bitmap.
 */
package com.ralmevex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops a Picasso image to a circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // These offsets center the crop. A 200×100 source gives size 100, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap may return the source itself when the crop covers it whole, and that case
        // must not be recycled. Picasso expects the source to be recycled when a different bitmap
        // is returned.
        if (squared != source) {
            source.recycle();
        }
        // A bitmap's config can be null, in which case ARGB_8888 is used.
        Bitmap.Config config = squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap circle = Bitmap.createBitmap(size, size, config);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        new Canvas(circle).drawCircle(radius, radius, radius, paint);
        squared.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso uses this string in its cache key, so circles are cached apart from the
        // uncropped image.
        return "circle";
    }
}
