/*
 * A single hook through which callers ask an implementing activity to load its data.
 */
package com.bellalix.alrolia;

public interface IPositionMapActivity {
	public void initData();
}
