package bellavia.com.tvcancaonova.objects;

import java.io.Serializable;

/**
 * One entry of a day's schedule; timestamp is the entry's date and hora in epoch milliseconds.
 */
public class Programacao implements Serializable {

    private int id;
    private String hora;
    private long timestamp;
    private String programa;
    private String descricao;
    private String link_facebook;
    private String link_site;
    private String link_google;
    private String link_twitter;
    private String link_image;
    private boolean display;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPrograma() {
        return programa;
    }

    public void setPrograma(String programa) {
        this.programa = programa;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setLink_facebook(String link_facebook) {
        this.link_facebook = link_facebook;
    }

    public void setLink_site(String link_site) {
        this.link_site = link_site;
    }

    public void setLink_google(String link_google) {
        this.link_google = link_google;
    }

    public void setLink_twitter(String link_twitter) {
        this.link_twitter = link_twitter;
    }

    public String getLink_image() {
        return link_image;
    }

    public void setLink_image(String link_image) {
        this.link_image = link_image;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }
}
