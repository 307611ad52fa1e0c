/*
 * Draws five stars, grey behind and amber clipped to a fill, and animates the fill toward a target
 * level. level holds the target that getLevel returns, while shownLevel is what onDraw paints; the
 * animator moves shownLevel and redraws on each frame. Each star is rebuilt in turn into one
 * reused path before it is drawn.
 */
package com.quavatra.zl_stars.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of five stars filled up to a level from 0 to 5 (fractions fill part of a star).
 */
public class ZlStarLevelView extends View {
    private static final int STARS = 5;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float level;
    /**
     * The level painted now; it starts at 0, so the first animation rises from empty.
     */
    private float shownLevel;
    private ValueAnimator animator;

    public ZlStarLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        fillPaint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
    }

    /**
     * Moves the fill from the level shown now to the new one, kept within 0..5.
     */
    public void setLevelWithAnimation(float newLevel) {
        level = Math.max(0f, Math.min(STARS, newLevel));
        if (animator != null) {
            animator.cancel();
        }
        // Starting from shownLevel rather than the old target keeps a call made mid-animation from
        // jumping; the earlier animator is cancelled first so two never write shownLevel at once.
        animator = ValueAnimator.ofFloat(shownLevel, level);
        animator.setDuration(600);
        animator.addUpdateListener(a -> {
            shownLevel = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public float getLevel() {
        return level;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is one 18dp cell per star plus padding; resolveSize lets the parent's
        // limits win.
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Each star cell is square, sized by the smaller of the inner height and a fifth of the
        // inner width.
        float size = Math.min(h, (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS);
        for (int i = 0; i < STARS; i++) {
            float left = getPaddingLeft() + i * size;
            // The radius is 90% of half the cell, so neighbouring stars do not touch.
            makeStar(left + size / 2, getPaddingTop() + size / 2, size / 2 * 0.9f);
            canvas.drawPath(star, emptyPaint);
            // The fraction of star i to fill: with shownLevel 2.4, stars 0 and 1 get 1, star 2
            // gets 0.4, and stars 3 and 4 get 0.
            float part = Math.max(0f, Math.min(1f, shownLevel - i));
            if (part > 0) {
                canvas.save();
                // Clipping to the left part of the cell paints a partial star; save and restore
                // keep the clip from reaching the next star.
                canvas.clipRect(left, 0, left + size * part, getHeight());
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
        }
    }

    private void makeStar(float cx, float cy, float r) {
        star.reset();
        for (int k = 0; k < 10; k++) {
            // Ten points 36° apart, starting straight up; even points lie on the outer radius and
            // odd ones at 0.45 of it form the inner corners.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float radius = k % 2 == 0 ? r : r * 0.45f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
