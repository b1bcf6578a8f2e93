/*
 * Event record whose title is kept upper-case and whose start and end dates are converted from
 * yyyy-MM-dd HH:mm:ss to dd/MM/yyyy HH:mm as they are set. The title can also arrive in fragments
 * through appendTitle, which places double quotes so that an opening quote is separated from the
 * word before it by a space.
 */
package com.brivirex.fourturismo.models;

import com.brivirex.fourturismo.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Appointment {

	private String title;
	private String place;
	private String link;
	private String startDate;
	private String endDate;
	private static final String DOUBLE_QUOTE = "\"";
	
	/**
	 * Parses the incoming dates; the second formatter renders them for display and drops the
	 * seconds.
	 */
	private static final SimpleDateFormat rssParserFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat parserFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title.toUpperCase();
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getStartDate() {
		return startDate;
	}

	/**
	 * Text that doesn't match the incoming pattern is stored unchanged rather than rejected.
	 */
	public void setStartDate(String startDate) {
		try {
			Date date = rssParserFormatter.parse(startDate);
			this.startDate = parserFormatter.format(date);
		} catch (ParseException e) {
			this.startDate = startDate;
		}
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Same conversion and fallback as setStartDate.
	 */
	public void setEndDate(String endDate) {
		try {
			Date date = rssParserFormatter.parse(endDate);
			this.endDate = parserFormatter.format(date);
		} catch (ParseException e) {
			this.endDate = endDate;
		}
	}

	public void appendTitle(String textData) {
		if (title == null) {
			title = textData;
		} else {
			// A fragment that is just a quote is placed by parity: if Utils.getOcurrences reports
			// an even count in the title, the quote opens and gets a leading space; otherwise it
			// closes. For example, SAY followed by a quote gives SAY ", then HI, then another
			// quote gives SAY "HI".
			if (textData.equals(DOUBLE_QUOTE)) {
				int numberOfDoubleCuotes = Utils.getOcurrences(title, DOUBLE_QUOTE);
				if (numberOfDoubleCuotes % 2 == 0) 
					title += String.format(" %s", DOUBLE_QUOTE);
				else
					title += DOUBLE_QUOTE;
			} else {
				title += textData;
			}
		}
		title = title.toUpperCase();
	}
}
