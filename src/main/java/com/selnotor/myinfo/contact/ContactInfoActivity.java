/*
 * Shows a saved contact read-only. The name, the number and, when the picture URL is non-empty,
 * the photo come from the PrisonerResult in the "data" extra. Besides the edit flow described on
 * the class, the left bar button closes the screen. Clicks for which CheckUtil.isFastClick()
 * returns true are ignored.
 */
package com.selnotor.myinfo.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.model.PrisonerResult;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * View of the contact passed as "data". "编辑" opens it in AddContactActivity, and a saved edit
 * (10082) is handed back to the list. A photo tap falls to the default case and does nothing.
 */
public class ContactInfoActivity extends Activity implements View.OnClickListener {

    private TextView tvLeft, titleView, tvRight;//顶部栏
    private TextView prisonTxt;//名称
    private TextView numberTxt;//编号
    private TextView addressTxt;//地址
    /**
     * Passed on unchanged to AddContactActivity. If it is null, the title reads 添加联系人, and the
     * edit button opens that screen in add mode, because a null extra reads back as null.
     */
    private PrisonerResult prisoner = null;//联系人数据
    private String userPhotoUrl = null;//user_photo路径
    private CircleImageView userPhoto;//头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        // Read before bindView, which fills the views from it.
        prisoner = (PrisonerResult) getIntent().getSerializableExtra("data");
        bindView();
        bindListener();
    }

    private void bindView() {
        userPhoto = (CircleImageView) findViewById(R.id.user_photo);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("联系人信息");
        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRight.setText("编辑");
        prisonTxt = (TextView) findViewById(R.id.name_txt);
        numberTxt = (TextView) findViewById(R.id.number_txt);
        addressTxt = (TextView) findViewById(R.id.address_txt);
        if (prisoner != null) {
            prisonTxt.setText(prisoner.getNickName());
            numberTxt.setText(prisoner.getSnumber());
            titleView.setText("联系人信息");
            if (!CheckUtil.isEmpty(prisoner.getPicture()))
                Global.loader.displayImage(prisoner.getPicture(), userPhoto);
        } else {
            titleView.setText("添加联系人");
        }
    }

    private void bindListener() {
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        userPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!CheckUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    Intent intent = new Intent(this, AddContactActivity.class);
                    intent.putExtra("data", prisoner);
                    // The request code is not checked on return; onActivityResult acts on the
                    // result code alone.
                    startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding 10082 lets the contact list reload. A cancelled edit returns another code, so
        // this screen stays open and keeps showing the old values.
        if (resultCode == 10082) {//联系人已保存
            setResult(10082, new Intent());
            finish();
        }
    }
}
