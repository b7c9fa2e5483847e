/*
 * Book room editing screen: it loads the account's book room and lets the user change its cover
 * image, name, description and address, saving each change to the server and then showing it. Name
 * and description come from input dialogs and go straight to UpdateAsyncTask. Image and address
 * changes come back through onActivityResult, which only records a resume code, and onResume then
 * runs the crop, upload or address update once the activity is in front again. selectedImagePath
 * and location carry the chosen file and coordinates between these steps. A successful image
 * upload sets RESULT_OK for the caller.
 */
package com.pelnovel.pricelessbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.common.Constants;
import com.pelnovel.pricelessbook.common.Util;
import com.pelnovel.pricelessbook.model.BookRoom;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestBookRoom;
import com.pelnovel.pricelessbook.util.MyToast;
import com.soundcloud.android.crop.Crop;
import com.dalvoro.framework.control.DialogCustom;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;

public class ActivitySettingBookRoom extends BaseActivity {

    ImageView imageFace;
    com.rey.material.widget.TextView textName;
    com.rey.material.widget.TextView textDescription;
    com.rey.material.widget.TextView textAddress;

    /**
     * Written on background threads by MyAsyncTask and CommitFaceAsyncTask, and read in their
     * onPostExecute.
     */
    BookRoom mBookRoom;
    JSONSerializer mJSONSerializer;
    /**
     * Holds the picked or captured image at first. After the crop step in onResume it holds the
     * crop target, which is compressed and uploaded.
     */
    String selectedImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mJSONSerializer = new JSONSerializer();
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        this.setContentView(R.layout.activity_my_bookroom);
        this.imageFace = (ImageView) this.findViewById(R.id.id_0);
        this.textName = (com.rey.material.widget.TextView) this.findViewById(R.id.id_1);
        this.textDescription = (com.rey.material.widget.TextView) this.findViewById(R.id.id_2);
        this.textAddress = (com.rey.material.widget.TextView) this.findViewById(R.id.id_3);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new MyAsyncTask(this));
    }

    public void onClickHeader(View view) {
        // The chooser is shown only if requestCamera returns true. Otherwise the tap does nothing.
        if (!getUtilPermission().requestCamera())
            return;
        confirmSelectImage();
    }

    public void onClickName(View view) {
        // Only the positive button starts a save; cancelling sends nothing to the server.
        inputText("书房名称", new DialogGenerator.DialogListenerInput() {
            @Override
            public boolean onClickInputPositive(DialogCustom dialog, Object... objs) {
                // objs[0] is the entered text, passed to the task as params[0].
                executeAsyncTask(new UpdateAsyncTask(getActivity(), TYPE_NAME), (String) objs[0]);
                return true;
            }
            @Override
            public boolean onClickInputNegative(DialogCustom dialog) {
                return true;
            }
        });
    }

    public void onClickDescription(View view) {
        inputText("书房描述", new DialogGenerator.DialogListenerInput() {
            @Override
            public boolean onClickInputPositive(DialogCustom dialog, Object... objs) {
                executeAsyncTask(new UpdateAsyncTask(getActivity(), TYPE_DESCRIPTION), (String) objs[0]);
                return true;
            }
            @Override
            public boolean onClickInputNegative(DialogCustom dialog) {
                return true;
            }
        });
    }

    /**
     * Starts null and is set only from the map screen's result. It is also passed back to the map
     * as the starting point.
     */
    LatLng location;
    public void onClickAddress(View view) {
        if (!getUtilPermission().requestLocation())
            return;
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.EXTRA_PARAM.BAIDU_LOCATION, location);
        bundle.putString(Constants.EXTRA_PARAM.BAIDU_ADDRESS, textAddress.getText().toString());
        // Request code 1 returns in onActivityResult, which stores the chosen point and label and
        // schedules 17429.
        startActivity(ActivityBaiduMapChoseLocation.class, 1, bundle);
    }

    /**
     * These values select which server call UpdateAsyncTask makes and which label its result
     * updates.
     */
    static final int TYPE_NAME = 1;
    static final int TYPE_DESCRIPTION = 2;
    static final int TYPE_ADDRESS = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled pick, crop or map choice leaves the
        // state unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // Image flow: a pick (17417) or capture (17424) schedules 17427. onResume then crops
            // into a new pool path. The crop's result (Crop.REQUEST_CROP) compresses that file and
            // schedules 17428, which uploads it.
            case 17417:
                // Converts the picked content Uri into a file path for the crop step.
                selectedImagePath = getConfirmSelectedImageFilePath(data.getData());
                setResumeUpdateTypeCode(17427);
                break;
            case 17424:
                selectedImagePath = getImageNameCapture();
                setResumeUpdateTypeCode(17427);
                break;
            case Crop.REQUEST_CROP:
                // The cropped file at selectedImagePath is compressed before the upload is
                // scheduled for onResume.
                compressImage(selectedImagePath, 300, 300, 90);
                setResumeUpdateTypeCode(17428);
                break;

            case 1:
                if (data.hasExtra(Constants.EXTRA_PARAM.BAIDU_LOCATION)) {
                    location = data.getParcelableExtra(Constants.EXTRA_PARAM.BAIDU_LOCATION);
                }
                if (data.hasExtra(Constants.EXTRA_PARAM.BAIDU_ADDRESS)) {
                    textAddress.setText(data.getStringExtra(Constants.EXTRA_PARAM.BAIDU_ADDRESS));
                }
                // The server update waits for onResume, which sends the label text set just above
                // together with location.
                setResumeUpdateTypeCode(17429);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (resumeUpdateTypeCode()) {
            case 17427:
                // The source path is kept before selectedImagePath is replaced with a new pool
                // path. The crop therefore reads the original and writes the new file, and later
                // steps use that new file.
                String _selectedImagePath = selectedImagePath;
                selectedImagePath = genImageNameCapturePathImagePool();
                cropImage(_selectedImagePath, selectedImagePath);
                break;

            case 17428:
                // Uploads selectedImagePath, which by now is the cropped and compressed file.
                executeAsyncTask(new CommitFaceAsyncTask(this));
                break;

            case 17429:
                executeAsyncTask(new UpdateAsyncTask(this, TYPE_ADDRESS), textAddress.getText().toString());
                break;
        }
    }

    class CommitFaceAsyncTask extends RequestAsyncTaskDialog {
        public CommitFaceAsyncTask(BaseActivity activity) {
            super(activity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestBookRoom rbr = new RequestBookRoom(ActivitySettingBookRoom.this);
            try {
                // After a successful upload the book room is fetched again so the view can use the
                // server's new face image path. A failed upload returns its own response without
                // that second request.
                HttpResponse hr = rbr.uploadFaceImage(getAccount().getId(), selectedImagePath);
                if (hr.isSuccess()) {
                    hr = rbr.getBookRoomInformation(getAccount().getId());
                    if (hr.isSuccess()) {
                        mBookRoom = getJSONSerializer().deSerialize(hr.getJsonData(), BookRoom.class);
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
            super.onPostExecute(hr);
            if (!hr.isSuccess()) return;
            toastError(hr);
            // Clears the old image first so it does not stay visible if the room has no face
            // image.
            imageFace.setImageDrawable(null);
            if (mBookRoom.getFaceImage() != null) {
                getImageLoader().displayImage(Util.wrapImageUrl(mBookRoom.getFaceImage()), imageFace);
            }
            // Tells the opener that the book room changed. ActivitySetting reloads its data when
            // it sees this result.
            setResult(RESULT_OK);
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
            if (!hr.isSuccess())
                return;
            // Each field is written only when present, so a missing value keeps whatever the view
            // already shows.
            if (mBookRoom != null) {
                if (mBookRoom.getFaceImage() != null) {
                    getImageLoader().displayImage(Util.wrapImageUrl(mBookRoom.getFaceImage()), imageFace);
                }
                if (mBookRoom.getName() != null) {
                    textName.setText(mBookRoom.getName());
                }
                if (mBookRoom.getNode() != null) {
                    textDescription.setText(mBookRoom.getNode());
                }
                if (mBookRoom.getAddress() != null) {
                    textAddress.setText(mBookRoom.getAddress());
                }
            }
        }
    }

    /**
     * One task class saves the name, description or address, chosen by type. The new value arrives
     * as params[0] and is kept in value so that onPostExecute can display it.
     */
    class UpdateAsyncTask extends RequestAsyncTaskDialog {
        String value;
        int type;

        public UpdateAsyncTask(BaseActivity activity, int type) {
            super(activity);
            this.type = type;
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            this.value = params[0];

            RequestBookRoom rbr = new RequestBookRoom(getActivity());
            try {
                HttpResponse hr = null;
                switch (type) {
                    case TYPE_NAME:
                        hr = rbr.updateName(getAccount().getId(), value);  break;
                    case TYPE_DESCRIPTION:
                        hr = rbr.updateDescription(getAccount().getId(), value);  break;
                    case TYPE_ADDRESS:
                        // Address updates also send the longitude and latitude of the point chosen
                        // on the map.
                        hr = rbr.updateAddress(getAccount().getId(), value, location.longitude, location.latitude);  break;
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
            if (!hr.isSuccess())
                return;
            // Shows the server's message at the top, then puts the saved value into the matching
            // label, with null shown as empty text.
            MyToast.sendTop(getActivity(), hr);
            switch (type) {
                case TYPE_NAME:
                    textName.setText(value == null ? "" : value);  break;
                case TYPE_DESCRIPTION:
                    textDescription.setText(value == null ? "" : value);  break;
                case TYPE_ADDRESS:
                    textAddress.setText(value == null ? "" : value);  break;
            }
        }
    }
}
