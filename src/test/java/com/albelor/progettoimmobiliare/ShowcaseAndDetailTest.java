/*
 * Covers the showcase list and the single-property detail screen against the service. The showcase
 * test first moves the client's showcase state on the service. It then opens ListaVetrina and
 * builds rows straight from the adapter with getView, recycled rows included, to check photos,
 * marks, sorting, filters and the like and booking buttons. The detail tests open
 * DettaglioImmobile for a search result and for a showcase property. They check its fields,
 * actions and message, and that back returns to the list it came from and marks the property seen.
 * vetrina and immobili read the service's rows so a test can wait for a change to land.
 */
package com.albelor.progettoimmobiliare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.DettaglioImmobile;
import com.albelor.progettoimmobiliare.areaprivata.FormRichiesta;
import com.albelor.progettoimmobiliare.areaprivata.ListaImmobili;
import com.albelor.progettoimmobiliare.areaprivata.ListaVetrina;
import com.albelor.progettoimmobiliare.areaprivata.adapters.listaVetrinaAdapterFiltro;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShowcaseAndDetailTest extends AppTest {

    private static final String PSW = "segreta1";

    private static String cliente() {
        String email = registra(nuovaEmail(), PSW);
        ricorda(email, PSW, "1");
        return email;
    }

    /**
     * Builds a fresh map on each call, so a caller can add request_id or property_id without
     * changing another request; LinkedHashMap keeps the parameters in insertion order.
     */
    private static Map<String, Object> credenziali(String email) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("username", email);
        p.put("passwd", PSW);
        p.put("agency_id", "273");
        return p;
    }

    // the showcase's property rows that the service gives to the client
    private static JSONObject vetrina(String email) {
        Map<String, Object> p = credenziali(email);
        p.put("request_id", "0");
        return new metodiBase().getUrlObj(config.url_lista_vetrina, p);
    }

    private static JSONObject immobili(String email, String ricerca) {
        Map<String, Object> p = credenziali(email);
        p.put("request_id", ricerca);
        return new metodiBase().getUrlObj(config.url_lista_immobili_new, p).optJSONObject("immobili");
    }

    /**
     * Sorting and filtering give the ListView a new listaVetrinaAdapterFiltro, so this waits for
     * an adapter of that type other than prima; null accepts the first such adapter.
     */
    private static ListView attendiLista(ListaVetrina vetrina, ListAdapter prima) {
        ListView lista = vetrina.findViewById(R.id.lista);
        attendi(() -> lista.getAdapter() instanceof listaVetrinaAdapterFiltro && lista.getAdapter() != prima);
        return lista;
    }

    // the width of the photo that a showcase row shows, 0 while it has none
    private static int larghezza(View riga) {
        BitmapDrawable foto = (BitmapDrawable) ((ImageView) riga.findViewById(R.id.immagine2)).getDrawable();
        return foto == null || foto.getBitmap() == null ? 0 : foto.getBitmap().getWidth();
    }

    /**
     * Builds a fresh row with no view to recycle, so it reflects the adapter's current order.
     */
    private static String id(ListView lista, int posizione) {
        return testo(lista.getAdapter().getView(posizione, null, lista), R.id.id);
    }

    @Test
    public void theShowcaseListsItsPropertiesWithPhotosSortsFiltersAndMarksThem() {
        String email = cliente();
        // the dashboard's "Vai" marks the showcase as no longer new; the villa has been seen
        Map<String, Object> p = credenziali(email);
        // The first call carries no property_id; the second names property 8.
        new metodiBase().getUrlObj(config.url_aggiorna_vetrina, p);
        p.put("property_id", "8");
        new metodiBase().getUrlObj(config.url_aggiorna_vetrina, p);
        ListaVetrina vetrina = avvia(ListaVetrina.class, new Intent(app(), ListaVetrina.class)
                .putExtra("IdResearch", "0").putExtra("Vetrina", "true"));
        ListView lista = vetrina.findViewById(R.id.lista);
        attendi(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        attendi(() -> !timerAttivo(vetrina));
        View villa = lista.getAdapter().getView(1, null, lista);
        assertEquals("8", testo(villa, R.id.id));
        // The photo arrives asynchronously and is also written as 8_0.png in the app's private
        // imageDir.
        attendi(() -> larghezza(villa) == 32);
        assertTrue(new File(app().getDir("imageDir", Context.MODE_PRIVATE), "8_0.png").exists());
        assertFalse(visibile(villa, R.id.str_nuovo));
        assertTrue(visibile(villa, R.id.str_visto));
        // the villa's row, recycled for the property without a photo
        View senzaFoto = lista.getAdapter().getView(0, villa, lista);
        assertEquals("3", testo(senzaFoto, R.id.id));
        // The expected width comes from decoding noimg itself; reusing the villa's view checks
        // that its photo gets replaced.
        int segnaposto = BitmapFactory.decodeResource(app().getResources(), R.drawable.noimg).getWidth();
        attendi(() -> larghezza(senzaFoto) == segnaposto);
        assertFalse(visibile(senzaFoto, R.id.str_nuovo));
        assertFalse(visibile(senzaFoto, R.id.str_visto));

        vetrina.findViewById(R.id.btnPrezzoAsc).performClick();
        ListView perPrezzo = attendiLista(vetrina, null);
        assertEquals("11", id(perPrezzo, 0));
        assertEquals("3", id(perPrezzo, 2));

        // lista is the same ListView, now in price order, so positions 0 and 2 are properties 11
        // and 3.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.btnMipiace).performClick();
        lista.getAdapter().getView(2, null, lista).findViewById(R.id.btnPrenotaVisita).performClick();
        attendi(() -> vetrina(email).optJSONObject("11").optString("mipiace").equals("1")
                && vetrina(email).optJSONObject("3").optString("prenota_visita").equals("1"));

        ListAdapter prima = lista.getAdapter();
        // The liked filter keeps every row but sets the others to GONE, so property 3 stays at
        // position 2, hidden and with booking disabled.
        vetrina.findViewById(R.id.btnFiltroMiPiace).performClick();
        ListView piaciute = attendiLista(vetrina, prima);
        View nascosta = piaciute.getAdapter().getView(2, null, piaciute);
        assertEquals(View.GONE, nascosta.getVisibility());
        assertFalse(nascosta.findViewById(R.id.btnPrenotaVisita).isEnabled());
        // the hidden, booked row recycled for the liked one
        View piaciuta = piaciute.getAdapter().getView(0, nascosta, piaciute);
        assertEquals(View.VISIBLE, piaciuta.getVisibility());
        assertTrue(visibile(piaciuta, R.id.btnTipiace));
        assertTrue(piaciuta.findViewById(R.id.btnPrenotaVisita).isEnabled());

        // Hidden rows keep their positions, so position 1 is still property 8.
        piaciute.getAdapter().getView(1, null, piaciute).findViewById(R.id.btnVai).performClick();
        Intent dettaglio = attendiActivity(DettaglioImmobile.class);
        assertEquals("8", dettaglio.getStringExtra("id"));
        assertEquals("1", dettaglio.getStringExtra("Vetrina"));
    }

    @Test
    public void theDetailShowsThePropertyMarksItSendsAMessageAndMoves() {
        String email = cliente();
        String ricerca = salvaRicerca(email, PSW, "comune_id", "101", "categoria", "1", "contratto", "1",
                "prezzo_da", "0", "prezzo_a", "2000000");
        avvia(ListaImmobili.class, new Intent(app(), ListaImmobili.class).putExtra("IdResearch", ricerca)
                .putExtra("Vetrina", "false").putExtra("TotRisu", "3").putExtra("totBadge", "0").putExtra("TotNovita", "0"));
        // The detail's next and previous moves follow the order stored in listaImmobili, so the
        // test waits until that order holds property 3.
        attendi(() -> prefs().getString("listaImmobili", "").contains("\"id\":\"3\""));

        DettaglioImmobile det = avvia(DettaglioImmobile.class, new Intent(app(), DettaglioImmobile.class).putExtra("id", "1")
                .putExtra("request_id", ricerca).putExtra("agency_id", "273").putExtra("Vetrina", "0"));
        View v = det.getWindow().getDecorView();
        attendi(() -> testo(v, R.id.id_immobile).equals("1") && !timerAttivo(det));
        assertEquals("Appartamento", testo(v, R.id.tipologia));
        assertEquals(" a Roma", testo(v, R.id.quartiere));
        assertEquals("€ 320000", testo(v, R.id.prezzo));
        assertEquals("RM-101", testo(v, R.id.riferimento));
        assertEquals("1° piano", testo(v, R.id.al_piano));
        assertEquals("2", testo(v, R.id.camere));
        assertEquals("Autonomo", testo(v, R.id.riscaldamento));
        assertEquals("1", testo(v, R.id.piani_totali));
        // Rows without data are left out of the view tree, so findViewById gives null rather than
        // a hidden view.
        assertNull(v.findViewById(R.id.linea_dati_frazione));
        assertNull(v.findViewById(R.id.linea_dati_allarme));
        assertEquals(2, ((ListView) v.findViewById(R.id.lista)).getAdapter().getCount());

        // Like and booking change the buttons at once and reach the service afterwards, which the
        // wait checks.
        v.findViewById(R.id.btnMipiaceSingoloImmobile).performClick();
        assertTrue(visibile(v, R.id.btnTipiaceSingoloImmobile));
        v.findViewById(R.id.btnPrenotaVisitaSingoloImmobile).performClick();
        assertFalse(v.findViewById(R.id.btnPrenotaVisitaSingoloImmobile).isEnabled());
        attendi(() -> immobili(email, ricerca).optJSONObject("1").optString("mipiace").equals("1")
                && immobili(email, ricerca).optJSONObject("1").optString("prenota_visita").equals("1"));
        v.findViewById(R.id.btnTipiaceSingoloImmobile).performClick();
        attendi(() -> immobili(email, ricerca).optJSONObject("1").optString("mipiace").equals("0"));

        ((EditText) v.findViewById(R.id.messaggio)).setText("Vorrei visitarlo sabato");
        // A sent message clears the field, and the test server records it as email, search id,
        // property id and text, in that order.
        v.findViewById(R.id.btnRichiediInfo).performClick();
        attendi(() -> testo(v, R.id.messaggio).isEmpty());
        String[] ultimo = server.messaggi().get(server.messaggi().size() - 1);
        assertArrayEquals(new String[]{email, ricerca, "1", "Vorrei visitarlo sabato"}, ultimo);

        // All clicks go to the first detail's views: next gives property 2, previous gives 1, and
        // a further previous starts no activity.
        v.findViewById(R.id.btnNext).performClick();
        assertEquals("2", attendiActivity(DettaglioImmobile.class).getStringExtra("id"));
        v.findViewById(R.id.btnPrev).performClick();
        assertEquals("1", attendiActivity(DettaglioImmobile.class).getStringExtra("id"));
        v.findViewById(R.id.btnPrev).performClick();
        assertNull(prossimaActivity());

        // Back leads to the search list and marks property 1 seen on the service.
        det.onBackPressed();
        assertEquals(ricerca, attendiActivity(ListaImmobili.class).getStringExtra("IdResearch"));
        attendi(() -> immobili(email, ricerca).optJSONObject("1").optString("visto").equals("1"));
        shadowOf(det).clickMenuItem(R.id.nuova_richiesta);
        attendiActivity(FormRichiesta.class);
    }

    @Test
    public void aShowcaseDetailWithAReservedPriceGoesBackToTheShowcase() {
        String email = cliente();
        DettaglioImmobile det = avvia(DettaglioImmobile.class, new Intent(app(), DettaglioImmobile.class).putExtra("id", "11")
                .putExtra("request_id", "0").putExtra("agency_id", "273").putExtra("Vetrina", "1"));
        View v = det.getWindow().getDecorView();
        attendi(() -> testo(v, R.id.id_immobile).equals("11"));
        // The reserved price is shown as Tratt. Riservata instead of an amount, and back from a
        // showcase detail leads to ListaVetrina with IdResearch 0.
        assertEquals("Tratt. Riservata", testo(v, R.id.prezzo));
        assertNull(v.findViewById(R.id.linea_dati_riscaldamento));
        assertNull(v.findViewById(R.id.linea_dati_ripostiglio));
        assertEquals(0, ((ListView) v.findViewById(R.id.lista)).getAdapter().getCount());

        det.onBackPressed();
        assertEquals("0", attendiActivity(ListaVetrina.class).getStringExtra("IdResearch"));
        attendi(() -> vetrina(email).optJSONObject("11").optString("visto").equals("1"));
    }
}
