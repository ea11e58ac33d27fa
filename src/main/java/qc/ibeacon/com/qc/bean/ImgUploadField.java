package qc.ibeacon.com.qc.bean;

import java.io.Serializable;

/**
 * One picture slot of a report item. "0" in url or relativeURL means empty; url is a local path,
 * relativeURL a server path.
 */
public class ImgUploadField implements Serializable {

    private String url = "0";
    private String relativeURL = "0";
    private boolean isNative = true;
    private String imgName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRelativeURL() {
        return relativeURL;
    }

    public void setRelativeURL(String relativeURL) {
        this.relativeURL = relativeURL;
    }

    public boolean isNative() {
        return isNative;
    }

    public void setNative(boolean isNative) {
        this.isNative = isNative;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }
}
