// Stand-in for the wheel widget library (kankan.wheel.widget), written from the app's callers.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
