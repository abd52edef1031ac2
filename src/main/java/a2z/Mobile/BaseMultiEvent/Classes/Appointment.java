/*
 * A Gson model of one appointment, where each field maps to the JSON key named in its
 * SerializedName. Renaming a Java field therefore leaves the wire form alone, but changing a key
 * changes it. The fields are package-private so that AppointmentPost can copy them. Each
 * with-method sets one field and returns this, so calls chain, and only seven getters exist.
 */
package a2z.Mobile.BaseMultiEvent.Classes;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A meeting between an attendee and an exhibitor or another attendee, as the expo service's
 * GetAttendeeAppointments and SaveAttendeeAppointment exchange it (Gson model). Local and Synced
 * tell whether it was made on this device and whether the service has it.
 */
public class Appointment {

    @SerializedName("ID") long id;
    /**
     * Date, StartTime and EndTime are java.util.Date, so their JSON form depends on how the Gson
     * instance that reads or writes them is set up.
     */
    @SerializedName("Date") Date date;
    @SerializedName("StartTime") Date startTime;
    @SerializedName("EndTime") Date endTime;
    @SerializedName("Title") String title;
    @SerializedName("Location") String location;
    @SerializedName("SenderID") long senderID;
    @SerializedName("RecipientID") long recipientID;
    @SerializedName("Sender") String sender;
    @SerializedName("Recipient") String recipient;
    @SerializedName("SenderType") String senderType;
    @SerializedName("RecipientType") String recipientType;
    @SerializedName("Status") int status;
    @SerializedName("HBPAppointment") long hbpAppointment;
    @SerializedName("TableType") String tableType;
    @SerializedName("Notes") String notes;
    @SerializedName("Message") String message;
    /**
     * Local and Synced are false in an object built in code, and they stay false when Gson reads a
     * JSON object that lacks these keys.
     */
    @SerializedName("Local") boolean local;
    @SerializedName("Synced") boolean synced;

    /**
     * Calls chain on one object, for example new Appointment().withTitle("Demo").withLocal(true)
     * returns that same appointment with both fields set.
     */
    public Appointment withID(long id) { this.id = id; return this; }
    public Appointment withDate(Date date) { this.date = date; return this; }
    public Appointment withStartTime(Date startTime) { this.startTime = startTime; return this; }
    public Appointment withEndTime(Date endTime) { this.endTime = endTime; return this; }
    public Appointment withTitle(String title) { this.title = title; return this; }
    public Appointment withLocation(String location) { this.location = location; return this; }
    public Appointment withSenderID(long senderID) { this.senderID = senderID; return this; }
    public Appointment withRecipientID(long recipientID) { this.recipientID = recipientID; return this; }
    public Appointment withSender(String sender) { this.sender = sender; return this; }
    public Appointment withRecipient(String recipient) { this.recipient = recipient; return this; }
    public Appointment withSenderType(String senderType) { this.senderType = senderType; return this; }
    public Appointment withRecipientType(String recipientType) { this.recipientType = recipientType; return this; }
    public Appointment withStatus(int status) { this.status = status; return this; }
    public Appointment withHBPAppointment(long hbpAppointment) { this.hbpAppointment = hbpAppointment; return this; }
    public Appointment withTableType(String tableType) { this.tableType = tableType; return this; }
    public Appointment withNotes(String notes) { this.notes = notes; return this; }
    public Appointment withMessage(String message) { this.message = message; return this; }
    public Appointment withLocal(boolean local) { this.local = local; return this; }
    public Appointment withSynced(boolean synced) { this.synced = synced; return this; }

    /**
     * The ids, sender, types, status, notes and flags have no getter, so code outside this package
     * reaches them only through Gson's JSON tree.
     */
    public Date getDate() { return date; }
    public Date getStartTime() { return startTime; }
    public Date getEndTime() { return endTime; }
    public String getTitle() { return title; }
    public String getLocation() { return location; }
    public String getRecipient() { return recipient; }
    public String getMessage() { return message; }
}
