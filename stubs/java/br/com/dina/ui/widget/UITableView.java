// Stand-in for the table widget library (br.com.dina.ui), written from the app's callers.
package br.com.dina.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.model.ViewItem;

/**
 * A vertical table of rows. Items are collected by the add methods; commit() appends a row for every item,
 * clearBeforeCommit() removes the rows (keeping the items) so the next commit shows each item once, clear()
 * removes rows and items. Row i is getChildAt(i) of the table; a BasicItem row is a horizontal LinearLayout of
 * [left ImageView when a drawable is set] [title TextView] [chevron ImageView when a chevron is set].
 * Clicking row i calls the click listener with i; clicking the left image of a clickRemove row calls the
 * remove listener with i.
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private final List<Object> items = new ArrayList<Object>();
	private ClickListener clickListener;
	private ClickListener removeListener;

	public UITableView(Context context) {
		this(context, null);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// the table shows between its rows as the dividers
		if (getBackground() == null)
			setBackgroundColor(Color.LTGRAY);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void setClickRemove(ClickListener listener) {
		removeListener = listener;
	}

	public void addBasicItem(String title) {
		items.add(new BasicItem(title));
	}

	public void addBasicItem(BasicItem item) {
		items.add(item);
	}

	public void addViewItem(ViewItem item) {
		items.add(item);
	}

	public void clear() {
		items.clear();
		removeAllViews();
	}

	public void clearBeforeCommit() {
		removeAllViews();
	}

	public void commit() {
		for (Object item : items) {
			final int index = getChildCount();
			View row = item instanceof BasicItem ? basicRow((BasicItem) item, index) : viewRow((ViewItem) item);
			row.setBackgroundColor(Color.WHITE);
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (v.getTag() != null)
						check(v);
					if (clickListener != null)
						clickListener.onClick(index);
				}
			});
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = index > 0 ? 1 : 0;
			addView(row, params);
		}
	}

	// Shows the check mark (kept as the row's tag) of the given row only, among the check rows.
	private void check(View checkedRow) {
		for (int i = 0; i < getChildCount(); i++) {
			View checkMark = (View) getChildAt(i).getTag();
			if (checkMark != null)
				checkMark.setVisibility(getChildAt(i) == checkedRow ? VISIBLE : INVISIBLE);
		}
	}

	private View basicRow(BasicItem item, final int index) {
		Context context = getContext();
		int padding = dp(10);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);
		if (item.getDrawable() != 0) {
			ImageView image = new ImageView(context);
			image.setImageResource(item.getDrawable());
			image.setPadding(0, 0, padding, 0);
			if (item.isClickRemove()) {
				image.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (removeListener != null)
							removeListener.onClick(index);
					}
				});
			}
			row.addView(image);
		}
		TextView title = new TextView(context);
		title.setText(item.getTitle());
		title.setTextColor(Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (item.getChevron() != 0) {
			ImageView chevron = new ImageView(context);
			chevron.setImageResource(item.getChevron());
			if (item.getIsCheck() != 0) {
				chevron.setVisibility(item.getIsCheck() == 1 ? VISIBLE : INVISIBLE);
				row.setTag(chevron);
			}
			row.addView(chevron);
		}
		return row;
	}

	private View viewRow(ViewItem item) {
		View view = item.getView();
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		FrameLayout row = new FrameLayout(getContext());
		row.addView(view);
		return row;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
