/*
 * Lets the user crop and rotate the picture at the PATH extra, then returns the result as a new
 * JPEG. onCreate reads the extras, init decodes the bitmap and hands it to WImageSelectView, and
 * localDir is created for saveToLocal. Confirming writes the view's result into localDir and
 * returns its path as the PATH result extra with RESULT_OK; cancel finishes without setting a
 * result.
 */
package com.hj.ibar.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hj.ibar.R;
import com.hj.ibar.data.LData;
import com.hj.ibar.utils.AbFileUtil;
import com.hj.ibar.view.WImageSelectView;

import java.io.File;
import java.io.FileOutputStream;

public class CropImageAct extends Activity implements View.OnClickListener
{
    private WImageSelectView mSelect;
    private ImageView mSave;
    private ImageView mCancel;
    private ImageView rotateLeft;
    private ImageView rotateRight;
    private Bitmap mBitmap;
    /**
     * Replaced in onCreate by the PATH extra before init reads it.
     */
    private String mPath = "CropImageActivity";
    /**
     * Arrives as a string and is parsed to an int in init; a missing extra means 0.
     */
    private String orientation;
    public File localDir = null;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        mPath = getIntent().getStringExtra("PATH");
        orientation = getIntent().getStringExtra("orientation");
        setContentView(R.layout.view_crop);
        init();
        
        //加载缓存文件夹
        localDir = new File(AbFileUtil.getImageDownFullDir());
        if(!localDir.exists()){
        	localDir.mkdirs();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The decoded bitmap belongs to this screen, so it is recycled here when the screen is
        // destroyed.
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
            System.gc();
        }
    }

    private void init()
    {
        File file = new File(mPath);
        try
        {
            // The size argument is the screen width from LData; a non-numeric orientation throws
            // and takes the catch path below.
            mBitmap = AbFileUtil.getBitmapFromSD(file, LData.WIDTH, orientation != null ? Integer.parseInt(orientation) : 0);
            if (mBitmap == null)
            {
                Toast.makeText(this, "未找到图片", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            mSelect = (WImageSelectView) findViewById(R.id.select_view);
            int w = LData.WIDTH;
            int h = LData.HEIGHT;

            // The selection view gets the bitmap plus the screen width and height.
            mSelect.init(mBitmap, w, h);

            mSave = (ImageView) findViewById(R.id.okBtn);
            mCancel = (ImageView) findViewById(R.id.cancelBtn);
            rotateLeft = (ImageView) findViewById(R.id.rotateLeft);
            rotateRight = (ImageView) findViewById(R.id.rotateRight);
            mSave.setOnClickListener(this);
            mCancel.setOnClickListener(this);
            rotateLeft.setOnClickListener(this);
            rotateRight.setOnClickListener(this);
        }
        catch (Exception e)
        {
            Toast.makeText(this, "图片加载异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

	/**
	 * Names the file after the current time in milliseconds, writes JPEG at quality 50 and returns
	 * the full path, or null if writing fails; localDir must already be set by onCreate.
	 */
	public String saveToLocal(Bitmap bitmap)
	{
		// 文件名的创建 使用系统时间
		String fileName = System.currentTimeMillis() + ".jpg";
		// 创建文件
		String path = localDir + File.separator + fileName;

		try
		{
			// 转换成流
			FileOutputStream fos = new FileOutputStream(path);
			// 数据压缩
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.flush();
			fos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			path = null;
		}
		return path;
	}
    
    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.cancelBtn:
                finish();
                break;

            case R.id.rotateRight:
                mSelect.startRotate(90);
                break;

            case R.id.rotateLeft:
                // 270 degrees in the same sense as the right turn's 90 ends a quarter turn the
                // other way.
                mSelect.startRotate(270);
                break;
                
            case R.id.okBtn:
            	//保存
        		String path = saveToLocal(mSelect.getResult());
        		
            	Intent intent = new Intent();
            	// path is null if saving failed, yet the result is still RESULT_OK.
            	intent.putExtra("PATH", path);
            	setResult(RESULT_OK, intent);
            	finish();
                break;
            default :
                break;
        }
    }
}
