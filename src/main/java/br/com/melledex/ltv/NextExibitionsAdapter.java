/*
 * Adapts a list of Program to exibicoes_list_adapter rows showing the channel, an optional
 * subtitle and the start time. Rows are recycled, and their text views are found once and then
 * reused through a ViewHolder stored in the row's tag.
 */
package br.com.melledex.ltv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class NextExibitionsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Program> programs;
	
	public NextExibitionsAdapter(Context context, List<Program> programs) {
		this.context = context;
		this.programs = programs;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return programs.size();
	}

	@Override
	public Object getItem(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers rely on position rather than id.
		return 0;
	}

	private class ViewHolder {
		public TextView canal, dataHora;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		
		// A row is inflated and its views looked up only when no recycled view is passed in;
		// otherwise the stored holder is reused.
		if (view == null) {
			view = inflater.inflate(R.layout.exibicoes_list_adapter, null);
			holder = new ViewHolder();
			holder.canal = (TextView) view.findViewById(R.id.txt_canal);
			holder.dataHora = (TextView) view.findViewById(R.id.txt_diahora);
			
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}
		
		Program program = programs.get(position);
		// For example, channel "Canal 5" with subtitle "Final" shows "Canal 5 - Final". An empty
		// subtitle shows just "Canal 5".
		String s = program.getSubTitulo().equals("") ? "" : " - " + program.getSubTitulo();
		
		holder.canal.setText(program.getCanal() + s);
		holder.dataHora.setText(program.getHoraInicio());
		
		return view;
	}
}
