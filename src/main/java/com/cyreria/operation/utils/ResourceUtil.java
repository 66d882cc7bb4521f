/*
 * Reads string, color and string-array resources, either through the application context from
 * SPLApplication.ctx() or through a context the caller passes, and supplies the main banner image
 * ids. The one-argument overloads need the application context to exist already.
 */
package com.cyreria.operation.utils;

import android.content.Context;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;

import java.util.ArrayList;
import java.util.List;

public class ResourceUtil {
    private ResourceUtil(){}
    /**
     * Builds a new mutable list on each call, in banner order 1 to 3, so callers may change it
     * freely.
     */
    public static  List<Integer> getBannerIds(){
        List<Integer> list = new ArrayList<>();
        list.add(R.mipmap.banner_main_1);
        list.add(R.mipmap.banner_main_2);
        list.add(R.mipmap.banner_main_3);
        return list;
    }

    public static String getString(int id) {
        return SPLApplication.ctx().getResources().getString(id);
    }

    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }
   public static int getColor(int id){
        return SPLApplication.ctx().getResources().getColor(id);
    }
   public static int getColor(Context ctx,int id){
        return ctx.getResources().getColor(id);
    }
    public static String[] getStringArrayRes(int id){
        return SPLApplication.ctx().getResources().getStringArray(id);
    }
}
