/*
 * Draws a horizontally centred row of dots. The owner sets the dot count and the highlighted
 * index; neither setter redraws, so invalidate must follow for a change to show.
 */
package uk.co.calrato.cordova;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows where the gallery is: one dot per image, the current one in white, the others in gray.
 */
public class ImageNavigator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private int position;

    public ImageNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Worked example: height 40 gives radius 10 and step 40. With 3 dots and width 200, x is
        // (200 - 80) / 2 = 60, so centres fall at 60, 100 and 140.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (size - 1)) / 2f;
        // A size of 0 draws nothing, and a position outside 0..size-1 leaves every dot gray.
        for (int i = 0; i < size; i++) {
            paint.setColor(i == position ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
