/*
 * Overrides both measuring and drawing of an ImageSpan so the drawable is centred on the middle of
 * the text's ascent-descent range instead of resting on the baseline.
 */
package com.lanvotia.sameway.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * ImageSpan (an emoji or an icon in text) centred on the line's text instead of sitting on its
 * baseline.
 */
public class VerticalImageSpan extends ImageSpan {

	public VerticalImageSpan(Drawable drawable) {
		super(drawable);
	}

	public VerticalImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		android.graphics.Rect rect = d.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontHeight = pfm.descent - pfm.ascent;
			int drHeight = rect.bottom - rect.top;
			// Example: ascent -40 and descent 10 give font height 50 and middle -15; a 60px
			// drawable then gives ascent -45 and bottom 15, so the line grows to fit it. The
			// returned width is the bounds' right edge.
			int centerY = pfm.ascent + fontHeight / 2;
			fm.ascent = centerY - drHeight / 2;
			fm.top = fm.ascent;
			fm.bottom = centerY + drHeight / 2;
			fm.descent = fm.bottom;
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// The same centring, taken from the baseline y: with y 100, the metrics above and a 60px
		// drawable, the drawable's top is at 100 - 15 - 30 = 55.
		int transY = y + (fm.descent + fm.ascent) / 2 - (d.getBounds().bottom - d.getBounds().top) / 2;
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}
}
