/*
 * Immutable holder for a title, a colour and an id, set once by the constructor and read back only
 * through the getters.
 */
package com.bridelin.Perla;

/**
 * One scheda button of the home page.
 */
public class ItemButton {
	private String titolo, colore, id;

	public ItemButton(String titolo, String colore, String id) {
		this.titolo = titolo;
		this.colore = colore;
		this.id = id;
	}

	public String getTitolo() {
		return titolo;
	}

	public String getColore() {
		return colore;
	}

	public String getId() {
		return id;
	}
}
