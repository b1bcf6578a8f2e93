package com.brivirex.fourturismo.models;

/**
 * One entry of a section XML: texts in the device language, the header and detail image names
 * (without ".jpg"), the audio name and the listing type (link) of its points, empty when the
 * section is shown as a single point.
 */
public class DataBaseSection {

	private String nombre;
	private String descripcion;
	private String subtitulo;
	private String cabecera;
	private String imagen;
	private String audio;
	private String link;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setSubtitulo(String subtitulo) {
		this.subtitulo = subtitulo;
	}

	public String getCabecera() {
		return cabecera;
	}

	public void setCabecera(String cabecera) {
		this.cabecera = cabecera;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
