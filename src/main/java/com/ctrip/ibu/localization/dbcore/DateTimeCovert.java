/*
 * Lets greenDAO store a Joda DateTime as its epoch milliseconds in a Long column and rebuild it
 * from that number; the zone is not stored.
 */
package com.ctrip.ibu.localization.dbcore;

import org.greenrobot.greendao.converter.PropertyConverter;
import org.joda.time.DateTime;

public class DateTimeCovert implements PropertyConverter<DateTime, Long> {

    @Override
    public DateTime convertToEntityProperty(Long databaseValue) {
        return new DateTime(databaseValue);
    }

    @Override
    public Long convertToDatabaseValue(DateTime entityProperty) {
        return entityProperty.getMillis();
    }
}
