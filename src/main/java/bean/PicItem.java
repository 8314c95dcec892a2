package bean;

/**
 * One picture of a list: its number and its URL.
 */
public class PicItem {
    public String id;
    public String url;

    public PicItem(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
