/*
 * Paints one anti-aliased, filled circle of a fixed color inside a square whose side is the given
 * diameter. The diameter is also the intrinsic width and height.
 */
package cn.evledex.maillauncher.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

	// 画图的画笔
	private Paint paint;
	// 绘制圆的填充圆的颜色
	private int color;
	
	/**
	 * Used for both the intrinsic size and the circle geometry. For example, 40 gives a 40×40
	 * drawable with its center at (20, 20) and a radius of 20.
	 */
	private int diameter;
	
	public CircleDrawable(int color, int diameter)
	{
		this.color = color;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.color);
		this.diameter = diameter;
	}
	

	// 绘制圆形
	@Override
	public void draw(Canvas canvas) {
		// The position comes only from diameter, not from getBounds(), so the circle is always
		// drawn from the canvas origin.
		canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
	}

	@Override
	public int getIntrinsicHeight() {
		return diameter;
	}

	@Override
	public int getIntrinsicWidth() {
		return diameter;
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because pixels outside the circle are left unpainted.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

}
