/*
 * Holds three row kinds as static nested types: an item with a title and thumbnail, a subheader
 * with a title, and a divider that carries no data.
 */
package com.soltarel.sukgame.models;

import android.graphics.drawable.Drawable;

public class DrawerData {

  public static class Item {
    private String title;
    private Drawable thumbDrawable;

    public Item(String title, Drawable thumbDrawable) {
      this.title = title;
      this.thumbDrawable = thumbDrawable;
    }

    public String getTitle() {
      return title;
    }

    public Drawable getThumbDrawable() {
      return thumbDrawable;
    }
  }

  public static class Subheader {
    private String title;

    public Subheader(String title) {
      this.title = title;
    }

    public String getTitle() {
      return title;
    }
  }

  /**
   * Has no fields; its type alone marks a separating row.
   */
  public static class Divider {
  }
}
