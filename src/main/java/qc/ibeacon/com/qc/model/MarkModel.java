/*
 * Holds one report row with every value as text, including the score.
 */
package qc.ibeacon.com.qc.model;

/**
 * A QC report row.
 */
public class MarkModel {

    private String id;
    private String shopname;
    private String address;
    private String projectid;
    /**
     * The date format is not checked here, so any string is kept as given.
     */
    private String qc_date;
    /**
     * Text, so sorting rows by it as strings puts "9" after "10"; parse it before ordering or
     * summing.
     */
    private String qc_score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getQc_date() {
        return qc_date;
    }

    public void setQc_date(String qc_date) {
        this.qc_date = qc_date;
    }

    public String getQc_score() {
        return qc_score;
    }

    public void setQc_score(String qc_score) {
        this.qc_score = qc_score;
    }
}
