package pojo;

/**
 * A language or a category: its server id and display name.
 */
public class ModelLanguageAndCategory {
    public int id;
    public String name;
}
