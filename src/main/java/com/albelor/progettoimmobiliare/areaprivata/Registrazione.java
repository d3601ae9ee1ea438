/*
 * Registers a new user. Tapping btnAvanti calls controlloCampi, which reads the five text fields
 * and the privacy checkbox into fields and sets avanti. Registrati starts only when all five
 * fields are non-empty and the box is checked; otherwise the campiObbligatori message appears. In
 * the background Registrati posts the data with an agency id to configVars.url_registrazione
 * through metodiBase.getUrlObj. On "OK" it saves the email and password to the
 * "immobiliare_store_data" preferences that Bacheca reads, then opens MainActivity with login
 * extras; any other result shows loginIncorretto. onClickPrivacy opens the privacy page.
 */
package com.albelor.progettoimmobiliare.areaprivata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainConfig;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Registrazione extends AppCompatActivity{

    // Progress Dialog
    private ProgressDialog pDialog;

    private static sysConfig configVars = new sysConfig();
    private static metodiBase mB =  new metodiBase();

    Button btnAvanti;

    MainConfig mainConfig = new MainConfig();
    EditText email, psw, nome, cognome, telefono;
    String return_message,  str_email, str_psw, str_nome, str_cognome, str_telefono;
    String result, resultLog;

    LinearLayout layout;
    View loginIncorretto, campiObbligatori;

    CheckBox privacy;
    boolean value_privacy;

    // parametri
    Map<String, Object> params = new LinkedHashMap<String, Object>();

    Map<String, Object> paramsLg = new LinkedHashMap<String, Object>();

    /**
     * Written only by controlloCampi and read by the click handler right after that call.
     */
    boolean avanti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts false, so nothing is sent until a validation pass succeeds.
        avanti = false;


        setContentView(R.layout.registrazione);
        layout = (LinearLayout) findViewById(R.id.linear_top);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        loginIncorretto = findViewById(R.id.loginIncorretto);
        loginIncorretto.setVisibility(View.GONE);

        campiObbligatori = findViewById(R.id.campiObbligatori);
        campiObbligatori.setVisibility(View.GONE);

        btnAvanti = (Button) findViewById(R.id.btnAvanti);
        btnAvanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DEVO PRENDERE IL RISULTATO ALLA FINE DELLA CHIAMATA A CONTROLLOCAMPI
                controlloCampi();
                // Reads the field that controlloCampi has just set; the method's return value
                // holds the same boolean.
                if(avanti){
                    new Registrati().execute();
                }
                else
                {
                    // Once shown, this message is never hidden again by the code here, even after
                    // a later valid submission.
                    campiObbligatori.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private boolean controlloCampi(){
        nome = (EditText) findViewById(R.id.nome);
        str_nome = nome.getText().toString();

        cognome = (EditText) findViewById(R.id.cognome);
        str_cognome = cognome.getText().toString();

        email = (EditText) findViewById(R.id.email);
        str_email = email.getText().toString();

        psw = (EditText) findViewById(R.id.psw);
        str_psw = psw.getText().toString();

        telefono = (EditText) findViewById(R.id.telefono);
        str_telefono = telefono.getText().toString();

        privacy = (CheckBox) findViewById(R.id.privacy);
        value_privacy = privacy.isChecked();

        // Only exact emptiness fails. A field holding just a space passes, and so does any email
        // text regardless of format.
        if(str_nome.equals("") || str_cognome.equals("") || str_email.equals("") || str_psw.equals("") || str_telefono.equals("") || !value_privacy){
            avanti = false;
        }

        else
        {
            avanti = true;
        }
        return avanti;
    }

    public void onClickPrivacy(View v){
        String url = configVars.privacy_url;
        // ACTION_VIEW with the parsed configVars.privacy_url lets the system choose an app that
        // can display it.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    protected void hideKeyboard(View view)
    {
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    class Registrati extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(Registrazione.this);
            pDialog.setMessage(getResources().getString(R.string.dialog_registrazione));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            // Reads the fields again on the worker thread, then puts them into params in a fixed
            // order ending with agency_id.
            email = (EditText)findViewById(R.id.email);
            psw = (EditText)findViewById(R.id.psw);
            nome = (EditText)findViewById(R.id.nome);
            cognome = (EditText)findViewById(R.id.cognome);
            telefono = (EditText)findViewById(R.id.telefono);
            // recupero i dati

            str_email = email.getText().toString();
            str_psw = psw.getText().toString();
            str_nome = nome.getText().toString();
            str_cognome = cognome.getText().toString();
            str_telefono = telefono.getText().toString();

            params.put("email",str_email);
            params.put("password",str_psw);
            params.put("nome",str_nome);
            params.put("cognome",str_cognome);
            params.put("telefono",str_telefono);
            params.put("agency_id","273");

            JSONObject json = mB.getUrlObj(configVars.url_registrazione,params);
            Log.d("Link_psw", params.keySet().toString());
            Log.d("Link_psw", params.keySet().toString());
            try {
                // A reply without "result" throws JSONException, caught below. No error view is
                // shown then, and onPostExecute still dismisses the dialog.
                result = json.getString("result");
                Log.d("Link_psw", result.toString());
                // salvo i dati nel caso ottenga un risultato positivo
                if(result.equals("OK")){
                    Log.d("REG","ok");

                    // SALVO LE IMPOSTAZIONI PER USERNAME E PASSWORD
                    Context saveContext = getApplicationContext();
                    // Same file and keys that Bacheca reads at startup, so the next board request
                    // uses these credentials. commit writes synchronously, which this worker
                    // thread can afford.
                    SharedPreferences settings = saveContext.getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("username", str_email);
                    editor.putString("password", str_psw);
                    editor.commit();

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // "1" marks the registration path; NuovaPassword sends "2" under the same key.
                    // The two extra keys below are taken from configVars.
                    intent.putExtra("flag_login", "1");
                    intent.putExtra("userReg", str_email);
                    intent.putExtra("pswReg", str_psw);
                    intent.putExtra(configVars.fromLogin, "1");
                    intent.putExtra(configVars.loggedIn,"0");
                    // finish is not called, so the form stays on the back stack under
                    // MainActivity.
                    startActivity(intent);
                }
                else
                {
                    pDialog.dismiss();
                    loginIncorretto = findViewById(R.id.loginIncorretto);
                    // le view vanno modificate sul thread principale
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loginIncorretto.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "true";
        }

        /**
         * Runs on the UI thread after every outcome: success, rejection or JSON error.
         */
        protected void onPostExecute(String file_url) {

            // dismiss the dialog
            pDialog.dismiss();

        }
    }

}
