/*
 * Shows one day's broadcast schedule, fetched as JSON, and marks the program now on air.
 * onActivityCreated passes today's date to loadData, which runs InitTask with type 0 to fetch the
 * list in the background. When the list arrives on the main thread it is bound to the adapter, and
 * a type 1 task then asks which program is on air and selects its row. While the fragment is
 * resumed, a timer repeats the type 1 task. The fields lista, date, current and internetError are
 * written on the background thread and read on the main thread; long-pressing a row schedules or
 * cancels a reminder for it.
 */
package bellavia.com.tvcancaonova.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import bellavia.com.tvcancaonova.BLL.NotificationBLL;
import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.activities.ProgramaActivity;
import bellavia.com.tvcancaonova.adapters.ProgramacaoAdapter;
import bellavia.com.tvcancaonova.objects.Notification;
import bellavia.com.tvcancaonova.objects.Programacao;
import bellavia.com.tvcancaonova.objects.Programas;
import bellavia.com.tvcancaonova.util.ChromeCast;
import bellavia.com.tvcancaonova.util.GoogleAnalytics;
import bellavia.com.tvcancaonova.util.JSONhandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramacaoFragment extends FragmentCustom implements ProgramacaoAdapter.ProgramacaoListener{
	
	/**
	 * Set from outside through setChromeCast; while it is null, the on-air program is not sent to
	 * a cast device.
	 */
	private ChromeCast chromeCast;
	private TextView programacao_empty;
	private ProgressBar pgb;
	private Context contextDefault;
	/**
	 * Rows for the shown day. loadData clears it before each fetch, and it is replaced only when
	 * the response holds a programacao array; a null list after a type 0 task shows the empty text
	 * instead.
	 */
	private ArrayList<Programacao> lista; 
	private Activity activity;
	private ProgramacaoAdapter adapter;
	/**
	 * Shown day as MM/dd/yyyy. It is appended to the schedule URL, joined with each row's hora to
	 * build timestamps, and compared with today to decide whether the on-air program is looked up.
	 */
	private String date = null;
	private ListView listView;
	/**
	 * Id of the on-air program as a string; getCurrentProgram sets it and getCurrentPrograma
	 * parses it again.
	 */
	private String current;
	/**
	 * True between onResume and onPause; a timer tick starts a task only while it is true.
	 */
	private Boolean visible;
	private View rootView;
	private AlertDialog alert = null;
	/**
	 * Set on the background thread when a request throws IOException, and read in onPostExecute on
	 * the main thread.
	 */
	private Boolean internetError = false;
	private String dataProgramacao = "";
	/**
	 * Reminder time of the last long-pressed row, in epoch milliseconds.
	 */
	long timeinmillis = 0;
	/**
	 * Holds the timer made by the latest onResume, which onPause cancels.
	 */
	private Timer timer;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		contextDefault = activity;
	}
	
	/**
	 * Polls every 300000 ms (5 minutes), starting at once. The tick is posted to the main thread
	 * through the Handler, so `visible` is read and the task is started there. onPause cancels the
	 * timer, and a tick already posted stops it too. Each onResume starts a new timer.
	 */
	private void schuledProgram(){
		final Handler handler = new Handler();
		// Stored both in the field, for onPause, and in a final local, so the posted runnable
		// cancels this exact timer even after a later onResume has replaced the field.
		final Timer timer = this.timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable(){
					@Override
					public void run() {
						if(visible) {
							new InitTask().execute(1);
						} else {
							timer.cancel();
						}
					}
				});
			}
		};
		timer.schedule(doAsynchronousTask, 0, 300000);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		visible = true;
		schuledProgram();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		visible = false;
		timer.cancel();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_programacao, container,
				false);
		changeTitle("Programação");
		
		Calendar cal = Calendar.getInstance();		
		cal.setTimeInMillis(System.currentTimeMillis());		
		int hour = cal.get(Calendar.HOUR_OF_DAY); 
		int minute = cal.get(Calendar.MINUTE);
		Date d = new Date();
		long timeMiliSec = d.getTime();
		
		//Deleta os eventos passados
		NotificationBLL notificationBLL = new NotificationBLL(activity);
		notificationBLL.deletePastNotification(hour,minute,timeMiliSec);
		
		//Adiciona novo evento
		new NotificationBLL(activity).addNotificationToUser();
		
		return rootView;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pgb = (ProgressBar) rootView.findViewById(R.id.loadProgramsInside);
		// Runs before the load, so the date panel is already hidden when the fragment sits under
		// the player.
		showOrHideDate();
		
		// Today in MM/dd/yyyy, the pattern that loadData, setDate and the timestamp parsing all
		// expect.
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		Date date = Calendar.getInstance().getTime();
		String strDate = dateFormat.format(date);
		loadData(strDate);
		
		GoogleAnalytics.sendAnalystic(contextDefault, "Programacao");
	}
	
	private void showOrHideDate(){
		// Applies only when nested in a parent fragment. A parent view holding the streaming
		// VideoView means the schedule sits below the live player, so full-sensor rotation is
		// allowed and the date header is hidden.
		if(getParentFragment()!=null) {
			View v = getParentFragment().getView();
			VideoView videoView = (VideoView) v.findViewById(R.id.streaming);
			
			if(videoView!=null){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
				View date_panel = rootView.findViewById(R.id.programacao_date_panel);
				date_panel.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Public entry for showing another day: it records the date, clears the old list, starts a
	 * type 0 fetch and rewrites the header. If the date is not MM/dd/yyyy, setDate only prints the
	 * parse error and leaves the header as it was.
	 */
	public void loadData(String date){
		this.date = date;
		lista = null;
		listView = (ListView) rootView.findViewById(R.id.programacao_list);
		programacao_empty = (TextView) rootView.findViewById(R.id.programacao_empty);
		new InitTask().execute(0);
		setDate(date);
	}
	
	private void setDate(String date){
		Date dateTmp;
		try {
			// The header is a day-name prefix from getDayName, followed by the day, the Portuguese
			// month name and the year.
			dateTmp = new SimpleDateFormat("MM/dd/yyyy").parse(date);
			DateFormat df = new SimpleDateFormat("dd 'de' MMMM  'de' yyyy", new Locale("pt","BR"));
			String name = getDayName(dateTmp);
			((TextView) rootView.findViewById(R.id.programacao_date)).setText(name + df.format(dateTmp));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a prefix only for yesterday, today or tomorrow, and an empty string for any other
	 * day.
	 */
	private String getDayName(Date date){
		String name = "";
		Calendar c =  Calendar.getInstance();
		c.setTime(date);
		
		// dateDiff subtracts the target day from today, so tomorrow gives -1 and yesterday gives
		// 1; a day two ahead gives -2 and gets no prefix.
		switch(dateDiff(Calendar.getInstance(), c)){
			case -1: name =  "Amanhã, "; break;
			case 0: name = "Hoje, "; break;
			case 1: name =  "Ontem, "; break;
		}
		return name;
	}
	
	/**
	 * Both calendars are moved to midnight in place before the subtraction; getDayName passes
	 * fresh instances, so nothing else sees the change.
	 */
	private Integer dateDiff(Calendar cal1, Calendar cal2){		
		cal1.set(Calendar.HOUR, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.SECOND, 0);
		cal1.set(Calendar.MILLISECOND,0); 
		cal1.set(Calendar.HOUR_OF_DAY, 0);
		
		cal2.set(Calendar.HOUR, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.SECOND, 0);
		cal2.set(Calendar.MILLISECOND,0); 
		cal2.set(Calendar.HOUR_OF_DAY, 0);
		
		// Rounded to the nearest day, so a span across a DST shift (23 or 25 hours) counts as one day.
		long days = Math.round((cal1.getTimeInMillis() - cal2.getTimeInMillis())	/ (1000.0 * 60 * 60 * 24));
	    return Integer.parseInt((Long.valueOf(days).toString()));
	}
	
	/*Get mais info event*/
	@Override
	public void onImageClickListener(Programas programa) {
		loadActivity(ProgramaActivity.class, "programaObject", programa); 
	}
	
	/**
	 * Does nothing while the fragment has no activity, so a tap arriving after detach opens no
	 * screen.
	 */
	private void loadActivity(Class<?> cls, String key, Serializable obj){
		if(getActivity()!=null) {
			Intent intent = new Intent(getActivity(), cls);
			intent.putExtra(key, obj);
			getActivity().startActivity(intent);
		}
	}
	
	public void setChromeCast(ChromeCast chromeCast){
		this.chromeCast = chromeCast;
	}
	
	private class InitTask extends AsyncTask<Object, Integer, String> {		
		
        /**
         * Selects the work: 0 fetches the day's list and 1 looks up the on-air program. It is set
         * in doInBackground and read again in onPostExecute.
         */
        Integer type;

		@Override
		protected String doInBackground(Object... params) {
            type = (Integer) params[0];
            // internetError is reset once the failure has been shown, so a later task tries the
            // network again.
            if(!internetError){
                switch (type){

                    case 0:
                        getListPrograms();
                        break;
                    case 1:
                        getCurrentProgram();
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
			// Runs on the main thread before the fetch; onPostExecute hides the bar again in every
			// branch.
			pgb.setVisibility(View.VISIBLE);   
		}
		
		@Override
        protected void onPostExecute(String paramString) {
            super.onPostExecute(paramString);
            // A failure shows the connection dialog, only while alert is null, and then clears the
            // flag.
            if(internetError){
            	if(alert==null){
            		conectionFail(contextDefault, activity);
                    cancel(true);	
            	}
            	internetError = false;
            }else{
            	// The type 1 task starts only after the list is bound, so its row lookup and
            	// selection run against loaded rows and the adapter it casts.
            	if(lista!=null && type==0){
            		loadProgs();
            		new InitTask().execute(1);
            	}
            	else
            		if(lista==null && type==0){
            			listView.setVisibility(View.GONE);
            			programacao_empty.setVisibility(View.VISIBLE);
            		}
            }         
            pgb.setVisibility(View.GONE);
        }
    }
	
	private void loadProgs(){	
		listView.setVisibility(View.VISIBLE);
		programacao_empty.setVisibility(View.GONE);
		// The adapter receives the rows together with the saved reminders read under id 1, the
		// same id the long-press handler uses to create or delete one.
		Notification notification = new Notification(getContext());
		ArrayList<Notification> list = notification.getListById(1);
		adapter = new ProgramacaoAdapter(contextDefault, lista, list);
		adapter.setProgramasListener(this);
		listView.setAdapter(adapter);
		listViewClick();
	}

    private void listViewClick(){
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The row's reminder icon holds the state this toggle reads: hidden means
                // schedule, shown means cancel.
                ImageView iv = (ImageView) view.findViewById(R.id.image_agendamento);
                Notification notification = new Notification(activity);
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy'T'HH:mm");
                try {
                    // The row's hora is joined with the shown date; if parsing fails, the reminder
                    // time stays at the moment of the press.
                    date = formatter.parse(ProgramacaoFragment.this.date + "T" + lista.get(position).getHora());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                timeinmillis = date.getTime();

                if (iv.getVisibility() != View.VISIBLE) {

                    // The icon and the toast change only when createNotification reports success.
                    if (notification.createNotification(lista.get(position).getHora(), 1, timeinmillis, lista.get(position).getPrograma())){
                        iv.setVisibility(View.VISIBLE);

                        try {
                            // requireContext throws if the fragment is detached; the catch keeps
                            // that from ending the handler.
                            Toast.makeText(requireContext(), "Programa agendado", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    notification.deleteNotification(lista.get(position).getHora(), 1, timeinmillis);
                    iv.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Agendamento cancelado.", Toast.LENGTH_SHORT).show();
                }

                // Returning true consumes the long press, so no ordinary click follows.
                return true;
            }
        });
    }
	
	@SuppressLint("SimpleDateFormat")
	private void getListPrograms(){
		JSONObject jObject = null;
        JSONhandle json = new JSONhandle();
        JSONArray jArrayProgramacao = null;
        ArrayList<Programacao> listaL;
        try {
            // The schedule URL is the resource string with the MM/dd/yyyy date appended. An
            // IOException sets the flag and leaves lista as loadData cleared it; a JSONException
            // only prints, leaving jObject null and the list untouched.
            jObject = json.connect(activity.getResources().getString(R.string.url_programacao)+date, "programacao");

		}catch (IOException e) {
            internetError = true;
            return;
		} catch (JSONException e) {
            e.printStackTrace();
		}
		
		if(jObject!=null){
			try {
				jArrayProgramacao = jObject.getJSONArray("programacao");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(jArrayProgramacao!=null){
				listaL = new ArrayList<>(jArrayProgramacao.length());
				for(int i=0; i<jArrayProgramacao.length(); i++){
					Programacao container;
					try {
						container = new Programacao();
						// Entries whose id is the text "null" are skipped. A JSONException on any
						// field drops only that entry, because an entry is added only after every
						// field is read.
						if(!jArrayProgramacao.getJSONObject(i).getString("id").equals("null")){
							container.setId(Integer.parseInt(jArrayProgramacao.getJSONObject(i).getString("id")));
							container.setHora(jArrayProgramacao.getJSONObject(i).getString("hora"));

							Date simpleDate = new Date();
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy'T'HH:mm");

							try {
								// The timestamp is the shown date at the row's hora; for example,
								// hora 08:30 gives 08:30 local time on that day. If parsing fails,
								// it is the time of the fetch.
								simpleDate = simpleDateFormat.parse(date+"T"+jArrayProgramacao.getJSONObject(i).getString("hora") );
							} catch (ParseException e) {
								e.printStackTrace();
							}

							container.setTimestamp(simpleDate.getTime());
							container.setPrograma(jArrayProgramacao.getJSONObject(i).getString("programa"));
							container.setDescricao(jArrayProgramacao.getJSONObject(i).getString("descricao"));
							container.setLink_facebook(jArrayProgramacao.getJSONObject(i).getString("link_facebook"));
							container.setLink_site(jArrayProgramacao.getJSONObject(i).getString("link_site"));
							container.setLink_google(jArrayProgramacao.getJSONObject(i).getString("link_google"));
							container.setLink_twitter(jArrayProgramacao.getJSONObject(i).getString("link_twitter"));
							container.setLink_image(jArrayProgramacao.getJSONObject(i).getString("link_image"));	
							container.setDisplay(jArrayProgramacao.getJSONObject(i).getBoolean("display"));
							
							listaL.add(container);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Assigned once after the loop, so a partly built list is never stored in the
				// field.
				lista = listaL;
			}
		}
	}
	
	private void getCurrentProgram(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		String strDate = dateFormat.format(Calendar.getInstance().getTime());
		
		// Only the current day has an on-air program to mark; for any other date the method
		// returns without a request.
		if(strDate.equals(date)){
			URL url;
			HttpURLConnection myConnection = null;
			BufferedReader reader;
			String line;
			JSONObject json;
			try {
				url = new URL(activity.getResources().getString(R.string.url_current_program));
				myConnection = (HttpURLConnection) url.openConnection();
				reader = new BufferedReader( new InputStreamReader(myConnection.getInputStream()));
				// Only the first line of the response is parsed as the JSON object.
				line = reader.readLine();
				try{
					json = new JSONObject(line);
					// Cleared first, so a response without a current field leaves no stale id and
					// selects nothing.
					current = null;
					String hora = "";
					try {
						current = json.getString("current");
						hora = json.getString("hora");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(current!=null){
						// Runs on the background thread; defineProgramaLista posts the selection
						// to the list view for the main thread.
						defineProgramaLista(Integer.parseInt(current),hora);
						if(chromeCast!=null)
							changeProgram();
					}
				}catch(Throwable t){
					t.printStackTrace();
				}												
			} catch (IOException e2) {
				e2.printStackTrace();
				// Only network errors set internetError, which the main thread then reports.
				internetError = true; 
			}finally{
				if(myConnection!=null)
					myConnection.disconnect();
			}
		}
	} 
	
	/**
	 * Sends the on-air row's image, title and description to the cast device as JSON. A
	 * JSONException leaves the remaining fields out, but the message is still sent.
	 */
	private void changeProgram(){
		JSONObject json = new JSONObject();
		try {
			Programacao programa = getCurrentPrograma();
			json.put("urlImage", programa.getLink_image());
			json.put("title", programa.getPrograma());
			json.put("subtitle", programa.getDescricao());
		} catch (JSONException e) {
			
		}	
		chromeCast.sendNewMediaInfo(json.toString());
	}
	
	private void defineProgramaLista(Integer id, String hora){
		final int position = getPosition(id, hora);
		// Posted to the list view, so the check, the scroll and the current-row mark run on the
		// main thread 100 ms later.
		listView.postDelayed(new Runnable() { 
			@Override
			public void run() {
				listView.setItemChecked(position, true);
                listView.setSelection(position);
                ((ProgramacaoAdapter) listView.getAdapter()).setCurrentPosition(position);
			}
		}, 100L);
	}
	
	/**
	 * Matches id and hora together, so rows sharing an id are told apart by start time; with no
	 * match it returns 0, and the first row is selected. For example, id 7 at 20:00 found at index
	 * 4 gives 4.
	 */
	private Integer getPosition(Integer current, String hora){
		Integer position = 0;
		for(int i=0; i<lista.size(); i++){
			if(lista.get(i).getId()==current && hora.equals(lista.get(i).getHora())){
				position = i;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Matches on id alone and returns the first such row, or null when none matches.
	 */
	public Programacao getCurrentPrograma(){
		for(int i=0; i<lista.size(); i++){
			if(lista.get(i).getId()==Integer.parseInt(current)){
				return lista.get(i);
			}
		}
		return null;
	}
	
}
