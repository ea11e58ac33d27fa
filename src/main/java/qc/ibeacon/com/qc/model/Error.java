/*
 * Holds the two-field reply as strings, so callers compare error against text codes.
 */
package qc.ibeacon.com.qc.model;

/**
 * The plain {error, msg} reply.
 */
public class Error {

    private String error;
    private String msg;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
