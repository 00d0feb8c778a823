/*
 * Application that holds, for the whole process, the parsed book catalog and the display metrics
 * used for layout. onCreate builds and parses the catalog, and getBook and getChapters hand its
 * results to activities. onTerminate clears it. The static density and screen size keep their
 * default values until loadDisplayMetrics is called with a WindowManager.
 */
package com.google.book.tianzhubian;

import android.app.Application;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.book.cache.BookCatalog;
import com.google.book.cache.BookInfo;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class App extends Application {
    /**
     * Defaults used until loadDisplayMetrics runs.
     */
    private static float density = 1.5f;
    private static int screenWidth = 320;
    private static int screenHeight = 480;
    private BookCatalog catalog;

    /**
     * Casts the given Application, throwing IllegalArgumentException for any other type.
     */
    public static App fromApplication(Application application) {
        if (!(application instanceof App)) {
            throw new IllegalArgumentException();
        }
        return (App) application;
    }

    public static void loadDisplayMetrics(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        density = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    public static float getDensity() {
        return density;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
    
    public final List getChapters(){
        return this.catalog.getChapters();
    }
    
    public final BookInfo getBook(){
        return this.catalog.getBook();
    }

    public void onCreate() {
        super.onCreate();
        this.catalog = new BookCatalog(this);
        try {
            // Parse errors are only printed. The catalog is kept, possibly with a null book or a
            // partial chapter list.
            this.catalog.parse();
        } catch (XmlPullParserException xppe) {
            xppe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

    }

    public void onTerminate() {
        super.onTerminate();
        this.catalog.clear();
        this.catalog = null;
    }
}
