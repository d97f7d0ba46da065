/*
 * Runs a timed multiple-choice vocabulary quiz. A word list is loaded on a background thread, and
 * then each step shows one word with four answer boxes: one correct and three distractors drawn
 * from the database. A step may start with a countdown layer that the user can tap through before
 * the answers fade in. A correct tap logs the review, and then a one-second Timer, or the end of
 * the word's audio, calls next() on the UI thread, which moves mCurrentStep on until the list runs
 * out and a score dialog appears. Shared fields such as isCorrect, isDelayBreak, mSeconds and the
 * tallies tie these handlers together, and the Timer callbacks hand their view work back to the
 * main thread through Handlers or runOnUiThread.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.Application;
import air.voclab.com.voclabng.Constant;
import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.AddReviewsMenuActivity;
import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.database.DatabaseReviewServices;
import air.voclab.com.voclabng.events.Event;
import air.voclab.com.voclabng.models.WordReview;
import air.voclab.com.voclabng.utilities.AutoResizeTextView;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.DialogsUtil;
import air.voclab.com.voclabng.utilities.LanguageUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;
import air.voclab.com.voclabng.web.SyncManager;
import air.voclab.com.voclabng.web.WebManager;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.activeandroid.util.SQLiteUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MultipleChoiceFragment extends Fragment implements View.OnClickListener {

    /**
     * Joins the Package object's string form with the fully qualified class name, so the tag
     * contains the package name twice.
     */
    private static final String TAG = MultipleChoiceFragment.class.getPackage() + "." + MultipleChoiceFragment.class.getName();
    @InjectView(R.id.counter_text)
    TextView counter_text;
    @InjectView(R.id.timer_text)
    TextView timer_text;
    @InjectView(R.id.form_text)
    TextView form_text;
    @InjectView(R.id.result_text)
    TextView result_text;
    @InjectView(R.id.touch_layout)
    RelativeLayout touchLayout;
    @InjectView(R.id.touch_count)
    Button touchCount;
    @InjectView(R.id.touch_sensor)
    Button touchSensor;
    @InjectView(R.id.tr_parent)
    LinearLayout trParent;
    @InjectView(R.id.bt_play)
    ImageView buttonPlay;
    @InjectView(R.id.bt_phonetics)
    ImageView buttonPhonetics;
    /**
     * Seconds elapsed in the whole session, shown by hMyTimeTask.
     */
    private int nCounter = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment. receiveData posts the clock
     * through it from the loader thread, so the clock ticks on that looper rather than on the
     * loader thread.
     */
    private Handler mHandler = new Handler();
    private View rootView;
    /**
     * Set once the correct box is tapped in the current step. While it is true, further taps are
     * ignored, and the advance timer only moves on while it holds; next() clears it.
     */
    private boolean isCorrect;
    private int correctCount;
    private int wrongCount;
    /**
     * timer drives the one-second pause before advancing after a correct answer, and timerCD
     * drives the countdown ticks. Each one is cancelled and replaced whenever it is scheduled
     * again.
     */
    private Timer timer;
    private Timer timerCD;
    private AlphaAnimation alphaDown;
    private AlphaAnimation alphaUp;
    /**
     * Index, 0 to 3, of the box that holds the right answer in the current step.
     */
    private int correctPosition;
    /**
     * Countdown seconds already elapsed in the current step; showAnswers resets it to 0.
     */
    private int mSeconds;
    /**
     * Countdown length in seconds, read from preferences at each step. A value of 0 skips the
     * countdown.
     */
    private int mDelay;
    /**
     * Set by a tap on the countdown layer so that the next countdown tick stops the chain.
     */
    private boolean isDelayBreak;
    /**
     * One-based step shown as step/total. It is 0 before the first word and size plus one once the
     * quiz is finished.
     */
    private int mCurrentStep;
    /**
     * Zero-based index into mWords of the word on screen.
     */
    private int mCurrentNumber;
    private ArrayList<WordReview> mWords;
    private WordReview currentItem;
    /**
     * Answer word and example views in box order. next() rebuilds them, and switchTranscription
     * and the examples menu toggle read them.
     */
    private ArrayList<AutoResizeTextView> wordViews;
    private ArrayList<AutoResizeTextView> exampleViews;
    private AutoResizeTextView originalWord;
    private AutoResizeTextView originalExample;
    /**
     * Session start in seconds, set in init and passed to each review log.
     */
    private long reviewLogTimeStamp;
    private boolean useExamples = true;
    /**
     * Millisecond time at which the current step started; the logged answer duration is measured
     * from it.
     */
    private long msAnswerStartStamp = 0;
    /**
     * Wrong taps made before the correct one in the current step. The count is logged with the
     * correct answer and then reset to 0.
     */
    private int statErrorCount = 0;
    /**
     * Elapsed-time clock. It ticks once a second and reschedules itself, so it runs until
     * removeCallbacks is called once every step is done or the fragment is destroyed. Example:
     * nCounter 75 gives min 1 and sec 15, shown as "1:15".
     */
    private Runnable hMyTimeTask = new Runnable() {
        public void run() {
            nCounter++;
            int min = nCounter / 60;
            int sec = nCounter % 60;

            timer_text.setText(String.format("%d:%02d", min, sec));
            mHandler.postDelayed(hMyTimeTask, 1000);
        }
    };

    @OnClick(R.id.bt_play)
    void playMP3Now() {
        // Uses mCurrentNumber, which next() sets to mCurrentStep - 1, so the audio belongs to the
        // word on screen (the last word once the quiz is finished).
        playMP3Audio(mWords.get(mCurrentNumber).key, mWords.get(mCurrentNumber).origin);
    }

    /**
     * Flips the saved phonetics preference, then redraws whichever side shows target-language
     * text: the question when from_target is set, otherwise the answer boxes.
     */
    @OnClick(R.id.bt_phonetics)
    void togglePhonetics() {
        if (SharedPrefUtil.getInstance().getPhonetics()) {
            SharedPrefUtil.getInstance().savePhonetics(false);
        } else {
            SharedPrefUtil.getInstance().savePhonetics(true);
        }
        if (currentItem.from_target) {
            toggleOriginal();
        } else {
            switchTranscription();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started, so onEvent runs only between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A report_error event whose value is not CANCEL sends event.value as an error report for the
     * word on screen. An error_report_done event with value OK shows a toast.
     */
    public void onEvent(Event event) {
        if (event.key.equals("report_error") && !event.value.equalsIgnoreCase("CANCEL")) {
            WebManager.reportErrorRequest(currentItem, event.value);
        }

        if (event.key.equals("error_report_done")) {
            if (event.value.equalsIgnoreCase("OK")) {
                Toast.makeText(getActivity(), "report send", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result = true;
        int itemId = item.getItemId();
        if (itemId == R.id.action_audio) {
            // The checked state is toggled by hand and mirrored into the auto-audio preference
            // that next() and onClick read.
            if (item.isChecked()) {
                item.setChecked(false);
                SharedPrefUtil.getInstance().saveAutoAudio(false);
                EventBus.getDefault().post(new Event("action_audio", "ON"));

            } else {
                item.setChecked(true);
                SharedPrefUtil.getInstance().saveAutoAudio(true);
                EventBus.getDefault().post(new Event("action_audio", "OFF"));
            }

        } else if (itemId == R.id.action_report_error) {
            // The dialog is given the key report_error, the same key that onEvent matches.
            DialogsUtil.editTextDialog(getActivity(), "report_error", getResources().getString(R.string.report_error), getResources().getString(R.string.report_wrong_word_description), getResources().getString(R.string.report_error_hint)).show();

        } else if (itemId == R.id.action_help) {
            DialogsUtil.helpDialog(getActivity(), getResources().getString(R.string.help_mcq_header), getResources().getString(R.string.help_mcq_para), getResources().getString(R.string.dialog_ok)).show();

        } else if (itemId == R.id.action_examples) {
            // The visibility of examples changes at once for the question and every answer box.
            // The saved preference decides it again at the next step.
            if (item.isChecked()) {
                item.setChecked(false);
                SharedPrefUtil.getInstance().saveExamples(false);
                originalExample.setVisibility(View.GONE);
                for (TextView viewExample : exampleViews) {
                    viewExample.setVisibility(View.GONE);
                }

            } else {
                item.setChecked(true);
                SharedPrefUtil.getInstance().saveExamples(true);
                originalExample.setVisibility(View.VISIBLE);
                for (TextView viewExample : exampleViews) {
                    viewExample.setVisibility(View.VISIBLE);
                }
            }


        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public MultipleChoiceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_multiple_choice, container, false);
        ButterKnife.inject(this, rootView);
        // Makes this fragment receive onOptionsItemSelected calls for the menu items handled
        // below.
        setHasOptionsMenu(true);

        initAnimation();

        if (Constant.hasPhonetics) {
            buttonPhonetics.setVisibility(View.VISIBLE);
        }

        // setImageAlpha exists from API 16 on, so older devices skip dimming the icons to 100 of
        // 255.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonPlay.setImageAlpha(100);
            buttonPhonetics.setImageAlpha(100);
        }

        // Created on the thread that runs onCreateView, so its callback, and with it init, runs
        // there even when the message comes from the loader thread.
        final Handler initHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                init(rootView);
                return false;
            }
        });

        // The first view creation loads the words off the UI thread. If this instance still holds
        // mWords from an earlier view, init is queued at once and the clock is not started again.
        if (mWords == null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.v(TAG, " receive data");
                    receiveData(initHandler);
                }
            });
            thread.start();
        } else {
            initHandler.sendEmptyMessage(0);
        }
        return rootView;
    }

    private void init(View view) {

        // Tapping any of the three parts of the countdown layer ends the countdown.
        touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                breakDelay();
            }
        });
        touchCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                breakDelay();
            }
        });
        touchSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                breakDelay();
            }
        });
        Log.v(TAG, " init");

        originalWord = (AutoResizeTextView) view.findViewById(R.id.question_word);
        originalExample = (AutoResizeTextView) view.findViewById(R.id.example_word);
        reviewLogTimeStamp = CommonUtil.timeInSecFromEpoche();

        try {
            // The load finishes asynchronously, so the fragment may already be detached by the
            // time init() runs. A recreated view shows the current step again instead of
            // skipping it.
            if (!isRemoving() && getActivity() != null) {
                next(mCurrentStep == 0);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * isDelayBreak makes the pending countdown tick return without scheduling another, so the
     * countdown stops even though its Timer still fires once more.
     */
    private void breakDelay() {
        isDelayBreak = true;
        showAnswers();
    }

    /**
     * Swaps the countdown layer for the answer boxes and resets mSeconds, so the next step's
     * countdown starts from zero.
     */
    private void showAnswers() {

        touchLayout.setVisibility(View.GONE);
        trParent.setVisibility(View.VISIBLE);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.fade_in);
        trParent.startAnimation(fadeInAnimation);
        mSeconds = 0;
        touchCount.setText("");

    }

    /**
     * Sets up one quiz step: next true moves to the following word, false redraws the current one.
     * For example, with 10 words step 11 exceeds the size, so mCurrentNumber becomes 9, the finish
     * dialog opens and the clock stops.
     */
    private void next(boolean next) {
        msAnswerStartStamp = CommonUtil.timeInMilliSecFromEpoche();
        isCorrect = false;
        isDelayBreak = false;
        // Fresh lists, so that the boxes built below are the only ones switchTranscription and the
        // examples toggle touch.
        wordViews = new ArrayList<AutoResizeTextView>();
        exampleViews = new ArrayList<AutoResizeTextView>();
        if (next) {
            mCurrentStep++;
        }
        if (mCurrentStep > mWords.size()) {
            mCurrentNumber = mWords.size() - 1;
            showFinishDialog();
            mHandler.removeCallbacks(hMyTimeTask);
        } else {
            counter_text.setText(mCurrentStep +
                    "/" + mWords.size());
            mCurrentNumber = mCurrentStep - 1;
            currentItem = mWords.get(mCurrentNumber);
            trParent.removeAllViews();
            form_text.setText(LanguageUtil.getWordFormString(getActivity(), currentItem.form));
            int answerCount = 4;
            // Math.random() is below 1, so this yields 0 to 3. For example, 0.62 * 4 = 2.48 puts
            // the answer in the third box.
            correctPosition = (int) (Math.random() * answerCount);
            for (int i = 0; i < answerCount; ++i) {
                addTRView(i, correctPosition, trParent);
            }
            // from_target asks in the target language and answers in the native one, with audio
            // available. Otherwise the question is native and the answer boxes follow the
            // phonetics setting.
            if (currentItem.from_target) {
                toggleOriginal();
                buttonPlay.setVisibility(View.VISIBLE);
                if (SharedPrefUtil.getInstance().getAutoAudio()) {
                    playMP3Audio(currentItem.key, currentItem.origin);
                }
            } else {
                originalWord.setText(currentItem.text_native);
                originalExample.setText(currentItem.text_native_example);

                buttonPlay.setVisibility(View.INVISIBLE);
                switchTranscription();
            }

            originalWord.setVisibility(View.VISIBLE);
            if (SharedPrefUtil.getInstance().getExamples()) {
                originalExample.setVisibility(View.VISIBLE);
            } else {
                originalExample.setVisibility(View.GONE);
            }

            // For example, a delay of 3 shows 3, then 2 and 1 a second apart, and the answers
            // appear on the third tick.
            mDelay = SharedPrefUtil.getInstance().getSpDelayValue();

            // A zero delay goes straight to the answers through breakDelay, which also marks any
            // pending countdown as broken.
            if (mDelay == 0) {
                touchCount.setVisibility(View.GONE);
                trParent.setVisibility(View.VISIBLE);
                breakDelay();
            } else {
                trParent.setVisibility(View.GONE);
                touchLayout.setVisibility(View.VISIBLE);
                touchCount.setVisibility(View.VISIBLE);
                touchLayout.startAnimation(alphaUp);
                touchCount.setText(String.valueOf(mDelay) + "    ");
                startCountdown();
            }
        }
    }

    /**
     * Shows the target-side question and example, in phonetic form when the preference is on.
     */
    private void toggleOriginal() {
        if (SharedPrefUtil.getInstance().getPhonetics()) {
            originalWord.setText(currentItem.text_target_phonetic);
            originalExample.setText(currentItem.text_target_phonetic_example);
        } else {
            originalWord.setText(currentItem.text_target_trimmed());
            originalExample.setText(currentItem.text_target_example);
        }
    }

    private void setQuestionText(boolean useExamples) {
    }

    /**
     * Each tick runs on this Handler's thread after startTimerCountdown's one-second wait and
     * schedules the next tick itself, so one Timer covers one second only. Trace with mDelay 2:
     * the first tick sets mSeconds to 1 and shows 1, and the second tick sets it to 2, reaches the
     * delay and shows the answers.
     */
    private void startCountdown() {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.v(TAG, "  createHandler isDelayBreak: " + isDelayBreak);
                if (!isDelayBreak) {
                    mSeconds++;
                    Log.v(TAG, "  createHandler seconds: " + mSeconds);
                    Log.v(TAG, "  createHandler mDelay: " + mDelay);
                    if (mSeconds >= mDelay) {
                        showAnswers();
                    } else {
                        touchCount.setText(String.valueOf(mDelay - mSeconds) + "    ");
                        startCountdown();
                    }
                }
                return false;
            }
        });
        startTimerCountdown(handler);
    }

    private Handler createHandler() {
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.v(TAG, "  createHandler isDelayBreak: " + isDelayBreak);
                if (!isDelayBreak) {
                    mSeconds++;
                    Log.v(TAG, "  createHandler seconds: " + mSeconds);
                    Log.v(TAG, "  createHandler mDelay: " + mDelay);
                    if (mSeconds >= mDelay) {
                        showAnswers();
                    } else {
                        touchCount.setText(String.valueOf(mDelay - mSeconds) + "    ");
                        createHandler();
                    }
                }
                return false;
            }
        });
        startTimer(handler);
        return handler;
    }

    /**
     * Shows the end-of-quiz dialog with a score band, the two tallies, and buttons that either add
     * words or return to the main screen.
     */
    private void showFinishDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_finish_quiz, null);
        builder.setView(view);
        // Fraction of all taps that were correct. For example, 9 right and 1 wrong gives 0.9,
        // which is above 0.89, so the great text is chosen. With no taps at all, 0.0/0 is NaN,
        // every comparison is false and the default text stays.
        Double score = ((double) correctCount / (correctCount + wrongCount));
        String scoreText = getResources().getString(R.string.quiz_completed_completed);
        if (score > 0.75) {
            scoreText = getResources().getString(R.string.quiz_completed_notbad);
        }
        if (score > 0.89) {
            scoreText = getResources().getString(R.string.quiz_completed_great);
        }
        if (score > 0.96) {
            scoreText = getResources().getString(R.string.quiz_completed_awesome);
        }
        TextView tv_text2 = (TextView) view.findViewById(R.id.tv_finish_text2);
        tv_text2.setText(scoreText);
        TextView tv_text1 = (TextView) view.findViewById(R.id.tv_finish_text);

        tv_text1.setText(R.string.quiz_completed2);
        TextView correctCountTV = (TextView) view.findViewById(R.id.correct_count);
        correctCountTV.setText("\u2713"+ " :" + correctCount);
        TextView wrongCountTV = (TextView) view.findViewById(R.id.wrong_count);
        wrongCountTV.setText("\u2717"+ " :" + wrongCount);
        // Counts words in stacks 1 to 5 whose due_at lies before the time string from CommonUtil.
        // More than 20 hides the add-words button.
        String selectQr = "SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6 and due_at < ?";
        int wordsDue = SQLiteUtils.intQuery(selectQr, new String[]{CommonUtil.timeInSecFromEpocheString(0)});
        final AlertDialog dialog = builder.create();
        // Touching outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        Button addWords = (Button) view.findViewById(R.id.bt_add_words);
        Button back = (Button) view.findViewById(R.id.back);
        if (wordsDue > 20) {
            addWords.setVisibility(View.GONE);
        }
        addWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent =
                        new Intent(getActivity(), AddReviewsMenuActivity.class);
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent =
                        new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Sets each answer word and example to phonetic or plain target text, reading the WordReview
     * that addTRView stored as each view's plain tag.
     */
    private void switchTranscription() {
        Log.v(TAG, "switchTranscription");
        String transcription = "";
        for (AutoResizeTextView view : wordViews) {
            WordReview item = (WordReview) view.getTag();
            if (SharedPrefUtil.getInstance().getPhonetics()) {
                transcription = item.text_target_phonetic;
                view.setText(transcription);
            } else {
                transcription = item.text_target_trimmed();
                view.setText(transcription);
            }
        }
        for (AutoResizeTextView viewExample : exampleViews) {
            WordReview item = (WordReview) viewExample.getTag();
            if (SharedPrefUtil.getInstance().getPhonetics()) {
                transcription = item.text_target_phonetic_example;
                viewExample.setText(transcription);
            } else {
                transcription = item.text_target_example;
                viewExample.setText(transcription);
            }
        }
    }

    /**
     * Builds one answer box: a 40sp word view above a 20sp example view of at most two lines. Both
     * are tagged with the box index under R.id.action_acc_review and carry their WordReview as the
     * plain tag.
     */
    private void addTRView(int currentPosition, int correctPosition, LinearLayout parentLayout) {
        LinearLayout llbox = new LinearLayout(getActivity());
        llbox.setTag(R.id.action_acc_review, Integer.valueOf(currentPosition));
        AutoResizeTextView textViewExample = new AutoResizeTextView(getActivity());
        textViewExample.setGravity(Gravity.CENTER);
        textViewExample.setTextColor(getResources().getColor(android.R.color.white));
        textViewExample.setBackgroundColor(getResources().getColor(R.color.white_transparent_55));
        textViewExample.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewExample.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        textViewExample.setMaxLines(2);
        textViewExample.setPadding(10, 0, 10, 0);
        textViewExample.setTag(R.id.action_acc_review, Integer.valueOf(currentPosition));

        AutoResizeTextView textViewWord = new AutoResizeTextView(getActivity());
        textViewWord.setGravity(Gravity.CENTER);
        textViewWord.setTextColor(getResources().getColor(android.R.color.white));
        textViewWord.setBackgroundColor(getResources().getColor(R.color.white_transparent_33));
        textViewWord.setGravity(Gravity.CENTER_HORIZONTAL);
        textViewWord.setPadding(10, 0, 10, 0);
        textViewWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f);
        textViewWord.setTag(R.id.action_acc_review, Integer.valueOf(currentPosition));
        // The correct box shows currentItem in the language opposite to the question.
        if (currentPosition == correctPosition) {
            if (currentItem.from_target) {
                textViewExample.setText(currentItem.text_native_example);
                textViewWord.setText(currentItem.text_native);
            } else {
                textViewExample.setText(currentItem.text_target_example);
                textViewWord.setText(currentItem.text_target_trimmed());
            }
            form_text.setText(LanguageUtil.getWordFormString(getActivity(), currentItem.form));
            textViewWord.setTag(currentItem);
            textViewExample.setTag(currentItem);
        } else {

            // Forms other than noun, verb, adj and adv fall back to verb when a distractor is
            // chosen.
            String currForm = currentItem.form;
            if (currForm.equals("noun") || currForm.equals("verb") || currForm.equals("adj") || currForm.equals("adv")) {
            } else {
                currForm = "verb";
            }


            // The lookup receives the current word's texts and form, and only the first returned
            // word is used, so an empty result makes get(0) throw.
            ArrayList<WordReview> curList = (ArrayList) DatabaseReviewServices.getRandomWord(currentItem.text_target_trimmed(), currentItem.text_native, currForm);
            WordReview item = curList.get(0);
            if (currentItem.from_target) {
                textViewWord.setText(item.text_native);
                textViewExample.setText(item.text_native_example);
            } else {
                textViewWord.setText(item.text_target_trimmed());
                textViewExample.setText(item.text_target_example);
            }
            textViewWord.setTag(item);
            textViewExample.setTag(item);
        }

        LinearLayout.LayoutParams wordParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        LinearLayout.LayoutParams boxParams = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        boxParams.setMargins(0, 10, 0, 0);
        textViewWord.setLayoutParams(wordParams);
        textViewWord.setGravity(Gravity.CENTER);
        llbox.setOrientation(LinearLayout.VERTICAL);
        llbox.setLayoutParams(boxParams);

        llbox.addView(textViewWord);
        llbox.addView(textViewExample);
        boolean hasExample = false;
        // Whether examples show in every box depends only on currentItem's native example, not on
        // the distractor's.
        if (currentItem.text_native_example.length() > 0) {
            hasExample = true;

        }
        if (!SharedPrefUtil.getInstance().getExamples() || !hasExample) {
            textViewExample.setVisibility(View.GONE);
        }

        // Box taps go to this fragment's onClick, which reads the index tag set above.
        llbox.setOnClickListener(this);
        parentLayout.addView(llbox);
        // Added in box order, so a list index equals its box index.
        wordViews.add(textViewWord);
        exampleViews.add(textViewExample);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.fade_in);
        parentLayout.startAnimation(fadeInAnimation);

    }

    private void playMP3Audio(String fileName, String origin) {
        CommonUtil.playAudio(getActivity(), fileName, origin, null);
    }

    private void initAnimation() {
        alphaDown = new AlphaAnimation(1.0f, 0.3f);
        alphaDown.setDuration(500);
        alphaDown.setFillAfter(true);
        // alphaDown dims to 0.3 and keeps that value. alphaUp fades the countdown layer in from
        // 0.1 to full over 500 ms and, without fill-after, leaves the view at its own alpha when
        // it ends.
        alphaUp = new AlphaAnimation(0.1f, 1.0f);
        alphaUp.setDuration(500);

    }

    /**
     * Runs on the loader thread. It picks the word list from the type and value arguments, with
     * the item limit taken from the preference array at the saved cram position, then queues init
     * and starts the clock one second later.
     */
    private void receiveData(Handler initHandler) {
        // Receive params from fragment
        String selectedType = getArguments().getString("type");
        long selectedTypeValue = getArguments().getLong("value");
        int cramPosition = SharedPrefUtil.getInstance().getCramPosition();
        // For example, cram position 2 reads the third string of pref_cram_limit_values and parses
        // it as the limit.
        int item_limit = Integer.parseInt(rootView.getResources().getStringArray(R.array.pref_cram_limit_values)[cramPosition]);
        mWords = null;
        Log.v(TAG, "selected type" + selectedType.toString());
        if (selectedType.equals("fromOpenReview")) {
            Log.v(TAG, "load all cats");
            mWords = Application.words_cloned;
        }
        // The checks run in order, so a type containing several of these words takes the first
        // match. "none" must match exactly, while the rest match by substring.
        if (selectedType.equals("none")) {
            Log.v(TAG, "load all cats");
            mWords = (ArrayList) DatabaseReviewServices.getCramWordsAll(item_limit,selectedTypeValue);
        } else if (selectedType.contains("sticky")) {
            Log.v(TAG, "load sticky");
            mWords = (ArrayList) DatabaseReviewServices.getCramWordsSticky(item_limit);
        } else if (selectedType.contains("stack")) {
            Log.v(TAG, "load stack " + selectedTypeValue);
            mWords = (ArrayList) DatabaseReviewServices.getCramWordsByStack(item_limit,selectedTypeValue);
        } else if (selectedType.contains("cat")) {
            Log.v(TAG, "load cat " + selectedTypeValue);
            mWords = (ArrayList) DatabaseReviewServices.getCramWordsByCat(item_limit, selectedTypeValue);
        } else if (selectedType.contains("review")) {
            Log.v(TAG, "load cat " + selectedTypeValue);
            mWords = Application.words_cloned;
        }
        initHandler.sendEmptyMessage(0);
        mHandler.postDelayed(hMyTimeTask, (1000));
    }

    @Override
    public void onClick(View v) {
        // Only taps before the correct answer count. After it, every tap is ignored until next()
        // clears isCorrect.
        if (!isCorrect) {

            // The box index tag decides correctness, not the text shown in the box.
            if (((Integer) v.getTag(R.id.action_acc_review)) == correctPosition) {
                isCorrect = true;
                originalWord.setVisibility(View.VISIBLE);
                TextView tv = (TextView) ((LinearLayout) v).getChildAt(0);
                tv.setBackgroundColor(getResources().getColor(R.color.green));
                TextView tvExample = (TextView) ((LinearLayout) v).getChildAt(1);
                tvExample.setBackgroundColor(getResources().getColor(R.color.green));
                SyncManager.sync_required = true;

                // Logs this review with the step's wrong-tap count and the milliseconds since the
                // step began.
                DatabaseReviewServices.addReviewLog(currentItem.stack, currentItem.due_at, "NA", currentItem.word_id, CommonUtil.timeInSecFromEpoche(), currentItem.from_target, "cM", statErrorCount, CommonUtil.timeInMilliSecFromEpoche() - msAnswerStartStamp, reviewLogTimeStamp);
                statErrorCount = 0;
                // When the answer is in target text and auto audio is on, the advance Timer starts
                // from the audio's completion, so moving on waits for the audio plus one second.
                // The pulse lasts the returned duration plus a second.
                if (!currentItem.from_target) {
                    if (SharedPrefUtil.getInstance().getAutoAudio()) {
                        int duration = CommonUtil.playAudio(getActivity(), currentItem.key, currentItem.origin, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                startTimer(null);
                            }
                        });
                        YoYo.with(Techniques.Pulse)
                                .duration(duration + 1000)
                                .playOn(v);

                    } else {
                        YoYo.with(Techniques.Pulse).duration(1000).playOn(v);
                        startTimer(null);
                    }
                } else {
                    YoYo.with(Techniques.Pulse).duration(1000).playOn(v);
                    startTimer(null);
                }
                correctCount++;
                setQuizWrongCorrect();
            } else {
                // Every wrong tap counts, including repeated taps on the same box.
                wrongCount++;
                statErrorCount++;
                if (SharedPrefUtil.getInstance().getAutoAudio()) {
                    CommonUtil.playWrongAudio(getActivity());
                }
                TextView tv = (TextView) ((LinearLayout) v).getChildAt(0);
                tv.setBackgroundColor(getResources().getColor(R.color.red));
                TextView tvExample = (TextView) ((LinearLayout) v).getChildAt(1);
                tvExample.setBackgroundColor(getResources().getColor(R.color.red));
                YoYo.with(Techniques.Shake).duration(600).playOn(v);
                setQuizWrongCorrect();
            }
        }
    }

    /**
     * Shows the running tallies; for example, 7 correct and 2 wrong appear as a check mark with 7
     * and a cross with 2.
     */
    private void setQuizWrongCorrect() {
        result_text.setText(" \u2713" + correctCount + " -  \u2717" + wrongCount);
        result_text.setText(" \u2713" + correctCount + " -  \u2717" + wrongCount);
    }

    /**
     * Stops the clock and both Timers, so no tick or advance fires after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(hMyTimeTask);
        if (timer != null) {
            timer.cancel();
        }
        if (timerCD != null) {
            timerCD.cancel();
        }
    }

    /**
     * Replaces any pending advance Timer with one that fires once after a second. If isCorrect is
     * still true at that point, it runs next(true) on the UI thread. When localhandler is given,
     * it is also signalled from the Timer thread.
     */
    private void startTimer(final Handler localhandler) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    // The fragment may already be detached when the Timer fires, so the UI work is
                    // skipped in that case, and the check is repeated on the UI thread.
                    if (!isRemoving() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Log.v(TAG, " timer run ");
                                if (isCorrect) {
                                    mCurrentNumber++;
                                    try {
                                        if (!isRemoving() && getActivity() != null) {
                                            next(true);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, e.toString());
                                    }
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    Log.v(TAG, " timer run exception " + e.toString());
                }

                if (localhandler != null) {
                    localhandler.sendEmptyMessage(0);
                    Log.v(TAG, " timer run sendEmptyMessage ");
                }
            }


        }, 1000);
    }

    /**
     * Countdown counterpart of startTimer. Its UI-thread work only logs, and the actual tick
     * happens in localhandler, which startCountdown supplies.
     */
    private void startTimerCountdown(final Handler localhandler) {
        if (timerCD != null) {
            timerCD.cancel();
        }
        timerCD = new Timer();
        timerCD.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    if (!isRemoving() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Log.v(TAG, " timerCD run ");

                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    Log.v(TAG, " timerCD run exception " + e.toString());
                }

                if (localhandler != null) {
                    localhandler.sendEmptyMessage(0);
                    Log.v(TAG, " timerCD run sendEmptyMessage ");
                }
            }


        }, 1000);
    }


}
