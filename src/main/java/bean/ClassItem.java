package bean;

/**
 * One wallpaper category: its name and the image shown for it.
 */
public class ClassItem {
    public String name;
    public int imageRes;

    public ClassItem(String name, int imageRes) {
        this.name = name;
        this.imageRes = imageRes;
    }

    public String getName() {
        return name;
    }
}
