/*
 * Immutable holder for one news entry, set once by the constructor and read through plain getters.
 * NewsFragment fills url from the JSON field Immagine, not from a page address.
 */
package com.bridelin.Perla;

/**
 * One row of the news list.
 */
public class ItemVetrina {
	private String id, titolo, descr, url, speciale;

	public ItemVetrina(String id, String titolo, String descr, String url, String speciale) {
		this.id = id;
		this.titolo = titolo;
		this.descr = descr;
		this.url = url;
		this.speciale = speciale;
	}

	public String getId() {
		return id;
	}

	public String getTitolo() {
		return titolo;
	}

	public String getDescr() {
		return descr;
	}

	public String getUrl() {
		return url;
	}

	public String getSpeciale() {
		return speciale;
	}
}
