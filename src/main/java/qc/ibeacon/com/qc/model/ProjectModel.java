/*
 * Holds one project as three strings with plain accessors.
 */
package qc.ibeacon.com.qc.model;

/**
 * A project the user belongs to.
 */
public class ProjectModel {

    /**
     * Kept as text, so it can be saved and compared as a string without conversion.
     */
    private String id;
    private String projectname;
    private String systemcode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getSystemcode() {
        return systemcode;
    }

    public void setSystemcode(String systemcode) {
        this.systemcode = systemcode;
    }
}
