/*
 * Holds one day's schedule entry with a single slot as five strings: id, display order,
 * description and from/to times. Values are stored as given, and each field stays null until set.
 */
package qc.ibeacon.com.qc.model;

public class SaturdayWeekModel {

    private String id;
    private String orderdisplay;
    private String status_desc1;
    private String timefrom1;
    private String timeto1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderdisplay() {
        return orderdisplay;
    }

    public void setOrderdisplay(String orderdisplay) {
        this.orderdisplay = orderdisplay;
    }

    public String getStatus_desc1() {
        return status_desc1;
    }

    public void setStatus_desc1(String status_desc1) {
        this.status_desc1 = status_desc1;
    }

    public String getTimefrom1() {
        return timefrom1;
    }

    public void setTimefrom1(String timefrom1) {
        this.timefrom1 = timefrom1;
    }

    public String getTimeto1() {
        return timeto1;
    }

    public void setTimeto1(String timeto1) {
        this.timeto1 = timeto1;
    }
}
