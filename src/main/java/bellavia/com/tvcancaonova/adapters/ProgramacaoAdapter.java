/*
 * Binds a list of Programacao items to rows that show the program name, the time, a thumbnail and
 * a scheduling icon. Each inflated row gets a ProgramacaoHolder stored in its tag, and getView
 * rebinds every field because rows are recycled. The row at currentPosition is highlighted, and a
 * row shows the scheduling icon when any Notification has the same timestamp as the item. For
 * items whose isDisplay() is true, a thumbnail tap is turned into a Programas and passed to the
 * listener. Both lists are kept as passed in, so the caller's later changes show up on the next
 * refresh.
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
import bellavia.com.tvcancaonova.objects.Notification;
import bellavia.com.tvcancaonova.objects.Programacao;
import bellavia.com.tvcancaonova.objects.Programas;
import bellavia.com.tvcancaonova.util.DownloadImageTask;
import bellavia.com.tvcancaonova.util.ProgramacaoHolder;

import java.util.ArrayList;

public class ProgramacaoAdapter extends BaseAdapter {

    /**
     * Also supplies the Context handed to each new ProgramacaoHolder.
     */
    private final LayoutInflater mInflater;
    private ArrayList<Programacao> listContent;
    private ArrayList<Notification> listNotification;
    /**
     * Row index to highlight; -1 matches no position, because positions start at 0.
     */
    private int currentPosition = -1;
    private ProgramacaoListener programacaoListener;

    public ProgramacaoAdapter(Context context, ArrayList<Programacao> listContent, ArrayList<Notification> listNotification) {
        super();
        mInflater = LayoutInflater.from(context);
        this.listContent = listContent;
        this.listNotification = listNotification;
    }

    /**
     * Only stores the index, so the caller must refresh the list (for example with
     * notifyDataSetChanged) before the highlight moves.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProgramacaoHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.programacao_list_view, null);
            holder = new ProgramacaoHolder(mInflater.getContext());
            holder.setText((TextView) convertView.findViewById(R.id.titulo));
            holder.setText2((TextView) convertView.findViewById(R.id.descricao));
            holder.setImg((ImageView) convertView.findViewById(R.id.icon_list));
            holder.setImgAgendamento((ImageView) convertView.findViewById(R.id.image_agendamento));
            convertView.setTag(holder);
        } else {
            holder = (ProgramacaoHolder) convertView.getTag();

        }
        final Programacao programacao = listContent.get(position);

        holder.getText().setText(listContent.get(position).getPrograma());

        holder.getText2().setText(listContent.get(position).getHora());
        // The click listener reads the item back from this tag, so it has to be reset on every
        // bind or a recycled row would report its previous item.
        holder.getImg().setTag(listContent.get(position));
        holder.setTag(listContent.get(position));

        ImageView imgAgendamento = holder.getImgAgendamento();

        // Only rows with a non-empty image link start a download; the others show the default
        // picture, also on a recycled view.
        if (listContent.get(position).getLink_image().length() > 0) {
            // A new download task is started on every bind, including rebinds of recycled rows.
            new DownloadImageTask(holder.getImg()).execute(listContent.get(position).getLink_image());
        } else {
            holder.getImg().setImageResource(R.drawable.thumb_placeholder);
        }
        // Clears any background first, so a recycled row that was highlighted before loses the
        // line unless it is the current position.
        convertView.setBackgroundResource(0);

        if (currentPosition == position) {
            convertView.setBackgroundResource(R.drawable.vertical_line);
        }

        if (programacao.isDisplay()) {
            holder.getImg().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goTo((Programacao) view.getTag());
                }
            });
        } else {
            // Removing the listener stops a recycled row from keeping the click of an earlier
            // displayable item.
            holder.getImg().setOnClickListener(null);
        }

        String[] time = programacao.getHora().split(":");
        // The icon is hidden first and shown only on the first notification with an equal
        // timestamp, so a recycled view keeps no icon from its previous row.
        imgAgendamento.setVisibility(View.GONE);
        // Linear scan per row, so binding costs grow with the number of stored notifications.
        for(int i=0; i<listNotification.size(); i++){
            Notification notification = listNotification.get(i);
            if(notification.getTimestamp() == programacao.getTimestamp()){
                imgAgendamento.setVisibility(View.VISIBLE);
                break;
            }
        }

        return convertView;
    }

    /**
     * Builds a Programas that carries only the id and the program name; nothing happens when no
     * listener is set.
     */
    private void goTo(Programacao programacao) {
        if (programacaoListener != null) {
            Programas programas = new Programas();
            programas.setId(programacao.getId());
            programas.setPrograma(programacao.getPrograma());
            programacaoListener.onImageClickListener(programas);
        }
    }

    public void setProgramasListener(ProgramacaoListener programasListener) {
        this.programacaoListener = programasListener;
    }

    public interface ProgramacaoListener {
        void onImageClickListener(Programas programas);
    }
}
