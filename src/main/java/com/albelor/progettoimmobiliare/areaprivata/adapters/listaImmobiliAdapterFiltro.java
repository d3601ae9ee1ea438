/*
 * Binds each property row through SimpleAdapter, then reads the bound TextViews back to set
 * badges, margins and button states, and hides rows that fail the filter string ("da_vedere",
 * "visti" or "mi_piace"). Clicks on the booking and like buttons start AsyncTasks that send the
 * row's request and property ids, with the stored credentials, to configured URLs through
 * mB.getUrlObj; the arrow button opens DettaglioImmobile with the row's ids. Per-row values live
 * in adapter fields that every getView call overwrites, so click handlers re-read ids from their
 * own row view, and the tasks copy them when they are constructed. Each row's picture is read from
 * app-private storage by property and request id, with a bundled placeholder as the fallback.
 */
package com.albelor.progettoimmobiliare.areaprivata.adapters;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.DettaglioImmobile;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;
import com.albelor.progettoimmobiliare.areaprivata.sysConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class listaImmobiliAdapterFiltro extends SimpleAdapter {
    /**
     * Both objects are static, so every adapter instance shares them; getView rewrites
     * configVars.username and password on each bind.
     */
    private static sysConfig configVars = new sysConfig(); private static metodiBase mB = new metodiBase();
    /**
     * These fields hold whatever the most recently bound row wrote, not the state of any one row,
     * so code that runs later must take its values from its own row view.
     */
    List<HashMap<String, String>> valoriLista; Context context; TextView prenota_visita; Button btnPrenotaVisita; String str_prenota_visita; String str_property_id; TextView property_id; TextView agency_id; TextView da_vedere; TextView str_str_nuovo; String str_agency_id; TextView mi_piace; String str_mi_piace; Button btnMipiace; Button btnTipiace; ImageButton btnVai;
    String id_mipiace;
    String str_da_vedere;
    TextView request_id; String str_request_id;
    String str_filtro;
    LinearLayout dati_fine, linea_dati;
    TextView visto; String str_visto; TextView str_str_visto;
    /**
     * Set to 1 when the row shows the "nuovo" or "visto" badge, which pushes the data blocks down;
     * it is reset to 0 at the start of every getView.
     */
    int altezzaLL=0;
    TextView nuovo; String str_nuovo;
    /**
     * id and requestID together name the image file that loadImageFromStorage reads.
     */
    TextView image; TextView str_image; ImageView immagine; ImageView immagine2; String url_immagine; Bitmap img_url; String id;  Bitmap savedImage= null;String requestID;
    Map<String,Object> params= new LinkedHashMap<>();
    JSONArray returnMipiace=null;
    /**
     * str_filtro must not be null, because getView calls equals on it for every row; the whole
     * data list is logged once here.
     */
    public listaImmobiliAdapterFiltro(Context context, String str_filtro,   List<HashMap<String, String>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        //mostra lista immobili
        this.context=context;
        this.str_filtro=str_filtro;
        valoriLista=data;
        Log.d("incremento_listaEE",data.toString());
    }
    public View getView(final int position, View convertView, ViewGroup parent) {

        Context mycontext =context;
        mycontext.getApplicationContext();

        // Credentials are re-read on every bind, so a change in preferences takes effect on the
        // next row drawn; the defaults are "user" and "no_psw".
        SharedPreferences prefs = mycontext.getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);
        configVars.username =prefs.getString("username", "user");
        configVars.password =prefs.getString("password", "no_psw");

        // Counts getView calls, not items: scrolling back over a row increments it again.
        configVars.inc_lista_immobili=configVars.inc_lista_immobili+1;
        altezzaLL=0;
        Log.d("incremento_lista",configVars.inc_lista_immobili+"");

        //collego i widget
        View view = super.getView(position, convertView, parent);
        // a recycled row may have been hidden by the filter
        view.setVisibility(View.VISIBLE);
        // Filtered rows are collapsed to height 1 and GONE, and a recycled convertView would keep
        // that, so both are restored before the row is evaluated again.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;


        final HashMap<String, String> item = (HashMap<String, String>) getItem(position);


        request_id=(TextView)view.findViewById(R.id.request_id);
        // All these getText reads work only after super.getView has copied the row's map values
        // into the views through the from/to arrays.
        str_request_id=request_id.getText().toString();


        linea_dati = (LinearLayout) view.findViewById(R.id.linea_dati);
        dati_fine = (LinearLayout) view.findViewById(R.id.dati_fine);

        btnVai = (ImageButton) view.findViewById(R.id.btnVai);

        image=(TextView) view.findViewById(com.google.android.material.R.id.image);
        str_image=(TextView) view.findViewById(R.id.str_image);
        immagine=(ImageView) view.findViewById(R.id.immagine);
        immagine2=(ImageView) view.findViewById(R.id.immagine2);
        url_immagine=image.getText().toString();
        Log.d("url_img",url_immagine);
        // id and requestID must be set before loadImageFromStorage runs, since the file name is
        // built from them.
        id=((TextView) view.findViewById(R.id.id)).getText().toString();
        requestID=((TextView) view.findViewById(R.id.request_id)).getText().toString();

        // loadImageFromStorage also stores its result in savedImage, so the field always holds the
        // last row's bitmap.
        savedImage= loadImageFromStorage();
        immagine2.setImageBitmap(savedImage);

        property_id=(TextView) view.findViewById(R.id.id); //id immobile
        str_property_id=property_id.getText().toString();
        Log.d("id_iimo",str_property_id);
        agency_id=(TextView) view.findViewById(R.id.agency_id);
        str_agency_id=agency_id.getText().toString();

//da_vedere
        da_vedere=(TextView) view.findViewById(R.id.da_vedere);
        str_da_vedere=da_vedere.getText().toString();
        // With filter "da_vedere" and a da_vedere text of "0", the row stays in the list but is
        // GONE and one pixel tall; any other text, or any other filter, leaves it visible.
        if(str_filtro.equals("da_vedere") && str_da_vedere.equals("0")){
            view.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = 1;
            view.setLayoutParams(params);
        }
        //nuovo
        nuovo=(TextView) view.findViewById(R.id.nuovo);
        str_nuovo=nuovo.getText().toString();
        Log.d("nuovo_n",str_nuovo);

        str_str_nuovo=(TextView) view.findViewById(R.id.str_nuovo);
        // Only the exact text "1" shows the badge; "0", an empty string or "2" hide it.
        if(str_nuovo.equals("1")){
            altezzaLL=1;
            str_str_nuovo.setVisibility(View.VISIBLE);
        } else {
            str_str_nuovo.setVisibility(View.GONE);
        }
        //statoVisita
        visto=(TextView) view.findViewById(R.id.visto);
        str_visto=visto.getText().toString();
        str_str_visto=(TextView) view.findViewById(R.id.str_visto);
        if(str_visto.equals("1")){
            altezzaLL=1;
            str_str_visto.setVisibility(View.VISIBLE);
        } else {
            str_str_visto.setVisibility(View.GONE);
        }
        //se visti e visione ==0 nascondo
        if(str_filtro.equals("visti") && str_visto.equals("0") ){
            view.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = 1;
            view.setLayoutParams(params);
        }
//se visto o nuovo sposto verso il basso
 if(altezzaLL == 1){
        // A top margin of 50 (pixels, as set through layout params) is applied to both blocks when
        // either badge shows; the else branch writes 0 straight into the existing params so a
        // recycled row loses an earlier offset. Both casts need parents that supply
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) linea_dati.getLayoutParams();
        mlp.topMargin = 50;
        linea_dati.setLayoutParams(mlp);

   ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) dati_fine.getLayoutParams();
   mlp2.topMargin = 50;
   dati_fine.setLayoutParams(mlp2);
 } else {
   ((ViewGroup.MarginLayoutParams) linea_dati.getLayoutParams()).topMargin = 0;
   ((ViewGroup.MarginLayoutParams) dati_fine.getLayoutParams()).topMargin = 0;
 }
       prenota_visita=(TextView) view.findViewById(R.id.prenota_visita);
        str_prenota_visita=prenota_visita.getText().toString();
        btnPrenotaVisita=(Button) view.findViewById(R.id.btnPrenotaVisita);
        // "1" means a visit is already booked: a white, disabled button; any other value gives the
        // enabled, coloured button with the string resource text.
        if(str_prenota_visita.equals("1")){
            btnPrenotaVisita.setBackgroundColor(view.getResources().getColor(R.color.bianco));
            btnPrenotaVisita.setEnabled(false);
            btnPrenotaVisita.setText("Prenota visita");
            btnPrenotaVisita.setTextColor(view.getResources().getColor(R.color.colorButton));
        } else {
            btnPrenotaVisita.setBackgroundColor(view.getResources().getColor(R.color.colorButton));
            btnPrenotaVisita.setEnabled(true);
            btnPrenotaVisita.setText(R.string.prenota_visita);
            btnPrenotaVisita.setTextColor(view.getResources().getColor(R.color.bianco));
        }
        btnPrenotaVisita.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is looked up again from the captured row view because the
                // btnPrenotaVisita field may already point at a later row; the disabled look is
                // applied at once, before the task runs.
                btnPrenotaVisita=(Button) view.findViewById(R.id.btnPrenotaVisita);
                btnPrenotaVisita.setBackgroundColor(view.getResources().getColor(R.color.bianco));
                btnPrenotaVisita.setEnabled(false);
                btnPrenotaVisita.setText("Prenota visita");
                btnPrenotaVisita.setTextColor(view.getResources().getColor(R.color.colorButton));

                TextView id_ = (TextView) view.findViewById(R.id.id);
                // id_mipiace and str_request_id must be written before the task is created,
                // because its field initialisers copy them at that moment.
                id_mipiace = id_.getText().toString();
                str_request_id = ((TextView) view.findViewById(R.id.request_id)).getText().toString();
                new clickPrenotaVisita().execute();

            }
        });
        btnMipiace=(Button) view.findViewById(R.id.btnMipiace);
        btnTipiace=(Button) view.findViewById(R.id.btnTipiace);
        mi_piace=(TextView) view.findViewById(R.id.mi_piace);
        str_mi_piace=mi_piace.getText().toString();
        // Any text other than "0" counts as liked, so "1" or "2" both show btnTipiace instead of
        // btnMipiace.
        if(!str_mi_piace.equals("0")){
            btnMipiace.setVisibility(View.GONE);
            btnTipiace.setVisibility(View.VISIBLE);
        } else {
            btnMipiace.setVisibility(View.VISIBLE);
            btnTipiace.setVisibility(View.GONE);
        }
        //se da mi piace==0 nascondo
        if(str_filtro.equals("mi_piace") && str_mi_piace.equals("0")){
            view.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = 1;
            view.setLayoutParams(params);
        }

        btnMipiace.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnMipiace=(Button) view.findViewById(R.id.btnMipiace);
                btnTipiace=(Button) view.findViewById(R.id.btnTipiace);
                btnMipiace.setVisibility(View.GONE);
                btnTipiace.setVisibility(View.VISIBLE);

                TextView id_ = (TextView) view.findViewById(R.id.id);
                id_mipiace = id_.getText().toString();
                str_request_id = ((TextView) view.findViewById(R.id.request_id)).getText().toString();
                // The buttons are swapped in onClick, and clickMiPiace.onPostExecute applies the
                // same state again after the request.
                new clickMiPiace().execute();

            }
        });
        btnTipiace.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnMipiace=(Button) view.findViewById(R.id.btnMipiace);
                btnTipiace=(Button) view.findViewById(R.id.btnTipiace);


                btnMipiace.setVisibility(View.VISIBLE);
                btnTipiace.setVisibility(View.GONE);



                TextView id_ = (TextView) view.findViewById(R.id.id);
                id_mipiace = id_.getText().toString();
                str_request_id = ((TextView) view.findViewById(R.id.request_id)).getText().toString();
                // Mirrors the like handler: the buttons swap back first, then clickNonPiace sends
                // piace 0.
                new clickNonPiace().execute();

            }
        });




        // Reads the ids into local variables from this row's own view rather than using the shared
        // fields, so it always opens the property that was tapped.
        btnVai.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                TextView id_ = (TextView) view.findViewById(R.id.id);
                String id = id_.getText().toString();
                TextView requestID = (TextView) view.findViewById(R.id.request_id);
                String requestIDString = requestID.getText().toString();
                TextView agencyID = (TextView) view.findViewById(R.id.agency_id);
                String agencyIDString = agencyID.getText().toString();

                Intent intent = new Intent(context, DettaglioImmobile.class);
                intent.putExtra("id", id);
                intent.putExtra("request_id", requestIDString);
                intent.putExtra("agency_id", agencyIDString);
                // "Vetrina" is always "0" from this list, the same value the tasks send as
                // "vetrina".
                intent.putExtra("Vetrina","0");
                context.startActivity(intent);
            }
        });

        return view;
    }
    /*---------- Metodi Salvataggio/Caricamento immagine interna Smartphone ----------*/
    private String saveToInternalStorage(Bitmap bitmapImage){
        // The image is written as PNG at quality 100 to <id>_<requestID>.png in the private
        // "imageDir" directory, which getDir creates if it is missing.
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath=new File(directory,id+"_"+requestID+".png");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // Failures are only printed; the stream is closed in finally whether or not compress
            // succeeded.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns the directory path, not the file path.
        return directory.getAbsolutePath();
    }
    /**
     * Reads the same file name that saveToInternalStorage writes; a missing file throws
     * FileNotFoundException, an IOException, so the noimg drawable is used instead.
     */
    private Bitmap loadImageFromStorage()
    {

        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File f=new File(directory, id+"_"+requestID+".png");
            FileInputStream in = new FileInputStream(f);
            // If the file exists but cannot be decoded, decodeStream returns null and the
            // ImageView is cleared rather than showing the placeholder.
            savedImage = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            savedImage= BitmapFactory.decodeResource(context.getResources(), R.drawable.noimg);
        }

        return savedImage;
    }

    /*---------- Metodi Salvataggio/Caricamento immagine interna Smartphone ----------*/

    /*---------- click Button ----------*/
    class clickPrenotaVisita extends AsyncTask<String, String, String> {
        // the clicked row's request and property, taken when onClick makes the task
        String richiesta = str_request_id, immobile = id_mipiace;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * Runs off the UI thread, using only the values copied at construction; agency_id is
         * always sent as "273", not the row's agency_id text.
         */
        @Override
        protected String doInBackground(String... args) {

            // Posting parameters
            Map<String,Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd",configVars.password);
            params.put("request_id", richiesta);
            params.put("property_id", immobile);
            params.put("vetrina", "0");
            params.put("agency_id", "273");


            // The result of getUrlObj is discarded and null is returned, so onPostExecute cannot
            // tell whether the booking succeeded.
            mB.getUrlObj(configVars.url_prenota_visita,params);

            return null;
        }


        protected void onPostExecute(String str) {


        }
    }
    /*---------- click Button ----------*/

    /*---------- click Button ----------*/
    class clickMiPiace extends AsyncTask<String, String, String> {
        // the clicked row's request, property and buttons, taken when onClick makes the task
        String richiesta = str_request_id, immobile = id_mipiace;
        /**
         * Keeping references to the clicked row's buttons lets onPostExecute update that row even
         * after the shared fields move to another one.
         */
        Button mipiace = btnMipiace, tipiace = btnTipiace;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... args) {

            // Posting parameters
            Map<String,Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd",configVars.password);
            params.put("request_id", richiesta);
            params.put("property_id", immobile);
            params.put("vetrina", "0");
            // piace 1 marks the property as liked; clickNonPiace sends 0 to the same URL.
            params.put("piace", 1);
            params.put("agency_id", "273");

            // log the parameters without the password
            Map<String,Object> logParams = new LinkedHashMap<>(params);
            // The map is copied so that the request itself still carries the real password.
            logParams.put("passwd", "***");
            Log.d("mi_piace_linkXX",logParams.toString());

            mB.getUrlObj(configVars.url_mi_piace,params);

            return null;
        }


        /**
         * Runs on the UI thread and sets the same visibility onClick already set, whatever the
         * request returned.
         */
        protected void onPostExecute(String str) {

            mipiace.setVisibility(View.GONE);
            tipiace.setVisibility(View.VISIBLE);

        }
    }
    /*---------- click Button ----------*/

    /*---------- click Button ----------*/
    class clickNonPiace extends AsyncTask<String, String, String> {
        // the clicked row's request, property and buttons, taken when onClick makes the task
        String richiesta = str_request_id, immobile = id_mipiace;
        /**
         * Same capture as in clickMiPiace, so the reverse swap reaches the row that was clicked.
         */
        Button mipiace = btnMipiace, tipiace = btnTipiace;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... args) {

            // Posting parameters
            Map<String,Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd",configVars.password);
            params.put("request_id", richiesta);
            params.put("property_id", immobile);
            params.put("vetrina", "0");
            params.put("piace", 0);
            params.put("agency_id", "273");

            // The same URL as the like task is used; only the piace value tells the two requests
            // apart.
            mB.getUrlObj(configVars.url_mi_piace,params);

            return null;
        }


        /**
         * Shows the like button again on the captured row, whatever the request returned.
         */
        protected void onPostExecute(String str) {
            mipiace.setVisibility(View.VISIBLE);
            tipiace.setVisibility(View.GONE);
        }
    }
    /*---------- click Button ----------*/

}
