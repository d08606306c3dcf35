/*
 * Immutable: five strings set once in the constructor and returned unchanged by the getters, with
 * nothing parsed or checked, so price and size stay text.
 */
package zennotec.launcher.jarvis.diyfragments;

/**
 * One wallpaper of the server's list: its file path, category, thumbnail path, price ("free" or
 * a price) and size.
 */
public class WallListSingle {
    private final String wall_path;
    private final String wall_category;
    private final String wall_thum;
    private final String wall_price;
    private final String wall_size;

    /**
     * Arguments follow field order; since all are strings, a swapped pair would not be caught.
     */
    public WallListSingle(String wall_path, String wall_category, String wall_thum, String wall_price, String wall_size) {
        this.wall_path = wall_path;
        this.wall_category = wall_category;
        this.wall_thum = wall_thum;
        this.wall_price = wall_price;
        this.wall_size = wall_size;
    }

    public String getWall_path() {
        return wall_path;
    }

    public String getWall_category() {
        return wall_category;
    }

    public String getWall_thum() {
        return wall_thum;
    }

    public String getWall_price() {
        return wall_price;
    }

    public String getWall_size() {
        return wall_size;
    }
}
