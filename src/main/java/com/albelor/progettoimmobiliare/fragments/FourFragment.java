/*
 * Fragment that only inflates fragment_four; the constructor and onCreateView log to Logcat, and
 * onCreateView sets autoLg to 0 each time the view is built.
 */
package com.albelor.progettoimmobiliare.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;
import com.albelor.progettoimmobiliare.areaprivata.sysConfig;

public class FourFragment extends Fragment {
    /**
     * Fragments need a public no-argument constructor so the system can recreate them; this one
     * also logs each time an instance is made.
     */
    public FourFragment() {
        // Required empty public constructor
        Log.d("frag_four", "yes");
    }

    private static sysConfig configVars = new sysConfig();

    int autoLg = 0;
    boolean login_auto = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        autoLg = 0;
        Log.d("Xfrag_4", autoLg+"");

        return inflater.inflate(R.layout.fragment_four, container, false);
    }

}
