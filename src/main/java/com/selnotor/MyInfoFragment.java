/*
 * Builds the "my info" tab: a header with avatar and name above a four-row menu, both filled from
 * the shared Global.familyData. The view is inflated and wired once and cached in viewPage. Each
 * onCreateView call detaches it from any old parent, returns it again and stores this instance in
 * Global.myInfoFragment, where other code can reach writeLetter and readLetter. showMyInfo redraws
 * the header and the balance row; bindData, the two charging methods and REFRESH_MY_INFO_FRAGMENT
 * events all call it. The fragment registers with EventBus on first inflation and unregisters in
 * onDestroy, and row taps open the profile, settings, balance or contacts screens.
 */
package com.selnotor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selnotor.base.BaseFragmentActivity;
import com.selnotor.evbus.FragmentEventType;
import com.selnotor.evbus.RefreshFragmentEvent;
import com.selnotor.model.LoginResult;
import com.selnotor.model.UserResult;
import com.selnotor.myinfo.InfoListItem;
import com.selnotor.myinfo.contact.ContactListActivity;
import com.selnotor.myinfo.setting.MySettingActivity;
import com.selnotor.myinfo.userinfo.ShowUserInfoActivity;
import com.selnotor.type.FamilyAccountStatus;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.StringUtils;
import com.selnotor.utils.ToastUtil;
import com.selnotor.volley.ObjectResult;
import com.selnotor.volley.Result;
import com.selnotor.volley.StringJsonObjectRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Tab showing the user's avatar and display name above a four-row menu. Most data comes from the
 * shared Global.familyData, not from this fragment's own state.
 */
public class MyInfoFragment extends Fragment {
    /**
     * Set in bindView from getActivity(); the host must be a BaseFragmentActivity or the cast
     * throws ClassCastException.
     */
    private BaseFragmentActivity mBaseActivity;

    /**
     * Holds no list of its own: it reads the outer infoListData directly, so changes to that list
     * show after notifyDataSetChanged.
     */
    private InfoAdapter infoAdatper;

    /**
     * Always four rows in a fixed order. Index 2 is the balance row, whose extra text showMyInfo
     * rewrites on every refresh.
     */
    private List<InfoListItem> infoListData;

    private ListView infoList;

    private ImageView userPhoto;

    private RelativeLayout userInfoLayout;

    private TextView nickName;
    /**
     * Root view, inflated once. Its null check in writeLetter and readLetter also tells whether
     * the widgets exist yet.
     */
    private View viewPage;

    /**
     * Created only in showUserInfo. onActivityResult updates the header only when this is
     * non-null.
     */
    private UserResult user;


    /**
     * Called after the server charged a sent letter: the local balance drops by the same amount.
     */
    public void writeLetter(BigDecimal spendMoney) {
        // Requires Global.familyData and its money to be non-null, or this throws
        // NullPointerException. BigDecimal arithmetic keeps the scale, so 10.00 minus 0.50 gives
        // 9.50.
        Global.familyData.setMoney(Global.familyData.getMoney().subtract(spendMoney));
        // Before the first onCreateView the widgets are still null, so only the shared balance
        // changes; bindData shows it once the view is built.
        if (viewPage != null) {
            showMyInfo();
        }
    }

    /**
     * Called after the server charged the reading of a letter: the local balance drops by the read
     * price, rule 2 of Global.valuationRules.
     */
    public void readLetter() {
        // get(2) is the third entry, so valuationRules must hold at least three rules, or this
        // throws IndexOutOfBoundsException.
        Global.familyData.setMoney(Global.familyData.getMoney().subtract(
                Global.valuationRules.get(2).getRulesValuation()));
        if (viewPage != null) {
            showMyInfo();
        }
    }

    public void addEggs(int number) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once per instance, even if the fragment's view is requested again. This
        // matters for EventBus, which throws if the same subscriber registers twice, and it
        // matches the single unregister in onDestroy.
        if (viewPage == null) {
            viewPage = inflater.inflate(R.layout.my_info_fragment, null);
            EventBus.getDefault().register(this);
            // Order matters: bindView must fill the widget fields before bindData sets the adapter
            // on infoList and showMyInfo writes to nickName and userPhoto.
            bindView();
            bindData();
            bindListener();
        }

        // A view can have only one parent. The cached view may still sit in the container from an
        // earlier creation, and returning it attached would make adding it again throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) viewPage.getParent();
        if (parent != null) {
            parent.removeView(viewPage);
        }
        // Overwritten on every onCreateView, so the field always points at the most recently shown
        // instance.
        Global.myInfoFragment = this;

        return viewPage;
    }

    private void bindView() {
        // The cast happens here rather than in onAttach, so the fragment must already be attached
        // when bindView runs.
        mBaseActivity = (BaseFragmentActivity) getActivity();
        userInfoLayout = (RelativeLayout) viewPage.findViewById(R.id.user_info);
        nickName = (TextView) viewPage.findViewById(R.id.nickname);
        userPhoto = (ImageView) viewPage.findViewById(R.id.user_photo);
        infoList = (ListView) viewPage.findViewById(R.id.info_list);

    }

    /**
     * Builds the four rows, attaches the adapter and then fills the header from the shared data.
     */
    private void bindData() {
        // 加载列表信息
        infoListData = new ArrayList<InfoListItem>();
        // The row order is what the click handler relies on: position 0 opens the profile,
        // position 1 settings, position 2 the balance (showMyInfo keeps its text current) and
        // position 3 the contacts.
        infoListData.add(new InfoListItem(R.drawable.user, "个人资料"));
        infoListData.add(new InfoListItem(R.drawable.setting, "设置"));
        // Starts with the current balance text, which is null when no data is loaded yet.
        infoListData.add(new InfoListItem(R.drawable.my_balance, "我的余额", getBalance()));
        infoListData.add(new InfoListItem(R.drawable.my_contacts, "我的联系人"));
        infoAdatper = new InfoAdapter(viewPage.getContext());
        infoList.setAdapter(infoAdatper);

        // Runs after the adapter is set, because showMyInfo calls notifyDataSetChanged on it.
        showMyInfo();
    }

    private void showMyInfo() {
        // With no shared data, the header and balance keep whatever they showed before, and only a
        // log line is written.
        if (null != Global.familyData) {
            Log.e("devtag", "checkGlobal.familyData is a Object，" + Global.familyData.getPicture());
            // The avatar is loaded only for a non-empty picture URL; otherwise the ImageView keeps
            // its current image.
            if (!CheckUtil.isEmpty(Global.familyData.getPicture())) {
                Global.loader.displayImage(Global.familyData.getPicture(), userPhoto);
            }

            // Falls back to the mobile number when the family name is empty, so the header is
            // never blank while data exists.
            if (CheckUtil.isEmpty(Global.familyData.getFamilyName())) {
                nickName.setText(Global.familyData.getMobile());
            } else {
                nickName.setText(Global.familyData.getFamilyName());
            }
            // Rewrites the balance row's text, then notifies the adapter so the visible row is
            // rebound with it.
            infoListData.get(2).setExtra(getBalance());
            infoAdatper.notifyDataSetChanged();

        } else {
            Log.e("devtag", "checkGlobal.familyData is null");
        }
    }

    /**
     * 余额 (Global.familyData.money) 的文字, 没有数据时为 null
     */
    private String getBalance() {
        // Both the data object and its money must exist; otherwise null is returned and the row
        // shows no amount.
        if (null != Global.familyData && null != Global.familyData.getMoney()) {
            // toPlainString avoids exponent notation: a BigDecimal of 1E+3 gives "1000" rather
            // than "1E+3".
            return Global.familyData.getMoney().toPlainString();
        }
        return null;
    }

    /**
     * 从网络获取用户数据
     */
    private void getFamilyData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", Global.username);
        if (!StringUtils.isEmpty(Global.device)) {
            params.put("device", Global.device);
        }
        if (!StringUtils.isEmpty(Global.password)) {
            params.put("password", Global.password);
        }
        StringJsonObjectRequest<LoginResult> requestSource = new StringJsonObjectRequest<LoginResult>(SysApplication.getInstance().getConfig().FAMILY_LOGIN_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showErrorNet(mBaseActivity);
            }
        }, new StringJsonObjectRequest.Listener<LoginResult>() {
            @Override
            public void onResponse(ObjectResult<LoginResult> result) {
                int resultCode = Result.defaultParser(mBaseActivity, result, false);
                if (resultCode == FamilyAccountStatus.VERIFY_SUCCESS) {
                    Log.e("devtag", "个人信息页面获取用户数据" + resultCode);
                    if (null != result.getData()) {
                        LoginResult loginResult = result.getData();
                        Global.familyData = new LoginResult();
                        Global.familyData.setFamilyName(loginResult.getFamilyName());
                        Global.familyData.setMobile(loginResult.getMobile());
                        Global.familyData.setMoney(loginResult.getMoney());
                        Global.familyData.setPicture(loginResult.getPicture());
                        Global.familyData.setToken(loginResult.getToken());

                        if (!CheckUtil.isEmpty(loginResult.getPicture())) {
                            Global.loader.displayImage(loginResult.getPicture(), userPhoto);
                        }

                        if (CheckUtil.isEmpty(loginResult.getFamilyName())) {
                            nickName.setText(loginResult.getMobile());
                        } else {
                            nickName.setText(loginResult.getFamilyName());
                        }
                        infoAdatper.notifyDataSetChanged();

                    }
                } else if (resultCode == FamilyAccountStatus.VERIFY_FAILED) {
                    Global.username = "";
                    Global.password = "";
                    Global.SELNOTOR_TOKEN = "";
                } else if (resultCode == FamilyAccountStatus.WAITING_FOR_VALIDATION) {
                    Global.password = "";
                    Global.SELNOTOR_TOKEN = "";
                } else if (resultCode == FamilyAccountStatus.NEED_SETTING_PASSWORD) {
                    Global.password = "";
                    Global.SELNOTOR_TOKEN = "";
                }

            }
        }, LoginResult.class, params);
        mBaseActivity.addDefaultRequest(requestSource);

    }

    /**
     * Returns true as soon as any network that getAllNetworkInfo reports is CONNECTED. It returns
     * false when the service is missing, the array is null, or no network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            /*
             * 获取ConnectivityManager中管理的所有网络的网络信息
             */
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private void bindListener() {

        // The handler works only by row position, so it depends on the row order built in
        // bindData.
        infoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                // Rapid repeated taps are ignored. Positions other than 0 to 3 do nothing.
                if (!CheckUtil.isFastClick()) {
                    switch (i) {
                        case 0:
                            showUserInfo();
                            break;
                        case 1:
                            showMySetting();
                            break;
                        case 2:
                            showMyAccountValue();
                            break;
                        case 3:
                            showMyContact();
                            break;
                    }
                }

            }
        });

    }

    private void showUserInfo() {
        // A fresh object holds only the logged-in mobile; onActivityResult uses it as the fallback
        // name when the returned nickname is empty.
        user = new UserResult();
        user.setMobile(Global.username);
        Intent intent = new Intent(viewPage.getContext(), ShowUserInfoActivity.class);
        // The request code 1 is sent, but onActivityResult checks only the result code.
        startActivityForResult(intent, 1);
    }

    private void showMySetting() {
        Intent intent = new Intent(viewPage.getContext(), MySettingActivity.class);
        startActivity(intent);
    }

    private void showMyAccountValue() {
        Intent intent = new Intent(viewPage.getContext(), MyAccountValueActivity.class);
        // Passes the balance as a string under "data". It is null when no balance is loaded.
        intent.putExtra("data", getBalance());
        startActivity(intent);
    }

    private void showMyContact() {
        // fromPage is a static field set before the start, so its value stays until other code
        // sets it again.
        ContactListActivity.fromPage = ContactListActivity.fromMycontact;
        Intent intent = new Intent(viewPage.getContext(), ContactListActivity.class);
        startActivity(intent);
    }

    /**
     * A non-static inner class, so it reads the fragment's infoListData field for every count,
     * item and row.
     */
    class InfoAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;

        public InfoAdapter(Context mContext) {
            this.mContext = mContext;
            inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return infoListData.size();
        }

        public Object getItem(int position) {
            return infoListData.get(position);
        }

        // Use the array index as a unique id.
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid
            // unnecessary calls to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly; a new
            // View is only inflated when the convertView supplied by ListView
            // is null.
            if (convertView == null) {
                // Inflated with no parent, so ListView supplies the row's layout parameters when
                // it adds the row.
                convertView = inflater.inflate(R.layout.info_list_item, null);

                // Creates a ViewHolder and stores references to the children
                // views we want to bind data to.
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.extra = (TextView) convertView.findViewById(R.id.extra);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The icon is set as the background resource, not as the image source.
            holder.icon.setBackgroundResource(infoListData.get(position)
                    .getResId());
            holder.title.setText(infoListData.get(position).getTitle());
            // Only the balance row has extra text. For the others the value can be null, which
            // TextView shows as empty.
            holder.extra.setText(infoListData.get(position).getExtra());

            return convertView;
        }

        public final class ViewHolder {

            public ImageView icon;
            public TextView title;
            public TextView extra;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 修改信息后返回处理
        if (resultCode == 10084) {
            // Runs only if the profile screen was opened through showUserInfo in this instance.
            // data must then be non-null, and an empty nickname falls back to the stored mobile.
            if (null != user) {
                user.setNickName(data.getStringExtra("nickname"));
                if (CheckUtil.isEmpty(data.getStringExtra("nickname"))) {
                    nickName.setText(user.getMobile());
                } else {
                    nickName.setText(data.getStringExtra("nickname"));
                }
            }
            // The header avatar changes only for a non-empty returned URL; user keeps the returned
            // value either way.
            if (null != user) {
                user.setPicture(data.getStringExtra("user_photo"));
                if (!CheckUtil.isEmpty(data.getStringExtra("user_photo"))) {
                    Global.loader.displayImage(data.getStringExtra("user_photo"), userPhoto);
                }
            }
        }

    }

    /**
     * With the default thread mode, this runs on the thread that posted the event. Since
     * showMyInfo touches views, the event must be posted from the main thread.
     */
    @Subscribe
    public void onRefreshEvent(RefreshFragmentEvent event){
        Log.e("devtag","MyInfoFragment receive eventType"+event.getEventType());
        // All other event types are logged and ignored.
        if(event.getEventType() == FragmentEventType.REFRESH_MY_INFO_FRAGMENT){
            showMyInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here, not in onDestroyView, matches the one-time registration: the cached
        // view outlives view recreation, and the subscription lasts for the whole instance.
        EventBus.getDefault().unregister(this);
    }
}
