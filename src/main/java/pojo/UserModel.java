package pojo;

import java.io.Serializable;

/**
 * A user as stored after login or as listed by the server; key is the auth token sent with
 * requests.
 */
public class UserModel implements Serializable {
    public int id;
    public String name;
    public String image;
    public String key;
    public int status;
}
