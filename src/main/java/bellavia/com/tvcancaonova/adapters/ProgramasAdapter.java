/*
 * Binds a list of Programas to cells that show the program name and a thumbnail. A new cell gets a
 * ProgramasHolder from configHolder, kept in the view's tag. Each bind then fills the content with
 * setContentToCell and attaches the click handler with setMethodsCell. A thumbnail tap reads the
 * item from the image's tag and hands it to ProgramasListener. The listener is checked when the
 * tap happens, so it can be set after the adapter is attached.
 */
package bellavia.com.tvcancaonova.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.objects.Programas;
import bellavia.com.tvcancaonova.util.DownloadImageTask;
import bellavia.com.tvcancaonova.util.ProgramasHolder;

import java.util.ArrayList;

public class ProgramasAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private ArrayList<Programas> listContent;
    private ProgramasListener  programasListener;

    public ProgramasAdapter(Context context, ArrayList<Programas> listContent) {
        mInflater = LayoutInflater.from(context);
        this.listContent = listContent;
    }

    @Override
    public int getCount() {
        return listContent.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Suppresses the lint warning about inflating views inside getView.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProgramasHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.programa_item_view, null);
            // The views are looked up once here; recycled cells reuse the holder from their tag.
            holder = configHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProgramasHolder) convertView.getTag();
        }

        setContentToCell(holder, listContent, position);
        setMethodsCell(holder);
        return convertView;
    }

    /**
     * An empty image string skips the download and shows the default thumbnail, also on a
     * recycled cell.
     */
    private void setContentToCell(ProgramasHolder holder, ArrayList<Programas> listContent, int position) {
        holder.getText2().setText(listContent.get(position).getPrograma());
        // The tag has to be set on each bind because the click handler takes the item from it.
        holder.getImg().setTag(listContent.get(position));
        if (listContent.get(position).getImage().length() > 0) {
            new DownloadImageTask(holder.getImg()).execute(listContent.get(position).getImage());
        } else {
            holder.getImg().setImageResource(R.drawable.thumb_placeholder);
        }
    }

    /**
     * Wraps the text view and the image view of a freshly inflated cell.
     */
    private ProgramasHolder configHolder(View convertView) {
        ProgramasHolder holder = new ProgramasHolder(mInflater.getContext());
        holder.setText2((TextView) convertView.findViewById(R.id.texto));
        holder.setImg((ImageView) convertView.findViewById(R.id.thumb));
        return holder;
    }

    private void setMethodsCell(ProgramasHolder holder) {
        // A new listener replaces the old one on each bind.
        holder.getImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (programasListener != null)
                    programasListener.onImageClickListener((Programas) view.getTag());
            }
        });
    }

    public void setProgramasListener(ProgramasListener programasListener) {
        this.programasListener = programasListener;
    }

    public interface ProgramasListener {
        void onImageClickListener(Programas programas);
    }
}
