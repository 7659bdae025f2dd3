package za.co.rallator.renvivo.constants;

/**
 * The status text stored in a schedule's row: only active schedules are run.
 */
public enum ScheduleStatus {
    ACTIVE("Active"),
    PAUSED("Paused");

    private final String value;

    ScheduleStatus(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
