// Stand-in for the Circle style of Android-SpinKit (com.github.ybq:Android-SpinKit), which is not
// served here: a ring of dots in which a bright, large dot travels round, the others trailing off.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {

    private static final int DOT_COUNT = 12;

    @Override
    protected void draw(Canvas canvas, Paint paint, float fraction) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        float maxDotRadius = size / 12f;
        float ringRadius = size / 2f - maxDotRadius;
        int alpha = paint.getAlpha();

        for (int i = 0; i < DOT_COUNT; i++) {
            // 1 for the dot the cycle has just reached, falling off behind it.
            float age = (fraction * DOT_COUNT - i + DOT_COUNT) % DOT_COUNT / DOT_COUNT;
            float scale = 1f - age;
            double angle = 2 * Math.PI * i / DOT_COUNT - Math.PI / 2;

            paint.setAlpha(Math.round(alpha * scale));
            canvas.drawCircle(bounds.exactCenterX() + (float) (ringRadius * Math.cos(angle)),
                    bounds.exactCenterY() + (float) (ringRadius * Math.sin(angle)),
                    maxDotRadius * scale, paint);
        }
        paint.setAlpha(alpha);
    }

    @Override
    protected long getCycleDuration() {
        return 1200;
    }
}
