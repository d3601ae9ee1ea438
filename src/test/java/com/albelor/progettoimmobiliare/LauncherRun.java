/*
 * Starts Login with a plain intent and runs the main looper once. It then walks the view tree of
 * the window and prints one line per visible view, indenting each level two more spaces.
 */
package com.albelor.progettoimmobiliare;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.Login;

import org.junit.Test;

// Not a test: opens the launcher under Robolectric against the stand-in server (the one already
// running on agency.port, else one started here) and prints what the screen shows.
// mvn -q test -Dtest=LauncherRun
public class LauncherRun extends AppTest {

    @Test
    public void apriLauncher() {
        Login login = avvia(Login.class, new Intent(app(), Login.class));
        attendi(() -> true);
        stampa(login.getWindow().getDecorView(), "");
    }

    private static void stampa(View v, String rientro) {
        // The walk stops at a view that is gone or invisible, so none of its children are printed
        // either.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String nome = v.getClass().getSimpleName();
        String testo = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String hint = v instanceof TextView && ((TextView) v).getHint() != null ? " hint=\"" + ((TextView) v).getHint() + "\"" : "";
        // A ViewGroup without an id is only a container and is not printed, but its children still
        // are, one level deeper.
        if (!(v instanceof ViewGroup) || v.getId() != View.NO_ID) {
            System.out.println(rientro + nome + testo + hint);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                stampa(((ViewGroup) v).getChildAt(i), rientro + "  ");
            }
        }
    }
}
