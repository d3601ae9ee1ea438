/*
 * Configures each row of a bulletin-board list and wires its "go" button to a server update and a
 * follow-up screen. getView first lets SimpleAdapter fill the row's text views, then reads those
 * texts back. The "totRis" count decides whether the button is enabled, and the "vetrina" text
 * chooses between a showcase layout and a plain layout. On click, a background thread posts the
 * row's research id with the stored credentials to one of two URLs. Meanwhile the UI thread starts
 * ListaVetrina or ListaImmobili with the row's values as extras.
 */
package com.albelor.progettoimmobiliare.areaprivata.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.ListaImmobili;
import com.albelor.progettoimmobiliare.areaprivata.ListaVetrina;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;
import com.albelor.progettoimmobiliare.areaprivata.sysConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class bachecaAdapter extends SimpleAdapter {

    /**
     * Static, so every instance shares it: getView writes username and password into it, and the
     * click threads read them later.
     */
    private static sysConfig configVars = new sysConfig();
    private static metodiBase mB = new metodiBase();

    /**
     * These fields hold the views of the row bound most recently and are overwritten by each
     * getView call; the click listeners look the id view up again on their own row instead.
     */
    Button btnVai;
    LinearLayout linea_data,linea_vetrina,linea_altri_immo,linea_immagine;
    TextView vetrina,totRis,totBadge,totNovita;
    Context context;
    ImageView immagine;
    Intent intent,intentB;

    /**
     * The context is kept for reading colors and preferences and for starting activities.
     */
    public bachecaAdapter(Context context,
                            List<HashMap<String, String>> listaData,
                            int resource,
                            String[] from,
                            int[] to)
    {

        super(context, listaData, resource, from, to);
        this.context = context;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // SimpleAdapter binds the map values into the views named by "to" here; every getText call
        // below relies on that having already happened.
        View row = super.getView(position, convertView, parent);

        final HashMap<String, String> data = (HashMap<String, String>) getItem(position);

        btnVai = (Button) row.findViewById(R.id.btnVai);
        linea_data = (LinearLayout) row.findViewById(R.id.linea_data);
        linea_vetrina = (LinearLayout) row.findViewById(R.id.linea_vetrina);
        linea_altri_immo = (LinearLayout) row.findViewById(R.id.linea_altri_immo);
        vetrina = (TextView) row.findViewById(R.id.vetrina);
        totRis = (TextView) row.findViewById(R.id.totRis);
        totBadge = (TextView) row.findViewById(R.id.totBadge);
        totNovita = (TextView) row.findViewById(R.id.totNovita);
        String tot_ris_str = totRis.getText().toString();
        String tot_badge_str = totBadge.getText().toString();
        String tot_novita_str = totNovita.getText().toString();
        Log.d("bottone_ena",tot_ris_str);
        // Only the exact text "0" disables the button: "3", an empty text or " 0" all leave it
        // enabled and blue rather than grey.
        if(tot_ris_str.equals("0")){
            btnVai.setEnabled(false);
            btnVai.setBackgroundColor(context.getResources().getColor(R.color.colorButtonGrey));
        } else {
            btnVai.setEnabled(true);
            btnVai.setBackgroundColor(context.getResources().getColor(R.color.colorButton));
        }
        immagine = (ImageView) row.findViewById(R.id.immagine);
        linea_immagine = (LinearLayout) row.findViewById(R.id.linea_immagine);
        final String str_vetrina = vetrina.getText().toString();


        // Credentials are reloaded on every bind, falling back to "user" and "no_psw" when nothing
        // is stored.
        SharedPreferences memory = context.getSharedPreferences("immobiliare_store_data",Context.MODE_PRIVATE);
        configVars.username = memory.getString("username","user");
        configVars.password = memory.getString("password","no_psw");

        // Only the exact string "true" picks the showcase layout; "True" or an empty text falls
        // through to the plain branch.
        if(str_vetrina.equals("true")){
            Log.d("vetr","si");
            linea_data.setVisibility(View.GONE);
            linea_vetrina.setVisibility(View.VISIBLE);
            linea_altri_immo.setVisibility(View.GONE);
            linea_immagine.setVisibility(View.VISIBLE);
            immagine.setImageResource(R.drawable.logo_area_riservata);
            btnVai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The research id is read when the button is clicked, from this row's own
                    // view, not from the shared fields.
                    TextView tipo = (TextView) row.findViewById(R.id.idResearch);
                    final String idResearch = tipo.getText().toString();
                    // The request runs off the UI thread and the activity below starts without
                    // waiting for it; any exception is printed and otherwise dropped.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // A LinkedHashMap keeps the parameters in insertion order for the
                                // request.
                                Map<String, Object> var = new LinkedHashMap<>();
                                var.put("username",configVars.username);
                                var.put("passwd", configVars.password);
                                var.put("request_id",idResearch);
                                var.put("agency_id","273");

                                // This branch posts to url_aggiorna_vetrina; the plain branch
                                // sends the same parameters to url_aggiorna_richiesta.
                                mB.getUrlObj(configVars.url_aggiorna_vetrina,var);
                                // the password is kept out of the log
                                Map<String, Object> logged = new LinkedHashMap<>(var);
                                logged.remove("passwd");
                                Log.d("dati_aggiorna", logged.toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }).start();
                    Log.d("posizione_value",str_vetrina+"");
                    // The three totals were read when the row was bound, so the extras carry
                    // bind-time values even if the views change later.
                    intentB = new Intent(context,ListaVetrina.class);
                    intentB.putExtra("IdResearch", idResearch);
                    intentB.putExtra("Vetrina", str_vetrina);
                    intentB.putExtra("TotRisu", tot_ris_str);
                    intentB.putExtra("totBadge", tot_badge_str);
                    intentB.putExtra("TotNovita", tot_novita_str);
                    context.startActivity(intentB);
                }
            });
        }else{
            linea_data.setVisibility(View.VISIBLE);
            linea_vetrina.setVisibility(View.GONE);
            // The "other properties" line is shown only on the row at position 1.
            linea_altri_immo.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            btnVai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView tipo = (TextView) row.findViewById(R.id.idResearch);
                    final String idResearch = tipo.getText().toString();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Map<String, Object> var = new LinkedHashMap<>();
                                var.put("username",configVars.username);
                                var.put("passwd", configVars.password);
                                var.put("request_id",idResearch);
                                var.put("agency_id","273");

                                mB.getUrlObj(configVars.url_aggiorna_richiesta,var);
                                // the password is kept out of the log
                                Map<String, Object> logged = new LinkedHashMap<>(var);
                                logged.remove("passwd");
                                Log.d("dati_aggiorna", logged.toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }).start();
                    Log.d("posizione_value",str_vetrina+"");
                    // Plain rows open ListaImmobili with the same extra keys that showcase rows
                    // pass to ListaVetrina.
                    intent = new Intent(context,ListaImmobili.class);
                    intent.putExtra("IdResearch", idResearch);
                    intent.putExtra("Vetrina", str_vetrina);
                    intent.putExtra("TotRisu", tot_ris_str);
                    intent.putExtra("totBadge", tot_badge_str);
                    intent.putExtra("TotNovita", tot_novita_str);
                    context.startActivity(intent);
                }
            });
            Log.d("vetr","no");
            // The image area is hidden for plain rows; showcase rows show a fixed logo instead.
            linea_immagine.setVisibility(View.GONE);
        }

        return row;

    }

}
