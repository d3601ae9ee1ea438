/*
 * Shows a list fetched for the logged-in user and keeps the launcher badge in step with its news
 * count. onCreateView reads the saved username and password into the shared static configVars,
 * wires the request and logout buttons, and starts listaBacheca on first display; later displays
 * refetch from onResume once onStop has set shouldRefreshOnResume. listaBacheca logs in, registers
 * the device token and, when login answers OK, downloads the rows, sums TotNovita into totBadge
 * and builds one map per row; onPostExecute binds them, sizes the ListView to fit every row, and
 * sets the badge.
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
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.FormRichiesta;
import com.albelor.progettoimmobiliare.areaprivata.adapters.bachecaAdapter;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;
import me.leolin.shortcutbadger.ShortcutBadger;
import com.albelor.progettoimmobiliare.areaprivata.sysConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class FiveFragment extends Fragment {
    public FiveFragment() {
        // Required empty public constructor
    }

    /**
     * Static, so every FiveFragment shares one sysConfig; onCreateView fills its username and
     * password, and doInBackground later reads them from it.
     */
    private static sysConfig configVars = new sysConfig();
    private static metodiBase mB = new metodiBase();
    private ProgressDialog pDialog;
    String result;
    /**
     * Body of the token registration; it lives as long as the fragment, so each run overwrites the
     * same keys and keeps their first insertion order.
     */
    Map<String, String> params_token = new LinkedHashMap<>();

    String str_request_id = "91241";

    ListView lista;
    Button logout;
    Button btnAvanti;
    Button btnlogout;
    /**
     * Sum of TotNovita over all rows of the last OK fetch; onPostExecute pushes it to the launcher
     * badge.
     */
    int totBadge = 0;

    int autoLg = 0;

    public static FiveFragment newInstance() {
        FiveFragment fragment = new FiveFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setta la prima volta che il fragment viene caricato
        autoLg = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bacheca, container, false);

        // The defaults "user" and "no_psw" are the same values logout writes, so logged-out and
        // never-logged-in read alike.
        SharedPreferences pref = getContext().getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);
        configVars.username = pref.getString("username", "user");
        configVars.password = pref.getString("password", "no_psw");
        Log.d("username", configVars.username);

        // Clears the badge as soon as the view is built; onPostExecute sets it again from the new
        // total.
        ShortcutBadger.removeCount(getContext());

        // Before the first onStop the flag is false, so the fetch starts here and onResume skips
        // it; once onStop has set it, onCreateView never fetches and every onResume does, so one
        // showing never starts two tasks.
        if (!shouldRefreshOnResume) {
            if (autoLg == 1) {
                //Chiamo 'listaBacheca()' se è autoLg
                new listaBacheca().execute();
            }
        }

        btnAvanti = (Button) rootView.findViewById(R.id.btnAvanti);
        btnAvanti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), FormRichiesta.class);
                startActivity(i);
            }
        });

        btnlogout = (Button) rootView.findViewById(R.id.btnLogout);
        btnlogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.d("PROVA", "CLICCO LOG OUT");
                // Logout writes the same defaults onCreateView falls back to and sets both flags
                // to "0".
                SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("username", "user");
                editor.putString("password", "no_psw");
                editor.putString("flag_login", "0");
                editor.putString("loggedIn", "0");
                // commit writes synchronously, so MainActivity started below already reads the
                // logged-out values.
                editor.commit();// commit changes

                // The extras repeat the logged-out state, plus the keys held in
                // configVars.fromLogin and configVars.loggedIn.
                Intent i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                i.putExtra("flag_login", "0");
                i.putExtra("userReg", "");
                i.putExtra("pswReg", "");
                i.putExtra("loggedIn", "0");
                i.putExtra(configVars.fromLogin, "1");
                i.putExtra(configVars.loggedIn, "0");
                startActivity(i);

            }
        });

        TextView etichetta = (TextView) rootView.findViewById(R.id.etichettaUtente);
        // Shows "user" when no username was saved.
        etichetta.setText("Utente loggato: " + configVars.username);

        return rootView;
    }

    /**
     * Rows for the adapter, one map per JSON element; onPreExecute replaces it and only
     * doInBackground fills it.
     */
    ArrayList<HashMap<String, String>> valoriLista = new ArrayList<>();
    JSONArray listaBacheca = null;
    boolean login_auto = false;
    /**
     * Request body shared by the login and the list call; before the list call the same keys are
     * put again with the same values.
     */
    Map<String, Object> params = new LinkedHashMap<>();

    /**
     * Runs login, token registration and download off the main thread, then updates views on it;
     * the state it touches belongs to the enclosing fragment.
     */
    class listaBacheca extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // a new list: the one shown stays with its adapter until onPostExecute hands this one on
            valoriLista = new ArrayList<>();
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage(getResources().getString(R.string.dialog_bacheca));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Any exception in the chain is caught at the end, which leaves valoriLista as filled so
         * far and returns null.
         */
        protected String doInBackground(String... args) {
            SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences(
                    "immobiliare_store_data", Context.MODE_PRIVATE);
            pref.getString("username", "");
            //LOGIN AUTOMATICA
            params.put("username", configVars.username);
            params.put("passwd", configVars.password);
            params.put("agency_id", "273");
            JSONObject jlogin = mB.getUrlObj(configVars.url_login, params);

            try {
                // getString throws if the reply has no result key; the catch below then skips the
                // token call and the list.
                result = jlogin.getString("result");

                String username = params.get("username").toString();
                String password = params.get("passwd").toString();

                SharedPreferences.Editor editor = getActivity().getApplicationContext().getSharedPreferences(
                        "immobiliare_store_data",
                        Context.MODE_PRIVATE).edit();
                editor.putString("username", username);
                editor.putString("password", password);

                // Keeps the token already in configVars when none is stored in preferences.
                configVars.google_device_token = pref.getString("google_device_token", configVars.google_device_token);
                Log.d("TOKEN", "Refreshed_token");
                //Registrazione token in automatico
                params_token.put("username", username);
                params_token.put("passwd", password);
                params_token.put("so", "0");
                params_token.put("agency_id", "273");
                params_token.put("token", configVars.google_device_token);
                // Runs before the result check, so the token is sent even when login did not
                // answer OK.
                JSONObject jlogin_p = mB.postUrlToken(configVars.url_reg_token, params_token);
                Log.d("login_p", jlogin_p.toString());
                //FINE Registrazione token

                if (result.equals("OK")) {
                    // Only an OK login loads the list; otherwise valoriLista stays empty and
                    // totBadge keeps its previous value, which onPostExecute shows again.
                    params.put("username", configVars.username);
                    params.put("passwd", configVars.password);
                    params.put("agency_id", "273");
                    JSONArray jObject = mB.getUrlArray(configVars.url_bacheca, params);
                    listaBacheca = jObject;
                    // Reset per fetch and summed in a first pass, so each map built in the second
                    // pass gets the final total.
                    totBadge = 0;

                    //Prendo il totObj con il totale dei badge da inviare al BadgeShortcut
                    for (int i = 0; i < listaBacheca.length(); i++) {
                        JSONObject lBacheca = null;
                        try {
                            lBacheca = listaBacheca.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String totNovita = lBacheca.optString("TotNovita");
                        // Values "2", "0", "3" give totBadge 5; a missing or non-numeric TotNovita
                        // makes parseInt throw, and the outer catch ends the run before any row is
                        // built.
                        totBadge = totBadge + Integer.parseInt(totNovita);
                    }

                    //creo l'oggetto risultati dalla chiamata, decodifico i valori dentro e li ciclo con la put
                    for (int i = 0; i < listaBacheca.length(); i++) {
                        JSONObject lBacheca = null;
                        try {
                            lBacheca = listaBacheca.getJSONObject(i);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //Passo i valori che vengono dal JSON Object
                        String vetrina = lBacheca.optString("Vetrina");
                        // The leading space is stored with the date and shown by the adapter.
                        String data = " " + lBacheca.optString("Data");
                        String totRis = lBacheca.optString("TotRisu");
                        String totNovita = lBacheca.optString("TotNovita");
                        String idResearch = lBacheca.optString("IdResearch");


                        HashMap<String, String> map = new HashMap<>();
                        map.put("Vetrina", vetrina);
                        map.put("Data", data);
                        map.put("TotRisu", totRis);
                        map.put("TotNovita", totNovita);
                        map.put("IdResearch", idResearch);
                        // Every row carries the same whole-list total, e.g. "5" on each of three
                        // rows.
                        map.put("totBadge", "" + totBadge);

                        valoriLista.add(map);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // onPostExecute ignores this value and reads valoriLista.
            return null;
        }

        protected void onPostExecute(String file_url) {
            Log.d("adapter_bach", valoriLista.toString());
            // The keys and view ids pair by position: Vetrina goes to R.id.vetrina, totBadge to
            // R.id.totBadge.
            ListAdapter adapter = new bachecaAdapter(
                    getContext(), valoriLista,
                    R.layout.line_bacheca, new String[]{"Vetrina", "Data", "TotRisu", "TotNovita", "IdResearch", "totBadge"},
                    new int[]{R.id.vetrina, R.id.data, R.id.totRis, R.id.totNovita, R.id.idResearch, R.id.totBadge});
            // Looked up in the activity's view tree, not this fragment's, on every run.
            lista = (ListView) getActivity().findViewById(R.id.lista);
            lista.setAdapter(adapter);

            ListAdapter listadapter = lista.getAdapter();
            if (listadapter == null)
                return;

            // Sets the ListView tall enough for every row without inner scrolling: row heights
            // summed, plus 10, plus one divider between each pair. With 3 rows of 120px and
            // divider 2: 360 + 10 + 4 = 374. With no rows the divider term is negative: 10 - 2 =
            // 8.
            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(lista.getWidth(), View.MeasureSpec.AT_MOST);
            for (int i = 0; i < listadapter.getCount(); i++) {
                View listItem = listadapter.getView(i, null, lista);
                // Each row is measured at most as wide as the list, with no height limit, so rows
                // whose text wraps count at full height.
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }
            totalHeight = totalHeight + 10;
            ViewGroup.LayoutParams params = lista.getLayoutParams();
            params.height = totalHeight + (lista.getDividerHeight() * (listadapter.getCount() - 1));
            lista.setLayoutParams(params);
            lista.requestLayout();

            pDialog.dismiss();

            ShortcutBadger.removeCount(getContext());
            // Replaces any badge with this fetch's total, or with the previous total when login
            // failed.
            ShortcutBadger.applyCount(getContext(), totBadge);

        }

    }

    /**
     * False until the first onStop; from then on onResume, not onCreateView, starts each refresh.
     */
    private boolean shouldRefreshOnResume = false;

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefreshOnResume) {
            new listaBacheca().execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The next onResume reloads the list and the badge.
        shouldRefreshOnResume = true;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            login_auto = true;
        }
    }

}
