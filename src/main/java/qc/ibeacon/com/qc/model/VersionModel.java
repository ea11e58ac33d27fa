/*
 * Plain bean holding a version string, its description text and a url, with one getter and one
 * setter per field and no checks on any value.
 */
package qc.ibeacon.com.qc.model;

/**
 * The server's latest app version.
 */
public class VersionModel {

    private String version;
    private String description;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
