/*
 * Authenticates a user against a remote service and moves them on to the next screen. When the
 * view is built, the email and password fields are prefilled, either from the
 * "immobiliare_store_data" preferences or from extras on the hosting activity's intent. The
 * LoginIn task then sends those credentials to configVars.url_login through mB, registers the
 * device token, and saves the outcome to the same preferences. On success it starts MainActivity
 * or FormRichiesta; on failure it shows an error view. Every login attempt is gated by login_auto,
 * which only setMenuVisibility sets, and str_email and str_psw carry the credentials from the UI
 * into the task.
 */
package com.albelor.progettoimmobiliare.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.Login;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.NuovaPassword;
import com.albelor.progettoimmobiliare.areaprivata.Registrazione;
import com.albelor.progettoimmobiliare.areaprivata.FormRichiesta;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;
import com.albelor.progettoimmobiliare.areaprivata.sysConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class loginFragment extends Fragment {

    Button btnLogin;
    Button btnRegistrazione;
    Button btnNuovaPsw;

    /**
     * Both objects are static, so every instance of this fragment shares them. onCreateView
     * overwrites username, password and loggedIn, and LoginIn overwrites google_device_token.
     */
    private static sysConfig configVars = new sysConfig();
    private static metodiBase mB = new metodiBase();
    private ProgressDialog pDialog;

    EditText email , psw;
    LinearLayout layout;
    View loginIncorretto, emailVuotaIncorretto, campiObb;
    int autoLg = 0;
    /**
     * Every start of LoginIn checks this flag first. Only setMenuVisibility(true) sets it, and
     * nothing in this class ever sets it back to false.
     */
    boolean login_auto = false;
    /**
     * The default "0" means prefill from the stored preferences. It is replaced by the activity's
     * "flag_login" extra whenever extras exist, and LoginIn reads it again to choose the next
     * screen.
     */
    String reg = "0";
    String userReg = "0";
    String pswReg = "0";
    String result , return_message;
    String str_email;
    String str_psw;
    String nuova_psw;
    TextView loginIncorretto_txt , txt_nuova_psw_link;
    /**
     * These maps are fields, so they are reused across LoginIn runs. Putting the same keys again
     * overwrites the old values, so each request carries only the latest credentials.
     * LinkedHashMap keeps the keys in insertion order.
     */
    Map<String, Object> params = new LinkedHashMap<>();
    Map<String, String> params_token = new LinkedHashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        // This block only writes debug logs about the fragment manager's contents and whether a
        // loginFragment is registered under the "loginFragment" tag. It has no effect on
        // behaviour.
        FragmentManager fragMan = getFragmentManager();
        Fragment frag = fragMan.findFragmentByTag("loginFragment");
        List<Fragment> fragments = fragMan.getFragments();
        Log.d("frag_man", fragments.toString());
        if (frag instanceof loginFragment) {
            Log.d("frag_man","yes");
        } else {
            Log.d("frag_man","no");
        }

        fragMan = getFragmentManager();
        if (fragMan != null) {
            // The loop walks backwards from the last registered fragment and stops at the first
            // non-null entry, so only the topmost fragment is logged.
            for (int i = fragMan.getFragments().size() - 1; i >= 0; i--) {
                Fragment f = fragments.get(i);
                Log.d("frag_manxx", f.toString());
                if (f != null) {
                    if (f instanceof loginFragment) {
                        Log.d("frag_manxx", "si");
                    }
                    break;
                }
            }
        }

        // All three message views start hidden; later code shows at most one of them at a time.
        loginIncorretto = v.findViewById(R.id.loginIncorretto);
        loginIncorretto.setVisibility(View.GONE);

        emailVuotaIncorretto = v.findViewById(R.id.emailVuotaIncorretto);
        emailVuotaIncorretto.setVisibility(View.GONE);

        campiObb = v.findViewById(R.id.campiObb);
        campiObb.setVisibility(View.GONE);

        email = (EditText) v.findViewById(R.id.email);
        psw = (EditText) v.findViewById(R.id.psw);

        // Retrieve Shared configuration vars previously saved
        SharedPreferences sPref = this.getContext().getApplicationContext().getSharedPreferences("immobiliare_store_data",this.getContext().getApplicationContext().MODE_PRIVATE);

        // The defaults "user" and "no_psw" mark that nothing has been saved yet. The checks below
        // compare against these exact strings.
        configVars.username = sPref.getString("username","user");
        configVars.password= sPref.getString("password","no_psw");
        configVars.loggedIn= sPref.getString("loggedIn","0");

        // Grabbin variables
        Bundle extras = this.getActivity().getIntent().getExtras();
        // The extras come from the hosting activity's intent, not from fragment arguments, so they
        // apply every time this view is recreated within that activity.
        if (extras != null) {
            reg = extras.getString("flag_login");
            userReg = extras.getString("userReg");
            pswReg = extras.getString("pswReg");



            //The key argument here must match that used in the other activity
        }

        if (!configVars.username.equals("user") && configVars.username != null && !configVars.password.equals("no_psw") && configVars.password != null)
        {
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

        // An automatic login is attempted at view creation only if both fields hold real values
        // and login_auto was already true when the view was built.
        if (!email.getText().toString().equals("") && !psw.getText().toString().equals("") && !email.getText().toString().equals("user") && !psw.getText().toString().equals("no_psw") )
        {
            str_email = email.getText().toString();
            str_psw = psw.getText().toString();

            if (login_auto == true) {
                new LoginIn().execute();
            }

        }

        btnLogin = (Button) v.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoLg = 1;
                // The fields are read again on each click, so edits made after prefilling are the
                // ones that get sent.
                str_email = email.getText().toString();
                str_psw = psw.getText().toString();

                // An empty email or password shows only the required-fields message and hides the
                // other two. Because onClick already runs on the UI thread, runOnUiThread executes
                // the Runnable immediately.
                if (str_email.equals("") || str_psw.equals("")) {


                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            loginIncorretto = getActivity().findViewById(R.id.loginIncorretto);
                            loginIncorretto.setVisibility(View.GONE);

                            emailVuotaIncorretto = getActivity().findViewById(R.id.emailVuotaIncorretto);
                            emailVuotaIncorretto.setVisibility(View.GONE);

                            campiObb = getActivity().findViewById(R.id.campiObb);
                            campiObb.setVisibility(View.VISIBLE);

                        }
                    });

                } else {
                    // A complete form starts LoginIn only when login_auto is true; otherwise the
                    // click has no visible effect.
                    if (login_auto == true) {
                        new LoginIn().execute();
                    }
                }



            }
        });

        // Button to registration
        btnRegistrazione = (Button) v.findViewById(R.id.btnRegistration);
        btnRegistrazione.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the registration activity with no extras.
                Intent regIntent = new Intent(getActivity().getApplicationContext(), Registrazione.class);
                startActivity(regIntent);

            }
        });

        // Button to the new password screen
        btnNuovaPsw = (Button) v.findViewById(R.id.txt_nuova_psw_link);
        btnNuovaPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email_app = email.getText().toString();
                // Requesting a new password needs an email. An empty field shows
                // emailVuotaIncorretto; otherwise the address is passed to NuovaPassword as the
                // "email" extra.
                if (email_app.equals("")) {
                    emailVuotaIncorretto = getActivity().findViewById(R.id.emailVuotaIncorretto);
                    emailVuotaIncorretto.setVisibility(View.VISIBLE);
                } else {
                    Intent registerIntent = new Intent(getContext().getApplicationContext(), NuovaPassword.class);
                    registerIntent.putExtra("email", email_app);
                    startActivity(registerIntent);
                }

            }
        });




        return v;
    }

    /**
     * onPreExecute runs on the UI thread and shows a dialog the user cannot cancel. doInBackground
     * performs both network calls, the preference writes and the navigation. onPostExecute closes
     * the dialog. The returned string is always "true" and is not inspected.
     */
    class LoginIn extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage(getResources().getString(R.string.dialog_login));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            // The login request sends the current credentials plus a fixed "agency_id" value.
            params.put("username" , str_email);
            params.put("passwd" , str_psw);
            params.put("agency_id" , "273");

            // If mB returns null, the whole branch is skipped: nothing is written to preferences,
            // no screen is started, and only the dialog is closed.
            JSONObject json = mB.getUrlObj(configVars.url_login, params);
            try{
                if (json != null) {
                    result = json.getString("result");
                    Log.d("login_p", result.toString());
                    // Save data
                    SharedPreferences sPref = getActivity().getApplicationContext().getSharedPreferences("immobiliare_store_data",getActivity().getApplicationContext().MODE_PRIVATE);
                    SharedPreferences.Editor spEditor = sPref.edit();

                    //Read preferences from disk
                    SharedPreferences tPref = getActivity().getApplicationContext().getSharedPreferences("immobiliare_store_data",getActivity().getApplicationContext().MODE_PRIVATE);
                    // The token is read from the same preferences file. If it is absent, the value
                    // already held in configVars is kept.
                    configVars.google_device_token = tPref.getString("google_device_token",configVars.google_device_token);

                    Log.d("TOKEN", "Refreshed_token");

                    // The device token is registered with the same credentials before the login
                    // result is checked, so this request is sent whether the login succeeded or
                    // not.
                    params_token.put("username", str_email);
                    params_token.put("passwd", str_psw);
                    params_token.put("so", "0");
                    params_token.put("agency_id", "273");
                    params_token.put("token", configVars.google_device_token);

                    JSONObject json1 = mB.postUrlToken(configVars.url_reg_token, params_token);
                    Log.d("login_p", json1.toString());

                    // Only the exact string "OK" counts as success. On success the logged-in flag
                    // and the credentials are queued for saving, ready for prefilling next time.
                    if (result.equals("OK"))
                    {
                        Log.d("login", "ok");
                        spEditor.putString("loggedIn","1");
                        spEditor.putString("username", str_email);
                        spEditor.putString("password",str_psw);
                        // flag reg != 0 and != 2: go to the registration request screen
                        if (!reg.equals("0") && !reg.equals("2")) {
                            Intent regReqIntent = new Intent(getActivity().getApplicationContext(), FormRichiesta.class);
                            startActivity(regReqIntent);
                        } else {
                            // Create an intent to start the next activity (Main)
                            Intent toMain = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                            toMain.putExtra(configVars.fromLogin, "1");
                            startActivity(toMain);
                        }

                    }
                    else
                    {
                        // On failure the logged-in flag is reset, and the server's "message" is
                        // compared against two literal strings. Any other message leaves the error
                        // views unchanged. View updates are posted with runOnUiThread because this
                        // code runs on a worker thread.
                        spEditor.putString("loggedIn","0");
                        return_message = json.getString("message");

                        loginIncorretto_txt = getActivity().findViewById(R.id.loginIncorretto_txt);
                        loginIncorretto = getActivity().findViewById(R.id.loginIncorretto);
                        Log.d("login", "ko");
                        if(return_message.equals("password errata")) {
                            Log.d("login", "ko_psw");
                            try
                            {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The text is set on the shared error view, which is then
                                        // shown alone, with the other two messages hidden.
                                        loginIncorretto_txt.setText(R.string.psw_incorretto);
                                        loginIncorretto = getActivity().findViewById(R.id.loginIncorretto);
                                        loginIncorretto.setVisibility(View.VISIBLE);

                                        emailVuotaIncorretto = getActivity().findViewById(R.id.emailVuotaIncorretto);
                                        emailVuotaIncorretto.setVisibility(View.GONE);

                                        campiObb = getActivity().findViewById(R.id.campiObb);
                                        campiObb.setVisibility(View.GONE);

                                    }
                                });
                            }
                            catch(Exception e)
                            {
                            }
                        }
                        if(return_message.equals("email errata")) {
                            Log.d("login", "ko_email");
                            try
                            {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Same layout as the password case, but with the
                                        // email-specific text.
                                        loginIncorretto_txt.setText(R.string.login_incorretto_email);
                                        loginIncorretto = getActivity().findViewById(R.id.loginIncorretto);
                                        loginIncorretto.setVisibility(View.VISIBLE);

                                        emailVuotaIncorretto = getActivity().findViewById(R.id.emailVuotaIncorretto);
                                        emailVuotaIncorretto.setVisibility(View.GONE);

                                        campiObb = getActivity().findViewById(R.id.campiObb);
                                        campiObb.setVisibility(View.GONE);

                                    }
                                });
                            }
                            catch(Exception e)
                            {
                            }
                        }


                    }




                    // commit writes the changes synchronously. It is reached only if no
                    // JSONException occurred, so a response without "message" leaves loggedIn
                    // unchanged on disk.
                    spEditor.commit();

                }
            }
            catch (JSONException e)
            {
                // A missing "result" or "message" key ends up here. The preference changes queued
                // earlier are then discarded, and the dialog still closes in onPostExecute.
                e.printStackTrace();
            }

            return "true";
        }

        /**
         * After completing background task
         **/
        protected void onPostExecute(String result) {
            // dismiss the dialog once done
            pDialog.dismiss();
        }
    }


    /**
     * The fragment host calls this when the fragment's menu becomes visible. A single visible call
     * enables logins for the rest of this instance's life.
     */
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            login_auto = true;
        }
    }

    /**
     * Saves areaPrivata as 0 before opening MainActivity, so the next screen can read which path
     * the user chose.
     */
    public void onClickAvanti(View v1) {
        SharedPreferences sPref = getContext().getApplicationContext().getSharedPreferences("immobiliare_store_data",getContext().getApplicationContext().MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sPref.edit();
        spEditor.putInt("areaPrivata", 0);
        spEditor.commit();
        Intent registerIntent = new Intent(getContext().getApplicationContext(), MainActivity.class);

        startActivity(registerIntent);
    }

    /**
     * The counterpart of onClickAvanti: it saves areaPrivata as 1 and opens the Login activity.
     */
    public void onClickLogin(View v1) {
        SharedPreferences sPref = getContext().getApplicationContext().getSharedPreferences("immobiliare_store_data",getContext().getApplicationContext().MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sPref.edit();
        spEditor.putInt("areaPrivata", 1);
        spEditor.commit();
        Intent loginIntent = new Intent(getContext().getApplicationContext(), Login.class);

        startActivity(loginIntent);
    }
/*
hides the soft keyboard
 */
    protected void hideKeyboard(View view)    {    InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED. The view
        // supplies the window token of the window the keyboard belongs to.
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
