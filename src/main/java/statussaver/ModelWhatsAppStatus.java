package statussaver;

import java.io.Serializable;

/**
 * One WhatsApp status file. type 101 image, 102 video; mediaType 1 is a pageable item and
 * position its index among those. Equal when the paths are equal.
 */
public class ModelWhatsAppStatus implements Serializable {
    public int type;
    public String path;
    public int mediaType;
    public int position;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ModelWhatsAppStatus))
            return false;
        String other = ((ModelWhatsAppStatus) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
