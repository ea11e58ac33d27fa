/*
 * Holds one message's time, title and body as strings; nothing here formats or checks them.
 */
package qc.ibeacon.com.qc.model;

/**
 * The body of one message.
 */
public class ReadMessageModel {

    /**
     * The field names serve as the reply keys in a name-based mapper, so keep them spelled as they
     * are.
     */
    private String newstime;
    private String newstitle;
    private String news;

    public String getNewstime() {
        return newstime;
    }

    public void setNewstime(String newstime) {
        this.newstime = newstime;
    }

    public String getNewstitle() {
        return newstitle;
    }

    public void setNewstitle(String newstitle) {
        this.newstitle = newstitle;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
