/*
 * Lets the user fill in or edit their book room: a cover image, a name, a description and an
 * address, with an optional map location. On start, MyAsyncTask loads the account's existing room
 * into mBookRoom and prefills the fields, and mBookRoom then relaxes the checks in
 * onClickPositive. A cover passes through onActivityResult and onResume in steps: the picked or
 * captured path is recorded, cropped into a new file, compressed and then displayed.
 * CommitAsyncTask uploads the cover first when one was chosen, then sends the text fields and
 * coordinates.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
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
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

public class ActivityBookRoomNew extends BaseActivity {
    MaterialEditText editName;
    MaterialEditText editDescription;
    MaterialEditText editAddress;
    ImageView imageFaceImage;
    /**
     * Path of the picked or captured image; once cropping starts it holds the crop target path,
     * and if it is non-null at commit the file at that path is uploaded as the cover.
     */
    String selectedImagePath;
    /**
     * Set only by the map chooser result; while it is null the commit sends null longitude and
     * latitude.
     */
    LatLng location;
    /**
     * Written on the background thread by MyAsyncTask and stays null until that load succeeds with
     * data.
     */
    BookRoom mBookRoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must exist before the load starts, because MyAsyncTask.onPostExecute writes into
        // them.
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_bookroom_new);

        imageFaceImage = (ImageView) findViewById(R.id.id_0);
        editName = (MaterialEditText) findViewById(R.id.id_1);
        editDescription = (MaterialEditText) findViewById(R.id.id_2);
        editAddress = (MaterialEditText) findViewById(R.id.id_3);
    }

    @Override
    protected void initializingData() {
        executeAsyncTask(new MyAsyncTask(getActivity()));
    }

    public void onClickFace(View view) {
        confirmSelectImage();
    }

    /**
     * A field is required only when the loaded room has no value for it. When mBookRoom is null,
     * every field and the cover are required.
     */
    public void onClickPositive(View view) {
        // Trimmed, so input made only of spaces counts as empty in the checks below.
        String name = editName.getText().toString().trim();
        String description = editDescription.getText().toString().trim();
        String address = editAddress.getText().toString().trim();

        if ((mBookRoom == null || mBookRoom.getFaceImage() == null) && selectedImagePath == null) {
            MyToast.send(this, "请选择书房的封面相片");
            return;
        }
        if ((mBookRoom == null || mBookRoom.getName() == null) && "".equals(name)) {
            MyToast.send(this, "请输入书房名称");
            return;
        }
        if ((mBookRoom == null || mBookRoom.getNode() == null) && "".equals(description)) {
            MyToast.send(this, "请输入书房描述");
            return;
        }
        if ((mBookRoom == null || mBookRoom.getAddress() == null) && "".equals(address)) {
            MyToast.send(this, "请输入书房地址");
            return;
        }

        // The three strings arrive in CommitAsyncTask as params[0], params[1] and params[2] in
        // this order; an empty field is still sent when the loaded room already had a value for
        // it.
        executeAsyncTask(new CommitAsyncTask(getActivity()), name, description, address);
    }

    public void onClickInputAddress(View view) {
        // When requestLocation reports false the chooser is not opened, and the user has to tap
        // again.
        if( ! getUtilPermission().requestLocation() )
            return;

        Bundle bundle = new Bundle();
        // The current location and typed address are handed to the chooser as its starting values;
        // request code 1 is matched in onActivityResult.
        bundle.putParcelable(Constants.EXTRA_PARAM.BAIDU_LOCATION, location);
        bundle.putString(Constants.EXTRA_PARAM.BAIDU_ADDRESS, editAddress.getText().toString());
        startActivity(ActivityBaiduMapChoseLocation.class, 1, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored for every request code, so no state changes.
        if( resultCode != Activity.RESULT_OK )
            return;

        switch (requestCode) {
            case 1 :
                // Each extra is checked on its own, so a result that carries only one of them
                // keeps the other value.
                if( data.hasExtra(Constants.EXTRA_PARAM.BAIDU_LOCATION) )
                    location = data.getParcelableExtra(Constants.EXTRA_PARAM.BAIDU_LOCATION);

                if( data.hasExtra(Constants.EXTRA_PARAM.BAIDU_ADDRESS) )
                    editAddress.setText(data.getStringExtra(Constants.EXTRA_PARAM.BAIDU_ADDRESS));

                break;

            // cropped image
            case Crop.REQUEST_CROP:
                // Runs compressImage on the crop output path before the resume step that displays
                // it is marked.
                compressImage(selectedImagePath, 300, 300, 90);
                // Work that touches views is deferred to onResume through this code, since
                // onResume runs after onActivityResult when the activity comes back.
                setResumeUpdateTypeCode(17428);
                break;

            // image picked from gallery
            case 17417:
                selectedImagePath = getConfirmSelectedImageFilePath(data.getData());
                setResumeUpdateTypeCode(17427);
                break;

            // image taken with camera
            case 17424:
                selectedImagePath = getImageNameCapture();
                setResumeUpdateTypeCode(17427);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        switch (resumeUpdateTypeCode()) {
            // crop the selected image into a new file
            case 17427 :
                // The crop reads the original file and writes to a newly generated path, so the
                // display and upload steps later use the cropped file.
                String path = selectedImagePath;
                selectedImagePath = genImageNameCapturePathImagePool();
                cropImage(path, selectedImagePath);
                break;

            // show the cropped image
            case 17428:
                // The local path is wrapped as a file URI so the image loader can read it, and it
                // is drawn with rounded options.
                getImageLoader().displayImage(UtilUriMatcher.ResourcesScheme.FILE.wrap(selectedImagePath), imageFaceImage,
                        getUtilImageLoader().getDisplayImageOptionsRound(getDimenPixel(R.dimen.dimen_2)));
                break;
        }
    }

    /**
     * Uploads the cover only when one was selected, and returns the upload response right away on
     * failure so the information is never updated without it; then it sends the text fields and
     * coordinates.
     */
    class CommitAsyncTask extends RequestAsyncTaskDialog {
        public CommitAsyncTask(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestBookRoom requestBookRoom = new RequestBookRoom(ActivityBookRoomNew.this);
            try {
                HttpResponse httpResponse;
                if( selectedImagePath != null ) {
                    httpResponse = requestBookRoom.uploadFaceImage(
                            getAccount().getId(), selectedImagePath);

                    if( ! httpResponse.isSuccess() )
                        return httpResponse;
                }

                httpResponse = requestBookRoom.updateInformation(
                        getAccount().getId(), null,
                        params[0], params[1], params[2],
                        location == null ? null : location.longitude,
                        location == null ? null : location.latitude
                );

                return httpResponse;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);
            // A failed response gets no handling here beyond what the base class does in
            // super.onPostExecute.
            if( httpResponse.isSuccess() ) {
                if( httpResponse.getMessage() != null )
                    MyToast.sendTop(ActivityBookRoomNew.this, httpResponse.getMessage());
                // Reports success to the caller and closes this screen, then opens
                // ActivityBookRoomMine.
                setResult(Activity.RESULT_OK);
                finish();

                startActivity(ActivityBookRoomMine.class);
            }
        }
    }

    /**
     * Loads the account's current room; the result is deserialized on the background thread, so
     * mBookRoom is set before onPostExecute reads it.
     */
    class MyAsyncTask extends RequestAsyncTaskDialog {
        public MyAsyncTask(BaseActivity baseActivity) {
            super(baseActivity);
        }

        @Override
        protected HttpResponse doInBackground(String... params) {
            RequestBookRoom requestBookRoom = new RequestBookRoom(getActivity());
            try {
                HttpResponse httpResponse = requestBookRoom.getBookRoomInformation(
                        getAccount().getId()
                );

                if( httpResponse.isSuccess() ) {
                    mBookRoom = getJSONSerializer().deSerialize(
                            httpResponse.getJsonData(),
                            BookRoom.class
                    );
                }

                return httpResponse;
            } catch (Exception e) {
                e.printStackTrace();
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);

            if( httpResponse.isSuccess() ) {
                // Only the values the server returned are written, so a null field leaves its
                // input empty and still required.
                if( mBookRoom != null ) {
                    if( mBookRoom.getFaceImage() != null ) {
                        ActivityBookRoomNew.this.getImageLoader().displayImage(Util.wrapImageUrl(mBookRoom.getFaceImage()), imageFaceImage,
                                ActivityBookRoomNew.this.getUtilImageLoader().getDisplayImageOptionsRound(10));
                    }
                    if( mBookRoom.getName() != null )
                        editName.setText(mBookRoom.getName());

                    if( mBookRoom.getNode() != null )
                        editDescription.setText(mBookRoom.getNode());

                    if( mBookRoom.getAddress() != null )
                        editAddress.setText(mBookRoom.getAddress());
                }
            }
        }
    }
}
