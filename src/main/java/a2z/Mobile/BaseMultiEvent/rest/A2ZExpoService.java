/*
 * Declares Retrofit endpoints for reading and saving a contact's appointments for an event, with
 * the session id, device identifier, event id and contact id substituted into each URL path. Every
 * endpoint comes in two forms. The plain form returns its result on the calling thread, so it must
 * not run on Android's main thread. The Async form returns void and hands the result or the error
 * to its Callback.
 */
package a2z.Mobile.BaseMultiEvent.rest;

import a2z.Mobile.BaseMultiEvent.Classes.Appointment;
import a2z.Mobile.BaseMultiEvent.Classes.AppointmentPost;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface A2ZExpoService {

    @GET("/GetAttendeeAppointments/{session_id}/{device_identifier}/{event_id}/{contact_id}")
    List<Appointment> getAttendeeAppointments(@Path("session_id") String sessionId, @Path("device_identifier") String deviceIdentifier, @Path("event_id") long eventId, @Path("contact_id") long contactId);

    @GET("/GetAttendeeAppointments/{session_id}/{device_identifier}/{event_id}/{contact_id}")
    void getAttendeeAppointmentsAsync(@Path("session_id") String sessionId, @Path("device_identifier") String deviceIdentifier, @Path("event_id") long eventId, @Path("contact_id") long contactId, Callback<List<Appointment>> cb);

    /**
     * The AppointmentPost becomes the request body, converted by the RestAdapter's configured
     * converter.
     */
    @POST("/SaveAttendeeAppointment/{session_id}/{device_identifier}/{event_id}/{contact_id}")
    Appointment saveAttendeeAppointment(@Path("session_id") String sessionId, @Path("device_identifier") String deviceIdentifier, @Path("event_id") long eventId, @Path("contact_id") long contactId, @Body AppointmentPost appointmentPost);

    @POST("/SaveAttendeeAppointment/{session_id}/{device_identifier}/{event_id}/{contact_id}")
    void saveAttendeeAppointmentAsync(@Path("session_id") String sessionId, @Path("device_identifier") String deviceIdentifier, @Path("event_id") long eventId, @Path("contact_id") long contactId, @Body AppointmentPost appointmentPost, Callback<Appointment> cb);
}
