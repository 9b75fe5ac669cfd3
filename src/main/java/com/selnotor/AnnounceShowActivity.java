/*
 * Shows one Announce received in the launching Intent as a serializable extra under the key
 * "data". onCreate loads the layout, then bindView looks up the widgets and sets up the toolbar,
 * then bindData fills them in. bindData must run after bindView because it writes into the view
 * fields that bindView assigns. Tapping the cancel label closes the screen.
 */
package com.selnotor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotor.mymodel.Announce;

public class AnnounceShowActivity extends Activity{

    private Announce announce;
    private TextView titleTxt, contentTxt, dateTxt, cancelTxt, okTxt, toolbarTitleTxt;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_announce);
        // A missing extra gives null, which bindData handles; an extra of another Serializable
        // type makes this cast throw ClassCastException.
        announce = (Announce)this.getIntent().getSerializableExtra("data");
        bindView();
        bindData();
    }
    private void bindView(){
        cancelTxt = (TextView)this.findViewById(R.id.cancel_btn);
        cancelTxt.setText("返回");
        okTxt = (TextView)this.findViewById(R.id.ok_btn);
        toolbarTitleTxt = (TextView)this.findViewById(R.id.title);
        toolbarTitleTxt.setText("详情");
        // Hiding the confirm label leaves the back action as the only toolbar control.
        okTxt.setVisibility(View.GONE);
        titleTxt = (TextView)this.findViewById(R.id.anncounce_title);
        contentTxt = (TextView)this.findViewById(R.id.content);
        image = (ImageView)this.findViewById(R.id.image);
        dateTxt = (TextView)this.findViewById(R.id.date);
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnounceShowActivity.this.finish();
            }
        });
    }
    private void bindData(){
        // With no announce, every view keeps the content defined in the layout.
        if(null != announce){
            titleTxt.setText(announce.getTitle());
            contentTxt.setText(announce.getContent());
            // The picture comes from a packaged resource id carried by the announce, not from a
            // download.
            image.setImageResource(announce.getPicResId());
            dateTxt.setText(announce.getPublishDate());
        }
    }
}
