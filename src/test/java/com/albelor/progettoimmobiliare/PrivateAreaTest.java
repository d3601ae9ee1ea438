/*
 * Covers the private area end to end against the running server. It exercises registration and its
 * privacy link, the new-password flow from both the tab and Login, and the dashboard rows with
 * their buttons and logout. It also covers a search with no results and the Bacheca screen with
 * its menu. Each test makes its own account and saved searches through the service helpers and
 * sets stored credentials with ricorda before a screen opens.
 */
package com.albelor.progettoimmobiliare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.Login;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.Bacheca;
import com.albelor.progettoimmobiliare.areaprivata.FormRichiesta;
import com.albelor.progettoimmobiliare.areaprivata.ListaImmobili;
import com.albelor.progettoimmobiliare.areaprivata.ListaVetrina;
import com.albelor.progettoimmobiliare.areaprivata.NuovaPassword;
import com.albelor.progettoimmobiliare.areaprivata.Registrazione;
import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;

import org.junit.Test;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

public class PrivateAreaTest extends AppTest {

    private static void scrivi(View v, int id, String testo) {
        ((EditText) v.findViewById(id)).setText(testo);
    }

    /**
     * Checks credentials through the service alone, returning the answer's result ("OK" or "KO"),
     * or an empty string when the answer has none.
     */
    private static String login(String email, String password) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("username", email);
        p.put("passwd", password);
        p.put("agency_id", "273");
        return new metodiBase().getUrlObj(config.url_login, p).optString("result");
    }

    @Test
    public void registrationMakesTheAccountAndItsFirstLoginOpensTheRequestForm() {
        Registrazione reg = avvia(Registrazione.class, new Intent(app(), Registrazione.class));
        View v = reg.getWindow().getDecorView();
        // Clicking with every field empty shows the required-fields message without a server call.
        v.findViewById(R.id.btnAvanti).performClick();
        assertTrue(visibile(v, R.id.campiObbligatori));

        String email = nuovaEmail();
        scrivi(v, R.id.nome, "Luca");
        scrivi(v, R.id.cognome, "Verdi");
        // This email belongs to an account registered just before, so the attempt fails and the
        // error panel shows.
        scrivi(v, R.id.email, registra(nuovaEmail(), "altra"));
        scrivi(v, R.id.psw, "segreta1");
        scrivi(v, R.id.telefono, "3330000000");
        ((CheckBox) v.findViewById(R.id.privacy)).setChecked(true);
        v.findViewById(R.id.btnAvanti).performClick();
        attendi(() -> visibile(v, R.id.loginIncorretto));

        // Only the email changes; the other fields and the privacy box keep their values.
        scrivi(v, R.id.email, email);
        v.findViewById(R.id.btnAvanti).performClick();
        Intent main = attendiActivity(MainActivity.class);
        // Registration passes flag_login "1" to MainActivity, and opening that intent leads
        // straight to FormRichiesta.
        assertEquals("1", main.getStringExtra("flag_login"));
        assertEquals(email, prefs().getString("username", ""));
        assertEquals("OK", login(email, "segreta1"));

        avvia(MainActivity.class, main);
        attendiActivity(FormRichiesta.class);
    }

    @Test
    public void thePrivacyLinkOpensThePolicyInABrowser() {
        Registrazione reg = avvia(Registrazione.class, new Intent(app(), Registrazione.class));
        reg.findViewById(R.id.privacy_link).performClick();
        // The intent is read from the activity's own shadow; the link opens a VIEW intent on
        // privacy_url.
        Intent browser = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(config.privacy_url), browser.getData());
    }

    @Test
    public void theNewPasswordScreenChangesThePasswordOrShowsWhatIsWrong() {
        String email = registra(nuovaEmail(), "vecchia1");
        // fromLogin "1" opens on the last tab, which holds the login fragment because loggedIn is
        // not "1" here.
        View tab = avvia(MainActivity.class, new Intent(app(), MainActivity.class).putExtra(config.fromLogin, "1"))
                .getWindow().getDecorView();
        scrivi(tab, R.id.email, email);
        tab.findViewById(R.id.txt_nuova_psw_link).performClick();
        assertEquals(email, attendiActivity(NuovaPassword.class).getStringExtra("email"));
        // The link click started nothing besides NuovaPassword.
        assertNull(prossimaActivity());

        Login login = avvia(Login.class, new Intent(app(), Login.class));
        View l = login.getWindow().getDecorView();
        l.findViewById(R.id.txt_nuova_psw_link).performClick();
        // With the email empty, the link only shows emailVuotaIncorretto.
        assertTrue(visibile(l, R.id.emailVuotaIncorretto));
        scrivi(l, R.id.email, email);
        l.findViewById(R.id.txt_nuova_psw_link).performClick();
        Intent richiesta = attendiActivity(NuovaPassword.class);
        assertEquals(email, richiesta.getStringExtra("email"));

        View v = avvia(NuovaPassword.class, richiesta).getWindow().getDecorView();
        scrivi(v, R.id.psw, "nuova1");
        scrivi(v, R.id.ripeti_psw, "nuova2");
        v.findViewById(R.id.btnAvanti).performClick();
        // Different passwords in the two fields show pswIncorretto.
        attendi(() -> visibile(v, R.id.pswIncorretto));
        scrivi(v, R.id.ripeti_psw, "nuova1");
        v.findViewById(R.id.btnAvanti).performClick();
        // A successful change passes flag_login "2"; afterwards only the new password logs in.
        assertEquals("2", attendiActivity(MainActivity.class).getStringExtra("flag_login"));
        assertEquals("OK", login(email, "nuova1"));
        assertEquals("KO", login(email, "vecchia1"));

        // An email with no account makes the change fail and shows loginIncorretto.
        View sconosciuta = avvia(NuovaPassword.class, new Intent(app(), NuovaPassword.class).putExtra("email", nuovaEmail()))
                .getWindow().getDecorView();
        scrivi(sconosciuta, R.id.psw, "nuova1");
        scrivi(sconosciuta, R.id.ripeti_psw, "nuova1");
        sconosciuta.findViewById(R.id.btnAvanti).performClick();
        attendi(() -> visibile(sconosciuta, R.id.loginIncorretto));
    }

    @Test
    public void theDashboardShowsTheShowcaseAndTheSearchesAndOpensThem() {
        String email = registra(nuovaEmail(), "segreta1");
        // Criteria go in as key/value pairs, and the returned id is what the row's button must
        // pass on.
        String ricerca = salvaRicerca(email, "segreta1", "comune_id", "101", "categoria", "1", "contratto", "1",
                "prezzo_da", "0", "prezzo_a", "2000000");
        ricorda(email, "segreta1", "1");
        MainActivity main = avvia(MainActivity.class, new Intent(app(), MainActivity.class).putExtra(config.fromLogin, "1"));
        // etichettaUtente shows the stored username after the fixed prefix.
        assertEquals("Utente loggato: " + email, testo(main.getWindow().getDecorView(), R.id.etichettaUtente));
        ListView lista = main.findViewById(R.id.lista);
        // The list has two rows: the showcase at 0 and the saved search at 1.
        attendi(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        View vetrina = lista.getAdapter().getView(0, null, lista);
        View riga = lista.getAdapter().getView(1, null, lista);
        assertTrue(visibile(vetrina, R.id.linea_vetrina));
        assertEquals("3", testo(vetrina, R.id.totRis));
        // The search was saved in this test, so its date is today's, shown after one space.
        assertEquals(" " + LocalDate.now(), testo(riga, R.id.data));
        assertEquals("3", testo(riga, R.id.totRis));
        assertEquals("3", testo(riga, R.id.totNovita));
        assertEquals(6, badge());

        riga.findViewById(R.id.btnVai).performClick();
        assertEquals(ricerca, attendiActivity(ListaImmobili.class).getStringExtra("IdResearch"));
        // Waits until a separate bacheca call reports TotNovita "0" for the opened search.
        attendi(() -> bacheca(email, "segreta1").optJSONObject(1).optString("TotNovita").equals("0"));
        vetrina.findViewById(R.id.btnVai).performClick();
        Intent aperta = attendiActivity(ListaVetrina.class);
        // The showcase row passes IdResearch "0" and Vetrina "true".
        assertEquals("0", aperta.getStringExtra("IdResearch"));
        assertEquals("true", aperta.getStringExtra("Vetrina"));

        main.findViewById(R.id.btnAvanti).performClick();
        attendiActivity(FormRichiesta.class);
        main.findViewById(R.id.btnLogout).performClick();
        // Logout writes back "user" and "0", the same values as the sysConfig defaults, and starts
        // a MainActivity whose last tab shows the login again.
        assertEquals("user", prefs().getString("username", ""));
        assertEquals("0", prefs().getString("loggedIn", ""));
        assertNotNull(avvia(MainActivity.class, attendiActivity(MainActivity.class)).findViewById(R.id.btnLogin));
    }

    @Test
    public void aSearchWithoutResultsCannotBeOpened() {
        String email = registra(nuovaEmail(), "segreta1");
        salvaRicerca(email, "segreta1", "comune_id", "202", "categoria", "2", "contratto", "4", "prezzo_da", "0", "prezzo_a", "2000");
        ricorda(email, "segreta1", "1");
        ListView lista = avvia(MainActivity.class, new Intent(app(), MainActivity.class).putExtra(config.fromLogin, "1"))
                .findViewById(R.id.lista);
        attendi(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        View riga = lista.getAdapter().getView(1, null, lista);
        assertEquals("0", testo(riga, R.id.totRis));
        assertTrue(!riga.findViewById(R.id.btnVai).isEnabled());
        // Row 1's view is passed as convertView, so the showcase row must set its own button and
        // lines rather than keep the disabled button and the date line of the search row.
        View vetrina = lista.getAdapter().getView(0, riga, lista);
        assertTrue(vetrina.findViewById(R.id.btnVai).isEnabled());
        assertTrue(visibile(vetrina, R.id.linea_immagine));
        assertTrue(visibile(vetrina, R.id.linea_vetrina));
        assertTrue(!visibile(vetrina, R.id.linea_data));
    }

    @Test
    public void theBachecaScreenShowsTheDashboardWithItsMenu() {
        String email = registra(nuovaEmail(), "segreta1");
        salvaRicerca(email, "segreta1", "comune_id", "201", "categoria", "1", "contratto", "1", "prezzo_da", "0", "prezzo_a", "2000000");
        ricorda(email, "segreta1", "1");
        Bacheca bacheca = avvia(Bacheca.class, new Intent(app(), Bacheca.class));
        ListView lista = bacheca.findViewById(R.id.lista);
        attendi(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        ListAdapter righe = lista.getAdapter();
        // The search saved for this test gives one result in its row.
        assertEquals("1", testo(righe.getView(1, null, lista), R.id.totRis));

        // A MenuBuilder is filled by calling onCreateOptionsMenu directly, and the user item's
        // title is the stored email.
        Menu menu = new MenuBuilder(bacheca);
        bacheca.onCreateOptionsMenu(menu);
        assertEquals(email, menu.findItem(R.id.user_menu).getTitle().toString());
        // Menu clicks go through Robolectric's shadow: nuova_richiesta opens FormRichiesta, and
        // dashboard_menu opens MainActivity.
        shadowOf(bacheca).clickMenuItem(R.id.nuova_richiesta);
        attendiActivity(FormRichiesta.class);
        shadowOf(bacheca).clickMenuItem(R.id.dashboard_menu);
        attendiActivity(MainActivity.class);
    }
}
