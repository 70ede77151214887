package bellavia.com.tvcancaonova.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a program cell in a whole category's grid.
 */
public class CategoriaProgramasHolder {

    private final Context context;
    private TextView text;
    private ImageView img;

    public CategoriaProgramasHolder(Context context) {
        this.context = context;
    }

    public TextView getText() {
        return text;
    }

    public void setText(TextView text) {
        this.text = text;
    }

    public ImageView getImg() {
        return img;
    }

    public void setImg(ImageView img) {
        this.img = img;
    }
}
