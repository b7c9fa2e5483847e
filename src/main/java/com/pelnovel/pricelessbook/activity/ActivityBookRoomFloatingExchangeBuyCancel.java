/*
 * Lets a user cancel a purchase order by picking a reason from a spinner, typing a description and
 * attaching at least one photo, then sends a confirmed request in the background. The order id and
 * a type value come from the launching intent's extras, and only type values 1 to 4 allow
 * cancelling. Photos are kept as file paths in listImage and shown in a grid whose extra last cell
 * adds a photo. Tapping a cell opens a bottom sheet to view, capture, pick or delete photos. A
 * picked or captured path is stored in onActivityResult, then compressed and placed into listImage
 * from onResume.
 */
package com.pelnovel.pricelessbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnovel.pricelessbook.R;
import com.pelnovel.pricelessbook.net.HttpResponse;
import com.pelnovel.pricelessbook.net.RequestAsyncTask;
import com.pelnovel.pricelessbook.net.RequestAsyncTaskDialog;
import com.pelnovel.pricelessbook.net.RequestOrder;
import com.pelnovel.pricelessbook.view.MyFontEditText;
import com.pelnovel.pricelessbook.view.MyFontRadioButton;
import com.pelnovel.pricelessbook.view.MyFontTextView;
import com.rey.material.app.BottomSheetDialog;
import com.rey.material.widget.Spinner;
import com.dalvoro.framework.control.DialogGenerator;
import com.dalvoro.framework.control.DialogGeneratorFragment;
import com.dalvoro.framework.util.view.inject.InjectId;
import com.dalvoro.framework.util.view.inject.Injector;
import com.dalvoro.framework.view.ViewGridViewExpandHeight;
import com.dalvoro.frameworkxt.android.common.MyOnClickListener;
import com.dalvoro.frameworkxt.android.util.UtilUriMatcher;

import java.util.ArrayList;

public class ActivityBookRoomFloatingExchangeBuyCancel extends BaseActivity {

    @InjectId(id = R.id.id_0)
    MyFontTextView title0;
    @InjectId(id = R.id.id_2)
    MyFontTextView title1;
    @InjectId(id = R.id.id_4)
    MyFontTextView title2;
    /**
     * Cancellation reasons shown by the spinner; the selected string itself, not its index, is
     * sent with the cancel request.
     */
    String[] types = {"没有收到书", "书是烂的", "书涂画严重", "其他原因"};
    @InjectId(id = R.id.id_1)
    Spinner spinnerType;
    @InjectId(id = R.id.id_3)
    MyFontEditText editDescription;
    @InjectId(id = R.id.id_5)
    ViewGridViewExpandHeight gridView;
    @InjectId(id = R.id.id_6)
    MyFontTextView textButton;
    MyAdapter mAdapter;
    Bitmap bitmapCapture;
    /**
     * Index of the grid image the user tapped, or -1 when the next picked photo should be appended
     * instead of replacing one.
     */
    int selectedImagePosition = -1;
    /**
     * File paths of the attached photos; the grid, the full-screen viewer and the cancel request
     * all read this same list.
     */
    ArrayList<String> listImage = new ArrayList<>();
    String selectedImagePath;
    String orderId;
    /**
     * Decides in onClickPositive whether cancelling is allowed.
     */
    Integer type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("com.dalvoro.framework.common.ID");
            // getInt returns 0 when the key is absent, which falls to the default branch of
            // onClickPositive.
            type = bundle.getInt("com.dalvoro.framework.common.TYPE");
        }
        // Built before initializingView because MyAdapter draws this icon in the grid's last cell.
        bitmapCapture = getUtilBitmap().genRenderingIcon(R.drawable.ic_add_a_photo_black_48dp, getResources().getColor(R.color.color_image_gray));
        initializingView();
        initializingData();
    }

    @Override
    protected void initializingView() {
        setContentView(R.layout.activity_book_information_exchange_buy_cancel);
        Injector.injecting(this);
        title0.setText(getUtilTextSpan().genStyleSpan(title0.getText(), Typeface.BOLD));
        title1.setText(getUtilTextSpan().genStyleSpan(title1.getText(), Typeface.BOLD));
        title2.setText(getUtilTextSpan().genStyleSpan(title2.getText(), Typeface.BOLD));
        // Reuses a list-row layout for spinner entries, hiding its radio button and right-aligning
        // the reason text.
        spinnerType.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return types.length;
            }

            @Override
            public Object getItem(int position) {
                return types[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_bookroom_floating_exchange_out_detail, parent, false);
                }
                MyFontTextView textView = (MyFontTextView) convertView.findViewById(R.id.id_0);
                MyFontRadioButton radioButton = (MyFontRadioButton) convertView.findViewById(R.id.id_1);
                radioButton.setVisibility(View.GONE);
                textView.setGravity(Gravity.RIGHT);
                textView.setText((String) getItem(position));
                textView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dimen_2), 0, getResources().getDimensionPixelOffset(R.dimen.dimen_2));
                return convertView;
            }
        });
        gridView.setAdapter(mAdapter = new MyAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the list size are existing photos; the one position past them is
                // the add cell, so the replace index is cleared and the plain selection sheet is
                // shown.
                if (position < listImage.size()) {
                    selectedImagePosition = position;
                    confirmSelectImage(position);
                } else {
                    selectedImagePosition = -1;
                    confirmSelectImage();
                }
            }
        });
    }

    /**
     * Validates reason, then description, then photos, showing the first failing message, and asks
     * for confirmation before sending.
     */
    public void onClickPositive(View view) {
        // Values 1 through 4 share one path; any other value only shows a toast saying the order
        // cannot be cancelled now.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                final String typeDes = (String) spinnerType.getSelectedItem();
                // Trimmed so a description of only spaces counts as empty.
                final String description = editDescription.getText().toString().trim();
                if (typeDes == null) {
                    alert("请选择取消的原因.");
                } else if ("".equals(description)) {
                    alert("请输入取消的详细描述信息.");
                } else if (listImage.isEmpty()) {
                    alert("请选择凭证相关的照片.");
                } else {
                    confirmDialog("确定要取消购买订单吗?", new DialogGenerator.DialogListenerConfirm() {
                        @Override
                        public boolean onClickConfirmPositive(View v) {
                            // The request starts through postDelay after the confirm callback
                            // returns rather than from inside it.
                            postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    executeAsyncTask(new CancelAsyncTask(getActivity(), typeDes, description));
                                }
                            });
                            return true;
                        }

                        @Override
                        public boolean onClickConfirmNegative(View v) {
                            return true;
                        }
                    });
                }
                break;
            default:
                toast("目前不能取消订单.");
                break;

        }
    }

    @Override
    protected void initializingData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the -1 result code (the platform's RESULT_OK value) is handled, so a cancelled pick
        // or capture leaves the list unchanged.
        switch (resultCode) {
            case -1:
                switch (requestCode) {
                    case 17417:
                        // Request code 17417 is the gallery chooser started in confirmSelectImage;
                        // its content Uri is resolved to a file path.
                        selectedImagePath = getConfirmSelectedImageFilePath(data.getData());
                        // The path is only stored here; the code set now makes onResume, which
                        // runs after this callback, compress the file and update the grid.
                        setResumeUpdateTypeCode(17427);
                        break;
                    case 17424:
                        // The other handled request code takes the path from getImageNameCapture
                        // instead of the returned intent.
                        selectedImagePath = getImageNameCapture();
                        setResumeUpdateTypeCode(17427);
                        break;

                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (resumeUpdateTypeCode()) {
            case 17427:
                // Compression runs in doInBackground off the UI thread; its null response is
                // ignored by the onPostExecute below.
                executeAsyncTask(new RequestAsyncTask() {
                    @Override
                    protected HttpResponse doInBackground(String... arg0) {
                        compressImage(selectedImagePath);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(HttpResponse response) {
                        // listImage is updated and the grid refreshed on the UI thread.
                        // A position other than -1 means the user chose to replace that image. The
                        // position is reset so the next pick appends again.
                        if (selectedImagePosition != -1) {
                            listImage.set(selectedImagePosition, selectedImagePath);
                            selectedImagePosition = -1;
                        } else if (listImage.size() > 6) {
                            listImage.remove(listImage.size() - 1);
                            listImage.add(selectedImagePath);
                        } else {
                            listImage.add(selectedImagePath);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * Builds a bottom sheet whose four options view, capture, pick or delete photos, plus a cancel
     * option; every handler first dismisses the sheet through the fragment passed to
     * MyOnClickListener.
     */
    public void confirmSelectImage(final int position) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.Material_App_BottomSheetDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_update_image, new LinearLayout(this), true);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(true);
        final DialogGeneratorFragment fragment = DialogGeneratorFragment.newInstance(bottomSheetDialog);
        ((MyFontTextView) view.findViewById(R.id.id_0)).setOnClickListener(new MyOnClickListener<DialogFragment>(fragment) {
            @Override
            public void onClick(View view) {
                getInitParams(0).dismiss();
                // show the images full screen, starting at the selected one
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("com.dalvoro.framework.common.ARRAYLIST", listImage);
                bundle.putInt("com.dalvoro.framework.common.CURRENT_POSITION", selectedImagePosition);
                startActivity(ActivityFullScreenImageViewer.class, bundle);
                // reset select position
                selectedImagePosition = -1;
            }
        });
        ((MyFontTextView) view.findViewById(R.id.id_1)).setOnClickListener(new MyOnClickListener<DialogFragment>(fragment) {
            @Override
            public void onClick(View view) {
                getInitParams(0).dismiss();
                // The capture path is generated here; onActivityResult later reads it back through
                // getImageNameCapture.
                startActivityForImageCapture(genImageNameCapturePathImagePool());
            }
        });
        ((MyFontTextView) view.findViewById(R.id.id_2)).setOnClickListener(new MyOnClickListener<DialogFragment>(fragment) {
            @Override
            public void onClick(View view) {
                getInitParams(0).dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                String title = getString(R.string.string_select_image);
                // The result returns to onActivityResult under request code 17417.
                startActivityForResult(Intent.createChooser(intent, title), 17417);
            }
        });
        ((MyFontTextView) view.findViewById(R.id.id_3)).setOnClickListener(new MyOnClickListener<DialogFragment>(fragment) {
            @Override
            public void onClick(View view) {
                getInitParams(0).dismiss();
                // remove the selected image and reset select position
                listImage.remove(selectedImagePosition);
                mAdapter.notifyDataSetChanged();
                selectedImagePosition = -1;
            }
        });
        MyFontTextView textView = (MyFontTextView) view.findViewById(R.id.id_nagetive);
        // A custom background is applied only when the resource id is positive; otherwise the
        // layout's default stays.
        if (resBtBgSelectImageNegative > 0) {
            textView.setBackgroundResource(resBtBgSelectImageNegative);
        }
        textView.setOnClickListener(new MyOnClickListener<DialogFragment>(fragment) {
            @Override
            public void onClick(View view) {
                getInitParams(0).dismiss();
                // reset select position
                selectedImagePosition = -1;
            }
        });
        // Shown under a fixed tag so the framework can find the fragment again.
        showDialogIfActive("com.dalvoro.framework.common.CONFIRM_IMAGE", fragment);
    }

    /**
     * Shows each path in listImage as an image plus one trailing add-photo cell.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One more than the photo count, e.g. 2 photos give 3 cells, the last being the add
            // cell; an empty list shows only the add cell.
            return listImage.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return listImage.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recycleview_image, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.id_0);
            // Cleared first because recycled views may still show a previous photo.
            imageView.setImageDrawable(null);
            if (position < listImage.size()) {
                imageView.setBackgroundColor(getResources().getColor(R.color.color_text_white));
                getImageLoader().displayImage(UtilUriMatcher.ResourcesScheme.FILE.wrap((String) getItem(position)), imageView);
            } else {
                // last cell is the "add photo" button
                getImageLoader().cancelDisplayTask(imageView);
                imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmapCapture));
            }
            return convertView;
        }
    }

    /**
     * Sends the cancellation with the order id, reason text, description and all photo paths, then
     * closes the activity on success.
     */
    class CancelAsyncTask extends RequestAsyncTaskDialog {
        /**
         * Holds the reason text and hides the activity's Integer type inside this task.
         */
        String type;
        String description;

        public CancelAsyncTask(BaseActivity activity, String type, String description) {
            super(activity);
            this.type = type;
            this.description = description;
        }

        @Override
        protected HttpResponse doInBackground(String... arg0) {
            RequestOrder request = new RequestOrder(ActivityBookRoomFloatingExchangeBuyCancel.this.getActivity());
            try {
                return request.cancelBuyBookFloatingOrder(orderId, type, description, listImage);
            } catch (Exception e) {
                e.printStackTrace();
                // return exception
                return HttpResponse.createException(e);
            }
        }

        @Override
        protected void onPostExecute(HttpResponse response) {
            super.onPostExecute(response);
            if (response.isSuccess()) {
                // Reports success to the caller; on failure the activity stays open so the user
                // can retry.
                ActivityBookRoomFloatingExchangeBuyCancel.this.setResult(Activity.RESULT_OK);
                ActivityBookRoomFloatingExchangeBuyCancel.this.finish();
            }
        }
    }
}
