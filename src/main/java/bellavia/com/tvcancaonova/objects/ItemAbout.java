package bellavia.com.tvcancaonova.objects;

/**
 * A row of the Sobre list; subTitle may be null, activeSwitch marks a switch row.
 */
public class ItemAbout {

    private final String title;
    private final String subTitle;
    private final Boolean activeSwitch;

    public ItemAbout(String title, String subTitle, Boolean activeSwitch) {
        this.title = title;
        this.subTitle = subTitle;
        this.activeSwitch = activeSwitch;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Boolean getActiveSwitch() {
        return activeSwitch;
    }
}
