package bellavia.com.tvcancaonova.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a schedule row, kept as the row's tag, and the entry the row shows.
 */
public class ProgramacaoHolder {

    private TextView text;
    private TextView text2;
    private ImageView img;
    private ImageView imgAgendamento;
    private Object tag;

    public ProgramacaoHolder(Context context) {
    }

    public TextView getText() {
        return text;
    }

    public void setText(TextView text) {
        this.text = text;
    }

    public TextView getText2() {
        return text2;
    }

    public void setText2(TextView text2) {
        this.text2 = text2;
    }

    public ImageView getImg() {
        return img;
    }

    public void setImg(ImageView img) {
        this.img = img;
    }

    public ImageView getImgAgendamento() {
        return imgAgendamento;
    }

    public void setImgAgendamento(ImageView imgAgendamento) {
        this.imgAgendamento = imgAgendamento;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
