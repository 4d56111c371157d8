package com.obsaro.clinic.apollo;

//every attribute in this class is a keyword in the screen, it is used to translate the items
public class Keywords {
    /**
     * Each value must match the menu text in the layout exactly, because getTranslation compares
     * with case-sensitive equals.
     */
    public static String my_profile = "My Profile";
    public static String take_appointment = "Take an Appointment";
    public static String news = "News";
    public static String contact = "Contact";
    public static String live_chat = "Live Chat";
    public static String hair_styles = "Hair Styles";
    public static String home = "Home";
    public static String refer_friend = "Refer a Friend";


}
