/*
 * Shows a focus marker over the camera preview: startFocus centres it on the tapped point with the
 * focusing picture and schedules a hide in three seconds, and a success or failure call then swaps
 * the picture and moves the hide to one second later.
 */
package com.dh.cameralib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * 对焦框: shows the focusing picture centred on the tapped point, then the success or failed
 * picture, and hides itself.
 */
public class FocusImageView extends ImageView
{
    private static final long HIDE_DELAY = 1000;
    private static final long FOCUS_TIMEOUT = 3000;
    private final int focusingId, successId, failId;
    /**
     * One shared task, removed before each post, so only the latest schedule hides the view.
     */
    private final Runnable hide = () -> setVisibility(INVISIBLE);

    public FocusImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FocusImageView);
        // A missing attribute gives resource id 0.
        focusingId = a.getResourceId(R.styleable.FocusImageView_focus_focusing_id, 0);
        successId = a.getResourceId(R.styleable.FocusImageView_focus_success_id, 0);
        failId = a.getResourceId(R.styleable.FocusImageView_focus_fail_id, 0);
        a.recycle();
    }

    public void startFocus(Point point)
    {
        // Uses the current size: a 100-pixel-wide view tapped at x 50 goes to x 0, putting its
        // centre on the point.
        setX(point.x - getWidth() / 2f);
        setY(point.y - getHeight() / 2f);
        setImageResource(focusingId);
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.focusview_show));
        // Hides by itself when no focus result comes.
        removeCallbacks(hide);
        postDelayed(hide, FOCUS_TIMEOUT);
    }

    public void onFocusSuccess()
    {
        showResult(successId);
    }

    public void onFocusFailed()
    {
        showResult(failId);
    }

    private void showResult(int drawableId)
    {
        setImageResource(drawableId);
        removeCallbacks(hide);
        postDelayed(hide, HIDE_DELAY);
    }
}
