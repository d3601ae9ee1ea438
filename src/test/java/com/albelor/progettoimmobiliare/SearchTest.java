/*
 * Drives the search screens end to end against the service: the request form, its validation
 * messages, and the results list with its sorting, filters and card actions. Each test registers a
 * new client with cliente. Some also save a Roma search through ricercaRoma. The tests then start
 * an activity with avvia and poll with attendi until the screen or the service has caught up.
 * Results are checked two ways: mostrati reads the order the list activity stores in shared
 * preferences, and immobili asks the service for a search's rows, keyed by property id.
 */
package com.albelor.progettoimmobiliare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.DettaglioImmobile;
import com.albelor.progettoimmobiliare.areaprivata.FormRichiesta;
import com.albelor.progettoimmobiliare.areaprivata.ListaImmobili;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchTest extends AppTest {

    private static final String PSW = "segreta1";

    // a client with a saved search of homes for sale in Roma: properties 1, 2 and 3
    private String cliente() {
        String email = registra(nuovaEmail(), PSW);
        ricorda(email, PSW, "1");
        return email;
    }

    /**
     * Saves a search for comune 101, categoria 1, contratto 1 and prices 0 to 2000000, and returns
     * its id, which the tests pass on as IdResearch and request_id; the list shows these criteria
     * as Roma, Vendita and Residenziale.
     */
    private static String ricercaRoma(String email) {
        return salvaRicerca(email, PSW, "comune_id", "101", "categoria", "1", "contratto", "1", "prezzo_da", "0", "prezzo_a", "2000000");
    }

    /**
     * Vetrina false opens the search list rather than the showcase, and every count goes in as a
     * string extra.
     */
    private static ListaImmobili apriLista(String ricerca) {
        Intent intent = new Intent(app(), ListaImmobili.class).putExtra("IdResearch", ricerca).putExtra("Vetrina", "false")
                .putExtra("TotRisu", "3").putExtra("totBadge", "6").putExtra("TotNovita", "3");
        return avvia(ListaImmobili.class, intent);
    }

    // the ids of the properties that the list shows, in their order
    private static List<String> mostrati() throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray lista = new JSONArray(prefs().getString("listaImmobili", "[]"));
        for (int i = 0; i < lista.length(); i++) {
            ids.add(lista.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    /**
     * Order matters, since the lists are compared with equals; a value that does not parse counts
     * as no match and is read again on the next round.
     */
    private static void attendiMostrati(String... ids) {
        attendi(() -> {
            try {
                return mostrati().equals(Arrays.asList(ids));
            } catch (JSONException e) {
                return false;
            }
        });
    }

    // the property rows that the service gives for a search
    private static JSONObject immobili(String email, String ricerca) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("username", email);
        p.put("passwd", PSW);
        p.put("request_id", ricerca);
        p.put("agency_id", "273");
        return new metodiBase().getUrlObj(config.url_lista_immobili_new, p).optJSONObject("immobili");
    }

    /**
     * The RecyclerView is laid out by hand in a 480 by 4000 pixel box before the lookup, because
     * findViewHolderForAdapterPosition only finds holders bound in a layout pass; a row with no
     * holder gives null. Callers fetch the card again after each reload instead of keeping an old
     * View.
     */
    private static View card(ListaImmobili lista, int posizione) {
        RecyclerView rv = lista.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(posizione);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void theFormLoadsItsListsAndSendsTheSearch() {
        String email = cliente();
        FormRichiesta form = avvia(FormRichiesta.class, new Intent(app(), FormRichiesta.class));
        Spinner tipologie = form.findViewById(R.id.tipologie);
        // The type list fills in asynchronously, so the test polls for its 7 entries before
        // reading the floor and energy class spinners.
        attendi(() -> tipologie.getAdapter() != null && tipologie.getAdapter().getCount() == 7);
        assertEquals(5, ((Spinner) form.findViewById(R.id.piano)).getAdapter().getCount());
        assertEquals(7, ((Spinner) form.findViewById(R.id.cenergetica)).getAdapter().getCount());

        // The top price follows the contract: contratto2 swaps in a 30-entry list selecting 2.000,
        // and switching back to contratto1 restores 2.000.000.
        Spinner prezzoA = form.findViewById(R.id.prezzoA);
        assertEquals("2.000.000", prezzoA.getSelectedItem());
        ((RadioButton) form.findViewById(R.id.radio_contratto2)).setChecked(true);
        assertEquals(30, prezzoA.getAdapter().getCount());
        assertEquals("2.000", prezzoA.getSelectedItem());
        ((RadioButton) form.findViewById(R.id.radio_contratto1)).setChecked(true);
        assertEquals("2.000.000", prezzoA.getSelectedItem());

        scegliRomaEZona(form);
        tipologie.setSelection(1);
        // An empty wait lets posted work, such as the spinner's selection callback, run before the
        // button is pressed.
        attendi(() -> true);

        // The dashboard then holds a second row, at index 1, with a single result, property 2.
        form.findViewById(R.id.btnAvanti).performClick();
        assertEquals("1", attendiActivity(MainActivity.class).getStringExtra(config.fromLogin));
        attendi(() -> bacheca(email, PSW).length() == 2);
        JSONObject riga = bacheca(email, PSW).optJSONObject(1);
        assertEquals("1", riga.optString("TotRisu"));
        assertEquals("2", immobili(email, riga.optString("IdResearch")).keys().next());

        // a town typed in full over the picked one is searched, with no zone
        FormRichiesta altro = avvia(FormRichiesta.class, new Intent(app(), FormRichiesta.class));
        attendi(() -> ((Spinner) altro.findViewById(R.id.tipologie)).getAdapter().getCount() == 7);
        scegliRomaEZona(altro);
        ((AutoCompleteTextView) altro.findViewById(R.id.supplierAuto)).setText("Latina");
        altro.findViewById(R.id.btnAvanti).performClick();
        attendi(() -> bacheca(email, PSW).length() == 3);
        riga = bacheca(email, PSW).optJSONObject(2);
        assertEquals("1", riga.optString("TotRisu"));
        assertEquals("10", immobili(email, riga.optString("IdResearch")).keys().next());
    }

    // picks Roma among the town's suggestions, then its second zone
    private static void scegliRomaEZona(FormRichiesta form) {
        AutoCompleteTextView comune = form.findViewById(R.id.supplierAuto);
        comune.setText("Roma");
        ListView suggerimenti = new ListView(form);
        suggerimenti.setAdapter(comune.getAdapter());
        ListAdapter comuni = comune.getAdapter();
        int roma = 0;
        while (!comuni.getItem(roma).toString().equals("Roma")) {
            roma++;
        }
        comune.getOnItemClickListener().onItemClick(suggerimenti, null, roma, roma);
        Spinner zone = form.findViewById(R.id.zone);
        assertEquals(4, zone.getAdapter().getCount());
        zone.setSelection(2);
        attendi(() -> true);
    }

    /**
     * The test waits for the type list first, so the form has loaded before it is validated;
     * Milano, typed but not among the offered towns, shows controlloComune.
     */
    @Test
    public void anEmptyTownAndATownNotInTheListShowTheirMessages() {
        cliente();
        FormRichiesta form = avvia(FormRichiesta.class, new Intent(app(), FormRichiesta.class));
        View v = form.getWindow().getDecorView();
        attendi(() -> ((Spinner) form.findViewById(R.id.tipologie)).getAdapter().getCount() > 0);
        form.findViewById(R.id.btnAvanti).performClick();
        assertTrue(visibile(v, R.id.campiObbligatori));
        ((AutoCompleteTextView) form.findViewById(R.id.supplierAuto)).setText("Milano");
        form.findViewById(R.id.btnAvanti).performClick();
        assertTrue(visibile(v, R.id.controlloComune));
    }

    @Test
    public void theResultsShowTheSummaryAndTheCardsSortedAndFiltered() {
        String email = cliente();
        String ricerca = ricercaRoma(email);
        ListaImmobili lista = apriLista(ricerca);
        View v = lista.getWindow().getDecorView();
        assertEquals(3, badge());
        assertEquals("3 immobili trovati per questa ricerca", testo(v, R.id.data_tot_immo));
        attendiMostrati("1", "2", "3");
        assertEquals("Roma", testo(v, R.id.zone_ricerca));
        assertEquals("Vendita", testo(v, R.id.contratto));
        assertEquals("Residenziale", testo(v, R.id.categoria));
        assertEquals(3, ((RecyclerView) lista.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // Date ascending gives 2, 1, 3 and price ascending 1, 2, 3.
        lista.findViewById(R.id.btnDataAsc).performClick();
        attendiMostrati("2", "1", "3");
        lista.findViewById(R.id.btnPrezzoAsc).performClick();
        attendiMostrati("1", "2", "3");

        // One map is reused, so the credentials and request_id carry over to the second call,
        // which adds vetrina 0 and piace 1. Afterwards the filters split the three properties:
        // seen shows 3, to see shows 1 and 2, and liked shows 2.
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("username", email);
        p.put("passwd", PSW);
        p.put("request_id", ricerca);
        p.put("property_id", "3");
        p.put("agency_id", "273");
        new metodiBase().getUrlObj(config.url_aggiorna_richiesta, p);
        p.put("property_id", "2");
        p.put("vetrina", "0");
        p.put("piace", 1);
        new metodiBase().getUrlObj(config.url_mi_piace, p);

        lista.findViewById(R.id.btnFiltroVisto).performClick();
        attendiMostrati("3");
        lista.findViewById(R.id.btnFiltroDaVedere).performClick();
        attendiMostrati("1", "2");
        lista.findViewById(R.id.btnFiltroMiPiace).performClick();
        attendiMostrati("2");
        lista.findViewById(R.id.btnFiltroTutti).performClick();
        attendiMostrati("1", "2", "3");
        attendi(() -> !timerAttivo(lista));

        lista.onBackPressed();
        assertEquals("1", attendiActivity(MainActivity.class).getStringExtra(config.fromLogin));
    }

    @Test
    public void theCardActionsReachTheServiceAndShowAfterAReload() {
        String email = cliente();
        String ricerca = ricercaRoma(email);
        ListaImmobili lista = apriLista(ricerca);
        attendiMostrati("1", "2", "3");
        // The wait checks both rows on the service, not the screen.
        card(lista, 0).findViewById(R.id.btnMipiace).performClick();
        card(lista, 1).findViewById(R.id.btnPrenotaVisita).performClick();
        attendi(() -> immobili(email, ricerca).optJSONObject("1").optString("mipiace").equals("1")
                && immobili(email, ricerca).optJSONObject("2").optString("prenota_visita").equals("1"));

        // btnOrdineNormale reloads the list; a disabled booking button on card 1 shows the reload
        // has landed, and card 0 then offers only the unlike button.
        lista.findViewById(R.id.btnOrdineNormale).performClick();
        attendi(() -> card(lista, 1) != null && !card(lista, 1).findViewById(R.id.btnPrenotaVisita).isEnabled());
        View primo = card(lista, 0);
        assertFalse(visibile(primo, R.id.btnMipiace));
        assertTrue(visibile(primo, R.id.btnTipiace));
        primo.findViewById(R.id.btnTipiace).performClick();
        attendi(() -> immobili(email, ricerca).optJSONObject("1").optString("mipiace").equals("0"));

        card(lista, 2).findViewById(R.id.btnVai).performClick();
        Intent dettaglio = attendiActivity(DettaglioImmobile.class);
        assertEquals("3", dettaglio.getStringExtra("id"));
        assertEquals(ricerca, dettaglio.getStringExtra("request_id"));
        assertEquals("273", dettaglio.getStringExtra("agency_id"));
    }
}
