/*
 * Maps one row of the ibeacon_info table through xUtils annotations, with every value other than
 * the id held as a text column. The column names come from the @Column name attributes, not from
 * the field or accessor names, so renaming a field keeps its column while editing a name attribute
 * points the field at another column. The accessors are plain and check nothing.
 */
package qc.ibeacon.com.qc.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A bound beacon and, once stored, one enter/leave record waiting to be sent. Every save inserts
 * a new row; "count" is its generated id.
 */
@Table(name = "ibeacon_info")
public class IbeanconInfo {

    /**
     * No setter exists, so this value is filled only by xUtils when it reads rows back; a newly
     * built object holds 0 until then.
     */
    @Column(name = "count", isId = true, autoGen = true)
    private int count;
    /**
     * Like every column here, this one is stored as given, null included, because the class
     * enforces no format or length.
     */
    @Column(name = "uuid")
    private String uuid;
    @Column(name = "major")
    private String major;
    @Column(name = "minor")
    private String minor;
    @Column(name = "ibeaconname")
    private String ibeaconname;
    @Column(name = "projectid")
    private String projectid;
    @Column(name = "shopid")
    private String shopid;
    @Column(name = "userid")
    private String userid;
    @Column(name = "username")
    private String username;
    /**
     * Kept as text, so callers compare against string codes, and a null status equals none of
     * them.
     */
    @Column(name = "status")
    private String status;
    @Column(name = "txpower")
    private String txpower;
    /**
     * Signal values are stored as strings, so any numeric use needs parsing, and parsing fails on
     * null or empty text.
     */
    @Column(name = "rssi")
    private String rssi;
    @Column(name = "time")
    private String time;

    /**
     * This is the only field that is read-only from Java.
     */
    public int getCount() {
        return count;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMinor() {
        return minor;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getIbeaconname() {
        return ibeaconname;
    }

    public void setIbeaconname(String ibeaconname) {
        this.ibeaconname = ibeaconname;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTxpower() {
        return txpower;
    }

    public void setTxpower(String txpower) {
        this.txpower = txpower;
    }

    public String getRssi() {
        return rssi;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
