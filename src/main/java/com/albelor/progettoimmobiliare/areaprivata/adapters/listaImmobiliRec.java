/*
 * Shows a list of properties in a RecyclerView and turns each row's buttons into server requests
 * or navigation. onBindViewHolder copies one layoutRecImmo into the row's text views, loads its
 * picture with Picasso, and sets the badges, margins and button states from flag strings such as
 * "1" and "0". The click listeners, set once per holder, read the id and request_id back from the
 * row's text views and store them in adapter fields. Each AsyncTask copies those fields when it is
 * created and posts them, together with the credentials read into the shared static configVars,
 * through metodiBase.getUrlObj.
 */
package com.albelor.progettoimmobiliare.areaprivata.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.DettaglioImmobile;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;
import com.albelor.progettoimmobiliare.areaprivata.sysConfig;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class listaImmobiliRec extends RecyclerView.Adapter<listaImmobiliRec.MyViewHolder> {

    /**
     * Static, so every adapter instance shares it; each new holder overwrites its username and
     * password, and the tasks read them when they run.
     */
    private static sysConfig configVars                         = new sysConfig();

    private static metodiBase mB                                = new metodiBase();

    private Context context;
    /**
     * Backing list; getItemCount and onBindViewHolder index it directly, so positions match list
     * order and the list must not be null.
     */
    private List<layoutRecImmo> immobiliList;

    /**
     * Scratch values written by the click listeners of whichever row was clicked last, shared
     * across all rows.
     */
    String id_btn,requestID_btn,requestID_btn_str,agency_id_btn;
    Button btnDataAsc,btnPrezzoAsc,btnFiltroMiPiace,btnFiltroVisto,btnFiltroDaVedere,btnFiltroTutti,btnNormale;
    /**
     * Flags of the row bound or clicked last. str_request_id and id_mipiace must be set before a
     * task is constructed, because the tasks copy them in their field initializers.
     */
    String str_filtro,str_nuovo,str_visto,str_mi_piace,str_agency_id,str_request_id,id_mipiace,str_prenota_visita;
    public Bitmap img_url;
    public String url_immagine;
    ImageButton btnVai;

    LinearLayout dati_fine, linea_dati;
    /**
     * altezzaLL works as a 0/1 flag: bind sets it to 1 when the property is new or seen, which
     * turns on the top margins.
     */
    int altezzaLL=0,incr=0;

    /**
     * Reassigned on every bind to the badges of the row being bound, so they only ever point at
     * the latest row.
     */
    TextView str_str_nuovo,str_str_visto;

    public listaImmobiliRec(Context context, List<layoutRecImmo> immobiliList) {

        this.immobiliList = immobiliList;
        this.context = context;

    }

    /**
     * Holds the row's views and wires its four buttons once, at creation; binding only changes the
     * texts and visibility the listeners later read.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView da_vedere,agency_id, prezzo,request_id,nuovo,visto,prenota_visita,mi_piace,id,rif,tipologia,
                locali,superficie,comune,provincia;


        Button btnMipiace,btnTipiace,btnPrenotaVisita;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);

            Context context             = listaImmobiliRec.this.context;
            Context c                   = listaImmobiliRec.this.context.getApplicationContext();
            // Stored credentials are reloaded for every new holder, with the defaults "user" and
            // "no_psw" used when nothing is saved.
            SharedPreferences prefs     = context.getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);

            configVars.username         = prefs.getString("username", "user");
            configVars.password         = prefs.getString("password", "no_psw");

            da_vedere                   = (TextView)itemView.findViewById(R.id.da_vedere);
            agency_id                   = (TextView)itemView.findViewById(R.id.agency_id);
            prezzo                      = (TextView)itemView.findViewById(R.id.prezzo);
            request_id                  = (TextView)itemView.findViewById(R.id.request_id);
            nuovo                       = (TextView)itemView.findViewById(R.id.nuovo);
            visto                       = (TextView)itemView.findViewById(R.id.visto);
            prenota_visita              = (TextView)itemView.findViewById(R.id.prenota_visita);
            mi_piace                    = (TextView)itemView.findViewById(R.id.mi_piace);
            id                          = (TextView)itemView.findViewById(R.id.id);

            rif                         = (TextView)itemView.findViewById(R.id.rif_agenzia);
            tipologia                   = (TextView)itemView.findViewById(R.id.tipologia);
            locali                      = (TextView)itemView.findViewById(R.id.locali);
            superficie                  = (TextView)itemView.findViewById(R.id.superficie);

            comune                      = (TextView)itemView.findViewById(R.id.comune);
            provincia                   = (TextView)itemView.findViewById(R.id.provincia);

            image                       = (ImageView)itemView.findViewById(R.id.immagine2);

            btnMipiace                  = (Button)itemView.findViewById(R.id.btnMipiace);
            btnTipiace                  = (Button)itemView.findViewById(R.id.btnTipiace);
            // Stored in the adapter field, not in the holder; the listener below is set on the
            // button found for this row at this moment.
            btnVai                      = (ImageButton)itemView.findViewById(R.id.btnVai);
            btnPrenotaVisita            = (Button)itemView.findViewById(R.id.btnPrenotaVisita);

            str_str_nuovo               = (TextView)itemView.findViewById(R.id.str_nuovo);
            str_str_visto               = (TextView)itemView.findViewById(R.id.str_visto);

            linea_dati                  = (LinearLayout)itemView.findViewById(R.id.linea_dati);
            dati_fine                   = (LinearLayout)itemView.findViewById(R.id.dati_fine);

            // Reads the text the layout holds before any binding; btnVai's listener replaces it
            // with the bound value at click time.
            requestID_btn               =  request_id.getText().toString();

            btnMipiace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d("strMipaice" , str_mi_piace);

                    // Looks the views up again through itemView so the click acts on this row. The
                    // displayed button swaps to "remove like" straight away, before the server
                    // replies.
                    Button btnMipiace = (Button)itemView.findViewById(R.id.btnMipiace );
                    Button btnTipiace = (Button)itemView.findViewById(R.id.btnTipiace );
                    btnMipiace.setVisibility(View.GONE);
                    btnTipiace.setVisibility(View.VISIBLE);

                    TextView str_id                     =  (TextView)itemView.findViewById(R.id.id);
                    // The id and request_id come from the hidden text views filled in
                    // onBindViewHolder, so they match the property shown at click time.
                    id_mipiace                          = str_id.getText().toString();
                    TextView str_str_request_id         =  (TextView)itemView.findViewById(R.id.request_id);
                    str_request_id                      = str_str_request_id.getText().toString();

                    // Must run after the two fields above are set, because clickMiPiace captures
                    // them when it is constructed.
                    new clickMiPiace().execute();
                }
            });
            btnTipiace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Button btnMipiace = (Button)itemView.findViewById(R.id.btnMipiace );
                    Button btnTipiace = (Button)itemView.findViewById(R.id.btnTipiace );
                    btnMipiace.setVisibility(View.VISIBLE);
                    btnTipiace.setVisibility(View.GONE);

                    TextView str_id                     =  (TextView)itemView.findViewById(R.id.id);
                    id_mipiace                          = str_id.getText().toString();
                    TextView str_str_request_id         =  (TextView)itemView.findViewById(R.id.request_id);
                    str_request_id                      = str_str_request_id.getText().toString();

                    // Sends the same request as clickMiPiace but with piace set to 0.
                    new clickNonPiace().execute();
                }
            });
            btnPrenotaVisita.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button is disabled and recoloured as onBindViewHolder does for an
                    // already booked visit, so the user cannot send a second booking from this
                    // row.
                    Button btnPrenotaVisita = (Button)itemView.findViewById(R.id.btnPrenotaVisita );
                    btnPrenotaVisita.setBackgroundColor(itemView.getResources().getColor(R.color.bianco));
                    btnPrenotaVisita.setEnabled(false);
                    btnPrenotaVisita.setText("Prenota visita");
                    btnPrenotaVisita.setTextColor(itemView.getResources().getColor(R.color.colorButton));

                    TextView str_id                     =  (TextView)itemView.findViewById(R.id.id);
                    id_mipiace                          = str_id.getText().toString();
                    TextView str_str_request_id         =  (TextView)itemView.findViewById(R.id.request_id);
                    str_request_id                      = str_str_request_id.getText().toString();

                    new clickPrenotaVisita().execute();
                }
            });

            btnVai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TextView str_id                     =  (TextView)itemView.findViewById(R.id.id);
                    id_btn                              = str_id.getText().toString();
                    TextView str_str_request_id         =  (TextView)itemView.findViewById(R.id.request_id);
                    requestID_btn                       = str_str_request_id.getText().toString();
                    TextView str_agency_id              =  (TextView)itemView.findViewById(R.id.agency_id);
                    agency_id_btn                       = str_agency_id.getText().toString();

                    // Opens the detail screen with the three ids read from the row. "Vetrina" is
                    // always "0" here, the same value the tasks send as vetrina.
                    Intent intent = new Intent(context ,DettaglioImmobile.class);
                    intent.putExtra("id",id_btn);
                    intent.putExtra("request_id",requestID_btn);
                    intent.putExtra("agency_id",agency_id_btn);
                    intent.putExtra("Vetrina","0");

                    Log.d("intentN",id_btn+" - "+requestID_btn+" - "+agency_id_btn);

                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Inflates one row without attaching it to parent; RecyclerView adds it itself.
     */
    @Override
    public listaImmobiliRec.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Defino il layout che andrò a creare
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.line_lista_immobili, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        //Consento qualsiasi operazione sul thread principale
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The position comes from RecyclerView and is always within 0..getItemCount()-1.
        layoutRecImmo immobile   = immobiliList.get(position);

        //Setto il valore elencato nella posizione con il rispettivo elemento testuale
        holder.da_vedere.setText(immobile.getDaVedere());
        holder.comune.setText(immobile.getComune());
        holder.provincia.setText(immobile.getProvincia());
        holder.agency_id.setText(immobile.getAgencyId());
        holder.prezzo.setText(immobile.getPrezzo());
        holder.request_id.setText(immobile.getRequestId());
        holder.nuovo.setText(immobile.getNuovo());
        holder.visto.setText(immobile.getVisto());
        holder.prenota_visita.setText(immobile.getPrenotaVisita());
        holder.mi_piace.setText(immobile.getMiPiace());
        holder.id.setText(immobile.getId());
        holder.rif.setText(immobile.getRif());
        holder.tipologia.setText(immobile.getTipologia());
        holder.locali.setText(immobile.getLocali());
        holder.superficie.setText(immobile.getSuperficie());

        /*
        Richiamo l'url dell'immagine e vedo se ne esiste una, altrimenti imposto
        l'immagine predefinita.
         */
        url_immagine    = immobile.getImage();
        // getImage must not return null: both the log call and equals below would throw.
        Log.d("recIMG",url_immagine);
        // An empty URL means no picture, so the bundled noimg drawable is loaded instead of
        // calling Picasso with an empty path.
        if (url_immagine.equals("")){
            Picasso.with(context).load(R.drawable.noimg).into(holder.image);
        }else{
            Picasso.with(context).load(url_immagine).into(holder.image);
        }

        /*
        Se la visita è già stata prenotata disattivo il pulsante "prenota visita".
         */
        str_prenota_visita      = immobile.getPrenotaVisita();
        Button btnPrenotaVisita  = (Button)holder.btnPrenotaVisita;
        // Only the exact string "1" counts as booked; any other value leaves the button as the
        // layout or an earlier bind left it.
        if(str_prenota_visita.equals("1")){
            btnPrenotaVisita.setBackgroundColor(context.getResources().getColor(R.color.bianco));
            btnPrenotaVisita.setEnabled(false);
            btnPrenotaVisita.setText("Prenota visita");
            btnPrenotaVisita.setTextColor(context.getResources().getColor(R.color.colorButton));
        }

        str_nuovo               = immobile.getNuovo();

        /*
        Controllo se l'immobile è nuovo o visto e applico i relativi margini, sulle viste di questa riga
         */
        altezzaLL = 0;
        str_str_nuovo = (TextView) holder.itemView.findViewById(R.id.str_nuovo);
        str_str_visto = (TextView) holder.itemView.findViewById(R.id.str_visto);
        linea_dati = (LinearLayout) holder.itemView.findViewById(R.id.linea_dati);
        dati_fine = (LinearLayout) holder.itemView.findViewById(R.id.dati_fine);
        Log.d("nuovo_n",str_nuovo);
        // Either flag at "1" sets altezzaLL. For example, nuovo "1" and visto "0" give altezzaLL
        // 1, a top margin of 50 on both layouts, the "new" badge shown and the "seen" badge
        // hidden.
        if (str_nuovo.equals("1")) {
            altezzaLL = 1;
            str_str_nuovo.setVisibility(dati_fine.VISIBLE);
        }
        str_visto               = immobile.getVisto();

        if (str_visto.equals("1")) {
            altezzaLL = 1;
            str_str_visto.setVisibility(dati_fine.VISIBLE);
        }
        if (altezzaLL == 1){

            // The cast needs the parent layout to supply MarginLayoutParams. Calling
            // setLayoutParams again makes the view re-lay itself out with the changed margin.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) linea_dati.getLayoutParams();
             // The margin value is in pixels, as MarginLayoutParams uses.
             marginParams.topMargin = 50;
             linea_dati.setLayoutParams(marginParams);

             marginParams = (ViewGroup.MarginLayoutParams) dati_fine.getLayoutParams();
             marginParams.topMargin = 50;
             dati_fine.setLayoutParams(marginParams);

             // A badge is hidden only when its flag is exactly "0"; any other value that is not
             // "1" leaves its visibility unchanged.
             if (str_nuovo.equals("0")) {
                 str_str_nuovo.setVisibility(dati_fine.GONE);
             }
             if (str_visto.equals("0")) {
                 str_str_visto.setVisibility(dati_fine.GONE);
             }

        }else{

            // Neither flag is "1", so both layouts go back to a zero top margin.
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) linea_dati.getLayoutParams();
            marginParams.topMargin = 0;
            linea_dati.setLayoutParams(marginParams);

            marginParams = (ViewGroup.MarginLayoutParams) dati_fine.getLayoutParams();
            marginParams.topMargin = 0;
            dati_fine.setLayoutParams(marginParams);

            if (str_nuovo.equals("0")) {
                str_str_nuovo.setVisibility(dati_fine.GONE);
            }
            if (str_visto.equals("0")) {
                str_str_visto.setVisibility(dati_fine.GONE);
            }
        }

        /*
        Se l'immobile è già contrassegnato con mi piace mostro il pulsante per toglierlo
         */
        Button btnMipiace = (Button)holder.btnMipiace;
        Button btnTipiace = (Button)holder.btnTipiace;

        str_mi_piace            = immobile.getMiPiace();
        // Any value other than "0" counts as liked and shows the "remove like" button; this branch
        // never switches back to the "like" button.
        if(!str_mi_piace.equals("0")){
            Log.w("strMipaice", str_mi_piace);
            btnMipiace.setVisibility(btnMipiace.GONE);
            btnTipiace.setVisibility(btnTipiace.VISIBLE);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView reuses a holder only for the same
        // position, and a new holder, which reloads the credentials, is created for each position
        // shown.
        return position;
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and onBindViewHolder is then never called.
        return immobiliList.size();
    }

    /*
    Definisco la classe per poter contrassegnare gli immobili che non piacciono
     */
    class clickNonPiace extends AsyncTask<String, String, String> {
        // the clicked row's request and property, taken when onClick makes the task
        String richiesta = str_request_id, immobile = id_mipiace;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // LinkedHashMap keeps the parameters in insertion order. piace is put as an Integer,
            // while the other values are Strings.
            Map<String, Object> dataL       = new LinkedHashMap<>();
            dataL.put("username",  configVars.username);
            dataL.put("passwd",  configVars.password);
            dataL.put("request_id",richiesta);
            dataL.put("property_id",immobile);
            dataL.put("vetrina","0");
            dataL.put("piace",0);
            // The agency_id sent is the fixed "273", not the row's agency_id value.
            dataL.put("agency_id","273");

            // The return value is ignored and the task yields null, so the button already swapped
            // in onClick stays as it is whatever the server replies.
            mB.getUrlObj(configVars.url_mi_piace,dataL);

            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {

        }
    }

    /*
    Definisco la classe per poter contrassegnare gli immobili che piacciono
     */

    class clickMiPiace extends AsyncTask<String, String, String> {
        // the clicked row's request and property, taken when onClick makes the task
        String richiesta = str_request_id, immobile = id_mipiace;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            Map<String, Object> dataL       = new LinkedHashMap<>();
            dataL.put("username",  configVars.username);
            dataL.put("passwd",  configVars.password);
            dataL.put("request_id",richiesta);
            dataL.put("property_id",immobile);
            dataL.put("vetrina","0");
            // Only this value differs from clickNonPiace: 1 marks the property as liked.
            dataL.put("piace",1);
            dataL.put("agency_id","273");
            // Logs the pair actually sent, which are the values captured when the task was
            // created.
            Log.d("mi_piace_linkXX","request_id="+richiesta+" property_id="+immobile);
            mB.getUrlObj(configVars.url_mi_piace,dataL);

            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {

        }
    }

    /*
    Definisco la classe per poter inviare la richiesta di prenotazione della visita
     */
    class clickPrenotaVisita extends AsyncTask<String, String, String> {
        // the clicked row's request and property, taken when onClick makes the task
        String richiesta = str_request_id, immobile = id_mipiace;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Same parameters as the like requests but without piace; the request goes to
            // url_prenota_visita.
            Map<String, Object> dataL       = new LinkedHashMap<>();
            dataL.put("username",  configVars.username);
            dataL.put("passwd",  configVars.password);
            dataL.put("request_id",richiesta);
            dataL.put("property_id",immobile);
            dataL.put("vetrina","0");
            dataL.put("agency_id","273");


            // The button was already disabled in onClick, and nothing here re-enables it if the
            // request fails.
            mB.getUrlObj(configVars.url_prenota_visita,dataL);


            return null;
        }
        /**
         * Nothing runs after the request; the row changes only on the next bind from fresh data.
         */
        @Override
        protected void onPostExecute(String file_url) {

        }

    }
}
