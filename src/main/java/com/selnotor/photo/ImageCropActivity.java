/*
 * Lets the user crop the picture whose path arrives as the picturePath extra, and returns the
 * result to the caller. A crop click clips the bitmap from ClipImageLayout, and saveImage writes
 * it as a PNG with a random UUID name. compressImage then writes a compressed copy, and that path
 * goes back as the path extra with result code 10085.
 */
package com.selnotor.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selnotor.R;
import com.selnotor.photo.crop.ClipImageLayout;
import com.selnotor.utils.CheckUtil;

import java.io.IOException;
import java.util.UUID;

public class ImageCropActivity extends Activity {
    private ClipImageLayout mClipImageLayout;
  
    private TextView tvCrop, tvCancel;
    private String picturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_crop_screen);
  
        Intent intent = getIntent();
        if (intent != null) {
            picturePath = intent.getStringExtra("picturePath");
        }
  
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        mClipImageLayout.setImage(picturePath);
  
        tvCrop = (TextView) findViewById(R.id.tv_ok);
        tvCrop.setOnClickListener(new View.OnClickListener() {
  
            @Override
            public void onClick(View v) {
                // isFastClick screens out quick repeated taps, so a double tap does not clip, save
                // and finish twice.
                if(!CheckUtil.isFastClick()){
                    Bitmap bitmap = mClipImageLayout.clip();
                    String path = saveImage(bitmap);
                    // If saving failed, saveImage gives an empty string, which is passed on to
                    // compressImage unchanged.
                    String compressPath = compressImage(path);
                    Intent intent = new Intent();
                    intent.putExtra("path", compressPath);
                    setResult(10085, intent);
                    finish();
                }
            }
        });

        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                if(!CheckUtil.isFastClick()){
                    finish();
                }
            }
        });
    }

    /**
     * 保存图片并返回文件路径，失败时返回空字符串
     */
    private String saveImage(Bitmap bmPhoto) {
        // Stays empty when the bitmap is null, when the write throws, or when saveFile returns
        // null or an empty path.
        String localStrPath = "";
        if (bmPhoto != null) {
            try {
                String strTempPhotoPath = BitmapUtils.saveFile(bmPhoto, UUID.randomUUID() + ".png");

                if (bmPhoto != null) {
                    // The bitmap is recycled as soon as it is written, so it must not be used
                    // after this call.
                    bmPhoto.recycle();
                }

                if (strTempPhotoPath != null && !"".equals(strTempPhotoPath)) {
                    localStrPath = strTempPhotoPath;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return localStrPath;
    }

    /**
     * 压缩图片并返回新文件路径，失败时返回原路径
     */
    private String compressImage(String localStrPath) {
        // A null result means nothing was compressed, and the path passed in is returned as it is.
        byte[] compressBitmap = BitmapUtils.compressBitmap(10000, localStrPath);
        if (compressBitmap != null) {
            Bitmap bmPhoto = BitmapUtils.Bytes2Bimap(compressBitmap);
            if (bmPhoto != null) {
                try {
                    String strTempPhotoPath = BitmapUtils.saveFile(bmPhoto, UUID.randomUUID() + ".png");

                    if (bmPhoto != null) {
                        bmPhoto.recycle();
                    }

                    if (strTempPhotoPath != null && !"".equals(strTempPhotoPath)) {
                        // Only a successful second write replaces the path; on any failure the
                        // caller still gets the uncompressed file.
                        localStrPath = strTempPhotoPath;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return localStrPath;
    }
}
