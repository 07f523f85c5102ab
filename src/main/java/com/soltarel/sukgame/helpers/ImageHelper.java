/*
 * Loads images for the UI: JPG and PNG files from the app's asset folders by base name, and
 * rating-status drawables from resources by a numeric status. When a file can't be opened, both
 * asset loaders print the stack trace and return null.
 */
package com.soltarel.sukgame.helpers;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.soltarel.sukgame.R;
import com.soltarel.sukgame.SukGameApplication;

import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {
  public static Drawable getJpgDrawable(String imgName){
    Drawable d = null;
    try {
      // The name carries no extension; for example "abc" opens jpg/abc.jpg in the assets.
      InputStream ims = SukGameApplication.getContext().getAssets().open(String.format("jpg/%s.jpg", imgName));
      d = Drawable.createFromStream(ims, null);
      ims.close();
    } catch(IOException ex) {
      ex.printStackTrace();
      return null;
    }
    return d;
  }

  public static Drawable getPngDrawable(String imgName){
    Drawable d = null;
    try {
      InputStream ims = SukGameApplication.getContext().getAssets().open(String.format("png/%s.png", imgName));
      d = Drawable.createFromStream(ims, null);
      ims.close();
    } catch(IOException ex) {
      ex.printStackTrace();
      return null;
    }
    return d;
  }

  public static Drawable getRatingStatus(int status){
    Resources res = SukGameApplication.getContext().getResources();
    Drawable d;
    switch (status){
      case 0:
        d = res.getDrawable(R.drawable.rating_status_0);
        break;
      case 1:
        d = res.getDrawable(R.drawable.rating_status_1);
        break; 
      case 2:
          d = res.getDrawable(R.drawable.rating_status_2);
        break;
      case 3:
          d = res.getDrawable(R.drawable.rating_status_3);
        break;
      // Any status outside 0 to 3, negative values included, reuses the status-3 drawable.
      default:
          d = res.getDrawable(R.drawable.rating_status_3);
        break;
    }
    return d;
  }
}
