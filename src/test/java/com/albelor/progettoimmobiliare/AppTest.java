/*
 * Base for the app's Robolectric tests. It provides one agency server per class loader, a launcher
 * able to receive badge broadcasts, and helpers that drive screens, wait on background work and
 * call the service directly. The helpers reach the service through the same metodiBase and
 * sysConfig addresses as the app, so registra, salvaRicerca and bacheca set up server data without
 * any screen. attendi is how the tests let the app's background calls finish. The other helpers
 * read views, stored preferences, and the queues of started activities and services that
 * Robolectric records.
 */
package com.albelor.progettoimmobiliare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.albelor.progettoimmobiliare.areaprivata.extra.metodiBase;
import com.albelor.progettoimmobiliare.areaprivata.sysConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import agencyserver.AgencyServer;

// Runs the app under Robolectric against the stand-in server, started once on this machine.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * This stays null when the port was already taken at start, since the server is then not
     * started here.
     */
    protected static AgencyServer server;
    protected static final sysConfig config = new sysConfig();
    /**
     * This is the action the badge library broadcasts; launcherConBadge registers a receiver for
     * it, and badge reads it back.
     */
    private static final String BADGE = "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE";
    private static int conta = 0;

    @BeforeClass
    public static void avviaServer() throws Exception {
        if (server == null) {
            try {
                // The port defaults to 8273, the same port as the default agency.url in sysConfig.
                // When agency.port is changed, agency.url has to be changed to match, or the app
                // and the helpers call a different address.
                server = AgencyServer.avvia(Integer.getInteger("agency.port", 8273));
            } catch (BindException giaAvviato) {
                // started by another sandbox of this run
            }
        }
    }

    // a launcher that shows badges, so that ShortcutBadger has a receiver to send the count to
    @Before
    public void launcherConBadge() {
        ResolveInfo ricevitore = new ResolveInfo();
        ricevitore.activityInfo = new ActivityInfo();
        ricevitore.activityInfo.packageName = "launcher";
        ricevitore.activityInfo.name = "launcher.Badge";
        // Robolectric resets the package manager between tests, which is why this runs before
        // every test rather than once.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), ricevitore);
    }

    // the count of the last badge sent, -1 when none was sent
    protected static int badge() {
        int conto = -1;
        // Scans every broadcast of the test and keeps the last match, so counts 0 then 6 give 6;
        // with no badge broadcast the result stays -1.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (BADGE.equals(i.getAction())) {
                conto = i.getIntExtra("badge_count", -1);
            }
        }
        return conto;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);
    }

    // lets the main looper run until the condition holds, while the app's tasks run in the background
    protected static void attendi(BooleanSupplier condizione) {
        // The deadline is fifteen seconds of real time; missing it ends the test with an
        // AssertionError.
        long fine = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling advances the main looper's clock by 50 ms and runs what is due, so posted
            // callbacks and background results reach the UI. The condition is checked only after
            // this step, so attendi(() -> true) simply runs the looper once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condizione.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fine) {
                throw new AssertionError("condition not reached");
            }
            try {
                // A real sleep lets the app's background threads, such as HTTP calls, make
                // progress between rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static Intent prossimaActivity() {
        // Each call removes the intent it returns from Robolectric's queue, so every started
        // activity is seen only once.
        return shadowOf(app()).getNextStartedActivity();
    }

    // the next started activity of the given class, skipping the others
    protected static Intent attendiActivity(Class<? extends Activity> classe) {
        // The result is held in a one-element array because the lambda can only capture
        // effectively final locals.
        Intent[] trovato = new Intent[1];
        attendi(() -> {
            // Each round drains the queue, so activities of other classes started before the match
            // are gone for later checks.
            for (Intent i = prossimaActivity(); i != null; i = prossimaActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(classe.getName())) {
                    trovato[0] = i;
                    return true;
                }
            }
            return false;
        });
        return trovato[0];
    }

    protected static <T extends Activity> T avvia(Class<T> classe, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return.
        ActivityController<T> c = Robolectric.buildActivity(classe, intent).setup();
        return c.get();
    }

    protected static String testo(View radice, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // the id is absent.
        return ((TextView) radice.findViewById(id)).getText().toString();
    }

    protected static boolean visibile(View radice, int id) {
        return radice.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String nuovaEmail() {
        // System.nanoTime plus the counter keeps two calls in the same nanosecond from producing
        // the same address.
        return "cliente" + System.nanoTime() + "." + (++conta) + "@example.com";
    }

    // an account made through the service, as the registration screen makes it
    protected static String registra(String email, String password) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("email", email);
        p.put("password", password);
        p.put("nome", "Anna");
        p.put("cognome", "Bianchi");
        p.put("telefono", "3331234567");
        p.put("agency_id", "273");
        // A failed call makes r null, which stops the test with a NullPointerException before the
        // check.
        JSONObject r = new metodiBase().getUrlObj(config.url_registrazione, p);
        if (!"OK".equals(r.optString("result"))) {
            throw new AssertionError(r.toString());
        }
        return email;
    }

    // a search saved through the service, as the request form saves it; its id
    protected static String salvaRicerca(String email, String password, String... criteri) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("username", email);
        p.put("passwd", password);
        p.put("agency_id", "273");
        // criteri alternates key and value, so ("comune_id", "101") becomes comune_id=101; an odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < criteri.length; i += 2) {
            p.put(criteri[i], criteri[i + 1]);
        }
        // optString gives an empty string when the answer has no request_id.
        return new metodiBase().getUrlObj(config.url_invia_richiesta, p).optString("request_id");
    }

    // the dashboard's rows as the service gives them
    protected static JSONArray bacheca(String email, String password) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("username", email);
        p.put("passwd", password);
        p.put("agency_id", "273");
        // Returns null when the call fails or the answer is not a JSON array.
        return new metodiBase().getUrlArray(config.url_bacheca, p);
    }

    // whether the screen's dialog timer (m_handler, m_handlerTask) is still waiting to run again
    protected static boolean timerAttivo(Activity schermo) {
        try {
            // getDeclaredField looks only at the activity's own class, so both fields must be
            // declared there, not in a superclass.
            Field handler = schermo.getClass().getDeclaredField("m_handler");
            Field compito = schermo.getClass().getDeclaredField("m_handlerTask");
            handler.setAccessible(true);
            compito.setAccessible(true);
            // Handler.hasCallbacks needs API level 29 or later.
            return ((Handler) handler.get(schermo)).hasCallbacks((Runnable) compito.get(schermo));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void ricorda(String email, String password, String loggedIn) {
        // commit writes synchronously, so a screen created right after this call reads these
        // values under the same keys the screens use.
        prefs().edit().putString("username", email).putString("password", password).putString("loggedIn", loggedIn).commit();
    }
}
