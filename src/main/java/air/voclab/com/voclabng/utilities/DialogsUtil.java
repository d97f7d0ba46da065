/*
 * Builds AlertDialogs and returns them unshown. Button choices are posted as Events on the default
 * EventBus, so screens that subscribe pick them up by key. editWords also stores the edit:
 * straight to the database, or into SyncManager's delayed queue while a sync runs, and it flags a
 * sync as needed either way.
 */
package air.voclab.com.voclabng.utilities;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.database.DatabaseWordListServices;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.web.SyncManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import de.greenrobot.event.EventBus;

/**
 * Dialogs whose answers go out as Events under the key the caller gives.
 */
public class DialogsUtil {

    /**
     * Stack number of a dropped word; it maps to the last entry of the stack spinner.
     */
    private static final int DROPPED_STACK = 99;

    /**
     * OK posts Event(key, the typed text); Cancel only closes the dialog.
     */
    public static AlertDialog editTextDialog(Activity ctx, final String key, String title, String message, String hint) {
        final EditText input = new EditText(ctx);
        input.setHint(hint);
        return new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text goes out exactly as typed, untrimmed and possibly empty.
                        EventBus.getDefault().post(new Event(key, input.getText().toString()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Its only button just closes the dialog; no Event is posted.
     */
    public static AlertDialog helpDialog(Activity ctx, String title, String message, String buttonText) {
        return new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .create();
    }

    /**
     * Posts Event(key, "OK") or Event(key, "CANCEL").
     */
    public static AlertDialog okCancelDialog(Activity ctx, final String key, String title, String message, String okText, String cancelText) {
        return new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new Event(key, "OK"));
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new Event(key, "CANCEL"));
                    }
                })
                .create();
    }

    /**
     * Edits the stack (the last choice is "dropped"), the days until due, the accelerated flag and
     * the sticky flag of one word; saving posts Event("wordEdited", "ok"). While a sync runs the
     * change waits in SyncManager's delayed queue.
     */
    public static AlertDialog editWords(Context ctx, final WordReview item) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_edit_word, null);
        final Spinner stack = (Spinner) view.findViewById(R.id.sp_edit_stack);
        final EditText due = (EditText) view.findViewById(R.id.et_edit_due);
        final CheckBox accel = (CheckBox) view.findViewById(R.id.cb_edit_accel);
        final CheckBox sticky = (CheckBox) view.findViewById(R.id.cb_edit_sticky);

        ArrayAdapter<CharSequence> stacks = ArrayAdapter.createFromResource(ctx, R.array.edit_word_stack_titles, R.layout.spinner_item);
        stacks.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stack.setAdapter(stacks);
        // Spinner positions run from stack 1 upward, and the last position means dropped: stack 3
        // selects position 2, stack 99 the last position, and stack 0 falls back to position 0.
        stack.setSelection(item.stack == DROPPED_STACK ? stacks.getCount() - 1 : Math.max(item.stack - 1, 0));
        // An overdue word shows 0 days, because negative day counts are clamped.
        due.setText(String.valueOf(Math.max(CommonUtil.getDueInDaysInt(item.due_at), 0)));
        // Only the exact string X counts as accelerated; null or any other value leaves the box
        // unchecked.
        accel.setChecked("X".equals(item.word_accel));
        sticky.setChecked(item.sticky);

        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.edit_word)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int position = stack.getSelectedItemPosition();
                        // Reverses the preselection mapping: position 2 saves stack 3, and the
                        // last position saves 99.
                        int newStack = position == stack.getCount() - 1 ? DROPPED_STACK : position + 1;
                        String days = due.getText().toString();
                        // An empty field counts as 0 days, i.e. due now; otherwise the typed day
                        // count is turned into a due date by CommonUtil.
                        long dueDate = CommonUtil.getEpocheInDaysDeltaInt(days.isEmpty() ? 0 : Long.parseLong(days));
                        String newAccel = accel.isChecked() ? "X" : "";

                        // Set before either branch, so the edit is flagged for syncing whichever
                        // way it is stored.
                        SyncManager.sync_required = true;
                        // During a sync the word is not written directly; the change is queued
                        // together with the word's unchanged last_time_correct and
                        // stack1_number_repeated.
                        if (SyncManager.sync_in_progress) {
                            SyncManager.addToDelayedReviewObject(item.getId(), newStack, dueDate, sticky.isChecked(),
                                    item.last_time_correct, item.stack1_number_repeated, newAccel);
                        } else {
                            // The current time in seconds is stored as the edit's timestamp.
                            DatabaseWordListServices.editWord(item.getId(), newStack, dueDate, newAccel, sticky.isChecked(),
                                    CommonUtil.timeInSecFromEpoche());
                        }
                        // Posted after the write or the queueing, so a listener refreshing on
                        // wordEdited reads the new values when the write was direct.
                        EventBus.getDefault().post(new Event("wordEdited", "ok"));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
