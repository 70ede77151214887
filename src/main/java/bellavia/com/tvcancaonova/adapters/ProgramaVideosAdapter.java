/*
 * Turns a Programa's video list into grid cells: each cell shows the video title and thumbnail,
 * stores the YouTube id as the image's tag and, on a tap, passes that id to the
 * ProgramasVideoListener. The item count comes straight from programa.getVideos(), so the program
 * must carry a non-null list while the adapter is attached. getItem and getItemId return null and
 * 0, so callers rely on positions and the click callback rather than on item lookups.
 */
package bellavia.com.tvcancaonova.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.objects.Programa;
import bellavia.com.tvcancaonova.util.DownloadImageTask;
import bellavia.com.tvcancaonova.util.ProgramaHolder;

public class ProgramaVideosAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    private final Programa programa;

    private Context context;

    private ProgramasVideoListener programasListener;

    public void setProgramasListener(ProgramasVideoListener programasListener) {
        this.programasListener = programasListener;
    }

    public ProgramaVideosAdapter(Context context, Programa p) {
        mInflater = LayoutInflater.from(context);
        this.programa = p;
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return programa.getVideos().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for each position, so no recycled view needs resetting; the
        // cell uses programa_item_view, the same layout as the program cards.
        View view = mInflater.inflate(R.layout.programa_item_view, null);


        ProgramaHolder holder = configVideosHolder(view);


        view.setTag(holder);
        setVideosToCell(holder,programa,position);



        return view;
    }

    private void setVideosToCell(ProgramaHolder holder, Programa programa, int position) {
        // The tag holds the YouTube id, which goToVideo reads back as the id it sends to the
        // listener.
        holder.getImgVideo().setTag(programa.getVideos().get(position).getYoutubeId());
        holder.getTxtVideo().setText(programa.getVideos().get(position).getTitle());

        // An empty image URL skips the background download.
        if(programa.getVideos().get(position).getImage().length() > 0)
            new DownloadImageTask(holder.getImgVideo()).execute(programa.getVideos().get(position).getImage());



        holder.getImgVideo().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToVideo(view);
            }
        });



    }

    private void goToVideo(View view) {
        // With no listener set, taps do nothing.
        if(programasListener != null)
            programasListener.onImageClickListener(view.getTag().toString());
    }

    private ProgramaHolder configVideosHolder(View view) {

        ProgramaHolder holder = new ProgramaHolder(mInflater.getContext());
        holder.setTxtVideo((TextView) view.findViewById(R.id.texto));
        holder.setImgVideo((ImageView) view.findViewById(R.id.thumb));
        return holder;
    }


    /**
     * ProgramaActivity implements this and opens VideoActivity with the id it receives.
     */
    public interface ProgramasVideoListener {
        void onImageClickListener(String videoId);
    }
}
