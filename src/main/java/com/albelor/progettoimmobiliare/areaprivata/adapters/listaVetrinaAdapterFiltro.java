/*
 * Binds each property row of a private-area listing and, depending on the filter string, collapses
 * rows that do not match. The row's flags are read back from the TextViews that SimpleAdapter
 * fills. getView uses those flags to show the new/seen badges, the spacing, the state of the like
 * and booking buttons, and whether the row stays visible. The row fields are shared by all rows
 * and hold whichever row was bound last, so each click handler reloads its own row's ids and
 * buttons into them just before creating an AsyncTask. The task copies them in its field
 * initializers and then posts the request with the credentials that getView stored in the static
 * configVars.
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

public class listaVetrinaAdapterFiltro extends SimpleAdapter {
    /**
     * One configuration object is shared by every instance of this adapter; getView overwrites its
     * username and password and bumps its inc_lista_immobili counter.
     */
    private static sysConfig configVars = new sysConfig();
    private static metodiBase mB = new metodiBase();
    /**
     * These widget and value fields are overwritten on each getView call, so after binding they
     * describe only the last row bound, not any particular position.
     */
    TextView image,str_image,request_id,agency_id,nuovo,visto;
    TextView property_id,mi_piace;
    TextView da_vedere,str_str_nuovo,str_str_visto,prenota_visita;
    String id, str_nuovo, str_visto, str_property_id, str_da_vedere, str_prenota_visita;
    Context context;
    String str_filtro;
    ImageButton btnVai;
    String url_immagine, requestID;
    String id_mipiace,str_mi_piace, str_request_id, str_agency_id;
    Button btnMipiace, btnTipiace,btnPrenotaVisita;
    /**
     * Set to 1 by getView when the "new" or "seen" badge is shown for the row being bound; it
     * selects the top margin applied to the data blocks.
     */
    int altezzaLL = 0;
    ImageView immagine,immagine2;
    LinearLayout linea_dati,dati_fine;
    Bitmap img_url;
    Bitmap savedImage = null;

    Map<String, Object> params = new LinkedHashMap<>();
    JSONArray returnMipiace = null;

    List<HashMap<String, String>> valoriLista;

    /**
     * The filter decides which rows stay visible: "da_vedere", "visti" and "mi_piace" each hide
     * rows whose matching flag is "0", and any other value leaves every row visible.
     */
    public listaVetrinaAdapterFiltro(Context context, String filtro, List<HashMap<String, String>> listaArray,
                                     int layout, String[] from, int[] to) {
        super(context, listaArray, layout, from, to);
        this.context = context;
        str_filtro = filtro;
        valoriLista = listaArray;
        Log.d("incremento_listaEE", listaArray.toString());
    }

    /**
     * Called once per row bind. It first lets SimpleAdapter fill the row, then reads the hidden
     * flag fields back from the view and adjusts visibility, badges, margins and buttons from
     * them.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        // shared prefs - Init
        Context context = this.context;
        context.getApplicationContext();
        // Stored credentials default to "user" and "no_psw" when absent; they are copied into
        // configVars here so the background tasks can send them.
        SharedPreferences sharedPref = context.getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);
        configVars.username = sharedPref.getString("username", "user");
        configVars.password = sharedPref.getString("password", "no_psw");
        // The counter grows on every bind, including rebinds of recycled rows while scrolling, so
        // it is not a count of distinct items.
        configVars.inc_lista_immobili = configVars.inc_lista_immobili + 1;
        altezzaLL = 0;
        Log.d("incremento_lista", configVars.inc_lista_immobili + "");

        //richiamo il metodo per creare la lista
        View view = super.getView(position,convertView, parent);
        // a recycled row may have been hidden by the filter
        view.setVisibility(View.VISIBLE);
        // The hide branches below shrink a row to a height of 1, and a recycled view would keep
        // that height without this reset.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        //richiamo l'array con i valori
        HashMap<String, String> item = (HashMap<String, String>) this.getItem(position);

        //associo agli id nel file xml i valori
        request_id = (TextView) view.findViewById(R.id.request_id);
        // Each TextView read from here on is valid only after super.getView above, which binds the
        // row's map values into the view.
        str_request_id = request_id.getText().toString();

        linea_dati = (LinearLayout) view.findViewById(R.id.linea_dati);
        dati_fine = (LinearLayout) view.findViewById(R.id.dati_fine);

        btnVai = (ImageButton) view.findViewById(R.id.btnVai);
        image = (TextView) view.findViewById(com.google.android.material.R.id.image);

        str_image = (TextView) view.findViewById(R.id.str_image);
        // The image URL text is only logged; the picture shown comes from the file loaded below.
        url_immagine = image.getText().toString();
        Log.d("url_img", url_immagine);

        immagine = (ImageView) view.findViewById(R.id.immagine);

        // id and requestID must be set before loadImageFromStorage runs, because the file name is
        // built from these two fields.
        id = ((TextView) view.findViewById(R.id.id)).getText().toString();
        requestID = ((TextView) view.findViewById(R.id.request_id)).getText().toString();

        immagine2 = (ImageView) view.findViewById(R.id.immagine2);
        savedImage = loadImageFromStorage();
        immagine2.setImageBitmap(savedImage);

        property_id = (TextView) view.findViewById(R.id.id);
        str_property_id = property_id.getText().toString();
        Log.d("id_iimo", str_property_id);


        agency_id = (TextView) view.findViewById(R.id.agency_id);
        str_agency_id = agency_id.getText().toString();

        da_vedere = (TextView) view.findViewById(R.id.da_vedere);
        str_da_vedere = da_vedere.getText().toString();

        // Example: with filter "da_vedere", a row whose da_vedere text is "0" is set GONE and
        // given height 1, while "1" leaves it shown.
        if((str_filtro.equals("da_vedere")) && (str_da_vedere.equals("0"))){
            //nascondo la riga
            view.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = 1;
            view.setLayoutParams(params);
        }

        nuovo = (TextView) view.findViewById(R.id.nuovo);
        str_nuovo = nuovo.getText().toString();
        Log.d("nuovo_n", str_nuovo);

        str_str_nuovo = (TextView) view.findViewById(R.id.str_nuovo);
        // Only the exact text "1" shows the badge; any other value, including empty, hides it so a
        // recycled row does not keep a stale badge.
        if(str_nuovo.equals("1")){
            //visualizzo la scritta oggetto nuovo
            altezzaLL = 1;
            str_str_nuovo.setVisibility(View.VISIBLE);
        } else {
            str_str_nuovo.setVisibility(View.GONE);
        }

        visto = (TextView) view.findViewById(R.id.visto);
        str_visto = visto.getText().toString();

        str_str_visto = (TextView) view.findViewById(R.id.str_visto);
        if(str_visto.equals("1")){
            //visualizzo la scritta oggetto visto
            altezzaLL = 1;
            str_str_visto.setVisibility(View.VISIBLE);
        } else {
            str_str_visto.setVisibility(View.GONE);
        }

        // Same collapse as above, applied under the "visti" filter to rows whose visto text is
        // "0".
        if((str_filtro.equals("visti")) && (str_visto.equals("0"))){
            //nascondo la riga
            view.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = 1;
            view.setLayoutParams(params);
        }

        //se una delle scritte è visualizzata aumento lo spazio sopra
        if(altezzaLL == 1) {
            LinearLayout.MarginLayoutParams marginParams = (LinearLayout.MarginLayoutParams) linea_dati.getLayoutParams();
            marginParams.topMargin = 50;
            linea_dati.setLayoutParams(marginParams);

            LinearLayout.MarginLayoutParams marginParams2 = (LinearLayout.MarginLayoutParams) dati_fine.getLayoutParams();
            marginParams2.topMargin = 50;
            dati_fine.setLayoutParams(marginParams2);
        } else {
            ((LinearLayout.MarginLayoutParams) linea_dati.getLayoutParams()).topMargin = 0;
            ((LinearLayout.MarginLayoutParams) dati_fine.getLayoutParams()).topMargin = 0;
        }

        prenota_visita = (TextView) view.findViewById(R.id.prenota_visita);
        str_prenota_visita = prenota_visita.getText().toString();
        btnPrenotaVisita = (Button) view.findViewById(R.id.btnPrenotaVisita);
        // A flag of "1" shows the button in its booked look: white background, disabled, with
        // literal text. Any other value restores the enabled look and the string resource.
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
        btnPrenotaVisita.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // The click may come long after other rows were bound, so the button is looked up
                // again from this row's view rather than taken from the shared field.
                btnPrenotaVisita = (Button) view.findViewById(R.id.btnPrenotaVisita);
                btnPrenotaVisita.setBackgroundColor(view.getResources().getColor(R.color.bianco));
                btnPrenotaVisita.setEnabled(false);
                btnPrenotaVisita.setText("Prenota visita");
                btnPrenotaVisita.setTextColor(view.getResources().getColor(R.color.colorButton));

                // id_mipiace is a field that the task takes when it is made, so it must be set
                // before the task is created.
                TextView etv = (TextView)view.findViewById(R.id.id);
                id_mipiace = etv.getText().toString();
                str_request_id = ((TextView) view.findViewById(R.id.request_id)).getText().toString();

                new clickPrenotaVisita().execute();
            }
        });

        btnMipiace = (Button) view.findViewById(R.id.btnMipiace);
        btnTipiace = (Button) view.findViewById(R.id.btnTipiace);

        mi_piace = (TextView) view.findViewById(R.id.mi_piace);
        str_mi_piace = mi_piace.getText().toString();

        // Any value other than "0" counts as liked, so an empty string also shows btnTipiace and
        // hides btnMipiace.
        if(!str_mi_piace.equals("0")) {
            btnMipiace.setVisibility(View.GONE);
            btnTipiace.setVisibility(View.VISIBLE);
        } else {
            btnMipiace.setVisibility(View.VISIBLE);
            btnTipiace.setVisibility(View.GONE);
        }

        // Under the "mi_piace" filter, rows whose mi_piace text is "0" are collapsed the same way
        // as the other filters.
        if((str_filtro.equals("mi_piace")) && (str_mi_piace.equals("0"))){
            //nascondo la riga
            view.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = 1;
            view.setLayoutParams(params);
        }

        btnMipiace.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {

                    // The button fields are shared by all rows and hold whichever row was bound
                    // last. Each click handler therefore looks up its own row's buttons from view
                    // and stores them in the fields, from which the task takes them when it is
                    // made, so its onPostExecute acts on these buttons.
                    btnMipiace = (Button) view.findViewById(R.id.btnMipiace);
                    btnTipiace = (Button) view.findViewById(R.id.btnTipiace);
                    btnMipiace.setVisibility(View.GONE);
                    btnTipiace.setVisibility(View.VISIBLE);

                    TextView etv = (TextView)view.findViewById(R.id.id);
                    id_mipiace = etv.getText().toString();
                str_request_id = ((TextView) view.findViewById(R.id.request_id)).getText().toString();

                    new clickMiPiace().execute();
                }

            });

        // Mirrors the like handler: it swaps the buttons back at once and sends the request with
        // piace 0 through clickNonPiace.
        btnTipiace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                btnMipiace = (Button) view.findViewById(R.id.btnMipiace);
                btnTipiace = (Button) view.findViewById(R.id.btnTipiace);
                btnMipiace.setVisibility(View.VISIBLE);
                btnTipiace.setVisibility(View.GONE);

                TextView etv = (TextView)view.findViewById(R.id.id);
                id_mipiace = etv.getText().toString();
                str_request_id = ((TextView) view.findViewById(R.id.request_id)).getText().toString();

                new clickNonPiace().execute();
            }

        });

        // Opens the detail screen with the id, request_id and agency_id read from this row at
        // click time, plus a Vetrina marker of "1".
        btnVai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TextView etv = (TextView)view.findViewById(R.id.id);
                String value_id = etv.getText().toString();

                TextView etv_id = (TextView)view.findViewById(R.id.request_id);
                String value_request_id = etv_id.getText().toString();

                TextView etv_agency_id = (TextView)view.findViewById(R.id.agency_id);
                String value_agency_id = etv_agency_id.getText().toString();

                Log.d("posizione_value",""+value_id);
                Intent myIntent = new Intent(context, DettaglioImmobile.class);
                myIntent.putExtra("id", value_id);
                myIntent.putExtra("request_id", value_request_id);
                myIntent.putExtra("agency_id", value_agency_id);
                myIntent.putExtra("Vetrina", "1");
                context.startActivity(myIntent);

            }
        });

        return view;
    }

    /**
     * Sends the "unlike" request. The field initializers run on the UI thread when onClick creates
     * the task, which captures that row's values before the shared fields change again.
     */
    class clickNonPiace extends AsyncTask<String, String, String> {
        // the clicked row's request, property and buttons, taken when onClick makes the task
        String richiesta = str_request_id, immobile = id_mipiace;
        Button mipiace = btnMipiace, tipiace = btnTipiace;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // LinkedHashMap keeps the keys in insertion order when the map is passed to
            // mB.getUrlObj.
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("request_id", richiesta);
            params.put("property_id", immobile);
            params.put("vetrina", "1");
            // Integer 0 here versus integer 1 in clickMiPiace is the only difference between the
            // two requests' parameters.
            params.put("piace", 0);
            params.put("agency_id", "273");

            // The value returned by getUrlObj is not used, so onPostExecute runs regardless of the
            // server's answer.
            mB.getUrlObj(configVars.url_mi_piace,params);

            return null;
        }

        /**
         * Repeats the state that onClick already set, on the buttons of the row that was clicked.
         */
        protected void onPostExecute(String result) {
            mipiace.setVisibility(View.VISIBLE);
            tipiace.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the "like" request for the row captured at creation, with piace set to 1, then shows
     * btnTipiace on that row.
     */
    class clickMiPiace extends AsyncTask<String, String, String> {
        // the clicked row's request, property and buttons, taken when onClick makes the task
        String richiesta = str_request_id, immobile = id_mipiace;
        Button mipiace = btnMipiace, tipiace = btnTipiace;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("request_id", richiesta);
            params.put("property_id", immobile);
            params.put("vetrina", "1");
            params.put("piace", 1);
            params.put("agency_id", "273");

            // la password non va scritta nel log
            Map<String, Object> logParams = new LinkedHashMap<>(params);
            // The logged copy drops the password, while the original map, with the password, is
            // the one sent.
            logParams.remove("passwd");
            Log.d("mi_piace_linkXX",logParams.toString());
            mB.getUrlObj(configVars.url_mi_piace,params);

            return null;
        }

        protected void onPostExecute(String result) {
            mipiace.setVisibility(View.GONE);
            tipiace.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Books a visit for the captured row through url_prenota_visita. It sends no piace key, and
     * onPostExecute does nothing because onClick has already disabled the button.
     */
    class clickPrenotaVisita extends AsyncTask<String, String, String> {
        // the clicked row's request and property, taken when onClick makes the task
        String richiesta = str_request_id, immobile = id_mipiace;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("request_id", richiesta);
            params.put("property_id", immobile);
            params.put("vetrina", "1");
            params.put("agency_id", "273");

            mB.getUrlObj(configVars.url_prenota_visita,params);

            return null;
        }

        protected void onPostExecute(String result) {
        }
    }

    //metodo per salvare su file
    private String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(context);
        // Create imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath=new File(directory,id+"_"+requestID+".png");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally so the file handle is released even when
                // compress throws.
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }

    //metodo per caricare l'immagine da file
    private Bitmap loadImageFromStorage()
    {
        // A missing or unreadable file throws an IOException, which falls back to the noimg
        // drawable. The result is also stored in the savedImage field.
        try {

            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            // Example: id "12" and requestID "5" give the file imageDir/12_5.png.
            File f=new File(directory,id+"_"+requestID+".png");
            FileInputStream in = new FileInputStream(f);
            savedImage = BitmapFactory.decodeStream(in);
            in.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
            savedImage = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.noimg);
        }
        return savedImage;

    }


}
