/*
 * Gives every screen a header with back, title and settings, and a footer ViewPager with one page
 * per stored user. setContentView wraps the screen's layout between the two, unless
 * setHeaderFooterShow(false) was called first. Swiping to another page makes that user current in
 * Gooson and calls updateFromApi. settingPager marks changes made by code so that they do not
 * count as swipes.
 */
package com.bellalix.alrolia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellalix.alrolia.data.Gooson;
import com.bellalix.alrolia.data.TextSizeDefinition;

import java.util.ArrayList;

/*
 * 每個畫面的父Activity：頁首（返回、標題、設定）與頁尾（切換使用者）
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Read only by setContentView, so it must be set before that call.
	 */
	private boolean headerFooterShow = true;
	private ViewPager pager;
	/**
	 * True while refreshFooter or setCurrentUser changes the pager, so onPageSelected does not
	 * switch users during those changes.
	 */
	private boolean settingPager = false;
	/**
	 * The names the adapter shows; setCurrentUser compares Gooson's list with it to detect added
	 * or removed users.
	 */
	private ArrayList<String> footerNames;

	public void setHeaderFooterShow(boolean show) {
		headerFooterShow = show;
	}

	@Override
	public void setContentView(int layoutResID) {
		// The inflater asks this activity first, so <fragment> tags in a page become support fragments.
		LayoutInflater inflater = getLayoutInflater().cloneInContext(this);
		inflater.setFactory(this);
		if (!headerFooterShow) {
			// Without header and footer, pager stays null, so refreshFooter and setCurrentUser do
			// nothing.
			super.setContentView(inflater.inflate(layoutResID, null));
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(inflater.inflate(R.layout.header, root, false));
		View page = inflater.inflate(layoutResID, root, false);
		// A height of 0 with weight 1 gives the page all the space the header and footer leave.
		root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		root.addView(inflater.inflate(R.layout.footer, root, false));
		super.setContentView(root);
		setHeader();
		setFooter();
	}

	private void setHeader() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openActivity(Setting.class);
			}
		});
		MyApplication.setTextSize(findViewById(R.id.text_title), TextSizeDefinition.HeaderTitle);
	}

	private void setFooter() {
		pager = (ViewPager) findViewById(R.id.pager);
		findViewById(R.id.down_button_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// setFooterButtons disables these buttons at the first and last page.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		});
		findViewById(R.id.down_button_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setFooterButtons();
				if (!settingPager && position != Gooson.getCurrentUserIndex()) {
					// 切換使用者後以新使用者重新讀取畫面資料
					Gooson.setCurrentUserIndex(position);
					updateFromApi();
				}
			}
		});
		refreshFooter();
	}

	public void setHeaderTitle(String title) {
		((TextView) findViewById(R.id.text_title)).setText(title);
	}

	public void setBackButtonVisibility(boolean visible) {
		findViewById(R.id.btn_back).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setSettingButtonVisibility(boolean visible) {
		findViewById(R.id.btn_setting).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/** Reloads the footer's pages from the stored users. */
	public void refreshFooter() {
		if (pager == null)
			return;
		// A copy, so the adapter's count stays fixed even if Gooson's list changes later.
		final ArrayList<String> names = new ArrayList<String>(Gooson.getUserNameArray());
		footerNames = names;
		settingPager = true;
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return names.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.fragment_pager_list, container, false);
				TextView text = (TextView) page.findViewById(R.id.text);
				text.setText(names.get(position));
				MyApplication.setTextSize(text, TextSizeDefinition.FooterViewPagerText);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		settingPager = false;
		// Right after the copy the two lists are equal, so setCurrentUser moves to the current
		// user without calling refreshFooter again.
		setCurrentUser();
	}

	/** Shows Gooson's current user in the footer, reloading the pages when the stored users changed. */
	public void setCurrentUser() {
		if (pager == null)
			return;
		if (!Gooson.getUserNameArray().equals(footerNames)) {
			refreshFooter();
			return;
		}
		settingPager = true;
		pager.setCurrentItem(Gooson.getCurrentUserIndex(), false);
		settingPager = false;
		setFooterButtons();
	}

	private void setFooterButtons() {
		// With no adapter or no pages, count is 0 and both buttons are disabled.
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		findViewById(R.id.down_button_left).setEnabled(pager.getCurrentItem() > 0);
		findViewById(R.id.down_button_right).setEnabled(pager.getCurrentItem() < count - 1);
	}

	public void openActivity(@SuppressWarnings("rawtypes") Class classTo) {
		startActivity(new Intent(this, classTo));
	}

	public void showAlertDialog(String title, String message, String btnText, DialogInterface.OnClickListener click_event) {
		AlertDialog.Builder temp = new AlertDialog.Builder(this);
		temp.setTitle(title);
		temp.setMessage(message);
		temp.setNeutralButton(btnText, click_event);
		temp.create().show();
	}

	/** Reloads the screen's data for the current user; screens that show a user's data override it. */
	public void updateFromApi() {
	}
}
