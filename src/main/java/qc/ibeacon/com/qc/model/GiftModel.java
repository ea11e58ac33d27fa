/*
 * Holds one shop gift as five strings with plain accessors. GiftFragment fills a list of these
 * from the gift list reply.
 */
package qc.ibeacon.com.qc.model;

/**
 * A gift or material of the shop; status "0" = not yet entered.
 */
public class GiftModel {

    private String id;
    private String goodsname;
    /**
     * GiftFragment passes both counts unchanged as intent extras, so the editing screen receives
     * text, not numbers.
     */
    private String goods_in;
    private String goods_out;
    /**
     * Compared as text, so a null status matches no code.
     */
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

    public String getGoods_in() {
        return goods_in;
    }

    public void setGoods_in(String goods_in) {
        this.goods_in = goods_in;
    }

    public String getGoods_out() {
        return goods_out;
    }

    public void setGoods_out(String goods_out) {
        this.goods_out = goods_out;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
