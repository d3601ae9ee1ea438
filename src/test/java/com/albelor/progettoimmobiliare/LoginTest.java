package com.albelor.progettoimmobiliare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.Login;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.MainActivity;
import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;

import org.junit.Test;

public class LoginTest extends AppTest {

    private Login apri() {
        return avvia(Login.class, new Intent(app(), Login.class));
    }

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
        assertEquals(email, prefs().getString("username", ""));
        assertEquals("segreta1", prefs().getString("password", ""));
        assertFalse(visibile(login.getWindow().getDecorView(), R.id.loginIncorretto));
    }

    @Test
    public void wrongPasswordAndUnknownEmailShowTheirMessages() {
        String email = registra(nuovaEmail(), "segreta1");
        Login login = apri();
        accedi(login, email, "sbagliata");
        attendi(() -> visibile(login.getWindow().getDecorView(), R.id.loginIncorretto));
        assertEquals(login.getString(R.string.psw_incorretto), testo(login.getWindow().getDecorView(), R.id.loginIncorretto_txt));

        accedi(login, nuovaEmail(), "segreta1");
        attendi(() -> testo(login.getWindow().getDecorView(), R.id.loginIncorretto_txt)
                .equals(login.getString(R.string.login_incorretto_email)));
    }

    @Test
    public void anEmptyFieldShowsTheRequiredFieldsMessage() {
        Login login = apri();
        accedi(login, "", "segreta1");
        assertTrue(visibile(login.getWindow().getDecorView(), R.id.campiObb));
    }
}
