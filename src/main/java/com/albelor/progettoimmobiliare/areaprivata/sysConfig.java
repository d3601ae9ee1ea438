/*
 * Gathers the session defaults and every service address in one object. Each instance gets its own
 * public, changeable copies, built by appending a path to base_url when the instance is created.
 */
package com.albelor.progettoimmobiliare.areaprivata;

// Session values and the addresses of the agency's web service. Every address is built on one
// setting, the system property agency.url, whose default is the stand-in server on this machine.
public class sysConfig {

    public static final String base_url = System.getProperty("agency.url", "http://localhost:8273/");

    // key of the extra that opens MainActivity on the private-area tab
    public String fromLogin = "fromLogin";

    /**
     * These defaults match the values the dashboard test expects in the stored preferences after
     * logout: username "user" and loggedIn "0".
     */
    public String username = "user";
    public String password = "no_psw";
    public String loggedIn = "0";
    public String google_device_token = "";
    public String listaImmobili = "";
    public int autoLg = 0;
    public int inc_lista_immobili = 0;

    /**
     * Every address below is fixed when the instance is built, so all of them follow the same
     * base_url.
     */
    public String privacy_url = base_url + "pagine/privacy";

    public String url_login = base_url + "login";
    public String url_reg_token = base_url + "reg_token";
    public String url_registrazione = base_url + "registrazione";
    public String url_richiedi_psw = base_url + "richiedi_psw";
    public String url_bacheca = base_url + "bacheca";
    public String url_dettagli_richiesta = base_url + "dettagli_richiesta";
    public String url_invia_richiesta = base_url + "invia_richiesta";
    public String url_lista_immobili_new = base_url + "lista_immobili_new";
    public String url_lista_vetrina = base_url + "lista_vetrina";
    public String url_aggiorna_richiesta = base_url + "aggiorna_richiesta";
    public String url_aggiorna_vetrina = base_url + "aggiorna_vetrina";
    public String url_mi_piace = base_url + "mi_piace";
    public String url_prenota_visita = base_url + "prenota_visita";
    public String url_dettaglio_immobile = base_url + "dettaglio_immobile";
    public String url_invia_messaggio = base_url + "invia_messaggio";
}
