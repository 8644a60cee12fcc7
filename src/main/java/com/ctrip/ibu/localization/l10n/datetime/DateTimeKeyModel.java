/*
 * Describes a date/time format as a bitmask of the fields it shows plus the string resource id it
 * maps to. The nested Builder sets the bits one at a time, and matches compares two masks for
 * exact equality.
 */
package com.ctrip.ibu.localization.l10n.datetime;

public class DateTimeKeyModel {
    /**
     * Each flag is a distinct power of two, so any set of fields combines into one int without
     * overlap; the ten flags use bits 0 to 9 (values 1 to 512).
     */
    public static int yearFlag = 0x0001;
    public static int monthFlag = 0x0002;
    public static int dayFlag = 0x0004;
    public static int hourFlag = 0x0008;
    public static int minuteFlag = 0x0010;
    public static int secondFlag = 0x0020;
    public static int weekdayFlag = 0x0040;
    public static int monthFullFlag = 0x0080;
    public static int weekdayFullFlag = 0x0100;
    public static int dayFullFlag = 0x0200;

    /**
     * matches ignores resId, so a query model built without withResId is compared on its flags
     * alone.
     */
    public int resId;
    // Bitmask of the flag constants above
    public int flags = 0;

    /**
     * Returns false for null; otherwise it returns true only when every bit agrees, so a model
     * with an extra or a missing flag does not match.
     */
    public boolean matches(DateTimeKeyModel model) {
        if (model == null)
            return false;

        return this.flags == model.flags;
    }

    public static class Builder {
        /**
         * One model per builder: build hands back this same object, so with... calls made after
         * build still change the returned model.
         */
        private DateTimeKeyModel model = new DateTimeKeyModel();

        public DateTimeKeyModel build() {
            return model;
        }

        public Builder withDay() {
            // OR-ing makes each with... call idempotent and independent of call order.
            model.flags |= dayFlag;
            return this;
        }

        public Builder withDayFull() {
            model.flags |= dayFullFlag;
            return this;
        }

        public Builder withMonthFull() {
            model.flags |= monthFullFlag;
            return this;
        }

        public Builder withWeekdayFull() {
            model.flags |= weekdayFullFlag;
            return this;
        }

        public Builder withHour() {
            model.flags |= hourFlag;
            return this;
        }

        public Builder withMinute() {
            model.flags |= minuteFlag;
            return this;
        }

        public Builder withMonth() {
            model.flags |= monthFlag;
            return this;
        }

        public Builder withResId(int resId) {
            model.resId = resId;
            return this;
        }

        public Builder withSecond() {
            model.flags |= secondFlag;
            return this;
        }

        public Builder withWeekday() {
            model.flags |= weekdayFlag;
            return this;
        }

        public Builder withYear() {
            model.flags |= yearFlag;
            return this;
        }
    }
}
