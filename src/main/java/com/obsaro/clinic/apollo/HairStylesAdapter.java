/*
 * Binds a list of HairStyle items to rows of hair_style_each_item. Each row shows an id, a title,
 * an image loaded by Glide from the item's image path, and an HTML description in a WebView. The
 * description is wrapped in a page template chosen by Globals.languageID, using right-to-left
 * direction for "9". The list is held by reference, and its size sets the row count.
 */
package com.obsaro.clinic.apollo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class HairStylesAdapter extends RecyclerView.Adapter<HairStylesAdapter.ViewHolder> {

	/**
	 * Kept as the caller's list, not copied, so changes to it appear only after the adapter is
	 * notified.
	 */
	private List<HairStyle> mHairStyle;
	
	//store the coontext for easy access
	private Context mContext;
	
	// Pass in the hair style list into the constructor
	public HairStylesAdapter(Context context, List<HairStyle> hS) {
		mHairStyle = hS;
		mContext = context;
	}
	
	private Context getContext() {
		return mContext;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflate the custom layout
		View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hair_style_each_item, parent, false);
		
		// Return a new holder instance
		ViewHolder viewHolder = new ViewHolder(contactView);
		return viewHolder;
	}
	
	// Involves populating data into the item through holder
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {

		// The language is read from Globals at bind time, so rows bound after a language change
		// use the matching template.
		String transparentBG=null;

		//change the html according to the language
		if(Globals.languageID.equals("9"))
			transparentBG = "<html><body style=\"font-size:medium;text-align:justify;direction:rtl;color:#0C1472\"> %s </body></Html>";

		else
			transparentBG = "<html><body style=\"font-size:medium;text-align:justify;color:#0C1472\"> %s </body></Html>";
		// Get the data model based on position
		HairStyle hs = mHairStyle.get(position);
		Log.e("dev--the image url of hairstye is =======",hs.getImagePath());
		// Glide resizes the image to 400x225 and center-crops it. DiskCacheStrategy.ALL caches
		// both the original and the resized image, so rebinding a row does not download it again.
		Glide.with(viewHolder.hsImage.getContext())
				.load(hs.getImagePath()).override(400,225).centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.hsImage);

		// Set item views based on views and data model
		viewHolder.hsId.setText(hs.getId());
		viewHolder.hsTitle.setText(hs.getTitle());
		// The description fills the single %s slot and is loaded as raw HTML with a null base URL,
		// so any markup it contains is rendered.
		viewHolder.hsDesc.loadDataWithBaseURL(null, String.format(transparentBG, hs.getDescription()), "text/html", "UTF-8", null);


		//correct the text direction only for arabic
		if(Globals.languageID.equals("9"))
		{
			Log.e("dev--araaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaabic", "the");
			// Arabic rows also set the WebView's text direction, alongside direction:rtl in the
			// template.
			viewHolder.hsDesc.setTextDirection(WebView.TEXT_DIRECTION_RTL);
		}

	}

	// Get image from base 64
	
	public Bitmap putImage(String baseIm) {
		final String pureBase64Encoded = baseIm;
		final byte[] decodedBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT);
		// BitmapFactory returns null when the decoded bytes are not a supported image.
		final Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		return decodedBitmap;
	}

	// Returns the total count of items in the list
	@Override
	public int getItemCount() {
		// Requires a non-null list. HairStyleActivity.setRecycler builds the adapter only when its
		// list is non-null.
		return mHairStyle.size();
	}
	
	// Provide a direct reference to each of the views within a data item
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public TextView hsId;
		public TextView hsTitle;
		public ImageView hsImage;
		public WebView hsDesc;
		public ViewHolder(View itemView) {
			super(itemView);

			// Views are looked up once per holder, so each bind reuses them without repeating
			// findViewById.
			hsId=(TextView)itemView.findViewById(R.id.hsId);
			hsTitle =(TextView)itemView.findViewById(R.id.hsTitle);
			hsImage=(ImageView)itemView.findViewById(R.id.hsImage);
			hsDesc=(WebView)itemView.findViewById(R.id.hsWebView);
		}
	}


}
