/*
 * Draws a line chart of time-stamped readings on a white grid, with up to three series, date and
 * time labels under the x axis, and a popup for a tapped point. The constructor stores the rows
 * (maps holding a "time" value plus one value per key) and sizes the columns from the screen
 * width. onDraw redraws the grid, converts each series to pixels through drawData, and records
 * those pixels in drawPointX/drawPointY. onTouch hit-tests against those recorded pixels, so it
 * relies on an earlier onDraw. onChartTouch builds the popup that the next onDraw paints, and
 * zoomIn/zoomOut widen the chart and force re-layout.
 */
package com.bellalix.alrolia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellalix.alrolia.MeasureRecordsDetail;
import com.bellalix.alrolia.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LineChartView extends View implements View.OnTouchListener {
	private static final String TAG = "LineChartView";
	static final int DEFAULT_XAXIS_COUNT = 7; // x轴方向刻度的数量
	static final int DEFAULT_YAXIS_COUNT = 7; // y轴方向刻度的数量
	int xAxisCount = DEFAULT_XAXIS_COUNT;

	/**
	 * Static, so it is shared by every instance and feeds the static yAxisInterval.
	 */
	static int yAxisCount = DEFAULT_YAXIS_COUNT;
	final int ROUND_STROKE_WIDTH = 8; 
	final int TOUCH_VALID_RADIUS = 24; // 用户点击图表时，以数据点为圆心，判断用户点击的实际有效区域半径。

	float xAxisInterval = 50; // 单位刻度尺寸
	float drawWidth = xAxisInterval * (xAxisCount+1); // 实际绘图宽度
	float xAxisMinValue = -24; // 实际图表为了美观，会比实际绘图稍大一些。
	/**
	 * At zoom 1 the span is 168 - (-24) = 192 units over 8 columns, or 24 units per column, so x =
	 * 0 lands on the first label column.
	 */
	float xAxisMaxValue = 168; // X轴方向最大值
	float yAxisMinValue = 0; // Y轴方向的基准值
	float yAxisMaxValue = 210; // Y轴方向最大值
	/**
	 * The two alternative scales are used only in the "bmi" layout: the first two series use 0..70
	 * and the third uses 0..175, while the grid stays on the 0..210 scale.
	 */
	float yAxisMinValue1 = 0; // Y轴方向的基准值
	float yAxisMaxValue1 = 175; // Y轴方向最大值
	float yAxisMinValue2 = 0; // Y轴方向的基准值
	float yAxisMaxValue2 = 70; // Y轴方向最大值
	int yHighLightRed = 5;
	int yHighLightBlue = 3;
	/**
	 * Static and shared by all instances; change it only through setDrawHeight so yAxisInterval
	 * stays in step.
	 */
	private static float drawHeight = 320; // 实际绘图高度
	public static float textHeight = 26; // 坐标轴文字刻度高度，包括与最底边的距离。

	/**
	 * Computed once at class load; setDrawHeight is the only place that recomputes it.
	 */
	static float yAxisInterval = (drawHeight - textHeight) / yAxisCount;
	/**
	 * Pixel positions of every plotted point, appended series after series by drawData. Entry i
	 * therefore belongs to series i / data.size() and row i % data.size().
	 */
	private ArrayList<Float> drawPointX;
	private ArrayList<Float> drawPointY;
	/**
	 * Index into drawPointX/drawPointY of the last tapped point, used to place the popup.
	 */
	private int touchIndex;
	/**
	 * Stays null until the first tap, so onDraw paints no popup before then.
	 */
	private TextView chartDetailTextView;

	private MeasureRecordsDetail mContext;
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private ArrayList<String> keyString = new ArrayList<String>();
	String date[] = {};
	String time[] = new String[] { "00:00", "04:00", "08:00","12:00", "16:00", "20:00" };
	private String[] tableTitle;
	
	/**
	 * Column multipliers: zoomIndex picks one, and xAxisCount becomes 7 times it.
	 */
	private int[] zoomLevel = new int[]{ 1, 2, 3, 6 };
	private int zoomIndex = 0;

	public LineChartView(Context context, String[] dataDate,
			ArrayList<HashMap<String, String>> data, ArrayList<String> keyString, String[] tableTitle, int screenWidth) {
		super(context);
		// The context must be a MeasureRecordsDetail, or this cast throws ClassCastException.
		mContext = (MeasureRecordsDetail) context;
		this.date = dataDate;
		this.data = data;
		this.keyString = keyString;
		// Eight columns fill 8/9.6 of the screen width. For example, a 480 px screen gives 50 px
		// columns and a 400 px chart at zoom 1.
		xAxisInterval = (float) (screenWidth / 9.6); // 单位刻度尺寸
		drawWidth = xAxisInterval * (xAxisCount+1);
		// onChartTouch reads tableTitle[type + 1], so title 0 is never shown. For a "bmi" first
		// key, titles 2 and 3 move ahead of title 1, and the input needs at least four entries.
		if(keyString.get(0).equals("bmi")){
			this.tableTitle = new String[4];
			this.tableTitle[0] = tableTitle[0];
			this.tableTitle[1] = tableTitle[2];
			this.tableTitle[2] = tableTitle[3];
			this.tableTitle[3] = tableTitle[1];
		}else{
			this.tableTitle = tableTitle;
		}
		
		setOnTouchListener(this);
	}

	/**
	 * Affects every instance. Call it before layout so that onMeasure and the grid spacing use the
	 * new height.
	 */
	public static void setDrawHeight(float height) {
		drawHeight = height;
		yAxisInterval = (drawHeight - textHeight) / yAxisCount;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Log.d(TAG, "canvas width=[" + canvas.getWidth() + "] height=["
				+ canvas.getHeight() + "]");
		Log.d(TAG, "canvas draw width=[" + drawWidth + "] draw height=["
				+ drawHeight + "]");
		Log.d(TAG, "thisWidth=[" + getWidth() + "] thisHeight=["
				+ getHeight() + "]");

		// The lists are rebuilt on each draw so that touch hit-testing matches only the points
		// currently on screen.
		drawPointX = new ArrayList<Float>();
		drawPointY = new ArrayList<Float>();

		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, drawWidth, drawHeight, mPaint);

		// 绘制X轴和Y轴刻度线（网线）
		mPaint.setStrokeWidth(1);
		
		// Lines are counted from the plot bottom (i = 0) upward. The band of height textHeight
		// below the plot is kept for labels.
		for (int i = 0; i <= yAxisCount; i++) {
			if(i == yHighLightRed){
				mPaint.setARGB(255, 236, 112, 118);
				canvas.drawLine(0, drawHeight - textHeight - i * yAxisInterval, drawWidth,
						drawHeight - textHeight - i * yAxisInterval, mPaint);
			}else if(i == yHighLightBlue){
				mPaint.setARGB(255, 84, 147, 181);
				canvas.drawLine(0, drawHeight - textHeight - i * yAxisInterval, drawWidth,
						drawHeight - textHeight - i * yAxisInterval, mPaint);
			}else{
				mPaint.setARGB(255, 200, 197, 196);
				canvas.drawLine(0, drawHeight - textHeight - i * yAxisInterval, drawWidth,
						drawHeight - textHeight - i * yAxisInterval, mPaint);
			}
		}
		
		mPaint.setARGB(255, 200, 197, 196);
		for (int i = 0; i <= xAxisCount; i++) {
			canvas.drawLine(i * xAxisInterval + 0, 0, i * xAxisInterval + 0,drawHeight - textHeight, mPaint);
		}

		// 绘制数据点
		float[] pointX = new float[data.size()];
		float[] pointY1 = new float[data.size()];
		float[] pointY2 = new float[data.size()];
		float[] pointY3 = new float[data.size()];
		int intTemp = 0;

		int colorBlue = mContext.getResources().getColor(R.color.chart_blue);
		int colorGreen = mContext.getResources().getColor(R.color.chart_green);
		int colorRed = mContext.getResources().getColor(R.color.chart_red);

		// The series count is keyString.size(); any other count plots nothing and leaves the touch
		// lists empty. A missing or non-numeric value in any row makes Float.parseFloat throw.
		switch (keyString.size()) {
		case 1: // 只绘制一个数据

			for (HashMap<String, String> map : data) {
				pointX[intTemp] = Float.parseFloat(map.get("time"));
				pointY1[intTemp] = Float.parseFloat(map.get(keyString.get(0)));
				intTemp++;
			}
			drawData(canvas, pointX, pointY1, colorRed);
			break;

		case 2: // 绘制两个数据
			for (HashMap<String, String> map : data) {
				pointX[intTemp] = Float.parseFloat(map.get("time"));
				pointY1[intTemp] = Float.parseFloat(map.get(keyString.get(0)));
				pointY2[intTemp] = Float.parseFloat(map.get(keyString.get(1)));
				intTemp++;
			}
			drawData(canvas, pointX, pointY1, colorGreen);
			drawData(canvas, pointX, pointY2, colorRed);
			break;

		case 3: // 绘制三个数据
			for (HashMap<String, String> map : data) {
				pointX[intTemp] = Float.parseFloat(map.get("time"));
				pointY1[intTemp] = Float.parseFloat(map.get(keyString.get(0)));
				pointY2[intTemp] = Float.parseFloat(map.get(keyString.get(1)));
				pointY3[intTemp] = Float.parseFloat(map.get(keyString.get(2)));
				intTemp++;
			}
			// In the bmi layout, the first two series are scaled to 0..70 and the third to 0..175.
			if(keyString.get(0).equals("bmi")){
				drawData(canvas, pointX, pointY1, colorBlue, yAxisMinValue2, yAxisMaxValue2);
				drawData(canvas, pointX, pointY2, colorGreen, yAxisMinValue2, yAxisMaxValue2);
				drawData(canvas, pointX, pointY3, colorRed, yAxisMinValue1, yAxisMaxValue1);
			}else{
				drawData(canvas, pointX, pointY1, colorBlue);
				drawData(canvas, pointX, pointY2, colorGreen);
				drawData(canvas, pointX, pointY3, colorRed);
			}
			break;
		}

		// 在X轴刻度底部添加详细时间
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		
		int dateIndex = 0;
		int hourIndex = 0;
		// This gives 0, 3, 2, 1 for zoom 1, 2, 3, 6, which is 12, 8 and 4 hours per column for the
		// last three. At zoom 1 every label stays "00:00".
		int hourIncrease = (4-zoomIndex)%4;
		
		for (int i = 0; i < xAxisCount; i ++) {
			// i / zoom is at most (7 * zoom - 1) / zoom = 6, so date needs at least seven entries.
			dateIndex = i/zoomLevel[zoomIndex];
			if (date != null) {
				canvas.drawText(date[dateIndex], (i + 1) * xAxisInterval - 17,
						drawHeight - textHeight / 2, mPaint);
			}
			canvas.drawText(time[hourIndex], (i+1) * xAxisInterval - 17, drawHeight, mPaint);
			hourIndex = (hourIndex + hourIncrease) % 6;
		}
		
		if (chartDetailTextView != null) {
			Bitmap textViewImage = Bitmap.createBitmap(180, 60,
					Bitmap.Config.ARGB_8888);
			// 初始化画布
			Canvas textViewCanvas = new Canvas(textViewImage);
			chartDetailTextView.layout(0, 0, 180, 60);
			chartDetailTextView.draw(textViewCanvas); // 将TextView绘制到bitmap上
			// The 180x60 popup sits 60 px left of and 62 px above the point, then is clamped into
			// the drawing area.
			float left = drawPointX.get(touchIndex) - 60;
			float top = drawPointY.get(touchIndex) - 62;
			float mTextHeight = 60;
			float mTextWIdth = 180;
			if (left < 0) {
				left = 0;
			} else if (left > drawWidth - mTextWIdth) { // 文本框右边框超过绘图区域时，贴靠绘图区域右边界
				left = drawWidth - mTextWIdth;
			}
			if (top < 0) {
				top = 0;
			} else if (top > drawHeight - mTextHeight) {
				top = drawHeight - mTextHeight;
			}
			canvas.drawBitmap(textViewImage, left, top, mPaint);
		}
	}

	/**
	 * Maps one series to pixels on the default y scale, records each point for hit-testing, then
	 * draws round dots joined by 1 px lines.
	 */
	private void drawData(Canvas canvas, float[] dataX, float[] dataY, int color) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		float[] pointX = new float[dataX.length];
		float[] pointY = new float[dataY.length];

		for (int i = 0; i < dataX.length; i++) {
			// Example at zoom 1 with 50 px columns (drawWidth 400): x = 24 gives (24 + 24) / 192 *
			// 400 = 100 px, the second column line.
			pointX[i] = (dataX[i] - xAxisMinValue) / (xAxisMaxValue - xAxisMinValue) * drawWidth;
			drawPointX.add(pointX[i]);
		}
		for (int i = 0; i < dataY.length; i++) {
			pointY[i] = (yAxisMaxValue - dataY[i])
					/ (yAxisMaxValue - yAxisMinValue) 
					* (drawHeight - textHeight);
			drawPointY.add(pointY[i]);
		}

		// drawPoints expects interleaved x,y pairs.
		float[] points = new float[dataX.length * 2];
		for (int i = 0; i < dataX.length; i++) {
			points[i * 2] = pointX[i];
			points[i * 2 + 1] = pointY[i];
		}

		// 绘制点		
		mPaint.setColor(color);
		mPaint.setStrokeWidth(ROUND_STROKE_WIDTH);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawPoints(points, mPaint);
		// 绘制折线
		mPaint.setStrokeWidth(1);
		for (int i = 0; i < pointX.length - 1; i++) {
			canvas.drawLine(pointX[i], pointY[i], pointX[i + 1], pointY[i + 1], mPaint);
		}
	}

	/**
	 * The parameters shadow the y-range fields, so this series uses its own vertical scale while
	 * sharing the x mapping and touch lists.
	 */
	private void drawData(Canvas canvas, float[] dataX, float[] dataY,
			int color, float yAxisMinValue, float yAxisMaxValue) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		float[] pointX = new float[dataX.length];
		float[] pointY = new float[dataY.length];
		for (int i = 0; i < dataX.length; i++) {
			pointX[i] = (dataX[i] - xAxisMinValue) / (xAxisMaxValue - xAxisMinValue) * drawWidth;
			drawPointX.add(pointX[i]);
		}
		for (int i = 0; i < dataY.length; i++) {
			pointY[i] = (yAxisMaxValue - dataY[i])
					/ (yAxisMaxValue - yAxisMinValue) 
					* (drawHeight - textHeight);
			drawPointY.add(pointY[i]);
		}

		float[] points = new float[dataX.length * 2];
		for (int i = 0; i < dataX.length; i++) {
			points[i * 2] = pointX[i];
			points[i * 2 + 1] = pointY[i];
		}

		// 绘制点		
		mPaint.setColor(color);
		mPaint.setStrokeWidth(ROUND_STROKE_WIDTH);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawPoints(points, mPaint);
		// 绘制折线
		mPaint.setStrokeWidth(1);
		for (int i = 0; i < pointX.length - 1; i++) {
			canvas.drawLine(pointX[i], pointY[i], pointX[i + 1], pointY[i + 1], mPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always takes drawWidth by drawHeight. Zooming
		// therefore needs requestLayout to resize the view.
		setMeasuredDimension((int)drawWidth, (int)drawHeight);
		Log.d(TAG, "onMeasure - thisWidth=[" + getWidth() + "] thisHeight=[" + getHeight() + "]");
	}

	public void zoomIn() {
		if(zoomIndex < 3){
			zoomIndex++;
			xAxisCount = DEFAULT_XAXIS_COUNT * zoomLevel[zoomIndex];
			drawWidth = xAxisInterval * (xAxisCount + 1);
			// Integer division gives -24, -12, -8 and -4, which keeps x = 0 one column from the
			// left edge at every zoom.
			xAxisMinValue = -24 / zoomLevel[zoomIndex];
			Log.d(TAG, "drawWidth=[" + drawWidth + "]");
			requestLayout();
			invalidate();
		}
	}
	
	public void zoomOut() {
		if(zoomIndex > 0){
			zoomIndex--;
			xAxisCount = DEFAULT_XAXIS_COUNT * zoomLevel[zoomIndex];
			drawWidth = xAxisInterval * (xAxisCount + 1);
			xAxisMinValue = -24 / zoomLevel[zoomIndex];
			Log.d(TAG, "drawWidth=[" + drawWidth + "]");
			requestLayout();
			invalidate();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float pointX = event.getX();
		float pointY = event.getY();
		// Every point within 24 px on both axes fires onChartTouch, and the last match sets
		// touchIndex. Returning false leaves the event unconsumed.
		for (int i = 0; i < drawPointX.size(); i++) {
			float drawX = drawPointX.get(i);
			float drawY = drawPointY.get(i);
			if (Math.abs(drawX - pointX) < TOUCH_VALID_RADIUS
					&& Math.abs(drawY - pointY) < TOUCH_VALID_RADIUS) {
				
				// Recovers the data row and series from the append order used by drawData.
				int index = i % data.size();
				int type = i / data.size();
				onChartTouch(index, type, pointX, pointY);
				touchIndex = i;
			}
		}
		return false;
	}

	/**
	 * 显示被点击数据点的详细信息
	 * 
	 * @param index 数据在data中的索引
	 * @param type 数据在keyString中的索引
	 * @param rawX
	 * @param rawY
	 */
	public void onChartTouch(int index, int type, float rawX, float rawY) {

		// The popup has three lines: the series title, the raw string value, and the row's
		// "timeString".
		String tableDetail = tableTitle[type+1] + "\n" + mContext.getString(R.string.value) + ": " 
								+ data.get(index).get(keyString.get(type)) + "\n"
								+ mContext.getString(R.string.measure_time) + ": " 
								+ data.get(index).get("timeString");
		
		chartDetailTextView = new TextView(mContext);
		chartDetailTextView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		chartDetailTextView.setText(tableDetail);
		chartDetailTextView.setTextColor(Color.BLACK);
		chartDetailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14);
		chartDetailTextView.setBackgroundColor(Color.argb(200, 200, 200, 200));
		chartDetailTextView.setPadding(4, 4, 0, 0);
		Log.e(TAG, "date: " + data.get(index).get("timeString") + ", "
				+ keyString.get(type) + ": " + data.get(index).get(keyString.get(type)));
		Log.e(TAG, "rawX: " + rawX + ", rawY: " + rawY);
		// Requests a redraw so onDraw paints the new popup near drawPointX/drawPointY[touchIndex].
		invalidate();
	}

	public static float getDrawHeight() {		
		return drawHeight;
	}
}
