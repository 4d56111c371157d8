/*
 * Holds the signed-in user's profile as public fields with getters and setters, including the
 * picture as a Bitmap and the points as text. Callers share one instance through Globals.User and
 * fill it field by field as each task answers.
 */
package com.obsaro.clinic.apollo;

import android.graphics.Bitmap;

//***********************************
//this class hold the signed in user information
//***********************************

public class User
{
    /**
     * Every field is public, so code can bypass the setters, and nothing here checks or converts a
     * value. String fields start as null, authenticated as false and rewardLevel as 0.
     */
    public String id;
    public String fullName;
    public String dob;
    public String email;
    public String mobile;
    /**
     * authenticated, rewardLevel, profilePicture and the country, language and state IDs have only
     * setters here, so they are read through the public fields.
     */
    public boolean authenticated;
    public int rewardLevel;
    // a path on the API host, or "#-#noImage" when the user has no picture
    public String imageURL;
    public Bitmap profilePicture;
    public String externalID;
    public String countryID;
    public String countryName;
    public String languageID;
    public String languageName;
    public String stateID;
    public String stateName;
    // set by MyPoints, shown as text by Points.setPoints
    public String currentPoints;
    /**
     * Both points stay as the server's text, for example "120", and are never parsed into numbers
     * here.
     */
    public String accumulatedPoints;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public void setRewardLevel(int rewardLevel) {
        this.rewardLevel = rewardLevel;
    }

    public String getImageURL() {
        return imageURL;
    }

    /**
     * A new User has a null imageURL, so callers that create one set the "#-#noImage" value
     * themselves before anything reads it.
     */
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setProfilePicture(Bitmap profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getExternalID() {
        return externalID;
    }

    public void setExternalID(String externalID) {
        this.externalID = externalID;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLanguageID(String languageID) {
        this.languageID = languageID;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setStateID(String stateID) {
        this.stateID = stateID;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCurrentPoints() {
        return currentPoints;
    }

    public void setCurrentPoints(String currentPoints) {
        this.currentPoints = currentPoints;
    }

    public String getAccumulatedPoints() {
        return accumulatedPoints;
    }

    public void setAccumulatedPoints(String accumulatedPoints) {
        this.accumulatedPoints = accumulatedPoints;
    }
}
