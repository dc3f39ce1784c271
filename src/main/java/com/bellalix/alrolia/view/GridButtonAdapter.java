/*
 * Supplies grid cells, each an inflated layout with a text label and an icon, built from parallel
 * arrays indexed by position. getView inflates a fresh item on every call and sets its minimum
 * size, label, icon and backgrounds. It tags the item with its position as a string and attaches
 * the one shared click listener, which can read the tag to tell cells apart. decodeDrawable loads
 * a drawable resource subsampled through computeSampleSize and computeInitialSampleSize, then
 * scales it to a given width keeping its aspect ratio.
 */
package com.bellalix.alrolia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalix.alrolia.MyApplication;
import com.bellalix.alrolia.R;
import com.bellalix.alrolia.data.TextSizeDefinition;

/*
 * grid button adapter
 */
public class GridButtonAdapter extends BaseAdapter {
	private View.OnClickListener clickEvent = null;
	Context context = null;
	private String[] btnText = null;
	private int[] btnTextBgRes = null;
	private int[] btnIconRes = null;
	private int[] btnIconBgRes = null;
	private int itemRes = 0;
	private int itemWidth = 0;
	private int itemHeight = 0; 
	
	/**
	 * The length of txt sets the item count, so textRes, iconResIds and picRes must each have at
	 * least that many entries or getView throws for later positions.
	 */
	public GridButtonAdapter(Context c, String[] txt, int[] textRes,
								int[] iconResIds, int[] picRes, 
								 int resId, int wid, int hgt, View.OnClickListener e){
		itemRes = resId;
		context = c;
		btnText = txt;
		btnTextBgRes = textRes;
		btnIconRes = iconResIds;
		btnIconBgRes = picRes;
		itemWidth = wid;
		itemHeight = hgt;
		clickEvent = e;
	}
	
	@Override
	public int getCount() {
		return btnText.length;
	}

	@Override
	public Object getItem(int position) {
		// Builds a new view with no parent rather than returning stored data.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// inflate
		View item = View.inflate(context, itemRes, null);
		item.setBackgroundResource(R.drawable.btn_grid_bg);
		item.setMinimumWidth(itemWidth);
		item.setMinimumHeight(itemHeight);
		// set layout
		ImageView image = (ImageView)item.findViewById(R.id.item_icon);
		TextView text = (TextView)item.findViewById(R.id.item_text);
		
		text.setText(btnText[position]);
		text.setBackgroundResource(btnTextBgRes[position]); 
		text.setSelected(true); 
		MyApplication.setTextSize(text, TextSizeDefinition.GridButton);
		
		image.setImageResource(btnIconRes[position]);
        image.setAdjustViewBounds(true);
		image.setBackgroundResource(btnIconBgRes[position]);
		// The tag is the position as a String, e.g. "3", so the click listener must parse it back
		// to an int.
		item.setTag(position+"");
		item.setOnClickListener(clickEvent);
		return item;
	}
	
	// convert drawable to bitmap
	private Bitmap decodeDrawable(int resId, int maxWidth, int outWidth) {	
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// only do decode file, to get options data
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.context.getApplicationContext().getResources(), resId, options);
		
		// Passes maxWidth as the minimum side and its square as the pixel cap; e.g. a 400x300
		// resource with maxWidth 100 gives lower bound ceil(sqrt(120000/10000)) = 4 and upper
		// bound min(4,3) = 3, so 4 is returned and stays 4 after rounding.
		options.inSampleSize = computeSampleSize(options, maxWidth, maxWidth*maxWidth);
		
		// real decoded
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		
		if(bitmap != null){
			int srcWidth;
			int srcHeight;
			
			srcWidth = bitmap.getWidth();
			srcHeight = bitmap.getHeight();
			
			float destWidthAndHeight = (float)outWidth;
			
			//To change bitmap size, keeping the aspect ratio
			float widthScale = destWidthAndHeight / srcWidth;
			float heightScale = widthScale;
			int destWidth = (int)destWidthAndHeight;
			int destHeight = (int)(srcHeight * heightScale);
			boolean filter = false;
			
			Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, filter);
			
			//To set bitmap variable to new bitmap is created with scaled.
			bitmap = newBitmap;
		}
		
	    return bitmap;
    }
	
	private int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		// Small sizes round up to a power of two (3 becomes 4), larger ones up to a multiple of 8
		// (10 becomes 16).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// A value of -1 disables a limit; otherwise lowerBound is set by the pixel cap and
		// upperBound by the shorter side divided by minSideLength.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (maxNumOfPixels == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), 
				Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else{
			return upperBound;
		}
	}
}
