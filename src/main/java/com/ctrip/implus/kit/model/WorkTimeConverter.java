/*
 * Converts a WorkingScheduleInfo, which keeps a list of time-range strings per weekday, into
 * display text and into editable WorkTimeModel rows, and writes edited rows back. Days are tied to
 * positions 0 (Monday) to 6 (Sunday) of WorkTimeModel.WEEK_NAME, so the display name stored in a
 * model is what selects its day. getWorkTimeModels and parseWorkTimeModel are inverses over
 * "start-end" strings: the first splits each of a day's first two entries at "-", and the second
 * joins them again. getWeeksToAdd lists the days that have no entries yet, while formatWorkTime
 * and formatDates build multi-line summaries.
 */
package com.ctrip.implus.kit.model;

import android.text.TextUtils;

import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;

import java.util.ArrayList;
import java.util.List;

public class WorkTimeConverter {

    /**
     * Groups entries of the form "<week>-<range>" under their week name. Week names come from the
     * text before the first "-", in first-seen order. Each week then gets a header "<week> ："
     * followed by every entry containing that name, with the name and one separator character cut
     * off. Example: ["Mon-09:00-12:00", "Mon-13:00-18:00", "Tue-10:00-16:00"] gives "Mon ：
     * 09:00-12:00   13:00-18:00\n\nTue ：   10:00-16:00". Null or empty input gives "".
     */
    public static String formatDates(List<String> dates) {
        if (dates != null && dates.size() != 0) {
            String result = "";
            StringBuilder stringBuilder = new StringBuilder();
            List<String> weekArrays = new ArrayList<>();
            for (String date : dates) {
                // split("-") also splits the time range, but only element 0, the week name, is
                // used here.
                String[] weekSpit = date.split("-");
                if (!weekArrays.contains(weekSpit[0])) {
                    weekArrays.add(weekSpit[0]);
                }
            }
            for (int i = 0;i < weekArrays.size();i++) {
                String weekName = weekArrays.get(i);
                String weekFormat = String.format("%s ：",weekName);
                // Puts a blank line between week groups and none before the first group.
                if (i > 0) {
                    stringBuilder.append("\n\n");
                }
                stringBuilder.append(weekFormat);
                for (String date : dates) {
                    if (date.contains(weekName)) {
                        // Skips the week name plus its "-" separator, so "Mon-09:00-12:00" leaves
                        // "09:00-12:00".
                        String dateStr = date.substring(weekName.length() + 1);
                        String newweekFormat = String.format("   %s", dateStr);
                        stringBuilder.append(newweekFormat);
                    }
                }
            }
            result = stringBuilder.toString();
            return result;
        }
        return "";
    }

    /**
     * Builds one line per day that has entries, Monday to Sunday. Each line joins the day name,
     * the first entry, the second entry if there is one, and the time zone with three spaces;
     * entries past the second are ignored. Example: Monday with ["09:00-12:00", "13:00-18:00"] and
     * zone "GMT+8" gives WEEK_NAME[0] + "   09:00-12:00   13:00-18:00   GMT+8". Returns null for
     * null info and "" when no day has entries.
     */
    public static String formatWorkTime(WorkingScheduleInfo info) {
        if (info == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        if (info.getMon() != null && info.getMon().size() > 0) {
            String mon = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(0), info.getMon().get(0), info.getTimeZone());
            if (info.getMon().size() > 1) {
                mon = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(0), info.getMon().get(0),info.getMon().get(1), info.getTimeZone());
            }
            sb.append(mon);
        }
        // Each day after Monday gets a blank-line prefix whether or not an earlier day was
        // written, so a schedule without Monday begins with "\n\n".
        if (info.getTue() != null && info.getTue().size() > 0) {
            String tue = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(1), info.getTue().get(0), info.getTimeZone());
            if (info.getTue().size() > 1) {
                tue = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(1), info.getTue().get(0),info.getTue().get(1), info.getTimeZone());
            }
            sb.append("\n\n").append(tue);
        }

        if (info.getWed() != null && info.getWed().size() > 0) {
            String wen = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(2), info.getWed().get(0), info.getTimeZone());
            if (info.getWed().size() > 1) {
                wen = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(2), info.getWed().get(0),info.getWed().get(1), info.getTimeZone());
            }
            sb.append("\n\n").append(wen);
        }

        if (info.getThu() != null && info.getThu().size() > 0) {
            String thu = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(3), info.getThu().get(0), info.getTimeZone());
            if (info.getThu().size() > 1) {
                thu = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(3), info.getThu().get(0),info.getThu().get(1), info.getTimeZone());
            }
            sb.append("\n\n").append(thu);
        }
        if (info.getFri() != null && info.getFri().size() > 0) {
            String fri = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(4), info.getFri().get(0), info.getTimeZone());
            if (info.getFri().size() > 1) {
                fri = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(4), info.getFri().get(0),info.getFri().get(1), info.getTimeZone());
            }
            sb.append("\n\n").append(fri);
        }

        if (info.getSat() != null && info.getSat().size() > 0) {
            String fri = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(5), info.getSat().get(0), info.getTimeZone());
            if (info.getSat().size() > 1) {
                fri = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(5), info.getSat().get(0),info.getSat().get(1), info.getTimeZone());
            }
            sb.append("\n\n").append(fri);
        }

        // Sunday is the last day written, and no trailing separator follows it.
        if (info.getSun() != null && info.getSun().size() > 0) {
            String sun = String.format("%s   %s   %s", WorkTimeModel.WEEK_NAME.get(6), info.getSun().get(0), info.getTimeZone());
            if (info.getSun().size() > 1) {
                sun = String.format("%s   %s   %s   %s", WorkTimeModel.WEEK_NAME.get(6), info.getSun().get(0),info.getSun().get(1), info.getTimeZone());
            }
            sb.append("\n\n").append(sun);
        }


        return sb.toString();
    }

    /**
     * Returns the names of the days whose list is null or empty, in Monday-to-Sunday order. For
     * example, a schedule with only Monday and Friday filled returns the other five names. Null
     * info gives an empty list, which looks the same as a fully filled week.
     */
    public static List<String> getWeeksToAdd(WorkingScheduleInfo info) {
        List<String> result = new ArrayList<>();
        if (info == null) {
            return result;
        }
        if (info.getMon() == null || info.getMon().size() == 0) {
            result.add(WorkTimeModel.WEEK_NAME.get(0));
        }

        if (info.getTue() == null || info.getTue().size() == 0) {
            result.add(WorkTimeModel.WEEK_NAME.get(1));
        }

        if (info.getWed() == null || info.getWed().size() == 0) {
            result.add(WorkTimeModel.WEEK_NAME.get(2));
        }

        if (info.getThu() == null || info.getThu().size() == 0) {
            result.add(WorkTimeModel.WEEK_NAME.get(3));
        }

        if (info.getFri() == null || info.getFri().size() == 0) {
            result.add(WorkTimeModel.WEEK_NAME.get(4));
        }

        if (info.getSat() == null || info.getSat().size() == 0) {
            result.add(WorkTimeModel.WEEK_NAME.get(5));
        }

        // Sunday is checked last, which keeps the returned names in WEEK_NAME order.
        if (info.getSun() == null || info.getSun().size() == 0) {
            result.add(WorkTimeModel.WEEK_NAME.get(6));
        }

        return result;
    }

    /**
     * Creates one model per day that has entries, in Monday-to-Sunday order. info must not be
     * null, because it is read without a check. Each of the first two entries is split at "-" into
     * a trimmed start and end: "09:00 - 12:00" gives workTimeA "09:00" and offWorkTimeA "12:00".
     * An entry with no "-" sets only the start, an empty entry leaves both unset, and entries past
     * the second are dropped.
     */
    public static List<WorkTimeModel> getWorkTimeModels(WorkingScheduleInfo info) {
        List<WorkTimeModel> result = new ArrayList<>();

        if (info.getMon() != null && info.getMon().size() > 0) {
            WorkTimeModel model = new WorkTimeModel();
            model.setWeek(WorkTimeModel.WEEK_NAME.get(0));
            String timeA = info.getMon().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                // Only parts 0 and 1 are read, so anything after a second "-" is ignored.
                String[] timeAs = timeA.split("-");
                model.setWorkTimeA(timeAs[0].trim());
                if (timeAs.length > 1) {
                    model.setOffWorkTimeA(timeAs[1].trim());
                }
            }

            // The second entry fills the B slot, which parseWorkTimeModel writes back as the day's
            // second range.
            if (info.getMon().size() > 1) {
                String timeB = info.getMon().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] timeAs = timeB.split("-");
                    model.setWorkTimeB(timeAs[0].trim());
                    if (timeAs.length > 1) {
                        model.setOffWorkTimeB(timeAs[1].trim());
                    }
                }
            }
            result.add(model);
        }

        if (info.getTue() != null && info.getTue().size() > 0) {
            WorkTimeModel model = new WorkTimeModel();
            model.setWeek(WorkTimeModel.WEEK_NAME.get(1));
            String timeA = info.getTue().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] timeAs = timeA.split("-");
                model.setWorkTimeA(timeAs[0].trim());
                if (timeAs.length > 1) {
                    model.setOffWorkTimeA(timeAs[1].trim());
                }
            }

            if (info.getTue().size() > 1) {
                String timeB = info.getTue().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] timeAs = timeB.split("-");
                    model.setWorkTimeB(timeAs[0].trim());
                    if (timeAs.length > 1) {
                        model.setOffWorkTimeB(timeAs[1].trim());
                    }
                }
            }
            result.add(model);
        }

        if (info.getWed() != null && info.getWed().size() > 0) {
            WorkTimeModel model = new WorkTimeModel();
            model.setWeek(WorkTimeModel.WEEK_NAME.get(2));
            String timeA = info.getWed().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] timeAs = timeA.split("-");
                model.setWorkTimeA(timeAs[0].trim());
                if (timeAs.length > 1) {
                    model.setOffWorkTimeA(timeAs[1].trim());
                }
            }

            if (info.getWed().size() > 1) {
                String timeB = info.getWed().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] timeAs = timeB.split("-");
                    model.setWorkTimeB(timeAs[0].trim());
                    if (timeAs.length > 1) {
                        model.setOffWorkTimeB(timeAs[1].trim());
                    }
                }
            }
            result.add(model);
        }

        if (info.getThu() != null && info.getThu().size() > 0) {
            WorkTimeModel model = new WorkTimeModel();
            model.setWeek(WorkTimeModel.WEEK_NAME.get(3));
            String timeA = info.getThu().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] timeAs = timeA.split("-");
                model.setWorkTimeA(timeAs[0].trim());
                if (timeAs.length > 1) {
                    model.setOffWorkTimeA(timeAs[1].trim());
                }
            }

            if (info.getThu().size() > 1) {
                String timeB = info.getThu().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] timeAs = timeB.split("-");
                    model.setWorkTimeB(timeAs[0].trim());
                    if (timeAs.length > 1) {
                        model.setOffWorkTimeB(timeAs[1].trim());
                    }
                }
            }
            result.add(model);
        }

        if (info.getFri() != null && info.getFri().size() > 0) {
            WorkTimeModel model = new WorkTimeModel();
            model.setWeek(WorkTimeModel.WEEK_NAME.get(4));
            String timeA = info.getFri().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] timeAs = timeA.split("-");
                model.setWorkTimeA(timeAs[0].trim());
                if (timeAs.length > 1) {
                    model.setOffWorkTimeA(timeAs[1].trim());
                }
            }

            if (info.getFri().size() > 1) {
                String timeB = info.getFri().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] timeAs = timeB.split("-");
                    model.setWorkTimeB(timeAs[0].trim());
                    if (timeAs.length > 1) {
                        model.setOffWorkTimeB(timeAs[1].trim());
                    }
                }
            }
            result.add(model);
        }

        if (info.getSat() != null && info.getSat().size() > 0) {
            WorkTimeModel model = new WorkTimeModel();
            model.setWeek(WorkTimeModel.WEEK_NAME.get(5));
            String timeA = info.getSat().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] timeAs = timeA.split("-");
                model.setWorkTimeA(timeAs[0].trim());
                if (timeAs.length > 1) {
                    model.setOffWorkTimeA(timeAs[1].trim());
                }
            }

            if (info.getSat().size() > 1) {
                String timeB = info.getSat().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] timeAs = timeB.split("-");
                    model.setWorkTimeB(timeAs[0].trim());
                    if (timeAs.length > 1) {
                        model.setOffWorkTimeB(timeAs[1].trim());
                    }
                }
            }
            result.add(model);
        }

        // Sunday comes last, so the returned list is already in the order compareTo sorts by.
        if (info.getSun() != null && info.getSun().size() > 0) {
            WorkTimeModel model = new WorkTimeModel();
            model.setWeek(WorkTimeModel.WEEK_NAME.get(6));
            String timeA = info.getSun().get(0);
            if (!TextUtils.isEmpty(timeA)) {
                String[] timeAs = timeA.split("-");
                model.setWorkTimeA(timeAs[0].trim());
                if (timeAs.length > 1) {
                    model.setOffWorkTimeA(timeAs[1].trim());
                }
            }

            if (info.getSun().size() > 1) {
                String timeB = info.getSun().get(1);
                if (!TextUtils.isEmpty(timeB)) {
                    String[] timeAs = timeB.split("-");
                    model.setWorkTimeB(timeAs[0].trim());
                    if (timeAs.length > 1) {
                        model.setOffWorkTimeB(timeAs[1].trim());
                    }
                }
            }
            result.add(model);
        }

        return result;
    }

    /**
     * Writes each model back into info as the list for the day its week name matches, replacing
     * that day's list. Days with no model keep their old value. If two models name the same day,
     * the later one wins.
     */
    public static void parseWorkTimeModel(List<WorkTimeModel> models, WorkingScheduleInfo info) {
        if (models == null || info == null) {
            return;
        }
        for (WorkTimeModel model : models) {
            List<String> timesA = null;
            // indexOf returns -1 for a week name that is not in WEEK_NAME; -1 matches no branch,
            // so that model is skipped.
            if (WorkTimeModel.WEEK_NAME.indexOf(model.getWeek()) == 0) {
                timesA = new ArrayList<>();
                // The A range is always written, for example 09:00 and 12:00 give "09:00-12:00".
                // String.format renders a null start or end as the text "null".
                timesA.add(String.format("%s-%s", model.getWorkTimeA(), model.getOffWorkTimeA()));

                // The second range is added only when both B times are set, so a half-filled B
                // slot is dropped.
                if (model.getWorkTimeB() != null && model.getOffWorkTimeB() != null) {
                    timesA.add(String.format("%s-%s", model.getWorkTimeB(), model.getOffWorkTimeB()));
                }
                info.setMon(timesA);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(model.getWeek()) == 1) {
                timesA = new ArrayList<>();
                timesA.add(String.format("%s-%s", model.getWorkTimeA(), model.getOffWorkTimeA()));

                if (model.getWorkTimeB() != null && model.getOffWorkTimeB() != null) {
                    timesA.add(String.format("%s-%s", model.getWorkTimeB(), model.getOffWorkTimeB()));
                }
                info.setTue(timesA);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(model.getWeek()) == 2) {
                timesA = new ArrayList<>();
                timesA.add(String.format("%s-%s", model.getWorkTimeA(), model.getOffWorkTimeA()));

                if (model.getWorkTimeB() != null && model.getOffWorkTimeB() != null) {
                    timesA.add(String.format("%s-%s", model.getWorkTimeB(), model.getOffWorkTimeB()));
                }
                info.setWed(timesA);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(model.getWeek()) == 3) {
                timesA = new ArrayList<>();
                timesA.add(String.format("%s-%s", model.getWorkTimeA(), model.getOffWorkTimeA()));

                if (model.getWorkTimeB() != null && model.getOffWorkTimeB() != null) {
                    timesA.add(String.format("%s-%s", model.getWorkTimeB(), model.getOffWorkTimeB()));
                }
                info.setThu(timesA);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(model.getWeek()) == 4) {
                timesA = new ArrayList<>();
                timesA.add(String.format("%s-%s", model.getWorkTimeA(), model.getOffWorkTimeA()));

                if (model.getWorkTimeB() != null && model.getOffWorkTimeB() != null) {
                    timesA.add(String.format("%s-%s", model.getWorkTimeB(), model.getOffWorkTimeB()));
                }
                info.setFri(timesA);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(model.getWeek()) == 5) {
                timesA = new ArrayList<>();
                timesA.add(String.format("%s-%s", model.getWorkTimeA(), model.getOffWorkTimeA()));

                if (model.getWorkTimeB() != null && model.getOffWorkTimeB() != null) {
                    timesA.add(String.format("%s-%s", model.getWorkTimeB(), model.getOffWorkTimeB()));
                }
                info.setSat(timesA);
            } else if (WorkTimeModel.WEEK_NAME.indexOf(model.getWeek()) == 6) {
                timesA = new ArrayList<>();
                timesA.add(String.format("%s-%s", model.getWorkTimeA(), model.getOffWorkTimeA()));

                if (model.getWorkTimeB() != null && model.getOffWorkTimeB() != null) {
                    timesA.add(String.format("%s-%s", model.getWorkTimeB(), model.getOffWorkTimeB()));
                }
                // Sunday is the last index checked, so any other value leaves info untouched for
                // that model.
                info.setSun(timesA);
            }
        }

    }
}
