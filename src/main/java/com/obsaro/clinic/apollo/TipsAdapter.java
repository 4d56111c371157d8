package com.obsaro.clinic.apollo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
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

//***********************************
//this class is adapter takes the array list and populate out the record
//***********************************

public class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.ViewHolder>
{
    /**
     * Holds the views of one news row, looked up once per inflated row rather than on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView tipsId;
        public ImageView tipsImage;
        public TextView tipsTitle;
        public WebView tipsWeb;
        public TextView tipsName;
        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView)
        {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            tipsId =  itemView.findViewById(R.id.tipsId);
            tipsImage =  itemView.findViewById(R.id.tipsImage);
            tipsWeb = (WebView) itemView.findViewById(R.id.tipsWebView);
            tipsName = itemView.findViewById(R.id.tipsName);
            tipsTitle = itemView.findViewById(R.id.tipsTitle);
        }

        /**
         * Sets every view on each bind, because a recycled holder still shows the previous tip.
         */
        private void bindView(Tip tips)
        {
            //display the values
            tipsId.setText(tips.getId());
            tipsName.setText(tips.getName());
            tipsTitle.setText(tips.getTitle());
            //load the tip image
            Glide.with(tipsImage.getContext())
                  .load(tips.getImgPath())
                  .override(400,225)
                  .centerCrop()
                  .diskCacheStrategy(DiskCacheStrategy.ALL)
                  .into(tipsImage);
            String text;
            // Language "9" adds right-to-left direction, matching the Arabic locale chosen in
            // TipsActivity.setLocale.
            if(Globals.languageID.equals("9"))
            {
                text = "<html><body style=\"font-size:medium;text-align:justify;direction:rtl;color:#0C1472\"> %s </body></Html>";
            }
            else
            {
                 text = "<html><body style=\"font-size:medium;text-align:justify;color:#0C1472\"> %s </body></Html>";
            }
            // The description fills the %s slot as HTML, so any markup in it is rendered. A
            // literal percent sign added to the template must be written as %%.
            String webText = String.format(text, tips.getDescription());
            tipsWeb.loadDataWithBaseURL(null, webText, "text/html", "UTF-8", null);

        }
    }
    //end of viewholder class

    // Store a member variable for the tips
    private List<Tip> mTip;
    // Store the context for easy access
    private Context mContext;

    // Pass in the tip list into the constructor
    public TipsAdapter(Context context, List<Tip> tip)
    {
        mTip = tip;
        mContext = context;
    }

    // Easy access to the context object
    private Context getContext() {
        return mContext;
    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public TipsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.tips_each_item, parent, false);
        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(TipsAdapter.ViewHolder viewHolder, int position)
    {
        // Get the data model based on position
        Tip tip = mTip.get(position);
        viewHolder.bindView(tip);
    }

    /**
     * Decodes Base64 text into a Bitmap; BitmapFactory returns null when the bytes are not a
     * supported image.
     */
    public Bitmap putImage(String imageBase64)
    {
        byte[] decodedString = Base64.decode(imageBase64, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        return decodedByte;
    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        // The list is kept by reference, not copied; later changes to it only show after a notify
        // call.
        return mTip.size();
    }

}
