/*
 * Holds one news entry with names and descriptions in two languages, image and link slots, and
 * publishing data, all as text.
 */
package com.evvino.Model;

import java.io.Serializable;

public class NewsModel implements Serializable {
    public String ItemCount;

    public String Id = "";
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

    public NewsModel() {
    }

    /**
     * Sets eight fields; Img2, Img3, File_Download, LinkURL and published keep their "" defaults,
     * and ItemCount stays null.
     */
    public NewsModel(String Id, String Name, String NameA, String Description, String DescriptionA,
                     String Img1, String published_Date, String Sort)
    {
        super();
        this.Id = Id;
        this.Name = Name;
        this.NameA = NameA;
        this.Description = Description;
        this.DescriptionA = DescriptionA;
        this.Img1 = Img1;
        this.published_Date = published_Date;
        this.Sort = Sort;
    }
}
