/*
 * Feeds a list view with one row per Appointment from a list the caller supplies. Count, items and
 * rows are all read straight from that list, and each row's title, place, start-date and end-date
 * text fields are filled from the matching appointment. Rows handed back for reuse are refilled in
 * place instead of being inflated again.
 */
package com.brivirex.fourturismo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivirex.fourturismo.R;
import com.brivirex.fourturismo.models.Appointment;

import java.util.List;

public class AppointmentListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Held by reference as passed to the constructor, so changes the caller later makes to this
	 * list show up the next time the list view asks for rows.
	 */
	private List<Appointment> appointments;

	/**
	 * Constructor principal
	 * 
	 * @param context
	 *            El contexto de la aplicación
	 * @param appointments
	 *            Datos de eventos a mostrar
	 */
	public AppointmentListAdapter(Context context, List<Appointment> appointments) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.appointments = appointments;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row already holds the four text views, so only a null convertView needs a new
		// inflation; all four fields are overwritten below, so no text from the previous
		// appointment remains.
		if (v == null) {
			v = layoutInflater.inflate(R.layout.appointment_list, null);
		}

		// position is expected to lie in 0..getCount()-1, otherwise List.get throws
		// IndexOutOfBoundsException.
		Appointment appointment = appointments.get(position);

		TextView appointmentTitle = (TextView) v.findViewById(R.id.appointment_title);

		appointmentTitle.setText(appointment.getTitle());

		TextView appointmentDescription = (TextView) v.findViewById(R.id.appointment_place);
		appointmentDescription.setText(appointment.getPlace());

		TextView appointmentStartDate = (TextView) v.findViewById(R.id.appointment_start_date);
		appointmentStartDate.setText(appointment.getStartDate());

		TextView appointmentEndDate = (TextView) v.findViewById(R.id.appointment_end_date);
		appointmentEndDate.setText(appointment.getEndDate());

		return v;
	}

	@Override
	public int getCount() {
		return appointments.size();
	}

	@Override
	public Object getItem(int position) {
		return appointments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

}
