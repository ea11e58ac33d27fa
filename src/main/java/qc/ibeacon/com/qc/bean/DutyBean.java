package qc.ibeacon.com.qc.bean;

/**
 * One entry of the punch time line. type: 0 on-duty placeholder, 1 on duty, 2 off duty, 3 rest,
 * 5 off-duty placeholder.
 */
public class DutyBean {

    private String text;
    private String time;
    private int type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
