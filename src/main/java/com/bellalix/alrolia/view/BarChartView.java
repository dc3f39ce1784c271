package com.bellalix.alrolia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bellalix.alrolia.R;
import com.bellalix.alrolia.data.ChartLine;

import java.util.ArrayList;

/**
 * Draws bar and line series on a shared axis. Axis value arrays must be ascending, because the
 * last entry is taken as the axis maximum.
 */
public class BarChartView
extends View
{
	private static final String TAG = "BarChart";
	private boolean showDefaultData = false;
	
	private String chartTitle = "";			// 顯示在圖形中央上方，圖形標題
	
	
	public final static int CHARTTYPE_BAR	= 0;
	public final static int CHARTTYPE_LINE	= 1;
	
	private int color[]={
        Color.rgb(0x99, 0xAB, 0x4E),
        Color.rgb(255, 0xBB, 0x33),
        Color.rgb(255, 0x66, 0xE5),
        Color.rgb(0x51, 0xB7, 0xCC),
        Color.rgb(0x7A, 0x51, 0xCC)	};
	private ArrayList<ChartLine> data = null;
	private int[] xValue = null;
	private String[] xLabel = null; 
	private int[] yValue = null;
	private String[] yLabel = null; 
	
	
	private int chartBgColor = Color.WHITE;
	private float axisDis = 5;						// 整體圖形與 View 的距離
	private RectF axisField = null;
	
	private int bgLineWidth 			= 1;		// 輔助線寬度
	private int bgLineColor 			= Color.LTGRAY; // 輔助線顏色
	private int axisLineWidth		= 2;		// 主要軸的寬度
	private int axisLineColor		= Color.BLACK;	// 主要軸的顏色
	private Paint p = null;
	private int textColor				= Color.BLACK;
	
	private String noDataHint		= "無資料";
	
	private int axisTextSize 	= 10;
	private int textSize 			= 20;
	
	private String xAxiaUnit 		= "";
	private String yAxiaUnit 		= "";
	
	private int padding	   = 5;	// 主要軸與數字間的文字間隔
	
	int maxValueY = 0;
	int maxValueX = 0;
	float textHei = 0;
	float xAxisDis	= 0;
	float yAxisDis	= 0;
	float axisLeft		= 0;
	float axisBottom	= 0;
	float axisTop		= 0;
	float axisRight	= 0;
	float axisH			= 0;
	float axisW			= 0;
	
	private int BarCharLineWidth = 5;
	private int LineChartLineWidth = 2;
	private int LineChartPointWidth  = 3;
	
	private int[] chartType = null;
	
	private Context mContext;
	
	public BarChartView( Context context )
	{
		this( context, null );
	}
	
	public BarChartView( Context context, AttributeSet attrs )
	{
		this( context, attrs, 0 );
	}
		
	public BarChartView( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super(context, attrs, defStyleAttr);
		mContext = context;
	    initiateChartSetting(attrs);
	}
	
	/**
	 * setChartTitle
	 * 設定圖形標題, 顯示在圖形中央上方
	 * @param	String..... title	- 設定要顯示的標題名稱
	 * @return	void
	 */
	public void setChartTitle ( String title )
	{
		this.chartTitle = title;
	} // setChartTitle
	
	/**
	 * getChartTitle
	 * 取回圖形標題
	 * @return	String	- 回傳標題物件
	 */
	public String getChartTitle ()
	{
		return chartTitle;
	} // getChartTitle
	
	
	/**
	 * setData
	 * 	set the chart data
	 * @param	ArrayList<ChartLine>		see ChartLine class
	 */
	public void setData( ArrayList<ChartLine> data )
	{
		this.data = data;
	}
		
	/**
	 * setAxisX
	 * 	設定軸上座標
	 * 
	 * @param	int[]		xAxisValue,		base value array from left to right
	 * @param	String[]	xAxisLabel,		corresponding string array
	 */
	public void setAxisX( int[] xAxisValue, String[] xAxisLabel )
	{
		this.xValue = xAxisValue;
		this.xLabel = xAxisLabel;
	}
	
	/**
	 * setAxisY
	 * 	設定垂直座標
	 * 
	 * @param	int[]		yAxisValue,		base value array from top to bottom
	 * @param	String[]	yAxisLabel,		corresponding string array
	 */
	public void setAxisY( int[] yAxisValue, String[] yAxisLabel )
	{
		this.yValue = yAxisValue;
		this.yLabel = yAxisLabel;
	}
	
	/**
	 * initiateChartSetting
	 * 初始化圖表資訊
	 * 
	 * @param	AttributSet		see AttributSet class
	 * @see			AttributSet
	 */
	private void initiateChartSetting(AttributeSet attrs)
	{
		// the default distance, unless the layout gives one
		setAxisDistance(5);
		TypedArray t = mContext.obtainStyledAttributes( attrs, R.styleable.angelBarChart );
	    	
	    	int N = t.getIndexCount();
	    	for( int i = 0; i < N; ++i )
	    	{
	    		int attr = t.getIndex(i);
	    		switch(attr)
	    		{
	    			case R.styleable.angelBarChart_hint_nodata:		// 當沒有資料可繪製時，顯示的文字型態
	    				setNoDataHint(t.getString(attr));
	    				break;
	    			case R.styleable.angelBarChart_linecolor_axis:			// 最常用的文字顏色
	    				axisLineColor = t.getColor(attr, Color.BLACK);
	    				break;
	    			case R.styleable.angelBarChart_axis_distance:	// 圖形與 View 的距離
	    				setAxisDistance(t.getDimension(attr, 10));
	    				break;
	    		}
	    	}						
	    	t.recycle();
		
		p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);
	} // initiateChartSetting
		
	/**
	 * setAxisDistance
	 * 	set axis distance with chart view
	 * @param	float	dis
	 */
	public void setAxisDistance( float dis )
	{
		axisDis	= dis;
	}
		
	/**
	 * setAxisField
	 * 	set axis field
	 * @param	int	wid
	 * @param	int	hei
	 */
	public void setAxisField( int wid, int hei )
	{
		// Inset by axisDis on every side. It is recomputed on every draw, so size changes are
		// picked up.
		axisField = new RectF( 	axisDis, 
								axisDis, 
								wid-axisDis, 
								hei-axisDis );
	}
		
	/**
	 * setChartBackgroundColor
	 * 	default is WHITE
	 * @param	int color
	 */
	public void setChartBackgroundColor( int color )
	{
		chartBgColor = color;
	}	
	
	/**
	 * setBgLine
	 * 	set the background line width and color
	 * @param	int	lineWidth
	 * @param	int	lineColor
	 */
	public void setBgLine( int lineWidth, int lineColor )
	{
		this.bgLineWidth = lineWidth;
		this.bgLineColor = lineColor;
	}
	
	
	/**
	 * setAxisLine
	 * 	set the axis line width and color
	 * @param	int	lineWidth
	 * @param	int	lineColor
	 */
	public void setAxisLine( int lineWidth, int lineColor )
	{
		this.axisLineWidth = lineWidth;
		this.axisLineColor = lineColor;		
	}
	
	
	 
	/**
	 * setNoDataHint
	 * 	Set the text which will be drawn if have no data
	 * @param	String
	 */
	public void setNoDataHint( String str )
	{
		this.noDataHint = str;
	}
	
	/**
	 * setTextColor
	 * 	Set the text color for this chart
	 * If not set, the default value is Color.Black
	 * @param	integer
	 */
	public void setTextColor( int color )
	{
		this.textColor = color;
	}
	
	/**
	 * setShowDefaultData
	 * 	draw the default data, that is setData was not set
	 * 	for testing
	 * @param	boolean
	 */
	public void setShowDefaultData( boolean isShow )
	{
		this.showDefaultData = isShow;
	}
	
	/**
	 * setAxisTextSize
	 * 	Set the text size of axis. That is the text on x-axis and y-axis
	 * @param	int		size
	 */
	public void setAxisTextSize( int size )
	{
		this.axisTextSize = size;
	}
	
	/**
	 * setTextSize
	 * 	set the text size of NoDataHint
	 * @param	int 	size
	 */
	public void setTextSize( int size )
	{
		this.textSize = size;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// p is shared with drawNoDataHint, which changes its text size, so the axis size is set
		// again on each draw.
		p.setTextSize(this.axisTextSize);
		canvas.drawColor(chartBgColor);		// call drawColor() method is more efficient than draw a reactangle with same fill color
		
		setAxisField(this.getWidth(), this.getHeight());
		
		// check if need to initiate data
		if( ( this.data==null ) && ( this.showDefaultData == true ))
			initiateDefaultData();
		
		// check if need to initiate axia; initiateAxia fills only the one left unset
		if( ( yLabel == null ) ||
			( xLabel == null ) )
			initiateAxia();
		
			// draw axis
		drawAxis( canvas );
		
		// no data to draw
		if( data == null )
			drawNoDataHint(canvas);
		else
		{
			if( data.size() == 0 )
				drawNoDataHint(canvas);
			else
			{
				// A first value equal to the last means a zero-width axis, and only the hint is
				// shown. This also keeps the maximum from being used as a zero divisor when both
				// ends are 0.
				if( ( xValue[0] != xValue[xValue.length-1] ) 
					&&( yValue[0] != yValue[yValue.length-1] ) )
				{
					int dataLength = 0;
					// Lines with null data add nothing; when every line is empty the hint is shown
					// instead.
					for( int dataIndex = 0; dataIndex < data.size(); dataIndex++ )
					{
						if( data.get(dataIndex).getLineData() != null )
						{
							dataLength +=  data.get(dataIndex).getLineData().length;
						}
					} // for
					if( dataLength == 0 )
					{
						drawNoDataHint(canvas);
						Log.d( TAG, "no data" );
						return;
					}
					Log.d( TAG, "draw data" );
					drawData(canvas);
				} // if
				else
					drawNoDataHint(canvas);
			}
		}
	} // onDraw
	
	/**
	 * DrawNoDataHint
	 * Draw the text notify user
	 * @param canvas		the target Canvas
	 * @see Canvas
	 */
	private void drawNoDataHint( Canvas canvas )
	{
		Log.d( TAG, "barchart no data" );
		// A translucent gray overlay over the drawn axes marks the chart as empty.
		canvas.drawColor(Color.argb(150, 150, 150, 150));
		p.setColor(this.textColor);
		
		// calculate the text paint.
		p.setTextSize(this.textSize);
		// The text is centred: half its width left of the middle, and the baseline half a text
		// height below the middle.
		canvas.drawText(	noDataHint,
								this.getWidth()/2 - (p.measureText(noDataHint)/2),
								this.getHeight()/2 + (p.descent()-p.ascent())/2,
								p );
	} // DrawNoDataHint
	
	/**
	 * getMaxWidth
	 * 
	 * @param	String[]						label,	Target string array.
	 * @param	Paint								p,			asign the paint object.
	 * @return 	float									width of max one.
	 */
	private float getMaxWidth( String[] label, Paint p )
	{
		// Returns 0 for an empty array.
		float maxWid = 0;
		float lblW = 0;
	
		for( int i = 0; i < label.length; i++ )
		{
			lblW = p.measureText(label[i]);
			if( lblW > maxWid )
				maxWid = lblW;
		}
		
		return maxWid;
	} // getMaxWidth
	
	
	
	/**
	 * setAxiasUnit
	 * 	Set the unit if x & y axis
	 * @param	String xAxiaUnit
	 * @param	String yAxiaUnit
	 */
	public void setAxiasUnit( String xAxiaUnit, String yAxiaUnit  )
	{
		this.xAxiaUnit = xAxiaUnit;
		this.yAxiaUnit = yAxiaUnit;
	}
	
	
	
	private void initiateAxia()
	{
		if( yLabel == null )
		{
			yLabel = new String[] { "0", "50", "100", "150" };
			yValue = new int[] { 0, 50, 100, 150 };
		}
		
		if( xLabel == null  )
		{
			// The first label is blank so no text sits at value 1 near the origin.
			xLabel = new String[] { "", "2", "4", "6", "8", 
					 "10", "12", "14", "16", "18", 
					 "20", "22", "24", "26", "28", "30" };
			xValue = new int[] { 1, 2, 4, 6, 8,
							10, 12, 14, 16, 18,
							20, 22, 24, 26, 28, 30 };
		}
	}
	
	private void initiateDefaultData()
	{
		if( this.data == null )
		{
			setAxiasUnit( "日", "步數" );
			ChartLine 				cl1 = new ChartLine("第一條線");
			cl1.setLineColor(color[0]);
			cl1.setLineWidth(2);
			// Thirty points match the default x axis running to 30, and every value stays under
			// the y maximum of 150.
			cl1.setLineData( new float[] {	
							100, 	120, 	105, 	50, 	68, 
							32, 	79, 	88, 	34, 	130, 
							128, 	114, 	135, 	149, 	20, 
							4, 		68, 	32, 	79, 	88, 
							34, 	130, 	128, 	114, 	135,
							88, 	28, 	14, 	79, 	100 } );
			cl1.setChartType( BarChartView.CHARTTYPE_BAR );
			data = new ArrayList<ChartLine>();
			data.add(cl1);
			
			ChartLine 				cl2 = new ChartLine("第二條線");
			cl2.setLineColor(color[1]);
			cl2.setLineWidth(2);
			cl2.setLineData( new float[] {
							68, 	100, 	120, 	50, 	32, 
							79, 	88, 	34, 	114, 	135,
							88, 	28, 	14, 	79, 	100, 
							105, 	130, 	128, 	114, 	135, 
							149, 	20, 	4, 		68, 	32, 
							79, 	88, 	34, 	130, 	128 } );	
			cl2.setChartType( BarChartView.CHARTTYPE_LINE );
			data.add(cl2);
			setData(data);
		} // if
	} // initiateDefaultData
	
	private void drawData( Canvas canvas )
	{
		if( this.data != null)
		{
			for( int dataIndex = 0; dataIndex< data.size(); dataIndex++ )
			{
				// get one line data from data array
				ChartLine line = data.get(dataIndex);
				p.setColor(line.getLineColor());
						
				float x 	= 0;
				float y 	= 0;
				
				float x_pre	= 0;
				float y_pre	= 0;
				
				float[] lineData = line.getLineData();
				// a line with no data draws nothing
				for( int i = 0; lineData != null && i < lineData.length; i++ )
				{
					// Point i is placed at x value i+1. With maxValueX 30 and axisW 300, each unit
					// is 10px and the first point sits 10px right of the axis. For y, with
					// maxValueY 150 and axisH 300, a value of 100 is 200px above axisBottom.
					x 	= ( axisLeft + (axisW/maxValueX)*(i+1) );
					y 	= ( axisBottom - ( (axisH/maxValueY)*lineData[i] )); 
				
					switch( line.getChartType() )
					{
						case BarChartView.CHARTTYPE_BAR:
							{
								p.setStrokeWidth( BarCharLineWidth );
								// The bar stops 1px above axisBottom so it ends just short of the
								// axis line.
								canvas.drawLine( x, y, x, (axisBottom-1), p );
							}
							break;
						case BarChartView.CHARTTYPE_LINE:
							{
								p.setStrokeWidth(LineChartLineWidth);
								// x_pre and y_pre restart for each line, so the first point of a
								// line draws only its dot.
								if( i > 0 )
									canvas.drawLine( x, y, x_pre, y_pre, p );
								canvas.drawCircle( x, y, LineChartPointWidth, p );
								x_pre = x;
								y_pre = y;
							}
							break;
					} // switch( line.getChartType() )
					
				} // for
			} // for
		} // if
	}
	
	private void drawAxis( Canvas canvas )
	{
		
		p.setColor(Color.rgb(0xFF, 0xFF, 0xE6));
		canvas.drawRect(axisField, p);
		
		p.setColor(axisLineColor);						// draw two line represent axia
		p.setStrokeWidth(axisLineWidth);
		
		// The last array entries serve as the axis maxima that the pixel scales divide by.
		maxValueY = yValue[yValue.length-1];
		maxValueX = xValue[xValue.length-1];
		
		textHei = p.descent() - p.ascent();
		
		// Room for two text rows below the axis, because more than 20 x labels are staggered onto
		// a second row.
		xAxisDis = ( textHei * 2 ) + ( padding*2 );
		yAxisDis = getMaxWidth(yLabel, p)+ ( padding*2 );	// padding=5, the distance between left label and axis line
		
		axisLeft	= axisField.left + yAxisDis;
		axisBottom	= axisField.bottom - xAxisDis;
		axisTop	= axisField.top + ( padding*2) + textHei;
		axisRight	= axisField.right - getMaxWidth( this.xLabel, p ) - padding;
		axisH	= axisBottom-axisTop;
		axisW	= axisRight-axisLeft;
		
		// draw two axia
		canvas.drawLine( axisLeft, axisBottom, axisLeft, ( axisTop - padding ), p );
		canvas.drawLine( axisLeft, axisBottom, ( axisRight + padding ), axisBottom, p );
		
		// draw axis label
		float xdis = 0;
		float ydis = 0;
		
		for( int i = 0; i < yLabel.length; i++ )
		{
			xdis = axisLeft - p.measureText(yLabel[i]) - padding;
			// Half a text height is added so the label sits roughly centred on its tick. The loop
			// stops at the first label above axisTop, which assumes ascending values.
			ydis = axisBottom - (( axisH / maxValueY ) * yValue[i] ) + (textHei/2);
			if( ydis >= axisTop )
				canvas.drawText(yLabel[i], xdis, ydis, p);
			else
				break;
		}
		canvas.drawText(yAxiaUnit, axisLeft - p.measureText(yAxiaUnit) - padding, axisTop - (padding*2), p );
		
		for( int i = 0; i < xLabel.length; i++ )
		{
			xdis = axisLeft + ( ( axisW / maxValueX )* xValue[i]) - p.measureText(xLabel[i])/2 ;
			ydis = axisBottom + textHei;
			// Odd-indexed labels drop one row to avoid overlap when there are many labels.
			if( xLabel.length > 20 )
				if( (i%2) == 1 )
					ydis += (textHei);
			if( xdis <= axisRight )			
				canvas.drawText(xLabel[i], xdis, ydis, p );
			else
				break;
		}
		canvas.drawText( xAxiaUnit, axisRight + padding*2, axisBottom + ( xAxisDis/2 ) + padding, p );
		
		// draw background lines
		p.setColor(bgLineColor);
		// Starts at 1, so no grid line is drawn at the first value, which lies on the x axis when
		// it is 0.
		for( int i=1; i<yLabel.length; i++ )
		{
			ydis = axisBottom - ( ( axisH/ maxValueY ) * yValue[i] );
			if( ydis >= axisTop )
				canvas.drawLine(axisLeft, ydis, axisRight, ydis, p);
			else
				break;
		}
		
	}
	
	public void setChartType( int... chartType )
	{
		this.chartType = chartType;
	}
}
