package qc.ibeacon.com.qc.bean;

/**
 * A picture of the device gallery and whether it is picked.
 */
public class PreAllImgAndSelect {

    private String fileLocation;
    private boolean select;

    public String getFileLocation() {
        return fileLocation;
    }

    public void setFileLocation(String fileLocation) {
        this.fileLocation = fileLocation;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
