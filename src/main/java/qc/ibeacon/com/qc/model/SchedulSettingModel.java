/*
 * Holds one shift type as five strings with plain accessors.
 */
package qc.ibeacon.com.qc.model;

/**
 * A shift type with its times (HH:mm).
 */
public class SchedulSettingModel {

    private String id;
    private String status;
    private String status_desc;
    /**
     * Zero-padded HH:mm strings compare correctly as text, so "08:30" sorts before "17:00". A
     * shift that crosses midnight, such as 22:00 to 06:00, has timeto below timefrom, so compare
     * the two with care.
     */
    private String timefrom;
    private String timeto;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }

    public String getTimefrom() {
        return timefrom;
    }

    public void setTimefrom(String timefrom) {
        this.timefrom = timefrom;
    }

    public String getTimeto() {
        return timeto;
    }

    public void setTimeto(String timeto) {
        this.timeto = timeto;
    }
}
