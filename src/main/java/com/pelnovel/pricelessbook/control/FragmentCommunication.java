/*
 * The conversation rows are held in listData, which the adapter, the row click and the reload all
 * read. onCreate injects and registers on the bus, and onDestroy unregisters. onCreateView builds
 * the view once and reloads the rows on every call. myOnResume and bus events also reload, but
 * only after mAdapter exists, because both can arrive before any view is built.
 */
package com.pelnovel.pricelessbook.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.activity.ActivityChat;
import com.pelnovel.pricelessbook.activity.ActivityContact;
import com.pelnovel.pricelessbook.activity.ActivityMain;
import com.pelnovel.pricelessbook.util.UtilBus;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

/**
 * The messages tab: the IM conversations, the latest first, each opening ActivityChat with the
 * other user, and the way to the friend list. It follows the conversations through UtilBus.
 */
public class FragmentCommunication extends Fragment {

	public static final String TAG = "FragmentCommunication";

	ActivityMain activity;
	View rootView;

	@Inject
	UtilBus mUtilBus;

	List<EMConversation> listData = new ArrayList<EMConversation>();
	MyAdapter mAdapter;
	ListView mListView;
	View textEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The host must be ActivityMain, otherwise this cast throws. Injection must come before
		// register, because mUtilBus is null until then.
		activity = (ActivityMain) getActivity();
		activity.getAppComponent().injectComponent(this);
		mUtilBus.register(this);
	}

	@Override
	public void onDestroy() {
		mUtilBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is built once; the conversations are read again each time it is shown.
		if (rootView == null) {
			rootView = initializingView(inflater);
		}
		initializingData();

		// A rootView kept from an earlier call may still sit in the old container. A view that
		// already has a parent cannot be added to another one.
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return rootView;
	}

	protected View initializingView(LayoutInflater inflater) {
		// With a non-null root and no attach flag, inflate attaches the layout to the new
		// LinearLayout and returns that LinearLayout. rootView is therefore this wrapper.
		View view = inflater.inflate(R.layout.activity_communication, new LinearLayout(activity));

		// The toolbar's right button leads to the friend list.
		view.findViewById(R.id.view_model_toptoolbar_button_right_dalvoro).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(ActivityContact.class);
			}
		});

		textEmpty = view.findViewById(R.id.id_0);
		mListView = (ListView) view.findViewById(R.id.ListView);
		// The empty view is shown whenever the adapter's count is 0.
		mListView.setEmptyView(textEmpty);
		mListView.setAdapter(mAdapter = new MyAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The conversation's id is the other user's IM user name, their phone.
				Bundle bundle = new Bundle();
				// position indexes listData directly. This holds because the adapter reads the
				// same list and the ListView has no header rows.
				bundle.putString("com.dalvoro.framework.common.ID", listData.get(position).conversationId());
				activity.startActivity(ActivityChat.class, bundle);
			}
		});
		return view;
	}

	protected void initializingData() {
		// getAllConversations returns a map with no order, so the rows are copied into the list
		// and then sorted.
		listData.clear();
		listData.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
		Collections.sort(listData, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation c1, EMConversation c2) {
				// A conversation with no last message counts as time 0 and sinks to the end. Times
				// 500, none and 900 sort as 900, 500, none.
				long t1 = c1.getLastMessage() == null ? 0 : c1.getLastMessage().getMsgTime();
				long t2 = c2.getLastMessage() == null ? 0 : c2.getLastMessage().getMsgTime();
				// An explicit comparison avoids returning t2 - t1, which is a long and would not
				// fit the int result.
				return t1 < t2 ? 1 : t1 > t2 ? -1 : 0;
			}
		});
		// mAdapter is set in initializingView, and onCreateView always calls that before this
		// method on the first run.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Called by ActivityMain when it resumes with this tab shown, e.g. back from a chat.
	 */
	public void myOnResume() {
		// mAdapter stays null until the first onCreateView.
		if (mAdapter != null) {
			initializingData();
		}
	}

	/**
	 * A message was sent, received or read. The view may not have been built yet.
	 */
	@Subscribe
	public void onConversationChanged(ActivityChat.EventConversationChanged event) {
		if (mAdapter != null) {
			initializingData();
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, so the views are looked up only
			// once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_fragment_communication, parent, false);
				Injector.injecting(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EMConversation conversation = listData.get(position);
			holder.textName.setText(conversation.conversationId());

			EMMessage message = conversation.getLastMessage();
			if (message == null) {
				// Both fields are cleared because a recycled row still shows the previous
				// conversation's text.
				holder.textMessage.setText("");
				holder.textTime.setText("");
			} else {
				// Only text bodies show their content. Any other body type leaves the line blank.
				holder.textMessage.setText(message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "");
				// In Formatter syntax the pattern reads month-day hour:minute, for example 03-07
				// 14:05.
				holder.textTime.setText(activity.getUtilDateTime().formatDate("%1$tm-%<td %<tH:%<tM", message.getMsgTime()));
			}

			int unread = conversation.getUnreadMsgCount();
			// The count is capped for display: 150 shows "99+", 7 shows "7", and 0 hides the
			// badge.
			holder.textUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
			holder.textUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}

		class ViewHolder {
			@InjectId(id = R.id.id_0)
			MyFontTextView textName;
			@InjectId(id = R.id.id_1)
			MyFontTextView textMessage;
			@InjectId(id = R.id.id_2)
			MyFontTextView textTime;
			@InjectId(id = R.id.id_3)
			MyFontTextView textUnread;
		}
	}
}
