/*
 * Plays a GIF resource by decoding it into a Movie and drawing the frame that matches the time
 * elapsed, scaled to fit and centred, with a redraw about every 40 ms while the view is shown.
 * When decoding fails or gives an unusable movie, the field stays null and every step falls back
 * to normal ImageView behaviour with the resource set as its image.
 */
package com.qk365.qkpay.widget.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource given to {@link #setGifImage(int)}. A resource that is not a GIF (or a
 * platform that can't decode one) is shown as a plain image.
 */
public class GifView extends ImageView {
    /**
     * Null means there is no playable movie, so measuring and drawing go to ImageView.
     */
    private Movie movie;
    /**
     * Uptime in milliseconds when the current resource was set; frame times are counted from here.
     */
    private long start;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null); // Movie draws only in software
    }

    public void setGifImage(int resId) {
        // Clearing the movie first means a failed decode cannot leave the previous GIF playing.
        movie = null;
        InputStream in = getResources().openRawResource(resId);
        try {
            Movie decoded = Movie.decodeStream(in);
            // A zero duration would make the modulo in onDraw divide by zero, and a zero width or
            // height would break the scale, so such movies are rejected.
            if (decoded != null && decoded.duration() > 0 && decoded.width() > 0 && decoded.height() > 0) {
                movie = decoded;
            }
        } catch (RuntimeException | LinkageError e) {
            movie = null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        start = SystemClock.uptimeMillis();
        if (movie == null) {
            setImageResource(resId);
        } else {
            // The drawable is removed so ImageView draws nothing under the movie, and a relayout
            // is requested because the size now comes from the movie.
            setImageDrawable(null);
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        // This loops the animation: with a 1000 ms duration and 2500 ms elapsed, the frame at 500
        // ms is shown.
        movie.setTime((int) ((SystemClock.uptimeMillis() - start) % movie.duration()));
        // Uniform fit: a 200x100 view and a 100x100 movie give min(2, 1) = 1, and the translate
        // below centres it with a 50 px offset on x.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (isShown()) {
            // A redraw is scheduled about every 40 ms, but only while the view is shown, so a
            // hidden view stops scheduling frames.
            postInvalidateDelayed(40);
        }
    }
}
