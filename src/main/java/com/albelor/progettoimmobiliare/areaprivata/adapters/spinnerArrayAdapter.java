/*
 * Pairs a title string with a selected flag, both set once by the constructor and exposed only
 * through getters; it extends nothing and holds no view logic.
 */
package com.albelor.progettoimmobiliare.areaprivata.adapters;

public class spinnerArrayAdapter {

    private String title;
    private boolean selected;

    //costruttore
    public spinnerArrayAdapter(String title, boolean selected) {
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }
}
