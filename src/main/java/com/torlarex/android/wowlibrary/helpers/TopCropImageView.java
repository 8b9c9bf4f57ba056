/*
 * Image view that scales its drawable uniformly to cover the whole padded area. The image is
 * anchored at the top-left, so any overflow is cropped from the bottom or right. The matrix is
 * recomputed on every frame change and every layout.
 */
package com.torlarex.android.wowlibrary.helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {
    public TopCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // getWidth still reports the previous frame before super.setFrame runs, so onLayout
        // recomputes with the new size afterwards.
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void recomputeImgMatrix() {
        // Nothing to scale while no image is set
        if (getDrawable() == null) {
            return;
        }
        final Matrix matrix = getImageMatrix();
        float scale;
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int drawableWidth = getDrawable().getIntrinsicWidth();
        final int drawableHeight = getDrawable().getIntrinsicHeight();
        // Cross-multiplying compares aspect ratios without division. A 400x200 image in a 300x300
        // view gives 120000 > 60000, so it scales by height to 1.5 and becomes 600x300 with the
        // right side cut. A 100x200 image scales by width to 3 and becomes 300x600 with the bottom
        // cut.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scale = (float) viewHeight / (float) drawableHeight;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
        }
        // setScale replaces the whole matrix and scales about the origin, which keeps the image
        // pinned to the top-left corner.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
