/*
 * Holds one shop commodity as four strings. CommodityFragment fills a list of these through Gson
 * from its sales list reply.
 */
package qc.ibeacon.com.qc.model;

/**
 * A commodity of the shop; status "0" = not ticked.
 */
public class SalesModel {

    private String id;
    private String goodsname;
    /**
     * Text, so totals need parsing before arithmetic, and parsing fails on null or empty values.
     */
    private String totalprice;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
