/*
 * Shows one buzz item passed in the fragment arguments under the key "buzz". onCreateView inflates
 * the layout, onViewCreated looks up the sender, title and detail text views and fills them from
 * the Tweet, and onResume records an analytics "Load" event. Detail text that comes back as
 * Spanned has its URLSpan objects replaced through RichTextUtils with a URLSpanConverter.
 */
package a2z.Mobile.BaseMultiEvent.fragments;

import a2z.Mobile.BaseMultiEvent.Classes.Tweet;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.Utils.ChirpEAnalytics;
import a2z.Mobile.BaseMultiEvent.Utils.RichTextUtils;
import a2z.Mobile.BaseMultiEvent.Utils.URLSpanConverter;

import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BuzzDetailsFragment extends BaseFragment {

    private TextView mBuzzTitleTextView;
    private TextView mSenderTextView;
    private TextView mBuzzDetailTextView;


    public BuzzDetailsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.buzz_details_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The three views must be found before populateBuzzDetailsView runs, because it writes
        // straight into them.
        mSenderTextView = (TextView)view.findViewById(R.id.buzzSender);
        mBuzzTitleTextView = (TextView)view.findViewById(R.id.buzzTitle );
        mBuzzDetailTextView = (TextView)view.findViewById(R.id.buzzDetailTextView);

        populateBuzzDetailsView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back to this screen records another
        // "Load" event.
        ChirpEAnalytics.trackAnalyticsEvent(getActivity(), "BuzzDetail", getReferrer(),
                "BuzzDetail", "Load", "");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void populateBuzzDetailsView(){

        // With no arguments, or no "buzz" entry, the views keep whatever text the layout gives
        // them.
        Bundle args = getArguments();

        if (args != null){
            Tweet tweet = (Tweet)args.getSerializable("buzz");

            if(tweet != null){
                mSenderTextView.setText(tweet.author);
                mBuzzTitleTextView.setText(tweet.content);
                mBuzzDetailTextView.setText(tweet.getText());
                if(mBuzzDetailTextView.getText() instanceof Spanned){
                    // Auto-linking is cleared before the converted text is set, so the view keeps
                    // the converted spans as they are.
                    mBuzzDetailTextView.setAutoLinkMask(0);
                    mBuzzDetailTextView.setText(RichTextUtils.replaceAll((Spanned)mBuzzDetailTextView.getText(), URLSpan.class, new URLSpanConverter()));
                }
            }
        }
    }
}
