package com.brivirex.fourturismo.models;

import java.util.ArrayList;

public class SectionDirectory {
	
	/**
	 * Element names expected in the directory data; they must match the source text exactly.
	 */
	public static final String SECTION = "seccion";
	public static final String CATEGORY = "categoria";
	public static final String NAME = "nombre";
	public static final String INFO = "negocio";
	
	String name;
	
	/**
	 * Not initialised; stays null until setCategories is called.
	 */
	ArrayList<CategoryDirectory> categories;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<CategoryDirectory> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<CategoryDirectory> categories) {
		this.categories = categories;
	}	
}
