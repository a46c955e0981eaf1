/*
 * Holds one scheduled time entry: a name, an hour and minute, a state flag, an active flag and a
 * per-day array, all replaceable through setters.
 */
package zaltelor.glaa91.com.post.model;

public class TimeSlot {
    private int hour, minute;
    /**
     * Stored by reference, not copied; TimeSlotDialog fills it with seven entries ordered Monday
     * to Sunday.
     */
    private Boolean[] days;
    private String name;
    private Boolean state;
    private Boolean active = false;
    /**
     * The active argument overwrites the false default, so a null passed here makes isActive
     * return null.
     */
    public TimeSlot(String name, int hour, int minute, Boolean state, Boolean active, Boolean[] days){
        this.name = name;
        this.hour = hour;
        this.minute = minute;
        this.state=state;
        this.active = active;
        this.days = days;
    }
    public Boolean[] getDays() {
        return days;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getName() {
        return name;
    }

    public Boolean getState() {
        return state;
    }

    public Boolean isActive() {
        return active;
    }

    public void setDays(Boolean[] days) {
        this.days = days;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(Boolean state) {
        this.state = state;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
