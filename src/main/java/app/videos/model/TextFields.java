package app.videos.model;

/**
 * Six independent text slots, each null until assigned.
 */
public class TextFields {
    public String firstText;
    public String secondText;
    public String thirdText;
    public String fourthText;
    public String fifthText;
    public String sixthText;
}
