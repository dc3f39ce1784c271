/*
 * Draws chart axes, arrowheads and tick labels, with either one vertical scale or two (WT on the
 * left, BMI on the right) chosen by setCurrentType. During onDraw it sets the static draw height
 * on LineChartView and then derives its own axis bottom from that value, so the two views share
 * it.
 */
package com.bellalix.alrolia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bellalix.alrolia.R;

public class ChartAxisView extends View {
	
	private static final String TAG = "ChartAxisView";
	
	private static final int ARROW_LENGTH = 6;
	
	/**
	 * Tick labels run top to bottom, six per array, one for each interval row below the top.
	 */
	String[] LabelText1 = {"180", "150", "120", "90", "60", "30"}; 
	String[] LabelText2 = {"150", "125", "100", "75", "50", "25"}; 
	String[] LabelText3 = {"60", "50", "40", "30", "20", "10"};
	
	public static final int TYPE_ONE_AXIS = 1; 
	public static final int TYPE_TWO_AXIS = 2; 
	private Context mContext;
	private int currentType;
	
	public ChartAxisView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		Log.d( TAG, "canvas height=["+canvas.getHeight()+"]" );
		Log.d( TAG, "this.getHeight()=["+getHeight()+"]" );
		
		// The shared draw height is 85% of this view's height, so 400 px gives 340.
		LineChartView.setDrawHeight(this.getHeight() * 0.85f);
		Log.d( TAG, "this.getHeight()=["+LineChartView.getDrawHeight()+"]" );
		
		int lineChartWidth = getMeasuredWidth();
		
		float TOP=0;
		float BOTTOM=LineChartView.getDrawHeight()-LineChartView.textHeight;
		// Integer division: a 605 px width gives leftX 50 and rightX 555.
		float leftX = lineChartWidth/12;
		float rightX= lineChartWidth-lineChartWidth/12;
		// Seven equal rows lie between top and axis, and labels use rows 1 to 6; with BOTTOM 320
		// the interval is about 45.7 and the first label's baseline falls near 51.7.
		float interval = (BOTTOM-TOP)/7;
		
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		
//Arrow  
		Path mPath = new Path();
		mPath.moveTo(-ARROW_LENGTH,12);
		mPath.lineTo(0,0);
		mPath.lineTo(ARROW_LENGTH,12);
		// An upward arrowhead 12 px tall and wide, tip at the origin, moved to the top of the left
		// axis.
		mPath.offset(leftX, 1);
		canvas.drawPath(mPath, mPaint);
		//the left vertical line
		canvas.drawLine(leftX, TOP, leftX, BOTTOM, mPaint);
		//the horizontal line at the bottom
		canvas.drawLine(leftX, BOTTOM, rightX, BOTTOM, mPaint);
		
		String labelTime="";
		
		try
		{
			labelTime= mContext.getString(R.string.measure_time)+"(T)";
		}catch (Exception e){}
		
		// currentType starts at 0, which matches neither case, so only the left axis, its arrow
		// and the bottom line appear; setCurrentType does not redraw by itself.
		switch (currentType) {
		case TYPE_ONE_AXIS:
			//Arrow  
			Path rightPath = new Path();
			rightPath.moveTo(-2*ARROW_LENGTH,-ARROW_LENGTH);
			rightPath.lineTo(0,0);
			rightPath.lineTo(-2*ARROW_LENGTH,ARROW_LENGTH);
			rightPath.offset(rightX, BOTTOM);
			canvas.drawPath(rightPath, mPaint);
			
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(1);
			mPaint.setTextSize(16);
			mPaint.setTextAlign(Align.RIGHT);
			for(int i=0;i<LabelText1.length;i++)
				canvas.drawText(LabelText1[i], leftX-2, (i+1)*interval+6, mPaint);
			
			mPaint.setTextAlign(Align.CENTER);
			canvas.drawText(labelTime, rightX, LineChartView.getDrawHeight()-2, mPaint);
			
			break;

		case TYPE_TWO_AXIS:
			//the right vertical line
			canvas.drawLine(rightX, TOP, rightX, BOTTOM, mPaint);
			//Arrow  
			Path mPath2 = new Path();
			mPath2.moveTo(-ARROW_LENGTH,12);
			mPath2.lineTo(0,0);
			mPath2.lineTo(ARROW_LENGTH,12);
			mPath2.offset(rightX, 1);
			canvas.drawPath(mPath2, mPaint);
			
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(1);
			mPaint.setTextSize(16);
			mPaint.setTextAlign(Align.RIGHT);
			for(int i=0;i<LabelText2.length;i++)
				canvas.drawText(LabelText2[i], leftX-2, (i+1)*interval+6, mPaint);
			canvas.drawText("WT", leftX-2, BOTTOM, mPaint);
			
			
			mPaint.setTextAlign(Align.LEFT);
			for(int i=0;i<LabelText3.length;i++)
				canvas.drawText(LabelText3[i],rightX+2, (i+1)*interval+6, mPaint);
			canvas.drawText("BMI", rightX+2, BOTTOM, mPaint);
			
			mPaint.setTextAlign(Align.CENTER);
			canvas.drawText(labelTime, rightX, LineChartView.getDrawHeight()-2, mPaint);
			
			break;
		}
		
  
	}

	public void setCurrentType(int currentType) {
		this.currentType = currentType;
	}

}
