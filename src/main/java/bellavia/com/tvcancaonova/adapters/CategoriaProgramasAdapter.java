/*
 * Backs a list of program cards from a list of Programas: each row inflates programa_item_view,
 * shows the program name and, when an image URL is present, loads the thumbnail in the background.
 * A tap on a thumbnail goes to the ProgramacaoCatListener set through setProgramasListener, which
 * receives the Programas stored as the image's tag.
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
import bellavia.com.tvcancaonova.objects.Programas;
import bellavia.com.tvcancaonova.util.CategoriaProgramasHolder;
import bellavia.com.tvcancaonova.util.DownloadImageTask;

import java.util.ArrayList;

public class CategoriaProgramasAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    private ArrayList<Programas> listProgramas;
    /**
     * Must be set before a thumbnail is tapped, because the click handler calls it without a null
     * check.
     */
    private ProgramacaoCatListener programacaoListener;

    public void setProgramasListener(ProgramacaoCatListener programasListener) {
        this.programacaoListener = programasListener;
    }

    public CategoriaProgramasAdapter(Context context, ArrayList<Programas> list) {
        mInflater = LayoutInflater.from(context);
        this.listProgramas = list;
    }

    @Override
    public int getCount() {
        return listProgramas.size();
    }

    @Override
    public Object getItem(int position) {
        return listProgramas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vg;
        // A new view is inflated for every position and convertView is not reused. With a null
        // parent, the layout params of the XML root are not applied.
        vg = mInflater.inflate(R.layout.programa_item_view, null);
        CategoriaProgramasHolder holder = configHolder(vg);
            vg.setTag(holder);

        setContentToCell(holder, listProgramas, position);


        return vg;
    }

    private CategoriaProgramasHolder configHolder(View vg) {

        CategoriaProgramasHolder holder = new CategoriaProgramasHolder(mInflater.getContext());
        holder.setText((TextView) vg.findViewById(R.id.texto));
        holder.setImg((ImageView) vg.findViewById(R.id.thumb));

        return holder;

    }

    private void setContentToCell(CategoriaProgramasHolder holder, ArrayList<Programas> programas, int position) {


        // This id tag is replaced two lines below by the whole Programas object, which is what the
        // click handler reads back.
        holder.getImg().setTag(programas.get(position).getId());
        holder.getText().setText(programas.get(position).getPrograma());
        holder.getImg().setTag(programas.get(position));

        // An empty image string skips the download.
        if (programas.get(position).getImage().length() > 0) {
            new DownloadImageTask(holder.getImg()).execute(programas.get(position).getImage());
        }


        holder.getImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                programacaoListener.onImageClickListener((Programas) view.getTag());
            }
        });

    }

    /**
     * Implemented by the hosting screen to react to the user choosing a program.
     */
    public interface ProgramacaoCatListener {
        void onImageClickListener(Programas programa);
    }
}
