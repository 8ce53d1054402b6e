/*
 * Supplies the grid's ListView rows: each row is one channel, with its logo and a horizontal strip
 * of its programs, each block sized by the program's duration. Rows are recycled through a
 * ViewHolder, and on every getView the strip is emptied, rebuilt and scrolled back to its start.
 * Tapping a block opens ProgramActivity with that program's event id and title. The adapter reads
 * the list the activity passes in, so the activity's changes to that list show up here.
 */
package br.com.melledex.ltv;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.List;

public class ProgramationAdapter extends BaseAdapter {

    private Context context;
    /**
     * The activity's own list object, which the activity clears and refills on each load.
     */
    private List<ChannelGrid> canais;
    private LayoutInflater inflater;

    public ProgramationAdapter(Context context, List<ChannelGrid> canais){
        this.context = context;
        this.canais = canais;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return canais.size();
    }

    @Override
    public Object getItem(int i) {
        return this.canais.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up only once; a recycled row gets them
        // back from its tag.
        if(view == null){
            view = inflater.inflate(R.layout.programa_grid_adapter, null);
            holder = new ViewHolder();
            holder.logoCanal = (ImageView)view.findViewById(R.id.logo_canal);
            holder.scrollProgramas = (LinearLayout)view.findViewById(R.id.scroll_programas);
            holder.scrollView = (HorizontalScrollView)view.findViewById(R.id.scroll_view);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        // The lowest bit picks the stripe: even positions are white and odd ones use bg_lista, so
        // position 3, for example, is bg_lista.
        if((pos & 1) == 0){
            view.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }else{
            view.setBackgroundColor(context.getResources().getColor(R.color.bg_lista));
        }

        ChannelGrid canal = canais.get(pos);
        Ion.with(holder.logoCanal).placeholder(R.drawable.grid_noimage).error(R.drawable.grid_noimage).load(canal.getLogo());

        // A recycled row still holds the previous channel's blocks and scroll offset, so both are
        // reset before this channel's blocks are added.
        holder.scrollProgramas.removeAllViews();
        holder.scrollView.scrollTo(0, 0);

        for(int i=0; i < canal.getPrograms().size(); i++){
            final Program p = canal.getPrograms().get(i);
            View v = inflater.inflate(R.layout.programas_canal_grid, null);
            // Only the first block hides its divider.
            if(i == 0){
                v.findViewById(R.id.horizontal_divider).setVisibility(View.GONE);
            }
            TextView horaInicio = (TextView)v.findViewById(R.id.hora_inicio);
            TextView horaFim    = (TextView)v.findViewById(R.id.hora_fim);
            TextView titulo     = (TextView)v.findViewById(R.id.nome_programa);
            TextView subTitulo  = (TextView)v.findViewById(R.id.sub_titulo);

            horaInicio.setText(p.getHoraInicio());
            horaFim.setText(p.getHoraFim());
            titulo.setText(p.getTitulo());
            subTitulo.setText(p.getSubTitulo());

            // Durations up to 15 get a fixed 200 dp; longer ones get 5 dp per unit. For example,
            // 60 gives 300 dp and 20 gives 100 dp.
            int programa_size = (p.getDuracao() <= 15) ? 200 : p.getDuracao()*5;

            // Each block is 80 dp tall; both sizes are converted from dp to pixels for this
            // screen.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LtvSettings.DpToPx(context, programa_size),
                                                                         LtvSettings.DpToPx(context, 80));
            v.setLayoutParams(lp);
            // p is final so the click listener can capture this block's program.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(context, ProgramActivity.class);
                    it.putExtra("id_evento", p.getIdEvento());
                    it.putExtra("titulo", p.getTitulo());
                    context.startActivity(it);
                }
            });
            holder.scrollProgramas.addView(v);
        }
        return view;
    }

    /**
     * Caches the row's logo, block strip and scroll view, found once when the row is inflated.
     */
    public class ViewHolder{
        public ImageView        logoCanal;
        public LinearLayout     scrollProgramas;
        public HorizontalScrollView scrollView;
    }
}
