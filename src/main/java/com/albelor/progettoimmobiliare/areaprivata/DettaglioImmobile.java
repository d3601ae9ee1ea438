/*
 * Shows one property's full details. onCreate reads the stored credentials and property list,
 * takes the ids from the Intent and starts infoImmobile, whose background step takes the detail
 * JSON returned by mB.getUrlObj, turns each field into a display string and removes the layout
 * rows whose value is empty or "0"; its onPostExecute then fills the remaining views and the image
 * list. The button handlers start AsyncTasks that send like, unlike, visit and message requests
 * built from the same shared fields. Prev and next reopen this activity on a neighbouring entry of
 * the stored list, and back sends an update before opening a list screen.
 */
package com.albelor.progettoimmobiliare.areaprivata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.adapters.imagesAdapter;
import com.albelor.progettoimmobiliare.areaprivata.adapters.layoutRecImages;
import com.albelor.progettoimmobiliare.areaprivata.adapters.listaImagesRec;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in instance fields shared by onCreate, the AsyncTasks and their UI-thread
 * callbacks. infoImmobile's background step writes the str_ fields, id_json, lenImgs, url_n and
 * valoriLista, and its onPostExecute and the button tasks read them. A field is therefore only
 * meaningful for display after infoImmobile has finished.
 */
public class DettaglioImmobile extends AppCompatActivity {
    /**
     * Static, so the username, password and listaImmobili written in onCreate go into one
     * sysConfig object shared by every instance of this activity, including the instances opened
     * by the prev and next buttons. Every request below reads its credentials and its URL field
     * from here.
     */
    private static sysConfig configVars = new sysConfig();
    /**
     * Every request in this class passes a URL field of configVars and a LinkedHashMap of
     * parameters to mB.getUrlObj. Only infoImmobile and clickInviaMessaggio read the JSONObject
     * that comes back; the like, unlike and visit tasks keep it in a local and ignore it.
     */
    private static metodiBase mB = new metodiBase();
    ImageView immagine;
    Bitmap img_url = null;
    /**
     * Shared by infoImmobile and clickInviaMessaggio: each assigns a new dialog in onPreExecute,
     * and the Handler ticker and the onPostExecute methods dismiss whatever dialog this field
     * holds at that moment.
     */
    private ProgressDialog pDialog;
    /**
     * Tick counter for the Handler loop in infoImmobile.onProgressUpdate. It starts at 0 and is
     * never reset; onCreate starts infoImmobile only once per instance, so each instance counts
     * from 0.
     */
    int tempo = 0;
    /**
     * The Handler and the Runnable that reposts itself every 100 ms while pDialog is showing; both
     * are created in onProgressUpdate.
     */
    Handler m_handler;
    Runnable m_handlerTask;
    /**
     * Counts the image URLs added to valoriLista in the background step. The ticker closes the
     * dialog when tempo reaches it, so each image after the first keeps the dialog open about 100
     * ms longer.
     */
    int url_n = 0; //incremento per il progress dialog
    /**
     * Length of the images array; it stays 0 when the detail JSON has no images array, and
     * onPostExecute then dismisses the dialog itself.
     */
    int lenImgs = 0;
    Context context;
    /**
     * The TextView fields are looked up in onPostExecute and only for values that are non-empty,
     * so a field for a removed or empty row stays null.
     */
    TextView desc_it, riferimento, quartiere, tipologia, prezzo, id_immobile;
    TextView provincia, comune, frazione, categoria, tipologia_in, contratto, arredamento, al_piano, n_piano, piani_totali, anno, anno_rist, riscaldamento, climatizzazione, classe_energetica, ape, ep, ascensore, fotovoltaico, allarme, balconi, terrazzi, ingresso;
    TextView locali, superficie, superficie_comm, n_piani_immo;
    TextView camere, matrimoniali, doppie, singole, bagni, cucina, soggiorno, sala, sala_pranzo, studio, taverna, ripostiglio;
    TextView garage1, garage2, box_auto, giardino_condominiale, giardino_privato, terreno, piscina;
    TextView posti_auto, spazi_esterni;
    TextView stato;
    /**
     * The image ListView; onPostExecute sets its adapter and forces its height to the measured sum
     * of its rows.
     */
    ListView lista;
    LinearLayout lineaImage;
    LinearLayout linea_bottoni, linea_bottoni_inviato;
    private listaImagesRec mAdapter;
    /**
     * The stored property list parsed from listaImmobili. The prev and next handlers look up
     * str_id in it by position, so its order decides which neighbour each button opens.
     */
    JSONArray ar;


    /**
     * str_id is the property shown now; prev and next overwrite it just before starting the new
     * page. id_json is the id returned in the detail response, stays empty until infoImmobile's
     * background step runs, and is what clickInviaMessaggio sends as property_id.
     */
    String str_id, str_request_id="", id_json = "",str_agency_id;

    /**
     * Each str_ field starts empty and holds the formatted display value after the background
     * step. An empty string is the marker onPostExecute uses to skip a view, so any field cleared
     * to "" never reaches setText.
     */
    String str_desc_it= "";
    String str_quartiere= "";
    String str_tipologia= "";
    String str_provincia= "";
    String str_comune= "";
    String str_prezzo= "";
    String str_frazione= "";
    String str_riferimento= "";
    String str_riscaldamento= "";
    String str_categoria= "";
    String str_climatizzatore= "";
    String str_contratto= "";
    String str_al_piano= "";
    String str_balconi= "";
    String str_arredamento= "";
    String str_n_piano= "";
    String str_n_piani_immo= "";
    String str_terrazzi= "";
    String str_classe_energetica= "";
    String str_ascensore= "";
    String str_ep= "";
    String str_stato= "";
    String str_ape= "";
    String str_locali= "";
    String str_anno= "";
    String str_anno_rist= "";
    String str_superficie= "";
    String str_superficie_commerciale= "";
    String str_piani_totali= "";
    String str_ingresso= "";
    String str_camere= "";
    String str_bagni= "";
    String str_cucina= "";
    String str_matrimoniali= "";
    String str_soggiorno= "";
    /**
     * The _mq companions hold raw area values and are used only to build the text of their room
     * field: "0" gives "Si", any other value gives that value followed by " mq".
     */
    String str_soggiorno_mq = "";
    String str_ripostiglio= "";
    String str_altri_vani= "";
    String str_spazi_esterni= "";
    /**
     * Taken from the Vetrina extra. The value "1" selects the showcase endpoint and screen on
     * back; the value is also forwarded unchanged to the like, unlike and visit requests and to
     * the prev and next intents.
     */
    String str_vetrina= "";
    /**
     * Read together with prezzo: any value other than "0" replaces the price text with "Tratt.
     * Riservata".
     */
    String str_trattativa_riservata = "";

    String str_fotovoltaico= "";
    String str_fotovoltaico_kw= "";
    String str_allarme= "";
    String str_ingresso_trad= "";
    String str_doppie= "";
    String str_singole= "";
    String str_sala= "";
    String str_sala_mq = "";
    String str_sala_pranzo= "";
    String str_sala_pranzo_mq= "";
    String str_studio= "";
    String str_studio_mq= "";
    String str_taverna= "";
    String str_taverna_mq = "";
    String str_garage1= "";
    String str_garage1_mq = "";
    String str_garage2= "";
    String str_garage2_mq = "";
    String str_box_auto= "";
    String str_box_auto_mq = "";
    String str_giardino_condo= "";
    String str_giardino_condo_mq = "";
    String str_giardino_priv= "";
    String str_giardino_priv_mq = "";
    String str_terreno= "";
    String str_terreno_mq = "";
    String str_piscina= "";
    String str_posti_auto= "";


    /**
     * Like and unlike are two buttons swapped by visibility, so exactly one of them is expected to
     * be visible at a time.
     */
    Button btnMipiaceSingoloImmobile;
    Button btnTipiaceSingoloImmobile;

    /**
     * Starts clickInviaMessaggio, which reads the text of the messaggio field itself.
     */
    Button btnInviaRichieasta;

    Button btnPrenotaVisitaSingoloImmobile;

    /**
     * One HashMap per image, holding the single key "image" mapped to the URL. It is the data
     * given to imagesAdapter in onPostExecute and is cleared in infoImmobile.onPreExecute.
     */
    ArrayList<HashMap<String, String>> valoriLista = new ArrayList<HashMap<String, String>>();

    /**
     * Only infoImmobile uses this field map; the other tasks and onBackPressed build their own
     * local maps. LinkedHashMap keeps the keys in insertion order: username, passwd, property_id,
     * agency_id.
     */
    Map<String, Object> params = new LinkedHashMap<>();

    /**
     * The top-level detail object for str_id. The fields under its residenziali key are read
     * through dettaglioImmobileResidenziali, which is null when that key is absent because
     * optJSONObject returns null.
     */
    JSONObject dettaglioImmobile = null;
    JSONObject dettaglioImmobileResidenziali = null;

    /**
     * The images array of the detail response; it stays null when the response has none, and
     * lenImgs then stays 0.
     */
    JSONArray immaginiImmobile = null;

    JSONObject listaImages = null;

    private List<layoutRecImages> imageList = new ArrayList<>();

    /**
     * Both buttons reopen this activity on the entry before or after str_id in ar.
     */
    Button btnImmobilePrecedente, btnImmobileSuccessivo;


    /**
     * Order matters here. The SharedPreferences values and the Intent extras are read first
     * because infoImmobile sends str_id and str_agency_id. setContentView comes before the task
     * starts and before the findViewById calls, because the task's UI callbacks look up views that
     * exist only after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        // immobiliare_store_data is the private preference file with the credentials and the
        // property list; "user" and "no_psw" are returned when those keys are missing.
        SharedPreferences sharedpreferences = getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);

        configVars.username = sharedpreferences.getString("username","user");
        configVars.password = sharedpreferences.getString("password","no_psw");
        configVars.listaImmobili = sharedpreferences.getString("listaImmobili","");

        // A JSONException here is only logged and the page still loads. The prev and next handlers
        // are the only code that reads ar.
        try { //Carico i dati della sharedPreference nellarray ar
            ar = new JSONArray(configVars.listaImmobili);
            Log.d("arrayImmo",ar.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("arrayImmo","ritenta");
        }

        //LEGGO IL PARAMETRO id PASSATO PER CHIAMARE LA FUNZIONE DI DETTAGLIO
        Bundle iid = getIntent().getExtras();
        // Whoever starts this activity must supply these four extras. The prev and next handlers
        // rebuild the same four keys, so a reopened page keeps the request, agency and Vetrina
        // context and changes only the id.
        str_id = iid.getString("id");
        str_request_id = iid.getString("request_id");
        str_agency_id = iid.getString("agency_id");
        str_vetrina = iid.getString("Vetrina");


        setContentView(R.layout.dettaglio_immobile);


        // onCreate already runs on the UI thread, so runOnUiThread runs this Runnable at once.
        // This meets the AsyncTask rule that execute must be called from the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                new infoImmobile().execute();
            }
        });

        //BOTTONE PER PRENOTARE UNA VISITA
        btnPrenotaVisitaSingoloImmobile = (Button)findViewById(R.id.btnPrenotaVisitaSingoloImmobile);
        // The button is disabled and restyled before the request starts, so a second tap cannot
        // send another booking. The request's result is never read, and the button stays disabled
        // for the life of this instance.
        btnPrenotaVisitaSingoloImmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PROVA TASTO","PRENOTA VISITA");
                btnPrenotaVisitaSingoloImmobile.setBackgroundColor(getResources().getColor(R.color.bianco));
                btnPrenotaVisitaSingoloImmobile.setEnabled(false);
                btnPrenotaVisitaSingoloImmobile.setText("Prenota visita");
                btnPrenotaVisitaSingoloImmobile.setTextColor(getResources().getColor(R.color.colorButton));
                new clickPrenotaVisita().execute();
            }
        });

        //BOTTONE DI AGGIUNTA AI PREFERITI
        btnMipiaceSingoloImmobile = (Button)findViewById(R.id.btnMipiaceSingoloImmobile);
        // Tapping hides this button, shows the unlike button and then sends the request. The
        // visible button reflects the last tap, not a server answer, because nothing is switched
        // back if the request fails.
        btnMipiaceSingoloImmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PROVA TASTO","MI PIACE");
                btnMipiaceSingoloImmobile.setVisibility(View.GONE);
                btnTipiaceSingoloImmobile.setVisibility(View.VISIBLE);
                new clickMiPiace().execute();
            }
        });

        //BOTTONE DI RIMOZIONE DAI PREFERITI
        btnTipiaceSingoloImmobile = (Button)findViewById(R.id.btnTipiaceSingoloImmobile);
        // Mirror of the like button: it swaps the two buttons back and sends the request with
        // piace 0.
        btnTipiaceSingoloImmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PROVA TASTO","NON MI PIACE");
                btnTipiaceSingoloImmobile.setVisibility(View.GONE);
                btnMipiaceSingoloImmobile.setVisibility(View.VISIBLE);
                new clickNonPiace().execute();
            }
        });

        //BOTTONE PER INVIARE IL MESSAGGIO
        btnInviaRichieasta = (Button)findViewById(R.id.btnRichiediInfo);
        btnInviaRichieasta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new clickInviaMessaggio().execute();
            }
        });






        // Finds the current position by scanning the whole of ar for str_id. The loop does not
        // break, so with duplicate ids the last match wins; when str_id is absent the position
        // stays 0. Example with ids 10, 20, 30 and str_id 20: indice_attuale becomes 1 and the
        // page for 10 opens.
        btnImmobilePrecedente = (Button)findViewById(R.id.btnPrev);
        btnImmobilePrecedente.setOnClickListener(new View.OnClickListener() { //al click del bottone effettuo il cambio activity
            @Override
            public void onClick(View v) {
                Log.d("return_immo","PREMO PRECEDENTE");
                int indice_attuale = 0;
                String id_iterato = "";
                for (int i = 0; i < ar.length(); i++) { //Scorro l'array
                    try {
                        id_iterato = ar.getJSONObject(i).getString("id");
                        Log.d("OGGETTI ITERATI", ar.getJSONObject(i).toString());
                        Log.d("ID ITERATI", id_iterato);
                        if (str_id.equals(id_iterato)) {
                            indice_attuale = i;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("arrayImmo", "ritenta");
                    }
                }
                Log.d("INDICEATTUALE", String.valueOf(indice_attuale));
                int indice_precedente = 0;
                String id_precedente = "";
                // Position 0 has no predecessor, so the click does nothing there; this also covers
                // an id not found in ar.
                if (indice_attuale > 0){
                    indice_precedente = indice_attuale - 1;
                    try {
                        id_precedente = ar.getJSONObject(indice_precedente).getString("id");
                        Log.d("OGGETTPRECEDENTE", ar.getJSONObject(indice_precedente).toString());
                        Log.d("IDPRECEDENTE", id_precedente);
                        // str_id is overwritten on this instance as well, so anything this page
                        // sends afterwards, such as the update in onBackPressed, carries the
                        // neighbour's id.
                        str_id = id_precedente;
                        Intent detCamp = new Intent(getApplicationContext(), DettaglioImmobile.class);
                        detCamp.putExtra("id", str_id);
                        detCamp.putExtra("request_id", str_request_id);
                        detCamp.putExtra("agency_id", str_agency_id);
                        detCamp.putExtra("Vetrina", str_vetrina);
                        // The page is started from the application context, which is not an
                        // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that. This
                        // instance is not finished and stays behind the new one.
                        detCamp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(detCamp);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("arrayImmo", "ritenta");
                    }
                }

            }
        });
        btnImmobileSuccessivo = (Button)findViewById(R.id.btnNext);
        // Same scan as the previous button, then one step forward. With ids 10, 20, 30: at 20 it
        // opens 30; at 30, index 2 equals length minus 1, so nothing happens; an id not found
        // counts as position 0, so it opens 20.
        btnImmobileSuccessivo.setOnClickListener(new View.OnClickListener() { //al click del bottone effettuo il cambio activity
            @Override
            public void onClick(View v) {
                Log.d("return_immo","PREMO SUCCESSIVO");
                int indice_attuale = 0;
                String id_iterato = "";
                for (int i = 0; i < ar.length(); i++) { //Scorro l'array
                    try {
                        id_iterato = ar.getJSONObject(i).getString("id");
                        Log.d("OGGETTI ITERATI", ar.getJSONObject(i).toString());
                        Log.d("ID ITERATI", id_iterato);
                        if (str_id.equals(id_iterato)) {
                            indice_attuale = i;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("arrayImmo", "ritenta");
                    }
                }
                Log.d("INDICEATTUALE", String.valueOf(indice_attuale));
                int indice_precedente = 0;
                String id_precedente = "";
                // length minus 1 is the last valid index. An empty ar gives 0 < -1, which is
                // false, so nothing opens.
                if (indice_attuale < ar.length() - 1){
                    indice_precedente = indice_attuale + 1;
                    try {
                        id_precedente = ar.getJSONObject(indice_precedente).getString("id");
                        Log.d("OGGETTPRECEDENTE", ar.getJSONObject(indice_precedente).toString());
                        Log.d("IDPRECEDENTE", id_precedente);
                        str_id = id_precedente;
                        Intent detCamp = new Intent(getApplicationContext(), DettaglioImmobile.class);
                        detCamp.putExtra("id", str_id);
                        detCamp.putExtra("request_id", str_request_id);
                        detCamp.putExtra("agency_id", str_agency_id);
                        detCamp.putExtra("Vetrina", str_vetrina);
                        detCamp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(detCamp);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("arrayImmo", "ritenta");
                    }
                }
            }
        });
    }
    /**
     * The update request runs on a plain Thread that is started and never joined, so the
     * navigation below goes on at once and a failure in the request is only printed. str_vetrina
     * "1" sends it to url_aggiorna_vetrina; any other value sends it to url_aggiorna_richiesta.
     */
    @Override
    public void onBackPressed() {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new LinkedHashMap<>();
                    params.put("username", configVars.username);
                    params.put("passwd", configVars.password);
                    params.put("request_id", str_request_id);
                    params.put("property_id", str_id);
                    params.put("vetrina", str_vetrina);
                    // agency_id is the literal "273" here and in the button tasks, not
                    // str_agency_id, which only infoImmobile sends.
                    params.put("agency_id", "273");
                    if (str_vetrina.equals("1")){
                       mB.getUrlObj(configVars.url_aggiorna_vetrina,params);
                    }else{
                        mB.getUrlObj(configVars.url_aggiorna_richiesta,params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // super.onBackPressed finishes this page first; the matching list screen is then started
        // with the same request id as IdResearch.
        super.onBackPressed();
        // Vetrina "1" returns to ListaVetrina. Any other value opens ListaImmobili with TotRisu,
        // totBadge and TotNovita all passed as "0".
        if (str_vetrina.equals("1")){
            Intent myIntent = new Intent(getApplicationContext(), ListaVetrina.class); //intento per fare il cambio activity
            myIntent.putExtra("IdResearch", str_request_id);
            myIntent.putExtra("Vetrina",str_vetrina);
            startActivity(myIntent);
        }else{
            Intent carrello = new Intent(getApplicationContext(), ListaVetrina.class);
            Intent myIntent = new Intent(getApplicationContext(), ListaImmobili.class); //intento per fare il cambio activity
            myIntent.putExtra("IdResearch", str_request_id);
            myIntent.putExtra("Vetrina",str_vetrina);
            myIntent.putExtra("TotRisu","0");
            myIntent.putExtra("totBadge", "0");
            myIntent.putExtra("TotNovita", "0");
            startActivity(myIntent);
        }
    }
    /**
     * Inflates menu_area_privata and shows the stored username as the title of user_menu.
     * Returning true makes Android display the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_area_privata, menu);
        MenuItem item= menu.findItem(R.id.user_menu);
        item.setTitle(configVars.username);
        return true;
    }

    /**
     * Both checks run independently and neither returns early, so every item, handled or not, is
     * also passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //CLICK SUL TASTO DELLA DASHBOARD
        if (id == R.id.dashboard_menu) {
            Intent dash = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(dash);
        }

        //CLICK SUL TASTO NUOVA RICHIESTA
        if (id == R.id.nuova_richiesta) {
            Intent dash = new Intent(getApplicationContext(), FormRichiesta.class);
            startActivity(dash);
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Removes the row from its parent instead of hiding it. The parent must be a GridLayout or the
     * cast throws ClassCastException. Matching is by identity and stops at the first hit. The
     * removal touches the view tree, so every call from the background step is wrapped in
     * runOnUiThread.
     */
    private void hideView(View view){
        GridLayout layout = (GridLayout) view.getParent();
        for (int i = 0; i < layout.getChildCount(); i++){
            if (view == layout.getChildAt(i)) {
                layout.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * Sends the visit booking with the credentials, request id, property id, Vetrina flag and the
     * fixed agency id. The returned object is kept only in a local and onPostExecute does nothing,
     * so this request never changes the UI.
     */
    class clickPrenotaVisita extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }


        protected String doInBackground(String... args) {

            Map<String, Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("request_id", str_request_id);
            params.put("property_id", str_id);
            params.put("vetrina", str_vetrina);
            params.put("agency_id", "273");

                JSONObject prova = mB.getUrlObj(configVars.url_prenota_visita,params);

            return null;
        }

        protected void onPostExecute(String result) {

        }
    }

    /**
     * Sends piace 0 to url_mi_piace. clickMiPiace sends the same keys with piace 1, so the two
     * requests differ only in that value.
     */
    class clickNonPiace extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }


        protected String doInBackground(String... args) {

            Map<String, Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("request_id", str_request_id);
            params.put("property_id", str_id);
            params.put("vetrina", str_vetrina);
            params.put("piace", 0);
            params.put("agency_id", "273");

                JSONObject prova = mB.getUrlObj(configVars.url_mi_piace,params);

            return null;
        }

        protected void onPostExecute(String result) {

        }
    }
    /**
     * Same request as clickNonPiace but with piace 1. The parameters minus passwd are logged
     * first; the copy made for logging leaves params itself unchanged, so the request still
     * carries the password.
     */
    class clickMiPiace extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }


        protected String doInBackground(String... args) {

            Map<String, Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("request_id", str_request_id);
            params.put("property_id", str_id);
            params.put("vetrina", str_vetrina);
            params.put("piace", 1);
            params.put("agency_id", "273");
            // La password non va nei log
            Map<String, Object> logParams = new LinkedHashMap<>(params);
            logParams.remove("passwd");
            Log.d("mi_piace_linkXX",logParams.toString());

                JSONObject prova = mB.getUrlObj(configVars.url_mi_piace,params);

            return null;
        }

        protected void onPostExecute(String result) {

        }
    }


    /**
     * Runs behind a non-cancelable dialog: onPreExecute shows it, the background step sends the
     * message and clears the input, and onPostExecute dismisses it.
     */
    class clickInviaMessaggio extends AsyncTask<String, String, String> {
        // Show Progress dialog prior to running process.
        protected void onPreExecute() {
            // Showing progress dialog
            super.onPreExecute();

            pDialog = new ProgressDialog(DettaglioImmobile.this);
            pDialog.setMessage(getResources().getString(R.string.dialog_invia_msg));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        /**
         * The message text is read here, in the background step. property_id is id_json from the
         * detail response rather than str_id, so its value depends on infoImmobile having run
         * first.
         */
        protected String doInBackground(String... args) {

            final TextView msgView = findViewById(R.id.messaggio);
            linea_bottoni = (LinearLayout) findViewById(R.id.linea_dati_bottoni);


            String msgString = msgView.getText().toString();

            Map<String, Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("request_id", str_request_id);
            params.put("agency_id", "273");
            params.put("property_id", id_json);
            params.put("messaggio", msgString);

            JSONObject invio_richiesta = mB.getUrlObj(configVars.url_invia_messaggio,params);
            // optString returns an empty string when the response has no result key. The value is
            // only logged and does not change what happens next.
            String esito_richiesta = invio_richiesta.optString("result");

            Log.d("RISULTATO",esito_richiesta);

            // La password non va nei log
            Map<String, Object> logParams = new LinkedHashMap<>(params);
            logParams.remove("passwd");
            Log.d("clc", invio_richiesta.toString() + " - " + logParams.toString());
            // The input may only be changed on the UI thread, so clearing it is posted there; the
            // text is cleared whatever the result was.
            runOnUiThread(new Runnable() {
                public void run() {
                    msgView.setText("");
                }
            });
            return null;
        }

        protected void onPostExecute(String result) {

            pDialog.dismiss();

        }
    }

    /**
     * Loads and displays one property. The background step reads every field, decides for each one
     * whether its row is removed, and posts those removals to the UI thread. publishProgress then
     * starts the dialog ticker, and onPostExecute fills the views that still have values and sizes
     * the image list.
     */
    class infoImmobile extends AsyncTask<String, String, String> {
        // Show Progress dialog prior to running process.
        protected void onPreExecute() {
            // Showing progress dialog
            super.onPreExecute();
            // Cleared before each load so images from an earlier run are not listed twice.
            valoriLista.clear();


            // Not cancelable, so the page stays blocked until the ticker or onPostExecute
            // dismisses the dialog.
            pDialog = new ProgressDialog(DettaglioImmobile.this);
            pDialog.setMessage(getResources().getString(R.string.dialog_dettaglio_immobile));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }


        protected String doInBackground(String... args) {

            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("property_id", str_id);
            params.put("agency_id", str_agency_id);

            // dettaglioImmobile is the single source for every field below. id_json comes from its
            // id key and is what onPostExecute shows and clickInviaMessaggio sends.
            dettaglioImmobile = mB.getUrlObj(configVars.url_dettaglio_immobile,params);
            Log.d("return_immo", dettaglioImmobile.toString());

            id_json = dettaglioImmobile.optString("id");

            {
                try {
                    // Pattern used for every field below: optString gives an empty string for a
                    // missing key, an empty value, and for some fields "0", is normalised to "",
                    // and the row is removed through a Runnable posted to the UI thread, since
                    // views cannot be changed from this background thread. The description alone
                    // uses setVisibility(GONE) on linea_desc instead of hideView.
                    str_desc_it = dettaglioImmobile.optString("desc_it");
                    if (str_desc_it.equals("")){ //Se la stringa è vuota impostala a stringa vuota
                        str_desc_it = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_desc);
                                layout.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_desc_it = "";
                }
            }


            {//stringa per il riferimento
                try {
                    // The reference code; an empty value removes linea_dati_riferimento, and
                    // onPostExecute writes it into riferimento.
                    str_riferimento = dettaglioImmobile.optString("rif");
                    if (str_riferimento.equals("")){
                        str_riferimento = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_riferimento);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_riferimento = "";
                }
            }

            {//stringa per la provincia
                try {
                    str_provincia = dettaglioImmobile.optString("provincia");
                    if (str_provincia.equals("")){
                        str_provincia = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_provincia);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_provincia = "";
                }
            }

            {//stringa per il quartiere
                try {
                    // comune_value has no row of its own to remove. When it is empty,
                    // onPostExecute fills it from frazione, comune or provincia.
                    str_quartiere = dettaglioImmobile.optString("comune_value");
                } catch (Exception e) {
                    str_quartiere = "";
                }
            }

            {//stringa per il comune
                try {
                    str_comune = dettaglioImmobile.optString("comune");
                    if (str_comune.equals("")){
                        str_comune = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_comune);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_comune = "";
                }
            }


            {//stringa per la frazione
                try {
                    str_frazione = dettaglioImmobile.optString("frazione");
                    if (str_frazione.equals("")){
                        str_frazione = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_frazione);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_frazione = "";
                }
            }

            {//stringa per il prezzo
                // The price text depends on two keys. An empty prezzo removes the row; otherwise
                // any trattativa_riservata other than "0" shows "Tratt. Riservata" instead of the
                // amount. Example: prezzo 150000 with trattativa_riservata "0" becomes "€ 150000";
                // with "1" it becomes "Tratt. Riservata". A missing trattativa_riservata reads as
                // "", which is not "0", so it also hides the amount.
                try {
                    str_prezzo = dettaglioImmobile.optString("prezzo");
                    str_trattativa_riservata = dettaglioImmobile.optString("trattativa_riservata");
                    if (str_prezzo.equals("")){
                        str_prezzo = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_prezzo);
                                hideView(layout);
                            }
                        });
                    }else{
                        if(!str_trattativa_riservata.equals("0")) {
                            str_prezzo = "Tratt. Riservata";
                        }else{
                            str_prezzo = "€ " + str_prezzo;
                        }
                    }

                } catch (Exception e) {
                    str_prezzo = "";
                }

            }

            {//stringa per la categoria
                try {
                    str_categoria = dettaglioImmobile.optString("categoria");
                    if (str_categoria.equals("")){
                        str_categoria = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_categoria);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_categoria = "";
                }
            }

            {//stringa per la tipologia
                try {
                    str_tipologia = dettaglioImmobile.optString("tipologia");
                    if (str_tipologia.equals("")){
                        str_tipologia = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_tipologia);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_tipologia = "";
                }
            }

            {//stringa per il contratto
                try {
                    str_contratto = dettaglioImmobile.optString("contratto");
                    if (str_contratto.equals("")){
                        str_contratto = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_contratto);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_contratto = "";
                }
            }

            {//stringa per il piano
                try {
                    // The two HTML entities are replaced before the empty check, so a value like
                    // "3&deg;" is shown as "3°".
                    str_al_piano = dettaglioImmobile.optString("piano").replace("&deg;","°").replace("&ugrave;","ù");
                    if (str_al_piano.equals("")){
                        str_al_piano = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_al_piano);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_al_piano = "";
                }
            }

            {//stringa per il numero di piani
                try {
                    // Read from the piani key and written into n_piano; an empty value removes
                    // linea_dati_n_totali.
                    str_n_piano = dettaglioImmobile.optString("piani");
                    if (str_n_piano.equals("")){
                        str_n_piano = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_n_totali);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_n_piano = "";
                }
            }

            {//stringa per la classe energetica
                try {
                    str_classe_energetica = dettaglioImmobile.optString("classe_energetica");
                    if (str_classe_energetica.equals("")){
                        str_classe_energetica = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_classe_energetica);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_classe_energetica = "";
                }
            }

            {//stringa per lo stato
                try {
                    str_stato = dettaglioImmobile.optString("stato");
                    // From this field on, some keys also treat "0" as absent. For stato,
                    // superficie, sup_commerciale and n_piani_imm, both "" and "0" remove the row.
                    if (str_stato.equals("") || str_stato.equals("0")){
                        str_stato = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_stato);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_stato = "";
                }
            }

            {//stringa per i locali
                try {
                    str_locali = dettaglioImmobile.optString("locali");
                    if (str_locali.equals("")){
                        str_locali = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_locali);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_locali = "";
                }
            }
            {//stringa per la superficie
                try {
                    str_superficie = dettaglioImmobile.optString("superficie");
                    // The check against "0" keeps a zero area from being shown. onPostExecute
                    // repeats the same test before writing superficie.
                    if (str_superficie.equals("") || str_superficie.equals("0")){
                        str_superficie = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_superficie);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_superficie = "";
                }
            }

            {//stringa per la superficie commerciale
                try {
                    str_superficie_commerciale = dettaglioImmobile.optString("sup_commerciale");
                    if (str_superficie_commerciale.equals("") || str_superficie_commerciale.equals("0")){
                        str_superficie_commerciale = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_superficie_commerciale);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_superficie_commerciale = "";
                }
            }
            {
                try {
                    // n_piani_imm ends up in the view with id piani_totali in onPostExecute.
                    str_n_piani_immo = dettaglioImmobile.optString("n_piani_imm");
                    if (str_n_piani_immo.equals("") || str_n_piani_immo.equals("0")){
                        str_n_piani_immo = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_n_piani_immo);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_n_piani_immo = "";
                }
            }
            Log.d("NPIANO", str_n_piani_immo);

            {//stringa per l'anno di costruzione
                try {
                    // The construction and renovation years are removed only when empty; any other
                    // text, "0" included, is shown.
                    str_anno = dettaglioImmobile.optString("anno_costruzione");
                    if (str_anno.equals("")){
                        str_anno = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_anno);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_anno = "";
                }
            }

            {//stringa per l'anno di ristrutturazione
                try {
                    str_anno_rist = dettaglioImmobile.optString("anno_ristrutturazione");
                    if (str_anno_rist.equals("")){
                        str_anno_rist = "";
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_anno_ristrutturazione);
                                hideView(layout);
                            }
                        });
                    }
                } catch (Exception e) {
                    str_anno_rist = "";
                }
            }



                try {
                    // optJSONObject returns null when residenziali is missing or is not an object.
                    // Every read below then runs on null, the NullPointerException lands in the
                    // inner catch, and the field is left as "", so onPostExecute skips it.
                    dettaglioImmobileResidenziali = dettaglioImmobile.optJSONObject("residenziali");
                } catch (Exception e) {

                }
                try{
                    try {
                        // Heating is removed only when empty; any non-empty text is shown as it
                        // is.
                        str_riscaldamento = dettaglioImmobileResidenziali.optString("riscaldamento");
                        if (str_riscaldamento.equals("")){
                            str_riscaldamento = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_riscaldamento);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_riscaldamento = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_climatizzatore = dettaglioImmobileResidenziali.optString("condizionatore");
                        // Both "" and "0" remove the air-conditioning row; onPostExecute repeats
                        // the "0" test before writing climatizzazione.
                        if (str_climatizzatore.equals("") || str_climatizzatore.equals("0")){
                            str_climatizzatore = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_climatizzazione);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_climatizzatore = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_fotovoltaico = dettaglioImmobileResidenziali.optString("fotovoltaico");
                        str_fotovoltaico_kw = dettaglioImmobileResidenziali.optString("fotovoltaico_kw");
                        // A photovoltaic value of "" or "0" removes the row. Otherwise the power
                        // decides the text: fotovoltaico "1" with fotovoltaico_kw "3" gives "3
                        // kw", and with fotovoltaico_kw "0" it gives "Si".
                        if (str_fotovoltaico.equals("0") || str_fotovoltaico.equals("")){
                            str_fotovoltaico = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_n_fotovoltaico);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_fotovoltaico_kw.equals("0")){
                                str_fotovoltaico = "Si";
                            }else{
                                str_fotovoltaico = str_fotovoltaico_kw + " kw";
                            }
                        }
                    } catch (Exception e) {
                        str_fotovoltaico = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_allarme = dettaglioImmobileResidenziali.optString("allarme");
                        // Alarm, balconies and terraces are removed on "" or "0"; any other value
                        // is shown as the raw text.
                        if (str_allarme.equals("") || str_allarme.equals("0")){
                            str_allarme = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_allarme);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_allarme = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_balconi = dettaglioImmobileResidenziali.optString("balcone");
                        if (str_balconi.equals("") || str_balconi.equals("0")){
                            str_balconi = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_balconi);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_balconi = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_terrazzi = dettaglioImmobileResidenziali.optString("terrazzo");
                        if (str_terrazzi.equals("") || str_terrazzi.equals("0")){


                            str_terrazzi = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_terrazzi);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_terrazzi = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        // Furnishing is removed only when empty; the value is logged before and
                        // after this block.
                        str_arredamento = dettaglioImmobileResidenziali.optString("arredamento");
                        Log.d("ARREDAXXX", str_arredamento);
                        if (str_arredamento.equals("")){
                            str_arredamento = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_arredamento);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_arredamento = "";
                    }
                }catch(Exception e){

                }

            Log.d("ARREDAXXX", str_arredamento);

                try{
                    try {
                        str_ingresso = dettaglioImmobileResidenziali.optString("ingresso_indipendente");
                        str_ingresso_trad = dettaglioImmobileResidenziali.optString("ingresso_tradizionale");
                        // The row is shown only when ingresso_indipendente is something other than
                        // "" or "0". The label then comes from ingresso_tradizionale: "1" gives
                        // "Tradizionale", anything else gives "Indipendente".
                        if (str_ingresso.equals("") || str_ingresso.equals("0")){
                            str_ingresso = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_ingresso);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_ingresso_trad.equals("1")){
                                str_ingresso = "Tradizionale";
                            }else{
                                str_ingresso = "Indipendente";
                            }
                        }
                    } catch (Exception e) {
                        str_ingresso = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_camere = dettaglioImmobileResidenziali.optString("camere");
                        // Rooms and bathrooms are removed on "" or "0"; the other room counts
                        // below react to "0" only.
                        if (str_camere.equals("") || str_camere.equals("0")){
                            str_camere = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_camere);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_camere = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_matrimoniali = dettaglioImmobileResidenziali.optString("matrimoniali");
                        // Double bedrooms, and the doppie and singole counts below, are removed
                        // only on "0". A missing key gives "", which keeps the row, but
                        // onPostExecute then writes nothing into it.
                        if (str_matrimoniali.equals("0")){
                            str_matrimoniali = "";
                            str_matrimoniali = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_matrimoniali);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_matrimoniali = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_doppie = dettaglioImmobileResidenziali.optString("doppie");
                        if (str_doppie.equals("0")){
                            str_doppie = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_doppie);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_doppie = "";
                    }
                }catch(Exception e){

                }
                try{
                    try {
                        str_singole = dettaglioImmobileResidenziali.optString("singole");
                        if (str_singole.equals("0")){
                            str_singole = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_singole);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_singole = "";
                    }
                }catch(Exception e){

                }


                try{
                    try {
                        str_bagni = dettaglioImmobileResidenziali.optString("bagni");
                        if (str_bagni.equals("0") || str_bagni.equals("")){
                            str_bagni = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_bagni);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_bagni = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        // The kitchen is removed only when empty; a value of "0" is shown as it
                        // is.
                        str_cucina = dettaglioImmobileResidenziali.optString("cucina");
                        if (str_cucina.equals("")){
                            str_cucina = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_cucina);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_cucina = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_soggiorno = dettaglioImmobileResidenziali.optString("soggiorno");
                        str_soggiorno_mq = dettaglioImmobileResidenziali.optString("soggiorno_mq");
                        // A soggiorno of "0" removes the row. Otherwise the area decides the text:
                        // soggiorno "1" with soggiorno_mq "30" gives "30 mq", and with
                        // soggiorno_mq "0" it gives "Si".
                        if (str_soggiorno.equals("0")){
                            str_soggiorno = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_soggiorno);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_soggiorno_mq.equals("0")) {
                                str_soggiorno = "Si";
                            }else{
                                str_soggiorno = str_soggiorno_mq + " mq";
                            }
                        }
                    } catch (Exception e) {
                        str_soggiorno = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_sala = dettaglioImmobileResidenziali.optString("sala");
                        str_sala_mq = dettaglioImmobileResidenziali.optString("sala_mq");
                        // Sala follows the soggiorno rule with sala_mq: for example sala_mq "25"
                        // gives "25 mq".
                        if (str_sala.equals("0")){
                            str_sala = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_sala);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_sala_mq.equals("0")) {
                                str_sala = "Si";
                            }else{
                                str_sala = str_sala_mq + " mq";
                            }
                        }
                    } catch (Exception e) {
                        str_sala = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_sala_pranzo = dettaglioImmobileResidenziali.optString("sala_pranzo");
                        str_sala_pranzo_mq = dettaglioImmobileResidenziali.optString("sala_pranzo_mq");
                        // Sala pranzo follows the same presence-plus-area rule, reading
                        // sala_pranzo_mq for the area.
                        if (str_sala_pranzo.equals("0")){
                            str_sala_pranzo = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_sala_pranzo);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_sala_pranzo_mq.equals("0")) {
                                str_sala_pranzo = "Si";
                            }else{
                                str_sala_pranzo = str_sala_pranzo_mq + " mq";
                            }
                        }
                    } catch (Exception e) {
                        str_sala_pranzo = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_studio = dettaglioImmobileResidenziali.optString("studio");
                        str_studio_mq = dettaglioImmobileResidenziali.optString("studio_mq");
                        // Studio and taverna follow the same rule with their own _mq keys.
                        if (str_studio.equals("0")){
                            str_studio = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_studio);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_studio_mq.equals("0")) {
                                str_studio = "Si";
                            }else{
                                str_studio = str_studio_mq + " mq";
                            }
                        }
                    } catch (Exception e) {
                        str_studio = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_taverna = dettaglioImmobileResidenziali.optString("taverna");
                        str_taverna_mq = dettaglioImmobileResidenziali.optString("taverna_mq");
                        if (str_taverna.equals("0")){
                            str_taverna = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_taverna);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_taverna_mq.equals("0")) {
                                str_taverna = "Si";
                            }else{
                                str_taverna = str_taverna_mq + " mq";
                            }
                        }
                    } catch (Exception e) {
                        str_taverna = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_ripostiglio = dettaglioImmobileResidenziali.optString("ripostiglio");
                        // Only "0" removes the storage room. Any other value keeps the row, and
                        // onPostExecute always writes "Si" there, whatever the value was.
                        if (str_ripostiglio.equals("0")){
                            str_ripostiglio = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_ripostiglio);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_ripostiglio = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        // Garage1, garage2 and box_auto use the presence-plus-area rule too; their
                        // results also feed the check that hides the whole extra-spaces section.
                        str_garage1 = dettaglioImmobileResidenziali.optString("garage1");
                        str_garage1_mq = dettaglioImmobileResidenziali.optString("garage1_mq");
                        if (str_garage1.equals("0")){
                            str_garage1 = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_garage1);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_garage1_mq.equals("0")) {
                                str_garage1 = "Si";
                            }else{
                                str_garage1 = str_garage1_mq + " mq";
                            }
                        }
                    } catch (Exception e) {
                        str_garage1 = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_garage2 = dettaglioImmobileResidenziali.optString("garage2");
                        str_garage2_mq = dettaglioImmobileResidenziali.optString("garage2_mq");
                        if (str_garage2.equals("0")){
                            str_garage2 = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_garage2);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_garage2_mq.equals("0")) {
                                str_garage2 = "Si";
                            }else{
                                str_garage2 = str_garage2_mq + " mq";
                            }
                        }
                    } catch (Exception e) {
                        str_garage2 = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_box_auto = dettaglioImmobileResidenziali.optString("box_auto");
                        str_box_auto_mq = dettaglioImmobileResidenziali.optString("box_auto_mq");
                        if (str_box_auto.equals("0")){
                            str_box_auto = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_box_auto);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_box_auto_mq.equals("0")) {
                                str_box_auto = "Si";
                            }else{
                                str_box_auto = str_box_auto_mq + " mq";
                            }
                        }
                    } catch (Exception e) {
                        str_box_auto = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        // Both gardens and the land use the same rule with their own _mq keys, for
                        // example giardino_privato_mq "120" gives "120 mq".
                        str_giardino_condo = dettaglioImmobileResidenziali.optString("giardino_condominiale");
                        str_giardino_condo_mq = dettaglioImmobileResidenziali.optString("giardino_condominiale_mq");
                        if (str_giardino_condo.equals("0")){
                            str_giardino_condo = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_giardino_condominiale);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_giardino_condo_mq.equals("0")) {
                                str_giardino_condo = "Si";
                            }else{
                                str_giardino_condo = str_giardino_condo_mq + " mq";
                            }
                        }
                    } catch (Exception e) {
                        str_giardino_condo = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_giardino_priv = dettaglioImmobileResidenziali.optString("giardino_privato");
                        str_giardino_priv_mq = dettaglioImmobileResidenziali.optString("giardino_privato_mq");
                        if (str_giardino_priv.equals("0")){
                            str_giardino_priv = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_giardino_privato);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_giardino_priv_mq.equals("0")) {
                                str_giardino_priv = "Si";
                            }else{
                                str_giardino_priv = str_giardino_priv_mq + " mq";
                            }
                        }
                    } catch (Exception e) {
                        str_giardino_priv = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_terreno = dettaglioImmobileResidenziali.optString("terreno");
                        str_terreno_mq = dettaglioImmobileResidenziali.optString("terreno_mq");
                        if (str_terreno.equals("0")){
                            str_terreno = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_terreno);
                                    hideView(layout);
                                }
                            });
                        }else{
                            if (str_terreno_mq.equals("0")) {
                                str_terreno = "Si";
                            }else{
                                str_terreno = str_terreno_mq + " mq";
                            }
                        }
                    } catch (Exception e) {
                        str_terreno = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        str_piscina = dettaglioImmobileResidenziali.optString("piscina"); // "1" o "0"
                        // Only "0" removes the row; any other value, such as "1", is shown as the
                        // raw text.
                        if (str_piscina.equals("0")){
                            str_piscina = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_piscina);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_piscina = "";
                    }
                }catch(Exception e){

                }

                try{
                    try {
                        // Parking spaces and outdoor spaces are removed only when empty.
                        str_posti_auto = dettaglioImmobileResidenziali.optString("posti_auto");
                        if (str_posti_auto.equals("")){
                            str_posti_auto = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_posti_auto);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_posti_auto = "";
                    }
                }catch(Exception e){

                }


                try{
                    try {
                        str_spazi_esterni = dettaglioImmobileResidenziali.optString("spazi_esterni");
                        if (str_spazi_esterni.equals("")){
                            str_spazi_esterni = "";
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LinearLayout layout = (LinearLayout) findViewById(R.id.linea_dati_spazi_esterni);
                                    hideView(layout);
                                }
                            });
                        }
                    } catch (Exception e) {
                        str_spazi_esterni = "";
                    }
                }catch(Exception e){

                }
            // This check must run after all nine fields above have been normalised. The section is
            // set GONE only when every value is empty; a single non-empty value keeps the section,
            // with its other rows already removed.
            if (str_spazi_esterni.equals("") && str_posti_auto.equals("") && str_piscina.equals("") && str_terreno.equals("") && str_giardino_priv.equals("") && str_giardino_condo.equals("") && str_box_auto.equals("") && str_garage1.equals("") && str_garage2.equals("")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LinearLayout layout = (LinearLayout) findViewById(R.id.linea_altri_spazi);
                        layout.setVisibility(View.GONE);
                    }
                });
            }




            try {

                // getJSONArray throws when images is missing or is not an array. The catch then
                // hides the whole image strip and lenImgs stays 0, so the loop below does nothing.
                immaginiImmobile = dettaglioImmobile.getJSONArray("images");  //PRENDO L'ARRAY DI IMMAGINI DEL BUSTA JSON
                lenImgs = immaginiImmobile.length();
            } catch (JSONException e) {

                lineaImage = (LinearLayout) findViewById(R.id.linea_image);
                runOnUiThread(new Runnable() {
                    public void run() {
                        lineaImage.setVisibility(View.GONE);
                    }
                });
                e.printStackTrace();
            }

            // Each entry is stored in its string form under the key "image", the key onPostExecute
            // maps to the row view. url_n counts the entries added, so three URLs leave it at 3.
            for (int i = 0; i < lenImgs; i++) {
                try {

                    String img_url = immaginiImmobile.get(i).toString();
                    Log.d("img_url", img_url);
                    HashMap<String, String> map = new HashMap<String, String>();
                    Log.d("PROVA","PROVA1");
                    // adding each child node to HashMap key => value
                    map.put("image", img_url);



                    Log.d("PROVA","PROVA2");
                    // adding HashList to ArrayList
                    valoriLista.add(map);
                    Log.d("PROVA","PROVA3");
                    url_n++;
                    Log.d("PROVA","PROVA4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.d("PROVA","PROVA5");

            {

                // publishProgress makes AsyncTask call onProgressUpdate on the UI thread, which
                // starts the dialog ticker once per load; the message string is not used there.
                publishProgress("Returning results");
            }
            Log.d("PROVA","PROVA6");

            return null;
        }

        /**
         * The first run happens at once and raises tempo to 1; each repost adds 1 after 100 ms.
         * With url_n 3 the dialog closes on the third run, about 200 ms later. With url_n 0, tempo
         * never equals it, so the loop keeps reposting until onPostExecute dismisses the dialog.
         */
        protected void onProgressUpdate(String... progress) {

            Log.d("PROVA","PROVA7");
            super.onProgressUpdate(progress);
            Log.d("incremento_url",url_n + " - " + configVars.inc_lista_immobili);

            m_handler = new Handler();  // Create a new Handler instance.
            // Ogni 100 ms, finché il dialog è aperto, incrementa il contatore e chiude il dialog quando raggiunge il numero di immagini

            m_handlerTask = new Runnable()
            {

                public void run()

                {
                    tempo++;
                    if (url_n == tempo){
                        Log.d("incremento_fine","FINE");
                        pDialog.dismiss();
                    }
                    // isShowing is checked after the dismissal above, so the run that closes the
                    // dialog is also the last one.
                    if (pDialog.isShowing()) m_handler.postDelayed(m_handlerTask, 100);
                }
            };

            m_handlerTask.run();
        }

        /**
         * Runs on the UI thread after the background step, so views can be set directly here. Each
         * value is written only when it is non-empty; rows for empty values were already removed
         * earlier.
         */
        protected void onPostExecute(String result) {
            Log.d("return_immo", id_json);

            //In base ai risultati ottenuti li metto a schermo

            immagine = (ImageView) findViewById(R.id.immagine);

            // The type is written both into the header view tipologia and into tipologia_in.
            tipologia= (TextView) findViewById(R.id.tipologia);
            tipologia.setText(str_tipologia);
            tipologia_in= (TextView) findViewById(R.id.tipologia_in);
            tipologia_in.setText(str_tipologia);

            quartiere = (TextView) findViewById(R.id.quartiere);

            id_immobile = (TextView) findViewById(R.id.id_immobile);
            id_immobile.setText(id_json);

            riferimento = (TextView) findViewById(R.id.riferimento);
            riferimento.setText(str_riferimento);

            // quartiere takes the first non-empty value of comune_value, frazione, comune and
            // provincia. Example: comune_value "" and frazione "" with comune "X" gives "X", shown
            // as " a X"; when all four are empty the quartiere view keeps its layout text.
            if (!str_quartiere.equals("") && !str_quartiere.equals(null)){
                str_quartiere = str_quartiere;
            }
            if (str_quartiere.equals("") || str_quartiere.equals(null)){
                str_quartiere = str_frazione;
            }
            if (str_quartiere.equals("") || str_quartiere.equals(null)){
                str_quartiere = str_comune;
            }
            if (str_quartiere.equals("") || str_quartiere.equals(null)){
                str_quartiere = str_provincia;
            }

            if (!str_desc_it.equals("") && !str_desc_it.equals(null)){
            desc_it = (TextView) findViewById(R.id.desc_it);
            desc_it.setText(str_desc_it);
            }

            if (!str_quartiere.equals("") && !str_quartiere.equals(null)){
            quartiere.setText(" a " + str_quartiere);
            }
            if (!str_provincia.equals("") && !str_provincia.equals(null)){
                provincia = (TextView) findViewById(R.id.provincia);
                provincia.setText(str_provincia);
            }
            if (!str_comune.equals("") && !str_comune.equals(null)){
                comune = (TextView) findViewById(R.id.comune);
                comune.setText(str_comune);
            }

            if (!str_frazione.equals("") && !str_frazione.equals(null)){
                frazione = (TextView) findViewById(R.id.frazione);
                frazione.setText(str_frazione);
            }
            // str_prezzo already carries the "€ " prefix or the reserved-negotiation text from the
            // background step.
            if (!str_prezzo.equals("") && !str_prezzo.equals(null)){
                prezzo = (TextView) findViewById(R.id.prezzo);
                prezzo.setText(str_prezzo);
            }
            if (!str_categoria.equals("") && !str_categoria.equals(null)){
                categoria = (TextView) findViewById(R.id.categoria);
                categoria.setText(str_categoria);
            }
            if (!str_tipologia.equals("") && !str_tipologia.equals(null)){
                tipologia = (TextView) findViewById(R.id.tipologia);
                tipologia.setText(str_tipologia);
            }
            if (!str_contratto.equals("") && !str_contratto.equals(null)){
                contratto = (TextView) findViewById(R.id.contratto);
                contratto.setText(str_contratto);
            }

            Log.d("ARREDAXXX", str_arredamento);

            if (!str_arredamento.equals("") && !str_arredamento.equals(null)){
                arredamento = (TextView) findViewById(R.id.arredamento);
                arredamento.setText(str_arredamento);
            }

            if (!str_al_piano.equals("") && !str_al_piano.equals(null)){
                al_piano = (TextView) findViewById(R.id.al_piano);
                al_piano.setText(str_al_piano);
            }
            if (!str_n_piano.equals("") && !str_n_piano.equals(null)){
                n_piano = (TextView) findViewById(R.id.n_piano);
                n_piano.setText(str_n_piano);
            }
            if (!str_riscaldamento.equals("") && !str_riscaldamento.equals(null)){
                riscaldamento = (TextView) findViewById(R.id.riscaldamento);
                riscaldamento.setText(str_riscaldamento);
            }
            if (!str_climatizzatore.equals("") && !str_climatizzatore.equals(null) && !str_climatizzatore.equals("0")){
                climatizzazione = (TextView) findViewById(R.id.climatizzazione);
                climatizzazione.setText(str_climatizzatore);
            }
            if (!str_classe_energetica.equals("") && !str_classe_energetica.equals(null)){
                classe_energetica = (TextView) findViewById(R.id.classe_energetica);
                classe_energetica.setText(str_classe_energetica);
            }
            if (!str_stato.equals("") && !str_stato.equals(null) && !str_stato.equals("0")){
                stato = (TextView) findViewById(R.id.stato);
                stato.setText(str_stato);
            }
            if (!str_locali.equals("") && !str_locali.equals(null)){
                locali = (TextView) findViewById(R.id.locali);
                locali.setText(str_locali);
            }
            if (!str_superficie.equals("") && !str_superficie.equals(null) && !str_superficie.equals("0")){
                superficie = (TextView) findViewById(R.id.superficie);
                superficie.setText(str_superficie);
            }
            if (!str_superficie_commerciale.equals("") && !str_superficie_commerciale.equals(null) && !str_superficie_commerciale.equals("0")){
                superficie_comm = (TextView) findViewById(R.id.superficie_commerciale);
                superficie_comm.setText(str_superficie_commerciale);
            }
            if (!str_n_piani_immo.equals("") && !str_n_piani_immo.equals(null)){
                // The building's floor count is written into the view with id piani_totali.
                n_piani_immo = (TextView) findViewById(R.id.piani_totali);
                n_piani_immo.setText(str_n_piani_immo);
            }
            if (!str_anno.equals("") && !str_anno.equals(null)){
                anno = (TextView) findViewById(R.id.anno);
                anno.setText(str_anno);
            }
            if (!str_anno_rist.equals("") && !str_anno_rist.equals(null)){
                anno_rist = (TextView) findViewById(R.id.anno_ristrutturazione);
                anno_rist.setText(str_anno_rist);
            }
            // fotovoltaico already holds "Si" or the power with " kw" from the background step.
            if (!str_fotovoltaico.equals("") && !str_fotovoltaico.equals(null)){
                fotovoltaico = (TextView) findViewById(R.id.fotovoltaico);
                fotovoltaico.setText(str_fotovoltaico);
            }
            if (!str_allarme.equals("") && !str_allarme.equals(null)){
                allarme = (TextView) findViewById(R.id.allarme);
                allarme.setText(str_allarme);
            }
            if (!str_balconi.equals("") && !str_balconi.equals(null)){
                balconi = (TextView) findViewById(R.id.balconi);
                balconi.setText(str_balconi);
            }
            if (!str_terrazzi.equals("") && !str_terrazzi.equals(null)){
                terrazzi = (TextView) findViewById(R.id.terrazzi);
                terrazzi.setText(str_terrazzi);
            }
            // ingresso holds the label chosen in the background step, not the raw flag.
            if (!str_ingresso.equals("") && !str_ingresso.equals(null)){
                ingresso = (TextView) findViewById(R.id.ingresso);
                ingresso.setText(str_ingresso);
            }
            if (!str_camere.equals("") && !str_camere.equals(null)){
                camere = (TextView) findViewById(R.id.camere);
                camere.setText(str_camere);
            }
            if (!str_matrimoniali.equals("") && !str_matrimoniali.equals(null)){
                matrimoniali = (TextView) findViewById(R.id.matrimoniali);
                matrimoniali.setText(str_matrimoniali);
            }
            if (!str_doppie.equals("") && !str_doppie.equals(null)){
                doppie = (TextView) findViewById(R.id.doppie);
                doppie.setText(str_doppie);
            }
            if (!str_singole.equals("") && !str_singole.equals(null)){
                singole = (TextView) findViewById(R.id.singole);
                singole.setText(str_singole);
            }
            if (!str_bagni.equals("") && !str_bagni.equals(null)){
                bagni = (TextView) findViewById(R.id.bagni);
                bagni.setText(str_bagni);
            }
            if (!str_cucina.equals("") && !str_cucina.equals(null)){
                cucina = (TextView) findViewById(R.id.cucina);
                cucina.setText(str_cucina);
            }
            // The room and outdoor texts below hold "Si" or the area with " mq" as built in the
            // background step.
            if (!str_soggiorno.equals("") && !str_soggiorno.equals(null)){
                soggiorno = (TextView) findViewById(R.id.soggiorno);
                soggiorno.setText(str_soggiorno);
            }
            if (!str_sala.equals("") && !str_sala.equals(null)){
                sala = (TextView) findViewById(R.id.sala);
                sala.setText(str_sala);
            }
            if (!str_sala_pranzo.equals("") && !str_sala_pranzo.equals(null)){
                sala_pranzo = (TextView) findViewById(R.id.sala_pranzo);
                sala_pranzo.setText(str_sala_pranzo);
            }
            if (!str_studio.equals("") && !str_studio.equals(null)){
                studio = (TextView) findViewById(R.id.studio);
                studio.setText(str_studio);
            }
            if (!str_taverna.equals("") && !str_taverna.equals(null)){
                taverna = (TextView) findViewById(R.id.taverna);
                taverna.setText(str_taverna);
            }
            if (!str_ripostiglio.equals("") && !str_ripostiglio.equals(null)){
                ripostiglio = (TextView) findViewById(R.id.ripostiglio);
                ripostiglio.setText("Si");
            }
            if (!str_garage1.equals("") && !str_garage1.equals(null)){
                garage1 = (TextView) findViewById(R.id.garage1);
                garage1.setText(str_garage1);
            }
            if (!str_garage2.equals("") && !str_garage2.equals(null)){
                garage2 = (TextView) findViewById(R.id.garage2);
                garage2.setText(str_garage2);
            }
            if (!str_box_auto.equals("") && !str_box_auto.equals(null)){
                box_auto = (TextView) findViewById(R.id.box_auto);
                box_auto.setText(str_box_auto);
            }
            if (!str_giardino_condo.equals("") && !str_giardino_condo.equals(null)){
                giardino_condominiale = (TextView) findViewById(R.id.giardino_condominiale);
                giardino_condominiale.setText(str_giardino_condo);
            }
            if (!str_giardino_priv.equals("") && !str_giardino_priv.equals(null)){
                giardino_privato = (TextView) findViewById(R.id.giardino_privato);
                giardino_privato.setText(str_giardino_priv);
            }
            if (!str_terreno.equals("") && !str_terreno.equals(null)){
                terreno = (TextView) findViewById(R.id.terreno);
                terreno.setText(str_terreno);
            }
            if (!str_piscina.equals("") && !str_piscina.equals(null)){
                piscina = (TextView) findViewById(R.id.piscina);
                piscina.setText(str_piscina);
            }
            if (!str_posti_auto.equals("") && !str_posti_auto.equals(null)){
                posti_auto = (TextView) findViewById(R.id.posti_auto);
                posti_auto.setText(str_posti_auto);
            }
            if (!str_spazi_esterni.equals("") && !str_spazi_esterni.equals(null)){
                spazi_esterni = (TextView) findViewById(R.id.spazi_esterni);
                spazi_esterni.setText(str_spazi_esterni);
            }

            // The from and to arrays pair the "image" key of each valoriLista map with the view id
            // image in every line_lista_immagini row.
            ListAdapter adapter = new imagesAdapter(
                    DettaglioImmobile.this,
                    valoriLista, R.layout.line_lista_immagini,
                    new String[]{"image"}, new int[]{com.google.android.material.R.id.image});

            //List View
            lista = (ListView) findViewById(R.id.lista);
            lista.setAdapter(adapter);


            //Calcolo l'altezza in base ai figli
            ListAdapter listAdapter = lista.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }

            int totalHeight = 0;
            // AT_MOST with the list's current width lets each row wrap its content up to that
            // width, while UNSPECIFIED height lets it take its natural height.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(lista.getWidth(), View.MeasureSpec.AT_MOST);
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, lista);
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }
            // A fixed 10 px is added on top of the measured rows before the dividers are counted.
            totalHeight += 10;





            ViewGroup.LayoutParams params = lista.getLayoutParams();
            // Dividers sit only between rows, hence count minus 1. With no rows the height comes
            // out as 10 minus one divider height.
            params.height = totalHeight + (lista.getDividerHeight() * (listAdapter.getCount() - 1));
            lista.setLayoutParams(params);
            lista.requestLayout();

            // With no images the ticker never matches url_n, so the dialog is closed here; when
            // there are images, the ticker closes it.
            if (lenImgs == 0){
                pDialog.dismiss();
            }

        }
    }
}
