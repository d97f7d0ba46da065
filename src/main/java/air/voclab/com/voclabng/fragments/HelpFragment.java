/*
 * Shows the help screen and turns its two buttons into navigation: one opens OurMethodActivity,
 * the other hands a fixed web address to whichever app handles ACTION_VIEW. onCreateView inflates
 * the layout and binds the click methods through ButterKnife, and only after that can they fire.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.activities.OurMethodActivity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class HelpFragment extends Fragment {

	private View rootView;
	@SuppressWarnings("unused")
	private static final String TAG = HelpFragment.class.getPackage() + "." + HelpFragment.class.getName();

	@OnClick(R.id.bt_method) void bt_method(){
		Intent intent = new Intent(getActivity(), OurMethodActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.bt_website) void bt_website(){
		String url = "http://www.studyhub.example";
		Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		    case R.id.action_sticky:
		        return true;
		    default:
		        return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.rootView = inflater.inflate(R.layout.fragment_help, container, false);
		ButterKnife.inject(this, rootView);
		// Without this the host never routes menu selections to onOptionsItemSelected, where the
		// sticky item is consumed with no action and every other item goes to the superclass.
		setHasOptionsMenu(true);
		return rootView;
	} 
}
