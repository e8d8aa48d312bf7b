/*
 * Serializable advertisement record whose text fields default to empty strings, plus getters that
 * shorten names and descriptions for display.
 */
package com.evvino.Model;

import java.io.Serializable;

public class AdvertiseModel implements Serializable {
    public String Id = "0";
    public String ItemCount;
    public String Name = "";
    public String NameA = "";
    public String Description = "";
    public String DescriptionA = "";
    public String Img1 = "";
    public String Img2 = "";
    public String Img3 = "";
    public String File_Download = "";
    public String LinkURL = "";
    public String published = "";
    public String published_Date = "";
    public String Sort = "";

    // CONSTRUCTION METHOD
    public AdvertiseModel() {
    }

    // CONSTRUCTION METHOD
    public AdvertiseModel(String Id,String Name,String NameA,String Description,String DescriptionA
            ,String Img1,String published_Date,String Sort
    ) {

        // Sets only the fields shown here. Img2, Img3, File_Download, LinkURL and published keep
        // their empty defaults, and ItemCount stays null.
        this.Id = Id ;
        this.Name =Name ;
        this.NameA = NameA;
        this.Description = Description;
        this.DescriptionA = DescriptionA;
        this.Img1 = Img1;
        this.published_Date = published_Date;
        this.Sort = Sort;

    }

    /**
     * Names longer than 35 characters become their first 34 characters plus two spaces and three
     * dots. A 40-character name yields 39 characters, while one of exactly 35 comes back
     * unchanged. A null Name throws NullPointerException.
     */
    public String getShortName() {
        String str="";
        if (Name.length() > 35) {
            str=Name.substring(0,34)+"  ...";
        }
        else
        {
            return Name;
        }
        return str;
    }
    public String getShortNameA() {
        String str="";
        if (NameA.length() > 35) {
            str=NameA.substring(0,34)+"  ...";
        }
        else
        {
            return NameA;
        }
        return str;
    }

    /**
     * Same rule with a 130-character limit: longer text keeps its first 129 characters plus two
     * spaces and three dots.
     */
    public String getShortDescription() {
        String str="";
        if (Description.length() > 130) {
            str=Description.substring(0,129)+"  ...";
        }
        else
        {
            return Description;
        }
        return str;
    }
    public String getShortDescriptionA() {
        String str="";
        if (DescriptionA.length() > 130) {
            str=DescriptionA.substring(0,129)+"  ...";
        }
        else
        {
            return DescriptionA;
        }
        return str;
    }
}
