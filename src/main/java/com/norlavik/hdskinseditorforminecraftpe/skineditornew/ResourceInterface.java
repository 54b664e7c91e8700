/*
 * Exposes methods that JavaScript in a WebView can call. Each one forwards its arguments to the
 * single MyBlockClickListener supplied at construction.
 */
package com.norlavik.hdskinseditorforminecraftpe.skineditornew;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class ResourceInterface {

    public interface MyBlockClickListener {
        void onClickItem(String getBlockClass);

        void onClickBlock(String getColor);

        void onLoaded(int prop);

        void onTouchItem(String drag);

        void onTouchEnd();

        void getBitmapFromSkin(String data);

        void arrayOfPaint(String id, String color);
    }

    private MyBlockClickListener myBlockClickListener;

    public ResourceInterface(MyBlockClickListener myBlockClickListener) {
        this.myBlockClickListener = myBlockClickListener;
    }

    @JavascriptInterface
    public void stopLoad(int prop){
        myBlockClickListener.onLoaded(prop);
    }

    @JavascriptInterface
    public void getBitmapFromSkin(String skin){
        myBlockClickListener.getBitmapFromSkin(skin);
    }

    /**
     * Page-side names differ from listener names: getBlockClass maps to onClickItem, getColor to
     * onClickBlock, and stopLoad to onLoaded.
     */
    @JavascriptInterface
    public void getBlockClass(String c){
        myBlockClickListener.onClickItem(c);
    }

    @JavascriptInterface
    public void onTouchItem(String drag){
        myBlockClickListener.onTouchItem(drag);
    }

    @JavascriptInterface
    public void touchEnd(){
        myBlockClickListener.onTouchEnd();
    }

    @JavascriptInterface
    public void getBlockClassPaint(String id, String color){
        myBlockClickListener.arrayOfPaint(id, color);
    }

    @JavascriptInterface
    public void getColor(String c){
        myBlockClickListener.onClickBlock(c);
    }

    /**
     * Writes the page's message at error level under a fixed tag, and String.valueOf turns a null
     * message into the text null.
     */
    @JavascriptInterface
    public void Log(String myLog){
        Log.e("WebView Log: ",String.valueOf(myLog));
    }
}
