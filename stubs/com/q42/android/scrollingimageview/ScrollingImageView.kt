// Stand-in for ScrollingImageView (com.q42.android:scrollingimageview), not served by any
// registry here: draws its app:src side by side, scrolling sideways by app:speed pixels a frame
// while started (app:initialState: started or stopped). Its R class is in src/main/java.
package com.q42.android.scrollingimageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

class ScrollingImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var speed = 0f
    private var drawable: Drawable? = null
    private var started = true
    private var offset = 0f

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ParallaxView)
        try {
            speed = a.getDimension(R.styleable.ParallaxView_speed, 10f)
            drawable = a.getDrawable(R.styleable.ParallaxView_src)
            started = a.getInt(R.styleable.ParallaxView_initialState, 0) == 0
        } finally {
            a.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = drawable?.intrinsicHeight?.coerceAtLeast(0) ?: 0
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val d = drawable ?: return
        val tile = if (d.intrinsicWidth > 0) d.intrinsicWidth else width
        if (tile <= 0) return
        var x = -offset.toInt()
        while (x < width) {
            d.setBounds(x, 0, x + tile, height)
            d.draw(canvas)
            x += tile
        }
        if (started && speed != 0f) {
            offset = ((offset + speed) % tile + tile) % tile
            invalidate()
        }
    }
}
