// Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview, not served): a plain view
// with the members the app calls; it draws one dot per page and fills the selected one.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        unselectedPaint.setColor(Color.rgb(0xC8, 0xC8, 0xC8));
        // A layout may give the number of pages as app:piv_count.
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            // Only piv_count is read from the layout here. The library also takes attributes such
            // as piv_radius, piv_selectedColor and piv_unselectedColor, but this stub ignores them
            // and keeps its fixed radius and colours.
            if ("piv_count".equals(attrs.getAttributeName(i))) setCount(attrs.getAttributeIntValue(i, 0));
        }
    }

    public void setCount(int count) {
        this.count = Math.max(count, 0);
        if (selection >= this.count) {
            selection = Math.max(this.count - 1, 0);
        }
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setSelection(int position) {
        if (position < 0 || position >= count) {
            return;
        }
        // The filled dot moves at once, whereas the library animates the change of selection.
        selection = position;
        invalidate();
    }

    public int getSelection() {
        return selection;
    }

    private float dotRadius() {
        return 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float radius = dotRadius();
        int width = (int) Math.ceil(count * radius * 2 + Math.max(count - 1, 0) * radius * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        float radius = dotRadius();
        float step = radius * 4;
        float total = count * radius * 2 + (count - 1) * radius * 2;
        float startX = (getWidth() - total) / 2f + radius;
        float cy = getHeight() / 2f;
        for (int index = 0; index < count; index++) {
            canvas.drawCircle(startX + index * step, cy, radius, index == selection ? selectedPaint : unselectedPaint);
        }
    }
}
