package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.AppComponent;
import com.pelnovel.pricelessbook.util.UtilBus;
import com.pelnovel.pricelessbook.util.UtilEMMessage;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.squareup.otto.Subscribe;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A conversation through the IM with one user, whose IM user name is the phone passed in
 * "com.dalvoro.framework.common.ID": its messages, oldest first, and a box to send a text. What is
 * shown is marked read; a shared book opens on a tap.
 */
public class ActivityChat extends BaseActivity {
	@Inject
	UtilBus utilBus;

	String userName;
	List<EMMessage> listData = new ArrayList<EMMessage>();
	MyAdapter mAdapter;
	ListView mListView;
	MyFontEditText editContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userName = getIntent().getStringExtra("com.dalvoro.framework.common.ID");

		initializingView();
		initializingData();
		utilBus.register(this);
	}

	@Override
	public void injectComponent(AppComponent appComponent) {
		appComponent.injectComponent(this);
	}

	@Override
	protected void onDestroy() {
		utilBus.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_chat);

		((TextView) findViewById(R.id.view_model_toptoolbar_title_dalvoro)).setText(userName);
		editContent = (MyFontEditText) findViewById(R.id.id_0);
		mListView = (ListView) findViewById(R.id.ListView);
		mListView.setAdapter(mAdapter = new MyAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A book shared with UtilEMMessage opens: a room's book on its page in the room, a
				// floating book on its public page.
				EMMessage message = listData.get(position);
				String bookId = message.getStringAttribute(UtilEMMessage.ATTRIBUTE_BOOK_ID, null);
				if (bookId == null) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("com.dalvoro.framework.common.ID", bookId);
				boolean floatBook = UtilEMMessage.SHARE_TYPE_FLOAT_BOOK.equals(message.getStringAttribute(UtilEMMessage.ATTRIBUTE_SHARE_TYPE, null));
				startActivity(floatBook ? ActivityBookInformationBase.class : ActivityBookRoomBookSearchInfo.class, bundle);
			}
		});
	}

	@Override
	protected void initializingData() {
		// The conversation is made when there is none yet, so that it is listed once opened.
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(userName, EMConversation.EMConversationType.Chat, true);
		listData.clear();
		if (conversation != null) {
			listData.addAll(conversation.getAllMessages());
			// The badge and the list of conversations follow what has been read here.
			if (conversation.getUnreadMsgCount() > 0) {
				conversation.markAllMessagesAsRead();
				utilBus.post(new EventConversationChanged());
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void onClickSend(View view) {
		String content = editContent.getText().toString().trim();
		if (content.isEmpty()) {
			return;
		}

		EMMessage message = EMMessage.createTxtSendMessage(content, userName);
		message.setChatType(EMMessage.ChatType.Chat);
		message.setMessageStatusCallback(new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				sendBroadcastToast("消息发送失败");
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		EMClient.getInstance().chatManager().sendMessage(message);
		editContent.setText("");

		// Shows the message here and moves the conversation up in the list.
		utilBus.post(new EventConversationChanged());
	}

	/**
	 * A message was sent, received or read.
	 */
	@Subscribe
	public void onConversationChanged(EventConversationChanged event) {
		initializingData();
	}

	/**
	 * Posted on UtilBus when the IM conversations change: a message was sent, received or read.
	 */
	public static class EventConversationChanged {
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_chat, parent, false);
				Injector.injecting(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EMMessage message = listData.get(position);
			// My messages on the right, the other user's on the left.
			boolean sent = message.direct() == EMMessage.Direct.SEND;
			((LinearLayout) convertView).setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
			holder.textContent.setBackgroundResource(sent ? R.color.color_text_blue : R.color.color_background_loading);
			holder.textContent.setTextColor(getResources().getColor(sent ? R.color.color_text_white : android.R.color.black));

			holder.textTime.setText(getUtilDateTime().formatDate("%1$tm-%<td %<tH:%<tM", message.getMsgTime()));
			holder.textContent.setText(message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "");
			return convertView;
		}

		class ViewHolder {
			@InjectId(id = R.id.id_0)
			MyFontTextView textTime;
			@InjectId(id = R.id.id_1)
			MyFontTextView textContent;
		}
	}
}
