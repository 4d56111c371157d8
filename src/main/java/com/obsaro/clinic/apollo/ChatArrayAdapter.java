/*
 * Binds ChatMessage objects to chat rows in a list, keeping its own message list that getCount and
 * getItem read instead of the ArrayAdapter's storage. Callers add messages with add, which
 * appends, or addHistory, which inserts at the front and refreshes. getView inflates a fresh row
 * for each position, picks the layout from the left flag, and shows either text or an image (a
 * local Bitmap or a Glide load of a server path). It then sets the avatar: putImage draws the
 * logged-in user's picture on non-left rows, and left rows get the support picture.
 */
package com.obsaro.clinic.apollo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {

    private TextView chatID;
    private TextView chatText;
    private TextView createdDate;
    private ImageView imgView;
    private ImageView imageMessage;
    static Bitmap Image;
    /**
     * Backing list for getCount and getItem; both add methods write here as well as to the
     * superclass, so row positions come from this list.
     */
    private List<ChatMessage> chatMessageList = new ArrayList<>();
    private Context context;

    /**
     * Appends at the end; super.add is what notifies the list of the change.
     */
    public void add(ChatMessage object) {
        chatMessageList.add(object);
        super.add(object);

    }

    /**
     * Index 0 places an older message above the existing ones; super.add appends it to the
     * superclass's own storage, which getCount and getItem don't read.
     */
    public void addHistory(ChatMessage object) {
        chatMessageList.add(0,object);
        super.add(object);
        notifyDataSetChanged();
    }


    public ChatArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
    }

    public int getCount() {
        return this.chatMessageList.size();
    }

    public ChatMessage getItem(int index) {
        return this.chatMessageList.get(index);
    }

    /**
     * convertView is not reused, so each call inflates a new row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessageObj = getItem(position);

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row;
        // A left message uses the right_chat layout, and any other message uses left_chat.
        if (chatMessageObj.left) {
            row = inflater.inflate(R.layout.right_chat, parent, false);
        } else {
            row = inflater.inflate(R.layout.left_chat, parent, false);
        }

        chatID = row.findViewById(R.id.id);
        chatID.setText(chatMessageObj.ID);

        imageMessage = row.findViewById(R.id.attch_img);
        chatText = row.findViewById(R.id.msgr);
        chatText.setText(chatMessageObj.message);

        // A null isImage marks a message built with the Bitmap constructor: imgChat is shown if
        // present, else the text. If imgChat and message are both null, both views keep the
        // visibility the layout gives them.
        if (chatMessageObj.isImage == null)
        {
            if (chatMessageObj.imgChat != null)
            {
                imageMessage.setVisibility(View.VISIBLE);
                imageMessage.setImageBitmap(chatMessageObj.imgChat);
                chatText.setVisibility(View.GONE);
            }
            else if (chatMessageObj.message != null)
            {
                imageMessage.setVisibility(View.GONE);
                chatText.setVisibility(View.VISIBLE);
            }

        }
        else if (chatMessageObj.isImage)
        {
            // Here message is a server path appended to the base host, loaded at 100 by 100 and
            // center-cropped; for example, a message "/img/a.jpg" loads the host followed by
            // "/img/a.jpg".
            imageMessage.setVisibility(View.VISIBLE);
            chatText.setVisibility(View.GONE);
            Glide.with(imageMessage.getContext())
                    .load("https://clinicapi.example"+chatMessageObj.message)
                    .override(100, 100)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageMessage);
        }
        else if (!chatMessageObj.isImage)
        {
            imageMessage.setVisibility(View.GONE);
            chatText.setVisibility(View.VISIBLE);
        }



        
        createdDate = row.findViewById(R.id.date);
        createdDate.setText(chatMessageObj.createDate);

        // Only messages that are both left and seen get the date tinted.
        if (chatMessageObj.isSeen && chatMessageObj.left) {
            createdDate.setTextColor(Color.parseColor("#062958"));
        }

        imgView = row.findViewById(R.id.user_img);
        // Non-left rows show the logged-in user's avatar from Globals.User; a URL equal to that
        // fixed string gets the bundled profile drawable instead.
        if (!chatMessageObj.left) {
            Log.e("dev-- the image url is ======",Globals.User.getImageURL()) ;
            if (!Globals.User.getImageURL().equals("#-#noImage"))
            {
                putImage();
            }
            else
            {
                imgView.setImageResource(R.drawable.photo_profile_picture);
            }
        }
        else
        {
            // Left rows show the support picture named by supportImg, and "NoImage" gets the
            // bundled drawable; a null supportImg throws NullPointerException here.
            if (!chatMessageObj.supportImg.equals("NoImage")) {

                String imageUrl = "https://clinicapi.example/admin/data/images/supportprofile/" + chatMessageObj.supportImg;
                // thumbnail(0.5f) shows a half-size version first while the full image loads; both
                // are cached on disk.
                Glide.with(context)
                        .load(imageUrl)
                        .thumbnail(0.5f)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imgView);
            }
            else
            {
                imgView.setImageResource(R.drawable.photo_profile_picture);}
        }


        return row;
    }


    /**
     * Loads the user's picture as a 200 by 200 center-cropped bitmap into the imgView field, which
     * holds the avatar view of the row bound most recently.
     */
    public void putImage() {
        Glide.with(imgView.getContext())
                .load("https://clinicapi.example"+Globals.User.getImageURL())
                .asBitmap()
                .centerCrop()
                .override(200,200)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(imgView) {
                      @Override
                      protected void setResource(Bitmap resource) {
                          // Replaces the default bitmap assignment so the avatar is drawn as a
                          // circle; view is the ImageView given to the target.
                          RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                          drawable.setCircular(true);
                          view.setImageDrawable(drawable);
                      }
                  }
                );
    }

}
