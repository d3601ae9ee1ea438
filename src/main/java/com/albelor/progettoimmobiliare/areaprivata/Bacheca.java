/*
 * Shows the logged-in user's board as a list. onCreate loads the stored username and password from
 * the "immobiliare_store_data" preferences into the static configVars, starts the listaBacheca
 * task and sets the layout. The task clears valoriLista and shows a modal dialog on the UI thread.
 * In the background it posts the credentials with fixed request and agency ids to
 * configVars.url_bacheca through metodiBase.getUrlArray and turns each returned object into a
 * string map. onPostExecute binds those maps to the rows, sizes the ListView to fit every row, and
 * only then dismisses the dialog. The options menu shows the username and opens MainActivity or
 * FormRichiesta.
 */
package com.albelor.progettoimmobiliare.areaprivata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.adapters.bachecaAdapter;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bacheca extends AppCompatActivity{

    // Progress Dialog
    private ProgressDialog pDialog;

    /**
     * Static, so the credentials written in onCreate outlive this activity instance and are read
     * later by onCreateOptionsMenu and by the background task.
     */
    private static sysConfig configVars = new sysConfig();
    private static metodiBase mB =  new metodiBase();

    Button btnlogout;
    ListView lista;
    String str_request_id;

    // parametri
    Map<String, Object> params = new LinkedHashMap<String, Object>();



    /**
     * One map per board entry, keyed by the same five names as the from array in onPostExecute. It
     * is filled on the worker thread and read on the UI thread only after doInBackground returns.
     */
    ArrayList<HashMap<String, String>> valoriLista = new ArrayList<HashMap<String, String>>();

    // RISULTATI PRENDI BACHECA
    JSONArray listaBacheca = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        str_request_id = "91241";

        // recupero le impostazioni condivise per username e password
        getApplicationContext();
        // Same file and keys that Registrazione writes after a successful registration. When
        // nothing is saved, the defaults "user" and "no_psw" are what get sent.
        SharedPreferences settings = getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);
        configVars.username = settings.getString("username","user");
        configVars.password = settings.getString("password","no_psw");
        Log.d("username",configVars.username);



        // prendo i dati della bacheca
        new listaBacheca().execute();


        // The layout is set after the task starts. onPostExecute looks up R.id.lista, but it is
        // posted to the UI thread and so cannot run before onCreate returns.
        setContentView(R.layout.bacheca);


    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_area_privata, menu);
        MenuItem item = menu.findItem(R.id.user_menu);
        // onCreateOptionsMenu runs after onCreate, so the username loaded there is already set.
        item.setTitle(configVars.username);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.dashboard_menu){
            Intent intent = new Intent(getApplicationContext(),com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity.class);
            startActivity(intent);
        }

        if(id == R.id.nuova_richiesta){
            Intent intent = new Intent(getApplicationContext(),FormRichiesta.class);
            startActivity(intent);
        }

        // The two checks are independent and neither returns true; the selection always goes on to
        // the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }


    /*
	 * BACKGROUND AsyncTask to carica la bacheca e la mostra nella lista
	 * */
    class listaBacheca extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // pulisco l'array list
            valoriLista.clear();

            // Not cancelable, so the screen stays blocked until onPostExecute has filled and sized
            // the list.
            pDialog = new ProgressDialog(Bacheca.this);
            pDialog.setMessage(getResources().getString(R.string.dialog_bacheca));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * getting the bacheca entries from url
         * */
        protected String doInBackground(String... args) {

            params.put("username",configVars.username);
            params.put("passwd",configVars.password);
            params.put("request_id",str_request_id);
            params.put("agency_id","273");

            // Runs on the worker thread. Every element of the returned array is then read as an
            // object.
            JSONArray json = mB.getUrlArray(configVars.url_bacheca,params);

            Log.d("return_BACHECA",json.toString());
            listaBacheca = json;

            for (int i = 0; i < listaBacheca.length(); i++) {
                JSONObject c = null;
                try {
                    c = listaBacheca.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Storing each json item in variable
                String vetrina = c.optString("Vetrina");
                // optString returns "" for a missing key, so every map always has all five
                // entries. Data also gets a leading space: a value "X" is stored as " X".
                String data = " "+c.optString("Data");
                String totRisu = c.optString("TotRisu");
                String totNovita = c.optString("TotNovita");
                String idResearch = c.optString("IdResearch");

                HashMap<String, String> map = new HashMap<String, String>();

                // adding each child node to HashMap key => value
                map.put("Vetrina", vetrina);
                map.put("Data", data);
                map.put("TotRisu", totRisu);
                map.put("TotNovita", totNovita);
                map.put("IdResearch",  idResearch);

                valoriLista.add(map);


            }

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {

            // from and to are parallel arrays: the i-th key fills the view with the i-th id in
            // each line_bacheca row.
            String[] from = {"Vetrina", "Data", "TotRisu", "TotNovita", "IdResearch"};
            int[] to = {R.id.vetrina, R.id.data, R.id.totRis, R.id.totNovita, R.id.idResearch};

            Log.d("adapter_bach",valoriLista.toString());

            // updating listview
            bachecaAdapter adapter = new bachecaAdapter(Bacheca.this,valoriLista,R.layout.line_bacheca,from,to);
            lista = (ListView) findViewById(R.id.lista);
            lista.setAdapter(adapter);

            // CALCOLO ALTEZZA LISTVIEW
            ListAdapter listAdapter = lista.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }

            // Sums each row's measured height, adds 10, then adds one divider between each pair of
            // rows. Example: 3 rows of 100 px with 2 px dividers gives 300 + 10 + 2·2 = 314. With
            // zero rows it gives 10 minus one divider height.
            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(lista.getWidth(), View.MeasureSpec.AT_MOST);
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, lista);
                // UNSPECIFIED height lets each row report its full natural height, capped only in
                // width by the list's current width.
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            totalHeight = totalHeight + 10;

            ViewGroup.LayoutParams params = lista.getLayoutParams();
            params.height = totalHeight
                    + (lista.getDividerHeight() * (listAdapter.getCount() - 1));
            // A fixed height equal to all rows makes the ListView show every entry at once instead
            // of scrolling inside itself.
            lista.setLayoutParams(params);
            lista.requestLayout();
            pDialog.dismiss();

        }
    }

}
