package bellavia.com.tvcancaonova.objects;

/**
 * A row of the navigation drawer.
 */
public class ItemMenu {

    private final String title;
    private final String subTitle;
    private final int icon;

    public ItemMenu(String title, String subTitle, int icon) {
        this.title = title;
        this.subTitle = subTitle;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getIcon() {
        return icon;
    }
}
