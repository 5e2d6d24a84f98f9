/*
 * Draws a tiled, slightly tilted pattern of text labels over a solid background color. The
 * constructor measures every text once with the configured paint. draw reuses those widths to step
 * along each row, cycling through the texts. Alpha and color filter changes reach only the paint,
 * so they affect the text but not the background fill.
 */
package com.galvonex.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt

import com.kdweibo.android.util.DensityUtils

class WatermarkDrawable(
    context: Context, private val texts: Array<String>, @ColorInt textColor: Int,
    @ColorInt private val bgColor: Int
) : Drawable() {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textWidths: FloatArray = FloatArray(texts.size)
    private var rowHeight: Int
    private var columnGap: Int
    override fun draw(canvas: Canvas) {
        val width = getBounds().right
        val height = getBounds().bottom

        // 绘制背景色
        canvas.drawColor(bgColor)
        val save = canvas.save()

        // 旋转
        canvas.rotate(-6f)
        // Rows start a tenth of the height down and step by rowHeight (80dp). For example, a
        // height of 1000 px with a 240 px rowHeight gives rows at 100, 340, 580 and 820.
        var y = height / 10
        var row = 0
        while (y <= height) {
            // 奇数行向右错开第一条文字的宽度
            var x = -width + (row++ % 2) * mPaint.measureText(texts[0])
            var col = 0
            while (x < width) {
                canvas.drawText(texts.get(col % texts.size), x, y.toFloat(), mPaint)
                // The column index wraps over texts so the labels alternate, and each step adds
                // the cached width plus the 50dp gap.
                x += textWidths[col % texts.size] + columnGap
                col++
            }
            y += rowHeight
        }
        // Restores the unrotated matrix so that later drawing on this canvas is not tilted.
        canvas.restoreToCount(save)
    }

    override fun setAlpha(alpha: Int) {
        mPaint.setAlpha(alpha)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        mPaint.setColorFilter(colorFilter)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    init {
        mPaint.setStrokeWidth(1f)
        mPaint.setStyle(Paint.Style.FILL)
        mPaint.setColor(
            Color.rgb(
                Color.red(textColor),
                Color.green(textColor),
                Color.blue(textColor)
            )
        )
        // setColor is given opaque RGB first, and then the alpha of textColor is applied on its
        // own.
        mPaint.setAlpha(Color.alpha(textColor))
        mPaint.xfermode = null
        mPaint.textSize = DensityUtils.dip2px(context, 15f).toFloat()
        rowHeight = DensityUtils.dip2px(context, 80f)
        columnGap = DensityUtils.dip2px(context,50f)
        for (i in texts.indices) {
            textWidths[i] = mPaint.measureText(texts[i])
        }
    }
}
