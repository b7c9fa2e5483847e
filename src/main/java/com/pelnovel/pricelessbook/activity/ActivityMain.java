package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Application;
import com.pelnovel.pricelessbook.control.FragmentAccount;
import com.pelnovel.pricelessbook.control.FragmentBookRoom;
import com.pelnovel.pricelessbook.control.FragmentCommunication;
import com.pelnovel.pricelessbook.control.FragmentPeriphery;
import com.pelnovel.pricelessbook.util.UtilBus;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.pelnovel.pricelessbook.view.MyPrimaryImageView;
import com.squareup.otto.Subscribe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The main screen after sign-in: the tabs 周边, 书房, 消息 and 我的, each a fragment added to this
 * activity's FragmentManager under the fragment's TAG and shown by a tap on its item in the tab
 * bar. The fragments' layouts bind their rows with android:onClick, which finds only methods of
 * this activity, and the fragments start screens and ask for permissions through this activity; so
 * those clicks, the activity results and the permission results are handed on to the fragments
 * here.
 */
public class ActivityMain extends BaseActivity {

	LinearLayout linearTabs;
	/** The fragment class of each tab, by tag, in the order of the tabs. */
	Map<String, Class<? extends Fragment>> tabs = new LinkedHashMap<String, Class<? extends Fragment>>();
	String currentTag;
	EMMessageListener mEMMessageListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initializingView();
		// The first tab after sign-in; after a recreation, the tab that was shown, whose fragment
		// the FragmentManager has brought back with the others.
		showTab(savedInstanceState == null ? FragmentPeriphery.TAG
				: savedInstanceState.getString("com.pelnovel.pricelessbook.CURRENT_TAB", FragmentPeriphery.TAG));

		// A message that arrives for the signed-in user updates the badge, the list of
		// conversations and an open chat. UtilBus delivers on the main thread.
		mEMMessageListener = new EMMessageListener() {
			@Override
			public void onMessageReceived(List<EMMessage> messages) {
				getUtilBus().post(new ActivityChat.EventConversationChanged());
			}
		};
		EMClient.getInstance().chatManager().addMessageListener(mEMMessageListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("com.pelnovel.pricelessbook.CURRENT_TAB", currentTag);
	}

	@Override
	protected void onDestroy() {
		EMClient.getInstance().chatManager().removeMessageListener(mEMMessageListener);
		super.onDestroy();
	}

	@Override
	protected void initializingView() {
		setContentView(R.layout.activity_main);

		linearTabs = (LinearLayout) findViewById(R.id.id_tabs);
		addTab(FragmentPeriphery.TAG, FragmentPeriphery.class, R.drawable.ic_map_black_24dp, "周边");
		addTab(FragmentBookRoom.TAG, FragmentBookRoom.class, R.drawable.ic_local_library_black_24dp, "书房");
		addTab(FragmentCommunication.TAG, FragmentCommunication.class, R.drawable.ic_sms_black_24dp, "消息");
		addTab(FragmentAccount.TAG, FragmentAccount.class, R.drawable.ic_person_pin_black_24dp, "我的");
	}

	void addTab(final String tag, Class<? extends Fragment> fragmentClass, int icon, String label) {
		tabs.put(tag, fragmentClass);
		MyTabWidgetItem item = new MyTabWidgetItem(tag, icon, label);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(tag);
			}
		});
		linearTabs.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Shows the tab's fragment, added under the tab's tag, where the fragments and their pages look
	 * each other up. The fragment of the tab left is detached: it keeps its data and its view is
	 * built again when it comes back.
	 */
	void showTab(String tag) {
		if (tag.equals(currentTag)) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment current = currentTag == null ? null : fm.findFragmentByTag(currentTag);
		if (current != null) {
			ft.detach(current);
		}
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment == null) {
			ft.add(R.id.id_container, Fragment.instantiate(this, tabs.get(tag).getName()), tag);
		} else {
			ft.attach(fragment);
		}
		ft.commitNow();
		currentTag = tag;

		for (int i = 0; i < linearTabs.getChildCount(); i++) {
			MyTabWidgetItem item = (MyTabWidgetItem) linearTabs.getChildAt(i);
			item.setSelected(item.tag.equals(tag));
		}
	}

	/**
	 * The fragment of the tab shown.
	 */
	Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentByTag(currentTag);
	}

	/**
	 * The fragment under the tag, null while it has not been added.
	 */
	@SuppressWarnings("unchecked")
	<T extends Fragment> T getFragment(String tag) {
		return (T) getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the tab shown reloads, e.g. the book room after a screen it started set its code.
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof FragmentPeriphery) {
			((FragmentPeriphery) fragment).myOnResume();
		} else if (fragment instanceof FragmentBookRoom) {
			((FragmentBookRoom) fragment).myOnResume();
		} else if (fragment instanceof FragmentCommunication) {
			((FragmentCommunication) fragment).myOnResume();
		} else if (fragment instanceof FragmentAccount) {
			((FragmentAccount) fragment).myOnResume();
		}
	}

	/**
	 * The fragments start their screens through this activity, so the results arrive here. They go
	 * to the tab shown, which is the one that started the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof FragmentPeriphery) {
			((FragmentPeriphery) fragment).myOnActivityResult(requestCode, resultCode, data);
		} else if (fragment instanceof FragmentBookRoom) {
			((FragmentBookRoom) fragment).myOnActivityResult(requestCode, resultCode, data);
		} else if (fragment instanceof FragmentAccount) {
			((FragmentAccount) fragment).myOnActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The location asked for when the nearby tab is created, and the pages' own requests, are
	 * answered here; the nearby tab then loads its first page. An empty answer is what Android
	 * gives at once to a request made while another is still open: it is not passed on, as the
	 * page would then ask again at once, without end.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		FragmentPeriphery fragment = getFragment(FragmentPeriphery.TAG);
		if (fragment != null && permissions.length > 0) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Back twice leaves the application.
	 */
	@Override
	public void onBackPressed() {
		if (confirmExitApplication()) {
			((Application) getApplication()).exitAllActivity();
		}
	}

	public void onClickAccount(View view) {
		FragmentAccount fragment = getFragment(FragmentAccount.TAG);
		if (fragment != null) {
			fragment.onClickAccount(view);
		}
	}

	public void onClickAccountBalance(View view) {
		FragmentAccount fragment = getFragment(FragmentAccount.TAG);
		if (fragment != null) {
			fragment.onClickAccountBalance(view);
		}
	}

	public void onClickAccountRead(View view) {
		FragmentAccount fragment = getFragment(FragmentAccount.TAG);
		if (fragment != null) {
			fragment.onClickAccountRead(view);
		}
	}

	public void onClickAccountReadCode(View view) {
		FragmentAccount fragment = getFragment(FragmentAccount.TAG);
		if (fragment != null) {
			fragment.onClickAccountReadCode(view);
		}
	}

	public void onClickAccountComment(View view) {
		FragmentAccount fragment = getFragment(FragmentAccount.TAG);
		if (fragment != null) {
			fragment.onClickAccountComment(view);
		}
	}

	public void onClickAccountSetting(View view) {
		FragmentAccount fragment = getFragment(FragmentAccount.TAG);
		if (fragment != null) {
			fragment.onClickAccountSetting(view);
		}
	}

	public void onClickBookRoomMine(View view) {
		FragmentBookRoom fragment = getFragment(FragmentBookRoom.TAG);
		if (fragment != null) {
			fragment.onClickBookRoomMine(view);
		}
	}

	public void onClickBookRoomBook(View view) {
		FragmentBookRoom fragment = getFragment(FragmentBookRoom.TAG);
		if (fragment != null) {
			fragment.onClickBookRoomBook(view);
		}
	}

	public void onClickBookRoomRead(View view) {
		FragmentBookRoom fragment = getFragment(FragmentBookRoom.TAG);
		if (fragment != null) {
			fragment.onClickBookRoomRead(view);
		}
	}

	public void onClickBookRoomBoard(View view) {
		FragmentBookRoom fragment = getFragment(FragmentBookRoom.TAG);
		if (fragment != null) {
			fragment.onClickBookRoomBoard(view);
		}
	}

	/**
	 * A tab's indicator: its icon and label, in the primary colour while the tab is shown. The
	 * messages tab also shows the number of unread messages, kept up to date through UtilBus.
	 */
	public class MyTabWidgetItem extends LinearLayout {
		@Inject
		UtilBus mUtilBus;

		String tag;
		MyPrimaryImageView imageIcon;
		MyFontTextView textLabel;
		MyFontTextView textUnread;

		public MyTabWidgetItem(String tag, int icon, String label) {
			super(ActivityMain.this);
			this.tag = tag;
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			LayoutInflater.from(getContext()).inflate(R.layout.item_activity_main_tab, this);
			imageIcon = (MyPrimaryImageView) findViewById(R.id.id_0);
			textLabel = (MyFontTextView) findViewById(R.id.id_1);
			textUnread = (MyFontTextView) findViewById(R.id.id_2);
			imageIcon.setImageResource(icon);
			textLabel.setText(label);
			setSelected(false);

			getAppComponent().injectComponent(this);
		}

		@Override
		public void setSelected(boolean selected) {
			// The icon follows through dispatchSetSelected; the label is coloured here.
			super.setSelected(selected);
			textLabel.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.colorPrimary : R.color.color_text_gray));
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			if (FragmentCommunication.TAG.equals(tag)) {
				mUtilBus.register(this);
				showUnread();
			}
		}

		@Override
		protected void onDetachedFromWindow() {
			if (FragmentCommunication.TAG.equals(tag)) {
				mUtilBus.unregister(this);
			}
			super.onDetachedFromWindow();
		}

		@Subscribe
		public void onConversationChanged(ActivityChat.EventConversationChanged event) {
			showUnread();
		}

		void showUnread() {
			int count = EMClient.getInstance().chatManager().getUnreadMessageCount();
			textUnread.setText(count > 99 ? "99+" : String.valueOf(count));
			textUnread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
