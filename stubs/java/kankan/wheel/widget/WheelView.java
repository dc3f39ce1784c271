// Stand-in for the wheel widget library (kankan.wheel.widget), written from the app's callers.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel showing five items, the current one in the middle band. Each item is getHeight() / 5 high;
 * a vertical drag moves the current item by one for every item height dragged (dragging up goes to later
 * items), telling the scrolling listeners when the drag starts and when it ends. setCurrentItem with animated
 * = true is a scroll too: the listeners hear started at once; the move is shown at once, and finished comes from
 * the main thread's queue, once the caller's current work is done (as after the real widget's animation).
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Handler handler = new Handler();
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private boolean cyclic;
	private boolean scrolling;
	private float lastY;
	private float scrollOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics()));
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index, boolean animated) {
		int count = itemsCount();
		if (count == 0)
			return;
		if (cyclic)
			index = (index % count + count) % count;
		else if (index < 0 || index >= count)
			return;
		// An animated call reports started and finished here even when index is already current,
		// whereas the library's wheel does nothing when the item does not change.
		if (animated)
			notifyScrollingStarted();
		currentItem = index;
		scrollOffset = 0;
		invalidate();
		if (animated)
			handler.post(new Runnable() {
				public void run() {
					notifyScrollingFinished();
				}
			});
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : scrollingListeners)
			listener.onScrollingStarted(this);
	}

	private void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : scrollingListeners)
			listener.onScrollingFinished(this);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float rowHeight() {
		return paint.getTextSize() * 1.8f;
	}

	private float itemHeight() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		return height > 0 ? (float) height / VISIBLE_ITEMS : rowHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widest = 0;
		for (int i = 0; i < itemsCount(); i++)
			widest = Math.max(widest, paint.measureText(adapter.getItem(i)));
		int width = (int) Math.ceil(widest + paint.getTextSize()) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(rowHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		float itemHeight = itemHeight();
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getWidth() / 2f;
		// the band of the current item
		paint.setColor(Color.rgb(0xCC, 0xE0, 0xFF));
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		int count = itemsCount();
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = currentItem + k;
			if (cyclic && count > 0)
				index = (index % count + count) % count;
			else if (index < 0 || index >= count)
				continue;
			boolean current = k == 0;
			paint.setColor(current ? Color.rgb(0x10, 0x30, 0x80) : Color.DKGRAY);
			paint.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float y = centerY + k * itemHeight + scrollOffset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.getItem(index), centerX, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemsCount() == 0)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			lastY = event.getY();
			if (dy == 0)
				break;
			if (!scrolling) {
				scrolling = true;
				notifyScrollingStarted();
			}
			scrollBy(dy);
			break;
		// On release the offset is dropped at once. The library's wheel instead flings on with the
		// drag's speed and eases onto the nearest item before it reports finished.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				notifyScrollingFinished();
			}
			break;
		}
		return true;
	}

	// Moves the items by dy pixels; the current item changes each time they pass half an item height.
	private void scrollBy(float dy) {
		int count = itemsCount();
		float itemHeight = itemHeight();
		scrollOffset += dy;
		while (scrollOffset > itemHeight / 2 && (cyclic || currentItem > 0)) {
			currentItem = cyclic ? (currentItem - 1 + count) % count : currentItem - 1;
			scrollOffset -= itemHeight;
		}
		while (scrollOffset < -itemHeight / 2 && (cyclic || currentItem < count - 1)) {
			currentItem = cyclic ? (currentItem + 1) % count : currentItem + 1;
			scrollOffset += itemHeight;
		}
		// at either end of a non-cyclic wheel the items go no further
		if (!cyclic && ((currentItem == 0 && scrollOffset > 0) || (currentItem == count - 1 && scrollOffset < 0)))
			scrollOffset = 0;
		invalidate();
	}
}
