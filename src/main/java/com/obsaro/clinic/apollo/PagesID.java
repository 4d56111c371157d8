/*
 * Holds, as text, the page ids that are sent along with each page's translation keywords, and
 * checks whether a given page id occurs in a Translations JSON text.
 */
package com.obsaro.clinic.apollo;

//every attribute in this class is the id of a page on the translation server, it is sent with the keywords of that page
public class PagesID {
    /**
     * Each value must match a page "ID" of the Translations answer as text.
     */
    public static String display_activity_id = "11";
    public static String profile_login_id = "12";
    public static String signUp_profile_activity_id = "13";
    public static String profile_activity_id = "14";
    public static String edit_profile_activity_id = "15";
    public static String my_points_activity_id = "16";
    public static String my_appointment_activity_id = "17";
    public static String appointment_activity_id = "18";
    public static String confirm_appointment_activity_id = "19";
    public static String tips_activity_id = "20";
    public static String hairStyle_activity_id = "21";
    public static String maps_activity_id = "22";
    public static String contact_popup_activity_id = "23";
    public static String referFriend_activity_id = "24";

    /** Whether the pages' JSON text holds a page with exactly this ID, not one whose ID only starts with it. */
    public static boolean listed(String pagesJson, String id) {
        // The id goes into the pattern unescaped, so it must be plain digits. The \b stops a
        // prefix match: on the text "ID":14 the id 1 fails because another digit follows, while 14
        // passes. A space after the colon or a quoted id never matches.
        return pagesJson.matches("(?s).*\"ID\":" + id + "\\b.*");
    }

}
