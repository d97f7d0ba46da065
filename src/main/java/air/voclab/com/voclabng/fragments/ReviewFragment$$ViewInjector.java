/*
 * Binds the review screen's views into a ReviewFragment and wires its click handlers, and later
 * clears those fields again. inject looks up each view by its layout id in source through the
 * Finder, casts it to the field's type and stores it on the target. For clickable views it also
 * attaches a DebouncingOnClickListener that forwards to a fragment method. reset nulls the same
 * fields so the fragment stops holding the views. ReviewFragment calls ButterKnife.inject from
 * onCreateView, which reaches inject here, so its view fields must not be read before that call.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.utilities.AutoResizeTextView;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * T is bounded by ReviewFragment so the fragment's package-private fields and handler methods can
 * be assigned and called directly from this same package.
 */
public class ReviewFragment$$ViewInjector<T extends ReviewFragment> implements ButterKnife.Injector<T> {

    /**
     * findRequiredView throws when an id is not found in source, naming the quoted description, so
     * every view listed here must exist in the inflated layout; castView then checks the view's
     * type. The single local view is reused for each lookup, and each listener is attached to the
     * view just found before the next lookup overwrites it.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // answer_group is the container of the rating buttons; the fragment shows it only while
        // the back of the card is up.
        view = (View) finder.findRequiredView(source, R.id.answer_group, "field 'answGroup'");
        target.answGroup = (LinearLayout) finder.castView(view, R.id.answer_group, "field 'answGroup'");
        view = (View) finder.findRequiredView(source, R.id.word_text, "field 'word_text'");
        target.word_text = (AutoResizeTextView) finder.castView(view, R.id.word_text, "field 'word_text'");
        view = (View) finder.findRequiredView(source, R.id.example_text, "field 'example_text'");
        target.example_text = (AutoResizeTextView) finder.castView(view, R.id.example_text, "field 'example_text'");
        view = (View) finder.findRequiredView(source, R.id.form_text, "field 'form_text'");
        target.form_text = (TextView) finder.castView(view, R.id.form_text, "field 'form_text'");
        view = (View) finder.findRequiredView(source, R.id.counter_text, "field 'counter_text'");
        target.counter_text = (TextView) finder.castView(view, R.id.counter_text, "field 'counter_text'");
        view = (View) finder.findRequiredView(source, R.id.timer_text, "field 'timer_text'");
        target.timer_text = (TextView) finder.castView(view, R.id.timer_text, "field 'timer_text'");
        view = (View) finder.findRequiredView(source, R.id.button_turn_card, "field 'trnBtn' and method 'turnCard'");
        target.trnBtn = (Button) finder.castView(view, R.id.button_turn_card, "field 'trnBtn'");
        // DebouncingOnClickListener ignores a click that follows another before its debounce
        // resets, so a rapid double tap does not call turnCard twice.
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View view) {
              target.turnCard();
            }
          });
        // The sticky toggle has no click binding; the fragment reads its checked state only when a
        // rating is given.
        view = (View) finder.findRequiredView(source, R.id.button_sticky, "field 'stickyTBtn'");
        target.stickyTBtn = (ToggleButton) finder.castView(view, R.id.button_sticky, "field 'stickyTBtn'");
        view = (View) finder.findRequiredView(source, R.id.button_green, "field 'greenBtn' and method 'greenPressed'");
        target.greenBtn = (LinearLayout) finder.castView(view, R.id.button_green, "field 'greenBtn'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View view) {
              target.greenPressed();
            }
          });
        // Each rating button is a LinearLayout holding a header and a days TextView, bound as
        // separate fields so the fragment can set both texts on its own.
        view = (View) finder.findRequiredView(source, R.id.button_green_header, "field 'greenBtnHeader'");
        target.greenBtnHeader = (TextView) finder.castView(view, R.id.button_green_header, "field 'greenBtnHeader'");
        view = (View) finder.findRequiredView(source, R.id.button_green_days, "field 'greenBtnDays'");
        target.greenBtnDays = (TextView) finder.castView(view, R.id.button_green_days, "field 'greenBtnDays'");
        view = (View) finder.findRequiredView(source, R.id.button_orange, "field 'orangeBtn' and method 'orangePressed'");
        target.orangeBtn = (LinearLayout) finder.castView(view, R.id.button_orange, "field 'orangeBtn'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View view) {
              target.orangePressed();
            }
          });
        view = (View) finder.findRequiredView(source, R.id.button_orange_header, "field 'orangeBtnHeader'");
        target.orangeBtnHeader = (TextView) finder.castView(view, R.id.button_orange_header, "field 'orangeBtnHeader'");
        view = (View) finder.findRequiredView(source, R.id.button_orange_days, "field 'orangeBtnDays'");
        target.orangeBtnDays = (TextView) finder.castView(view, R.id.button_orange_days, "field 'orangeBtnDays'");
        // The red and black buttons forward to methods named after their view ids, button_red and
        // button_black, not to a ...Pressed method like green and orange.
        view = (View) finder.findRequiredView(source, R.id.button_red, "field 'redBtn' and method 'button_red'");
        target.redBtn = (LinearLayout) finder.castView(view, R.id.button_red, "field 'redBtn'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View view) {
              target.button_red();
            }
          });
        view = (View) finder.findRequiredView(source, R.id.button_red_header, "field 'redBtnHeader'");
        target.redBtnHeader = (TextView) finder.castView(view, R.id.button_red_header, "field 'redBtnHeader'");
        view = (View) finder.findRequiredView(source, R.id.button_red_days, "field 'redBtnDays'");
        target.redBtnDays = (TextView) finder.castView(view, R.id.button_red_days, "field 'redBtnDays'");
        view = (View) finder.findRequiredView(source, R.id.button_black, "field 'blackBtn' and method 'button_black'");
        target.blackBtn = (LinearLayout) finder.castView(view, R.id.button_black, "field 'blackBtn'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View view) {
              target.button_black();
            }
          });
        view = (View) finder.findRequiredView(source, R.id.button_black_header, "field 'blackBtnHeader'");
        target.blackBtnHeader = (TextView) finder.castView(view, R.id.button_black_header, "field 'blackBtnHeader'");
        view = (View) finder.findRequiredView(source, R.id.button_black_days, "field 'blackBtnDays'");
        target.blackBtnDays = (TextView) finder.castView(view, R.id.button_black_days, "field 'blackBtnDays'");
        // The cram-forward button is the only answer button the fragment leaves visible in cram
        // mode.
        view = (View) finder.findRequiredView(source, R.id.button_cram_forward, "field 'cramBtn' and method 'button_cram_forward'");
        target.cramBtn = (Button) finder.castView(view, R.id.button_cram_forward, "field 'cramBtn'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View view) {
              target.button_cram_forward();
            }
          });
        view = (View) finder.findRequiredView(source, R.id.tv_category, "field 'categoryLabel'");
        target.categoryLabel = (TextView) finder.castView(view, R.id.tv_category, "field 'categoryLabel'");
        // bt_play and bt_phonetics are ImageViews used as buttons, each with its own click
        // handler.
        view = (View) finder.findRequiredView(source, R.id.bt_play, "field 'buttonPlay' and method 'playMP3Now'");
        target.buttonPlay = (ImageView) finder.castView(view, R.id.bt_play, "field 'buttonPlay'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View view) {
              target.playMP3Now();
            }
          });
        view = (View) finder.findRequiredView(source, R.id.bt_phonetics, "field 'buttonPhonetics' and method 'togglePhonetics'");
        target.buttonPhonetics = (ImageView) finder.castView(view, R.id.bt_phonetics, "field 'buttonPhonetics'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View view) {
              target.togglePhonetics();
            }
          });
        view = (View) finder.findRequiredView(source, R.id.tv_iso, "field 'textIso'");
        target.textIso = (TextView) finder.castView(view, R.id.tv_iso, "field 'textIso'");
        // card_view_inner is bound only for its click handler; no field holds it, so reset has
        // nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.card_view_inner, "method 'card_view_inner'");
        view.setOnClickListener(
          new DebouncingOnClickListener() {
            @Override public void doClick(
              View view) {
              target.card_view_inner();
            }
          });
    }

    /**
     * Sets to null every field that inject assigned, so the fragment drops its references to the
     * views; the click listeners stay attached to the views themselves.
     */
    @Override public void reset(T target) {
        target.answGroup = null;
        target.word_text = null;
        target.example_text = null;
        target.form_text = null;
        target.counter_text = null;
        target.timer_text = null;
        target.trnBtn = null;
        target.stickyTBtn = null;
        target.greenBtn = null;
        target.greenBtnHeader = null;
        target.greenBtnDays = null;
        target.orangeBtn = null;
        target.orangeBtnHeader = null;
        target.orangeBtnDays = null;
        target.redBtn = null;
        target.redBtnHeader = null;
        target.redBtnDays = null;
        target.blackBtn = null;
        target.blackBtnHeader = null;
        target.blackBtnDays = null;
        target.cramBtn = null;
        target.categoryLabel = null;
        target.buttonPlay = null;
        target.buttonPhonetics = null;
        target.textIso = null;
    }
}
