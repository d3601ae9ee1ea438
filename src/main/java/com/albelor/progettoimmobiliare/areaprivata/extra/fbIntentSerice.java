/*
 * Reads the current push token on the IntentService worker thread and saves it under
 * google_device_token in the app's shared preferences, the same store that MainActivity reads
 * loggedIn from. Each start repeats the read and overwrites the saved value.
 */
package com.albelor.progettoimmobiliare.areaprivata.extra;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

// Gets the device token of the push service and stores it, so that the logins can send it to
// the agency (url_reg_token).
public class fbIntentSerice extends IntentService {

    public fbIntentSerice() {
        super("fbIntentSerice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("TOKEN", "token ricevuto");
        // The token may not exist yet; then nothing is written and any earlier stored token stays.
        // commit writes before returning, so the value is stored when the intent finishes.
        if (token != null) {
            SharedPreferences sPref = getApplicationContext().getSharedPreferences("immobiliare_store_data", Context.MODE_PRIVATE);
            sPref.edit().putString("google_device_token", token).commit();
        }
    }
}
