/*
 * Map operations an activity implements: overlay items, markers from a parsed map, circle
 * animation and callback removal.
 */
package com.bellalix.alrolia;

import java.util.HashMap;

public interface IActiveMapActivity {
	
	public void addAllOverlayItem();
	
	public void updateMapMarkers(HashMap<String,Object> jsonObjects);

	public void startCircleAnimate(int index);

	public void removeAllCallbacks();
}
