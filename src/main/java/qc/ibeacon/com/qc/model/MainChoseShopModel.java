/*
 * Holds one shop as id, name and address strings; nothing is validated, and fields left unset stay
 * null.
 */
package qc.ibeacon.com.qc.model;

/**
 * A shop the user can switch to.
 */
public class MainChoseShopModel {

    /**
     * An id string, so comparisons with saved shop ids are plain text comparisons.
     */
    private String id;
    private String shopname;
    private String shopaddress;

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
}
