/*
 * Drives the Login screen against the running agency server with freshly registered accounts. The
 * tests cover typed, wrong, unknown and stored credentials, the empty-field check, and what
 * starting and destroying the screen sets off. Results come from background calls, so the tests
 * wait with attendi or attendiActivity instead of asserting at once.
 */
package com.albelor.progettoimmobiliare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.Login;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.extra.SensorService;
import com.albelor.progettoimmobiliare.areaprivata.extra.fbIntentSerice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginTest extends AppTest {

    private Login apri() {
        return avvia(Login.class, new Intent(app(), Login.class));
    }

    /**
     * Both fields are set before the click, so the click handler reads the new values.
     */
    private void accedi(Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.psw)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void typedCredentialsLogInAndOpenTheMainScreen() {
        String email = registra(nuovaEmail(), "segreta1");
        Login login = apri();
        assertTrue(visibile(login.getWindow().getDecorView(), R.id.email));
        accedi(login, email, "segreta1");
        attendiActivity(MainActivity.class);
        // A successful login stores the typed email and password for the next start.
        assertEquals(email, prefs().getString("username", ""));
        assertEquals("segreta1", prefs().getString("password", ""));
        // The error panel stays hidden after a successful attempt.
        assertFalse(visibile(login.getWindow().getDecorView(), R.id.loginIncorretto));
    }

    @Test
    public void wrongPasswordAndUnknownEmailShowTheirMessages() {
        String email = registra(nuovaEmail(), "segreta1");
        Login login = apri();
        accedi(login, email, "sbagliata");
        attendi(() -> visibile(login.getWindow().getDecorView(), R.id.loginIncorretto));
        assertEquals(login.getString(R.string.psw_incorretto), testo(login.getWindow().getDecorView(), R.id.loginIncorretto_txt));

        // The panel is already visible from the first attempt, so the second wait looks for the
        // text changing to the unknown-email message rather than for visibility.
        accedi(login, nuovaEmail(), "segreta1");
        attendi(() -> testo(login.getWindow().getDecorView(), R.id.loginIncorretto_txt)
                .equals(login.getString(R.string.login_incorretto_email)));
    }

    @Test
    public void storedCredentialsAreFilledInAndSentAtOnce() {
        String email = registra(nuovaEmail(), "segreta1");
        // loggedIn is "0", yet the saved credentials are enough for Login to fill in the email and
        // log in without a click.
        ricorda(email, "segreta1", "0");
        Login login = apri();
        assertEquals(email, testo(login.getWindow().getDecorView(), R.id.email));
        attendiActivity(MainActivity.class);
    }

    @Test
    public void theStartClearsTheBadgeAndStartsTheServices() {
        ActivityController<Login> login = Robolectric.buildActivity(Login.class, new Intent(app(), Login.class)).setup();
        // Setup alone sends a badge count of 0.
        assertEquals(0, badge());
        List<String> servizi = new ArrayList<>();
        // getNextStartedService removes each intent it returns, which leaves the queue empty
        // before destroy.
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
            servizi.add(i.getComponent().getClassName());
        }
        // The order is asserted exactly: SensorService first, then fbIntentSerice.
        assertEquals(Arrays.asList(SensorService.class.getName(), fbIntentSerice.class.getName()), servizi);

        login.destroy();
        // The queue was drained above, so this next entry must come from destroying the screen.
        assertEquals(SensorService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldShowsTheRequiredFieldsMessage() {
        Login login = apri();
        accedi(login, "", "segreta1");
        // No server call is involved; the message shows during the click itself.
        assertTrue(visibile(login.getWindow().getDecorView(), R.id.campiObb));
    }
}
