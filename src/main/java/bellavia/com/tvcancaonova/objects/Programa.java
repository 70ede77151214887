package bellavia.com.tvcancaonova.objects;

import java.util.List;

/**
 * A program's page: its texts, image and videos; videos stays null when the answer had none.
 */
public class Programa {

    private String title;
    private int id;
    private String descricao;
    private String img;
    private boolean display;
    private List<Videos> videos;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public List<Videos> getVideos() {
        return videos;
    }

    public void setVideos(List<Videos> videos) {
        this.videos = videos;
    }
}
