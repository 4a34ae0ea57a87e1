/*
 * Plain holder of six public strings, all null until assigned.
 */
package app.videos.model;

public class TextFields {
    public String title;
    public String description;
    public String price;
    public String callToAction;
    public String clickUrl;
    public String imageUrl;
}
