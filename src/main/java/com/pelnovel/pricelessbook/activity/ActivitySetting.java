/*
 * Settings screen that shows the account's book room name, the app version and a notification
 * switch, and links to book room editing, feedback, the user agreement, update checking and
 * sign-out. onCreate builds the views and then starts MyAsyncTask, which fetches the book room on
 * a background thread into mBookRoom and fills the labels on the UI thread. A successful update
 * check that finds a newer version stores its download path in updateUrl, so a later tap opens the
 * new-version dialog without asking the server again. When the book room screen returns OK, a
 * resume code is recorded, and onPostResume uses it to reload the data.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.model.BookRoom;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAccount;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.net.RequestCommon;
import com.pelnovel.pricelessbook.service.ReceiverLogout;
import com.pelnovel.pricelessbook.service.ServiceUpdateAPP;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.util.MyUtilUseShareProperty;
import com.rey.material.widget.Switch;
import com.dalvoro.framework.util.UtilEnvironment;

/**
 * 设置
 */
public class ActivitySetting extends BaseActivity {

    UtilEnvironment mUtilEnvironment;
    MyUtilUseShareProperty mUtilUseShareProperty;
    /**
     * Written by MyAsyncTask in the background and read on the UI thread in its onPostExecute.
     */
    BookRoom mBookRoom;
    /**
     * Stays null until an update check finds a newer version. Once set, onClickCheckUpdate opens
     * the dialog directly, and nothing in this class clears it again.
     */
    String updateUrl;
    /** 书房名称 */
    com.rey.material.widget.TextView textBookRoomName;
    /** 消息通知 */
    Switch switchNotification;
    /** 版本号 */
    com.rey.material.widget.TextView textVersion;
    com.rey.material.widget.TextView textHasNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers are created before the view and data setup because the switch listener and
        // MyAsyncTask read them.
        this.mUtilUseShareProperty = new MyUtilUseShareProperty(this);
        this.mUtilEnvironment = new UtilEnvironment(this);

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        this.setContentView(R.layout.activity_setting);

        this.textBookRoomName = (com.rey.material.widget.TextView) this.findViewById(R.id.id_0);
        this.switchNotification = (Switch) this.findViewById(R.id.id_1);
        this.textVersion = (com.rey.material.widget.TextView) this.findViewById(R.id.id_3);
        this.textHasNew = (com.rey.material.widget.TextView) this.findViewById(R.id.id_4);

        // Each toggle writes the same state to both the sound and the vibration preferences, then
        // registers a new settings provider with EaseUI. The provider reads the preferences on
        // every call, so its answers follow later changes. The overall notify flag it reports is
        // read here but not written.
        switchNotification.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                mUtilUseShareProperty.setSoundNotification(checked);
                mUtilUseShareProperty.setVibratorNotification(checked);

                EaseUI.getInstance().setSettingsProvider(new EaseUI.EaseSettingsProvider() {
                    @Override
                    public boolean isMsgNotifyAllowed(EMMessage message) {
                        return mUtilUseShareProperty.isNotification();
                    }

                    @Override
                    public boolean isMsgSoundAllowed(EMMessage message) {
                        return mUtilUseShareProperty.isSoundNotification();
                    }

                    @Override
                    public boolean isMsgVibrateAllowed(EMMessage message) {
                        return mUtilUseShareProperty.isVibratorNotification();
                    }

                    @Override
                    public boolean isSpeakerOpened() {
                        return true;
                    }
                });
            }
        });
    }

    @Override
    protected void initializingData() {
        // Also called from onPostResume, to reload the book room after it has been edited.
        executeAsyncTask(new MyAsyncTask(getActivity()));
    }

    public void onClickBookRoom(View view) {
        // 17446 comes back as requestCode in onActivityResult, where a successful return schedules
        // a reload.
        startActivity(ActivitySettingBookRoom.class, 17446, new Bundle[] {});
    }

    /** 消息通知 */
    public void onClickNotification(View view) {
        // Lets a tap on the whole row act as a tap on the switch.
        switchNotification.setChecked(!switchNotification.isChecked());
    }

    /** 用户反馈 */
    public void onClickFeedback(View view) {
        startActivity(ActivityFeedback.class);
    }

    /** 检查更新 */
    public void onClickCheckUpdate(View view) {
        // A URL cached by an earlier successful check skips the network call. Otherwise
        // UpdateAsyncTask queries the server and opens the same dialog itself if it finds a newer
        // version.
        if (this.updateUrl != null) {
            Intent intent = new Intent(getApplicationContext(), ActivityDialogNewVersion.class);
            intent.putExtra("com.pelnovel.pricelessbook.activity.URL", updateUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            executeAsyncTask(new UpdateAsyncTask());
        }
    }

    /** 退出登录 */
    public void onClickLogout(View view) {
        postEnable(view);
        executeAsyncTask(new SignOutAsyncTask(getActivity()));
    }

    /** 用户使用协议 */
    public void onClickProtocol(View view) {
        startActivity(ActivityUserProtocol.class);
    }

    /**
     * Sends the sign-out request in the background. Any exception becomes an exception response
     * instead of escaping the task.
     */
    class SignOutAsyncTask extends RequestAsyncTaskDialog {
        public SignOutAsyncTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestAccount ra = new RequestAccount(getActivity());
            try {
                return ra.signOut(getAccount().getId());
            } catch (Exception e) {
                return HttpResponse.createException(e);
            }
        }
        @Override
        protected void onPostExecute(HttpResponse hr) {
            super.onPostExecute(hr);
            // The logout broadcast is sent whatever the server answered, so the local logout
            // happens even when the request failed.
            sendBroadcast(ReceiverLogout.getIntent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns are ignored. A successful return from the book room screen (17446)
        // only records resume code 17427, and the reload itself happens after resuming.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 17446:
                setResumeUpdateTypeCode(17427);  break;
        }
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Code 17427 reruns initializingData to refresh the book room name. Any other code does
        // nothing here.
        int code = resumeUpdateTypeCode();
        switch (code) {
            case 17427:
                initializingData();  break;
        }
    }

    class MyAsyncTask extends RequestAsyncTaskDialog {
        public MyAsyncTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestBookRoom rbr = new RequestBookRoom(getActivity());
            try {
                // Only a successful response is deserialized. On failure mBookRoom keeps its
                // previous value.
                HttpResponse hr = rbr.getBookRoomInformation(getAccount().getId());
                if (hr.isSuccess()) {
                    mBookRoom = getJSONSerializer().deSerialize(hr.getJsonData(), BookRoom.class);
                }
                return hr;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse hr) {
            super.onPostExecute(hr);
            // On failure no view is updated, so the version label and the switch state are also
            // left unset.
            if (!hr.isSuccess())
                return;

            //显示书房名称
            if (mBookRoom != null && mBookRoom.getName() != null) {
                textBookRoomName.setText(mBookRoom.getName());
            }
            //显示版本号
            textVersion.setText(mUtilEnvironment.getCurrentVersionName("当前版本 v"));
            //消息通知
            switchNotification.setChecked(mUtilUseShareProperty.isSoundNotification());
        }
    }

    /**
     * Unlike the dialog-based tasks, this one shows and dismisses the loading indicator itself in
     * onPreExecute and onPostExecute.
     */
    class UpdateAsyncTask extends RequestAsyncTask {
        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestCommon rc = new RequestCommon(getActivity());
            try {
                HttpResponse hr = rc.getNewVersion();
                if (hr.isSuccess()) {
                    // Reads version.version from the response JSON. If a key is missing, the JSON
                    // library throws, and the catch below turns that into an exception response.
                    String version = hr.getJsonData().getJSONObject("version").getString("version");
                    // Version names are compared part by part as numbers, so only a name newer than
                    // the installed one sets updateUrl. For example, "1.10" counts as newer than
                    // "1.9".
                    if (ServiceUpdateAPP.compareVersionNames(new UtilEnvironment(getActivity()).getCurrentVersionName(), version) < 0) {
                        // Because updateUrl is never reset, a URL cached earlier stays in place
                        // even if a later check finds nothing newer.
                        updateUrl = hr.getJsonData().getJSONObject("version").getString("downloadPath");
                    }
                }
                return hr;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }
        @Override
        protected void onPostExecute(HttpResponse hr) {
            dismissLoading();
            // On an error only the toast appears, and neither the dialog nor the up-to-date
            // message is shown.
            if (!hr.isSuccess()) {
                toastError(hr);
                return;
            }
            if (updateUrl != null) {
                Intent intent = new Intent(getApplicationContext(), ActivityDialogNewVersion.class);
                intent.putExtra("com.pelnovel.pricelessbook.activity.URL", updateUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // updateUrl is still null here, either because the server version is not newer
                // than the installed one or because no check has succeeded.
                MyToast.send(getActivity(), "当前已是最新版本");
            }
        }
        @Override
        protected void onPreExecute() {
            showLoading();
        }
    }
}
