package pojo;

/**
 * A comment on a video; id -1 and pending true mark one not yet stored by the server.
 */
public class ModelComment {
    public int id;
    public int userId;
    public String userName;
    public String userImage;
    public String text;
    public String createdAt;
    public boolean pending;
}
