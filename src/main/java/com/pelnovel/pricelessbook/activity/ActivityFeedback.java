/*
 * Collects a contact string and feedback text, rejects either one when it is blank, and sends both
 * to the server from a background task. A click on bt leads to onClickPositive, which passes the
 * trimmed values to MyAsyncTask as task parameters. On success the activity either toasts the
 * server's message and stays open, or shows an alert whose confirm action returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.pelnovel.pricelessbook.activity;

import android.os.Bundle;
import android.view.View;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestCommon;
import com.pelnovel.pricelessbook.util.MyToast;
import com.pelnovel.pricelessbook.view.MyFontActionProcessButton;
import com.pelnovel.pricelessbook.view.MyFontMaterialEditText;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;

public class ActivityFeedback extends BaseActivity {
    @InjectId(id = R.id.id_0)
    MyFontMaterialEditText editConnector;
    @InjectId(id = R.id.id_1)
    MyFontMaterialEditText editContent;
    @InjectId(id = R.id.id_2, onClick = "onClickPositive")
    MyFontActionProcessButton bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_feedback);
        // Fills the @InjectId fields from the layout set just above, so it must come after
        // setContentView; bt is still null before this call.
        Injector.injecting(this);

        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPositive(v);
            }
        });
    }

    @Override
    protected void initializingData() {

    }

    public void onClickPositive(View v) {
        // Both inputs are trimmed, so whitespace-only entries count as empty. The contact is
        // checked before the content, so only the first missing field is reported.
        String connector = editConnector.getText().toString().trim();
        String content = editContent.getText().toString().trim();
        if ("".equals(connector)) {
            alert("请输入您的联系方式.");
            return;
        }
        if ("".equals(content)) {
            alert("请输入您要反馈的内容.");
            return;
        }

        // The argument order matters: doInBackground reads params[0] as the contact and params[1]
        // as the content.
        executeAsyncTask(new MyAsyncTask(getActivity()), connector, content);
    }
    class MyAsyncTask extends RequestAsyncTaskDialog {

        public MyAsyncTask(BaseActivity mActivityBase) {
            super(mActivityBase);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestCommon request = new RequestCommon(ActivityFeedback.this.getActivity());
            try {
                return request.feedBack(params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                // Network or parsing failures are turned into an error response instead of being
                // thrown, so onPostExecute still receives a response.
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);

            if (result.isSuccess()) {
                // A non-null server message replaces the built-in success alert, and in that case
                // the activity stays open.
                if (result.getMessage() != null) {
                    MyToast.sendTop(ActivityFeedback.this.getActivity(), result.getMessage());
                    return;
                }
                alert("恭喜你反馈成功,我们将会有专人审查您的意见.", new DialogGenerator.DialogListenerAlert[]{new  DialogGenerator.DialogListenerAlert() {
                    @Override
                    public boolean onClickAlterPositive(View v) {
                        // setResult and finish are posted to the handler rather than called
                        // directly, so they run after this alert callback has returned.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        return true;
                    }
                }});
            }
        }
    }
}
