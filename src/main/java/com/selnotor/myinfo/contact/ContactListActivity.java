/*
 * Loads the current user's contacts with the queryUserFrends request and shows them in a list,
 * with a frame animation while loading and a placeholder layout when none come back. The static
 * fromPage, set by the caller before starting this screen, picks the back label and what a tap on
 * a contact does: return it to the letter screen, or open ContactInfoActivity. A 10082 result from
 * a child screen reruns bindData, so an edit saved two screens down refreshes the list.
 * ContactAdapter reads contactDatas directly, so that field must be set before the adapter is
 * attached.
 */
package com.selnotor.myinfo.contact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.SysApplication;
import com.selnotor.model.PrisonerResult;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;
import com.selnotor.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：联系人列表类
 */
public class ContactListActivity extends Activity implements View.OnClickListener {

    private TextView titleView;
    private TextView backView, addContactBtn;
    private ListView contactList;
    private RelativeLayout noContactLayout;
    /**
     * Replaced as a whole on each successful load and read by both the adapter and the item click
     * handler. It stays null until the first load succeeds.
     */
    private List<PrisonerResult> contactDatas;
    private ContactAdapter contactAdapter;
    /**
     * Static, so it keeps its value across instances until a caller changes it. Any value other
     * than fromSendLetter, including the empty default, gives the 我 label and opens the details
     * screen on tap.
     */
    public static String fromPage = "";
    public static String fromSendLetter = "SendLetterActivity";//从写信界面进入此界面标记
    public static String fromMycontact = "MyInfoFragment";//从我的进入此界面标记
    private ProgressDialog dialog;

    private ImageView imageAnim;
    private AnimationDrawable mAnimation;//加载动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list_activity);
        bindView();
        bindData();
        bindListener();

        // 将Activity添加到Activity堆栈
        SysApplication.getInstance().addActivity(this);

    }

    //绑定控件ID
    private void bindView() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("我的联系人");
        backView = (TextView) findViewById(R.id.cancel_btn);
        // equals is called on fromPage, so fromPage must not be set to null.
        if (fromPage.equals(fromSendLetter)) {
            backView.setText("写信");
        } else {
            backView.setText("我");
        }
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set first;
        // without them the arrow would not appear.
        Drawable left_arrow = getResources().getDrawable(
                R.drawable.left_arrow);
        left_arrow.setBounds(0, 0, left_arrow.getMinimumWidth(),
                left_arrow.getMinimumHeight());
        backView.setCompoundDrawables(left_arrow, null, null, null);
        backView.setCompoundDrawablePadding(5);
        addContactBtn = (TextView) findViewById(R.id.ok_btn);
        addContactBtn.setText("添加");
        // The add button is hidden, so its ok_btn branch in onClick is not reached while the
        // button stays gone.
        addContactBtn.setVisibility(View.GONE);
        noContactLayout = (RelativeLayout) findViewById(R.id.no_contact_layout);
        contactList = (ListView) findViewById(R.id.contact_list);
        imageAnim = (ImageView) findViewById(R.id.imageAnim);
        imageAnim.setBackgroundResource(R.anim.frame);
        mAnimation = (AnimationDrawable) imageAnim
                .getBackground();
        // The start is posted so that it runs after the view is attached; started directly in
        // onCreate, the frames may not play.
        imageAnim.post(new Runnable() {
            @Override
            public void run() {
                mAnimation.start();
            }
        });
    }

    //获取联系人列表
    private void bindData() {
        RequestParams params = new RequestParams();
        // The user is identified only by Global.username, sent as mobile.
        params.put("mobile", Global.username);
        // On failure the loading animation stops and a network error is shown. On a rejected
        // response, the list keeps its old contents and the loading animation keeps running.
        MyHttpClient.post("queryUserFrends", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                imageAnim.setVisibility(View.GONE);
                ToastUtil.showErrorNet(ContactListActivity.this);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                imageAnim.setVisibility(View.GONE);
                ToastUtil.showErrorNet(ContactListActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (CheckUtil.checkResponse(response, ContactListActivity.this)) {
                    Gson gson = new Gson();
                    Type listType;
                    try {
                        listType = new TypeToken<List<PrisonerResult>>() {
                        }.getType();
                        // If parsing throws, contactDatas keeps its earlier value and the
                        // animation keeps running.
                        contactDatas = gson.fromJson(response.getString("content"), listType);
                        // An empty list shows the no-contact layout.
                        if (contactDatas.size() == 0) {
                            imageAnim.setVisibility(View.GONE);
                            noContactLayout.setVisibility(View.VISIBLE);
                            contactList.setVisibility(View.GONE);
                        } else {
                            imageAnim.setVisibility(View.GONE);
                            noContactLayout.setVisibility(View.GONE);
                            contactList.setVisibility(View.VISIBLE);
                            // A new adapter is built on every non-empty load, so the list redraws
                            // from the replaced contactDatas.
                            contactAdapter = new ContactAdapter(ContactListActivity.this);
                            contactList.setAdapter(contactAdapter);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    //绑定监听
    private void bindListener() {
        backView.setOnClickListener(this);
        addContactBtn.setOnClickListener(this);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // From the letter screen, the chosen contact goes back to the caller with 10081
                // and this screen closes. Otherwise the details screen opens, and a saved edit
                // there comes back as 10082.
                if (ContactListActivity.fromPage.equals(fromSendLetter)) {
                    Intent intent = new Intent();
                    // position indexes contactDatas directly, which matches the adapter because
                    // the adapter maps rows to list entries one to one.
                    intent.putExtra("data", contactDatas.get(position));
                    setResult(10081, intent);
                    finish();
                } else {
                    Intent intent = new Intent(ContactListActivity.this, ContactInfoActivity.class);
                    intent.putExtra("data", contactDatas.get(position));
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        // Taps for which CheckUtil.isFastClick() returns true are ignored.
        if (!CheckUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.cancel_btn:
                    finish();
                    break;
                case R.id.ok_btn:
                    Intent intent = new Intent(this, AddContactActivity.class);
                    startActivityForResult(intent, 1);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 10082 triggers a reload, whatever the request code. The loading animation is not
        // shown again for it, since bindData never makes imageAnim visible.
        if (resultCode == 10082) {
            bindData();
        }

    }

    //联系人列表适配器实现
    class ContactAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context mContext;

        public ContactAdapter(Context mContext) {
            this.mContext = mContext;
            inflater = (LayoutInflater) this.mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the current field, so after a reload the count follows the new list even
            // before a new adapter is set.
            return contactDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return contactDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a view is inflated, and its text views are cached in a ViewHolder
            // tag, only when no old row is passed in.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.address = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(contactDatas.get(position).getNickName());
            // The second line shows the prison name followed by the place in brackets; for
            // example, X and Y give X(Y). A null part prints as null, because string concatenation
            // turns null into that text.
            viewHolder.address.setText(contactDatas.get(position).getPrisonName()
                    + "(" + contactDatas.get(position).getPrisonPlace() + ")");
            return convertView;
        }

        public final class ViewHolder {
            public TextView name;
            public TextView address;
        }

    }
}
