/*
 * Builds each row of a property list: SimpleAdapter binds the map values into the row's TextViews,
 * and getView then reads those texts back to set up the thumbnail, the "new" and "seen" badges,
 * and the buttons for booking a visit, liking, unliking and opening the detail screen. A thumbnail
 * is read from a PNG in the app's private "imageDir", named from the property id and the request
 * id; when that file is missing, DownloadImageTask fetches the image URL, scales it, saves it and
 * shows it. Each click updates the buttons at once and starts an AsyncTask that sends the stored
 * credentials and the row's ids through metodi.getUrlObj. Fields such as id, requestID, immagine
 * and str_request_id are overwritten by every getView or click, so each task copies them in its
 * field initializers when it is constructed.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class listaImmobiliAdapter extends SimpleAdapter {

    /**
     * Static, so every adapter instance shares it; getView rewrites username and password on it
     * for every row, and the tasks read them later on background threads.
     */
    private static sysConfig configVars = new sysConfig();
    private static metodiBase metodi = new metodiBase();

    List<HashMap<String, String>> valoriLista;

    /**
     * Row view references are reassigned on every getView, so after binding they point at the row
     * bound most recently, not at any particular row.
     */
    TextView request_id;
    TextView property_id;
    TextView agency_id;
    TextView nuovo;
    TextView str_str_nuovo;
    TextView visto;
    TextView str_str_visto;
    TextView mi_piace;
    TextView prenota_visita;
    TextView image;
    TextView str_image;

    LinearLayout linea_dati;
    LinearLayout dati_fine;

    ImageButton btnVai;
    Button btnMipiace;
    Button btnPrenotaVisita;
    Button btnTipiace;

    String url_immagine;
    ImageView immagine;
    ImageView immagine2;

    /**
     * Gets one entry per getView call, so a row that is bound again while scrolling adds its id
     * again; nothing shown removes entries.
     */
    ArrayList<String> ids = new ArrayList<>();

    /**
     * Set to 1 when the row shows either badge; reset to 0 at the start of each getView so the
     * previous row's value does not carry over.
     */
    int altezzaLL = 0;

    /**
     * The current row's key; loadImageFromStorage and DownloadImageTask build the image file name
     * from id and requestID, so both must be set before either is used.
     */
    String id;
    String requestID;
    Context context;

    int incr = 0;

    Bitmap savedImage = null;

    Map<String, Object> params = new LinkedHashMap<>();
    JSONArray returnMipiace = null;

    String str_request_id;
    String str_property_id;
    String str_agency_id;
    String str_nuovo;
    String str_visto;
    String str_mi_piace;
    String str_prenota_visita;
    /**
     * Property id of the row whose button was clicked last; the booking and like handlers set it
     * just before constructing their task.
     */
    String id_mipiace;

    /**
     * fillMaps is kept in valoriLista as well as being passed to SimpleAdapter for binding.
     */
    public listaImmobiliAdapter(Context context, List<HashMap<String, String>> fillMaps, int da_layout, String[] listaCampi, int[] idCampi) {
        super(context, fillMaps, da_layout, listaCampi, idCampi);
        this.context = context;
        this.valoriLista = fillMaps;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Credentials are read from preferences on every row, so a change saved elsewhere takes
        // effect on the next bind; missing keys fall back to "user" and "no_psw".
        SharedPreferences prefer_data = context.getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);
        configVars.username    = prefer_data.getString("username", "user");
        configVars.password       = prefer_data.getString("password", "no_psw");

        configVars.inc_lista_immobili++;
        altezzaLL = 0;

        // super.getView inflates or reuses the row and writes this position's values into the
        // TextViews listed in idCampi, which is why the findViewById reads below see this row's
        // data.
        View view = super.getView(position, convertView, parent);
        final HashMap<String, String> dato = (HashMap<String, String>)getItem(position);

        request_id   = (TextView) view.findViewById(R.id.request_id);
        str_request_id = request_id.getText().toString();
        linea_dati  = (LinearLayout) view.findViewById(R.id.linea_dati);
        dati_fine   = (LinearLayout) view.findViewById(R.id.dati_fine);
        btnVai = (ImageButton)view.findViewById(R.id.btnVai);
        image   = (TextView) view.findViewById(com.google.android.material.R.id.image);
        str_image   = (TextView) view.findViewById(R.id.str_image);
        immagine = (ImageView)view.findViewById(R.id.immagine);
        url_immagine = image.getText().toString();

        // Must come before loadImageFromStorage; for example, id "15" and request id "7" give the
        // file name "15_7.png".
        id = ((TextView) view.findViewById(R.id.id)).getText().toString();
        requestID = ((TextView) view.findViewById(R.id.request_id)).getText().toString();
        ids.add(id);

        // Returns null when the file does not exist or cannot be decoded, and in both cases a
        // download starts.
        savedImage = loadImageFromStorage();
        // download only when no copy is stored yet
        if (savedImage == null) {
            // Must be assigned before the task is constructed, because DownloadImageTask copies
            // immagine and immagine2 in its field initializers.
            immagine2 = (ImageView)view.findViewById(R.id.immagine2);
            // downloaded in the background and shown on this row by onPostExecute
            new DownloadImageTask().execute();

            Log.d("img_ctrl_in",url_immagine);
        } else {
            immagine.setImageBitmap(savedImage);
            Log.d("img_ctrl_in_dl",url_immagine);
            immagine2 = (ImageView)view.findViewById(R.id.immagine2);
            // Clearing the tag makes an earlier download still running for this reused row fail
            // its tag check in onPostExecute, so it cannot overwrite the stored image shown here.
            immagine2.setTag(null);
            immagine2.setImageBitmap(savedImage);
        }

        incr++;

        property_id   = (TextView) view.findViewById(R.id.id);
        str_property_id = property_id.getText().toString();
        agency_id  = (TextView) view.findViewById(R.id.agency_id);
        str_agency_id = agency_id.getText().toString();
        nuovo  = (TextView) view.findViewById(R.id.nuovo);
        str_nuovo = nuovo.getText().toString();

        str_str_nuovo  = (TextView) view.findViewById(R.id.str_nuovo);
        // Only the exact text "1" shows the badge; any other value, including an empty one, hides
        // it.
        if(str_nuovo.equals("1")){
            altezzaLL = 1;
            str_str_nuovo.setVisibility(View.VISIBLE);
        } else {
            str_str_nuovo.setVisibility(View.GONE);
        }
        visto   = (TextView) view.findViewById(R.id.visto);
        str_visto = visto.getText().toString();

        str_str_visto  = (TextView) view.findViewById(R.id.str_visto);
        if(str_visto.equals("1")){
            altezzaLL = 1;
            str_str_visto.setVisibility(View.VISIBLE);
        } else {
            str_str_visto.setVisibility(View.GONE);
        }

        // When either badge is shown, both data blocks get a 50 px top margin; the else branch
        // sets it back to 0 in place, because a reused row may still carry 50 from a row that had
        // a badge.
        if (altezzaLL == 1) {
            ViewGroup.MarginLayoutParams LayoutParamsll = (ViewGroup.MarginLayoutParams) linea_dati.getLayoutParams();
            LayoutParamsll.topMargin = 50;
            linea_dati.setLayoutParams(LayoutParamsll);

            ViewGroup.MarginLayoutParams LayoutParamsDF = (ViewGroup.MarginLayoutParams) dati_fine.getLayoutParams();
            LayoutParamsDF.topMargin = 50;
            dati_fine.setLayoutParams(LayoutParamsDF);

        } else {
            ((ViewGroup.MarginLayoutParams) linea_dati.getLayoutParams()).topMargin = 0;
            ((ViewGroup.MarginLayoutParams) dati_fine.getLayoutParams()).topMargin = 0;
        }

        prenota_visita   = (TextView) view.findViewById(R.id.prenota_visita);
        str_prenota_visita = prenota_visita.getText().toString();

        btnPrenotaVisita   = (Button) view.findViewById(R.id.btnPrenotaVisita);
        // "1" means a visit is already booked: the button is disabled and uses the inverted
        // white-background look; any other value gives the enabled button.
        if (str_prenota_visita.equals("1")) {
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
        // The button switches to the booked look at once, before the request is sent;
        // clickPrenotaVisita does not change it afterwards.
        btnPrenotaVisita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // view is the row captured by this listener, so these lookups reach the clicked
                // row even though the adapter's fields have since been overwritten by other rows.
                btnPrenotaVisita   = (Button) view.findViewById(R.id.btnPrenotaVisita);
                btnPrenotaVisita.setBackgroundColor(view.getResources().getColor(R.color.bianco));
                btnPrenotaVisita.setEnabled(false);
                btnPrenotaVisita.setText("Prenota visita");
                btnPrenotaVisita.setTextColor(view.getResources().getColor(R.color.colorButton));

                TextView  pIPrenotaVisita  = (TextView) view.findViewById(R.id.id);
                id_mipiace = pIPrenotaVisita.getText().toString();
                // Both fields must be set before the task is constructed, since its initializers
                // copy str_request_id and id_mipiace at that moment.
                str_request_id = ((TextView) view.findViewById(R.id.request_id)).getText().toString();

                new clickPrenotaVisita().execute();
            }
        });
        btnMipiace   = (Button) view.findViewById(R.id.btnMipiace);
        btnTipiace   = (Button) view.findViewById(R.id.btnTipiace);
        mi_piace   = (TextView) view.findViewById(R.id.mi_piace);
        str_mi_piace = mi_piace.getText().toString();

        // Any value other than "0", including an empty one, counts as liked and shows the unlike
        // button in place of the like button.
        if (!str_mi_piace.equals("0")) {
            btnMipiace.setVisibility(View.GONE);
            btnTipiace.setVisibility(View.VISIBLE);
        } else {
            btnMipiace.setVisibility(View.VISIBLE);
            btnTipiace.setVisibility(View.GONE);
        }

        btnMipiace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Fetched again from the clicked row so that clickMiPiace copies this row's
                // buttons and not those of the row bound last.
                btnMipiace   = (Button) view.findViewById(R.id.btnMipiace);
                btnTipiace   = (Button) view.findViewById(R.id.btnTipiace);
                btnMipiace.setVisibility(View.GONE);
                btnTipiace.setVisibility(View.VISIBLE);

                TextView  pIMiPiace  = (TextView) view.findViewById(R.id.id);
                id_mipiace = pIMiPiace.getText().toString();
                str_request_id = ((TextView) view.findViewById(R.id.request_id)).getText().toString();

                // The task's onPostExecute applies the same visibility again after the request has
                // been sent.
                new clickMiPiace().execute();

            }
        });

        btnTipiace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                btnMipiace   = (Button) view.findViewById(R.id.btnMipiace);
                btnTipiace   = (Button) view.findViewById(R.id.btnTipiace);
                btnMipiace.setVisibility(View.VISIBLE);
                btnTipiace.setVisibility(View.GONE);

                TextView  pINonPiace  = (TextView) view.findViewById(R.id.id);
                id_mipiace = pINonPiace.getText().toString();
                str_request_id = ((TextView) view.findViewById(R.id.request_id)).getText().toString();

                new clickNonPiace().execute();
            }
        });

        // Ids are read from the captured row at click time and passed as strings; "Vetrina" is
        // "0", the same value the tasks send as "vetrina".
        btnVai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                String id           = ((TextView) view.findViewById(R.id.id)).getText().toString();
                String request_id   = ((TextView) view.findViewById(R.id.request_id)).getText().toString();
                String agency_id    = ((TextView) view.findViewById(R.id.agency_id)).getText().toString();

                Intent intent = new Intent(context, DettaglioImmobile.class);
                intent.putExtra("id", id);
                intent.putExtra("request_id", request_id);
                intent.putExtra("agency_id", agency_id);
                intent.putExtra("Vetrina", "0");

                context.startActivity(intent);
            }

        });
        return view;
    }

    /**
     * Writes the bitmap as PNG, overwriting any file with the same name; failures are only
     * printed, and the directory path is returned whether or not the write worked.
     */
    private String saveToInternalStorage(Bitmap immagineDaSalvare, String nome){

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath=new File(directory,nome + ".png");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            immagineDaSalvare.compress(Bitmap.CompressFormat.PNG, 100, fos);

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
     * Reads "<id>_<requestID>.png" from the directory saveToInternalStorage writes to, and also
     * stores the result in the savedImage field; a missing file throws FileNotFoundException,
     * which is caught and gives null.
     */
    private Bitmap loadImageFromStorage()
    {

        try {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
            File f = new File(directory, id + "_" + requestID + ".png");
            FileInputStream in = new FileInputStream(f);
            savedImage = BitmapFactory.decodeStream(in);
            in.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
            savedImage = null;
        }
        return savedImage;
    }

    /**
     * Its field initializers run when getView constructs it, binding the task to that row's URL,
     * file name and image views.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Boolean> {
        // the row's address, file name and views, taken when getView makes the task
        String indirizzo = url_immagine, nome = id + "_" + requestID;
        ImageView vista = immagine, vista2 = immagine2;
        Bitmap scaricata;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears both images so a reused row does not show the previous property's picture
            // while loading; the tag marks this download as the owner of vista2.
            vista.setImageBitmap(null);
            vista2.setImageBitmap(null);
            vista2.setTag(nome);
        }

        @Override
        protected Boolean doInBackground(String... links) {

            try {

                // Create connection
                URL url = new URL(indirizzo);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoOutput(true);
                conn.connect();

                InputStream in = conn.getInputStream();
                scaricata = BitmapFactory.decodeStream(in);
                in.close();
                conn.disconnect();

                // scale to a width of 95 pixels
                int immagineAltezza = scaricata.getHeight();
                int immagineLarghezza = scaricata.getWidth();

                int richiestaLarghezza = 95;
                double proporzioni = (9500.0/immagineLarghezza);
                int riduzioneAltezza = (int) Math.round(proporzioni * immagineAltezza / 100.0);
                int richiestaAltezza = riduzioneAltezza;

                scaricata = Bitmap.createScaledBitmap(scaricata, richiestaLarghezza, richiestaAltezza, true);

                // saving to internal storage
                saveToInternalStorage(scaricata, nome);

            } catch (Exception e) {
                Log.e("ErrorXYZ", e.getMessage());
                e.printStackTrace();
                // On any failure (no connection, error status, undecodable data), the bundled
                // noimg drawable is shown unscaled; it is not saved, so the download is tried
                // again next time the row is bound.
                scaricata = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimg);
            }

            // Returns true on every path; onPostExecute does not read the result.
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // a recycled row may show another property by now
            if (nome.equals(vista2.getTag())) {
                // vista is updated under the same check because it sits in the same row as vista2,
                // which carries the tag.
                vista.setImageBitmap(scaricata);
                vista2.setImageBitmap(scaricata);
            }
        }
    }

    /**
     * Sends the booking request for the clicked row; the response is discarded and no view is
     * updated afterwards.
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

            // request parameters
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("request_id", richiesta);
            params.put("property_id", immobile);
            params.put("vetrina", "0");
            // The agency id sent is the fixed string shown, not the agency_id text read from the
            // row.
            params.put("agency_id", "273");

            // The value returned by getUrlObj is ignored, so the UI is not told whether the server
            // accepted the request.
            metodi.getUrlObj(configVars.url_prenota_visita, params);

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

        }
    }

    /**
     * Sends "piace" as the integer 0 to the same endpoint clickMiPiace uses, then shows the like
     * button again on the captured buttons.
     */
    class clickNonPiace extends AsyncTask<String, String, String> {
        // the clicked row's request, property and buttons, taken when onClick makes the task
        String richiesta = str_request_id, immobile = id_mipiace;
        /**
         * The buttons are copied at construction so onPostExecute changes the row that was
         * clicked, even after the adapter's fields have moved on.
         */
        Button mipiace = btnMipiace, tipiace = btnTipiace;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... args) {

            // request parameters
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("request_id", richiesta);
            params.put("property_id", immobile);
            params.put("vetrina", "0");
            params.put("piace", 0);
            params.put("agency_id", "273");

            metodi.getUrlObj(configVars.url_mi_piace, params);

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            mipiace.setVisibility(View.VISIBLE);
            tipiace.setVisibility(View.GONE);

        }
    }

    /**
     * Same request as clickNonPiace but with "piace" set to 1; onPostExecute leaves the unlike
     * button showing.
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

            // request parameters
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("request_id", richiesta);
            params.put("property_id", immobile);
            params.put("vetrina", "0");
            params.put("piace", 1);
            params.put("agency_id", "273");

            metodi.getUrlObj(configVars.url_mi_piace, params);

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            mipiace.setVisibility(View.GONE);
            tipiace.setVisibility(View.VISIBLE);
        }
    }
}
