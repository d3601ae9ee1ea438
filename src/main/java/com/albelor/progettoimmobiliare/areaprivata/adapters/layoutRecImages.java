/*
 * Holds one image string, set once by the constructor and read back through getImage.
 */
package com.albelor.progettoimmobiliare.areaprivata.adapters;

public class layoutRecImages {

    private String image;

    //costruttore
    public layoutRecImages(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
