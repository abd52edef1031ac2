/*
 * Turns an Appointment into the save request's body by copying it field by field, so Gson writes
 * the same keys.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

/**
 * The body of SaveAttendeeAppointment: the appointment to store, with the same fields (Gson model).
 */
public class AppointmentPost extends Appointment {

    /**
     * The private constructor keeps callers on the copying one, while Gson can still call it by
     * reflection.
     */
    private AppointmentPost() {
    }

    /**
     * All 19 fields are copied by reference, so the Date objects are shared with the source. A
     * field added to Appointment must also be added here or it drops out of the posted body.
     */
    public AppointmentPost(Appointment appointment) {
        id = appointment.id;
        date = appointment.date;
        startTime = appointment.startTime;
        endTime = appointment.endTime;
        title = appointment.title;
        location = appointment.location;
        senderID = appointment.senderID;
        recipientID = appointment.recipientID;
        sender = appointment.sender;
        recipient = appointment.recipient;
        senderType = appointment.senderType;
        recipientType = appointment.recipientType;
        status = appointment.status;
        hbpAppointment = appointment.hbpAppointment;
        tableType = appointment.tableType;
        notes = appointment.notes;
        message = appointment.message;
        local = appointment.local;
        synced = appointment.synced;
    }
}
