/*
 * Keeps decoded bitmaps in the Application object and attaches them to views that pages hand in.
 * Each image kind (two background slots, a logo, a sport text and a text image) pairs a bitmap
 * with its target view. A set method taking a resource id first unloads the old image, detaching
 * it from its view and then recycling it, then stores the new view and decodes the raw resource
 * onto it. A set method without an id, where one exists, attaches the bitmap already held to a new
 * view. The two background slots are separate, so replacing one never recycles the bitmap the
 * other shows.
 */
package com.ALVANIA;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class MyApp extends Application {
    private Bitmap background;
    private AbsoluteLayout bgimg;
    /**
     * bg and bg_b are static while their bitmaps are instance fields; unloadBackground tests bg
     * and then recycles background, which loadBackground(int) always sets together with it.
     */
    private static BitmapDrawable bg = null;
    
    private Bitmap background_b;
    private AbsoluteLayout al_bg;
    private static BitmapDrawable bg_b = null;
    
    private Bitmap logo;
    private ImageView logoiv;
    
    private Bitmap sportbtext;
    private ImageView sportbtextiv;
       
    private Bitmap text;
    private ImageView textiv;
    
    public void loadBackground(int id) 
    {
         // The raw resource stream is closed once decoded. bgimg must already be set, or the
         // last line throws NullPointerException.
         background = decodeRaw(id);
         bg = new BitmapDrawable(background);
         bgimg.setBackgroundDrawable(bg);
    }
    
    /**
     * Reattaches the drawable already loaded; if none is loaded, bg is null and the layout's
     * background is cleared.
     */
    public void loadBackground() 
    {
         bgimg.setBackgroundDrawable(bg);
    }
    
    /**
     * Detaches the drawable before recycling its bitmap, since a recycled bitmap can no longer be
     * drawn. bgimg is kept, so a later no-argument load targets the same layout.
     */
    public void unloadBackground() 
    {
         if (bgimg != null) 
         {
              bgimg.setBackgroundDrawable(null);
         }
         
         if (bg != null) 
         {
              background.recycle(); 
         }
         bg = null;
    }
    
    
    /**
     * Same as loadBackground(int) for the second slot; al_bg must already be set.
     */
    public void loadBackground_b(int id) 
    {
         background_b = decodeRaw(id);
         bg_b = new BitmapDrawable(background_b);
         al_bg.setBackgroundDrawable(bg_b);
    }
    
    public void loadBackground_b() 
    {
         al_bg.setBackgroundDrawable(bg_b);
    }
    
    public void unloadBackground_b() 
    {
         if (al_bg != null) 
         {
              al_bg.setBackgroundDrawable(null);
         }
         
         if (bg_b != null) 
         {
              background_b.recycle(); 
         }
         bg_b = null;
         
    }
 
    
    /**
     * logoiv must be set first, which setImage does.
     */
    public void loadBitmap(int id) 
    {
         logo = decodeRaw(id);
         logoiv.setImageBitmap(logo);
    }
    
    public void loadBitmap() 
    {
         logoiv.setImageBitmap(logo);
    }
    
    public void unloadBitmap() 
    {
         if (logoiv != null) 
         {
              logoiv.setImageBitmap(null);
         }
         if (logo != null) 
         {
              logo.recycle(); 
         }
         logo = null;
    }
    
    
    /**
     * This image has no no-argument reload; only setSportBTextImage loads it.
     */
    public void loadBTextBitmap(int id) 
    {
         sportbtext = decodeRaw(id);
         sportbtextiv.setImageBitmap(sportbtext);
    }

    public void unloadBTextBitmap() 
    {
         if (sportbtextiv != null) 
         {
             sportbtextiv.setImageBitmap(null);
         }
         if (sportbtext != null) 
         {
             sportbtext.recycle(); 
         }
         sportbtext = null;
    }
    
    public void loadTextBitmap(int id) 
    {
         text = decodeRaw(id);
         textiv.setImageBitmap(text);
    }
    
    public void loadTextBitmap() 
    {
         textiv.setImageBitmap(text);
    }
    
    public void unloadTextBitmap() 
    {
         if (textiv != null) 
         {
             textiv.setImageBitmap(null);
         }
         if (text != null) 
         {
             text.recycle(); 
         }
         text = null;
    }
    
    
    public void setBackground(AbsoluteLayout layout) 
    {
    	bgimg = layout;
    	loadBackground();
    }
    
    public void setBackground(AbsoluteLayout layout, int sourceid) 
    {
   	 	// Order matters: the old layout's background is cleared and its bitmap recycled before the
   	 	// new layout is stored and the new image decoded.
   	 	unloadBackground();
    	bgimg = layout;
    	loadBackground(sourceid);
    }
    
    public void setBackground_b(AbsoluteLayout layout, int sourceid) 
    {
   	 	unloadBackground_b();
    	al_bg = layout;
    	loadBackground_b(sourceid);
    }
    
    public void setBackground_b(AbsoluteLayout layout) 
    {
    	al_bg = layout;
    	loadBackground_b();
    }
    
    
    public void setImage(ImageView iv, int sourceid) 
    {
    	unloadBitmap();
    	logoiv=iv;
    	loadBitmap(sourceid);
    }
    
    /**
     * Shows the logo already decoded on a new view without decoding again; the previous view keeps
     * the same bitmap.
     */
    public void setImage(ImageView iv) 
    {
    	logoiv=iv;
    	loadBitmap();
    }
    
    
    public void setTextImage(ImageView iv, int sourceid) 
    {
    	unloadTextBitmap();
    	textiv=iv;
    	loadTextBitmap(sourceid);
    }
    
    public void setTextImage(ImageView iv) 
    {
    	textiv=iv;
    	loadTextBitmap();
    }
    
    public void setSportBTextImage(ImageView iv, int sourceid) 
    {
    	unloadBTextBitmap();
    	sportbtextiv=iv;
    	loadBTextBitmap(sourceid);
    }
    
    /** Decodes a raw resource and closes its stream. */
    private Bitmap decodeRaw(int id)
    {
         Bitmap decoded = null;
         try (InputStream in = getResources().openRawResource(id)) { decoded = BitmapFactory.decodeStream(in); }
         catch (IOException e) { }
         return decoded;
    }

}
