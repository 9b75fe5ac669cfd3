/*
 * Lets the user create a contact, or edit the one passed in the "data" extra, and save it to the
 * server. A tap on the photo opens the image picker, the picked file goes to ImageCropActivity,
 * and the cropped file path is kept in userPhotoUrl. Saving with a cropped photo first uploads it
 * through uploadImage, which then calls addUserFrends or editUserFrends with the name the server
 * returned; without a photo, those methods are called directly with null. A successful save
 * finishes with result 10082, which ContactInfoActivity forwards and ContactListActivity answers
 * with a reload.
 */
package com.selnotor.myinfo.contact;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.model.PrisonerResult;
import com.selnotor.model.UploadResult;
import com.selnotor.photo.ImageCropActivity;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：添加联系人类
 */
public class AddContactActivity extends Activity implements View.OnClickListener {

    private TextView titleView;
    private TextView cancelBtn;
    private TextView saveBtn;
    private EditText prisonTxt;//名称
    private EditText numberTxt;//编号
    private EditText addressTxt;//地址
    /**
     * Null means add mode. A non-null value switches the title, pre-fills the fields and makes
     * saving call the edit request with its prisoner id.
     */
    private PrisonerResult prisoner = null;//联系人数据
    /**
     * Local file path of the cropped photo, not a server name. It stays null until a crop returns,
     * and any non-null value makes saving upload first.
     */
    private String userPhotoUrl = null;//user_photo路径
    private CircleImageView userPhoto;//头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact_activity);
        // Read before bindView, since bindView decides between add and edit from this value.
        prisoner = (PrisonerResult) getIntent().getSerializableExtra("data");
        bindView();
        bindListener();
    }

    //绑定控件ID
    private void bindView() {
        userPhoto = (CircleImageView) findViewById(R.id.user_photo);//头像
        titleView = (TextView) findViewById(R.id.title);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        saveBtn = (TextView) findViewById(R.id.ok_btn);
        saveBtn.setText("保存");
        prisonTxt = (EditText) findViewById(R.id.name_txt);
        numberTxt = (EditText) findViewById(R.id.number_txt);
        addressTxt = (EditText) findViewById(R.id.address_txt);
        // Only the name, number and picture are pre-filled. The address box starts empty, so it
        // must be typed again before an edit can pass the checks.
        if (prisoner != null) {
            prisonTxt.setText(prisoner.getNickName());
            numberTxt.setText(prisoner.getSnumber());
            titleView.setText("编辑联系人");
            if (!CheckUtil.isEmpty(prisoner.getPicture()))
                Global.loader.displayImage(prisoner.getPicture(), userPhoto);
        } else {
            titleView.setText("添加联系人");
        }
    }

    //绑定监听
    private void bindListener() {
        userPhoto.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps for which CheckUtil.isFastClick() returns true are ignored.
        if (!CheckUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.user_photo:
                    //图片选择
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Request code 1 is shared with the crop step; onActivityResult tells the two
                    // apart by result code.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.cancel_btn:
                    finish();
                    break;
                case R.id.ok_btn:
                    // Both modes take the same upload route when a photo was cropped; uploadImage
                    // picks add or edit afterwards from prisoner.
                    if (prisoner == null) {
                        if (userPhotoUrl != null) {
                            editUserWithPhoto();
                        } else {
                            addUserFrends(null);
                        }
                    } else {
                        if (userPhotoUrl != null) {
                            editUserWithPhoto();
                        } else {
                            editUserFrends(null);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop matches neither branch and leaves the current photo and path
        // unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {//图片选择结果
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            // Only the first row is read. No row, no DATA column or an empty DATA path skips the
            // crop, and the photo stays as it was.
            String picturePath = null;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex != -1)
                    picturePath = cursor.getString(columnIndex);
                cursor.close();
            }
            if (!TextUtils.isEmpty(picturePath)) {
                Intent intent = new Intent(this, ImageCropActivity.class);
                intent.putExtra("picturePath", picturePath);
                // The crop is started with request code 1 again, so its answer comes back to this
                // same method through the 10085 branch.
                startActivityForResult(intent, 1);
            }
        } else if (requestCode == 1 && resultCode == 10085) {//裁剪结果
            // A null path keeps saving on the no-photo route. An empty path is stored but not
            // displayed, and it still counts as a photo when saving.
            userPhotoUrl = data.getStringExtra("path");
            if (!CheckUtil.isEmpty(userPhotoUrl)) {
                Global.loader.displayImage("file://" + userPhotoUrl, userPhoto, Global.options);
            }
        }
    }

    /**
     * 图片上传
     */
    private void uploadImage(String path) {
        try {
            RequestParams params = new RequestParams();
            // Sent as the multipart part UpImgFile. If the file is rejected here, the exception is
            // only printed and no save request is made.
            params.put("UpImgFile", new File(path));
            MyHttpClient.post("uploadImage", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The contact is saved only after the upload is accepted and parsed. The field
                    // checks in addUserFrends and editUserFrends therefore run after the image is
                    // already on the server.
                    if (CheckUtil.checkResponse(response, AddContactActivity.this)) {
                        try {
                            Gson gson = new Gson();
                            // The "content" string is parsed as JSON into UploadResult, whose
                            // upload name becomes the picture parameter of the save request.
                            final UploadResult result = gson.fromJson(response.getString("content"), UploadResult.class);
                            String userPhotoName = result.getUploadName();
                            if (prisoner != null) {
                                editUserFrends(userPhotoName);
                            } else {
                                addUserFrends(userPhotoName);
                            }
                        } catch (JsonSyntaxException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传头像后保存联系人
     */
    private void editUserWithPhoto() {
        uploadImage(userPhotoUrl);
    }

    /**
     * 编辑联系人
     */
    private void editUserFrends(String userPhotoUrl) {
        // The parameter shadows the userPhotoUrl field. Here it is the server upload name from
        // uploadImage, or null to leave the picture out of the request.
        String prisonername = prisonTxt.getText().toString();
        String number = numberTxt.getText().toString();
        String address = addressTxt.getText().toString();
        // Fields are checked in the order name, number, address, and only the first empty one is
        // reported. Nothing is sent until all three are filled.
        if (CheckUtil.isEmpty(prisonername)) {
            toast("联系人姓名不能为空");
        } else if (CheckUtil.isEmpty(number)) {
            toast("联系人编号不能为空");
        } else if (CheckUtil.isEmpty(address)) {
            toast("地址不能为空");
        } else {
            RequestParams params = new RequestParams();
            params.put("mobile", Global.username);
            // prisoner is non-null on this path, because onClick and uploadImage call this method
            // only in edit mode.
            params.put("prisonerId", prisoner.getPrisonerId());
            params.put("prisonerName", prisonername);
            params.put("prisonerSnumber", number);
            if (userPhotoUrl != null)
                params.put("picture", userPhotoUrl);
            MyHttpClient.post("editUserFrendsMsg", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Unlike the add request, this reply is not passed through
                        // CheckUtil.checkResponse. Any type other than check_ok still closes the
                        // screen, but without result 10082, so the callers do not refresh.
                        if (response.getString("type").equals("check_ok")) {
                            Intent intent = new Intent();
                            setResult(10082, intent);
                            finish();
                        } else {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 添加联系人
     */
    private void addUserFrends(String userPhotoUrl) {
        // As in editUserFrends, the parameter is the uploaded picture name or null, not the local
        // path field.
        String prisonername = prisonTxt.getText().toString();
        String number = numberTxt.getText().toString();
        String address = addressTxt.getText().toString();
        if (CheckUtil.isEmpty(prisonername)) {
            toast("联系人姓名不能为空");
        } else if (CheckUtil.isEmpty(number)) {
            toast("联系人编号不能为空");
        } else if (CheckUtil.isEmpty(address)) {
            toast("地址不能为空");
        } else {
            RequestParams params = new RequestParams();
            params.put("mobile", Global.username);
            params.put("prisonerName", prisonername);
            params.put("prisonerSnumber", number);
            params.put("prisonId", 1);
            if (userPhotoUrl != null)
                params.put("picture", userPhotoUrl);
            MyHttpClient.post("addUserFrends", params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // A response rejected by CheckUtil.checkResponse leaves the screen open with
                    // the typed values, so the user can save again.
                    if (CheckUtil.checkResponse(response, AddContactActivity.this)) {
                        Intent intent = new Intent();
                        setResult(10082, intent);
                        finish();
                    }
                }
            });
        }
    }

    private void toast(String info) {
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }
}
