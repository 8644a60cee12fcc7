/*
 * A plain holder with public fields; the parsed Joda-Time date and its text form are kept side by
 * side.
 */
package com.ctrip.ibu.localization.l10n.festival.bean;

import org.joda.time.DateTime;

/**
 * One festival: its date (as parsed and as sent), the locale it was asked for and its description.
 */
public class FestivalInfo {
    public DateTime date;
    public String dateString;
    public String locale;
    public String desc;
}
