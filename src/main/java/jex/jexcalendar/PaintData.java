/*
 * Draws one calendar cell onto a Canvas: a background rectangle, an optional mark shape (square,
 * circle, triangle or inverted triangle) and an optional text string, all placed inside the Rect
 * the object holds. Callers set colors, font, alignment and mark settings through the setters and
 * then call draw. draw first fixes the alpha byte of the background, frame and fill colors from
 * the transparency flags, then paints in layers. drawReverse can be called afterwards to lay a
 * translucent cursor over the same rect. Frame and fill are given as color numbers, and getRGB
 * resolves them to ARGB values at the moment they are set.
 */
package jex.jexcalendar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

public class PaintData {
	public static final int CENTER = 0;
	public static final int NONE = -1;

	/**
	 * Overlay color used by drawReverse; alpha 160 of 255 keeps the cell underneath visible.
	 */
	public static final int CURSOR_COLOR = Color.argb(160, 0xff, 0xcf, 0xaf);

	// 文字列の属性
	private int foColor = Color.WHITE; // 文字色
	private int bkColor = Color.BLACK; // 背景色
	private int font_size = 16; // フォントサイズ
	private int halign = CENTER; // 文字列の水平揃え
	private int valign = CENTER; // 文字列の垂直揃え
	private int x_str = 0; // 左端からのx位置
	private int y_str = 0; // 上端からのy位置
	private int frameSize = 2; // 枠サイズ
	/**
	 * Created by the first setString and reused afterwards; null means no text, and both draw
	 * paths test for it before drawing.
	 */
	private StringBuilder string = null;
	private boolean revdisp = false; // 反転表示/非表示
	private boolean blink;

	// 図形の属性
	private Rect rect = new Rect();
	private short mark_type; // 図形のマーク型
	protected short frame_clr; // 枠色
	protected short fill_clr; // 中塗り色
	/**
	 * ARGB of frame_clr, resolved when the number is set; draw later changes only its alpha byte.
	 */
	private int frame_rgb; // 枠
	private int fill_rgb; // 中塗り色
	private ImageView iv = null;
	private Paint paint = new Paint();
	private Paint paint_shape = new Paint();
	private Paint paint_string = new Paint();
	private boolean isShape = true;
	private boolean isString = true;
	// 背景の属性
	private boolean bkTransparent = false;
	private int width;
	private int height;

	public PaintData(ImageView iv) {
		init(iv);
		width = 50;
		height = 50;
		rect.set(0, 0, 50, 50);
	}

	public PaintData(ImageView iv, int w, int h) {
		init(iv);
		width = w;
		height = h;
		// Right and bottom are the last pixel inside the cell, so a 40x30 cell at the origin gets
		// (0, 0, 39, 29).
		rect.set(0, 0, w - 1, h - 1);
	}

	public PaintData(ImageView iv, int left, int top, int w, int h) {
		init(iv);
		width = w;
		height = h;
		rect.set(left, top, left + w - 1, top + h - 1);
	}

	private void init(ImageView iv) {
		this.iv = iv;
		paint.setAntiAlias(true);
		paint_shape.setAntiAlias(true);
		paint_string.setAntiAlias(true);
		// Both color numbers are still 0 at this point, so frame and fill both start as the
		// current bkColor.
		frame_rgb = getRGB(frame_clr);
		fill_rgb = getRGB(fill_clr);
	}

	public Rect getRect() {
		return rect;
	}

	public int getForeColor() {
		return foColor;
	}

	public void setForeColor(int color) {
		foColor = color;
	}

	public int getBkColor() {
		return bkColor;
	}

	public void setBkColor(int color) {
		bkColor = color;
	}

	public int getFont_size() {
		return font_size;
	}

	public void setFont_size(int size) {
		font_size = size;
	}

	/**
	 * string stays null until setString has been called; until then this returns "".
	 */
	public String getString() {
		return (string == null) ? "" : string.toString();
	}

	public void enableShape(boolean isShape) {
		this.isShape = isShape;
	}

	/**
	 * The builder is emptied and refilled rather than replaced, so its storage is reused across
	 * calls; a null str appends the text "null", as StringBuilder does.
	 */
	public void setString(String str) {
		if (string == null) {
			string = new StringBuilder(0);
		}
		if (string.length() != 0) {
			string.delete(0, string.length());
		}
		string.append(str);
	}

	public void setHAlign(int align) {
		halign = align;
	}

	public void setVAlign(int align) {
		valign = align;
	}

	/**
	 * The offsets are used only on an axis whose alignment is not CENTER, and y gives the text
	 * baseline, not the top of the text.
	 */
	public void setStringPos(int x, int y) {
		x_str = x;
		y_str = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setRect(int left, int top, int right, int bottom) {
		rect.set(left, top, right, bottom);
	}

	public void setRect(Rect rect) {
		this.rect.set(rect);
	}

	public boolean isShape() {
		return isShape;
	}

	public void enableString(boolean isString) {
		this.isString = isString;
	}

	public short getMark_type() {
		return mark_type;
	}

	public void setMark_type(short mark_type) {
		this.mark_type = mark_type;
	}

	public short getFrame_clr() {
		return frame_clr;
	}

	/**
	 * The ARGB is resolved from the current bkColor when the number is 0 or undefined, so a later
	 * setBkColor does not reach frame_rgb until this setter is called again.
	 */
	public void setFrame_clr(short frame_clr) {
		this.frame_clr = frame_clr;
		frame_rgb = getRGB(frame_clr);
	}

	public short getFill_clr() {
		return fill_clr;
	}

	public void setFill_clr(short fill_clr) {
		this.fill_clr = fill_clr;
		fill_rgb = getRGB(fill_clr);
	}

	public boolean getRevDisp() {
		return revdisp;
	}

	public void setRevdisp(boolean revdisp) {
		this.revdisp = revdisp;
	}

	protected void setFrame_rgb(int frame_rgb) {
		this.frame_rgb = frame_rgb;
	}

	protected void setFill_rgb(int fill_rgb) {
		this.fill_rgb = fill_rgb;
	}

	/**
	 * One flag drives all three kinds of transparency, and the next draw applies them.
	 */
	public void setTransparent(boolean flg) {
		bkTransparent = frTransparent = fiTransparent = flg;
	}

	public void setBlink(boolean blink) {
		this.blink = blink;
	}

	// 色番号をRGB値に変換する(未定義の番号は背景色)
	protected final int getRGB(int color) {
		// Numbers 1 to 7 map to fixed colors; 0 and every other number fall back to bkColor, which
		// draw treats as "same as background" when it decides transparency.
		switch (color) {
		case 0:
			return bkColor; // 背景色
		case 1:
			return Color.BLUE;
		case 2:
			return Color.RED;
		case 3:
			return Color.rgb(0xe1, 0x64, 0xe1);
		case 4:
			return Color.GREEN;
		case 5:
			return Color.rgb(0x0a, 0xff, 0xff);
		case 6:
			return Color.YELLOW;
		case 7:
			return Color.WHITE;
		default:
			return bkColor; // 背景色
		}
	}

	/**
	 * Any mark_type other than 1..3 draws a square. The string, when one is set and isString is
	 * on, is drawn here on top of the shape.
	 */
	private void drawShape(Canvas canvas) {
		switch (mark_type) {
		case 0:
			drawSquare(canvas, fill_rgb, frame_rgb);
			break;
		case 1:
			drawCircle(canvas, fill_rgb, frame_rgb);
			break;
		case 2:
			drawTriangle(canvas, fill_rgb, frame_rgb);
			break;
		case 3:
			drawRevTri(canvas, fill_rgb, frame_rgb);
			break;
		default:
			drawSquare(canvas, fill_rgb, frame_rgb);
	    }
		if (isString && string != null) {
			drawString(canvas);
		}
	}

	private void drawBackGround(Canvas canvas) {
		paint.setColor(bkColor);
		paint.setStyle(Style.FILL);
		// The background is inset by one pixel at the left and top and two at the right and bottom
		// of the cell rect.
		canvas.drawRect(rect.left + 1, rect.top + 1, rect.right - 2,
				rect.bottom - 2, paint);
	}

	private void drawSquare(Canvas canvas, int fill, int frame) {
		// The fill covers the rect inset by one pixel, and the frame is stroked one pixel further
		// in at frameSize width, so the stroke stays inside the cell.
		paint_shape.setStrokeWidth(frameSize);
		paint_shape.setColor(fill);
		paint_shape.setStyle(Style.FILL);
		canvas.drawRect(rect.left + 1, rect.top + 1, rect.right - 1,
				rect.bottom - 1, paint_shape);
		paint_shape.setColor(frame);
		paint_shape.setStyle(Style.STROKE);
		canvas.drawRect(rect.left + 2, rect.top + 2, rect.right - 2,
				rect.bottom - 2, paint_shape);
	}

	private void drawCircle(Canvas canvas, int fill, int frame) {
		paint_shape.setStrokeWidth(frameSize);
		RectF oval = new RectF();
		oval.set(rect.left + 2, rect.top + 2, rect.right - 2, rect.bottom - 2);
		paint_shape.setColor(fill);
		paint_shape.setStyle(Style.FILL);
		canvas.drawOval(oval, paint_shape);
		paint_shape.setColor(frame);
		paint_shape.setStyle(Style.STROKE);
		canvas.drawOval(oval, paint_shape);
	}

	private void drawTriangle(Canvas canvas, int fill, int frame) {
		paint_shape.setStrokeWidth(frameSize);
		Path path = new Path();
		// The apex sits at the horizontal middle of the top edge; integer division means a rect
		// from 0 to 49 gives x = 24.
		path.moveTo((rect.left + rect.right) / 2, rect.top + 2);
		path.lineTo(rect.right - 2, rect.bottom - 2);
		path.lineTo(rect.left + 1, rect.bottom - 2);
		path.lineTo((rect.left + rect.right) / 2, rect.top + 1);
		paint_shape.setColor(fill);
		paint_shape.setStyle(Style.FILL);
		canvas.drawPath(path, paint_shape);
		paint_shape.setColor(frame);
		paint_shape.setStyle(Style.STROKE);
		canvas.drawPath(path, paint_shape);
	}

	private void drawRevTri(Canvas canvas, int fill, int frame) {
		paint_shape.setStrokeWidth(frameSize);
		Path path = new Path();
		path.moveTo(rect.left + 2, rect.top + 2);
		path.lineTo(rect.right - 2, rect.top + 2);
		// The point of the inverted triangle is at the bottom middle, with its base along the top
		// edge inset by two pixels.
		path.lineTo((rect.left + rect.right) / 2, rect.bottom - 2);
		path.lineTo(rect.left + 2, rect.top + 2);
		paint_shape.setColor(fill);
		paint_shape.setStyle(Style.FILL);
		canvas.drawPath(path, paint_shape);
		paint_shape.setColor(frame);
		paint_shape.setStyle(Style.STROKE);
		canvas.drawPath(path, paint_shape);
	}

	private void drawString(Canvas canvas) {
		float cx = rect.exactCenterX();
		float cy = rect.exactCenterY();
		float x;
		float y;
		paint_string.setTextSize(font_size);
		paint_string.setColor(foColor);
		FontMetrics fm = paint_string.getFontMetrics();
		float len = paint_string.measureText(string.toString());
		// When centered, x starts half the measured text width left of the center: center 24.5 and
		// width 20 give x = 14.5. Any other halign value, NONE included, uses x_str from the left
		// edge.
		if (halign == CENTER) {
			x = cx - len / 2;
		} else {
			x = rect.left + x_str;
		}
		if (valign == CENTER) {
			// This puts the baseline where the middle of the glyph box lands on the center line.
			// ascent is negative, so ascent -12 and descent 4 give a baseline at cy + 4.
			y = cy - (fm.ascent + fm.descent) / 2;
		} else {
			y = rect.top + y_str;
		}
		canvas.drawText(string.toString(), x, y, paint_string);
	}

	public void drawReverse(Canvas canvas) {
		// Fills the whole rect, without the background's inset, in the translucent cursor color;
		// painted after draw, it tints the cell.
		paint.setColor(CURSOR_COLOR);
		paint.setStyle(Style.FILL);
		canvas.drawRect(rect, paint);
	}

	public void draw(Canvas canvas) {
		// ここではα値をクリアしておく
		bkColor &= 0x00ffffff;
		// Alpha is rebuilt on every draw, so a change made with setTransparent takes effect on the
		// next call.
		if (bkTransparent) {
			// 背景色が透明の場合
			bkColor |= 0x00000000; // Alpha = 0
		} else {
			bkColor |= 0xff000000; // Alpha = 255
		}
		// A transparent frame vanishes only when its number resolves to the background color (0 or
		// outside 1..7); the seven defined colors stay opaque.
		if (frTransparent) {
			// 枠色が透明の場合
			if (frame_clr < 1 || frame_clr > 7) {
				// 背景と同色なので0に透明度
				frame_rgb &= 0x00ffffff;
			} else {
				// 定義されている色なので255に透明度
				frame_rgb |= 0xff000000;
			}
		} else {
			frame_rgb |= 0xff000000;
		}
		if (fiTransparent) {
			// 中塗り色が透明の場合
			if (fill_clr < 1 || fill_clr > 7) {
				// 背景と同色なので0に透明度
				fill_rgb &= 0x00ffffff;
			} else {
				// 定義されている色なので255に透明度
				fill_rgb |= 0xff000000;
			}
		} else {
			fill_rgb |= 0xff000000;
		}

		// The background is drawn first, then the shape, then the string on top (drawShape draws
		// it when the shape is on).
		drawBackGround(canvas);
		if (isShape) {
			drawShape(canvas);
		}
		// With the shape off, the string is drawn here so the text still appears; with the shape
		// on, drawShape has already drawn it.
		if (!isShape && isString && string != null) {
			drawString(canvas);
		}
	}

	public Paint getPaint() {
		return paint;
	}

	private boolean frTransparent = false;
	private boolean fiTransparent = false;
}
