/*
 * Groups a list of festivals under one year and month. Two instances are equal when their year and
 * month match, whatever their festival lists hold, so they can serve as per-month keys in hash
 * sets or maps.
 */
package com.ctrip.ibu.localization.l10n.festival.bean;

import java.util.ArrayList;

public class MonthFestivalsInfo {
    public int year;
    public int month;
    public ArrayList<FestivalInfo> festivals;

    public MonthFestivalsInfo(int year, int month){
        this.year = year;
        this.month = month;
        festivals = new ArrayList<>();
    }

    public void addFestival(FestivalInfo festivalInfo){
        if(festivals != null){
            festivals.add(festivalInfo);
        }
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof MonthFestivalsInfo) &&
                (this.year == ((MonthFestivalsInfo) object).year) &&
                (this.month == ((MonthFestivalsInfo) object).month);
    }

    @Override
    public int hashCode(){
        // Example: year 2020 and month 5 give (629 + 2020) * 37 + 5 = 98018.
        return (629 + this.year) * 37 + this.month;
    }
}
