/*
 * Declares a public class that has no fields or methods of its own.
 */
package com.albelor.progettoimmobiliare.agenziaprogettoimmobiliare;

public class MainConfig {
}
