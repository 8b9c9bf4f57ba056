package com.torlarex.android.wowlibrary;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;

import com.torlarex.android.wowlibrary.helpers.TopCropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the dashboard's pending image fills its view and is cropped from the top. */
@RunWith(RobolectricTestRunner.class)
public class TopCropImageViewTest {

    private static float[] matrixAfterLayout(TopCropImageView view, int width, int height) {
        view.layout(0, 0, width, height);
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void pendingImageScalesToFillAndKeepsItsTop() throws Exception {
        TopCropImageView pending = TestApp.openDashboard().findViewById(R.id.pendingLogin);
        int side = pending.getDrawable().getIntrinsicWidth();

        float[] tall = matrixAfterLayout(pending, 100, 300);
        assertEquals(300f / side, tall[Matrix.MSCALE_X], 1e-4);
        assertEquals(300f / side, tall[Matrix.MSCALE_Y], 1e-4);
        assertEquals(0f, tall[Matrix.MTRANS_Y], 1e-4);

        float[] wide = matrixAfterLayout(pending, 300, 100);
        assertEquals(300f / side, wide[Matrix.MSCALE_X], 1e-4);
        assertEquals(0f, wide[Matrix.MTRANS_X], 1e-4);
        assertEquals(0f, wide[Matrix.MTRANS_Y], 1e-4);
    }
}
