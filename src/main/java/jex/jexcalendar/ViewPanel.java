/*
 * Draws a fixed-size panel with a background, an optional framed and filled shape, an optional
 * text label and an optional full overlay. Colour indices 0 to 7 are turned into ARGB by getRGB
 * and cached in frame_rgb and fill_rgb whenever the index setters run. onDraw then rewrites the
 * alpha of those cached colours and of bkColor before painting. It paints the background first,
 * then the shape with its text on top, or the text alone when shapes are off, then the reverse
 * overlay, and last the ImageView's own content.
 */
package jex.jexcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ViewPanel extends ImageView {
	public static final int CENTER = 0;
	public static final int NONE = -1;
	/**
	 * Size reported by onMeasure, which ignores the parent's measure specs. A panel is therefore
	 * 50 by 50 pixels unless setSize, setWidth, setHeight or the three-argument constructor change
	 * it.
	 */
	private int width = 50;
	private int height = 50;
	
	private int foColor = Color.WHITE;
	private int bkColor = Color.BLACK;
	private int font_size = 16;
	private int halign = CENTER;	// 0:中央
	private int valign = CENTER;	// 0:中央
	/**
	 * Used only when halign or valign is not CENTER, for example NONE. y_str is the text baseline,
	 * not the top of the text.
	 */
	private int x_str = 0;
	private int y_str = 0;
	private int frameSize = 2;
	private StringBuilder string = null;
	private short mark_type;			// 描画する要素の形状
	private boolean revdisp = false;	// 反転表示
	
	// 色設定
	protected short frame_clr;
	/**
	 * Cached ARGB for frame_clr, kept in step by setFrame_clr or overwritten by setFrame_rgb.
	 * onDraw rewrites its alpha byte each time it runs.
	 */
	private int frame_rgb;
	protected short fill_clr;
	private int fill_rgb;

	private Paint paint = new Paint();
	private Paint paint_shape = new Paint();
	private Paint paint_string = new Paint();

	private boolean isShape = true;
	private boolean isString = true;

	
	// 透過
	private boolean bkTransparent = false;
	private boolean frTransparent = false;
	private boolean fiTransparent = false;
	

	public ViewPanel(Context context) {
		super(context);
		this.init();
	}

	public ViewPanel(Context context, AttributeSet attrs){
		super(context, attrs);
		this.init();
	}

	public ViewPanel(Context context, int width, int height) {
		this(context);
		this.width=width;
		this.height=height;
	}

	private void init(){
		paint.setAntiAlias(true);
		paint_shape.setAntiAlias(true);
		paint_string.setAntiAlias(true);
		// frame_clr and fill_clr are still 0 here, and getRGB(0) returns bkColor, so a new panel's
		// frame and fill start out black.
		frame_rgb = getRGB(frame_clr);
		fill_rgb = getRGB(fill_clr);
	}
	public int getForeColor() {
		return foColor;
	}
	public void setForeColor(int color) {
		this.foColor = color;
	}
	public int getBkColor() {
		return bkColor;
	}
	public void setBkColor(int color) {
		this.bkColor = color;
	}
	public int getFont_size() {
		return font_size;
	}
	public void setFont_size(int font_size) {
		this.font_size = font_size;
	}
	/**
	 * string stays null until setString has been called; until then this returns "".
	 */
	public String getString() {
		return (string == null) ? "" : string.toString();
	}
	public void enableShape(boolean enable){
		isShape = enable;
	}
	public void setString(String string) {
		// The builder is created on first use and then cleared and refilled, so string stays null
		// only until setString is called. drawShape and onDraw use that null to skip the text.
		// StringBuilder appends a null argument as the text "null".
		if(this.string == null){
			this.string = new StringBuilder(0);
		}
		if(this.string.length() != 0){
			// すでにStringBuilderに中身が入っているなら、全消去
			this.string.delete(0, this.string.length());
		}

		this.string.append(string);
	}
	public void setHAlign(int x_str) {
		this.halign = x_str;
	}
	public void setVAlign(int y_str) {
		this.valign = y_str;
	}
	public void setStringPos(int x_str, int y_str) {
		this.x_str = x_str;
		this.y_str = y_str;
	}
	public void setWidth(int width){
		this.width = width;
	}
	public void setHeight(int height){
		this.height = height;
	}
	public void setSize(int width, int height){
		this.width = width;
		this.height = height;
	}
	public boolean isShape() {
		return isShape;
	}

	public void enableString(boolean enable) {
		this.isString = enable;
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

	public void setFrame_clr(short frame_clr) {
		this.frame_clr = frame_clr;
		// The colour is converted when it is set, so a later setBkColor does not change a frame
		// that was set to index 0 or to an index outside 1 to 7.
		this.frame_rgb = getRGB(frame_clr);
	}

	public short getFill_clr() {
		return fill_clr;
	}

	public void setFill_clr(short fill_clr) {
		this.fill_clr = fill_clr;
		this.fill_rgb = getRGB(fill_clr);
	}

	public boolean getRevDisp(){
		return revdisp;
	}
	public void setRevdisp(boolean revdisp) {
		this.revdisp = revdisp;
	}

	protected void setFrame_rgb(int rgb) {
		this.frame_rgb = rgb;
	}

	protected void setFill_rgb(int rgb) {
		this.fill_rgb = rgb;
	}
	
	public void setTransparent(boolean trans) {
		this.bkTransparent = trans;
		this.frTransparent = trans;
		this.fiTransparent = trans;
	}
	
	// 色番号(0:背景色, 1:青, 2:赤, 3:マゼンタ, 4:緑, 5:シアン, 6:黄, 7:白)をARGBに変換
	protected final int getRGB(int clr_index){
		switch(clr_index){
		case 0:
			return bkColor;
		case 1:
			return Color.BLUE;
		case 2:
			return Color.RED;
		case 3:
			return Color.rgb(225, 100, 225);
		case 4:
			return Color.GREEN;
		case 5:
			return Color.rgb(10, 255, 255);
		case 6:
			return Color.YELLOW;
		case 7:
			return Color.WHITE;
		default:
			return bkColor;
		}
	}

	private void drawShape(Canvas canvas){
		switch(mark_type){
		case 0:		// 四角形
			drawSquare(canvas, fill_rgb, frame_rgb);
			break;
		case 1:		// 円
			drawCircle(canvas, fill_rgb, frame_rgb);
			break;
		case 2:	// 三角
			drawTriangle(canvas, fill_rgb, frame_rgb);
			break;
		case 3:		// 逆三角
			drawRevTri(canvas, fill_rgb, frame_rgb);
			break;
		default:	// デフォルトは四角
			drawSquare(canvas, fill_rgb, frame_rgb);
			break;
		}
		// The text is drawn after the shape so it sits on top of the fill. onDraw skips its own
		// text call while shapes are on, so the text is drawn only once.
		if(isString && null != this.string){
			drawString(canvas);
		}
	}

	private void drawBackGround(Canvas canvas){
		paint.setColor(this.bkColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(1, 1, this.getWidth()-2, this.getHeight() -2, paint);
	}

	private void drawSquare(Canvas canvas, int fillColor, int frameColor){
		paint_shape.setStrokeWidth(frameSize);
		paint_shape.setColor(fillColor);
		paint_shape.setStyle(Paint.Style.FILL);
		// The fill is inset by one pixel and the frame by two, so the two-pixel stroke, which
		// straddles its path, stays inside the view.
		canvas.drawRect(1, 1, this.getWidth()-1,
								this.getHeight()-1, paint_shape);
		paint_shape.setColor(frameColor);
		paint_shape.setStyle(Paint.Style.STROKE);
		canvas.drawRect(2, 2, this.getWidth()-2,
								this.getHeight()-2, paint_shape);
	}

	private void drawCircle(Canvas canvas, int fillColor, int frameColor){
		paint_shape.setStrokeWidth(frameSize);
		RectF r= new RectF(); 
		r.set(2, 2, this.getWidth()-2, this.getWidth()-2);
		paint_shape.setColor(fillColor);
		paint_shape.setStyle(Paint.Style.FILL);
		canvas.drawOval(r, paint_shape);
		paint_shape.setColor(frameColor);
		paint_shape.setStyle(Paint.Style.STROKE);
		canvas.drawOval(r, paint_shape);
	}

	private void drawTriangle(Canvas canvas, int fillColor, int frameColor){
		paint_shape.setStrokeWidth(frameSize);
		Path path = new Path();
		path.moveTo(this.getWidth()/2, 2);
		path.lineTo(this.getWidth()-2, this.getHeight()-2);
		path.lineTo(1, this.getHeight()-2);
		path.lineTo(this.getWidth()/2, 1);
		paint_shape.setColor(fillColor);
		paint_shape.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint_shape);
		paint_shape.setColor(frameColor);
		paint_shape.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint_shape);
	}

	private void drawRevTri(Canvas canvas, int fillColor, int frameColor){
		// This uses a new local Paint instead of paint_shape, so this shape is drawn without the
		// anti-aliasing that init enables.
		Paint paint = new Paint();
		paint.setStrokeWidth(frameSize);
		Path path = new Path();
		path.moveTo(2, 2);
		path.lineTo(this.getWidth()-2, 2);
		path.lineTo(this.getWidth()/2, this.getHeight()-2);
		path.lineTo(2, 2);
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		paint.setColor(frameColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}

	private void drawString(Canvas canvas){
		float x = getWidth()/2;
		float y = getHeight()/2;
		paint_string.setTextSize(font_size);
		paint_string.setColor(foColor);
		Paint.FontMetrics metrix = paint_string.getFontMetrics();
		float dx = paint_string.measureText(string.toString());
		// ascent is negative and descent positive, so dy is negative and subtracting half of it
		// moves the baseline down. Example: width 100, height 50, text width 40, ascent -15 and
		// descent 4 give x = 50 - 20 = 30 and y = 25 + 5.5 = 30.5.
		float dy = metrix.ascent + metrix.descent;

		if(halign == CENTER){
			x = x - dx/2;
		}else{
			x = x_str;
		}
		
		if(valign == CENTER){
			y = y - dy/2;
		}else{
			y = y_str;
		}

		canvas.drawText(string.toString(), x, y, paint_string);
	}

	public void drawReverse(Canvas canvas){
		// paint is used as drawBackGround left it, so inside onDraw this covers the whole view in
		// the background colour.
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 背景
		if(bkTransparent) {
			// The alpha change is written back into the field and stays there. A transparent black
			// background becomes 0x00000000, and after setTransparent(false) the next draw makes
			// it opaque again.
			bkColor &= 0x00ffffff;
		}else{
			bkColor |= 0xff000000;
		}
		// 枠(色番号が1～7以外なら透過)
		if(frTransparent && (frame_clr < 1 || frame_clr > 7)){
			frame_rgb &= 0x00ffffff;
		}else{
			frame_rgb |= 0xff000000;
		}
		// 中身(色番号が1～7以外なら透過)
		if(fiTransparent && (fill_clr < 1 || fill_clr > 7)){
			fill_rgb &= 0x00ffffff;
		}else{
			fill_rgb |= 0xff000000;
		}

		// 背景
		drawBackGround(canvas);

		// 図形描画
		if(isShape){
			drawShape(canvas);
		}

		// 文字(図形があれば drawShape が描く)
		if (!isShape && isString && (null != string)) {
			drawString(canvas);
		}

		// 反転
		if(revdisp){
			drawReverse(canvas);
		}

		// This runs last, so any image set on the ImageView is painted over the panel's own
		// drawing.
		super.onDraw(canvas);
	}
}
