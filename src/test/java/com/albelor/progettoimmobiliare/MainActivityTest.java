/*
 * Checks MainActivity against the running server. The first test covers the five tabs with their
 * web pages, the map marker and camera, and the login in the last tab. The second runs a full
 * private-tab login that stores and sends the device token and leads to the dashboard. Tabs are
 * reached by setting the pager's current item and letting the looper run, since pages beyond the
 * current one's neighbours are not created until then.
 */
package com.albelor.progettoimmobiliare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.extra.fbIntentSerice;
import com.albelor.progettoimmobiliare.fragments.ThreeFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class MainActivityTest extends AppTest {

    @Test
    public void eachTabShowsItsPage() {
        MainActivity main = avvia(MainActivity.class, new Intent(app(), MainActivity.class));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_area_privata), tabs.getTabAt(4).getText().toString());
        // The first two tabs exist at start because the pager creates the current page and one
        // neighbour on each side.
        assertEquals(main.getString(R.string.pagina_1_home), shadowOf((WebView) main.findViewById(R.id.WebViewHome)).getLastLoadedUrl());
        assertEquals(main.getString(R.string.pagina_2_news), shadowOf((WebView) main.findViewById(R.id.WebViewNews)).getLastLoadedUrl());

        ViewPager pager = main.findViewById(R.id.viewpager);
        // Moving to page 2 creates pages 1 to 3, so ThreeFragment exists once the looper has run.
        pager.setCurrentItem(2);
        attendi(() -> true);
        ThreeFragment mappa = null;
        // The last ThreeFragment found is kept; if none is found, mappa stays null and the map
        // lookup throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThreeFragment) {
                mappa = (ThreeFragment) f;
            }
        }
        // getMapAsync hands the map over in a callback, which stores it in a one-element array so
        // the lambda can write it; attendi then waits for it.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mappa.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        attendi(() -> map[0] != null);
        Marker agenzia = map[0].getMarkers().get(0);
        assertEquals(main.getString(R.string.dati_ragione_sociale), agenzia.getTitle());
        assertEquals(main.getString(R.string.dati_indirizzo) + " - " + main.getString(R.string.dati_cap_citta_provincia), agenzia.getSnippet());
        // Latitude and longitude are compared within 1e-4, and the zoom is compared exactly.
        assertEquals(41.9028, map[0].getCameraPosition().target.latitude, 1e-4);
        assertEquals(12.4964, map[0].getCameraPosition().target.longitude, 1e-4);
        assertEquals(15f, map[0].getCameraPosition().zoom, 0f);

        // Page 4 is created only now, and with no stored login it holds the login fragment and its
        // btnLogin.
        pager.setCurrentItem(4);
        attendi(() -> main.findViewById(R.id.btnLogin) != null);
    }

    @Test
    public void thePrivateTabLogsInSendsTheDeviceTokenAndOpensTheDashboard() {
        String email = registra(nuovaEmail(), "segreta1");
        // The token service runs directly rather than through a start intent, so the token is
        // stored before the screen opens.
        Robolectric.buildIntentService(fbIntentSerice.class, new Intent(app(), fbIntentSerice.class)).create().handleIntent();
        String token = prefs().getString("google_device_token", "");
        assertFalse(token.isEmpty());

        MainActivity main = avvia(MainActivity.class, new Intent(app(), MainActivity.class));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        attendi(() -> main.findViewById(R.id.btnLogin) != null);
        View v = main.getWindow().getDecorView();
        ((EditText) v.findViewById(R.id.email)).setText(email);
        ((EditText) v.findViewById(R.id.psw)).setText("sbagliata");
        // A wrong password comes first, to show the error message in the tab without the login
        // going through.
        v.findViewById(R.id.btnLogin).performClick();
        attendi(() -> visibile(v, R.id.loginIncorretto));
        assertEquals(main.getString(R.string.psw_incorretto), testo(v, R.id.loginIncorretto_txt));

        ((EditText) v.findViewById(R.id.psw)).setText("segreta1");
        v.findViewById(R.id.btnLogin).performClick();
        // Success starts a new MainActivity with fromLogin "1" rather than changing the open one,
        // since the tab's fragment is chosen only when the activity is created.
        Intent dashboard = attendiActivity(MainActivity.class);
        assertEquals("1", dashboard.getStringExtra(config.fromLogin));
        // loggedIn may be written after the activity starts, hence the wait.
        attendi(() -> "1".equals(prefs().getString("loggedIn", "")));
        // The server has received exactly one token for the account, and it is the one stored
        // above.
        assertEquals(Collections.singletonList(token), server.token(email));
        // Created with loggedIn "1", the last tab now holds the dashboard with its logout button.
        assertNotNull(avvia(MainActivity.class, dashboard).findViewById(R.id.btnLogout));
    }
}
