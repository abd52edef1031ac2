package a2z.Mobile.BaseMultiEvent.ListAdapters;

import a2z.Mobile.BaseMultiEvent.Classes.Speaker;
import a2z.Mobile.BaseMultiEvent.R;
import a2z.Mobile.BaseMultiEvent.base.A2zApplication;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

/**
 * Binds Speaker rows to speaker_list_item, caching the row's views in a SpeakerViewHolder on the
 * row tag.
 */
public class SpeakerListAdapter extends ArrayAdapter<Speaker> {

	private ArrayList<Speaker> _SpeakerList;
	public  String  referrer;
	
	/**
	 * Resources come from the application, not the adapter's context.
	 */
	private A2zApplication mApp = A2zApplication.getApp();
	
	// Resources Object
	private Resources mRes;
	
	// Constructor to initialize values
	public SpeakerListAdapter(Context context, int textViewResourceId,
			ArrayList<Speaker> SpeakerList) {
		super(context, textViewResourceId, SpeakerList);
		this._SpeakerList = SpeakerList;
		this.referrer = "";
		mRes = mApp.getResources();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        SpeakerViewHolder holder;
		// Assign the view we are converting to a local variable
		View v = convertView;

		// First check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.speaker_list_item, null);
            v.setBackgroundColor(Color.TRANSPARENT);

            // Lookups are done once per inflated row. The holder is stored with setTag at the end
            // of getView, and recycled rows read it back.
            holder = new SpeakerViewHolder();
            holder.speakerName = (TextView) v.findViewById(R.id.speaker_name);
            holder.speakerImage = (ImageView) v.findViewById(R.id.speaker_image);
            holder.speakerTitle = (TextView) v.findViewById(R.id.speaker_title);
            holder.speakerCompany = (TextView) v.findViewById(R.id.speaker_company);
        } else {
            holder = (SpeakerViewHolder) v.getTag();
        }

		// Grab the row from the main list Array
		final Speaker Speaker = _SpeakerList.get(position);
		if (Speaker != null) {

			// Fill the controls on the UI
			holder.speakerName.setText((!Strings.isNullOrEmpty(Speaker.Prefix()) ? Speaker.Prefix() + " " : "") +
                    Speaker.FirstName() + " " +
                    Speaker.LastName() + " " +
                    Speaker.Suffix());
			
			// Title and company lines are hidden when null or empty, so a recycled row does not
			// show the previous speaker's text.
			if (!Strings.isNullOrEmpty(Speaker.Title())) {
				holder.speakerTitle.setVisibility(View.VISIBLE);
				holder.speakerTitle.setText(Speaker.Title());
			} else {
				holder.speakerTitle.setVisibility(View.GONE);
			}
			
			if (!Strings.isNullOrEmpty(Speaker.Company())) {
				holder.speakerCompany.setVisibility(View.VISIBLE);
				holder.speakerCompany.setText(Speaker.Company());
			} else {
                holder.speakerCompany.setVisibility(View.GONE);
			}
			
			if (!"".equals(Speaker.LogoUrl())) {
				final Transformation transformation = new RoundedTransformationBuilder()
					.cornerRadiusDp(40)
					.oval(false)
					.build();
				
				// Picasso throws IllegalArgumentException for an empty path. In that case the
				// bundled speakers_icon is loaded with the same rounded transformation.
				try {
					Picasso.with(getContext())
					 .load(Speaker.LogoUrl())
					 .placeholder(R.drawable.speakers_icon)
					 .transform(transformation)
					 .into(holder.speakerImage);
					
				} catch (IllegalArgumentException ex) {
					Picasso.with(getContext())
					 .load(R.drawable.speakers_icon)
					 .fit()
					 .transform(transformation)
					 .into(holder.speakerImage);
				}
			} else {
				holder.speakerImage.setImageDrawable(mRes.getDrawable(R.drawable.speakers_icon));
			}
		} else {
			// A null entry still clears the name and resets the image, so a recycled row shows no
			// stale speaker.
			holder.speakerName.setText("");
			holder.speakerImage.setImageDrawable(mRes.getDrawable(R.drawable.speakers_icon));
		}

        // Attach the ViewHolder to the row view for reuse.
        v.setTag(holder);

		// the view must be returned to our activity
		return v;

	}
	
	/*
   * Since we're recycling a subset of row views in a ListView, we use the ViewHolder pattern.
   */
  static class SpeakerViewHolder{
	  /**
	   * Set only when a row is inflated and reused for every speaker bound to that row.
	   */
	  public TextView  speakerName;
	  public ImageView speakerImage;
	  public TextView  speakerTitle;
	  public TextView  speakerCompany;
  }

}
