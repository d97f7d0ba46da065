/*
 * Renders one page of a paged tutorial that also serves as a progress screen while content loads.
 * onCreateView reads position, is_complete, summary and value from the arguments. It then sets the
 * header, caption, picture and background, and shows either the progress state or the Next button.
 * After that, an update state read from SharedPrefUtil can override the header and caption. The
 * owner can push progress later through setupProgressBar and progressUpdate, and can call
 * loadingComplete to reveal Next. Next finishes the hosting activity and starts MainActivity.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.MainActivity;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TutorialPageFragment extends Fragment {

    /**
     * Page index taken from the "position" argument. Pages 0 to 4 have their own content.
     */
    private int mPosition;
    /**
     * Kept so the progress methods can reach the bar after creation. It stays null until
     * onCreateView runs, which is why those methods check it first.
     */
    private ProgressBar proBar;
    private ViewGroup rootView;

    private static final String TAG = TutorialPageFragment.class.getPackage() + "." + TutorialPageFragment.class.getName();

    public TutorialPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView =  (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_page, container, false);
        // The fragment needs an arguments Bundle; without one, getArguments() is null and this
        // call throws. A missing "position" key reads as 0, the first page.
        mPosition = getArguments().getInt("position");
        TextView textHeader = (TextView) rootView.findViewById(R.id.header);
        TextView textCaption = (TextView) rootView.findViewById(R.id.caption);
        ImageView tutImage = (ImageView) rootView.findViewById(R.id.tutorialImage);
        Button nextButton = (Button) rootView.findViewById(R.id.next_button);
        proBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        LinearLayout tutLayout = (LinearLayout) rootView.findViewById(R.id.tutorial_layout);

        // A missing "is_complete" key reads as false, so the page shows its loading state.
        boolean isLoadingComplete = getArguments().getBoolean("is_complete");

        // A position outside 0 to 4 matches no case and keeps the layout defaults. The update
        // override and the Next listener still apply.
        switch (mPosition) {
            case 0:
                tutImage.setVisibility(View.VISIBLE);
                textHeader.setText(getResources().getString(R.string.tutorial_header_1));
                textCaption.setText(getResources().getString(R.string.tutorial_caption_1));

                tutImage.setImageResource(R.drawable.tutorial_1);
                tutLayout.setBackgroundColor(getResources().getColor(R.color.tutorial_1));

                // Page 0 is the only page that makes the bar visible while loading. The other
                // pages copy summary and value into the bar but keep it hidden.
                if(isLoadingComplete){
                    Log.v(TAG, "case 4 complete");
                    proBar.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    textCaption.setText(getResources().getString(R.string.tutorial_caption_5_done));
                } else {
                    Log.v(TAG, "case 4 not complete");
                    nextButton.setVisibility(View.INVISIBLE);
                    proBar.setMax(getArguments().getInt("summary"));
                    proBar.setProgress(getArguments().getInt("value"));
                    proBar.setVisibility(View.VISIBLE);
                    textCaption.setText(getResources().getString(R.string.tutorial_caption_1));
                }

                break;
            case 1:
                tutImage.setVisibility(View.VISIBLE);
                textHeader.setText(getResources().getString(R.string.tutorial_header_2));
                textCaption.setText(getResources().getString(R.string.tutorial_caption_2));
                tutImage.setImageResource(R.drawable.tutorial_2);
                tutLayout.setBackgroundColor(getResources().getColor(R.color.tutorial_2));
                // The bar is hidden before the branch, so it stays hidden whichever way
                // isLoadingComplete goes.
                proBar.setVisibility(View.INVISIBLE);

                if(isLoadingComplete){
                    proBar.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    textCaption.setText(getResources().getString(R.string.tutorial_caption_5_done));
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                    proBar.setMax(getArguments().getInt("summary"));
                    proBar.setProgress(getArguments().getInt("value"));
                    textCaption.setText(getResources().getString(R.string.tutorial_caption_2));
                }

                break;
            case 2:
                tutImage.setVisibility(View.VISIBLE);
                textHeader.setText(getResources().getString(R.string.tutorial_header_3));
                textCaption.setText(getResources().getString(R.string.tutorial_caption_3));
                tutImage.setImageResource(R.drawable.tutorial_3);
                tutLayout.setBackgroundColor(getResources().getColor(R.color.tutorial_3));
                proBar.setVisibility(View.INVISIBLE);

                if(isLoadingComplete){
                    nextButton.setVisibility(View.VISIBLE);
                    textCaption.setText(getResources().getString(R.string.tutorial_caption_5_done));
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                    proBar.setMax(getArguments().getInt("summary"));
                    proBar.setProgress(getArguments().getInt("value"));
                    textCaption.setText(getResources().getString(R.string.tutorial_caption_3));
                }

                break;
            case 3:
                tutImage.setVisibility(View.VISIBLE);
                textHeader.setText(getResources().getString(R.string.tutorial_header_4));
                textCaption.setText(getResources().getString(R.string.tutorial_caption_4));
                tutImage.setImageResource(R.drawable.tutorial_4);
                tutLayout.setBackgroundColor(getResources().getColor(R.color.tutorial_4));
                proBar.setVisibility(View.INVISIBLE);

                if(isLoadingComplete){
                    nextButton.setVisibility(View.VISIBLE);
                    textCaption.setText(getResources().getString(R.string.tutorial_caption_5_done));
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                    proBar.setMax(getArguments().getInt("summary"));
                    proBar.setProgress(getArguments().getInt("value"));
                    textCaption.setText(getResources().getString(R.string.tutorial_caption_4));
                }

                break;
            // On the last page the picture is set but hidden. While loading, it shows the ongoing
            // caption.
            case 4:

                Log.v(TAG, "case 4");
                tutImage.setImageResource(R.drawable.tutorial_4);
                tutImage.setVisibility(View.INVISIBLE);
                textHeader.setText(getResources().getString(R.string.tutorial_header_5));
                tutLayout.setBackgroundColor(getResources().getColor(R.color.tutorial_5));
                proBar.setVisibility(View.INVISIBLE);

                if(isLoadingComplete){
                    Log.v(TAG, "case 4 complete");
                    nextButton.setVisibility(View.VISIBLE);
                    textCaption.setText(getResources().getString(R.string.tutorial_caption_5_done));
                } else {
                    Log.v(TAG, "case 4 not complete");
                    nextButton.setVisibility(View.INVISIBLE);
                    proBar.setMax(getArguments().getInt("summary"));
                    proBar.setProgress(getArguments().getInt("value"));
                    textCaption.setText(getResources().getString(R.string.tutorial_caption_5_ongoing));
                }
                break;
        }

        // This runs after the switch, so it wins over every page's text. It applies when
        // isDbCreated is true but isDbNewWordsCreated or isDb1000NewWordsCreated is false. In that
        // case the content-update header and description replace the page text and the picture is
        // hidden.
        if(SharedPrefUtil.getInstance().isDbCreated() && (!SharedPrefUtil.getInstance().isDbNewWordsCreated() || !SharedPrefUtil.getInstance().isDb1000NewWordsCreated())) {//update case
            textHeader.setText(R.string.content_update_header);
            textCaption.setText(R.string.content_update_description);
            tutImage.setVisibility(View.INVISIBLE);
        }

        // The listener is attached on every page, even when the button starts hidden. It only
        // takes effect once the button becomes visible, either from the arguments or from
        // loadingComplete.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        });

        return rootView;
    }

    /**
     * Must be called after onCreateView; before that, rootView is null and the lookups throw.
     * Unlike the complete branch in onCreateView, it hides the bar with GONE, so the bar takes no
     * space, and it blanks the header.
     */
    public void loadingComplete() {

        TextView textCaption = (TextView)  rootView.findViewById(R.id.caption);
        TextView textHeader = (TextView)  rootView.findViewById(R.id.header);

        this.getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
        this.getView().findViewById(R.id.next_button).setVisibility(View.VISIBLE);
        textCaption.setText(getResources().getString(R.string.tutorial_caption_5_done));
        textHeader.setText("");
    }

    public void setProgress() {
    }

    /**
     * Calls made before onCreateView are dropped. In that case the "summary" and "value" arguments
     * decide the bar's state when it is created.
     */
    public void setupProgressBar(int summary) {
        if (proBar != null) {
            proBar.setMax(summary);
        }
    }

    public void progressUpdate(int value) {
        if (proBar != null) {
            proBar.setProgress(value);
        }
    }
}
