/*
 * Holds one news item's id, image URL, description, name and title, which the constructor sets and
 * which are only read back through getters. createTipsList builds these objects from a JSON array,
 * prefixing each ImageUrl with a fixed image base path, and implementing Serializable lets
 * instances be written out as objects.
 */
package com.obsaro.clinic.apollo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//***********************************
//this class hold each tip information
//***********************************

public class Tip implements Serializable
{

    /**
     * An empty array gives an empty list. If any element is not an object or lacks one of ID,
     * ImageUrl, Text, Name or Title, a JSONException is thrown and no partial list is returned.
     */
    public static ArrayList<Tip> createTipsList(JSONArray tipsObj) throws JSONException
    {
        //save the response in the arraylist tip
        ArrayList<Tip> tip = new ArrayList<Tip>();

        for (int i = 0; i < tipsObj.length(); i++)
        {
            JSONObject tipsjson = tipsObj.getJSONObject(i);
            // The arguments follow the constructor order: Text becomes the description and Name
            // comes before Title. An ImageUrl of "a.jpg" becomes the base path followed by
            // "a.jpg".
            tip.add(new Tip(tipsjson.getString("ID"),
                    "https://api.salon.example/admin/data/images/news/"+ tipsjson.getString("ImageUrl"),
                    tipsjson.getString("Text"),tipsjson.getString("Name"),tipsjson.getString("Title")));
        }
        return tip;
    }

    //everytime create a tip instance from news
    public Tip(String id, String imgPath, String description,String name,String title)
    {
        this.id = id;
        this.imgPath = imgPath;
        this.description = description;
        this.name = name;
        this.title = title;
    }

    //private members
    private String id;
    private String imgPath;
    private String description;
    private String title;
    private String name;

    public String getId()
    {
        return id;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

}
