/*
 * Round knob drawn as a circle with a pointer line, turned by dragging around the view's centre.
 * The touch angle, measured clockwise from the top, is clamped to plus or minus 135 degrees and
 * scaled to progress 0..1000. The progress setter clamps, redraws and notifies the listener, and
 * only does so when the value really changes.
 */
package com.torberix.musicdownloader.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A round knob turned by dragging around its centre. Its 270 degree sweep, gap at the bottom, maps
 * to progress 0..1000; every change of progress is reported to the listener.
 */
class Croller : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val max = 1000
    private var listener: ((Int) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 8f }

    var progress = 0
        set(value) {
            // Out-of-range values are pinned, so 1200 becomes 1000. When the clamped value equals
            // the current one, nothing is redrawn and the listener is not called.
            val p = value.coerceIn(0, max)
            if (p == field) return
            field = p
            invalidate()
            listener?.invoke(p)
        }

    fun setOnProgressChangedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // Four pixels are kept back, half the 8 px stroke, so the ring is not clipped at the
        // view's edge.
        val r = min(cx, cy) - 4f
        paint.color = if (isEnabled) Color.DKGRAY else Color.LTGRAY
        canvas.drawCircle(cx, cy, r, paint)
        // Angle from the top, clockwise: -135 degrees at 0, +135 at max.
        val a = Math.toRadians(progress * 270.0 / max - 135)
        paint.color = if (isEnabled) Color.CYAN else Color.GRAY
        canvas.drawLine(cx, cy, cx + r * sin(a).toFloat(), cy - r * cos(a).toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled knob does not consume touches, which leaves them to its parent.
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps a scrolling parent from taking over the drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                // atan2(dx, -dy) measures from straight up, clockwise. A touch due right of the
                // centre gives 90 degrees, and (90 + 135) * 1000 / 270 = 833. Touches in the
                // bottom gap clamp to 0 or 1000.
                val deg = Math.toDegrees(
                    atan2((event.x - width / 2f).toDouble(), (height / 2f - event.y).toDouble())
                )
                progress = ((deg.coerceIn(-135.0, 135.0) + 135) * max / 270).toInt()
            }
        }
        // Returning true keeps the MOVE events of the gesture coming.
        return true
    }
}
