/*
 * Lists program categories fetched as JSON, each shown as a table row with a title, a grid of its
 * first programs and a link to the whole category. onCreateView starts InitTask, which fetches and
 * parses the categories in the background. onPostExecute then adds one row for each category that
 * has programs. Tapping a program opens ProgramaActivity and tapping the link opens
 * CategoriaProgramasActivity, each receiving the tapped object as a Serializable extra. The task
 * is kept in a field so that onDestroyView can cancel it.
 */
package bellavia.com.tvcancaonova.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.activities.CategoriaProgramasActivity;
import bellavia.com.tvcancaonova.activities.ProgramaActivity;
import bellavia.com.tvcancaonova.adapters.ProgramasAdapter;
import bellavia.com.tvcancaonova.objects.Categorias;
import bellavia.com.tvcancaonova.objects.Programas;
import bellavia.com.tvcancaonova.util.GoogleAnalytics;
import bellavia.com.tvcancaonova.util.JSONhandle;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramasFragment extends FragmentCustom implements ProgramasAdapter.ProgramasListener {
	
	Context context;
	Activity activity;
	private ViewGroup rootView;
	private ArrayList<Categorias> lista; 
	private TableLayout tableLayout;
	private ProgramasAdapter adapter;
	private ProgressBar pgb;
	/**
	 * Set by the background fetch on IOException and read in onPostExecute, which then shows the
	 * connection dialog instead of rows.
	 */
	private Boolean internetError = false;
	private AlertDialog alert = null;
	/**
	 * Held so onDestroyView can cancel the load; onCreateView sets it before any destroy.
	 */
	private InitTask initTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_programas, container, false);
		// Captured here for the connection dialog that onPostExecute shows.
		context = getContext();
		activity = getActivity();
		
		changeTitle("Programas");
		loadProgramas();
		GoogleAnalytics.sendAnalystic(getActivity(), "Programas");

		setHasOptionsMenu(true);
		
		return rootView;
	}

	/** The load still running when the screen is left is cancelled, so it builds no rows. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		initTask.cancel(true);
	}
	
	private void loadProgramas(){
		pgb = (ProgressBar) rootView.findViewById(R.id.preloader);
		lista = null;
		tableLayout = (TableLayout) rootView.findViewById(R.id.programas_table_view);
		// execute returns the task itself, which is kept for cancellation.
		initTask = (InitTask) new InitTask().execute(0);
	}
	
	@Override
	public void onImageClickListener(Programas programa) {
		loadActivity(ProgramaActivity.class, "programaObject", programa);	
	}
	
	private void loadActivity(Class<?> cls, String key, Serializable obj) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtra(key, obj);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Builds one category row from the programa_grid layout. Both the grid's column count and the
	 * number of programs shown come from num_itens_list; for example, with 3 columns and a
	 * category of 5 programs, the first 3 are shown.
	 */
	public TableRow addRowTitle(Categorias categoria){
			TableRow txtRow = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.programa_grid, null, false);
			TextView titulo = (TextView) txtRow.findViewById(R.id.txtCategoria);
			TextView verMais = (TextView) txtRow.findViewById(R.id.txtMais);
			GridView gridProgramas = (GridView) txtRow.findViewById(R.id.gridProgramas);
			Integer qtd_list = getResources().getInteger(R.integer.num_itens_list);
			gridProgramas.setNumColumns(qtd_list);
			titulo.setText(categoria.getName());
			
			// The category is carried on the view's tag, so each click opens its own row's
			// category.
			verMais.setTag(categoria);
			verMais.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadActivity(CategoriaProgramasActivity.class, "categoriaObject", (Categorias) v.getTag()); 
				}
			});
			
			// The link appears only when the category has more programs than qtd_ver_mais, a
			// string resource parsed as an integer.
			if(categoria.getProgramas().size()>Integer.parseInt(getResources().getString(R.string.qtd_ver_mais))){
				verMais.setVisibility(View.VISIBLE);
			}else{
				verMais.setVisibility(View.GONE);
			}
			
			ArrayList<Programas> itens = new ArrayList<>();
			
			// Keeps the first qtd_list programs in server order; the loop still walks the rest
			// without adding them.
			for(Programas v : categoria.getProgramas()) {
				if(itens.size()<qtd_list){
					itens.add(v);
				}
			}
			
			// The adapter gets the application context, and this fragment receives its image taps.
			ProgramasAdapter adapter = new ProgramasAdapter(getActivity().getApplicationContext(), itens);
			adapter.setProgramasListener(this);
			gridProgramas.setAdapter(adapter);		
		
			return txtRow;
	}
	
	private class InitTask extends AsyncTask<Object, Integer, String> {
		
		Integer type;
		
		@Override
		protected String doInBackground(Object... params) {
			type = (Integer) params[0];	
			if(!internetError){
				switch (type){
					case 0:
						getListProgramas();
						break;
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}
		
		@Override
		protected void onPreExecute() {
			pgb.setVisibility(View.VISIBLE);
		}
		
		@Override
        protected void onPostExecute(String paramString) {
            super.onPostExecute(paramString);  
            // On failure no rows are added; the dialog opens only while alert is null.
            if(internetError){
            	if(alert==null){
            		conectionFail(context, activity);
            		cancel(true);
            	}
            }else{
            	if(lista!=null && type==0){
    				for(Categorias categoria : lista) {
    					// Categories with no programs get no row.
    					if(categoria.getProgramas().size()>0){
    						tableLayout.addView(addRowTitle(categoria));
    					}
    				}
            	}
            }         
			pgb.setVisibility(View.GONE);
        }
    }
	
	private void getListProgramas(){
		JSONObject jsonObject = null;
        JSONhandle json = new JSONhandle();
        JSONArray jArrayCategoria = null;
        ArrayList<Categorias> listaL;
        
		try {
			// An IOException sets the flag and leaves lista null; a JSONException leaves
			// jsonObject null, so nothing is parsed.
			jsonObject = json.connect(getString(R.string.url_programs), "programas");
		} catch (IOException e) {
            internetError = true;
            return;
		} catch (JSONException e) {
            e.printStackTrace();
		}
		
		if(jsonObject!=null){
			try {
				jArrayCategoria = jsonObject.getJSONArray("programas");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jArrayCategoria!=null){
				listaL = new ArrayList<>();
				for(int i=0; i<jArrayCategoria.length(); i++){
					Categorias container;
					try {
						// Each category carries a nested programa array. A JSONException on the
						// category or on any of its programs drops the whole category, since it is
						// added only after all its programs are read.
						container = new Categorias(Integer.parseInt(jArrayCategoria.getJSONObject(i).getString("id")), jArrayCategoria.getJSONObject(i).getString("categoria"));			
						JSONArray jArrayProgramas = jArrayCategoria.getJSONObject(i).getJSONArray("programa");
						for(int a=0; a<jArrayProgramas.length(); a++){
							Programas p = new Programas();
							p.setId(Integer.parseInt(jArrayProgramas.getJSONObject(a).getString("id")));
							p.setPrograma(jArrayProgramas.getJSONObject(a).getString("title"));
							p.setImage(jArrayProgramas.getJSONObject(a).getString("image"));
							p.setDisplay(jArrayProgramas.getJSONObject(a).getBoolean("display"));
							container.getProgramas().add(p);
						}
						listaL.add(container);					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Assigned only when the programas array was present.
				lista = listaL;
			}
		}
	}
}
