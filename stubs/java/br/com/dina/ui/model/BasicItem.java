// Stand-in for the table widget library (br.com.dina.ui), written from the app's callers.
package br.com.dina.ui.model;

/**
 * A table row with a title, an optional image on the left (drawable) and on the right (chevron).
 * isCheck: 0 = a plain row, its chevron always shown; 1 = a check row, checked; 2 = a check row, unchecked.
 * A check row shows its chevron (the check mark) only while checked; tapping it checks it and unchecks the
 * table's other check rows. With clickRemove the left image is a separate button that asks to remove the row.
 */
public class BasicItem {

	private final String title;
	private int drawable;
	private int chevron;
	private int isCheck;
	private boolean clickRemove;

	public BasicItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public int getChevron() {
		return chevron;
	}

	public void setChevron(int chevron) {
		this.chevron = chevron;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public boolean isClickRemove() {
		return clickRemove;
	}

	public void setClickRemove(boolean clickRemove) {
		this.clickRemove = clickRemove;
	}
}
