package bellavia.com.tvcancaonova.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a program cell in a catalogue row.
 */
public class ProgramasHolder {

    private final Context context;
    private TextView text2;
    private ImageView img;

    public ProgramasHolder(Context context) {
        this.context = context;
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
}
