/*
 * Keeps every stroke since the last clear in one Path: onTouchEvent extends it from finger events
 * and onDraw strokes the whole path over the white background with the round black pen.
 */
package pacoterotinas

import VeldeTia.veldetia

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Área onde o cliente assina com o dedo: cada toque desenha um traço, clear() apaga tudo e
 * gerabase64() devolve o desenho em base64, como veldetia.activity_to_bitmapbase64 o gera.
 */
class SignatureView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val tracos = Path()
    private val caneta = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 5f
    }

    init {
        setBackgroundColor(Color.WHITE)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // ACTION_DOWN starts a new subpath with no connecting line, while MOVE and UP extend
            // it, so lifting the finger and touching elsewhere leaves a gap between strokes.
            MotionEvent.ACTION_DOWN -> tracos.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> tracos.lineTo(event.x, event.y)
            else -> return false
        }
        invalidate()
        // Returning true for ACTION_DOWN is what makes the view receive the later MOVE and UP
        // events of the same gesture.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(tracos, caneta)
    }

    fun clear() {
        tracos.reset()
        invalidate()
    }

    fun gerabase64(): String = veldetia.activity_to_bitmapbase64(context, this)
}
