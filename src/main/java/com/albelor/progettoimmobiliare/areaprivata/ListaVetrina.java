/*
 * Shows the property list for one search request: once the main thread goes idle it fetches the
 * items from a remote endpoint through metodiBase, turns each JSON entry into a map of display
 * strings, and binds them to a ListView sized to fit every row. Seven buttons set either the sort
 * key (ordinamento) or the filter key (filtro), then start listaImmobili, which refetches into a
 * new valoriLista behind a progress dialog, followed by listaImmobiliFiltro, which sorts a copy of
 * that list and rebinds it through the filtering adapter. Both tasks share the activity fields
 * valoriLista, pDialog, tempo, url_n and the handler pair, and rely on AsyncTask.execute() running
 * their background steps one after another, so the sort sees the fresh fetch. Each finished task
 * also saves the current list as JSON in the same shared preferences file that holds the login
 * credentials.
 */
package com.albelor.progettoimmobiliare.areaprivata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.adapters.listaVetrinaAdapter;
import com.albelor.progettoimmobiliare.areaprivata.adapters.listaVetrinaAdapterFiltro;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in instance fields written by both inner AsyncTask classes, while the static
 * configVars carries the credentials and the endpoint URL read by the fetch.
 */
public class ListaVetrina extends AppCompatActivity {

    //Attributi classe
    private ProgressDialog pDialog;
    ImageView immagine;

    //Strutture form
    String filtro = "tutti";
    /**
     * filtro holds one of "tutti", "visti", "da_vedere" or "mi_piace" and is handed to
     * listaVetrinaAdapterFiltro. ordinamento holds "normale", "prezzo" or "data_inserimento" and
     * picks the comparator in listaImmobiliFiltro; any other value leaves the fetched order.
     */
    String ordinamento = "normale";
    //Strutture per generare il tempo per il diologo
    int tempo = 0;
    /**
     * tempo counts the 90 ms ticks of the dialog timer and is reset by each task's onPreExecute.
     * url_n is incremented for every parsed item, and the timer dismisses the dialog when tempo
     * reaches it.
     */
    int url_n = 0;
    int prima_volta = 0;
    //Storage
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    //Oggetti per la generazione della lista immobili
    ArrayList<HashMap<String, String>> valoriLista = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> valoriListaFiltro = new ArrayList<HashMap<String, String>>();
    /**
     * Raw object returned by the endpoint; each of its keys is read as one property object.
     */
    JSONObject listaImmobili = null;
    ArrayList<String> listaId;
    /**
     * adapter binds the unsorted fetch, while adapterFiltro binds the sorted copy together with
     * the current filtro and is the one left on the list after a button press.
     */
    listaVetrinaAdapter adapter;
    listaVetrinaAdapterFiltro adapterFiltro;
    /**
     * Read back from the ListView after setAdapter and used to measure each row.
     */
    ListAdapter listAdapter;
    //Variabili di sistema
    String str_request_id;
    String str_vetrina;
    /**
     * Shared between both tasks. The timer runnable reposts whatever m_handlerTask holds when it
     * runs, on whatever m_handler holds, so a later progress update redirects earlier timer chains
     * too.
     */
    Handler m_handler;
    Runnable m_handlerTask;
    //Pulsanti
    Button btnNormale;
    Button btnPrezzoAsc;
    Button btnDataAsc;
    Button btnFiltroVisto;
    Button btnFiltroDaVedere;
    Button btnFiltroTutti;
    Button btnFiltroMiPiace;
    //Lista
    ListView lista;
    //Metodi base della applicazione
    private final static metodiBase metodi  = new metodiBase();
    //Instanziamento per la variabili di sistema
    private static sysConfig configVars = new sysConfig();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Recupero shared preferences
        getApplicationContext();
        // Credentials come from the private preferences file, falling back to "user" and "no_psw"
        // when unset. They are stored in the static configVars and sent with every fetch.
        SharedPreferences sharedpref = getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);
        configVars.username = sharedpref.getString("username", "user");
        configVars.password = sharedpref.getString("password", "no_psw");
        //Ricevo variabili dal precedente activity
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, otherwise getExtras() yields null and this line
        // throws. IdResearch becomes the request_id of every fetch and of every row built from it.
        str_request_id = bundle.getString("IdResearch");
        str_vetrina = bundle.getString("Vetrina");
        //Imposto il layout
        setContentView(R.layout.lista_vetrina);
        // The first fetch is deferred to an idle handler, so it starts only after the messages
        // already queued on the main thread have been handled. Returning false from queueIdle
        // removes the handler, so it fires once.
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public final boolean queueIdle() {
                // Only listaImmobili runs on first show, so the first list appears in fetched
                // order through the unfiltered adapter, whatever the defaults of ordinamento and
                // filtro.
                new listaImmobili().execute();
                return false;
            }
        });
        btnNormale = (Button) findViewById(R.id.btnOrdineNormale);
        btnPrezzoAsc = (Button) findViewById(R.id.btnPrezzoAsc);
        btnDataAsc = (Button) findViewById(R.id.btnDataAsc);
        btnFiltroTutti = (Button) findViewById(R.id.btnFiltroTutti);
        btnFiltroDaVedere = (Button) findViewById(R.id.btnFiltroDaVedere);
        btnFiltroVisto = (Button) findViewById(R.id.btnFiltroVisto);
        btnFiltroMiPiace = (Button) findViewById(R.id.btnFiltroMiPiace);
        // Every button follows the same pattern: set ordinamento or filtro, start a refetch, then
        // start the sorting task. The pressed button is coloured with colorButton and its group
        // peers with colorButtonGrey. Because execute() runs the two background steps in order on
        // one thread, listaImmobiliFiltro sorts the list this refetch has just built.
        btnNormale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ordinamento = "normale";
                new listaImmobili().execute();
                // Takes the reference valoriLista holds at click time, which is still the list
                // from before the refetch began.
                valoriListaFiltro = valoriLista;
                new listaImmobiliFiltro().execute();
                btnPrezzoAsc.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnDataAsc.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnNormale.setBackgroundColor(getResources().getColor(R.color.colorButton));
            }
        });
        btnPrezzoAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ordinamento = "prezzo";
                new listaImmobili().execute();
                valoriListaFiltro = valoriLista;
                new listaImmobiliFiltro().execute();
                btnPrezzoAsc.setBackgroundColor(getResources().getColor(R.color.colorButton));
                btnDataAsc.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnNormale.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
            }
        });
        btnDataAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ordinamento = "data_inserimento";
                new listaImmobili().execute();
                valoriListaFiltro = valoriLista;
                new listaImmobiliFiltro().execute();
                btnPrezzoAsc.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnDataAsc.setBackgroundColor(getResources().getColor(R.color.colorButton));
                btnNormale.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
            }
        });
        // The filter buttons form a second group: they change only filtro and keep the current
        // ordinamento, so the next sort reuses the last chosen order.
        btnFiltroTutti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filtro = "tutti";
                new listaImmobili().execute();
                valoriListaFiltro = valoriLista;
                new listaImmobiliFiltro().execute();
                btnFiltroDaVedere.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnFiltroMiPiace.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnFiltroTutti.setBackgroundColor(getResources().getColor(R.color.colorButton));
                btnFiltroVisto.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
            }
        });
        btnFiltroVisto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filtro = "visti";
                new listaImmobili().execute();
                valoriListaFiltro = valoriLista;
                new listaImmobiliFiltro().execute();
                btnFiltroDaVedere.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnFiltroMiPiace.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnFiltroTutti.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnFiltroVisto.setBackgroundColor(getResources().getColor(R.color.colorButton));
            }
        });
        btnFiltroDaVedere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filtro = "da_vedere";
                new listaImmobili().execute();
                valoriListaFiltro = valoriLista;
                new listaImmobiliFiltro().execute();
                btnFiltroDaVedere.setBackgroundColor(getResources().getColor(R.color.colorButton));
                btnFiltroMiPiace.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnFiltroTutti.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnFiltroVisto.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
            }
        });
        btnFiltroMiPiace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filtro = "mi_piace";
                new listaImmobili().execute();
                valoriListaFiltro = valoriLista;
                new listaImmobiliFiltro().execute();
                btnFiltroDaVedere.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnFiltroMiPiace.setBackgroundColor(getResources().getColor(R.color.colorButton));
                btnFiltroTutti.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnFiltroVisto.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
            }
        });
    }

    // Gestione bottone back
    @Override
    public void onBackPressed() {
        //Torno alla pagina dashboard
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // super is not called, so this activity is not finished. MainActivity is opened with the
        // extra named by configVars.fromLogin set to "1".
        intent.putExtra(configVars.fromLogin, "1");
        startActivity(intent);
    }

    //Menu recuperato dall'azione
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_area_privata, menu);
        // Replaces the title of the user menu entry with the username loaded in onCreate.
        MenuItem item = menu.findItem(R.id.user_menu);
        //Metto lo username nella parte alta
        item.setTitle(configVars.username);
        //Ritorno il menu
        return true;
    }

    //Selezione voce menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Recupero id
        int id = item.getItemId();
        //Verifico se è la selzione della dashboard
        if(id == R.id.dashboard_menu) {
            //Apro la dashboard
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
        //Verifico se è la parte di nuova richiesta
        if(id == R.id.nuova_richiesta) {
            //Apro il form di nuova richiesta
            Intent intent = new Intent(getApplicationContext(), FormRichiesta.class);
            startActivity(intent);
        }
        // Both ids are tested independently, and the item is always passed on to the superclass,
        // whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    //Comparatori per ordinare le mappe in base al valore di una chiave
    class MapComparatorDesc implements Comparator<Map<String, String>> {
        /**
         * Compares the string values stored under key. A row lacking the key yields null, and
         * compareTo then throws NullPointerException, which aborts the whole sort.
         */
        private final String key;
        public MapComparatorDesc(String key) {
            this.key = key;
        }
        public int compare(Map<String, String> first, Map<String, String> second) {
            //Recupero la stringa come risultato dell'array
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            // Descending lexicographic order, not numeric: "9" sorts before "10" here, because '9'
            // is greater than '1'.
            return secondValue.compareTo(firstValue);
        }
    }
    class MapComparatorAsc implements Comparator<Map<String, String>> {
        /**
         * Mirror of MapComparatorDesc with the operands swapped, giving ascending lexicographic
         * order with the same null behaviour.
         */
        private final String key;
        public MapComparatorAsc(String key) {
            this.key = key;
        }
        public int compare(Map<String, String> first, Map<String, String> second) {
            //Recupero la stringa come risultato dell'array
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            return firstValue.compareTo(secondValue);
        }
    }

    //Classe che viene eseguita in background che recupera il filtro
    class listaImmobiliFiltro extends AsyncTask<String, String, String> {
        //Metodo iniziale
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the tick counter. This task shows no dialog of its own; it uses the pDialog
            // that listaImmobili.onPreExecute created synchronously inside its own execute() call,
            // just before this task was started.
            tempo = 0;
            configVars.inc_lista_immobili = 0;
        }
        //Metodo di background
        @Override
        protected String doInBackground(String... args) {
            try {
                //Faccio l'ordinamento su una copia di valori lista, passata avanti una volta ordinata: quella mostrata resta al suo adapter
                ArrayList<HashMap<String, String>> ordinata = new ArrayList<HashMap<String, String>>(valoriLista);
                // Rows are sorted by "new", descending. With an unrecognised ordinamento none of
                // the three branches runs, and the copy keeps the fetched order.
                if (ordinamento.equals("normale")) {
                    //Col mapcompatordesc seleziono come parametri new
                    Collections.sort(ordinata, new MapComparatorDesc("new"));
                }
                //Ordinamento prezzo
                if (ordinamento.equals("prezzo")) {
                    Log.d("LISTA_PASSATA", "valoriLista");
                    //Ordinamento crescente per prezzo
                    Collections.sort(ordinata, new Comparator<HashMap<String, String>>() {
                        @Override
                        public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                            // prezzo is "€ " plus the server value. For a value like "€
                            // 150.000,50", the regex drops the comma and everything after it, then
                            // every non-digit, giving "150000". The leading "0" turns an empty
                            // digit run (a price of just "€ ") into 0. A digit run beyond the
                            // range of Long throws NumberFormatException, which leaves the sort
                            // and lands in the outer catch, so no new adapter is built.
                            Long idA = Long.valueOf("0" + a.get("prezzo").replaceAll(",.*|\\D", ""));
                            Long idB = Long.valueOf("0" + b.get("prezzo").replaceAll(",.*|\\D", ""));
                            return idA.compareTo(idB);
                        }
                    });
                }
                //Ordinamento data (custom)
                if (ordinamento.equals("data_inserimento")) {
                    //Col mapcompatordesc seleziono come parametro data_inserimento
                    Collections.sort(ordinata, new MapComparatorDesc("data_inserimento"));
                }
                // The sorted copy becomes valoriLista, so the adapter built below and the JSON
                // saved in onPostExecute both use it. In the adapter call, each key sits at the
                // same index as its view id (for example "rif" with R.id.rif_agenzia), so an entry
                // added to one array needs its partner at the same index in the other. Unlike the
                // unfiltered adapter, this one omits "da_vedere" and also receives filtro.
                valoriLista = ordinata;
                //Istanzio un oggetto di tipo listaimmobilifiltro per l'arraylist il quale andrà ad impostarsi sulla lista di immobili
                /*CHIAMATA AD ADAPTER MANDANDO TUTTI I DATI VISTI PRIMA*/
                adapterFiltro = new listaVetrinaAdapterFiltro(ListaVetrina.this, filtro, valoriLista,
                        R.layout.line_lista_immobili, new String[]{ "request_id", "new", "visto", "prenota_visita", "mipiace", "id",
                        "rif", "tipologia_value", "locali", "superficie", "provincia", "comune_value", "id", "agency_id", "prezzo", "image"},
                        new int[]{ R.id.request_id, R.id.nuovo, R.id.visto, R.id.prenota_visita, R.id.mi_piace, R.id.id, R.id.rif_agenzia,
                        R.id.tipologia, R.id.locali, R.id.superficie, R.id.provincia, R.id.comune, R.id.id, R.id.agency_id, R.id.prezzo, com.google.android.material.R.id.image });
                adapterFiltro.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Notifico l'avanzamento
            publishProgress("Returning results");
            //Ritorno null
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the main thread after the background sort and starts the dialog timer. Each
            // run adds one tick, dismisses the dialog when tempo equals url_n, and reposts itself
            // every 90 ms while the dialog is still showing. For example, with url_n at 4 the
            // dismissal happens on the fourth run, about 270 ms after the first.
            super.onProgressUpdate(progress);
            m_handler = new Handler();
            m_handlerTask = new Runnable()
            {
                @Override
                public void run() {
                    tempo ++;
                    //Se il contatore ha raggiunto il numero di immobili chiudo il dialogo
                    if(url_n==tempo) {
                        pDialog.dismiss();
                    }
                    //Dopo 90 millisecondi esegue nuovamente, finché il dialogo è aperto
                    if (pDialog.isShowing()) m_handler.postDelayed(m_handlerTask, 90);
                }
            };
            // The first tick runs synchronously here; later ones come from postDelayed.
            m_handlerTask.run();
        }
        //Metodo eseguito al termine del background
        @Override
        protected void onPostExecute(String file_url) {
            try {
                // Attaching adapterFiltro replaces whatever adapter listaImmobili set, so after a
                // button press the list shows the sorted rows with the current filter.
                lista = (ListView) findViewById(R.id.lista);
                //Utilizzo l'adaptor custom
                lista.setAdapter(adapterFiltro);
                // Get ListView adapter
                listAdapter = lista.getAdapter();
                //Cambio calcolo dimensione della lista
                View item;
                // Non useremo la ListView per misurare la sua AltezzaTotale, per cui prendiamo larghezza della view
                int totalHeight = 0;
                // Each row is inflated fresh (null convertView) and measured no wider than the
                // list, with unbounded height. The summed heights plus 10 and one divider between
                // each pair of rows become the list's fixed height, so every row is laid out at
                // once. With 3 rows of 200 px and 2 px dividers the height is 600 + 10 + 2 × 2 =
                // 614.
                int desiredWidth = View.MeasureSpec.makeMeasureSpec(lista.getWidth(), View.MeasureSpec.AT_MOST);
                // Questa for loop è per ciascun item della listView adapter
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    item = listAdapter.getView(i, null, lista);
                    item.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += item.getMeasuredHeight();
                }
                //Margine aggiuntivo in fondo alla lista
                totalHeight = totalHeight + 10;
                //Imposto i parametri e setto la hight
                ViewGroup.LayoutParams params = lista.getLayoutParams();
                params.height = totalHeight + (lista.getDividerHeight() * (listAdapter.getCount() - 1));
                lista.setLayoutParams(params);
                lista.requestLayout();
                //Salvo nello shared preferences la lista degli immobili
                Context applicationContext = getApplicationContext();
                getApplicationContext();
                // The sorted list is saved as JSON under "listaImmobili" in the same file as the
                // credentials. commit() writes synchronously on the main thread before the method
                // goes on.
                SharedPreferences sharedpref = applicationContext.getSharedPreferences("immobiliare_store_data",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpref.edit();
                //Passo il parametro valoriLista che documnta l'array degli immobili
                Gson gson = new Gson();
                String json = gson.toJson(valoriLista);
                editor.putString("listaImmobili",json);
                editor.commit();
                //Se la lista è vuota chiudo il dialogo
                if(listAdapter.getCount()==0) {
                    // An empty result closes the dialog here directly, instead of leaving it to
                    // the tick counter.
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while binding, measuring or saving also closes the dialog, which
                // cannot be cancelled by the user.
                pDialog.dismiss();
            }
        }
    }

    // Lista immobili -- CHIAMATA OGGETTO
    class listaImmobili extends AsyncTask<String, String, String> {

        //Metodo iniziale
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the tick counter and configVars.inc_lista_immobili, then shows a
            // non-cancelable progress dialog. Because this runs synchronously inside execute(),
            // pDialog is assigned before any task started later in the same click handler.
            tempo=0;
            configVars.inc_lista_immobili=0;
            //Mostro il messaggio
            pDialog = new ProgressDialog(ListaVetrina.this);
            pDialog.setMessage(getResources().getString(R.string.dialog_lista_immobili));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        //Metodo di background
        @Override
        protected String doInBackground(String... args) {
            // Starts as an empty object but is replaced by the endpoint result a few lines below.
            JSONObject a = new JSONObject();
            //RESET AL DATO PRESENETE: una nuova lista, quella mostrata resta al suo adapter
            valoriLista = new ArrayList<HashMap<String, String>>();
            // params is a shared LinkedHashMap: the same four keys are overwritten on every fetch,
            // so it never grows, and it keeps them in insertion order.
            params.put("username",configVars.username);
            params.put("passwd",configVars.password);
            params.put("request_id",str_request_id);
            params.put("agency_id","273");
            Log.d("vetrina", "ok");
            // If the returned object is null, keys() below throws and the outer catch skips
            // building the adapter. publishProgress still runs afterwards and starts the dialog
            // timer.
            a = metodi.getUrlObj(configVars.url_lista_vetrina, params);
            //Eventuale metodo di errore
            try {
                //Creo l'array list
                listaId = new ArrayList<String>();
                //Imposto come dati json prelevati dall'url l'array passato tramite json
                listaImmobili = a;
                //Cattura parametri come stringa usando keys
                Iterator<String> keys = listaImmobili.keys();
                //Loopo dentro all'oggetto --> each
                while(keys.hasNext()){
                    String key = keys.next();
                    //Recupero il campo con il riferimento passato dal precedente json
                    try {
                        // Every value must itself be a JSON object. getJSONObject throws
                        // JSONException for anything else, and only that key is skipped. optString
                        // yields "" for missing fields, which the emptiness checks below rely on.
                        JSONObject temp = listaImmobili.getJSONObject(key);
                        //Catturo ogni valore che sarà poi necessario per l'oggetto da inserire nella lista
                        String id = temp.optString("id");
                        //Data inserimento
                        String data_inserimento = temp.optString("data_inserimento");
                        //MiPiace
                        String mipiace = temp.optString("mipiace");
                        //Visto
                        String visto = temp.optString("visto");
                        //daVedere
                        String daVedere = temp.optString("da_vedere");
                        //Prenota Visita
                        String prenotaVisita = temp.optString("prenota_visita");
                        //newa
                        String newa = temp.optString("new");
                        //Id Agenzia
                        String idAgency = temp.optString("agency_id");
                        //Tipologia
                        String tipologia = temp.optString("tipologia_value");
                        //Classe energetica
                        String classe_energetica = temp.optString("classe_energetica");
                        //Comune
                        String comune = temp.optString("comune_value");
                        //Provincia
                        String provincia = temp.optString("provincia");
                        //Se provincia non è vuota aggiungo in testa il separatore
                        if(!provincia.equals("")) {
                            // For example "MI" becomes " - MI". An empty provincia stays empty, so
                            // no lone separator is stored.
                            provincia = " - " + provincia;
                        }
                        //Frazione
                        String frazione = temp.optString("frazione");
                        //Quartiere
                        String quartiere = temp.optString("quartiere_value");
                        //Superficie
                        String superficie = temp.optString("superficie");
                        //Se superficie non è vuota aggiungo il separatore e l'unità di misura
                        if(!superficie.equals("")) {
                            // Html.fromHtml returns styled text, but string concatenation keeps
                            // only its characters, so "80" becomes " | 80 m2" without a
                            // superscript.
                            superficie = " | " + superficie +" "+Html.fromHtml("m<sup>2</sup>");
                        }
                        //Contratto
                        String contratto = temp.optString("contratto");
                        //Prezzo
                        String prezzo = "€ " + temp.optString("prezzo");
                        //Trattativa riservata
                        String trattativa_Riservata = temp.optString("trattativa_riservata");
                        //Locali
                        String locali = temp.optString("locali");
                        //Se locali non è vuoto aggiungo in coda la descrizione
                        if(!locali.equals("")) {
                            // For example "3" becomes "3 locali/vani".
                            locali = locali+" locali/vani";
                        }
                        //Stato
                        String stato = temp.optString("stato");
                        //Immagine
                        String image = temp.optString("image");
                        //Riferimento
                        String riferimento = temp.optString("rif");
                        //Se riferimento non è vuoto aggiungo in testa l'etichetta
                        if(!riferimento.equals("")) {
                            // For example "A12" becomes "Rif. agenzia: A12".
                            riferimento = "Rif. agenzia: " + riferimento;
                        }
                        //Inizializzo un oggetto HashMap
                        HashMap<String, String> results = new HashMap<String, String>();
                        //Aggiungiamo ogni valore dentro alla sua mappa corrispettiva
                        results.put("id",id);
                        // Rows hold only strings, keyed by the names the adapters and the sort
                        // comparators read ("new", "prezzo", "data_inserimento"). request_id and
                        // agency_id are taken from this activity, not from the JSON entry.
                        results.put("da_vedere",daVedere);
                        results.put("request_id",str_request_id);
                        results.put("visto",visto);
                        results.put("new",newa);
                        results.put("agency_id","273");
                        results.put("tipologia_value",tipologia);
                        results.put("classe_energetica",classe_energetica);
                        results.put("comune_value",comune);
                        results.put("provincia",provincia);
                        results.put("frazione",frazione);
                        results.put("quartiere_value",quartiere);
                        results.put("superficie",superficie);
                        results.put("contratto",contratto);
                        results.put("prezzo",prezzo);
                        results.put("trattativa_riservata",trattativa_Riservata);
                        results.put("locali",locali);
                        results.put("stato",stato);
                        results.put("image",image);
                        results.put("mipiace",mipiace);
                        results.put("prenota_visita",prenotaVisita);
                        results.put("rif",riferimento);
                        results.put("data_inserimento",data_inserimento);
                        results.put("da_vedere",daVedere);
                        //Aggiungo a valoriLista il nuovo immobile
                        valoriLista.add(results);
                        // url_n counts every successfully parsed entry and is the target the
                        // dialog timer compares tempo against.
                        url_n++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //Istanzio un oggetto di tipo listaVetrinaAdapter per l'arraylist il quale andrà ad impostarsi sulla lista di immobili
                /*CHIAMATA AD ADAPTER*/
                adapter = new listaVetrinaAdapter(ListaVetrina.this, valoriLista,
                        R.layout.line_lista_immobili, new String[]{ "da_vedere", "request_id", "new", "visto", "prenota_visita", "mipiace", "id",
                        "rif", "tipologia_value", "locali", "superficie", "provincia", "comune_value", "id", "agency_id", "prezzo", "image"},
                        new int[]{ R.id.da_vedere, R.id.request_id, R.id.nuovo, R.id.visto, R.id.prenota_visita, R.id.mi_piace, R.id.id, R.id.rif_agenzia,
                        R.id.tipologia, R.id.locali, R.id.superficie, R.id.provincia, R.id.comune, R.id.id, R.id.agency_id, R.id.prezzo, com.google.android.material.R.id.image });
                // This adapter binds the unsorted valoriLista just built, with "da_vedere" as an
                // extra first key paired with R.id.da_vedere. Keys and view ids sit at matching
                // indexes, as in the filtering adapter.
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Notifico l'avanzamento
            publishProgress("Returning results");
            //Ritorno null
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            // Same 90 ms dismiss timer as in listaImmobiliFiltro, sharing tempo, m_handler and
            // m_handlerTask with it.
            super.onProgressUpdate(progress);
            m_handler = new Handler();
            m_handlerTask = new Runnable()
            {
                @Override
                public void run() {
                   tempo ++;
                    //Se il contatore ha raggiunto il numero di immobili chiudo il dialogo
                    if(url_n==tempo) {
                        pDialog.dismiss();
                    }
                    //Dopo 90 millisecondi esegue nuovamente, finché il dialogo è aperto
                    if (pDialog.isShowing()) m_handler.postDelayed(m_handlerTask, 90);
                }
            };
            m_handlerTask.run();
        }
        //Metodo eseguito al termine del background
        @Override
        protected void onPostExecute(String file_url) {
            try {
                // The unsorted adapter is shown first. After a button press, listaImmobiliFiltro's
                // onPostExecute runs later and replaces it with the sorted one.
                lista = (ListView) findViewById(R.id.lista);
                //Utilizzo l'adaptor custom
                lista.setAdapter(adapter);
                // Get ListView adapter
                listAdapter = lista.getAdapter();
                //Cambio calcolo dimensione della lista
                View item;
                // Non useremo la ListView per misurare la sua AltezzaTotale, per cui prendiamo larghezza della view
                int totalHeight = 0;
                // Same fit-all-rows height calculation as in listaImmobiliFiltro.onPostExecute.
                int desiredWidth = View.MeasureSpec.makeMeasureSpec(lista.getWidth(), View.MeasureSpec.AT_MOST);
                // Questa for loop è per ciascun item della listView adapter
                for (int i = 0; i < listAdapter.getCount(); i++) {
                    item = listAdapter.getView(i, null, lista);
                    item.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                    totalHeight += item.getMeasuredHeight();
                }
                //Margine aggiuntivo in fondo alla lista
                totalHeight = totalHeight + 10;
                //Imposto i parametri e setto la hight
                ViewGroup.LayoutParams params = lista.getLayoutParams();
                params.height = totalHeight + (lista.getDividerHeight() * (listAdapter.getCount() - 1));
                lista.setLayoutParams(params);
                lista.requestLayout();
                //Salvo nello shared preferences la lista degli immobili
                Context applicationContext = getApplicationContext();
                getApplicationContext();
                SharedPreferences sharedpref = applicationContext.getSharedPreferences("immobiliare_store_data",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpref.edit();
                //Passo il parametro valoriLista che documnta l'array degli immobili
                Gson gson = new Gson();
                // Saves the unsorted fetch; a following listaImmobiliFiltro run overwrites this
                // entry with its sorted copy.
                String json = gson.toJson(valoriLista);
                editor.putString("listaImmobili",json);
                editor.commit();
                //Se la lista è vuota chiudo il dialogo
                if(listAdapter.getCount()==0) {
                    // An empty fetch closes the dialog right away.
                    pDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while binding, measuring or saving also closes the non-cancelable
                // dialog.
                pDialog.dismiss();
            }
        }
    }
}
