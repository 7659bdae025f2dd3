package za.co.rallator.renvivo.model;

/**
 * The days of the week as schedules number them, Sunday 1 to Saturday 7 (java.util.Calendar's
 * numbering), with their short names as the "E" date pattern gives them and their full names.
 */
public enum WeekDay {
    SUNDAY(1, "Sun", "Sunday"),
    MONDAY(2, "Mon", "Monday"),
    TUESDAY(3, "Tue", "Tuesday"),
    WEDNESDAY(4, "Wed", "Wednesday"),
    THURSDAY(5, "Thu", "Thursday"),
    FRIDAY(6, "Fri", "Friday"),
    SATURDAY(7, "Sat", "Saturday");

    private final int dayNumber;
    private final String shortName;
    private final String dayName;

    WeekDay(int dayNumber, String shortName, String dayName) {
        this.dayNumber = dayNumber;
        this.shortName = shortName;
        this.dayName = dayName;
    }

    public int getDayNumber() {
        return dayNumber;
    }

    /**
     * The day with this short name ("Mon"), ignoring case; null for any other text.
     */
    public static WeekDay fromShortName(String shortName) {
        for (WeekDay day : values()) {
            if (day.shortName.equalsIgnoreCase(shortName)) {
                return day;
            }
        }
        return null;
    }

    /**
     * The full name of a day number ("Monday" for 2); "" for a number outside 1-7.
     */
    public static String getDayName(int dayNumber) {
        for (WeekDay day : values()) {
            if (day.dayNumber == dayNumber) {
                return day.dayName;
            }
        }
        return "";
    }
}
