/*
 * Holds one report item with every value as a string, so scores, flags and order numbers all need
 * parsing before any arithmetic or sorting. Because it is Serializable, a whole item can travel as
 * a Serializable extra in an Intent or Bundle between screens. The five picture fields are
 * separate named slots, not a collection.
 */
package qc.ibeacon.com.qc.bean;

import java.io.Serializable;

/**
 * One scored item of a QC report (JSON keys as the server spells them).
 */
public class ReportField implements Serializable {

    /**
     * Each field name doubles as its JSON key, so in a name-based mapper such as Gson a rename
     * changes which key fills the field, and the old key's value is left null.
     */
    private String projectid;
    private String reportid;
    private String id;
    private String qcid;
    private String qc_style;
    private String qc_item_id;
    private String qc_item;
    /**
     * The name has to match its key exactly as written here, so leave it unchanged beside
     * pr_qc_item.
     */
    private String pr_qc_itme_id;
    private String pr_qc_item;
    /**
     * Both scores are text, so comparing them as strings puts "9" above "10"; parse them first,
     * and note that Integer.parseInt throws on null or empty values.
     */
    private String qc_score;
    private String score;
    /**
     * This flag is a string, so any test has to compare text rather than a boolean.
     */
    private String is_qcdata;
    /**
     * Sorting by this value as a string would put "10" before "2", so parse it first.
     */
    private String displayorder;
    private String remark;
    /**
     * There are five fixed picture slots and nothing loops over them, so a sixth picture needs its
     * own field and accessor pair.
     */
    private String pic1;
    private String pic2;
    private String pic3;
    private String pic4;
    private String pic5;

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getReportid() {
        return reportid;
    }

    public void setReportid(String reportid) {
        this.reportid = reportid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQcid() {
        return qcid;
    }

    public void setQcid(String qcid) {
        this.qcid = qcid;
    }

    public String getQc_style() {
        return qc_style;
    }

    public void setQc_style(String qc_style) {
        this.qc_style = qc_style;
    }

    public String getQc_item_id() {
        return qc_item_id;
    }

    public void setQc_item_id(String qc_item_id) {
        this.qc_item_id = qc_item_id;
    }

    public String getQc_item() {
        return qc_item;
    }

    public void setQc_item(String qc_item) {
        this.qc_item = qc_item;
    }

    public String getPr_qc_itme_id() {
        return pr_qc_itme_id;
    }

    public void setPr_qc_itme_id(String pr_qc_itme_id) {
        this.pr_qc_itme_id = pr_qc_itme_id;
    }

    public String getPr_qc_item() {
        return pr_qc_item;
    }

    public void setPr_qc_item(String pr_qc_item) {
        this.pr_qc_item = pr_qc_item;
    }

    public String getQc_score() {
        return qc_score;
    }

    public void setQc_score(String qc_score) {
        this.qc_score = qc_score;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getIs_qcdata() {
        return is_qcdata;
    }

    public void setIs_qcdata(String is_qcdata) {
        this.is_qcdata = is_qcdata;
    }

    public String getDisplayorder() {
        return displayorder;
    }

    public void setDisplayorder(String displayorder) {
        this.displayorder = displayorder;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public String getPic4() {
        return pic4;
    }

    public void setPic4(String pic4) {
        this.pic4 = pic4;
    }

    public String getPic5() {
        return pic5;
    }

    public void setPic5(String pic5) {
        this.pic5 = pic5;
    }
}
