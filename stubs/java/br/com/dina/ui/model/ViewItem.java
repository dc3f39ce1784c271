// Stand-in for the table widget library (br.com.dina.ui), written from the app's callers.
package br.com.dina.ui.model;

import android.view.View;

/**
 * A table row showing the given view.
 */
public class ViewItem {

	private final View view;

	public ViewItem(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}
}
