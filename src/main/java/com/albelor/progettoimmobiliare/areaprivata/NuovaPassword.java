/*
 * Sets a new password for the email passed under the "email" extra of the launching intent.
 * Tapping btnAvanti runs RichidePsw, which shows a modal dialog and reads both password fields. If
 * the two fields differ, it only reveals pswIncorretto. Otherwise it posts the email, the password
 * and an agency id to configVars.url_richiedi_psw through metodiBase.getUrlObj. A "result" of "OK"
 * opens MainActivity with flag_login "2" and the credentials as extras; any other result reveals
 * loginIncorretto. Touching the top layout hides the soft keyboard.
 */
package com.albelor.progettoimmobiliare.areaprivata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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

public class NuovaPassword extends AppCompatActivity{

    // Progress Dialog
    private ProgressDialog pDialog;

    private static sysConfig configVars = new sysConfig();
    private static metodiBase mB =  new metodiBase();

    Button btnAvanti, btnRegistrazione;

    MainConfig mainConfig = new MainConfig();
    EditText psw, ripeti_psw;
    String return_message, str_email, str_email_bundle, str_psw, str_ripeti_psw;
    String result;

    LinearLayout layout;
    View loginIncorretto, pswIncorretto;

    // parametri
    Map<String, Object> params = new LinkedHashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.nuova_password);
        layout = (LinearLayout) findViewById(R.id.linear_top);
        // Returns false, so the touch is not consumed and child views still receive it after the
        // keyboard is hidden.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        loginIncorretto = findViewById(R.id.loginIncorretto);
        // Both messages start hidden; they are shown only from the background task through
        // runOnUiThread.
        loginIncorretto.setVisibility(View.GONE);

        pswIncorretto = findViewById(R.id.pswIncorretto);
        pswIncorretto.setVisibility(View.GONE);

        // recupero email
        final Bundle bundle = getIntent().getExtras();
        // Requires the launching intent to carry extras. The email is read once here and reused
        // for every attempt.
        str_email_bundle = bundle.getString("email");

        btnAvanti = (Button)findViewById(R.id.btnAvanti);
        // Each tap starts a new task; the non-cancelable dialog blocks further taps until
        // onPostExecute dismisses it.
        btnAvanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getting JSON string from URL
                new RichidePsw().execute();

            }
        });
    }
    protected void hideKeyboard(View view)
    {
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    class RichidePsw extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(NuovaPassword.this);
            pDialog.setMessage(getResources().getString(R.string.dialog_nuova_psw));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {

            psw = (EditText)findViewById(R.id.psw);
            ripeti_psw = (EditText)findViewById(R.id.ripeti_psw);
            // recupero email

            str_email = str_email_bundle;
            str_psw = psw.getText().toString();
            str_ripeti_psw = ripeti_psw.getText().toString();
            // Exact string comparison. Two empty fields count as equal, so a blank password still
            // goes to the server.
            if(!str_psw.equals(str_ripeti_psw)){
                pswIncorretto = findViewById(R.id.pswIncorretto);
                // doInBackground runs on a worker thread, so the visibility change is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pswIncorretto.setVisibility(View.VISIBLE);

                    }
                });
            }
            else{
                // params is reused across taps; the same three keys are overwritten each time, so
                // the map never grows.
                params.put("email",str_email);
                params.put("password",str_psw);
                params.put("agency_id","273");

                JSONObject json = mB.getUrlObj(configVars.url_richiedi_psw,params);
                Log.d("Link_psw", params.keySet().toString());
                try {
                    // getString throws JSONException when "result" is absent. That is caught
                    // below, so neither message is shown and the dialog is still dismissed.
                    result = json.getString("result");
                    Log.d("Link_psw", result.toString());
                    // in caso di risultato positivo torno alla schermata principale
                    if(result.equals("OK")){
                        Log.d("login","ok");
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // "2" marks this path; Registrazione sends "1" under the same key.
                        intent.putExtra("flag_login", "2");
                        intent.putExtra("userReg", str_email);
                        intent.putExtra("pswReg", str_psw);
                        // finish is not called, so this screen stays on the back stack under
                        // MainActivity.
                        startActivity(intent);
                    }
                    else
                    {
                        loginIncorretto = findViewById(R.id.loginIncorretto);
                        Log.d("login","ko");
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loginIncorretto.setVisibility(View.VISIBLE);

                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The value is not used. onPostExecute dismisses the dialog on every path, including a
            // mismatch or a JSON error.
            return "true";
        }

        protected void onPostExecute(String file_url) {

            // dismiss the dialog
            pDialog.dismiss();

        }
    }

}
