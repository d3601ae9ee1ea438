/*
 * Shows a login screen that fills its fields from saved credentials or from extras sent by another
 * screen, and logs in at once when both fields hold real values. The LoginIn AsyncTask posts the
 * username, password and agency id through metodiBase.getUrlObj. It saves the credentials only
 * when the result is "OK", then opens MainActivity or FormRichiesta depending on the flag_login
 * extra. On failure it maps the server message to an error banner on the UI thread. onCreate also
 * starts SensorService if it is not running and starts fbIntentSerice, and onDestroy sends the
 * sensor service another start.
 */
package com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare;

import android.app.ActivityManager;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.albelor.progettoimmobiliare.areaprivata.NuovaPassword;
import com.albelor.progettoimmobiliare.areaprivata.Registrazione;
import com.albelor.progettoimmobiliare.areaprivata.FormRichiesta;
import com.albelor.progettoimmobiliare.areaprivata.extra.SensorService;
import com.albelor.progettoimmobiliare.areaprivata.extra.fbIntentSerice;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;
import me.leolin.shortcutbadger.ShortcutBadger;
import com.albelor.progettoimmobiliare.areaprivata.sysConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /**
     * Static, so the username, password, url_login and autoLg it holds are shared with every other
     * user of this class's instance.
     */
    private static sysConfig configVars = new sysConfig();
    private static metodiBase mB = new metodiBase();
    MainConfig mainConfig = new MainConfig();
    LinearLayout layout;

    int autoLg = 1;

    /**
     * Set from the flag_login extra. "0", the default, fills the fields from saved preferences and
     * leads to MainActivity after login, as "2" also does. Any other value uses userReg/pswReg and
     * leads to FormRichiesta.
     */
    String reg = "0";
    String userReg = "0";
    String pswReg = "0";


    boolean login_auto= false;

    /**
     * Reused by every login attempt; the same keys are overwritten, so the map never grows, and
     * LinkedHashMap keeps them in put order.
     */
    Map<String, Object> params = new LinkedHashMap<>();

    Map<String, String> params_token = new LinkedHashMap<>();


    /**
     * Created in onPreExecute and dismissed in onPostExecute, so one LoginIn must finish before
     * another replaces it.
     */
    private ProgressDialog pDialog;

    String result, return_message;
    TextView loginIncorretto_txt, txt_nuova_psw_link;
    View loginIncorretto, emailVuotaIncorretto;
    View campiObb;
    Context ctx;
    EditText email, psw;
    Button btnLogin, btnRegistrazione;
    /**
     * Written on the UI thread just before LoginIn.execute() and read by doInBackground.
     */
    String str_email, str_psw,nuova_psw;

    private SensorService mSensorService;
    Intent mServiceIntent;

    public Context getCtx() {
        return ctx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShortcutBadger.removeCount(getApplicationContext());
        this.ctx = this;
        // This instance only supplies the class for the intent and the running check; Android
        // creates the real service itself.
        mSensorService = new SensorService(getCtx());
        mServiceIntent = new Intent(getCtx(), mSensorService.getClass());
        // Skips startService when a service with the same class name is already listed as running.
        if (!isMyServiceRunning(mSensorService.getClass())) {
            startService(mServiceIntent);
        }
        setContentView(R.layout.main_login);

        Log.d("frag_",configVars.autoLg+"");
        // The logged value is whatever an earlier screen left in the shared config; it is then
        // reset to 1 each time this screen is created.
        configVars.autoLg=1;

        layout = (LinearLayout) findViewById(R.id.linear_top);
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                // Returning false leaves the touch unconsumed, so the layout's children still
                // receive it after the keyboard hides.
                return false;
            }
        });
        loginIncorretto = findViewById(R.id.loginIncorretto);
        loginIncorretto.setVisibility(View.GONE);
        emailVuotaIncorretto = findViewById(R.id.emailVuotaIncorretto);
        emailVuotaIncorretto.setVisibility(View.GONE);
        campiObb = findViewById(R.id.campiObb);
        campiObb.setVisibility(View.GONE);
        email = (EditText) findViewById(R.id.email);
        psw = (EditText) findViewById(R.id.psw);

        // The defaults "user" and "no_psw" mark preferences that were never saved; the checks
        // below test for them.
        SharedPreferences sharedPreferences = this.getApplicationContext().getSharedPreferences("immobiliare_store_data", this.getApplicationContext().MODE_PRIVATE);
        configVars.username = sharedPreferences.getString("username", "user");
        configVars.password = sharedPreferences.getString("password", "no_psw");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            reg = extras.getString("flag_login");
            userReg = extras.getString("userReg");
            pswReg = extras.getString("pswReg");

        }

        Intent i = new Intent(this, fbIntentSerice.class);
        startService(i);


        if (!(configVars.username.equals("user")) && (!(configVars.username == null)) && (!(configVars.password.equals("no_psw")) && (!(configVars.password == null)))) {
            if (reg.equals("0")) {
                email.setText(configVars.username);
                psw.setText(configVars.password);
                str_email = configVars.username;
                str_psw = configVars.password;
            } else {
                email.setText(userReg);
                psw.setText(pswReg);
                str_email = userReg;
                str_psw = pswReg;
            }

        }

        // automatic login when credentials are already filled in
        if (!(email.getText().toString().equals("")) && !(psw.getText().toString().equals("")) && !(email.getText().toString().equals("user")) && !(psw.getText().toString().equals("no_psw"))) {
            // With no saved credentials and reg "0" the fields stay empty, so nothing is sent
            // until the user taps btnLogin.
            str_email = email.getText().toString();
            str_psw = psw.getText().toString();
            new LoginIn().execute();
        }

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                str_email = email.getText().toString();
                str_psw = psw.getText().toString();
                // An empty field shows only the required-fields banner and hides the other two, so
                // at most one error is visible.
                if (!(str_email.equals("")) && !(str_psw.equals(""))) {

                    new LoginIn().execute();
                } else {
                    // onClick already runs on the UI thread, so runOnUiThread runs this block at
                    // once.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loginIncorretto = findViewById(R.id.loginIncorretto);
                            loginIncorretto.setVisibility(View.GONE);
                            emailVuotaIncorretto = findViewById(R.id.emailVuotaIncorretto);
                            emailVuotaIncorretto.setVisibility(View.GONE);
                            campiObb = findViewById(R.id.campiObb);
                            campiObb.setVisibility(View.VISIBLE);
                        }
                    });

                }

            }

        });

        btnRegistrazione = (Button) findViewById(R.id.btnRegistration);
        btnRegistrazione.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent in = new Intent(getApplicationContext(), Registrazione.class);

                startActivity(in);

            }

        });
    }

    /**
     * Uses the address typed in the login email field. When it is empty, this shows
     * emailVuotaIncorretto and leaves the other banners as they are; otherwise it passes the
     * address as the "email" extra to NuovaPassword.
     */
    public void onClickNuovaPsw(View arg0) {
        String nuova_psw_input = email.getText().toString();

        if (nuova_psw_input.equals("")) {
            emailVuotaIncorretto = findViewById(R.id.emailVuotaIncorretto);
            emailVuotaIncorretto.setVisibility(View.VISIBLE);
        } else {
            Intent in = new Intent(getApplicationContext(), NuovaPassword.class);

            in.putExtra("email", nuova_psw_input);
            startActivity(in);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name of each running service and returns at the
        // first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }

    @Override
    protected void onDestroy() {

        // Sends the sensor service another start as this activity is destroyed, so it is not tied
        // to the activity's life.
        startService(mServiceIntent);
        Log.i("MAINACT", "onDestroy!");
        super.onDestroy();

    }

    protected void hideKeyboard(View view)
    {
        InputMethodManager in = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs the network call on a worker thread; its String parameters and return value carry
     * nothing that is used.
     */
    class LoginIn extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Login.this);
            pDialog.setMessage(getResources().getString(R.string.dialog_login));
            pDialog.setIndeterminate(false);
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it,
            // whether the login succeeded or failed.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            params.put("username", str_email);
            params.put("passwd", str_psw);
            params.put("agency_id", "273");

            // Sends the three parameters to the login URL and expects a JSON object with a
            // "result" key.
            JSONObject json = mB.getUrlObj(configVars.url_login, params);

            try {
                // If "result" is missing, getString throws JSONException; the catch below only
                // prints it, and the dialog still closes.
                result = json.getString("result");

                Log.d("login_p", result.toString());
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("immobiliare_store_data", getApplicationContext().MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("username", str_email);
                editor.putString("password", str_psw);

                // The editor is filled on every response, but commit runs only on "OK". Wrong
                // credentials therefore never overwrite the saved ones; commit writes
                // synchronously, which is acceptable on this worker thread.
                if (result.equals("OK")) editor.commit();

                SharedPreferences sharedPreferences_token = getApplicationContext().getSharedPreferences("immobiliare_store_data", getApplicationContext().MODE_PRIVATE);


                params_token.put("username", str_email);
                params_token.put("passwd", str_psw);
                params_token.put("so", "0");
                params_token.put("agency_id", "273");


                if (result.equals("OK")) {
                    Log.d("login", "ok");

                    // With reg "0" or "2" the user goes to MainActivity; with any other flag, for
                    // example one set by the registration flow, they go to FormRichiesta.
                    if (reg.equals("0")||reg.equals("2")){
                        Intent in = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(in);
                    }
                    else {
                        Intent in = new Intent(getApplicationContext(), FormRichiesta.class);
                        startActivity(in);
                    }
                }
                else {
                    // "message" is read only on failure and compared with two exact strings. Any
                    // other text shows no banner, and only the dialog closes.
                    return_message = json.getString("message");
                    loginIncorretto_txt = (TextView) findViewById(R.id.loginIncorretto_txt);
                    loginIncorretto = findViewById(R.id.loginIncorretto);
                    Log.d("login", "ko");
                    if (return_message.equals("password errata")) {
                        Log.d("login", "ko_psw");
                        try {
                            // View changes are posted to the main thread because doInBackground
                            // runs on a worker thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loginIncorretto_txt.setText(R.string.psw_incorretto);
                                    loginIncorretto = findViewById(R.id.loginIncorretto);
                                    loginIncorretto.setVisibility(View.VISIBLE);
                                    emailVuotaIncorretto = findViewById(R.id.emailVuotaIncorretto);
                                    emailVuotaIncorretto.setVisibility(View.GONE);
                                    campiObb = findViewById(R.id.campiObb);
                                    campiObb.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                        }

                    }
                    // Only one of the two failure branches runs, since each needs a different
                    // exact message.
                    if (!return_message.equals("password errata") && return_message.equals("email errata")) {
                        Log.d("login", "ko_email");
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    loginIncorretto_txt.setText(R.string.login_incorretto_email);
                                    loginIncorretto = findViewById(R.id.loginIncorretto);
                                    loginIncorretto.setVisibility(View.VISIBLE);
                                    emailVuotaIncorretto = findViewById(R.id.emailVuotaIncorretto);
                                    emailVuotaIncorretto.setVisibility(View.GONE);
                                    campiObb = findViewById(R.id.campiObb);
                                    campiObb.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // onPostExecute ignores this value and only dismisses the dialog.
            return "true";
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String result) {
            //dismiss the dialog once done
            pDialog.dismiss();
        }

    }

}
