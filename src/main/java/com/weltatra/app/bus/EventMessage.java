/*
 * Carries an operation's outcome over the bus: its type, a success flag and an error message,
 * fixed at construction, plus a settable remaining time.
 */
package com.weltatra.app.bus;

public class EventMessage {

    private final EventType type;
    private final boolean success;
    private final String errorMessage;

    /**
     * Stays -1 unless setTimeLeft is called.
     */
    private long timeLeft = -1L;

    public EventMessage(EventType type, boolean success, String errorMessage) {
        this.type = type;
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public EventType getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }
}
