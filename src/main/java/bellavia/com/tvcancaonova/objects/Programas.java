package bellavia.com.tvcancaonova.objects;

import java.io.Serializable;

/**
 * A program as listed in the catalogue: enough to show its thumbnail and fetch its page by id.
 */
public class Programas implements Serializable {

    private int id;
    private String programa;
    private String image;
    private boolean display;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPrograma() {
        return programa;
    }

    public void setPrograma(String programa) {
        this.programa = programa;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }
}
