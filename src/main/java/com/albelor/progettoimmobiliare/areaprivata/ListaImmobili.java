/*
 * Shows the properties found for one saved search as a list of cards, with buttons that sort and
 * filter them. onCreate reads the credentials from shared preferences and the search id from the
 * intent. When the main thread first goes idle, it starts a fetch task followed by a sort task.
 * The fetch task posts the request, fills the search-detail labels and turns each returned
 * property into a map of display strings in valoriLista; the sort task then reorders a copy of
 * that list. Each task's onPostExecute passes valoriLista to prepareImmobiliData, which applies
 * the current filter, saves the filtered rows as JSON in shared preferences and rebinds the
 * RecyclerView. Every sort or filter button stores its choice and repeats the same fetch-then-sort
 * pair, so both settings persist across clicks and the data is always reloaded from the server.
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.adapters.layoutRecImmo;
import com.albelor.progettoimmobiliare.areaprivata.adapters.listaImmobiliAdapter;
import com.albelor.progettoimmobiliare.areaprivata.adapters.listaImmobiliAdapterFiltro;
import com.albelor.progettoimmobiliare.areaprivata.adapters.listaImmobiliRec;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;
import me.leolin.shortcutbadger.ShortcutBadger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Classe in cui avviene la visualizzazione della lista immobili in modalità card
public class ListaImmobili extends AppCompatActivity {

    // Variabili persistenti della classe configVars, contenenti i percorsi e dati necessari al sistema
    private static sysConfig configVars = new sysConfig();

    // Classe che contiene i metodi di base, tra cui le richieste al server
    private static metodiBase mB = new metodiBase();

    // Filtro e ordinamento correnti della lista immobili
    String filtro2 = "tutti";
    String ordinamento2 = "normale";
    /**
     * Current filter, read by prepareImmobiliData. "tutti" keeps every row. "da_vedere", "visti"
     * and "mi_piace" keep only rows whose matching flag is the string "1". Any other value shows
     * no cards.
     */
    String filtro = "tutti";
    /**
     * Current sort, read by the sort task: "normale", "prezzo" or "data_inserimento". Any other
     * value leaves the rows in fetched order.
     */
    String ordinamento = "normale";

    listaImmobiliAdapter adapter;
    listaImmobiliAdapterFiltro adapterFiltro;
    ListAdapter listAdapter;
    ImageView immagine;
    TextView data_tot_immo;
    TextView tipologia;
    TextView prezzo;
    TextView superficie;
    TextView locali;
    TextView contratto;
    TextView categoria;
    TextView zone_ricerca;

    Button btnNormale;
    Button btnPrezzoAsc;
    Button btnDataAsc;

    Button btnFiltroTutti;
    Button btnFiltroDaVedere;
    Button btnFiltroVisto;
    Button btnFiltroMiPiace;

    Handler m_handler;
    Runnable m_handlerTask;

    /**
     * A new dialog is created in each fetch's onPreExecute, and both tasks dismiss it. The sort
     * task therefore relies on a fetch having run before it to set this field.
     */
    private ProgressDialog pDialog;
    int prima_volta = 0;
    /**
     * Counts the progress loop's ticks. Both tasks' onPreExecute reset it to 0.
     */
    int tempo = 0;
    /**
     * Grows by one for each property row built. The progress loop dismisses the dialog on the tick
     * where tempo equals it.
     */
    int url_n = 0;
    int altezzaLista = 0;
    /**
     * Both come from the intent extras; the launcher badge is set to their difference.
     */
    int totBadge = 0;
    int totNovita = 0;

    /**
     * str_request_id is sent as request_id and copied into every row. totRis is shown in the
     * header text exactly as received.
     */
    String str_request_id, str_tipologie, str_vetrina, totRis;
    /**
     * Kept as a field because the Runnable posted to the UI thread reads it after the background
     * code has formatted it.
     */
    String str_zone;

    ArrayList<String> listaId;
    /**
     * Request body shared by every fetch. Each fetch puts the same four keys again, overwriting
     * the previous values, and the map keeps insertion order.
     */
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    /**
     * One map of display strings per property from the latest fetch. The fetch clears and refills
     * it on its background thread, and the sort task replaces it with a sorted copy.
     */
    ArrayList<HashMap<String, String>> valoriLista = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> valoriListaFiltro = new ArrayList<HashMap<String, String>>();

    /**
     * JSON object whose values are the property objects of the latest response. For showcase
     * requests it is the whole response; otherwise it is the "immobili" member. It is null after a
     * parse failure.
     */
    JSONObject listaImmobili = null;

    ListView lista;


    //################################ GESTIONE DELLE CARD DELLA LISTA IMMOBILI
    private listaImmobiliRec mAdapter;
    private RecyclerView recyclerView;
    /**
     * Card models bound to the RecyclerView, refilled by prepareImmobiliData from the filtered
     * rows.
     */
    private List<layoutRecImmo> immobiliList = new ArrayList<>();
    //################################ GESTIONE DELLE CARD DELLA LISTA IMMOBILI


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApplicationContext();
        // The same preferences file is where prepareImmobiliData stores the filtered list under
        // "listaImmobili".
        SharedPreferences prefs  = this.getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);

        // The credentials go into the shared static configVars, where the fetch task and the menu
        // title read them. The defaults apply when nothing has been stored.
        configVars.username = prefs.getString("username", "user");
        configVars.password = prefs.getString("password", "no_psw");

        // variabili passate
        Bundle extras = getIntent().getExtras();

        str_request_id = extras.getString("IdResearch");
        // Vetrina selects the endpoint: only the exact string "true" means the showcase endpoint,
        // and any other value means the search endpoint.
        str_vetrina = extras.getString("Vetrina");

        // totBadge is parsed only when the extra is present and non-empty, so a missing or empty
        // value leaves it at 0 and the badge untouched.
        if (extras.containsKey("totBadge")) {
            if(!extras.getString("totBadge").equals("")) {
                totBadge = Integer.parseInt(extras.getString("totBadge"));
            }
        }

        if (extras.containsKey("TotNovita")) {
            totNovita = Integer.parseInt(extras.getString("TotNovita"));
        }

        if (extras.containsKey("TotRisu")) {
            totRis = extras.getString("TotRisu");
        }

        setContentView(R.layout.lista_immobili);


        // Sets the launcher badge to the total minus the new items about to be shown. For example,
        // with totBadge 5 and TotNovita 2 the badge becomes 3.
        if(totBadge > 0){
            ShortcutBadger.removeCount(getApplicationContext());
            ShortcutBadger.applyCount(getApplicationContext(), totBadge - totNovita);
        }

        // Disattiva l'autofocus sul primo elemento della visualizzazione
        ScrollView scrollv = (ScrollView) findViewById(R.id.containerScroll);
        scrollv.setFocusableInTouchMode(true);
        scrollv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        data_tot_immo = (TextView) findViewById(R.id.data_tot_immo);
        data_tot_immo.setText(totRis + " immobili trovati per questa ricerca");

        //################################ GESTIONE DELLE CARD DELLA LISTA IMMOBILI
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter starts over the empty immobiliList. prepareImmobiliData replaces it once the data
        // is loaded.
        mAdapter = new listaImmobiliRec(this, immobiliList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        //################################ GESTIONE DELLE CARD DELLA LISTA IMMOBILI

        // Fa partire il caricamento della lista quando il thread principale è inattivo
        MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                // Both execute calls use AsyncTask's serial executor. The sort task's background
                // step therefore starts only after the fetch's background step has finished, so it
                // sees the refilled valoriLista.
                new listaImmobili().execute();
                ordinamento = "normale";
                new listaImmobiliFiltro().execute();
                // Returning false removes this idle handler after one run, so the initial load
                // happens only once.
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(idleHandler);

        //##### gestione filtri di ordinamento #######
        btnNormale = (Button) findViewById(R.id.btnOrdineNormale);
        btnPrezzoAsc = (Button) findViewById(R.id.btnPrezzoAsc);
        btnDataAsc = (Button) findViewById(R.id.btnDataAsc);
        btnFiltroTutti = (Button) findViewById(R.id.btnFiltroTutti);
        btnFiltroDaVedere = (Button) findViewById(R.id.btnFiltroDaVedere);
        btnFiltroVisto = (Button) findViewById(R.id.btnFiltroVisto);
        btnFiltroMiPiace = (Button) findViewById(R.id.btnFiltroMiPiace);

        // All seven buttons follow the same pattern: store the choice, refetch, sort, then grey
        // the other buttons of the group and colour the chosen one. Sort and filter live in
        // separate fields, so picking a filter keeps the current sort and the reverse.
        btnNormale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ordinamento = "normale";

                new listaImmobili().execute();
                // This makes valoriListaFiltro point at the same list object as valoriLista,
                // without taking a copy. The sort task later assigns a new list to valoriLista,
                // and from then on the two fields differ.
                valoriListaFiltro = valoriLista;
                new listaImmobiliFiltro().execute();

                btnPrezzoAsc.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnDataAsc.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnNormale.setBackgroundColor(getResources().getColor(R.color.colorButton));
            }
        });
        btnPrezzoAsc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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
            public void onClick(View v) {
                ordinamento = "data_inserimento";

                new listaImmobili().execute();
                valoriListaFiltro = valoriLista;
                new listaImmobiliFiltro().execute();

                btnPrezzoAsc.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
                btnDataAsc.setBackgroundColor(getResources().getColor(R.color.colorButton));
                btnNormale.setBackgroundColor(getResources().getColor(R.color.colorButtonGrey));
            }
        });

        // Filter buttons change only filtro. The filter itself is applied in prepareImmobiliData,
        // after the rows have been sorted.
        btnFiltroTutti.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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
            public void onClick(View v) {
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
            public void onClick(View v) {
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
            public void onClick(View v) {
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

    // Al bottone "indietro" viene eseguito il redirect alla pagina principale
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished. Instead, a new
        // MainActivity is started on top of it, with the fromLogin extra set to "1".
        Intent indietro = new Intent(getApplicationContext(), MainActivity.class);
        indietro.putExtra(configVars.fromLogin, "1");
        startActivity(indietro);
    }

    // Abilita il menu principale nell'action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_area_privata, menu);
        MenuItem itemUser = menu.findItem(R.id.user_menu);
        // The user menu item shows the stored username, or "user" when no username was saved.
        itemUser.setTitle(configVars.username);
        return true;
    }

    // Gestisce i pulsanti del menu dell'action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.dashboard_menu) {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        }

        if (id == R.id.nuova_richiesta) {
            startActivity(new Intent(getApplicationContext(), FormRichiesta.class));
        }

        // Even the two handled items fall through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    // Parametri della richiesta da scrivere nel log, senza la password
    private String parametriPerLog() {
        // Works on a copy, so removing "passwd" leaves the map that is actually sent unchanged.
        // The LinkedHashMap copy keeps the request's key order in the log.
        Map<String, Object> copia = new LinkedHashMap<String, Object>(params);
        copia.remove("passwd");
        return copia.toString();
    }

    /**
     * Sort task: reorders the rows of the latest fetch according to ordinamento and shows them. It
     * does no network work and creates no dialog, so it must be started after a listaImmobili
     * task.
     */
    class listaImmobiliFiltro extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // execute() runs onPreExecute immediately on the calling thread. This therefore runs
            // right after the fetch's onPreExecute and before either background step.
            tempo = 0;
            configVars.inc_lista_immobili = 0;

        }

        protected String doInBackground(String... args) {
            try {

                Log.d("ordino_filtro", ordinamento);
                // The copy is sorted and then handed on, as the fetch's onPostExecute may still
                // be reading valoriLista on the UI thread.
                ArrayList<HashMap<String, String>> ordinata = new ArrayList<HashMap<String, String>>(valoriLista);
                // Collections.sort is stable, so rows that compare equal keep their fetched order.
                // "normale" compares the "new" values as text in descending order, so "1" comes
                // before "0" and "0" before "".
                if (ordinamento.equals("normale")) {
                    Collections.sort(ordinata, new MapComparatorDesc("new"));
                }
                if (ordinamento.equals("prezzo")) {
                    Log.d("LISTA_PASSATA", "valoriLista");
                    Collections.sort(ordinata, new Comparator<HashMap<String, String>>() {
                        @Override
                        public int compare(HashMap<String, String> s1, HashMap<String, String> s2) {

                            // Prices are stored as "€ " plus the server value (see where the map
                            // is built), so only the digits before any decimal comma are compared:
                            // "€ 120.000" and "€ 120000" become 120000, an empty price 0.
                            return Long.valueOf("0" + s1.get("prezzo").replaceAll(",.*|\\D", "")).compareTo(Long.valueOf("0" + s2.get("prezzo").replaceAll(",.*|\\D", "")));

                        }
                    });
                }
                if (ordinamento.equals("data_inserimento")) {
                    // Descending text comparison of the insertion dates. The result follows date
                    // order only when the server's date strings sort that way as text.
                    Collections.sort(ordinata, new MapComparatorDesc("data_inserimento"));
                }
                // valoriLista is replaced only after a sort completes. If a comparator throws,
                // valoriLista is left as fetched and the fetched order is shown.
                valoriLista = ordinata;
            } catch (Exception e) {
                e.printStackTrace();
            }

            publishProgress("Returning results");
            return null;
        }

        protected void onPostExecute(String result) {
            try {

                // Binds the sorted rows, replacing the cards that the fetch's onPostExecute bound.
                prepareImmobiliData(valoriLista);
                // The dialog is dismissed in both branches, so it closes even when binding throws.
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                pDialog.dismiss();
            }
        }
    }

    //estrai tutti gli immobili
    class listaImmobili extends AsyncTask<String, String, String> {
        /**
         * Fetch task: shows a blocking progress dialog, posts the search to the server, fills the
         * search-detail labels and rebuilds valoriLista with one map per property.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            tempo = 0;
            configVars.inc_lista_immobili = 0;

            // The dialog is not cancelable, so the user waits until one of the tasks or the
            // progress loop dismisses it.
            pDialog = new ProgressDialog(ListaImmobili.this);
            pDialog.setMessage(getResources().getString(R.string.dialog_lista_immobili));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            // Each fetch rebuilds both lists from scratch, so results from an earlier run do not
            // accumulate; immobiliList is a new list, as the shown adapter keeps the old one.
            immobiliList = new ArrayList<>();
            valoriLista.clear();

            //prepara i parametri
            params.put("username", configVars.username);
            // The password is sent in the request body; the log lines use parametriPerLog, which
            // leaves it out.
            params.put("passwd", configVars.password);
            params.put("request_id", str_request_id);
            // The same agency id is sent with every request and is also written into each row map.
            params.put("agency_id", "273");

            // For showcase requests, the response itself is used as the map of properties, and no
            // search details are read or shown.
            if (str_vetrina.equals("true")) {
                Log.d("URL RICHIESTA", configVars.url_lista_vetrina);
                Log.d("PARAMETRI", parametriPerLog());
                JSONObject json = mB.getUrlObj(configVars.url_lista_vetrina, params);

                ListaImmobili.this.listaImmobili = json;

            } else {
                Log.d("URL RICHIESTA", configVars.url_lista_immobili_new);
                Log.d("PARAMETRI", parametriPerLog());
                JSONObject json = mB.getUrlObj(configVars.url_lista_immobili_new, params);

                try {
                    // A non-showcase response must contain both "dettagli_ricerca" and "immobili".
                    // If either is missing, the JSONException is caught and listaImmobili is
                    // cleared, so iterating it throws and the list stays empty.
                    JSONObject dettagli_ricerca = json.getJSONObject("dettagli_ricerca");

                    // zone_ricerca arrives as a JSON array, and optString returns its JSON text.
                    // The three replacements then put one zone per line; for example, ["A","B"]
                    // becomes "A" and "B" on separate lines.
                    str_zone = dettagli_ricerca.optString("zone_ricerca").toString();
                    str_zone = str_zone.replace("[\"","");
                    str_zone = str_zone.replace("\"]","");
                    str_zone = str_zone.replace("\",\"","\n");

                    // The view is looked up here, but its text is changed only through
                    // runOnUiThread, because widget setters must run on the UI thread.
                    zone_ricerca = (TextView) findViewById(R.id.zone_ricerca);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            zone_ricerca.setText(str_zone);
                        }
                    });

                    str_tipologie = dettagli_ricerca.optString("tipologie_Scelte").toString();
                    str_tipologie = str_tipologie.replace("[\"", "");
                    str_tipologie = str_tipologie.replace("\"]", "");
                    str_tipologie = str_tipologie.replace("\",\"", "\n");

                    // optString yields "" when the key is missing, and that case gets the
                    // placeholder text.
                    if (str_tipologie.equals("")) {
                        str_tipologie = "Nessuna tipologia scelta";
                    }

                    tipologia = (TextView) findViewById(R.id.tipologia);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            tipologia.setText(str_tipologie);
                        }
                    });

                    // The remaining details are copied unformatted into final locals, so each
                    // posted Runnable keeps its own value.
                    final String str_contratto = dettagli_ricerca.optString("contratto").toString();
                    contratto = (TextView) findViewById(R.id.contratto);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            contratto.setText(str_contratto);
                        }
                    });

                    final String str_categoria = dettagli_ricerca.optString("categoria").toString();
                    categoria = (TextView) findViewById(R.id.categoria);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            categoria.setText(str_categoria);
                        }
                    });

                    final String str_prezzo = dettagli_ricerca.optString("prezzo").toString();
                    prezzo = (TextView) findViewById(R.id.prezzo);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            prezzo.setText(str_prezzo);
                        }
                    });

                    final String str_superficie = dettagli_ricerca.optString("superficie").toString();
                    superficie = (TextView) findViewById(R.id.superficie);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            superficie.setText(str_superficie);
                        }
                    });

                    final String str_locali = dettagli_ricerca.optString("locali").toString();
                    locali = (TextView) findViewById(R.id.locali);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            locali.setText(str_locali);
                        }
                    });

                    //estraggo l'oggetto immobili dalla risposta
                    JSONObject immobili = json.getJSONObject("immobili");
                    ListaImmobili.this.listaImmobili = immobili;

                } catch (JSONException e) {
                    e.printStackTrace();
                    ListaImmobili.this.listaImmobili = null;
                }
            }

            try {
                Iterator<?> keys = ListaImmobili.this.listaImmobili.keys();

                //per ogni immobile
                while( keys.hasNext() ) {
                    String key = (String)keys.next();
                    try {

                        // A value that is not a JSON object throws here. Only that entry is
                        // skipped, and the loop continues with the next key.
                        JSONObject imm = ListaImmobili.this.listaImmobili.getJSONObject(key);
                        // optString returns "" for absent keys, so every row has a non-null string
                        // under each key. The comparators and the filter checks rely on this.
                        String id = imm.optString("id");
                        String data_inserimento = imm.optString("data_inserimento");
                        String mi_piace = imm.optString("mipiace");
                        String visto = imm.optString("visto");
                        String da_vedere = imm.optString("da_vedere");
                        String prenota_visita = imm.optString("prenota_visita");
                        String nuovo = imm.optString("new");
                        imm.optString("agency_id");
                        String tipologia_value = imm.optString("tipologia_value");
                        String classe_energetica = imm.optString("classe_energetica");
                        String comune = imm.optString("comune_value");
                        String provincia = imm.optString("provincia");
                        // Prefixes are added only to non-empty values, so a missing field adds no
                        // separator. For example, "XX" becomes " - XX".
                        if(!provincia.equals("")) {
                            provincia = " - " + provincia;
                        }
                        String frazione = imm.optString("frazione");
                        String quartiere = imm.optString("quartiere_value");
                        String superficie = imm.optString("superficie");
                        if(!superficie.equals("")) {
                            // For example, "120" becomes " | 120 m2". String concatenation keeps
                            // only the plain text of the Spanned, so the superscript markup is not
                            // kept.
                            superficie = " | " + superficie + " " + Html.fromHtml("m<sup>2</sup>");
                        }
                        String contratto = imm.optString("contratto");
                        // The "€ " prefix is added even when the server sends no price, so an
                        // empty price is stored as "€ ".
                        String prezzo = "€ " + imm.optString("prezzo");
                        String trattativa_riservata = imm.optString("trattativa_riservata");
                        String locali = imm.optString("locali");
                        if (!locali.equals("")) {
                            // For example, "3" becomes "3 locali/vani".
                            locali = locali + " locali/vani";
                        }
                        String stato = imm.optString("stato");
                        String image = imm.optString("image");
                        String rif = imm.optString("rif");
                        if (!rif.equals("")) {
                            // The label is added only when the agency reference is present.
                            rif = "Rif. agenzia: " + rif;
                        }


                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // These keys are the ones read by prepareImmobiliData, by the filters and by
                        // the comparators. Renaming one means changing all of those places.
                        map.put("id", id);
                        map.put("da_vedere", da_vedere);
                        map.put("request_id", str_request_id);
                        map.put("visto", visto);
                        map.put("new", nuovo);
                        map.put("agency_id", "273");
                        map.put("tipologia_value", tipologia_value);
                        map.put("classe_energetica", classe_energetica);
                        map.put("comune_value", comune);
                        map.put("provincia", provincia);
                        map.put("frazione", frazione);
                        map.put("quartiere_value", quartiere);
                        map.put("superficie", superficie);
                        map.put("contratto", contratto);
                        map.put("prezzo", prezzo);
                        map.put("trattativa_riservata", trattativa_riservata);
                        map.put("locali", locali);
                        map.put("stato", stato);
                        map.put("image", image);
                        map.put("mipiace", mi_piace);
                        map.put("prenota_visita", prenota_visita);
                        map.put("rif", rif);
                        map.put("data_inserimento", data_inserimento);
                        map.put("da_vedere", da_vedere);


                        // adding HashList to ArrayList
                        valoriLista.add(map);

                        // Each row adds 350 to altezzaLista and one to url_n, the count the
                        // progress loop waits for.
                        altezzaLista = altezzaLista + 350;
                        url_n = url_n + 1;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            publishProgress("Returning results");
            return null;
        }

        /**
         * Runs on the UI thread once every row has been built. It replaces the handler and
         * Runnable fields with new ones for this fetch.
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);

            m_handler = new Handler();
            m_handlerTask = new Runnable()
            {
                @Override
                public void run() {

                    // The Runnable runs once immediately and then re-posts itself every 90 ms
                    // while the dialog is showing. For example, with url_n 10, the tenth run
                    // (about 810 ms after the first) dismisses the dialog.
                    tempo = tempo + 1;

                    if(url_n == tempo) {
                        pDialog.dismiss();
                    }
                    // onPostExecute also dismisses the dialog, and the loop stops at its next tick
                    // once the dialog is no longer showing.
                    if (pDialog.isShowing()) m_handler.postDelayed(m_handlerTask, 90);
                }
            };
            m_handlerTask.run();

        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // Binds valoriLista as it stands at this point; the sort task's onPostExecute
                // binds again with the sorted copy.
                prepareImmobiliData(valoriLista);
                pDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
                pDialog.dismiss();
            }
        }
    }

    // Fa il binding de dati alla RecyclerView
    private void prepareImmobiliData(ArrayList<HashMap<String, String>> listaPassata) {
        // The card list is cleared first, so each call shows only the rows passed in.
        immobiliList.clear();
        layoutRecImmo immobile;
        Log.d("FILTRO", filtro.toString());
        Log.d("LISTA_PASSATA", listaPassata.toString());

        int tot_immo = listaPassata.size();

        // Holds the rows kept by the filter, in the same order as the cards, for saving to
        // preferences.
        ArrayList<HashMap<String, String>> listaFiltrata = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < tot_immo; i++) {

            // One card is built per row. The argument order must match the parameter order of
            // layoutRecImmo's constructor.
            immobile = new layoutRecImmo(
                    listaPassata.get(i).get("da_vedere"),
                    listaPassata.get(i).get("request_id"),
                    listaPassata.get(i).get("new"),
                    listaPassata.get(i).get("visto"),
                    listaPassata.get(i).get("prenota_visita"),
                    listaPassata.get(i).get("mipiace"),
                    listaPassata.get(i).get("id"),
                    listaPassata.get(i).get("rif"),
                    listaPassata.get(i).get("tipologia_value"),
                    listaPassata.get(i).get("locali"),
                    listaPassata.get(i).get("superficie"),
                    listaPassata.get(i).get("provincia"),
                    listaPassata.get(i).get("comune_value"),
                    listaPassata.get(i).get("agency_id"),
                    listaPassata.get(i).get("prezzo"),
                    listaPassata.get(i).get("image")
            );

            // These are independent checks, and only the one equal to filtro adds anything. A flag
            // of "0" or "" leaves the row out.
            if (filtro.equals("da_vedere")) {
                if (listaPassata.get(i).get("da_vedere").toString().equals("1")) {
                    immobiliList.add(immobile);
                    listaFiltrata.add(listaPassata.get(i));
                }
            }
            if (filtro.equals("visti")) {
                if (listaPassata.get(i).get("visto").toString().equals("1")) {
                    immobiliList.add(immobile);
                    listaFiltrata.add(listaPassata.get(i));
                }
            }
            if (filtro.equals("mi_piace")) {
                if (listaPassata.get(i).get("mipiace").toString().equals("1")) {
                    immobiliList.add(immobile);
                    listaFiltrata.add(listaPassata.get(i));
                }
            }
            if (filtro.equals("tutti")) {
                immobiliList.add(immobile);
                listaFiltrata.add(listaPassata.get(i));
            }
        }
        Log.d("MOVIELISTA", listaFiltrata.toString());

        // Saves the filtered rows, in display order, as a JSON array under "listaImmobili". commit
        // writes synchronously on the UI thread.
        SharedPreferences.Editor prefEditor = getApplicationContext().getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE).edit();
        prefEditor.putString("listaImmobili", new Gson().toJson(listaFiltrata));
        prefEditor.commit();

        // On each call, a new adapter and layout manager wrap the refilled immobiliList and
        // replace whatever the RecyclerView showed.
        mAdapter = new listaImmobiliRec(this, immobiliList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

    }

    // Comparatore decrescente su una chiave delle mappe della lista
    class MapComparatorDesc implements Comparator<Map<String, String>>{
        /**
         * Name of the map entry whose string value is compared.
         */
        private final String key;

        public MapComparatorDesc(String key) { this.key = key; }

        public int compare(Map<String, String> first,
                           Map<String, String> second) {
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            // Comparing second to first reverses the natural String order. A null value under key
            // would throw, but the rows built by the fetch never contain one.
            return secondValue.compareTo(firstValue);
        }
    }

    // Comparatore crescente su una chiave delle mappe della lista
    class MapComparatorAsc implements Comparator<Map<String, String>> {
        private final String key;

        public MapComparatorAsc(String key) { this.key = key; }

        public int compare(Map<String, String> first,
                           Map<String, String> second) {
            String firstValue = first.get(key);
            String secondValue = second.get(key);
            // Natural String order, from lowest to highest, on the same key; a null value throws
            // in the same way as in the descending comparator.
            return firstValue.compareTo(secondValue);
        }
    }

}
