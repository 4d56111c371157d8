/*
 * Data holder for one chat message, with two constructors that differ only in their last argument:
 * one takes a local Bitmap and sets isImage to null, the other takes the isImage flag and sets
 * imgChat to null, which is how ChatArrayAdapter tells the two kinds apart.
 */
package com.obsaro.clinic.apollo;

import android.graphics.Bitmap;

public class ChatMessage {
    public String ID;
    public boolean left;
    public boolean isSeen;
    public String message;
    public Bitmap imgChat;
    public Boolean isImage; // if this filed is null this mean that it is bitmap image not URL.
    public String createDate;
    public String supportImg;
    public Bitmap supportPicture;



    /**
     * isSeen is unboxed on assignment, so a null argument throws NullPointerException.
     */
    public ChatMessage(boolean left, String message,String createDate,Boolean isSeen,String ID,String supportImg,Bitmap imgChat) {
        this.ID=ID;
        this.left = left;
        this.isSeen = isSeen;
        this.message = message;
        this.createDate = createDate;
        this.supportImg =supportImg;
        this.imgChat = imgChat;
        this.isImage = null;

    }

    public ChatMessage(boolean left, String message,String createDate,Boolean isSeen,String ID,String supportImg,Boolean isImage) {
        this.ID=ID;
        this.left = left;
        this.isSeen = isSeen;
        this.message = message;
        this.createDate = createDate;
        this.supportImg =supportImg;
        this.isImage =isImage;
        this.imgChat = null;
    }





}
