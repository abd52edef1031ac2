package a2z.Mobile.BaseMultiEvent.planner;

import a2z.Mobile.BaseMultiEvent.Classes.AppSettings;
import a2z.Mobile.BaseMultiEvent.Classes.Appointment;
import a2z.Mobile.BaseMultiEvent.Classes.AppointmentPost;
import a2z.Mobile.BaseMultiEvent.Classes.CFunctions;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;
import a2z.Mobile.BaseMultiEvent.rest.A2ZExpoService;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The meeting request dialog: shows an appointment draft (recipient, subject, day, start and end,
 * place, message), lets the user change it, and sends it to the expo service
 * (SaveAttendeeAppointment) for the logged-in contact. While nobody is logged in, the meeting is
 * kept on the device, unsynced, and sent after the login. Either way it shows in the planner.
 */
public class MeetingFragment extends DialogFragment {

    private static final String ARG_APPOINTMENT = "appointment";
    private static final String ARG_IS_EDIT = "isEdit";

    private Appointment mAppointment;
    private TextView mDate;
    private TextView mStartTime;
    private TextView mEndTime;

    /**
     * @param isEdit true when the appointment is an existing one being changed, false for a new
     *               request; only the dialog's title differs.
     */
    public static MeetingFragment newInstance(Context context, Appointment appointment, boolean isEdit) {
        MeetingFragment fragment = new MeetingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_APPOINTMENT, new Gson().toJson(appointment));
        args.putBoolean(ARG_IS_EDIT, isEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAppointment = new Gson().fromJson(getArguments().getString(ARG_APPOINTMENT), Appointment.class);
        View view = getActivity().getLayoutInflater().inflate(R.layout.meeting_dialog, null);

        ((TextView) view.findViewById(R.id.meeting_recipient)).setText(mAppointment.getRecipient());
        final EditText title = (EditText) view.findViewById(R.id.meeting_title);
        final EditText location = (EditText) view.findViewById(R.id.meeting_location);
        final EditText message = (EditText) view.findViewById(R.id.meeting_message);
        title.setText(mAppointment.getTitle());
        location.setText(mAppointment.getLocation());
        message.setText(mAppointment.getMessage());

        mDate = (TextView) view.findViewById(R.id.meeting_date);
        mStartTime = (TextView) view.findViewById(R.id.meeting_start_time);
        mEndTime = (TextView) view.findViewById(R.id.meeting_end_time);
        showDates();

        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cal = Calendar.getInstance();
                cal.setTime(mAppointment.getDate());
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        mAppointment.withDate(onDay(mAppointment.getDate(), year, month, day))
                                .withStartTime(onDay(mAppointment.getStartTime(), year, month, day))
                                .withEndTime(onDay(mAppointment.getEndTime(), year, month, day));
                        showDates();
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        mStartTime.setOnClickListener(new TimeClick(true));
        mEndTime.setOnClickListener(new TimeClick(false));

        boolean isEdit = getArguments().getBoolean(ARG_IS_EDIT);
        return new AlertDialog.Builder(getActivity())
                .setTitle(isEdit ? R.string.meeting_edit_title : R.string.meeting_request_title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.meeting_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAppointment.withTitle(title.getText().toString())
                                .withLocation(location.getText().toString())
                                .withMessage(message.getText().toString());
                        save(mAppointment);
                    }
                })
                .create();
    }

    private void showDates() {
        mDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(mAppointment.getDate()));
        mStartTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(mAppointment.getStartTime()));
        mEndTime.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(mAppointment.getEndTime()));
    }

    private static Date onDay(Date time, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        cal.set(year, month, day);
        return cal.getTime();
    }

    /** Picks the start or the end time; a start moved past the end takes the end along. */
    private class TimeClick implements View.OnClickListener {
        private final boolean mIsStart;

        TimeClick(boolean isStart) {
            mIsStart = isStart;
        }

        @Override
        public void onClick(View v) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(mIsStart ? mAppointment.getStartTime() : mAppointment.getEndTime());
            new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker picker, int hour, int minute) {
                    Calendar set = Calendar.getInstance();
                    set.setTime(mAppointment.getDate());
                    set.set(Calendar.HOUR_OF_DAY, hour);
                    set.set(Calendar.MINUTE, minute);
                    if (mIsStart) {
                        long length = mAppointment.getEndTime().getTime() - mAppointment.getStartTime().getTime();
                        mAppointment.withStartTime(set.getTime());
                        if (!mAppointment.getEndTime().after(set.getTime())) {
                            mAppointment.withEndTime(new Date(set.getTimeInMillis() + Math.max(length, 0)));
                        }
                    } else {
                        mAppointment.withEndTime(set.getTime());
                    }
                    showDates();
                }
            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show();
        }
    }

    /** Sends the appointment in the background, or keeps it while nobody is logged in, and tells the user how it went. */
    private void save(final Appointment appointment) {
        final Context context = getActivity();
        if (!CFunctions.isUserLoggedIn(context)) {
            CFunctions.addNetworkNowAppointment(context, appointment);
            Toast.makeText(context, R.string.meeting_kept, Toast.LENGTH_LONG).show();
            return;
        }
        final A2ZExpoService service = A2zApplication.getApp().getRestAdapterSingle().create(A2ZExpoService.class);
        Tasks.executeInBackground(context, new BackgroundWork<Appointment>() {
            @Override
            public Appointment doInBackground() throws Exception {
                return service.saveAttendeeAppointment(
                        CFunctions.getConfig(context, "ServiceSessionID"),
                        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                        Long.parseLong(AppSettings.get().getExternalEventId()),
                        Long.parseLong(CFunctions.getContactId(context)),
                        new AppointmentPost(appointment));
            }
        }, new Completion<Appointment>() {
            @Override
            public void onSuccess(Context context, Appointment result) {
                CFunctions.addNetworkNowAppointment(context, result.withSynced(true));
                Toast.makeText(context, R.string.meeting_sent, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Context context, Exception e) {
                Toast.makeText(context, context.getString(R.string.meeting_not_sent) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
