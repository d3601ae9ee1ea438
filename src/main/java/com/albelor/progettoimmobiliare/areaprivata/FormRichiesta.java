/*
 * Android activity for a property search request form. On open, a background task loads choice
 * lists from a remote service: types, floors, energy classes, towns grouped by province, and zones
 * grouped by town. It fills the spinners and the town autocomplete with them. Listeners copy the
 * id of each picked item into string fields, and picking a suggested town sets comuneID and
 * rebuilds that town's zone list. Pressing the button checks that the town field is not empty,
 * then that it names a loaded town, and only then starts a second task that reads the whole form,
 * builds an ordered parameter map with the stored credentials and sends it through mB.getUrlObj.
 * The JSON objects stored by the first task are shared state that controlloComune and assegnaZone
 * read later, so both rely on that load having filled them.
 */
package com.albelor.progettoimmobiliare.areaprivata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainConfig;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in instance fields that UI listeners and both background tasks write and read,
 * so the value sent is whatever the last writer left.
 */
public class FormRichiesta extends AppCompatActivity {

    // Links and configuration vars (username, password, url ...)
    private static sysConfig configVars = new sysConfig();
    // Metodi base
    private static metodiBase mB = new metodiBase();
    /**
     * Root layout; a touch on it hides the soft keyboard.
     */
    LinearLayout layout;
    // JSON vars
    JSONObject lineaTipologie, lineaPiano, lineaClasse,
            lineaComuni, province, comuni, zone;
    MainConfig mainConfig = new MainConfig();
    /**
     * Parameters for the details request; only agency_id is put in it.
     */
    Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Parameters for the send request, rebuilt from the form on each send.
     */
    Map<String, Object> paramsInvio = new LinkedHashMap<>();
    View campiObbligatori, comuneSbagliato;
    ArrayList<String> valoriComuni = new ArrayList<>();
    /**
     * Every town from every province as id/name pairs; it is the list handed to the town
     * autocomplete adapter in onCreate.
     */
    ArrayList<SpinnerId> listaComuni = new ArrayList<>();
    /**
     * Zones of the currently picked town, headed by a blank entry with id "0".
     */
    ArrayList<SpinnerId> listaZone = new ArrayList<>();
    ArrayList<SpinnerId> listaTipologie = new ArrayList<>();
    ArrayList<SpinnerId> listaClasseEn = new ArrayList<>();
    ArrayList<SpinnerId> listaPiani = new ArrayList<>();
    AutoCompleteTextView autoComuni;
    ArrayAdapter<SpinnerId> adapterTipo, adapterPiano, adapterClasse;
    /**
     * Most of these hold the text values sent to the service; the ...ID fields hold the id of the
     * item picked in the matching spinner.
     */
    String bagni, categoria, contratto, prezzoDa, prezzoA, tipologia, tipologiaID, zona, zonaID, pianoID, ceID, ariaCondizionata,
            garage, postoAuto, terrazzoVisibile, ingressoInd, comuneID, alPiano, spazioEsterno, ascensore, boxAuto, paramsBox,
            paramsAltro, classeEnergetica, comune, localiDa, localiA;
    // Progress Dialog
    private ProgressDialog pDialog;
    // Progress Dialog
    private ProgressDialog pDialogInvia;
    Button btnAvanti;
    String result;
    JSONArray tipologie, piani, classe_energetica;
    Spinner spinTipologie, spinPiano, spinClasse, spinZone;
    /**
     * controllo is set by controlloDati and controlComune by controlloComune; the button handler
     * resets both before each check.
     */
    boolean controllo = false, controlComune = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or the lookups find nothing.
        setContentView(R.layout.form_richiesta);

        layout = (LinearLayout) findViewById(R.id.linear_top);
        // Tapping empty form space closes the keyboard.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false leaves the touch unconsumed, so the layout's children still
                // receive it.
                return false;
            }
        });

        // Both error views start hidden and are shown only by the button handler when a check
        // fails.
        campiObbligatori = findViewById(R.id.campiObbligatori);
        campiObbligatori.setVisibility(View.GONE);

        comuneSbagliato = findViewById(R.id.controlloComune);
        comuneSbagliato.setVisibility(View.GONE);

        // read the stored credentials from the local store
        SharedPreferences SP = this.getApplicationContext().getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);

        // Stored credentials go into the static configVars; the defaults "user" and "no_psw" apply
        // when nothing was saved.
        configVars.username = SP.getString("username", "user");
        configVars.password = SP.getString("password", "no_psw");

        // The details load starts before the listeners below are set; the spinners get their
        // adapters later, when the task posts them to the UI thread.
        new dettagliRichiesta().execute();

        RadioGroup radioGroupContratto = (RadioGroup) findViewById(R.id.radio_contratto);
        // Switching between sale and rent rebuilds both price spinners with the matching list,
        // which also resets the selected prices.
        radioGroupContratto.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                Log.d("PROVA", "CAMBIO FLAG VENDITA AFFITTO");
                RadioButton vendita = (RadioButton) findViewById(R.id.radio_contratto1);
                // Only the sale button is tested; any other checked button counts as rent.
                if (vendita.isChecked()) {
                    Log.d("PROVA", "VENDITA");
                   spinnerPrezzi(0);
                }else
                {
                    Log.d("PROVA", "AFFITTO");
                    spinnerPrezzi(1);
                }
            }
        });

        btnAvanti = (Button)findViewById(R.id.btnAvanti);
        btnAvanti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               // Order matters: controlloComune reads province and comuni, so it runs only after
               // the field has passed the non-empty check. Both flags start again from false at
               // each press.
               controllo = false;
               controlComune = false;
               controlloDati();
               if(controllo){
                   controlloComune();
                   if (controlComune)
                   {
                       // MainActivity is started right after the send task is launched, without
                       // waiting for its result.
                       new invioRichiesta().execute();
                       Intent intent = new Intent(getApplicationContext(),
                               MainActivity.class);
                       // The extra key comes from configVars and its value is "1".
                       intent.putExtra(configVars.fromLogin,"1");
                       startActivity(intent);

                   }else{
                       // Scrolls to the top so the wrong-town message is visible.
                       ScrollView scrl = (ScrollView)findViewById(R.id.containerScroll);
                       scrl.fullScroll(ScrollView.FOCUS_UP);
                       comuneSbagliato.setVisibility(View.VISIBLE);
                   }

               }else{
                   // An empty town field shows the required-fields message instead.
                   campiObbligatori.setVisibility(View.VISIBLE);
               };
            }
        });

        // SPINNER PREZZO
        spinnerPrezzi(0);

        // Fills the bathrooms spinner with fixed labels.
        spinnerBagni();



        autoComuni = (AutoCompleteTextView)findViewById(R.id.supplierAuto);
        // The drop-down height is given in pixels.
        autoComuni.setDropDownHeight(650);

        // The adapter is built over listaComuni, which is still empty at this point; the details
        // task fills it later.
        ArrayAdapter adapter=new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, listaComuni);
        autoComuni.setAdapter(adapter);
        // A tap on the field opens the full suggestion list even before anything is typed.
        autoComuni.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoComuni.showDropDown();
            }
        });

        spinZone = (Spinner)findViewById(R.id.zone);
        // Picking a suggestion sets comuneID and fills the zone list. A town typed in full gets its
        // id from controlloComune.
        autoComuni.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3)   {
                // The clicked item is a SpinnerId, so both the town id and its name are available.
                SpinnerId it = (SpinnerId) parent.getItemAtPosition(position);
                comuneID = it.getId();
                // assegnaZone refills listaZone first, so the new adapter below shows only this
                // town's zones.
                assegnaZone(it.getId());
                ArrayAdapter adapterZone = new ArrayAdapter(FormRichiesta.this,android.R.layout.simple_dropdown_item_1line, listaZone);
                // A new adapter each time; its first entry is the blank zone with id "0".
                spinZone.setAdapter(adapterZone);
            }
        });

        spinZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                SpinnerId it = (SpinnerId) parent.getItemAtPosition(position);
                // Tracks the zone id; a later town change made through controlloComune resets it
                // to "0".
                zonaID = it.getId();

                // codice quando selezioni un elemento
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinTipologie = (Spinner)findViewById(R.id.tipologie);
        spinTipologie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                SpinnerId it = (SpinnerId) parent.getItemAtPosition(position);

                // The placeholder at position 0 gives id "0", which means no type was chosen.
                tipologiaID = it.getId();

                // codice quando selezioni un elemento
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinClasse = (Spinner)findViewById(R.id.cenergetica);
        spinClasse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                SpinnerId it = (SpinnerId) parent.getItemAtPosition(position);

                // As with types, the placeholder yields id "0".
                ceID = it.getId();

                // codice quando selezioni un elemento
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinPiano = (Spinner)findViewById(R.id.piano);
        spinPiano.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                SpinnerId it = (SpinnerId) parent.getItemAtPosition(position);

                // Floor id of the picked entry; the placeholder gives "0".
                pianoID = it.getId();

                // codice quando selezioni un elemento
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    protected void hideKeyboard(View view)
    {
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS closes the keyboard only if it was not opened explicitly by the user.
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Plain holder of an id and a name with accessors.
     */
    public class CommonAdapter {

        private String id, name;

        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Item used in every id-bearing spinner and in the town autocomplete: it pairs the id sent to
     * the service with the name shown.
     */
    public class SpinnerId {
        // CLASSE SPINNER PER ASSEGNARE NOME E ID AL SINGOLO ELEMENTO
        private String id, name;
        public SpinnerId(String id, String name){
            this.id = id;
            this.name   = name;
        }
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }

        /**
         * ArrayAdapter displays items through toString, so the name is what the user sees;
         * autocomplete filtering also matches on this text.
         */
        public String toString(){
            return name;
        }

        public boolean equals(Object o) {
            if (o instanceof SpinnerId){
                SpinnerId obj = (SpinnerId) o;
                if (obj.getName().equals(name) && obj.getId() == id) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Passes only when the typed text exactly matches a town name, case included, under one of the
     * province keys. The matched town's id becomes comuneID; a town other than the picked one drops
     * the picked zone. break leaves only the inner loop, and the outer loop goes on through the
     * remaining provinces.
     */
    public void controlloComune() {

        // Reads the typed text, which may differ from the last suggestion picked, so the id is
        // looked up again by name.
        AutoCompleteTextView autoComuni = (AutoCompleteTextView)findViewById(R.id.supplierAuto);
        String comuneScelto = autoComuni.getText().toString();
        // Province keys drive the walk; each key selects that province's town map inside comuni.
        Iterator<?> keysComuni = province.keys();
        while (keysComuni.hasNext()) {
            String keyProvincia = (String)keysComuni.next();
            try {
                // A province with no town map throws JSONException, which is printed, and the walk
                // goes on with the next province.
                JSONObject links = comuni.getJSONObject(keyProvincia);
                Iterator<?> keys = links.keys();

                while (keys.hasNext()){
                    String key = (String)keys.next();
                    String link = links.getString(key);
                    // Exact String.equals: "Roma" and "roma" do not match, and neither does
                    // trailing whitespace.
                    if(comuneScelto.equals(link)){
                        controlComune = true;
                        // Example: the user picked town "12" with zone "5", then typed another
                        // town's exact name with key "40"; comuneID becomes "40" and zonaID
                        // becomes "0". Typing the same town keeps the picked zone.
                        if (!key.equals(comuneID)) {
                            comuneID = key;
                            zonaID = "0";
                        }
                        break;
                    }
                }
                Log.d("Link_comune", valoriComuni.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets controllo only for a non-empty town field; it never sets it back to false.
     */
    public void controlloDati(){
        String txtLocalitaCitta = autoComuni.getText().toString();
        if(!txtLocalitaCitta.equals("")) {
            controllo = true;
        }
    }

    /**
     * Bathroom counts are fixed labels, not loaded from the service.
     */
    public void spinnerBagni(){
        ArrayList<String> elementi = new ArrayList<String>();
        // Creating adapter for spinner
        ArrayList<String> listBagni = new ArrayList<>();
        try {

            // Position 0 "Qualsiasi" means any count; the others are minimums.
            listBagni.add("Qualsiasi");
            listBagni.add("2 o più");
            listBagni.add("3 o più");
            listBagni.add("4 o più");



        } catch (Exception e) {
            e.printStackTrace();
        }

        Spinner spinBagni = (Spinner)findViewById(R.id.bagni);
        // The adapter variable name is reused from the price code; it holds the bathroom labels.
        ArrayAdapter adapterPrezzi = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listBagni);

        spinBagni.setAdapter(adapterPrezzi);
        spinBagni.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The labels have no dots, so the value is the label itself; invioRichiesta reads
                // the spinner again before sending anyway.
                bagni =  spinBagni.getSelectedItem().toString().replace(".", "").replace("€ ","");

                // codice quando selezioni un elemento
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Appends one entry per floor in piani, with a placeholder of id "0" put first.
     */
    public void assegnaPiani(){

        // Looping through all items of the JSON array
        for (int i = 0; i < piani.length(); i++) {
            try {
                // The placeholder is added inside the loop at i == 0, so an empty piani array
                // yields an empty list with no placeholder. Example: 3 floors give 4 entries,
                // placeholder at position 0.
                if(i==0){
                    listaPiani.add(new FormRichiesta.SpinnerId("0","Scegli il piano..."));
                }
                // Each element must have "id" and "piano"; an element missing one is skipped after
                // the exception is printed.
                JSONObject impLink = piani.getJSONObject(i);
                String idpiano = impLink.getString("id");
                String piano = impLink.getString("piano");
                listaPiani.add(new SpinnerId(idpiano,piano));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same pattern as assegnaPiani, reading "id" and "classe" from classe_energetica.
     */
    public void assegnaCE(){

        // Looping through all items of the JSON array
        for (int i = 0; i < classe_energetica.length(); i++) {
            try {
                if(i==0){
                    // Placeholder with id "0", added only when the array has at least one element.
                    listaClasseEn.add(new FormRichiesta.SpinnerId("0","Scegli classe energetica..."));
                }
                JSONObject impLink = classe_energetica.getJSONObject(i);
                String idclasse = impLink.getString("id");
                String classe = impLink.getString("classe");
                listaClasseEn.add(new SpinnerId(idclasse,classe));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same pattern for tipologie, reading "id" and "tipologia".
     */
    public void assegnaTipologie(){

        // Looping through all items of the JSON array
        for (int i = 0; i < tipologie.length(); i++) {
            try {
                if(i==0){
                    // With i == 0 as the trigger, the placeholder sits at position 0 and each real
                    // type is shifted by one.
                    listaTipologie.add(new SpinnerId("0","Scegli tipologia..."));
                }
                JSONObject impLink = tipologie.getJSONObject(i);
                String idtipologia = impLink.getString("id");
                String tipologia = impLink.getString("tipologia");
                listaTipologie.add(new SpinnerId(idtipologia,tipologia));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Rebuilds listaZone for one town id, taken from the zone object keyed by that id.
     */
    public void assegnaZone(String id){

        // Clearing first keeps zones of a previously picked town from piling up.
        listaZone.clear();
        // A blank first entry with id "0" lets the request carry no zone.
        listaZone.add(new SpinnerId("0",""));
        try {
            // A town with no zone entry throws JSONException; the list then holds only the blank
            // entry.
            JSONObject links1 = zone.getJSONObject(id);
            Iterator<?> iteratore1 = links1.keys();
            while (iteratore1.hasNext()){
                String key1 = (String)iteratore1.next();
                String link1 = links1.getString(key1);
                // Zone key is the id and its value the shown name.
                listaZone.add(new SpinnerId(key1,link1));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the form's choice data once per activity start and fills the shared lists and
     * adapters.
     */
    class dettagliRichiesta extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(FormRichiesta.this);
            pDialog.setMessage(getResources().getString(R.string.dialog_dettaglio_richiesta));
            pDialog.setIndeterminate(false);
            // The dialog cannot be dismissed by the user; only onPostExecute closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Loads the form details (types, floors, energy classes, towns, zones) from url
         */
        protected String doInBackground(String... args) {
            // Building Parameters

            params.put("agency_id","273");

            // Runs on the worker thread; the reply is one JSON object holding every list the form
            // needs.
            JSONObject json = mB.getUrlObj(configVars.url_dettagli_richiesta,params);

            try {

                // Assignments go in order; a missing key stops them at that point, and the
                // exception is only printed.
                tipologie = json.getJSONArray("tipologie");
                piani = json.getJSONArray("piani");
                classe_energetica = json.getJSONArray("classe_energetica");
                province = json.getJSONObject("province");
                comuni = json.getJSONObject("comuni");
                zone = json.getJSONObject("zone");

                Log.d("Link_pswX", province.length()+"");



            } catch (JSONException e) {
                e.printStackTrace();
            }

            assegnaTipologie();

            // Adapters are created here on the worker thread, but setAdapter is posted to the UI
            // thread because views may only be changed there.
            spinTipologie = (Spinner)findViewById(R.id.tipologie);
            // listaTipologie is filled by assegnaTipologie just above, before the adapter is
            // built.
            adapterTipo = new ArrayAdapter(FormRichiesta.this,android.R.layout.simple_dropdown_item_1line, listaTipologie);

            runOnUiThread(new Runnable() {
                public void run() {
                    spinTipologie.setAdapter(adapterTipo);
                }
            });

            // Same fill-then-post sequence for floors, then energy classes.
            assegnaPiani();

            spinPiano = (Spinner)findViewById(R.id.piano);
            adapterPiano = new ArrayAdapter(FormRichiesta.this,android.R.layout.simple_dropdown_item_1line, listaPiani);

            runOnUiThread(new Runnable() {
                public void run() {
                    spinPiano.setAdapter(adapterPiano);
                }
            });

            assegnaCE();

            spinClasse = (Spinner)findViewById(R.id.cenergetica);
            adapterClasse = new ArrayAdapter(FormRichiesta.this,android.R.layout.simple_dropdown_item_1line, listaClasseEn);

            runOnUiThread(new Runnable() {
                public void run() {
                    spinClasse.setAdapter(adapterClasse);
                }
            });

            // Flattens the towns of every province into listaComuni as id/name pairs, in the
            // iteration order of the JSON keys.
            Iterator<?> keysComuni = province.keys();
            while (keysComuni.hasNext()) {
                String keyProvincia = (String)keysComuni.next();
                Log.d("Link_key", keyProvincia);
                try {
                    // A province without a town map is skipped after the exception is printed.
                    JSONObject links = comuni.getJSONObject(keyProvincia);
                    Iterator<?> keys = links.keys();

                    while (keys.hasNext()){

                        String key = (String)keys.next();
                        String link = links.getString(key);
                        listaComuni.add(new SpinnerId(key,link));
                    }
                    Log.d("Link_comune", valoriComuni.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        // The result is "true" whatever happened above; onPostExecute ignores it.
        return "true";
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         */
        protected void onPostExecute(String file_url) {


            // dismiss the dialog
            pDialog.dismiss();

        }

    }

    /**
     * tipo 0 gives sale prices, 33 values from 0 to 2.000.000; any other value gives rent prices,
     * 30 values from 0 to 2.000.
     */
    public void spinnerPrezzi(int tipo){

        ArrayList<String> listPrezzi = new ArrayList<>();

        try {

            // The labels use dots as thousands separators; they are stripped when a value is read.
            if(tipo == 0){
            listPrezzi.add("0");
            listPrezzi.add("50.000");
            listPrezzi.add("60.000");
            listPrezzi.add("70.000");
            listPrezzi.add("80.000");
            listPrezzi.add("90.000");
            listPrezzi.add("100.000");
            listPrezzi.add("120.000");
            listPrezzi.add("140.000");
            listPrezzi.add("160.000");
            listPrezzi.add("180.000");
            listPrezzi.add("200.000");
            listPrezzi.add("220.000");
            listPrezzi.add("240.000");
            listPrezzi.add("260.000");
            listPrezzi.add("280.000");
            listPrezzi.add("300.000");
            listPrezzi.add("350.000");
            listPrezzi.add("400.000");
            listPrezzi.add("450.000");
            listPrezzi.add("500.000");
            listPrezzi.add("550.000");
            listPrezzi.add("600.000");
            listPrezzi.add("650.000");
            listPrezzi.add("700.000");
            listPrezzi.add("750.000");
            listPrezzi.add("800.000");
            listPrezzi.add("850.000");
            listPrezzi.add("900.000");
            listPrezzi.add("950.000");
            listPrezzi.add("1.000.000");
            listPrezzi.add("1.500.000");
            listPrezzi.add("2.000.000");
            }else{
                listPrezzi.add("0");
                listPrezzi.add("100");
                listPrezzi.add("150");
                listPrezzi.add("200");
                listPrezzi.add("250");
                listPrezzi.add("300");
                listPrezzi.add("350");
                listPrezzi.add("400");
                listPrezzi.add("450");
                listPrezzi.add("500");
                listPrezzi.add("550");
                listPrezzi.add("600");
                listPrezzi.add("650");
                listPrezzi.add("700");
                listPrezzi.add("750");
                listPrezzi.add("800");
                listPrezzi.add("850");
                listPrezzi.add("900");
                listPrezzi.add("950");
                listPrezzi.add("1.000");
                listPrezzi.add("1.100");
                listPrezzi.add("1.200");
                listPrezzi.add("1.300");
                listPrezzi.add("1.400");
                listPrezzi.add("1.500");
                listPrezzi.add("1.600");
                listPrezzi.add("1.700");
                listPrezzi.add("1.800");
                listPrezzi.add("1.900");
                listPrezzi.add("2.000");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        Spinner spinPrezzoDa = (Spinner)findViewById(R.id.prezzoDa);
        // Both price spinners show the same list through two separate adapters.
        ArrayAdapter adapterPrezzi = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listPrezzi);

        spinPrezzoDa.setAdapter(adapterPrezzi);
        spinPrezzoDa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Example: "1.500.000" becomes "1500000".
                prezzoDa =  spinPrezzoDa.getSelectedItem().toString().replace(".", "").replace("€ ","");
                // codice quando selezioni un elemento
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The upper bound defaults to the last entry of its list.
        Spinner spinPrezzoA = (Spinner)findViewById(R.id.prezzoA);
        ArrayAdapter adapterPrezzi1 = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listPrezzi);

        spinPrezzoA.setAdapter(adapterPrezzi1);
        if(tipo==1){
            // Rent list: index 29 is "2.000", the 30th and last value.
            spinPrezzoA.setSelection(29);
        }else{
            // Sale list: index 32 is "2.000.000", the 33rd and last value.
            spinPrezzoA.setSelection(32);
        }
        spinPrezzoA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Same dot stripping as the lower bound, e.g. "1.000" becomes "1000".
                prezzoA =  spinPrezzoA.getSelectedItem().toString().replace(".", "").replace("€ ","");
                // codice quando selezioni un elemento
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Log.d("PROVA", "CI PASSO");

    }

    /**
     * Reads every form control, builds paramsInvio and sends it in one request.
     */
    class invioRichiesta extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the pDialog field, so it now refers to this task's dialog.
            pDialog = new ProgressDialog(FormRichiesta.this);
            pDialog.setMessage(getResources().getString(R.string.dialog_invio_richiesta));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Collects the form values and sends the request to url
         */
        protected String doInBackground(String... args) {
            // Building Parameters

            String comuneZona = comuneID + "-" + zonaID;

            // VALORI PER L'INVIO
            RadioButton categoriaRadio = (RadioButton) findViewById(R.id.radio_residenziale);
            // Residential gives categoria "1"; the other choice gives "2".
            if (categoriaRadio.isChecked()) {
                categoria = "1";
            }else{
                categoria = "2";
            }

            RadioButton contrattoRadio = (RadioButton) findViewById(R.id.radio_contratto1);
            // Sale gives contratto "1"; rent gives "2" for residential and "4" otherwise, so
            // categoria must be set before this.
            if (contrattoRadio.isChecked()) {
                contratto = "1";
            }else if (categoria.equals("1")){
                contratto = "2";
            }else {
                contratto = "4";
            }


            // Only logs spinner entries; the type sent is tipologiaID, set by the spinner
            // listener.
            spinTipologie = (Spinner)findViewById(R.id.tipologie);
            for(int i = 0; i < tipologie.length(); i++){
                Log.d("spin", spinTipologie.getItemAtPosition(i).toString());
            }


            Spinner spinPrezzoDa = (Spinner)findViewById(R.id.prezzoDa);
            // Read again here, so the value sent is the current selection even if the listener has
            // not fired.
            prezzoDa = spinPrezzoDa.getSelectedItem().toString().replace(".", "");

            Spinner spinPrezzoA = (Spinner)findViewById(R.id.prezzoA);
            prezzoA = spinPrezzoA.getSelectedItem().toString().replace(".", "");

            TextView localiDaTXT = (TextView) findViewById(R.id.localiDa);
            // Room counts are free text; an empty field leaves the bound out of the request.
            localiDa = localiDaTXT.getText().toString();

            TextView localiATXT = (TextView) findViewById(R.id.localiA);
            localiA = localiATXT.getText().toString();

            Spinner spinBagni = (Spinner)findViewById(R.id.bagni);
            Log.d("PROVA", spinBagni.getSelectedItem().toString());
            // The raw label is kept; only its first character is sent below.
            bagni =  spinBagni.getSelectedItem().toString();


            Spinner spinClasseEn = (Spinner)findViewById(R.id.cenergetica);
            // The shown name of the class; the id sent is ceID.
            classeEnergetica = spinClasseEn.getSelectedItem().toString();


            // Each checkbox maps to "1" when checked and "0" otherwise, reset on every send.
            CheckBox spazioEst = (CheckBox) findViewById(R.id.checkbox_s_esterno);
            spazioEsterno = "0";
            if (spazioEst.isChecked()) {
                spazioEsterno = "1";
            }

            CheckBox ascens = (CheckBox) findViewById(R.id.checkbox_ascensore);
            ascensore = "0";
            if (ascens.isChecked()) {
                ascensore = "1";
            }

            CheckBox boxbox = (CheckBox) findViewById(R.id.checkbox_box);
            boxAuto = "0";
            if (boxbox.isChecked()) {
                boxAuto = "1";
            }

            CheckBox garageG= (CheckBox) findViewById(R.id.checkbox_garage);
            garage = "0";
            if (garageG.isChecked()) {
                garage = "1";
            }

            CheckBox postoA = (CheckBox) findViewById(R.id.checkbox_posto);
            postoAuto = "0";
            if (postoA.isChecked()) {
                postoAuto = "1";
            }

            // Builds the bracketed text "[box,garage,posto]", e.g. "[1,0,1]".
            paramsBox = "[" + boxAuto +","+garage+","+postoAuto+"]";

            CheckBox ingressoI = (CheckBox) findViewById(R.id.checkbox_ingresso_ind);
            ingressoInd = "0";
            if (ingressoI.isChecked()) {
                ingressoInd = "1";
            }

            CheckBox terrazzoV= (CheckBox) findViewById(R.id.checkbox_terrazzo);
            terrazzoVisibile = "0";
            if (terrazzoV.isChecked()) {
                terrazzoVisibile = "1";
            }

            CheckBox ariaC = (CheckBox) findViewById(R.id.checkbox_aria_c);
            ariaCondizionata = "0";
            if (ariaC.isChecked()) {
                ariaCondizionata = "1";
            }

            // Same bracketed text for independent entrance, terrace and air conditioning.
            paramsAltro = "[" + ingressoInd +","+terrazzoVisibile+","+ariaCondizionata+"]";



            // A zone id equal to the text "null" becomes "0".
            if (zonaID.equals("null")){
                zonaID = "0";
            }

            // LinkedHashMap keeps the order in which the parameters are added. paramsInvio is a
            // field, cleared here so that no key from an earlier send in the same activity stays.
            paramsInvio.clear();
            // Credentials, agency and town always go first; the remaining keys follow in the order
            // they are added.
            paramsInvio.put("username", configVars.username);
            paramsInvio.put("passwd", configVars.password);
            paramsInvio.put("agency_id", "273");
            paramsInvio.put("comune_id", comuneID);
            // zona_id and tipologia are added only when their condition holds.
            if(zonaID != "0"){
                paramsInvio.put("zona_id", zonaID);
            }
            paramsInvio.put("categoria", categoria);
            paramsInvio.put("contratto", contratto);
            paramsInvio.put("prezzo_da", prezzoDa);
            paramsInvio.put("prezzo_a", prezzoA);

            if(tipologiaID != "0"){
                paramsInvio.put("tipologia", tipologiaID);
            }

            Log.d("PROVA", "PASSO DA LOCALI 2");

            Log.d("LOCALI_DA", localiDa);
            // matches("") is true only for an empty string, so a blank field sends no locali_da.
            if (!(localiDa.matches(""))) {
                paramsInvio.put("locali_da", localiDa);
            }
            Log.d("PROVA", "PASSO DA LOCALI");

            Log.d("LOCALI_A", localiA);
            if (!(localiA.matches(""))) {
                paramsInvio.put("locali_a", localiA);
            }


            if(bagni != "Qualsiasi"){
                // Sends a Character, not a String: "3 o più" sends '3'.
                paramsInvio.put("scegli_bagno", bagni.charAt(0));
            }
            // Each feature key is added only under its condition, so the service receives only the
            // features asked for.
            if(spazioEsterno != "0"){
                paramsInvio.put("spazio_esterno", spazioEsterno);
            }
            if(ceID != "0"){
                paramsInvio.put("classe_energetica", ceID);
            }
            if(ascensore != "0"){
                paramsInvio.put("ascensore", ascensore);
            }
            if(boxAuto != "0"){
                paramsInvio.put("box", boxAuto);
            }
            if(ingressoInd != "0"){
                paramsInvio.put("ingresso_indipendente",ingressoInd);
            }
            if(terrazzoVisibile != "0"){
                paramsInvio.put("terrazzo_visibile", terrazzoVisibile);
            }
            if(garage != "0"){
                paramsInvio.put("garage", garage);
            }
            if(postoAuto != "0"){
                paramsInvio.put("posto_auto", postoAuto);
            }
            if(ariaCondizionata != "0"){
                paramsInvio.put("aria_condizionata", ariaCondizionata);
            }

            // the password is masked before logging
            Map<String, Object> paramsLog = new LinkedHashMap<>(paramsInvio);
            // The copy keeps the real password in paramsInvio while the logged map shows "***".
            paramsLog.put("passwd", "***");
            Log.d("paramsR", configVars.url_invia_richiesta + " - " + paramsLog.toString());

            // The same map is passed to mB.getUrlObj; the reply is only logged.
            JSONObject json = mB.getUrlObj(configVars.url_invia_richiesta,paramsInvio);

            Log.d("DATAINVIO", json.toString());

            // Returns "true" whatever the reply; onPostExecute only closes the dialog.
            return "true";
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         */
        protected void onPostExecute(String file_url) {


            // dismiss the dialog
            pDialog.dismiss();

        }

    }

}
