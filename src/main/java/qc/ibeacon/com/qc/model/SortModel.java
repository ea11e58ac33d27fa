/*
 * Plain bean for one shop row: its id, name, address and project id, plus a pinyin string used as
 * a sort key.
 */
package qc.ibeacon.com.qc.model;

/**
 * A shop of the QC shop list; pinyin is filled in locally for sorting.
 */
public class SortModel {

    private String id;
    private String shopname;
    private String shopaddress;
    private String projectid;
    /**
     * Stays null until setPinyin is called; nothing in this class derives it from shopname.
     */
    private String pinyin;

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

    public String getShopaddress() {
        return shopaddress;
    }

    public void setShopaddress(String shopaddress) {
        this.shopaddress = shopaddress;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
