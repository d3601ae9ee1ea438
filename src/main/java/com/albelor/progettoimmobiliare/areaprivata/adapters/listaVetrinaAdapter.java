/*
 * Each property row is filled by SimpleAdapter and then set up further: getView reads back the
 * bound texts, including the hidden ids, to show the badges, the booking and like buttons and the
 * detail link, and starts a photo download. Stored credentials are copied into the shared static
 * sysConfig on every getView, and the AsyncTask classes read them from there when they post to the
 * web service through metodiBase.getUrlObj. The adapter fields describe only the row bound or
 * clicked last. For that reason each task copies the values it needs into its own fields when it
 * is created. The photo task saves the downloaded bitmap as a PNG in the app's private imageDir
 * and reads it back for the second image view.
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
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 *
 * questa classe serve per poter gestione una view custom della listview
 *
 *
 */
public class listaVetrinaAdapter extends SimpleAdapter {

    /**
     * Shared by every adapter instance: getView writes username and password here and increments
     * inc_lista_immobili, and the background tasks read the credentials later from their own
     * threads.
     */
    private static sysConfig configVars  = new sysConfig();
    /**
     * Helper whose getUrlObj sends the parameter maps built by the click tasks.
     */
    private static metodiBase mB =new  metodiBase();
    Context context;



    /**
     * These views belong to the row passed to getView most recently, so each call overwrites them.
     * Code that runs later, such as click handlers, looks the views up again from its own row
     * instead of using these fields.
     */
    TextView image,
            str_image,
            property_id,
            agency_id,
            nuovo,
            visto,
            mi_piace,
            prenota_visita,
            request_id;

    LinearLayout linea_dati,dati_fine;
    ImageButton btnVai;
    Button btnPrenotaVisita,btnMipiace,btnTipiace;

    /**
     * Texts read from the row most recently bound. The click handlers set id_mipiace and
     * str_request_id just before they create a task, and the task copies them at once.
     */
    String  id,
            url_immagine,
            str_property_id,
            str_agency_id,
            str_nuovo,
            str_visto,
            str_mi_piace,
            id_mipiace,
            requestID,
            str_prenota_visita,
            str_request_id;
    TextView str_str_nuovo,str_str_visto;

    ImageView immagine,immagine2;
    /**
     * Set to 1 when the new or seen badge is visible on the current row, which pushes the data
     * blocks down. It is reset at the start of every getView.
     */
    int  altezzaLL = 0;
    Map<String, Object> params=new LinkedHashMap<>();
    JSONArray returnMipiace = null;

    List<HashMap<String,String>> valoriLista;

    //costriuttore
    public listaVetrinaAdapter(Context context, List<HashMap<String,String>> valoriLista, int resource, String[] from, int[] to) {
        // SimpleAdapter copies each map value into the view whose id sits at the same index in
        // `to`. Every text that getView reads back, such as id, request_id, nuovo or mi_piace,
        // comes from this binding.
        super(context, valoriLista,resource,from,to);
        // carico nelle variabili globali gli oggetti passati dal costruttore
        this.context=context;
        this.valoriLista=valoriLista;
    }

    /**
     * Returns the bound row, recycled or freshly inflated, after the per-row setup. Because rows
     * are recycled, every branch below sets both states, for example VISIBLE and GONE, so that
     * nothing stays over from the property the view showed before.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {



        Context context1 = this.context;
        context1.getApplicationContext();
        // Read again on every bind. If nothing has been stored yet, the defaults "user" and
        // "no_psw" are what the later web service calls send.
        SharedPreferences prefs = context1.getSharedPreferences(
                "immobiliare_store_data", Context.MODE_PRIVATE);
        configVars.username  = prefs.getString("username", "user");
        configVars.password  = prefs.getString("password", "no_psw");

        // Incremented on every bind, including rebinding the same row while scrolling, so it
        // counts getView calls rather than properties.
        configVars.inc_lista_immobili++;
        altezzaLL = 0;
        //con questo chiamo la super class
        View v = super.getView(position, convertView, parent);

        // se passo una lista (in questo caso di HashMap)
        HashMap<String, String> o = (HashMap<String, String>)getItem(position);


        // request_id is read here and again below into requestID. Only requestID goes into the
        // image file name, while str_request_id can later be overwritten by a click on any row.
        request_id = (TextView) v.findViewById(R.id.request_id);
        str_request_id =request_id.getText().toString();

        linea_dati=(LinearLayout)v.findViewById(R.id.linea_dati);
        dati_fine=(LinearLayout)v.findViewById(R.id.dati_fine);
        btnVai=(ImageButton) v.findViewById(R.id.btnVai);
        image = (TextView) v.findViewById(R.id.image);
        str_image = (TextView) v.findViewById(R.id.str_image);
        immagine = (ImageView) v.findViewById(R.id.immagine);
        // url_immagine, id and requestID must all be set before the DownloadImageTask is created,
        // because its field initializers copy them at that moment.
        url_immagine = image.getText().toString();
        id = ((TextView) v.findViewById(R.id.id)).getText().toString();

        request_id=(TextView) v.findViewById(R.id.request_id);
        requestID=request_id.getText().toString();

        immagine2 = (ImageView) v.findViewById(R.id.immagine2);
        DownloadImageTask imageRun= new DownloadImageTask();

        // the photo is downloaded in the background and shown on this row by onPostExecute
        imageRun.execute();

        property_id = (TextView) v.findViewById(R.id.id);
        str_property_id = property_id.getText().toString();

        agency_id = (TextView) v.findViewById(R.id.agency_id);
        str_agency_id = agency_id.getText().toString();

        nuovo = (TextView) v.findViewById(R.id.nuovo);
        str_nuovo = nuovo.getText().toString();
        str_str_nuovo = (TextView) v.findViewById(R.id.str_nuovo);

        // Only the exact text "1" shows the badge. Any other value, including empty text, hides
        // it.
        if(str_nuovo.equals("1")){
            altezzaLL = 1;
            str_str_nuovo.setVisibility(View.VISIBLE);
        } else {
            str_str_nuovo.setVisibility(View.GONE);
        }


        visto = (TextView) v.findViewById(R.id.visto);
        str_visto = visto.getText().toString();
        str_str_visto = (TextView) v.findViewById(R.id.str_visto);

        if(str_visto.equals("1")){
            altezzaLL = 1;
            str_str_visto.setVisibility(View.VISIBLE);
        } else {
            str_str_visto.setVisibility(View.GONE);
        }


        // Example: nuovo "1" and visto "0" give altezzaLL 1, so both blocks get a top margin of 50
        // px to leave room for the badge. The else branch clears a 50 that a recycled row may
        // still carry.
        if(altezzaLL == 1){
            ViewGroup.MarginLayoutParams p2 = (ViewGroup.MarginLayoutParams)linea_dati.getLayoutParams();
            p2.topMargin = 50;
            linea_dati.setLayoutParams(p2);


            ViewGroup.MarginLayoutParams p3 = (ViewGroup.MarginLayoutParams)dati_fine.getLayoutParams();
            p3.topMargin = 50;
            dati_fine.setLayoutParams(p3);

        } else {
            ((ViewGroup.MarginLayoutParams) linea_dati.getLayoutParams()).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) dati_fine.getLayoutParams()).topMargin = 0;
        }


        prenota_visita = (TextView) v.findViewById(R.id.prenota_visita);
        str_prenota_visita = prenota_visita.getText().toString();

        btnPrenotaVisita=(Button)v.findViewById(R.id.btnPrenotaVisita);


       // "1" means a visit was already requested: the button turns white, is disabled and shows a
       // literal label. Any other value restores the active style with the string resource.
       if( str_prenota_visita.equals("1")){
           btnPrenotaVisita.setBackgroundColor(v.getResources().getColor(R.color.bianco));
           btnPrenotaVisita.setEnabled(false );
           btnPrenotaVisita.setText("Prenota visita");
           btnPrenotaVisita.setTextColor(v.getResources().getColor(R.color.colorButton));
       } else {
           btnPrenotaVisita.setBackgroundColor(v.getResources().getColor(R.color.colorButton));
           btnPrenotaVisita.setEnabled(true);
           btnPrenotaVisita.setText(R.string.prenota_visita);
           btnPrenotaVisita.setTextColor(v.getResources().getColor(R.color.bianco));
       }

        // The listener reads everything from the captured row view v, not from the adapter fields,
        // which by click time may describe a different row.
        btnPrenotaVisita.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The button takes the requested look before the request is sent. The task's
                // onPostExecute is empty, so this look stays whatever the server answers.
                btnPrenotaVisita=(Button)v.findViewById(R.id.btnPrenotaVisita);
                btnPrenotaVisita.setBackgroundColor(v.getResources().getColor(R.color.bianco));
                btnPrenotaVisita.setEnabled(false );
                btnPrenotaVisita.setText("Prenota visita");
                btnPrenotaVisita.setTextColor(v.getResources().getColor(R.color.colorButton));

                // id_mipiace and str_request_id must be set before the task is constructed on the
                // next line, because its initializers copy them.
                TextView tvMi_Piace =(TextView)v.findViewById(R.id.id);
                id_mipiace=  tvMi_Piace.getText().toString();
                str_request_id = ((TextView) v.findViewById(R.id.request_id)).getText().toString();

                // impostazione campi per l'invio
                 new clickPrenotaVisita().execute();
            }

        });


        btnMipiace=(Button)v.findViewById(R.id.btnMipiace);
        btnTipiace=(Button)v.findViewById(R.id.btnTipiace);

        mi_piace = (TextView) v.findViewById(R.id.mi_piace);
        str_mi_piace = mi_piace.getText().toString();

        // Any value other than exactly "0", empty text included, counts as liked and shows
        // btnTipiace.
        if(!str_mi_piace.equals("0")) {
            btnMipiace.setVisibility(View.GONE);
            btnTipiace.setVisibility(View.VISIBLE);
        } else {
            btnMipiace.setVisibility(View.VISIBLE);
            btnTipiace.setVisibility(View.GONE);
        }

        // The like click swaps the buttons at once. clickMiPiace then sends piace 1 and applies
        // the same swap again when it finishes.
        btnMipiace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                btnMipiace=(Button)v.findViewById(R.id.btnMipiace);
                btnTipiace=(Button)v.findViewById(R.id.btnTipiace);

                btnMipiace.setVisibility(View.GONE);
                btnTipiace.setVisibility(View.VISIBLE);

                TextView tvMi_Piace =(TextView)v.findViewById(R.id.id);
                id_mipiace=  tvMi_Piace.getText().toString();
                str_request_id = ((TextView) v.findViewById(R.id.request_id)).getText().toString();

                // impostazione campi per l'invio
                new clickMiPiace().execute();
            }

        });

        // The unlike click swaps back at once. clickNonPiace then sends piace 0 and repeats the
        // swap when it finishes.
        btnTipiace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                btnMipiace=(Button)v.findViewById(R.id.btnMipiace);
                btnTipiace=(Button)v.findViewById(R.id.btnTipiace);

                btnMipiace.setVisibility(View.VISIBLE);
                btnTipiace.setVisibility(View.GONE);


                TextView tvMi_Piace =(TextView)v.findViewById(R.id.id);
                id_mipiace=  tvMi_Piace.getText().toString();
                str_request_id = ((TextView) v.findViewById(R.id.request_id)).getText().toString();

                // impostazione campi per l'invio
                new clickNonPiace().execute();
            }

        });

        // Opens DettaglioImmobile with this row's id, request_id and agency_id, plus Vetrina "1",
        // all read from the clicked row's views at click time.
        btnVai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                TextView tvId =(TextView)v.findViewById(R.id.id);
                String str_tvId =tvId.getText().toString();

                TextView tvRequestId =(TextView)v.findViewById(R.id.request_id);
                String str_requestId =tvRequestId.getText().toString();

                TextView tvAgencyId =(TextView)v.findViewById(R.id.agency_id);
                String str_tvAgencyId =tvAgencyId.getText().toString();

                Intent intent = new Intent(context, DettaglioImmobile.class);
                intent.putExtra("id", str_tvId);
                intent.putExtra("request_id", str_requestId);
                intent.putExtra("agency_id", str_tvAgencyId);
                intent.putExtra("Vetrina", "1");
                // Chiama l'activity
                context.startActivity(intent);
            }

        });

        return v;
    }



    // classe che carica l'immagine di sfondo
    private class DownloadImageTask extends AsyncTask<String, Void, Boolean> {
        // the row's address, file name and views, taken when getView makes the task
        String indirizzo = url_immagine, nome = id + "_" + requestID;
        /**
         * vista is the row's immagine, which gets the downloaded bitmap. vista2 is immagine2,
         * which gets the copy reloaded from storage.
         */
        ImageView vista = immagine, vista2 = immagine2;
        Bitmap scaricata, salvata;

        /**
         * Runs on the UI thread before the download starts. It blanks both views so that a
         * recycled row does not show the previous photo, and tags vista2 with this task's name for
         * the check in onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            vista.setImageBitmap(null);
            vista2.setImageBitmap(null);
            vista2.setTag(nome);
        }

        /**
         * The urls argument is ignored: the address comes from indirizzo. If the URL is malformed
         * or empty, or the connection fails, the noimg drawable is used and nothing is saved. If
         * decodeStream returns null, compress fails inside saveToInternalStorage, which catches
         * the error itself.
         */
        protected Boolean doInBackground(String... urls) {
            try (InputStream in = new URL(indirizzo).openStream()) {
                scaricata = BitmapFactory.decodeStream(in);
                saveToInternalStorage(scaricata, nome);

            } catch (Exception e) {
                scaricata = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimg);
                Log.e("ErrorXYZ", e.getMessage());
                e.printStackTrace();
            }
            // Example: nome "15_7" reads imageDir/15_7.png. If that file is missing, the method
            // falls back to scaricata. A failed download can still show a PNG saved earlier under
            // the same name.
            salvata = loadImageFromStorage(nome, scaricata);
            return true;
        }



        /**
         * Example: a task started for "15_7" finishes after the view was rebound and retagged
         * "16_7". The tags differ, so neither image view is touched.
         */
        protected void onPostExecute(Boolean result){
            // a recycled row may show another property by now
            if (nome.equals(vista2.getTag())) {
                vista.setImageBitmap(scaricata);
                vista2.setImageBitmap(salvata);
            }
        }
    }




    /**
     * Writes nome.png into the private imageDir, replacing any file of that name. Errors are
     * printed and not thrown, and the caller ignores the returned directory path.
     */
    private String saveToInternalStorage(Bitmap bitmapImage, String nome) {
        ContextWrapper cw = new ContextWrapper(this.context);

        // Create imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath=new File(directory,nome+".png");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream

            bitmapImage.compress(Bitmap.CompressFormat.PNG,100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return directory.getAbsolutePath();
    }
    /**
     * Reads nome.png back from imageDir. A missing file throws FileNotFoundException, an
     * IOException, so fallback is returned instead. If the file cannot be decoded, decodeStream
     * returns null without throwing.
     */
    private Bitmap loadImageFromStorage(String nome, Bitmap scaricata)
    {
        Bitmap savedImage;

        try {
            ContextWrapper cw = new ContextWrapper(this.context);
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File f=new File(directory, nome+".png");
            FileInputStream in = new FileInputStream(f);
            savedImage = BitmapFactory.decodeStream(in);
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            savedImage = scaricata;
        }
        return savedImage;

    }

    /**
     * Sends a visit request for the clicked row. The values are copied at construction because the
     * adapter fields may change before doInBackground runs.
     */
    class clickPrenotaVisita extends AsyncTask<String, String, String> {
        // the clicked row's request and property, taken when onClick makes the task
        String richiesta = str_request_id, immobile = id_mipiace;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {

        /*
            Impostazioni per la chiamata al web service
         */
            LinkedHashMap<String, Object> paramss = new LinkedHashMap<String, Object>();

            // The LinkedHashMap keeps the parameters in insertion order. The credentials come from
            // the static config that getView refreshed, and the server's reply is discarded.
            paramss.put("username", configVars.username);
            paramss.put("passwd", configVars.password);
            paramss.put("request_id", richiesta);
            paramss.put("property_id", immobile);
            paramss.put("vetrina", "1");
            paramss.put("agency_id", "273");
            mB.getUrlObj(configVars.url_prenota_visita, paramss);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
        }

    }

    /**
     * Sends piace 0 for the clicked row. The buttons are captured at construction so that
     * onPostExecute changes the row that was clicked, not a row bound later.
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
        protected String doInBackground(String... arg0) {


        /*
            Impostazioni per la chiamata al web service
         */
            LinkedHashMap<String, Object> paramss = new LinkedHashMap<String, Object>();
            paramss.put("username", configVars.username);
            paramss.put("passwd", configVars.password);
            paramss.put("request_id", richiesta);
            paramss.put("property_id", immobile);
            paramss.put("vetrina", "1");
            // piace is sent as an Integer, unlike the other values, which are Strings.
            paramss.put("piace", 0);
            paramss.put("agency_id", "273");
            mB.getUrlObj(configVars.url_mi_piace, paramss);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // This repeats the state the click handler already set, whatever the server answered.
            mipiace.setVisibility(View.VISIBLE);
            tipiace.setVisibility(View.GONE);
        }

    }


    /**
     * Sends piace 1 to the same url_mi_piace endpoint, with the same copied request, property and
     * buttons as clickNonPiace.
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
        protected String doInBackground(String... arg0) {


        /*
            Impostazioni per la chiamata al web service
         */
            LinkedHashMap<String, Object> paramss = new LinkedHashMap<String, Object>();

            paramss.put("username", configVars.username);
            paramss.put("passwd", configVars.password);
            paramss.put("request_id", richiesta);
            paramss.put("property_id", immobile);
            paramss.put("vetrina", "1");
            paramss.put("piace", 1);
            paramss.put("agency_id", "273");
            mB.getUrlObj(configVars.url_mi_piace, paramss);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Confirms the liked state on the captured buttons once the call returns, whatever its
            // result.
            mipiace.setVisibility(View.GONE);
            tipiace.setVisibility(View.VISIBLE);
        }

    }



}
