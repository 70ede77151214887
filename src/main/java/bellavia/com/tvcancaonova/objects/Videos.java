package bellavia.com.tvcancaonova.objects;

/**
 * A video of a program; youtube holds the YouTube video id.
 */
public class Videos {

    private final int id;
    private final String title;
    private final String image;
    private final String youtube;

    public Videos(int id, String title, String image, String youtube) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.youtube = youtube;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getYoutubeId() {
        return youtube;
    }
}
