// Stand-in for the wheel widget library (kankan.wheel.widget), written from the app's callers.
package kankan.wheel.widget;

/**
 * The wheel's items: the first length entries of the array.
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;
	private final int length;

	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		// The library's ArrayWheelAdapter keeps length only as the longest text length and counts
		// every array entry; here the count is the first length entries.
		this.length = Math.min(length, items.length);
	}

	public int getItemsCount() {
		return length;
	}

	public String getItem(int index) {
		return String.valueOf(items[index]);
	}
}
