/*
 * Runs the letter-writing screen: the user types text, attaches pictures from the gallery or
 * camera, picks a recipient and pays to send. On creation it loads the price rules (kept in
 * Global) and the user's contacts over HTTP. Every change to the text or pictures recomputes the
 * fee in spendMoney. Sending runs sendLetter's checks, then a confirm dialog, then payAndSend.
 * payAndSend either posts the text alone, or first compresses and uploads the pictures and then
 * posts the text with the returned picture list. diskImageDatas keeps an add placeholder as its
 * last entry, and the grid adapter shares that list and draws the placeholder as the add button.
 */
package com.selnotor.sendletter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.R;
import com.selnotor.RechargeActivity;
import com.selnotor.SysApplication;
import com.selnotor.model.MultiUploadResult;
import com.selnotor.model.PrisonerResult;
import com.selnotor.model.ValuationRulesResult;
import com.selnotor.myinfo.contact.AddContactActivity;
import com.selnotor.myinfo.contact.ContactListActivity;
import com.selnotor.photo.BitmapUtils;
import com.selnotor.photo.ImagePagerActivity;
import com.selnotor.pictureselect.SelectPictureActivity;
import com.selnotor.pictureselect.model.DiskImage;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;
import com.selnotor.utils.ToolUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the cancel and send buttons; the other views get anonymous
 * listeners.
 */
public class SendLetterActivity extends Activity implements OnClickListener{
	private View parentView;
	private TextView tvTitle;
	private ImageButton addContactBtn;
	private TextView sendBtn;
	private TextView cancelBtn;
	private EditText letterContentTxt;
	private TextView receiver;
	private GridView picGrid;
	/**
	 * Total fee of the current letter. It stays null until the price rules are known and
	 * caculateLetterValue has run, and sendLetter checks for that before paying.
	 */
	private BigDecimal spendMoney;
	private ImageAdapter imageAdapter;
	/**
	 * Last list returned by the picture picker; its items are copied into diskImageDatas, which is
	 * the list that is counted and sent.
	 */
	private ArrayList<DiskImage> selectedPictures=new ArrayList<DiskImage>();
	
	private TextView photoValueView;
	/**
	 * Pictures to send, followed by one entry whose path is "add_image". The picture count used
	 * throughout is size()-1, and new pictures are inserted at size()-1 so the placeholder stays
	 * last.
	 */
	private List<DiskImage> diskImageDatas=new ArrayList<DiskImage>();
	private ProgressDialog progressDialog;
	private List<PrisonerResult> contactDatas;
	/**
	 * Recipient, set to the first contact by bindData or to the one returned from the contact
	 * list; while it is null, sendLetter refuses to send.
	 */
	private PrisonerResult currenPrisoner=null;
	
	private TextView valueDescView;
	private TextView valueAllView;
	
	
	private LinearLayout ll_popup;
	/**
	 * Bottom sheet offering camera, gallery and cancel, built once in bindView and shown when the
	 * placeholder cell is tapped.
	 */
	private PopupWindow pop=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(R.layout.send_letter_activity, null);	          
        setContentView(parentView);
        // Views must be looked up before listeners and data are bound, and bindAddPic needs
        // picGrid to exist.
        bindView();
        bindListener();
        bindData();
        bindAddPic();
        // Restores the camera file name saved in onSaveInstanceState, so a photo taken while this
        // screen was destroyed can still be found.
        if(savedInstanceState!=null){
        	PhotoPath=savedInstanceState.getString("PhotoPath");
        }
        // Publishes this instance through Global and registers it with the application object.
        Global.gSendLetterActivity=this;
        SysApplication.getInstance().addActivity(this);
        if(Global.bhsFlag){
        	ToolUtil.openBHS(this, "20001");
        }
        
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This screen may be recreated while the camera is open; onActivityResult still needs the
		// photo's name.
		outState.putString("PhotoPath", PhotoPath);
	}

	private void bindAddPic(){
		// The placeholder is marked by the path "add_image", which ImageAdapter draws as the add
		// button. It is added before any picture, so it starts last.
		DiskImage addImage=new DiskImage();
		addImage.path="add_image";
		diskImageDatas.add(addImage);
		// The adapter holds this same list, so edits to diskImageDatas appear after
		// notifyDataSetChanged or setAdapter.
		imageAdapter=new ImageAdapter(diskImageDatas, this);
		picGrid.setAdapter(imageAdapter);
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED; a missing service or an absent info
	 * array gives false.
	 */
	public boolean isNetworkAvailable(Context context) {  
        ConnectivityManager cm = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (cm != null) {  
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
	
	private  void getValuationRules(){
		RequestParams params = new RequestParams();
		// Fetches the price list. The parsed list is stored in Global, so later screens skip this
		// request.
		MyHttpClient.get("getValuationRules", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (CheckUtil.checkResponse(response,SendLetterActivity.this)) {
						    Gson gson = new Gson();
							Type listType = new TypeToken<List<ValuationRulesResult>>() {}.getType();
							try {
								// The rest of this class reads index 0 as the text rule and index
								// 1 as the picture rule, so the list needs at least two entries.
								Global.valuationRules = gson.fromJson(response.getString("content"), listType);
								// Shows the picture rule's count and price, then refreshes the fee
								// now that prices exist.
								photoValueView.setText("("+Global.valuationRules.get(1).getRulesCount()+	"张"+Global.valuationRules.get(1).getRulesValuation()+getString(R.string.unit)+")");
								caculateLetterValue();
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							Toast.makeText(SendLetterActivity.this, R.string.get_valuation_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	
	private void bindView() {
		tvTitle = (TextView) this.findViewById(R.id.title);
		tvTitle.setText("写信");
		addContactBtn=(ImageButton) this.findViewById(R.id.add_contact_btn);
		cancelBtn=(TextView) this.findViewById(R.id.cancel_btn);
		sendBtn=(TextView) this.findViewById(R.id.ok_btn);
		letterContentTxt=(EditText) this.findViewById(R.id.letter_content);
		receiver=(TextView) this.findViewById(R.id.receiver);
		picGrid=(GridView) this.findViewById(R.id.pic_grid);
		photoValueView=(TextView) this.findViewById(R.id.photo_value);
		// Without a network the price label stays empty and no request is made; because spendMoney
		// remains null, sendLetter later asks again.
		if(isNetworkAvailable(this)){
			if(Global.valuationRules==null){
				getValuationRules();
			}else{
				photoValueView.setText("("+Global.valuationRules.get(1).getRulesCount()+	"张"+Global.valuationRules.get(1).getRulesValuation()+getString(R.string.unit)+")");
			}
		}
		
			
		
		valueDescView=(TextView) this.findViewById(R.id.value_desc);
		valueAllView=(TextView) this.findViewById(R.id.value_all);
		// Appends the currency unit to whatever text the layout gave the total label.
		valueAllView.setText(valueAllView.getText()+getString(R.string.unit));
		
		
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// the window dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button btCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button btPhoto = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button btCancel = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the area around the sheet closes it; clearAnimation stops the slide-in started
		// in onItemClick.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				
			}
		});
		btCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
				
			}
		});
		btPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendLetterActivity.this,SelectPictureActivity.class);
				// Passes the number of pictures already attached, leaving out the placeholder. The
				// picker's answer comes back through onActivityResult with resultCode 1.
				intent.putExtra(SelectPictureActivity.EXIST_PIC_NUM, diskImageDatas .size()-1);
				SendLetterActivity.this.startActivityForResult(intent, 1);
				SendLetterActivity.this.overridePendingTransition(R.anim.activity_translate_in,
			                R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();				
			}
		});
		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
	}
	
	/**
	 * Bare file name of the last camera shot. It is joined to FileUtils.SDPATH when the camera
	 * returns and is saved across recreation.
	 */
	private String PhotoPath;
	

	/**
	 * Opens the camera with request code 5 and tells it to write the full-size image to a file
	 * under FileUtils.SDPATH.
	 */
	public void photo(){
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Using the current time in milliseconds gives each shot its own name.
		PhotoPath = System.currentTimeMillis()+".jpg";
		FileUtils.createPhotoPath();
		// The result intent is never read for the image, so the picture's location has to be
		// rebuilt from PhotoPath.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.SDPATH,PhotoPath)));
		startActivityForResult(openCameraIntent, 5);
	}
  
	/**
	 * Sets handlers for the grid, the text field and the two title buttons; the contact button
	 * gets its handler later, in bindData.
	 */
	private void bindListener(){
		cancelBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		picGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell is the placeholder. With eight pictures the list has nine entries,
				// so the limit message appears instead of the sheet. Tapping any other cell opens
				// the viewer.
				if(position==diskImageDatas.size()-1){
					if (diskImageDatas.size()>=9){
						Toast.makeText(SendLetterActivity.this,"最多一次性发送8张图片", Toast.LENGTH_LONG).show();
					}else{
						ll_popup.startAnimation(AnimationUtils.loadAnimation(SendLetterActivity.this, R.anim.activity_translate_in));
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					}
				}else{
					// Skipped when CheckUtil.isFastClick reports a rapid repeat tap, so one tap
					// does not open the viewer twice.
					if (!CheckUtil.isFastClick()) {
						imageBrower(position, diskImageDatas);
					}
				}
			}
		});
		
		letterContentTxt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit refreshes the character and picture summary and recomputes the fee.
				valueDescView.setText("文字"+letterContentTxt.getText().toString().length()+"个,"+"图片"+(diskImageDatas.size()-1)+"张");
				caculateLetterValue();
			}
		});
	}

	/**
	 * Sets an entry's keep flag; refreshList later removes every entry whose flag is false.
	 */
	public void updatePicData(int position,Boolean flag){
		diskImageDatas.get(position).choosen=flag;
	}
	
	public void refreshList(){
		// Walks backwards so that removing an entry does not shift the indexes still to be
		// visited.
		for (int i = diskImageDatas.size()-1; i>=0; i--) {
			if(!diskImageDatas.get(i).choosen){
				diskImageDatas.remove(i);
			 }
		}
		imageAdapter.notifyDataSetChanged();
		valueDescView.setText("文字"+letterContentTxt.getText().toString().length()+"个,"+"图片"+(diskImageDatas.size()-1)+"张");
		caculateLetterValue();
	}
	
	
	
	/**
	 * Does nothing until the price rules are loaded, leaving spendMoney unchanged.
	 */
	private void caculateLetterValue(){
		if(Global.valuationRules!=null){
			/**
			 * （文字字数/计费字数）X 文字单价
			 */
			BigDecimal lettersSize=new BigDecimal(Global.valuationRules.get(0).getRulesCount());
			BigDecimal lettersPrice=Global.valuationRules.get(0).getRulesValuation();
			// Rounding mode 0 is BigDecimal.ROUND_UP at scale 0, so any started block is charged
			// in full. For example, 250 characters with a count of 100 gives 2.5, which rounds up
			// to 3. A count of zero makes divide throw.
			BigDecimal lettersCt=new BigDecimal(letterContentTxt.getText().toString().length()).divide(lettersSize,0);//向上取整
			// With a text price of 0.5, that example costs 1.5.
			BigDecimal lettersValuation=lettersPrice.multiply(lettersCt);
			/**
			（图片数量）x 图片单价
			 */
			BigDecimal picturePrice=Global.valuationRules.get(1).getRulesValuation();
			// Pictures are counted without the placeholder. For example, 3 pictures at 2 each add
			// 6, making the total 7.5 with the text cost above.
			BigDecimal pictureValuation=picturePrice.multiply(new BigDecimal(diskImageDatas.size()-1));
			spendMoney=lettersValuation.add(pictureValuation);
			valueAllView.setText("总费用:"+spendMoney.toString()+getString(R.string.unit));
		}
	}
	
	
	/**
	 * Sets the viewer's static page mode to edit before starting it.
	 */
	protected void imageBrower(int position, List<DiskImage> datas) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		ImagePagerActivity.fromPage = ImagePagerActivity.TYPE_EDIT;
		ArrayList<String> urls = new ArrayList<String>();
		// Collects the paths of every entry except the placeholder. Because the placeholder is
		// last, the tapped position still points at the right picture.
		for (int i=0;i<datas.size()-1;i++) {
			urls.add(datas.get(i).path);
		}
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
		startActivity(intent);
	}
		
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode rather than requestCode, so each started screen signals its
		// outcome by the code it sets. Code 1 carries the picker's list as an extra, so data must
		// be present.
		if(resultCode==1){//从本地选择图片。
			selectedPictures=(ArrayList<DiskImage>) data.getSerializableExtra(SelectPictureActivity.INTENT_SELECTED_PICTURE);
			// Inserts before the placeholder to keep it last; setAdapter then redraws the grid.
			diskImageDatas.addAll(diskImageDatas.size()-1, selectedPictures);
			picGrid.setAdapter(imageAdapter);
			valueDescView.setText("文字"+letterContentTxt.getText().toString().length()+"个,"+"图片"+(diskImageDatas.size()-1)+"张");
			caculateLetterValue();
		}else if(resultCode==RESULT_OK){//直接拍照
			String fileName=FileUtils.SDPATH+"/"+PhotoPath;
			DiskImage  diskImage=new DiskImage();
			diskImage.path=fileName;
			diskImageDatas.add(diskImageDatas.size()-1, diskImage);
			picGrid.setAdapter(imageAdapter);
			valueDescView.setText("文字"+letterContentTxt.getText().toString().length()+"个,"+"图片"+(diskImageDatas.size()-1)+"张");
			caculateLetterValue();
		}else if(resultCode==10081){
			// A returned recipient replaces the current one; a missing extra leaves the current
			// one in place.
			currenPrisoner=(PrisonerResult) data.getSerializableExtra("data");
			if(currenPrisoner!=null){
			   receiver.setText(currenPrisoner.getNickName());
			}
		}else if(resultCode==10082){
			// Reloads the contacts, which also resets the recipient to the first contact.
			bindData();
		}else if(resultCode==10086){
			// Runs the full send checks again.
			sendLetter();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	
	/**
	 * Loads the user's contacts by mobile number. The first contact becomes the default recipient,
	 * and the add button then opens the contact list. With no contacts, the button opens the
	 * add-contact screen instead. Either listener is set only once a valid reply arrives.
	 */
	private void bindData(){
		RequestParams requestParams=new RequestParams();
		requestParams.put("mobile", Global.username);
		MyHttpClient.post("queryUserFrends", requestParams, new JsonHttpResponseHandler(){
			// Both failure overrides only defer to the library, so the recipient and the button
			// stay as they were.
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			/**
			 * 参数：response为解析得到的json对象
			 */
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				if (CheckUtil.checkResponse(response,SendLetterActivity.this)) {
					try {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<PrisonerResult>>() {}.getType();
						contactDatas = gson.fromJson(response.getString("content"), listType);
						
						if (contactDatas.size()>=1) {
							receiver.setText(contactDatas.get(0).getNickName());
							currenPrisoner=contactDatas.get(0);
							addContactBtn.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(SendLetterActivity.this,ContactListActivity.class);
									ContactListActivity.fromPage=ContactListActivity.fromSendLetter;
									SendLetterActivity.this.startActivityForResult(intent, 1);
								}
							});
						}
						else {
							addContactBtn.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(SendLetterActivity.this,AddContactActivity.class);
									SendLetterActivity.this.startActivityForResult(intent, 1);
								}
							});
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
	
	
	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored, so one press cannot start two sends.
		if(!CheckUtil.isFastClick()){
			switch (v.getId()) {
			case R.id.cancel_btn:
				if(Global.bhsFlag){
					ToolUtil.openBHS(this, "20002");
				}
				finish();
				break;
			case R.id.ok_btn:
				sendLetter();
				break;
			default:
				break;
			}
		}
		
	}

	private void sendLetter(){
		String letterContent=letterContentTxt.getText().toString();
		// A size of 1 means only the add placeholder is present, so the letter has no text and no
		// pictures. The checks run in order: content, recipient, prices, balance.
		if(CheckUtil.isEmpty(letterContent)&&diskImageDatas.size()==1){
			Toast.makeText(SendLetterActivity.this, getString(R.string.letter_send_error_1), Toast.LENGTH_LONG).show();	
			return;
		}else if(currenPrisoner==null){
			Toast.makeText(SendLetterActivity.this, getString(R.string.letter_send_erorr_2), Toast.LENGTH_LONG).show();
			return;
		}else if(spendMoney==null){// the prices have not come: they are asked for again
			Toast.makeText(SendLetterActivity.this, R.string.get_valuation_error, Toast.LENGTH_SHORT).show();
			getValuationRules();
			return;
		}else if(spendMoney.compareTo(Global.familyData.getMoney())>0){//如果花费金额大于账户余额。
			lackMoney();
			return;
		}
		valueInfo();
	}
	
	
	
	/**
	 * Asks the user to confirm the fee. Only the positive button goes on to payAndSend; the
	 * negative button or a back press leaves the letter unsent.
	 */
	private void valueInfo() {
		AlertDialog.Builder alterDialog = new AlertDialog.Builder(this);
		alterDialog.setMessage(String.format(getString(R.string.letter_pay_warn),spendMoney.toString(),getString(R.string.unit)));
		alterDialog.setCancelable(true);
		alterDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				payAndSend();
						
			}
		});
		alterDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(Global.bhsFlag){
					ToolUtil.openBHS(SendLetterActivity.this, "20003");
				}
				dialog.cancel();
			}
		});
		alterDialog.show();
	}
	
	
	private void payAndSend(){
		//弹出发信中的对话框
		progressDialog=new ProgressDialog(SendLetterActivity.this);
		progressDialog.setMessage(getString(R.string.letter_sending));
		progressDialog.setCancelable(false);
		progressDialog.show();
		// More than one entry means at least one picture besides the placeholder. The pictures are
		// uploaded first so that their upload results can be put into the letter.
		if(diskImageDatas.size()>1){//说明有图片
			uploadImages();
		}else{
			sendText();
		}
	}
	
	/**
	 * Posts a text-only letter, addressed by the recipient's prison id, name and number.
	 */
	private void sendText(){
		RequestParams params = new RequestParams();
		params.put("mobile", Global.username);
		params.put("prisonId", currenPrisoner.getPrisonId());
		params.put("prisonerName", currenPrisoner.getNickName());
		params.put("prisonerSnumber", currenPrisoner.getSnumber());
		params.put("content", letterContentTxt.getText().toString());
		MyHttpClient.post("writeLetters", params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// Every callback dismisses and clears the dialog, because payAndSend made
						// it non-cancellable.
						if(progressDialog!=null){
							progressDialog.dismiss();
							progressDialog=null;
						}
						
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						if(progressDialog!=null){
							progressDialog.dismiss();
							progressDialog=null;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						if (CheckUtil.checkResponse(response,SendLetterActivity.this)) {
							if(progressDialog!=null){
								progressDialog.dismiss();
								progressDialog=null;
							}
							// On success the fee is passed to the info fragment, if one exists,
							// result 1010 is set for the caller, and the screen closes.
							if(Global.myInfoFragment!=null){
								Global.myInfoFragment.writeLetter(spendMoney);
							}
							Intent intent = new Intent();
							setResult(1010, intent);
							finish();
						}else{
							if(progressDialog!=null){
								progressDialog.dismiss();
								progressDialog=null;
							}
							// A refused reply is handled as a balance problem, and the user is
							// offered recharging.
							lackMoney();
						}
					}					
				});
	
	}
	/*
    发布图文消息，参数是mobile、prisonId、prisonerName、prisonerSnumber、pictures、content。
 */
	private void sendTextAndImage(List<MultiUploadResult> uploadList){
		// Builds the same request as sendText, plus the upload results joined into one pictures
		// string by ToolUtil.converListToStr.
		RequestParams params = new RequestParams();
		params.put("mobile", Global.username);
		params.put("prisonId", currenPrisoner.getPrisonId());
		params.put("prisonerName", currenPrisoner.getNickName());
		params.put("prisonerSnumber", currenPrisoner.getSnumber());
		params.put("pictures", ToolUtil.converListToStr(uploadList));
		params.put("content", letterContentTxt.getText().toString());
		MyHttpClient.post("writeLetters", params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						if(progressDialog!=null){
							progressDialog.dismiss();
							progressDialog=null;
						}
						
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						if(progressDialog!=null){
							progressDialog.dismiss();
							progressDialog=null;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						if (CheckUtil.checkResponse(response,SendLetterActivity.this)) {
							if(progressDialog!=null){
								progressDialog.dismiss();
								progressDialog=null;
							}
							if(Global.myInfoFragment!=null){
								Global.myInfoFragment.writeLetter(spendMoney);
							}
							Intent intent = new Intent();
							setResult(1010, intent);
							finish();
						}else{
							if(progressDialog!=null){
								progressDialog.dismiss();
								progressDialog=null;
							}
							lackMoney();
						}
						
					}
					
				});
	
	}
	
	
	
	
	/**
	 * Offers to open RechargeActivity; whatever that screen returns is handled in onActivityResult
	 * according to its resultCode.
	 */
	private void lackMoney(){
		AlertDialog.Builder alterDialog = new AlertDialog.Builder(this);
		alterDialog.setMessage(getString(R.string.lack_money));
		alterDialog.setCancelable(true);
		alterDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(SendLetterActivity.this,RechargeActivity.class);
				startActivityForResult(intent, 1);
			 }
		});
		alterDialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which){
				 dialog.cancel();
			 }
		});
		alterDialog.show();
	}
	
	
	
	
	/*图片处理*/
	
	
	
	  /**
     * 读取图片属性：旋转的角度
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public  int readPictureDegree(String path) {
        // Maps the EXIF orientation tag to degrees. A missing, normal or mirrored orientation
        // gives 0, and an unreadable file is logged and also gives 0.
        int degree  = 0;
        try {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
        } catch (IOException e) {
                e.printStackTrace();
        }
        return degree;
    }
    
    /**
     * 旋转图片
     * @param angle
     * @param bitmap 源图片
     * @return Bitmap 正确显示方向的图片
     */
    public Bitmap rotaingImageView(int angle , Bitmap bitmap) {
//旋转图片 动作
            Matrix matrix = new  Matrix();
            // Returns a new, filtered, rotated bitmap, leaving the source bitmap to the caller.
            matrix.postRotate(angle);
            // 创建新的图片
            return Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);

    }

    /**
     * 压缩图片
     *
     * @param localStrPath
     * @return
     */
    private String compressImage(String localStrPath) {
        // 读取图片角度，如果存在旋转角度，那么需要必须旋转回来，否则上传到服务器角度就不对了
        int degree = readPictureDegree(localStrPath);
        // 压缩图片到1M左右
        byte[] imgb = BitmapUtils.compressBitmap(1000000, localStrPath);

        // A null result from compressBitmap means compression failed, and the original path is
        // returned.
        if (imgb != null) {
                Bitmap bmPhoto = BitmapUtils.Bytes2Bimap(imgb);

                // Rotation is applied after decoding the compressed bytes, so the saved copy is
                // upright without relying on its EXIF data.
                if (Math.abs(degree) > 0) {
                        bmPhoto = rotaingImageView(degree , bmPhoto);
                }

                if (bmPhoto != null) {
                        try {
                                // The copy is saved under a random UUID so copies of different
                                // pictures do not clash, and the bitmap is recycled once it is
                                // written.
                                String strTempPhotoPath = BitmapUtils.saveFile(bmPhoto,
                                                UUID.randomUUID() + ".jpeg");
                                if( bmPhoto != null){
                                	bmPhoto.recycle();
                                }
                        // Only a non-empty saved path replaces the original; on any failure the
                        // uncompressed file is uploaded instead.
                        if (strTempPhotoPath != null&& !"".equals(strTempPhotoPath)) {
                                localStrPath = strTempPhotoPath;
                        }
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
        }
    return localStrPath;
    }
/*
 图片处理结束
 */
  
	
	
	
	private void uploadImages(){
		// Makes one file per picture, leaving out the trailing placeholder and keeping the grid's
		// order.
		File[] files=new File[diskImageDatas.size()-1];
		for (int i = 0; i < diskImageDatas.size()-1; i++) {
			
			files[i]=new File(compressImage(diskImageDatas.get(i).path));
		}
		
		RequestParams params = new RequestParams();   	  
		try {
			// Adding a File array can throw FileNotFoundException when a file is missing; that
			// case is caught below.
			params.put("UpImgFiles", files);
			MyHttpClient.post("uploadImages",params,new JsonHttpResponseHandler(){								
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						progressDialog.dismiss();
						progressDialog=null;
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						progressDialog.dismiss();
						progressDialog=null;
					}
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {	
						try {
							if(CheckUtil.checkResponse(response, SendLetterActivity.this)){				
							Type listType = new TypeToken<List<MultiUploadResult>>() {}.getType();
							Gson gson = new Gson();
							List<MultiUploadResult> uploadList=gson.fromJson(response.getString("content"), listType);
						    // The upload results go straight to sendTextAndImage, which keeps the
						    // dialog open until the letter post finishes.
						    sendTextAndImage(uploadList);
						    return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						} 
						// A refused or unreadable answer ends the sending too.
						progressDialog.dismiss();
						progressDialog=null;
					}
					});
		} catch (FileNotFoundException e1) {			
			e1.printStackTrace();
			// A picture file is gone: nothing is sent.
			progressDialog.dismiss();
			progressDialog=null;
		}
		
		
	}
	
	/**
	 * Draws diskImageDatas in the grid. The constructor stores the activity's list object itself,
	 * so the activity's changes show on the next redraw.
	 */
	class ImageAdapter extends BaseAdapter {
		private List<DiskImage> listItems;
		private LayoutInflater inflater;
		private Context mContext;
		
		public ImageAdapter(List<DiskImage> listItems,Context mContext) {
			this.listItems = listItems;
			this.mContext=mContext;
			inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A holder is created and tagged only for new cells; recycled cells reuse theirs.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.image_grid_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				viewHolder.image.setScaleType(ScaleType.CENTER_CROP);	
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Visibility is reset because a recycled cell may previously have been the hidden
			// placeholder.
			viewHolder.image.setVisibility(View.VISIBLE);
			
			if(listItems.get(position).path.equals("add_image")){
				viewHolder.image.setImageResource(R.drawable.add_pic);
				// A placeholder at position 8 or later means eight pictures come before it, so the
				// add cell is hidden but keeps its space.
				if(position>=8){//已有8张图片时隐藏添加按钮
					viewHolder.image.setVisibility(View.INVISIBLE);
				}
			}else{
				if(!CheckUtil.isEmpty(listItems.get(position).path))
				    Global.loader.displayImage("file://" + listItems.get(position).path, viewHolder.image, Global.options);
			}		
			return convertView;
		}	
		
		/**
		 * Caches the cell's ImageView so getView does not have to look it up again.
		 */
		public final class ViewHolder {
			public ImageView image;
		}
	}
	
}
