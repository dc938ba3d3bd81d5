/*
 * Binds a list of ResultDetail attempts to list rows, one row per attempt, and opens
 * ResultActivity for an attempt when its review view is tapped. setItems swaps in a new list and
 * refreshes the list. getView inflates a row or reuses one, keeping its text views in a ViewHolder
 * stored as the view's tag, then fills them from the item at that position.
 */
package com.zallalio.apps.elearning.readdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.result.ResultActivity;
import com.zallalio.apps.elearning.result.ResultDetail;
import com.zallalio.apps.elearning.utils.AppHelper;

import java.util.ArrayList;

public class AttemptListAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount returns 0 before setItems is first called.
	 */
	private ArrayList<ResultDetail> items = new ArrayList<ResultDetail>();
	private Context context;

	private LayoutInflater inflater;
	private Typeface regularTypeface, boldTypeface;

	public static class ViewHolder {
		public TextView attemptNumber,status;
		public TextView dateTime;
		public TextView marks;
		public TextView grade;
		public TextView reviewButton;
	}

	/**
	 * Takes an Activity rather than any Context because the review click listener casts the
	 * context back to Activity to finish it.
	 */
	public AttemptListAdapter(Activity aContext) {
		super();
		this.context = aContext;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		boldTypeface = AppHelper.getBoldTypeface(aContext);
		regularTypeface = AppHelper.getRegularTypeface(aContext);
	}

	public ResultDetail getItemAt(int index) {
		return items.get(index);
	}
	/**
	 * A null list is ignored and the current items stay shown. Otherwise the given list object
	 * itself is kept, not copied, so later changes to it appear after the next refresh.
	 */
	public void setItems(ArrayList<ResultDetail> items) {
		if (items != null) {
			this.items = null;
			this.items = items;
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_default_read, parent,
					false); 

			holder.attemptNumber = (TextView) convertView.findViewById(R.id.attempt_sl);

			holder.status = (TextView) convertView.findViewById(R.id.status);

			holder.dateTime = (TextView) convertView
					.findViewById(R.id.text_time_date_status);

			holder.marks = (TextView) convertView.findViewById(R.id.marks);


			holder.grade = (TextView) convertView.findViewById(R.id.grade);

			holder.reviewButton = (TextView) convertView.findViewById(R.id.bnt_review);

			holder.attemptNumber.setTypeface(boldTypeface);
			holder.status.setTypeface(boldTypeface);

			holder.dateTime.setTypeface(boldTypeface);

			holder.marks.setTypeface(boldTypeface);

			holder.grade.setTypeface(boldTypeface);
			holder.reviewButton.setTypeface(regularTypeface);

			// Stored as the tag so the else branch can recover the holder when this row is
			// recycled.
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		if (holder != null) {
			
			// Rows are numbered from 1, so position 0 shows "1".
			holder.attemptNumber.setText(String.valueOf(position+1));
			holder.status.setText(items.get(position).getTitle()); 
			holder.dateTime.setText(items.get(position).getWrongCount()); 
			holder.marks.setText(items.get(position).getScore());
			holder.dateTime.setSelected(true);

			// The correct count is read as a percentage string: "87.5%" loses its sign, parses to
			// 87.5 and shows as "87.50". A value that is still not a number after removing "%"
			// makes parseDouble throw NumberFormatException out of getView.
			String percentage = String.format("%.2f", Double.parseDouble(items.get(position).getCorrectCount().replace("%", "")));
			
			holder.grade.setText(percentage);

			// A new listener is set on every bind, so a recycled row opens the attempt at its
			// current position and not the one it first showed.
			holder.reviewButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ResultActivity.class);
					intent.putExtra("ATTEMPT_ID", String.valueOf(items.get(position).getAttempt()));
					// The subject is read from ReadActivity's static field, so it is whatever
					// subject that activity last stored there.
					intent.putExtra("MySubjectobj", ReadActivity.subjectItem); 
					context.startActivity(intent);
					((Activity) context).finish();
				}
			});
		}

		// Even positions get the tinted background and odd positions get white. The color is set
		// on every bind because recycled rows keep their old color.
		if (position % 2 == 0)
			convertView.setBackgroundColor(Color.rgb(238, 233, 233));
		else
			convertView.setBackgroundColor(Color.rgb(255, 255, 255));
		return convertView;
	}

}
