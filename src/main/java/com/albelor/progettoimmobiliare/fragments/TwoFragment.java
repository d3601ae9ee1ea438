/*
 * Shows the page whose address is the pagina_2_news string in the WebViewNews view, with
 * JavaScript on and mixed HTTP/HTTPS content allowed in compatibility mode; every link clicked
 * inside it loads in the same view.
 */
package com.albelor.progettoimmobiliare.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare.R;

public class TwoFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_two, container, false);

        String url = this.getString(R.string.pagina_2_news);
        WebView wv = (WebView) rootView.findViewById(R.id.WebViewNews);

        //CARICA I SERVIZI HTTPS E HTTP
        wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl(url);
        // Force links and redirects to open in the WebView instead of in a browser
        wv.setWebViewClient(new WebViewClient() {
            // Loading the address here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        return rootView;
    }

}
