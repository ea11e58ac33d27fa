/*
 * Holds one day's schedule entry as eight strings with getters and setters: an id, a display order
 * and two slots, each with a description and from/to times. Values are stored as given, without
 * parsing.
 */
package qc.ibeacon.com.qc.model;

/**
 * Only the default constructor exists, so every field, including the whole second slot, is null
 * until its setter is called.
 */
public class MondayWeekModel {

    private String id;
    private String orderdisplay;
    private String status_desc1;
    private String timefrom1;
    private String timeto1;
    private String status_desc2;
    private String timefrom2;
    private String timeto2;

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

    public String getStatus_desc2() {
        return status_desc2;
    }

    public void setStatus_desc2(String status_desc2) {
        this.status_desc2 = status_desc2;
    }

    public String getTimefrom2() {
        return timefrom2;
    }

    public void setTimefrom2(String timefrom2) {
        this.timefrom2 = timefrom2;
    }

    public String getTimeto2() {
        return timeto2;
    }

    public void setTimeto2(String timeto2) {
        this.timeto2 = timeto2;
    }
}
