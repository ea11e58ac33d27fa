package qc.ibeacon.com.qc.bean;

/**
 * A picture type of the project: its name and id.
 */
public class ImgType {

    private String filetype;
    private String id;

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
