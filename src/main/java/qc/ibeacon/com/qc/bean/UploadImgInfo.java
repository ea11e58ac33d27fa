/*
 * Holds one picture entry as five strings, giving the file type both as a name and as an id. No
 * value is parsed or checked here.
 */
package qc.ibeacon.com.qc.bean;

/**
 * A project picture as listed by the server.
 */
public class UploadImgInfo {

    /**
     * When a name-based mapper fills this object, the field names act as the JSON keys, so
     * filelocation and img_thumb must keep their exact spelling.
     */
    private String filelocation;
    private String filetype;
    private String id;
    private String filetypeid;
    private String img_thumb;

    public String getFilelocation() {
        return filelocation;
    }

    public void setFilelocation(String filelocation) {
        this.filelocation = filelocation;
    }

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

    public String getFiletypeid() {
        return filetypeid;
    }

    public void setFiletypeid(String filetypeid) {
        this.filetypeid = filetypeid;
    }

    public String getImg_thumb() {
        return img_thumb;
    }

    public void setImg_thumb(String img_thumb) {
        this.img_thumb = img_thumb;
    }
}
