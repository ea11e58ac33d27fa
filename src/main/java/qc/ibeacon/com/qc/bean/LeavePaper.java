/*
 * Carries one leave request as four strings with plain accessors, parsing or checking none of
 * them.
 */
package qc.ibeacon.com.qc.bean;

/**
 * A leave request; status "0" pending, "1" approved, "2" rejected.
 */
public class LeavePaper {

    private String id;
    private String leavetitle;
    private String leavetime;
    /**
     * Compared as text, so the codes must be matched as strings such as "1", and a null status
     * matches none of them.
     */
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLeavetitle() {
        return leavetitle;
    }

    public void setLeavetitle(String leavetitle) {
        this.leavetitle = leavetitle;
    }

    public String getLeavetime() {
        return leavetime;
    }

    public void setLeavetime(String leavetime) {
        this.leavetime = leavetime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
