/*
 * Lets one listing item travel in a Parcel. Every field is a String, written to the parcel and
 * read back one after another in a fixed order. Because of that order, the Parcel constructor and
 * writeToParcel must list the same fields in the same sequence. The no-argument constructor and
 * the setters build an item field by field, and CREATOR rebuilds it from a parcel through the
 * Parcel constructor.
 */
package com.brivirex.fourturismo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a points listing (or a section shown as a point): contact data, position as text,
 * images, audio name and, for routes, the KML and the route block. Unset fields stay null.
 */
public class DataBasePoint implements Parcelable {
	/**
	 * There are twenty-one text fields, and the parcel carries them all in the order they are
	 * declared here.
	 */
	private String nombre;
	private String descripcion;
	private String imagen;
	private String imagenPequenya;
	private String direccion;
	private String telefono;
	private String email;
	private String fax;
	private String web;
	private String poblacion;
	private String movil;
	private String latitud;
	private String longitud;
	private String resumen;
	private String wikiloc;
	private String kml;
	private String audioName;
	private String distancia;
	private String tiempo;
	private String dificultad;
	private String topografia;

	/**
	 * Starts with every field null; setters fill in only what the source gives.
	 */
	public DataBasePoint() {
	}

	/**
	 * Must read in the order writeToParcel writes.
	 */
	public DataBasePoint(Parcel parcelIn) {
		// Parcel strings carry no field names, so each read takes the next string in the stream.
		// Swapping the direccion and telefono reads, for example, would put each value into the
		// other field without any error.
		nombre = parcelIn.readString();
		descripcion = parcelIn.readString();
		imagen = parcelIn.readString();
		imagenPequenya = parcelIn.readString();
		direccion = parcelIn.readString();
		telefono = parcelIn.readString();
		email = parcelIn.readString();
		fax = parcelIn.readString();
		web = parcelIn.readString();
		poblacion = parcelIn.readString();
		movil = parcelIn.readString();
		latitud = parcelIn.readString();
		longitud = parcelIn.readString();
		resumen = parcelIn.readString();
		wikiloc = parcelIn.readString();
		kml = parcelIn.readString();
		audioName = parcelIn.readString();
		distancia = parcelIn.readString();
		tiempo = parcelIn.readString();
		dificultad = parcelIn.readString();
		// To add a field, add one read here and one write at the same place in writeToParcel; if
		// either is missing, every later field shifts by one.
		topografia = parcelIn.readString();
	}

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

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getImagenPequenya() {
		return imagenPequenya;
	}

	public void setImagenPequenya(String imagenPequenya) {
		this.imagenPequenya = imagenPequenya;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public void setPoblacion(String poblacion) {
		this.poblacion = poblacion;
	}

	public String getMovil() {
		return movil;
	}

	public void setMovil(String movil) {
		this.movil = movil;
	}

	/**
	 * Latitude and longitude stay as the text given; nothing here checks that they parse as
	 * numbers.
	 */
	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public void setResumen(String resumen) {
		this.resumen = resumen;
	}

	public void setWikiloc(String wikiloc) {
		this.wikiloc = wikiloc;
	}

	public String getKml() {
		return kml;
	}

	public void setKml(String kml) {
		this.kml = kml;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public String getDistancia() {
		return distancia;
	}

	public void setDistancia(String distancia) {
		this.distancia = distancia;
	}

	public String getTiempo() {
		return tiempo;
	}

	public void setTiempo(String tiempo) {
		this.tiempo = tiempo;
	}

	public String getDificultad() {
		return dificultad;
	}

	public void setDificultad(String dificultad) {
		this.dificultad = dificultad;
	}

	public String getTopografia() {
		return topografia;
	}

	public void setTopografia(String topografia) {
		this.topografia = topografia;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	/**
	 * Field order here is the parcel format; keep it in step with the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null and readString gives null back for it, so unset fields survive
		// the round trip as null.
		dest.writeString(nombre);
		dest.writeString(descripcion);
		dest.writeString(imagen);
		dest.writeString(imagenPequenya);
		dest.writeString(direccion);
		dest.writeString(telefono);
		dest.writeString(email);
		dest.writeString(fax);
		dest.writeString(web);
		dest.writeString(poblacion);
		dest.writeString(movil);
		dest.writeString(latitud);
		dest.writeString(longitud);
		dest.writeString(resumen);
		dest.writeString(wikiloc);
		dest.writeString(kml);
		dest.writeString(audioName);
		dest.writeString(distancia);
		dest.writeString(tiempo);
		dest.writeString(dificultad);
		dest.writeString(topografia);
	}

	/**
	 * The Parcel machinery looks up this static CREATOR to rebuild objects of this class; it hands
	 * the parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<DataBasePoint> CREATOR = new Parcelable.Creator<DataBasePoint>() {
		@Override
		public DataBasePoint createFromParcel(Parcel in) {
			return new DataBasePoint(in);
		}

		@Override
		public DataBasePoint[] newArray(int size) {
			// Gives an array of size null slots.
			return new DataBasePoint[size];
		}
	};
}
