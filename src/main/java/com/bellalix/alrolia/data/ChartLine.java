/*
 * Holds one chart series: a title, a colour (dark grey by default), a stroke width (2 by default),
 * a type number and the float values. The four-argument constructor sets everything except the
 * data. getLineData returns null until setLineData is called, and the array is stored by
 * reference, so later changes to it show in the line.
 */
package com.bellalix.alrolia.data;

import android.graphics.Color;

public class ChartLine {
	private int lineColor = Color.DKGRAY;
	private int lineWidth = 2;
	private String title = "";
	private float[] value;
	private int type = 0;
	
	public ChartLine(String lineTitle){
		setTitle(lineTitle);
	}
	
	public ChartLine(String lineTitle,int color,int width,int type){
		setTitle(lineTitle);
		setLineColor(color);
		setLineWidth(width);
		setChartType(type);
	}

	public void setTitle(String title){
		this.title = title;
	}
	
	public void setChartType(int type){
		this.type = type;
	}
	
	public int getChartType(){
		return type;
	}
	
	public String getTitle(){
		return title;
	}
	
	public void setLineColor(int color){
		this.lineColor = color;
	}
	
	public int getLineColor(){
		return lineColor;
	}
	
	public void setLineWidth(int wid){
		this.lineWidth = wid;
	}
	
	public int getLineWidth(){
		return lineWidth;
	}
	
	public void setLineData(float[] data){
		this.value = data;
	}
	
	public float[] getLineData(){
		return value;
	}
}
