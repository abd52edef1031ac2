package a2z.Mobile.BaseMultiEvent.Utils;

import a2z.Mobile.BaseMultiEvent.Classes.Booth;
import a2z.Mobile.BaseMultiEvent.Classes.Exhibitor;
import a2z.Mobile.BaseMultiEvent.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Locale;

/**
 * The app's dialogs: plain messages, a custom layout with two buttons, text entry for tweets and
 * notes, help tips and the "Locate Me" exhibitor search of a floor plan.
 */
public class DialogUtils {

    public interface IDialogCallback {
        void onPositive();

        void onNegative();
    }

    public interface TwitterStatusUpdateInterface {
        void onSendStatusUpdate(String textToPost);

        void onCancel();
    }

    public interface NoteSaveInterface {
        void onSaveNote(String note, String title);
    }

    /**
     * A message with an OK button.
     */
    public static void displayDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Builds (does not show) a dialog around the given layout, with a positive and a negative
     * button that report to the callback.
     */
    public static Dialog newCustomDialog(Context context, int layoutResId, String positiveText, String negativeText,
                                         final IDialogCallback callback) {
        View content = LayoutInflater.from(context).inflate(layoutResId, null);
        return new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositive();
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegative();
                    }
                })
                .create();
    }

    /**
     * An edit box pre-filled with initialText; "Tweet" hands the text on, "Cancel" or back reports
     * onCancel.
     */
    public static void twitterStatusUpdateDialog(Context context, String initialText,
                                                 final TwitterStatusUpdateInterface callback) {
        final EditText input = new EditText(context);
        input.setText(initialText);
        input.setSelection(input.getText().length());
        new AlertDialog.Builder(context)
                .setTitle("Tweet")
                .setView(input)
                .setPositiveButton("Tweet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSendStatusUpdate(input.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    /**
     * Edits a note. "Save" hands the text and the title to the callback; "Delete" hands a null
     * note, which the callers store as an empty note. A read-only dialog only shows the note.
     */
    public static void NoteInputDialog(Activity activity, final String title, String savedNote, boolean readOnly,
                                       final NoteSaveInterface callback) {
        final EditText input = new EditText(activity);
        input.setMinLines(4);
        input.setHint("Note");
        if (savedNote != null) {
            input.setText(savedNote);
            input.setSelection(input.getText().length());
        }
        input.setEnabled(!readOnly);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input);
        if (readOnly) {
            builder.setPositiveButton("OK", null);
        } else {
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onSaveNote(input.getText().toString(), title);
                }
            }).setNeutralButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onSaveNote(null, title);
                }
            }).setNegativeButton("Cancel", null);
        }
        builder.show();
    }

    /**
     * Shows the tips kept in the string resource "help_" + helpKey.
     */
    public static void HelpDialog(Activity activity, String title, String helpKey) {
        int id = activity.getResources().getIdentifier("help_" + helpKey, "string", activity.getPackageName());
        String message = id != 0 ? activity.getString(id) : "";
        displayDialog(activity, title, message);
    }

    /**
     * Asks for the name of a nearby exhibitor and marks its booth on the floor plan that opened the
     * dialog: the floor plan (same intent, same "MapID") is opened again with "MapItBoothID".
     */
    public static void displayLocateMeDialog(final Context context, View content, String title, String hint) {
        final EditText input = (EditText) content.findViewById(R.id.locate_me_name);
        input.setHint(hint);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton("Locate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        locateExhibitor((Activity) context, input.getText().toString().trim());
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private static void locateExhibitor(Activity activity, String name) {
        if (name.length() == 0) {
            return;
        }
        String wanted = name.toLowerCase(Locale.US);
        int mapID = activity.getIntent().getIntExtra("MapID", 0);
        for (Booth booth : Booth.getList(mapID)) {
            String exhibitorName = new Exhibitor(booth.BoothID()).ExhibitorName();
            if (exhibitorName != null && exhibitorName.toLowerCase(Locale.US).contains(wanted)) {
                Intent intent = new Intent(activity.getIntent());
                intent.putExtra("MapItBoothID", booth.BoothID());
                activity.startActivity(intent);
                activity.finish();
                return;
            }
        }
        Toast.makeText(activity, "No exhibitor named \"" + name + "\" on this map.", Toast.LENGTH_LONG).show();
    }
}
