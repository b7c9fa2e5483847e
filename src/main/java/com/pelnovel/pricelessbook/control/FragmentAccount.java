/*
 * Shows the account's profile in ActivityMain: header image, name, balance, deposit, five rating
 * stars and points. Each onCreateView starts MyAsyncTask, whose background step fetches the
 * account for the activity's account id into mPerson and whose post step copies mPerson into the
 * views. Screens opened with request code 17446 trigger a fresh fetch when myOnActivityResult sees
 * RESULT_OK.
 */
package com.pelnovel.pricelessbook.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivityAccountInformation;
import com.pelnovel.pricelessbook.activity.ActivityMain;
import com.pelnovel.pricelessbook.activity.ActivityMyComment;
import com.pelnovel.pricelessbook.activity.ActivityRecharge;
import com.pelnovel.pricelessbook.activity.ActivitySetting;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.Person;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.util.MyUtilBitmap;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyPrimaryImageView;
import com.dalvoro.framework.util.UtilUniversalImageLoader;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

public class FragmentAccount extends Fragment {

	public static final String TAG = "FragmentAccount";

	/**
	 * Set in onCreate from getActivity(), so the host must be an ActivityMain and onCreate must
	 * run before any other method here uses it.
	 */
	ActivityMain activity;
	View rootView;

	JSONSerializer mJSONSerializer;
	UtilUniversalImageLoader mUtilUniversalImageloader;
	MyUtilUseShareProperty mMyUtilUseShareProperty;

	/**
	 * Written by MyAsyncTask in its background step and read in its post step; keeps the last good
	 * value when a later fetch fails.
	 */
	Person mPerson;

	ImageView imageHeader;
	MyFontTextView textName;
	MyPrimaryImageView[] stars = new MyPrimaryImageView[5];
	MyFontTextView textScore;
	MyFontTextView textBalance;
	MyFontTextView textDeposit;
	MyFontTextView textRead;
	MyFontTextView textReadCode;
	MyFontTextView textComment;
	MyFontTextView textSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mJSONSerializer = new JSONSerializer();
		mUtilUniversalImageloader = new UtilUniversalImageLoader();

		activity = (ActivityMain) getActivity();

		mMyUtilUseShareProperty = new MyUtilUseShareProperty(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated only once per fragment instance, so the fields set in
		// initializingView stay valid; the data is reloaded on every call either way.
		if (rootView == null) {
			rootView = initializingView(inflater);
			initializingData();
		} else {
			initializingData();
		}
		// A retained rootView may still sit in the container of an earlier view, and Android
		// rejects adding a view that already has a parent, so it is detached first.
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return rootView;
	}

	protected View initializingView(LayoutInflater inflater) {
		// With a non-null root and no attachToRoot argument, inflate attaches the layout to the
		// new LinearLayout and returns that wrapper, which starts without a parent.
		View view = inflater.inflate(R.layout.activity_account, new LinearLayout(activity));

		imageHeader = (ImageView) view.findViewById(R.id.id_0);
		textName = (MyFontTextView) view.findViewById(R.id.id_1);
		stars[0] = (MyPrimaryImageView) view.findViewById(R.id.id_2);
		stars[1] = (MyPrimaryImageView) view.findViewById(R.id.id_3);
		stars[2] = (MyPrimaryImageView) view.findViewById(R.id.id_4);
		stars[3] = (MyPrimaryImageView) view.findViewById(R.id.id_5);
		stars[4] = (MyPrimaryImageView) view.findViewById(R.id.id_6);
		textScore = (MyFontTextView) view.findViewById(R.id.id_7);
		textBalance = (MyFontTextView) view.findViewById(R.id.id_9);
		textDeposit = (MyFontTextView) view.findViewById(R.id.id_11);
		textRead = (MyFontTextView) view.findViewById(R.id.id_13);
		textReadCode = (MyFontTextView) view.findViewById(R.id.id_15);
		textComment = (MyFontTextView) view.findViewById(R.id.id_17);
		textSetting = (MyFontTextView) view.findViewById(R.id.id_19);

		MyUtilBitmap util = new MyUtilBitmap(activity);
		util.setLeftCompoundDrawable(((TextView) view.findViewById(R.id.id_8)), R.drawable.ic_attach_money_black_24dp, R.color.color_text_blue);
		util.setLeftCompoundDrawable(((TextView) view.findViewById(R.id.id_10)), R.drawable.ic_storage_black_24dp, R.color.color_text_blue);
		util.setLeftCompoundDrawable(((TextView) view.findViewById(R.id.id_12)), R.drawable.ic_subtitles_black_24dp, R.color.color_text_blue);
		util.setLeftCompoundDrawable(((TextView) view.findViewById(R.id.id_16)), R.drawable.ic_sms_black_24dp, R.color.color_text_blue);
		util.setLeftCompoundDrawable(((TextView) view.findViewById(R.id.id_18)), R.drawable.ic_settings_black_24dp, R.color.color_text_blue);
		return view;
	}

	protected void initializingData() {
		// The first load runs the task with its loading indicator; once mPerson exists, the
		// override with an empty onPreExecute refreshes while the current values stay on screen.
		if (mPerson == null) {
			activity.executeAsyncTask(new MyAsyncTask());
		} else {
			activity.executeAsyncTask(new MyAsyncTask() {
				@Override
				protected void onPreExecute() {
				}
			});
		}
	}

	public void onClickAccount(View view) {
		// Stops here when requestStore returns false; onClickAccountSetting applies the same
		// check.
		if (!activity.getUtilPermission().requestStore()) {
			return;
		}
		// Request code 17446 is the one myOnActivityResult checks, so a RESULT_OK return from this
		// screen reloads the account.
		activity.startActivity(ActivityAccountInformation.class, 17446);
	}

	public void onClickAccountBalance(View view) {
		Bundle bundle = new Bundle();
		// Uses the same request code, so a RESULT_OK return from ActivityRecharge also reloads the
		// account.
		activity.startActivity(ActivityRecharge.class, 17446, new Bundle[]{ bundle });
	}

	public void onClickAccountRead(View view) {

	}

	public void onClickAccountReadCode(View view) {

	}

	public void onClickAccountComment(View view) {
		activity.startActivity(ActivityMyComment.class);
	}

	public void onClickAccountSetting(View view) {
		if (!activity.getUtilPermission().requestStore()) {
			return;
		}
		activity.startActivity(ActivitySetting.class);
	}

	/**
	 * Ignores every result but RESULT_OK; then only request code 17446 reloads, using the plain
	 * task so the loading indicator shows.
	 */
	public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 17446) {
			activity.executeAsyncTask(new MyAsyncTask());
		}
	}

	public void myOnResume() {
		
	}

	class MyAsyncTask extends RequestAsyncTask {

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestAccount mRequest = new RequestAccount(activity);
			HttpResponse response;
			try {
				// A non-success response leaves mPerson unchanged and is still returned so
				// onPostExecute can report it.
				response = mRequest.getAccountInfo(activity.getAccount().getId());
				if (response.isSuccess()) {
					mPerson = mJSONSerializer.deSerialize(response.getJsonData(), Person.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception, including one from the account lookup, is turned into a response
				// object instead of escaping the task.
				return HttpResponse.createException(e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse hr) {
			activity.dismissLoading();
			if (!hr.isSuccess()) {
				activity.sendTop(hr);
				return;
			}
			// A successful response whose payload deserializes to null leaves every view as it
			// was.
			if (mPerson != null) {
				if (mPerson.getHeader() != null) {
					// The header path gets the fixed image host prefixed and is shown with round
					// options sized by dimen_header_large; with no header the previous image
					// stays.
					activity.getImageLoader().displayImage(Util.wrapImageUrl(mPerson.getHeader()), imageHeader, mUtilUniversalImageloader.getDisplayImageOptionsRound(getResources().getDimensionPixelSize(R.dimen.dimen_header_large)));
				}
				textName.setText(mPerson.getName() == null ? "" : mPerson.getName());
				// Null amounts show as empty text; otherwise one decimal is kept, so 12.34 shows
				// as "12.3 元".
				textBalance.setText(mPerson.getBalance() == null ? "" : String.format("%1$.1f 元", mPerson.getBalance()));
				textDeposit.setText(mPerson.getDeposit() == null ? "" : String.format("%1$.1f 元", mPerson.getDeposit()));
				// A star score of 3 selects stars 0 to 2 and clears 3 and 4; a score of 5 or more
				// selects all five, 0 or less none.
				stars[0].setSelected(mPerson.getStarIntegral() > 0);
				stars[1].setSelected(mPerson.getStarIntegral() > 1);
				stars[2].setSelected(mPerson.getStarIntegral() > 2);
				stars[3].setSelected(mPerson.getStarIntegral() > 3);
				stars[4].setSelected(mPerson.getStarIntegral() > 4);
				textScore.setText(String.format("积分: %1$d", mPerson.getIntegral() == null ? 0 : mPerson.getIntegral()));
			}
		}

		@Override
		protected void onPreExecute() {
			activity.showLoading();
		}

	}

}
