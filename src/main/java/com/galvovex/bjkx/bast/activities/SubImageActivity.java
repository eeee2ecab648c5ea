/*
 * Shows one image full-screen with step zoom. onCreate reads the screen size and the image
 * location from the launching intent. setImage then loads the image from the network, or as a
 * local bitmap when the string is not a valid URL, and enlarges a small image. It records the
 * resulting size as the zoom floor. The zoom buttons scale one shared layout params object by 1.5
 * per press, kept below twice the screen size and no smaller than that floor, and leaving the
 * activity clears the shared bitmap cache.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.core.cache.BitmapCacheManagerImpl;
import com.galvovex.bjkx.bast.log.Log;
import com.galvovex.bjkx.bast.utils.ImageUtil;
import com.galvovex.bjkx.bast.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class SubImageActivity extends Activity { 

    
    /**
     * Extra key under which callers pass the image location; onCreate reads the same literal.
     */
    public static final String EXTRA_DATA_KEY = "imageUrl";
    
    private Drawable image;
    private ImageView iv;
    
    
    
    /**
     * Factor applied per zoom step, both when enlarging a small image on load and on each button
     * press.
     */
    private final float zoomScale = 1.5F;
    private int screenWidth;
    private int screenHeight;
    /**
     * Size after the load-time enlargement; moreSmall never applies a step that takes both
     * dimensions below it.
     */
    private int imageOriWidth;
    private int imageOriHeight;
    /**
     * One params object, centred in its parent, that every zoom step mutates and reapplies to the
     * image view.
     */
    private RelativeLayout.LayoutParams imageRp;
    
    private ZoomControls zoomControls; 
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);        
        setContentView(R.layout.view_image);
        
        DisplayMetrics dm = getBaseContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
        String imageUrl = getIntent().getStringExtra("imageUrl");
        
        imageRp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageRp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        
        setImage(imageUrl);
        
        zoomControls = (ZoomControls)findViewById(R.id.zoomControls);
        // Zoom-out starts disabled because the image begins at its floor size.
        zoomControls.setIsZoomOutEnabled(false);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                moreBig();                
            } 
        });
        zoomControls.setOnZoomOutClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                moreSmall();                
            } 
        });
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // analytics
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // analytics
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapCacheManagerImpl manger = BitmapCacheManagerImpl.getInstance(this);
        // Cached bitmaps are dropped when the viewer closes.
        manger.clear(this);
    }

    public void  setImage(String url) {
        try {
            iv = (ImageView)findViewById(R.id.imageView);
            
            // getContent yields the stream for a network address; a string that is not a URL
            // throws MalformedURLException and falls to the local-file branch below.
            InputStream is = (InputStream) new URL(url).getContent();
            image = Drawable.createFromStream(is, "src name");
            
            is.close();
        }catch(MalformedURLException e) { 
            // open local image file
            Bitmap bitmap = ImageUtil.GetBitmapFromUrl(this, url);
            
            if(bitmap != null) {
                image = new BitmapDrawable(bitmap);
            }            
        }catch(Exception e){
            // Other failures, such as a network error, are logged and reported with a toast; image
            // is not assigned in that case.
            Log.w("Exc="+e);
            ToastUtil.ToastShort(getBaseContext(), R.string.z_no_view_image); 
        }

        if(image == null) {
            return;
        }
                       
        imageRp.width = image.getIntrinsicWidth();
        imageRp.height = image.getIntrinsicHeight();
        
        // Enlarges small images until they span at least 60% of the screen. For a 1080 px wide
        // screen the bound is 648, so a 300 px image becomes 450, then 675. An image without a
        // positive width is left at its own size.
        while(imageRp.width > 0 && imageRp.width < screenWidth * 0.6) {
            imageRp.width = Math.max((int) (imageRp.width * zoomScale), imageRp.width + 1);
            imageRp.height = (int) (imageRp.height * zoomScale);
        }
        // Recorded after enlargement, so the zoom-out floor is the displayed starting size rather
        // than the intrinsic size.
        this.imageOriWidth = imageRp.width;
        this.imageOriHeight = imageRp.height;
        
        iv.setLayoutParams(imageRp);
        // The drawable is set as background so it stretches to whatever size the layout params
        // give.
        iv.setBackgroundDrawable(image);
        
    }
    
    /**
     * With screenWidth 1080, width 1000 becomes 1500, which is under the 2160 cap and is applied.
     * Zoom-in is then disabled because the next step, 1500 × 1.5 = 2250, would pass 2160. A step
     * that reaches twice the screen in either dimension is not applied.
     */
    private void moreBig() {
        zoomControls.setIsZoomOutEnabled(true);
        
        int imageWidth = (int) (imageRp.width * zoomScale);
        int imageHeight = (int) (imageRp.height * zoomScale);
        
        if(imageWidth < screenWidth * 2 && imageHeight < screenHeight * 2){
            imageRp.width = imageWidth;
            imageRp.height = imageHeight;
        }
        if(imageWidth * 1.5f > screenWidth * 2 || imageHeight * 1.5f > screenHeight * 2){
            zoomControls.setIsZoomInEnabled(false);
        }
        iv.setLayoutParams(imageRp);
    }
    /**
     * With a floor width of 675, a width of 1012 divided by 1.5 gives 674. If the height is also
     * below its floor, both dimensions snap back to the floor. If only one dimension falls below,
     * the divided size is still applied. In both cases zoom-out is then disabled.
     */
    private void moreSmall() {
        zoomControls.setIsZoomInEnabled(true);
        
        int imageWidth = (int) (imageRp.width / zoomScale);
        int imageHeight = (int) (imageRp.height / zoomScale);
         
        if(imageWidth < this.imageOriWidth && imageHeight < this.imageOriHeight) {
            imageRp.width = this.imageOriWidth;
            imageRp.height = this.imageOriHeight;
        }else {
            imageRp.width = imageWidth;
            imageRp.height = imageHeight;
        }
        if(imageWidth < this.imageOriWidth || imageHeight < this.imageOriHeight){
            zoomControls.setIsZoomOutEnabled(false);
        }
        iv.setLayoutParams(imageRp);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
