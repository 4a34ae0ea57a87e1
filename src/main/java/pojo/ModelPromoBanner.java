package pojo;

/**
 * The house promo banner from the app config; backgroundColor comes without '#'.
 */
public class ModelPromoBanner {
    public String imageUrl;
    public String title;
    public String description;
    public String storeLink;
    public String backgroundColor;
}
