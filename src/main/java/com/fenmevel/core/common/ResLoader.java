/*
 * Looks up Android resource IDs by type and name at run time instead of through compiled R
 * constants. A lazily created singleton holds an application context, and its per-type helpers
 * (layout, id, drawable and so on) pass a type constant and a name to getResId, which asks
 * Resources.getIdentifier against the package of Utils.getContext(). getResourceId is the strict
 * variant that throws when nothing matches, the styleable helpers read generated R classes through
 * reflection, and batch resolves a map of SocializeResource entries in one pass.
 */
package com.fenmevel.core.common;

import android.content.Context;
import android.content.res.Resources;

import com.fenmevel.core.utils.Utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 获取资源文件ID
 */

public class ResLoader {
    private static final String DEFAULT_PACKAGE_NAME = "com.yijiu.sdk";
    private Map<String, Integer> map = new HashMap<>();
    private Map<String, SocializeResource> mResources;
    private Context mContext;
    private static ResLoader R;

    public static final String ANIM = "anim";

    public static final String ARRAY = "array";

    public static final String LAYOUT = "layout";

    public static final String ID = "id";

    public static final String DRAWABLE = "drawable";

    public static final String STYLE = "style";

    public static final String STRING = "string";

    public static final String COLOR = "color";

    public static final String DIMEN = "dimen";

    public static final String RAW = "raw";

    public static final String STYLEABLE = "styleable";

    /**
     * Only the first call creates the instance; later calls return it unchanged.
     */
    public static synchronized ResLoader get() {
        if (R == null) {
            R = new ResLoader(Utils.getContext());
        }
        return R;
    }

    /**
     * The context is used only when no instance exists yet; after that the same instance comes
     * back whatever context is passed.
     */
    public static synchronized ResLoader get(Context context) {
        if (R == null) {
            R = new ResLoader(context);
        }
        return R;
    }

    public int layout(String value){
        return getResId(mContext,LAYOUT,value);
    }

    public int id(String value){
        return getResId(mContext,ID,value);
    }

    public int drawable(String value){
        return getResId(mContext,DRAWABLE,value);
    }

    public int style(String value){
        return getResId(mContext,STYLE,value);
    }

    public int string(String value){
        return getResId(mContext,STRING,value);
    }

    /**
     * Resolves the name through string() and reads the text from the held application context.
     */
    public String getString(String value){
        return mContext.getString(string(value));
    }

    public int color(String value){
        return getResId(mContext,COLOR,value);
    }

    public int dimen(String value){
        return getResId(mContext,DIMEN,value);
    }

    public int raw(String value){
        return getResId(mContext,RAW,value);
    }

    public int anim(String value){
        return getResId(mContext,ANIM,value);
    }

    public int styleable(String value){
        return getResId(mContext,STYLEABLE,value);
    }

    public int array(String value){
        return getResId(mContext,ARRAY,value);
    }

    private ResLoader(Context context) {
        // Stores the application context, so the singleton does not keep a shorter-lived context
        // such as an Activity passed to get(Context).
        mContext = context.getApplicationContext();
    }

    private ResLoader(Context context , Map<String, SocializeResource> res) {
        mResources = res;
        mContext = context;
    }

    /**
     * The direct path and the fallback both end in getResId(type, value), so the result is what
     * getIdentifier reports for the package of Utils.getContext(), with 0 when nothing matches.
     */
    private static int getResId(Context context,String type,String value){

        try {
            return getResId(type,value);
        }catch (RuntimeException runtimeException){

            int resId = getDefaultResId(type, value);

            return resId;
        }
    }

    /**
     * Resolves against the given context's own package. When getIdentifier reports no match it
     * throws a RuntimeException whose message names the package, type and name, so callers get an
     * error instead of an unusable 0.
     */
    public static int getResourceId(Context context, String resourceType, String name) {
        Resources res = context.getResources();

        int id = res.getIdentifier(name, resourceType, context.getPackageName());
        if (id <= 0) {
            throw new RuntimeException("获取资源ID失败:(packageName=" + context.getPackageName() + " type=" + resourceType + " name=" + name);
        }

        return id;
    }

    private static String packageName;

    /**
     * Sets the value getDefaultPackageName returns; a null or blank value makes it fall back to
     * DEFAULT_PACKAGE_NAME.
     */
    public static void setDefaultPackageName(String packageName) {
        ResLoader.packageName = packageName;
    }

    /**
     * 根据默认包名获取
     *
     * @param resourceType
     * @param name
     * @return
     */
    public static int getDefaultResId(String resourceType, String name) {

        return getResId(getDefaultPackageName(), resourceType, name);
    }

    private static String getDefaultPackageName() {

        if (packageName == null || packageName.trim().length() == 0) {
            return DEFAULT_PACKAGE_NAME;
        }
        return packageName;
    }

    public static int getResId(String packageName, String resType, String name) {

        return getResId(resType, name);
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists, and this method
     * passes that 0 through instead of throwing.
     */
    public static int getResId(String resType, String name) {
        int ret = Utils.getContext().getResources().getIdentifier(name, resType,
                Utils.getContext().getPackageName());

        return ret;
    }
    public static String getString(Context mContext, String id){
        return mContext.getString(getResourceId(mContext, STRING,id));
    }

    /**
     * Fills in mId for every entry and marks it completed; a null map is returned as is. Because
     * getResourceId throws on a missing resource, one unknown entry stops the loop and leaves the
     * entries after it unfilled.
     */
    public synchronized Map<String, SocializeResource> batch() {
        if (mResources == null)
            return mResources;
        Set<String> set = mResources.keySet();
        for (String key : set) {
            SocializeResource item = mResources.get(key);
            item.mId = getResourceId(mContext, item.mType, item.mName);
            item.mIsCompleted = true;
        }
        return mResources;
    }

    /**
     * 通过反射获取自定义样式的属性值
     * @param context
     * @param type
     * @param name
     * @return
     */
    public static int getStyleableFieldId(Context context,String type,String name){

        // Styleable field names join the styleable name and the attribute with an underscore. For
        // example, type "MyView" and name "textColor" look up MyView_textColor inside the nested
        // class named styleable of <package>.R.
        String clazzString = context.getPackageName()+".R";

        String fieldName = type+"_"+name;

        try{

            Class<?> clzz = Class.forName(clazzString);

            Class<?>[] classes = clzz.getClasses();

            for (Class<?> c : classes) {

                String className = c.getSimpleName();

                if (className.equals(STYLEABLE)) {
                    Field[] fields = c.getFields();
                    for (Field f : fields) {
                        if (f.getName().equals(fieldName)) {
                            return (Integer) f.get(null);
                        }
                    }
                }
            }

        }catch (Throwable e){
            // Any reflection failure, including a missing R class, is printed and ends in the 0
            // below, the same value as no matching field.
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 通过内部的属性名，获取属性字段
     * @param context
     * @param field
     * @return
     */
    public static int[] getStyleableArrts(Context context,String field){
        return getResourceDeclareStyleableIntArray(context, field);
    }

    public static int[] getStyleableArrts(String field){
        return getResourceDeclareStyleableIntArray(null, field);
    }


    /**
     * With no context, R$styleable is looked up under DEFAULT_PACKAGE_NAME. The field named
     * exactly name is returned as its int array, and null covers both a missing field and any
     * reflection error.
     */
    private static final int[] getResourceDeclareStyleableIntArray(Context context, String name) {
        try {
            String rName = context == null? DEFAULT_PACKAGE_NAME : context.getPackageName();
            Class rClass = Class.forName(rName + ".R$styleable");
            Field[] fields = rClass.getFields();

            for (Field f : fields) {
                if (f.getName().equals(name)) {
                    return (int[]) f.get(null);
                }
            }


        }catch (Throwable e){
            e.printStackTrace();
        }

        return null;
    }


    /**
     * One resource requested from batch: the caller sets mType and mName, and batch writes the
     * resolved mId and sets mIsCompleted.
     */
    public static class SocializeResource {
        public SocializeResource(String type, String name) {
            mType = type;
            mName = name;
        }

        public String mType;

        public String mName;

        public int mId;

        public boolean mIsCompleted = false;

    }
}
