/*
 * init is called from both constructors, so the paint exists whether the view is built in code or
 * inflated from XML. dispatchDraw paints the rounded rectangle across the full measured size
 * before the children draw over it.
 */
package com.Welrolix.invoice_fuel.Utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that draws a translucent dark grey rounded-corner background
 * behind its children.
 **/
public class Sliding extends LinearLayout {

    private Paint innerPaint;

    public Sliding(Context context) {
        super(context);
        init();
    }

    public Sliding(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private void init(){
        innerPaint = new Paint();
        // Alpha 225 out of 255 leaves about 12% of what lies behind showing through the grey (75,
        // 75, 75).
        innerPaint.setARGB(225, 75, 75, 75);
        innerPaint.setAntiAlias(true);
    }

    @Override protected void dispatchDraw(Canvas canvas) {
        RectF rect = new RectF();
        rect.set(0f, 0f,
                getMeasuredWidth(), getMeasuredHeight());
        // The radius is in canvas pixels, not dp, so the corners look smaller on denser screens.
        float  cornerRadius = 5.0f;
        canvas.drawRoundRect(rect, cornerRadius,
                cornerRadius, innerPaint);
        // Calling super after drawRoundRect puts the children on top of the background. Reversing
        // the order would paint the background over them.
        super.dispatchDraw(canvas);
    }
}
