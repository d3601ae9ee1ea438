/*
 * Holds one property listing's sixteen values as strings, with an empty constructor, an all-field
 * constructor, and a getter and setter per field. No value is parsed, checked or converted;
 * whatever is passed in, null included, is returned unchanged.
 */
package com.albelor.progettoimmobiliare.areaprivata.adapters;

public class layoutRecImmo {

    /**
     * Every field is a String, even ones that look numeric such as prezzo, locali and superficie;
     * callers compare or parse the text themselves.
     */
    private String da_vedere,request_id,nuovo,visto,prenota_visita,mi_piace,id,rif,tipologia,locali,superficie,provincia,comune,agency_id,prezzo,image;

    /**
     * Every field starts as null; a listing built this way is filled only through the setters.
     */
    public layoutRecImmo() {

    }

    //costruttore
    public layoutRecImmo(String da_vedere,String request_id,String nuovo,String visto,String prenota_visita,String mi_piace,String id,String rif,String tipologia,String locali,String superficie,String provincia,String comune,String agency_id,String prezzo,String image) {
        // Because all sixteen parameters are Strings, passing two of them in the wrong order still
        // compiles, so callers must match this exact order, from da_vedere through image.
        this.da_vedere = da_vedere;
        this.request_id = request_id;
        this.nuovo = nuovo;
        this.visto = visto;
        this.prenota_visita = prenota_visita;
        this.mi_piace = mi_piace;
        this.id = id;
        this.rif = rif;
        this.tipologia = tipologia;
        this.locali = locali;
        this.superficie = superficie;
        this.provincia = provincia;
        this.comune = comune;
        this.agency_id = agency_id;
        this.prezzo = prezzo;
        this.image = image;
    }

    /**
     * Accessor names are camelCase forms of the snake_case fields, for example agency_id behind
     * getAgencyId and mi_piace behind getMiPiace.
     */
    public String getPrezzo() {
        return prezzo;
    }
    public void setPrezzo(String prezzo) {
        this.prezzo = prezzo;
    }

    public String getAgencyId() {
        return agency_id;
    }
    public void setAgencyId(String agency_id) {
        this.agency_id = agency_id;
    }

    public String getSuperficie() {
        return superficie;
    }
    public void setSuperficie(String superficie) {
        this.superficie = superficie;
    }

    public String getLocali() {
        return locali;
    }
    public void setLocali(String locali) {
        this.locali = locali;
    }

    public String getTipologia() {
        return tipologia;
    }
    public void setTipologia(String tipologia) {
        this.tipologia = tipologia;
    }

    public String getRif() {
        return rif;
    }
    public void setRif(String rif) {
        this.rif = rif;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    /**
     * mi_piace, prenota_visita, visto and nuovo are stored as plain strings like every other
     * field, with no boolean conversion.
     */
    public String getMiPiace() {
        return mi_piace;
    }
    public void setMiPiace(String mi_piace) {
        this.mi_piace = mi_piace;
    }

    public String getPrenotaVisita() {
        return prenota_visita;
    }
    public void setPrenotaVisita(String prenota_visita) {
        this.prenota_visita = prenota_visita;
    }

    public String getVisto() {
        return visto;
    }
    public void setVisto(String visto) {
        this.visto = visto;
    }

    public String getNuovo() {
        return nuovo;
    }
    public void setNuovo(String nuovo) {
        this.nuovo = nuovo;
    }

    public String getRequestId() {
        return request_id;
    }
    public void setRequestId(String request_id) {
        this.request_id = request_id;
    }

    public String getDaVedere() {
        return da_vedere;
    }
    public void setDaVedere(String da_vedere) {
        this.da_vedere = da_vedere;
    }

    public String getProvincia() {
        return provincia;
    }
    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getComune() {
        return comune;
    }
    public void setComune(String comune) {
        this.comune = comune;
    }

    /**
     * The image value is returned exactly as set, with no check that it is a reachable address.
     */
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }


}
