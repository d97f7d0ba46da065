/*
 * Runs one flashcard review session: it loads a list of WordReview items on a background thread,
 * shows each card's front and back, records the user's rating and moves through the list with
 * buttons and swipes. onCreateView injects the views and starts receiveData on a worker thread,
 * which messages initHandler so init draws the first card and launchReview starts a once-a-second
 * timer. In normal mode the four rating buttons call updateCard, which works out the next stack
 * and due date, writes the review to the database or to SyncManager's delayed queue, and logs it;
 * in cram mode only the cram button shows, and only the sticky flag and a log entry are written.
 * review_position, front_side and position_forward are shared state that every display method
 * reads, so the position must change before the texts are redrawn. EventBus events from elsewhere
 * in the app toggle settings and trigger navigation while the fragment is started.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.Constant;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.AddReviewsMenuActivity;
import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.activities.MultipleChoiceActivity;
import air.voclab.com.voclabng.database.DatabaseReviewServices;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.AutoResizeTextView;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.DueCalculations;
import air.voclab.com.voclabng.utilities.LanguageUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.utilities.ShowcaseUtil;
import air.voclab.com.voclabng.web.SyncManager;
import air.voclab.com.voclabng.web.WebManager;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.activeandroid.util.SQLiteUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import de.greenrobot.event.EventBus;

import in.championswimmer.sfg.lib.SimpleFingerGestures;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class ReviewFragment extends Fragment {

    private static final String TAG = ReviewFragment.class.getPackage() + "." + ReviewFragment.class.getName();

    @InjectView(R.id.word_text)
    AutoResizeTextView word_text;

    @InjectView(R.id.example_text)
    AutoResizeTextView example_text;

    @InjectView(R.id.answer_group)
    LinearLayout answGroup;

    @InjectView(R.id.form_text)
    TextView form_text;

    @InjectView(R.id.button_sticky)
    ToggleButton stickyTBtn;

    @InjectView(R.id.counter_text)
    TextView counter_text;

    @InjectView(R.id.timer_text)
    TextView timer_text;

    @InjectView(R.id.button_turn_card)
    Button trnBtn;

    @InjectView(R.id.button_cram_forward)
    Button cramBtn;

    @InjectView(R.id.button_green)
    LinearLayout greenBtn;

    @InjectView(R.id.button_green_header)
    TextView greenBtnHeader;

    @InjectView(R.id.button_green_days)
    TextView greenBtnDays;

    @InjectView(R.id.button_orange)
    LinearLayout orangeBtn;

    @InjectView(R.id.button_orange_header)
    TextView orangeBtnHeader;

    @InjectView(R.id.button_orange_days)
    TextView orangeBtnDays;

    @InjectView(R.id.button_red)
    LinearLayout redBtn;

    @InjectView(R.id.button_red_header)
    TextView redBtnHeader;

    @InjectView(R.id.button_red_days)
    TextView redBtnDays;

    @InjectView(R.id.button_black)
    LinearLayout blackBtn;

    @InjectView(R.id.button_black_header)
    TextView blackBtnHeader;

    @InjectView(R.id.button_black_days)
    TextView blackBtnDays;

    @InjectView(R.id.tv_category)
    TextView categoryLabel;

    @InjectView(R.id.bt_play)
    ImageView buttonPlay;

    @InjectView(R.id.bt_phonetics)
    ImageView buttonPhonetics;

    @InjectView(R.id.tv_iso)
    TextView textIso;

    /**
     * Cards of the session in display order, set by receiveData on the worker thread and read by
     * every display method through review_position.
     */
    private ArrayList<WordReview> words;
    private View rootView;
    /**
     * Index into words of the card on screen. It is volatile because the autoplay TimerTask reads
     * it from a timer thread to check that the card is still shown; changePosition keeps it
     * between 0 and words.size() - 1.
     */
    private volatile int review_position = 0;
    private int n = 0;
    /**
     * Time in ms at which setCardTexts last drew a front; updateCard subtracts it from the current
     * time to log how long the answer took.
     */
    private long msAnswerStartStamp = 0;

    /**
     * Main-thread handler that drives the session timer. endTimedReview sets it to null, and every
     * reschedule and restart checks for that null, so the timer then stays stopped.
     */
    private Handler mHandler = new Handler();
    /**
     * Seconds elapsed in the session, one per timer tick; launchReview resets it to 0.
     */
    private int nCounter = 0;
    /**
     * Last allowed second count for a timed review, set by receiveData to time_limit - 1; a value
     * of 0 or less means the timer never ends the session.
     */
    private int timeCap = 0;
    /**
     * True for the cram sources (all, sticky, stack, category). It hides the rating buttons, skips
     * the showcase hints and makes updateCard save only the sticky flag and a log.
     */
    private boolean cram_mode = false;
    /**
     * Which face the card shows; card_view_inner reads it to decide whether a tap turns the card
     * over or back.
     */
    private boolean front_side = true;
    /**
     * Direction of the last position change; setTexts picks the fly-off and fly-in directions from
     * it.
     */
    private boolean position_forward = true;

    /**
     * Session start in seconds, set by launchReview and attached to every review log entry. A
     * nonzero value also tells onStart that a timer should be running.
     */
    private long reviewLogTimeStamp;

    /**
     * Inner card layout whose background shows the rating colour. It is assigned only in the front
     * case of setTexts, so before the first card change it is null and setBGCard's catch skips the
     * colour.
     */
    private LinearLayout crViewLayout;

    @OnClick(R.id.bt_play)
    void playMP3Now() {

        CommonUtil.playAudio(getActivity(), words.get(review_position).key, words.get(review_position).origin, null);
    }

    @OnClick(R.id.card_view_inner)
    void card_view_inner() {
        // without turn button

        if (front_side)
            turnNow();
        else
            turnBack();
    }

    @OnClick(R.id.bt_phonetics)
    void togglePhonetics() {
        // Flips the stored phonetics preference and rewrites the word and example with the
        // target-language text in the new form, whichever side of the card is showing; the
        // example's visibility is left as it is.
        if (SharedPrefUtil.getInstance().getPhonetics()) {
            SharedPrefUtil.getInstance().savePhonetics(false);
            word_text.setText(words.get(review_position).text_target_trimmed());
            example_text.setText(words.get(review_position).text_target_example);
        } else {
            SharedPrefUtil.getInstance().savePhonetics(true);
            word_text.setText(words.get(review_position).text_target_phonetic);
            example_text.setText(words.get(review_position).text_target_phonetic_example);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means onEvent receives events only while
        // the fragment is started.
        EventBus.getDefault().register(this);
        // A session under way gets its timer back, unless endTimedReview has ended it.
        if (reviewLogTimeStamp != 0 && mHandler != null) {
            mHandler.postDelayed(hMyTimeTask, 1000);
        }
    }

    /**
     * The queued tick is removed, so the timer stands still until onStart posts it again.
     */
    @Override
    public void onStop() {

        if (mHandler != null) {
            mHandler.removeCallbacks(hMyTimeTask);

        }
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Called from the timer tick once the cap is passed. It schedules an auto sync, shows a
     * non-cancellable dialog whose OK opens MainActivity, and then stops the timer for good. An
     * exception from building or showing the dialog, for example once the activity is gone, is
     * swallowed, and the two timer lines after show are then skipped.
     */
    private void endTimedReview() {

        SyncManager.initAutoSync(getActivity());
        try {
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setCancelable(false)
                    .setMessage(getResources().getString(R.string.time_up))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(
                                            getActivity(),
                                            air.voclab.com.voclabng.activities.MainActivity.class);
                                    startActivity(intent);
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();

            // Nulling mHandler is what ends the tick chain, since hMyTimeTask checks it before
            // reposting, and it also keeps onStart from restarting the timer.
            mHandler.removeCallbacks(hMyTimeTask);
            mHandler = null;

        } catch (Exception e) {
        }

    }

    /**
     * One timer tick, run on the main thread every second. It counts a second, formats the total
     * as minutes and two-digit seconds (nCounter 75 gives 1:15), ends a timed session once the cap
     * is passed, and posts itself again.
     */
    private Runnable hMyTimeTask = new Runnable() {
        @Override
        public void run() {

            nCounter++;

            final int minutes = nCounter / 60;
            final int seconds = nCounter % 60;

            String timeText = String.format("%d:%02d", minutes, seconds);

            if (timeCap > 0) {
                Log.v(TAG, "in time cap " + nCounter);
                // The check fires on the tick one past the cap: with time_limit 60, timeCap is 59
                // and the session ends when nCounter reaches 60.
                if (nCounter > timeCap) {

                    endTimedReview();
                }
            }
            // The text is still written on the ending tick, so the final time shows behind the
            // dialog.
            timer_text.setText(timeText);

            // Only reschedules while the handler exists, so endTimedReview ends the loop.
            if (mHandler != null)
                mHandler.postDelayed(hMyTimeTask, 1000);
        }
    };


    /**
     * Plays a 500 ms zoom-out to the left on the card. Only when it ends does it clear the
     * animation, reset the background to the neutral fly-off colour and draw the new card's texts,
     * so the texts change while the card is off screen. Exceptions in that handler, such as
     * getActivity returning null after detach, are ignored.
     */
    private void cardViewZoomOutLeftAnim() {

        YoYo.with(Techniques.ZoomOutLeft)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {

                            getActivity().findViewById(R.id.card_view).clearAnimation();
                            crViewLayout.setBackgroundColor(getResources().getColor(R.color.white_flyoff));
                            setCardTexts();
                        } catch (Exception e) {
                        }
                    }
                })
                .duration(500)
                .playOn(getActivity().findViewById(R.id.card_view));
    }

    /**
     * Mirrors cardViewZoomOutLeftAnim with the card leaving to the right; setTexts uses it when
     * moving forward.
     */
    private void cardViewZoomOutRightAnim() {

        Log.v(TAG, "card anim start");
        YoYo.with(Techniques.ZoomOutRight)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            getActivity().findViewById(R.id.card_view).clearAnimation();
                            crViewLayout.setBackgroundColor(getResources().getColor(R.color.white_flyoff));
                            setCardTexts();
                        } catch (Exception e) {
                        }
                    }
                })
                .duration(500)
                .playOn(getActivity().findViewById(R.id.card_view));
    }

    /**
     * Draws the front of the card at review_position. A from_target card shows the target text,
     * phonetic or plain according to the preference, along with the play button; any other card
     * shows its native text without audio. It then fills the category, counter and form labels,
     * restarts the answer clock, schedules autoplay and posts the word's accel state over
     * EventBus.
     */
    private void setCardTexts() {

        // The card is coloured by the word's last result in this session. deleteResults clears
        // those results at load, so a card not yet rated gets the colour for an empty result.
        setBGCard();

        Log.d(TAG, "example text:  " + words.get(review_position).text_target_example);

        if (words.get(review_position).from_target) {

            // Without Constant.hasPhonetics, the phonetics button's visibility is never changed
            // here.
            if (Constant.hasPhonetics)
                buttonPhonetics.setVisibility(View.VISIBLE);

            textIso.setText("kor");

            if (SharedPrefUtil.getInstance().getPhonetics()) {
                word_text.setText(words.get(review_position).text_target_phonetic);
                example_text.setText(words.get(review_position).text_target_phonetic_example);

                // The example line shows only when the chosen example text is non-empty and the
                // examples preference is on; each branch applies the same rule to its own text.
                if (!words.get(review_position).text_target_phonetic_example.isEmpty() && SharedPrefUtil.getInstance().getExamples()) {
                    example_text.setVisibility(View.VISIBLE);
                } else {
                    example_text.setVisibility(View.GONE);
                }
            } else {
                word_text.setText(words.get(review_position).text_target_trimmed());
                example_text.setText(words.get(review_position).text_target_example);

                if (!words.get(review_position).text_target_example.isEmpty() && SharedPrefUtil.getInstance().getExamples()) {
                    example_text.setVisibility(View.VISIBLE);
                } else {
                    example_text.setVisibility(View.GONE);
                }
            }

            buttonPlay.setVisibility(View.VISIBLE);

        } else { // if from_native

            if (Constant.hasPhonetics)
                buttonPhonetics.setVisibility(View.INVISIBLE);

            textIso.setText(Application.NATIVE_ISO);

            word_text.setText(words.get(review_position).text_native);
            example_text.setText(words.get(review_position).text_native_example);

            if (!words.get(review_position).text_native_example.isEmpty() && SharedPrefUtil.getInstance().getExamples()) {
                example_text.setVisibility(View.VISIBLE);
            } else {
                example_text.setVisibility(View.GONE);
            }

            buttonPlay.setVisibility(View.INVISIBLE);

            YoYo.with(Techniques.FadeInLeft)
                    .duration(600)
                    .playOn(getActivity().findViewById(R.id.tv_category));
            categoryLabel.setVisibility(View.VISIBLE);
        }


        String catLabel = "";
        try {
            // If the category lookup throws, catLabel stays empty, and the form_text fade-in and
            // visibility are skipped as well, since they sit inside the same try.
            catLabel = DatabaseReviewServices.getCategory(words.get(review_position).category_id).name;


            YoYo.with(Techniques.FadeInLeft)
                    .duration(600)
                    .playOn(getActivity().findViewById(R.id.form_text));
            form_text.setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }
        categoryLabel.setText(catLabel);
        // The answer clock starts when the front is drawn, so time spent looking at the back also
        // counts toward the logged answer time.
        msAnswerStartStamp = CommonUtil.timeInMilliSecFromEpoche();

        // The counter is one-based: review_position 0 in a list of 20 words shows 1/20.
        counter_text.setText((review_position + 1) + "/" + words.size());
        form_text.setText(LanguageUtil.getWordFormString(getActivity(), words.get(review_position).form));

        if (words.get(review_position).from_target) {
            // Autoplay waits 900 ms, which falls after the 500 ms fly-off plus the zoom-in start. It
            // plays only if the card is still shown then, and any failure is ignored.
            final int position = review_position;
            // Each from_target card gets its own Timer thread, which cancels itself during its
            // single run.
            final Timer autoplay = new Timer();
            autoplay.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            autoplay.cancel();
                            // play mp3
                            try {
                                if (SharedPrefUtil.getInstance().getAutoAudio() && position == review_position) {
                                    CommonUtil.playAudio(getActivity(), words.get(position).key, words.get(position).origin, null);
                                }
                            } catch (Exception e) {

                            }
                        }
                    },
                    900
            );
        }

        // A word_accel of "X" posts accFromDB ON and any other non-null value posts OFF; null
        // posts nothing and leaves the previous state as it was.
        String wrdAcc = words.get(review_position).word_accel;
        if (wrdAcc != null) {
            if (words.get(review_position).word_accel.equals("X")) {
                EventBus.getDefault().post(new Event("accFromDB", "ON"));
            } else {
                EventBus.getDefault().post(new Event("accFromDB", "OFF"));
            }
        }

        example_text.setEnableSizeCache(false);
        word_text.setEnableSizeCache(false);
    }

    /**
     * Fills the labels of the four rating buttons. Each of the first three shows how many days
     * that rating would push the current word out, computed by DueCalculations for the rating key.
     * DecimalFormat "###.##" keeps at most two decimals, so 3.456 shows as 3.46 and 2.0 shows as
     * 2.
     */
    private void updateDayLabel() {

        DecimalFormat df = new DecimalFormat("###.##");

        double easyDays = DueCalculations.dueInDaysFromNow(getActivity(), "easy", words.get(review_position));
        greenBtnHeader.setText((getResources().getString(R.string.review_easy)));
        greenBtnDays.setText((getResources().getString(R.string.review_in) + " " + df.format(easyDays) + " " + getResources().getString(R.string.review_days)));

        double sosoDays = DueCalculations.dueInDaysFromNow(getActivity(), "soso", words.get(review_position));
        orangeBtnHeader.setText((getResources().getString(R.string.review_soso)));
        orangeBtnDays.setText((getResources().getString(R.string.review_in) + " " + df.format(sosoDays) + " " + getResources().getString(R.string.review_days)));

        double hardDays = DueCalculations.dueInDaysFromNow(getActivity(), "hard", words.get(review_position));
        redBtnHeader.setText((getResources().getString(R.string.review_hard)));

        // A hard interval under one day bypasses the formatter and is printed with the double's
        // full string form rather than rounded to two decimals.
        if (hardDays < 1) {
            redBtnDays.setText((getResources().getString(R.string.review_in) + " " + hardDays + " " + getResources().getString(R.string.review_days)));
        } else {
            redBtnDays.setText((getResources().getString(R.string.review_in) + " " + df.format(hardDays) + " " + getResources().getString(R.string.review_days)));
        }
    }

    /**
     * Shows one side of the current card. "front" runs the fly-off and fly-in and then redraws the
     * texts after the animation. "back" reveals the answer, the due-day labels and, outside cram
     * mode, a one-time showcase hint. Both sides end by syncing the sticky toggle to the word.
     */
    private void setTexts(String side, int bgColor) {

        switch (side) {

            case "front":
                front_side = true;

                if (review_position > -1) {
                    // The inner layout is looked up on each front call and cached in crViewLayout
                    // for setBGCard and the animation end handlers. bgColor, the colour of the
                    // rating just given or of the card being left, shows during the fly-off.
                    crViewLayout = (LinearLayout) getActivity().findViewById(R.id.card_view_inner);
                    crViewLayout.setBackgroundColor(bgColor);

                    // A forward move flies the old card out to the right and, after a 500 ms delay
                    // that matches the zoom-out length, flies the new one in from the left; a
                    // backward move mirrors this.
                    if (position_forward) {
                        cardViewZoomOutRightAnim();
                        YoYo.with(Techniques.ZoomInLeft)
                                .duration(500)
                                .delay(500)
                                .playOn(getActivity().findViewById(R.id.card_view));
                    } else {
                        cardViewZoomOutLeftAnim();
                        YoYo.with(Techniques.ZoomInRight)
                                .duration(500)
                                .delay(500)
                                .playOn(getActivity().findViewById(R.id.card_view));
                    }

                }

                break;

            case "back":

                front_side = false;
                YoYo.with(Techniques.FadeIn)
                        .duration(200)
                        .playOn(getActivity().findViewById(R.id.card_view));

                updateDayLabel();
                blackBtnHeader.setText((getResources().getString(R.string.review_drop)));
                blackBtnDays.setText((getResources().getString(R.string.review_drop_descr)));

                // The back swaps sides. A from_target card now shows its native text without
                // audio, while a native-first card shows the target text and the play button, and
                // with auto audio on it plays the audio at once.
                if (words.get(review_position).from_target) {

                    if (Constant.hasPhonetics)
                        buttonPhonetics.setVisibility(View.INVISIBLE);

                    word_text.setText(words.get(review_position).text_native);
                    example_text.setText(words.get(review_position).text_native_example);
                    textIso.setText(Application.NATIVE_ISO);
                    buttonPlay.setVisibility(View.INVISIBLE);

                    YoYo.with(Techniques.FadeInLeft)
                            .duration(600)
                            .playOn(getActivity().findViewById(R.id.tv_category));
                    categoryLabel.setVisibility(View.VISIBLE);

                } else {

                    if (Constant.hasPhonetics) {
                        buttonPhonetics.setVisibility(View.VISIBLE);
                    }

                    if (SharedPrefUtil.getInstance().getPhonetics()) {
                        word_text.setText(words.get(review_position).text_target_phonetic);
                        example_text.setText(words.get(review_position).text_target_phonetic_example);
                    } else {
                        word_text.setText(words.get(review_position).text_target_trimmed());
                        example_text.setText(words.get(review_position).text_target_example);
                    }

                    textIso.setText("kor");
                    buttonPlay.setVisibility(View.VISIBLE);

                    if (SharedPrefUtil.getInstance().getAutoAudio()) {
                        CommonUtil.playAudio(getActivity(), words.get(review_position).key, words.get(review_position).origin, null);
                    }

                }

                // The day labels fade in over 10 seconds each, so the predicted intervals appear
                // gradually after the card turns.
                YoYo.with(Techniques.FadeIn)
                        .duration(10000)
                        .playOn(getActivity().findViewById(R.id.button_red_days));
                YoYo.with(Techniques.FadeIn)
                        .duration(10000)
                        .playOn(getActivity().findViewById(R.id.button_green_days));
                YoYo.with(Techniques.FadeIn)
                        .duration(10000)
                        .playOn(getActivity().findViewById(R.id.button_orange_days));
                YoYo.with(Techniques.FadeIn)
                        .duration(10000)
                        .playOn(getActivity().findViewById(R.id.button_black_days));


                // The key showCaseFeedback matches the ShowCase event value that onEvent answers
                // by showing the feedback hint over the answer group.
                if (!cram_mode) {
                    ShowcaseUtil.show(getActivity(),
                            R.id.card_view,
                            R.string.showcase_review_compare_title,
                            R.string.showcase_review_compare_descr,
                            R.style.ShowcaseThemeNext,
                            "showCaseFeedback",
                            0,
                            -100,
                            60,
                            1.1f);
                }
                break;
        }

        // sticky button
        stickyTBtn.setChecked(words.get(review_position).sticky);
    }

    /**
     * Records the rating of the current card and moves on. newStack is the stack to store,
     * resultButton is the rating key passed to DueCalculations, resultABC is the result letter
     * stored and logged, and bgColor is the colour shown while the card flies off. With resultABC
     * N (drop) the word keeps its current due date; otherwise the due date is computed from now
     * for the rating.
     */
    private void updateCard(int newStack, String resultButton, String resultABC, int bgColor) {

        long newDueDateEpoche;

        if (resultABC.equals("N"))
            newDueDateEpoche = words.get(review_position).due_at;
        else
            newDueDateEpoche = DueCalculations.dueInDaysFromNowInEpoche(getActivity(), resultButton, words.get(review_position));

        Log.d(TAG, "newDueDateEpoche:  " + newDueDateEpoche);
        Log.d(TAG, "time to answer:  " + (CommonUtil.timeInMilliSecFromEpoche() - msAnswerStartStamp));

        // Every answer adds one to stack1_number_repeated before it is stored, whatever the
        // rating.
        int stack1repeated = words.get(review_position).stack1_number_repeated + 1;
        // The sticky state is read from the toggle at answer time, so a change made while the card
        // was shown is saved along with the rating.
        boolean sticky = stickyTBtn.isChecked();

        // sync_required is set for cram answers too, even though these write only the sticky flag
        // and a log.
        SyncManager.sync_required = true;
        if (!cram_mode) {

            // if currently in sync, delay review object
            if (SyncManager.sync_in_progress) {
                // While a sync runs, the update is queued in SyncManager under the row id from
                // getId() instead of being written; the direct write below uses word_id. The log
                // entry is written in both cases.
                long word_id_db = words.get(review_position).getId();

                SyncManager.addToDelayedReviewObject(
                        word_id_db,
                        newStack,
                        newDueDateEpoche,
                        sticky,
                        resultABC,
                        stack1repeated,
                        words.get(review_position).word_accel);

            } else {
                DatabaseReviewServices.updateReview_inreviews(
                        words.get(review_position).word_id,
                        newStack,
                        newDueDateEpoche,
                        resultABC,
                        stack1repeated,
                        CommonUtil.timeInSecFromEpoche(),
                        sticky,
                        words.get(review_position).word_accel,
                        words.get(review_position).from_target);
            }
            // Normal reviews are logged with source sR, the answer time in ms since the front was
            // drawn, and the session start stamp shared by all entries of this session.
            DatabaseReviewServices.addReviewLog(
                    newStack,
                    newDueDateEpoche,
                    resultABC,
                    words.get(review_position).word_id,
                    CommonUtil.timeInSecFromEpoche(),
                    words.get(review_position).from_target,
                    "sR",
                    0,
                    CommonUtil.timeInMilliSecFromEpoche() - msAnswerStartStamp,
                    reviewLogTimeStamp);

        } else {

            // Cram answers leave stack and due date untouched in the database: only the sticky
            // flag is saved, and the log uses NA and cR.
            DatabaseReviewServices.updateSticky_inreviews(
                    words.get(review_position).word_id,
                    sticky,
                    words.get(review_position).from_target);

            DatabaseReviewServices.addReviewLog(
                    newStack,
                    newDueDateEpoche,
                    "NA",
                    words.get(review_position).word_id,
                    CommonUtil.timeInSecFromEpoche(),
                    words.get(review_position).from_target,
                    "cR",
                    0,
                    CommonUtil.timeInMilliSecFromEpoche() - msAnswerStartStamp,
                    reviewLogTimeStamp);
        }

        // The in-memory word keeps its result and sticky flag, so setBGCard and a later swipe back
        // to it show the right colour and toggle state.
        words.get(review_position).last_time_correct = resultABC;
        words.get(review_position).sticky = sticky;

        trnBtn.setVisibility(View.VISIBLE);
        answGroup.setVisibility(View.GONE);

        YoYo.with(Techniques.FadeOut).duration(300).playOn(getActivity().findViewById(R.id.tv_category));
        YoYo.with(Techniques.FadeOut).duration(300).playOn(getActivity().findViewById(R.id.form_text));

        // find the end of session
        if (review_position == (words.size() - 1)) {
            // On the last card the position stays where it is, the card takes its result colour,
            // the end animation opens the finish dialog, and an auto sync is started.
            setBGCard();
            categoryLabel.setVisibility(View.INVISIBLE);
            ReviewEndAnim();
            SyncManager.initAutoSync(getActivity());

        } else {
            // The position must advance before setTexts so the fly-in draws the next word, while
            // bgColor still shows the rating just given on the card that leaves.
            changePosition("+");
            setTexts("front", bgColor);
        }
    }

    /**
     * Flies the card off with a 1 s TakingOff animation and, when that ends, builds the finish
     * dialog with quiz, add-reviews and back buttons. In cram mode the add button is hidden and
     * the quiz starts as fromOpenReview. In normal mode the quiz starts as review, and the add
     * button stays visible only when few words are due.
     */
    private void ReviewEndAnim() {

        YoYo.with(Techniques.TakingOff)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                        LayoutInflater inflater = getActivity().getLayoutInflater();

                        View view = inflater.inflate(R.layout.dialog_finish_review, null);
                        builder.setView(view);

                        final AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);

                        Button startQuiz = (Button) view.findViewById(R.id.another_quiz);
                        Button addreviews = (Button) view.findViewById(R.id.add);

                        addreviews.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(), AddReviewsMenuActivity.class);
                                startActivity(intent);
                            }
                        });


                        if (cram_mode) {
                            addreviews.setVisibility(View.GONE);


                            startQuiz.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();

                                    Intent intentMCQ = new Intent(getActivity(), MultipleChoiceActivity.class);
                                    intentMCQ.putExtra("type", "fromOpenReview");
                                    intentMCQ.putExtra("value", "0");
                                    startActivity(intentMCQ);
                                }
                            });

                        } else {

                            // Counts words in stacks 1 through 5 whose due_at is below
                            // timeInSecFromEpocheString(0); a count of 6 or more hides the add
                            // button.
                            if (SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6 and due_at < ?", new String[]{CommonUtil.timeInSecFromEpocheString(0)}) > 5)
                                addreviews.setVisibility(View.GONE);

                            startQuiz.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    Intent intentMCQ = new Intent(getActivity(), MultipleChoiceActivity.class);
                                    intentMCQ.putExtra("type", "review");
                                    intentMCQ.putExtra("value", "0");
                                    startActivity(intentMCQ);
                                }
                            });
                        }

                        Button back = (Button) view.findViewById(R.id.back);
                        back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();

                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);

                            }
                        });

                        dialog.show();

                    }
                })
                .duration(1000)
                .playOn(getActivity().findViewById(R.id.card_view));
    }

    /**
     * Colours the inner card from the word's last result through bgCardColorReview; any failure,
     * including crViewLayout not yet being looked up, leaves the colour unchanged.
     */
    private void setBGCard() {
        try {
            crViewLayout.setBackgroundColor(CommonUtil.bgCardColorReview(words.get(review_position).last_time_correct));
        } catch (Exception e) {
        }
    }

    /**
     * Moves review_position one step for "+" or "-" and records the direction. At either end of
     * the list it does nothing, so position_forward also keeps its old value; any other string is
     * ignored.
     */
    private void changePosition(String change) {
        Log.v(TAG, "review po: " + review_position);
        switch (change) {

            case "+":
                if (review_position < (words.size() - 1)) {
                    position_forward = true;
                    review_position = review_position + 1;
                }
                break;

            case "-":
                if (review_position > 0) {
                    position_forward = false;
                    review_position = review_position - 1;
                }
                break;
        }
    }

    /**
     * Shows the back: it hides the turn button, shows the rating buttons and draws the back texts
     * through setTexts.
     */
    private void turnNow() {
        front_side = false;

        trnBtn.setVisibility(View.GONE);
        answGroup.setVisibility(View.VISIBLE);

        setTexts("back", getResources().getColor(R.color.white_flyoff));
    }

    /**
     * Returns to the front without animation by redrawing it through setCardTexts, which also
     * restarts the answer clock and schedules autoplay again.
     */
    private void turnBack() {
        front_side = true;

        answGroup.setVisibility(View.GONE);
        trnBtn.setVisibility(View.VISIBLE);

        setCardTexts();
    }

    /**
     * Stamps the session start and restarts the one-second timer from zero; removing pending ticks
     * first keeps a repeated call from running two tick chains.
     */
    private void launchReview() {

        reviewLogTimeStamp = CommonUtil.timeInSecFromEpoche();
        nCounter = 0;
        mHandler.removeCallbacks(hMyTimeTask);
        mHandler.postDelayed(hMyTimeTask, 1000);
    }

    @OnClick(R.id.button_turn_card)
    void turnCard() {
        turnNow();
    }

    @OnClick(R.id.button_black)
    void button_black() {

        updateCard(99, "", "N", getResources().getColor(R.color.grey_flyoff));
    }

    @OnClick(R.id.button_cram_forward)
    void button_cram_forward() {
        updateCard(1, "cram", "NA", getResources().getColor(R.color.white_flyoff));
    }

    @OnClick(R.id.button_red)
    void button_red() {

        updateCard(1, "hard", "A", getResources().getColor(R.color.red_flyoff));
    }


    @OnClick(R.id.button_orange)
    void orangePressed() {

        updateCard(words.get(review_position).stack, "soso", "B", getResources().getColor(R.color.yellow_flyoff));
    }

    @OnClick(R.id.button_green)
    void greenPressed() {

        int nextStack;

        if (words.get(review_position).stack == 5) {
            nextStack = 5;
        } else if (words.get(review_position).stack == 99) {
            nextStack = 1;
        } else {
            nextStack = words.get(review_position).stack + 1;
        }

        updateCard(nextStack, "easy", "C", getResources().getColor(R.color.green_flyoff));
    }

    /**
     * Handles app-wide EventBus events while registered, and ignores any key not listed. Several
     * branches index words at review_position, so they rely on the session having loaded.
     */
    public void onEvent(Event event) {

        switch (event.key) {

            case "error_report_done":
                if (event.value.equalsIgnoreCase("OK")) {
                    Toast.makeText(getActivity(), "report send", Toast.LENGTH_LONG).show();
                }
                break;

            case "action_acc_review":
                if (event.value != "ON") {
                    words.get(review_position).word_accel = "";
                } else {
                    words.get(review_position).word_accel = "X";
                }

                // Changing the accel flag changes the due estimates, so the day labels are redrawn
                // right away.
                updateDayLabel();
                break;

            case "report_error":
                // Any value other than CANCEL is sent as the report text for the current word.
                if (!event.value.equalsIgnoreCase("CANCEL")) {
                    WebManager.reportErrorRequest(words.get(review_position), event.value);
                }
                break;

            case "action_audio":
                if (event.value != "ON") {
                    SharedPrefUtil.getInstance().saveAutoAudio(true);
                } else {
                    SharedPrefUtil.getInstance().saveAutoAudio(false);
                }
                break;

            case "action_examples":
                if (event.value != "TRUE") {
                    SharedPrefUtil.getInstance().saveExamples(false);
                    // The example line is shown or hidden at once, without checking whether the
                    // current example is empty; setCardTexts applies the full rule when the next
                    // card is drawn.
                    example_text.setVisibility(View.GONE);
                } else {
                    SharedPrefUtil.getInstance().saveExamples(true);
                    example_text.setVisibility(View.VISIBLE);
                }
                break;

            case "ShowCase":
                // The second showcase hint, over the rating buttons, follows the card hint only
                // outside cram mode.
                if (event.value.equals("showCaseFeedback") && !cram_mode) {
                    ShowcaseUtil.show(getActivity(),
                            R.id.answer_group,
                            R.string.showcase_review_feedback_title,
                            R.string.showcase_review_feedback_descr,
                            R.style.ShowcaseThemeClose,
                            null,
                            0,
                            300,
                            61,
                            1.6f);
                }
                break;

            case "reviewToMCQ":

                // OK starts a multiple-choice quiz of type review, CANCEL returns to the main
                // menu, and any other value does nothing.
                switch (event.value) {
                    case "OK":
                        // Go to MCQ and start quiz
                        Intent intentMCQ = new Intent(getActivity(), MultipleChoiceActivity.class);
                        intentMCQ.putExtra("type", "review");
                        intentMCQ.putExtra("value", "0");
                        startActivity(intentMCQ);
                        break;

                    case "CANCEL":
                        // go back to main menu
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        break;
                }
                break;

            case "cramEnd":
                // cramEnd goes to the main menu whatever its value.
                Intent goMain = new Intent(getActivity(), air.voclab.com.voclabng.activities.MainActivity.class);
                startActivity(goMain);
                break;
        }
    }

    /**
     * Runs on a worker thread. It picks the word source from the type argument, loads the words,
     * keeps a shuffled copy in Application.words_cloned, clears the per-session results, and then
     * messages initHandler so that init runs on the main thread. The cram sources are capped by
     * the limit chosen in preferences, while a review session uses number_words and time_limit
     * instead.
     */
    private void receiveData(final Handler initHandler) {

        String selectedType = getArguments().getString("type");
        long selectedTypeValue = getArguments().getLong("value");

        int cramPosition = SharedPrefUtil.getInstance().getCramPosition();
        // The cram limit preference stores an index into pref_cram_limit_values, and the string at
        // that index is parsed as the item count.
        int item_limit = Integer.parseInt(rootView.getResources().getStringArray(R.array.pref_cram_limit_values)[cramPosition]);

        // The type is matched in order: exactly none first, then anything containing sticky,
        // stack, cat or review.
        if (selectedType.equals("none")) {
            cram_mode = true;
            Log.v(TAG, "load all cats");
            words = (ArrayList<WordReview>) DatabaseReviewServices.getCramWordsAll(item_limit, selectedTypeValue);


        } else if (selectedType.contains("sticky")) {
            cram_mode = true;
            Log.v(TAG, "load sticky");
            words = (ArrayList<WordReview>) DatabaseReviewServices.getCramWordsSticky(item_limit);

        } else if (selectedType.contains("stack")) {
            cram_mode = true;
            Log.v(TAG, "load stack " + selectedTypeValue);
            words = (ArrayList<WordReview>) DatabaseReviewServices.getCramWordsByStack(item_limit, selectedTypeValue);

        } else if (selectedType.contains("cat")) {
            cram_mode = true;
            Log.v(TAG, "load cat " + selectedTypeValue);
            words = (ArrayList<WordReview>) DatabaseReviewServices.getCramWordsByCat(item_limit, selectedTypeValue);

        } else if (selectedType.contains("review")) {
            cram_mode = false;
            int number_words = getArguments().getInt("number_words");
            // With time_limit 0 or absent, timeCap becomes -1 and the timer never ends the
            // session.
            timeCap = getArguments().getInt("time_limit") - 1;
            words = (ArrayList<WordReview>) DatabaseReviewServices.getDueWords(number_words);
        }

        // Application.words_cloned holds the same WordReview objects in shuffled order, so later
        // changes to them, such as deleteResults just after, show in both lists.
        Application.words_cloned = new ArrayList<>();
        Application.words_cloned.addAll(words);
        Collections.shuffle(Application.words_cloned);
        deleteResults();

        // initHandler was created on the main thread, so this message runs init there and never on
        // this worker thread.
        initHandler.sendEmptyMessage(0);
    }

    /**
     * Clears last_time_correct on every loaded word, so each card starts with the colour for no
     * result in this session.
     */
    private void deleteResults() {

        for (WordReview w : words) {
            w.last_time_correct = "";
        }
    }

    /**
     * Runs on the main thread once the words are loaded. It draws the first front, bounces the
     * card into view, labels the sticky toggle with a tick or cross, switches to the cram layout
     * if needed, and starts the timer.
     */
    private void init(View view) {

        setCardTexts();

        final CardView cv = (CardView) getActivity().findViewById(R.id.card_view);
        cv.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.BounceIn)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {

                            getActivity().findViewById(R.id.card_view).clearAnimation();

                            // The first showcase hint, recall, appears only outside cram mode and
                            // only after the bounce-in ends.
                            if (!cram_mode) {
                                ShowcaseUtil.show(getActivity(),
                                        R.id.card_view,
                                        R.string.showcase_review_recall_title,
                                        R.string.showcase_review_recall_descr,
                                        R.style.ShowcaseThemeClose,
                                        null,
                                        0,
                                        -100,
                                        62,
                                        1.1f);
                            }
                        } catch (Exception e) {
                        }
                    }
                })
                .duration(1500)
                .playOn(getActivity().findViewById(R.id.card_view));

        stickyTBtn.setTextOn(getResources().getString(R.string.review_sticky) + "\n \u2713"); // u2713 for tick
        stickyTBtn.setTextOff(getResources().getString(R.string.review_sticky) + "\n \u2717");

        // Cram mode swaps the four rating buttons for the single cram-forward button.
        if (cram_mode) {
            cramBtn.setVisibility(View.VISIBLE);
            redBtn.setVisibility(View.GONE);
            orangeBtn.setVisibility(View.GONE);
            blackBtn.setVisibility(View.GONE);
            greenBtn.setVisibility(View.GONE);
        }

        launchReview();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_review, container, false);
        // Injection must follow inflation so that every annotated field is set before the handler
        // or gesture code touches it.
        ButterKnife.inject(this, rootView);

        final Handler initHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(final Message msg) {
                // The words may arrive after the user has left the screen.
                if (getActivity() != null) {
                    init(rootView);
                }
                return false;
            }
        });


        // If words is already set, loading is skipped and init runs from the message at once.
        if (words == null) {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    receiveData(initHandler);
                }
            });
            thread.start();
        } else {
            initHandler.sendEmptyMessage(0);
        }

        // CONSUME_TOUCH_EVENTS is set through the class, so it is shared by every
        // SimpleFingerGestures instance.
        SimpleFingerGestures.CONSUME_TOUCH_EVENTS = true;
        final SimpleFingerGestures mySfg = new SimpleFingerGestures();

        // setImageAlpha needs API 16, so older devices keep full opacity; 80 out of 255 dims the
        // icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            buttonPlay.setImageAlpha(80);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            buttonPhonetics.setImageAlpha(80);


        mySfg.setOnFingerGestureListener(new SimpleFingerGestures.OnFingerGestureListener() {
            // Swipe up shows the front again and swipe down shows the back, the same as a tap on
            // the card or the turn button.
            @Override
            public boolean onSwipeUp(int fingers, long gestureDuration) {
                turnBack();
                return false;
            }

            @Override
            public boolean onSwipeDown(int fingers, long gestureDuration) {
                turnNow();
                return false;
            }

            @Override
            public boolean onSwipeLeft(int fingers, long gestureDuration) {


                // Swipe left steps back one card without rating it. After changePosition,
                // review_position + 1 is the card just left, and its result colour fills the
                // background during the fly-off.
                if (review_position >= 1) {
                    changePosition("-");
                    answGroup.setVisibility(View.GONE);
                    trnBtn.setVisibility(View.VISIBLE);

                    setTexts("front", CommonUtil.bgCardColorReview(words.get(review_position + 1).last_time_correct));
                }

                return false;
            }

            @Override
            public boolean onSwipeRight(int fingers, long gestureDuration) {

                // Swipe right steps forward without rating, and after the move review_position - 1
                // is the card just left. On the last card nothing happens.
                if (review_position != (words.size() - 1)) {
                    changePosition("+");
                    answGroup.setVisibility(View.GONE);
                    trnBtn.setVisibility(View.VISIBLE);

                    setTexts("front", CommonUtil.bgCardColorReview(words.get(review_position - 1).last_time_correct));
                }
                return false;
            }

            @Override
            public boolean onPinch(int fingers, long gestureDuration) {
                return false;
            }

            @Override
            public boolean onUnpinch(int fingers, long gestureDuration) {
                return false;
            }
        });
        // The gesture listener is attached to the root view, so swipes anywhere on the screen
        // drive navigation.
        rootView.setOnTouchListener(mySfg);


        return rootView;
    }
}
