/*
 * Turns a JSON array of hair styles from the server into Serializable HairStyle objects. Each
 * object holds an id, a full image URL, a description and a title, which are set once in the
 * constructor and only read afterwards.
 */
package com.obsaro.clinic.apollo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//***********************************
//this class hold each hair style information
//***********************************

public class HairStyle implements Serializable
{

    /**
     * Builds one HairStyle per array element. Every element must be an object with ID, ImageUrl,
     * Title and Text, otherwise the first bad one throws and no list is returned.
     */
    public static ArrayList<HairStyle> createHairStyleList(JSONArray hairStylesObj) throws JSONException
    {
        //save the response in the arraylist hairStyle
        ArrayList<HairStyle> hairStyle = new ArrayList<HairStyle>();

        // An empty array gives an empty list, not null.
        for (int i = 0; i < hairStylesObj.length(); i++)
        {
            // getString also accepts a number and returns its text, so an ID of 7 is stored as
            // "7".
            JSONObject hairStylejson = hairStylesObj.getJSONObject(i);
            // ImageUrl is appended to the hair style image folder path; Text becomes the description.
            hairStyle.add(new HairStyle(hairStylejson.getString("ID"),
                    "http://api.hairstyles.example/admin/data/images/hairstyles/"+ hairStylejson.getString("ImageUrl"),
                    hairStylejson.getString("Text"),hairStylejson.getString("Title")));
        }
        return hairStyle;
    }

    //everytime create a hair style instance from the response
    public HairStyle(String id, String imagePath, String description, String title)
    {
        // The parameter order is id, imagePath, description, title, so createHairStyleList passes
        // Text third and Title fourth to fill description and title.
        this.id = id;
        this.imagePath = imagePath;
        this.description = description;
        this.title = title;
    }

    //private members
    private String id;
    private String imagePath;
    private String description;
    private String title;

    public String getId()
    {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

}
