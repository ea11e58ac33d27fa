/*
 * Holds one message row as three strings with plain accessors.
 */
package qc.ibeacon.com.qc.model;

/**
 * A message row.
 */
public class MyMessageModel {

    /**
     * NoReadMsgFragment sends this on as readid when the row is tapped.
     */
    private String id;
    private String newstitle;
    private String newstime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNewstitle() {
        return newstitle;
    }

    public void setNewstitle(String newstitle) {
        this.newstitle = newstitle;
    }

    public String getNewstime() {
        return newstime;
    }

    public void setNewstime(String newstime) {
        this.newstime = newstime;
    }
}
