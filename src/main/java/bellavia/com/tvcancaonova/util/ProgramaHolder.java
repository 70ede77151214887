package bellavia.com.tvcancaonova.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a video cell on a program's page.
 */
public class ProgramaHolder {

    private TextView txtVideo;
    private ImageView imgVideo;

    public ProgramaHolder(Context context) {
    }

    public TextView getTxtVideo() {
        return txtVideo;
    }

    public void setTxtVideo(TextView txtVideo) {
        this.txtVideo = txtVideo;
    }

    public ImageView getImgVideo() {
        return imgVideo;
    }

    public void setImgVideo(ImageView imgVideo) {
        this.imgVideo = imgVideo;
    }
}
