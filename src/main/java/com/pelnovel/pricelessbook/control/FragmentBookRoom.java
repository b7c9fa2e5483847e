/*
 * Shows the book room summary inside ActivityMain and opens its related screens. onCreate fills
 * the @Inject fields through the app component, initializingView fills the @InjectId views through
 * Injector, and each onCreateView runs MyAsyncTask to fetch the book room for the activity's
 * account id into mBookRoom. Returning with RESULT_OK from a screen opened with request code 17446
 * does not reload at once: it sets resume code 17428 on the activity, and myOnResume reloads when
 * that code is set.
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

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivityBookRoomFloating;
import com.pelnovel.pricelessbook.activity.ActivityBookRoomLeaderBoard;
import com.pelnovel.pricelessbook.activity.ActivityBookRoomMarkRead;
import com.pelnovel.pricelessbook.activity.ActivityBookRoomMine;
import com.pelnovel.pricelessbook.activity.ActivityBookRoomNew;
import com.pelnovel.pricelessbook.activity.ActivityMain;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.BookRoom;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

import javax.inject.Inject;

public class FragmentBookRoom extends Fragment {

	public static final String TAG = "FragmentBookRoom";

	ActivityMain activity;
	View rootView;

	@Inject
	JSONSerializer mJSONSerializer;
	@Inject
	MyUtilUseShareProperty mMyUtilUseShareProperty;

	BookRoom mBookRoom;

	@InjectId(id = R.id.id_1)
	ImageView imageBookRoomFace;
	@InjectId(id = R.id.id_0)
	MyFontTextView textBookRoom;
	@InjectId(id = R.id.id_3)
	MyFontTextView textFloat;
	@InjectId(id = R.id.id_5)
	MyFontTextView textRead;
	@InjectId(id = R.id.id_7)
	MyFontTextView textBoard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		// Must run before onCreateView, since the tasks started there use the injected
		// mJSONSerializer.
		activity.getAppComponent().injectComponent(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated once per fragment instance and reused; the data request runs on every call.
		if (rootView == null) {
			rootView = initializingView(inflater);
			initializingData();
		} else {
			initializingData();
		}
		// A reused rootView can still sit in an earlier container, and a view may have only one
		// parent, so it is detached first.
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return rootView;
	}

	protected View initializingView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.activity_book_room, new LinearLayout(activity));
		// Fills the @InjectId fields from this view; it has to run before any task's post step
		// writes to textBookRoom or imageBookRoomFace.
		Injector.injecting(this, view);
		activity.getUtilBitmap().setLeftCompoundDrawable((MyFontTextView) view.findViewById(R.id.id_0), R.drawable.ic_local_library_black_24dp, R.color.color_text_blue);
		activity.getUtilBitmap().setLeftCompoundDrawable((MyFontTextView) view.findViewById(R.id.id_2), R.drawable.ic_map_black_24dp, R.color.color_text_blue);
		activity.getUtilBitmap().setLeftCompoundDrawable((MyFontTextView) view.findViewById(R.id.id_4), R.drawable.ic_person_pin_black_24dp, R.color.color_text_blue);
		activity.getUtilBitmap().setLeftCompoundDrawable((MyFontTextView) view.findViewById(R.id.id_6), R.drawable.ic_poll_black_24dp, R.color.color_text_blue);
		return view;
	}

	protected void initializingData() {
		// Only the first load shows the loading indicator; later loads override onPreExecute with
		// an empty body.
		if (mBookRoom == null) {
			activity.executeAsyncTask(new MyAsyncTask());
		} else {
			activity.executeAsyncTask(new MyAsyncTask() {
				@Override
				protected void onPreExecute() {
				}
			});
		}
	}

	public void onClickBookRoomMine(View view) {
		// Does nothing until a fetch has finished without an exception, since doInBackground then
		// leaves mBookRoom non-null.
		if (mBookRoom == null) {
			return;
		}
		if (!activity.getUtilPermission().requestStore()) {
			return;
		}
		// An initialized book room opens ActivityBookRoomMine, otherwise ActivityBookRoomNew; both
		// use request code 17446 so myOnActivityResult can react to their result.
		if (mBookRoom.isInitialized()) {
			activity.startActivity(ActivityBookRoomMine.class, 17446);
		} else {
			activity.startActivity(ActivityBookRoomNew.class, 17446);
		}
	}

	public void onClickBookRoomBook(View view) {
		activity.startActivity(ActivityBookRoomFloating.class);
	}

	public void onClickBookRoomRead(View view) {
		activity.startActivity(ActivityBookRoomMarkRead.class);
	}

	public void onClickBookRoomBoard(View view) {
		activity.startActivity(ActivityBookRoomLeaderBoard.class);
	}

	public void myOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == 17446) {
			// Defers the reload: the code is stored on the activity and myOnResume reloads when it
			// reads 17428 back.
			activity.setResumeUpdateTypeCode(17428);
		}
	}

	public void myOnResume() {
		if (activity.resumeUpdateTypeCode() == 17428) {
			initializingData();
		}
	}

	class MyAsyncTask extends RequestAsyncTask {

		@Override
		protected HttpResponse doInBackground(String... params) {
			RequestBookRoom mRequest = new RequestBookRoom(activity);
			HttpResponse response;
			try {
				response = mRequest.getBookRoomInformation(activity.getAccount().getId());
				if (response.isSuccess()) {
					// A failed response keeps the previous mBookRoom.
					mBookRoom = mJSONSerializer.deSerialize(response.getJsonData(), BookRoom.class);
				}
				// Falls back to an empty BookRoom so onPostExecute and onClickBookRoomMine can
				// dereference mBookRoom after any run that did not throw.
				if (mBookRoom == null) {
					mBookRoom = new BookRoom();
				}
			} catch (Exception e) {
				e.printStackTrace();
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
			// A null name shows the fixed label 晒书房; without a face image the current image is
			// left in place.
			textBookRoom.setText(mBookRoom.getName() == null ? "晒书房" : mBookRoom.getName());
			if (mBookRoom.getFaceImage() != null) {
				activity.getImageLoader().displayImage(Util.wrapImageUrl(mBookRoom.getFaceImage()), imageBookRoomFace);
			}
		}

		@Override
		protected void onPreExecute() {
			activity.showLoading();
		}
	}

}
