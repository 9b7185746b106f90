/*
 * Reports whether the screen has a notch by trying three device-specific probes in turn and
 * answering true as soon as one says yes. Two probes load a class by name through the context's
 * class loader, scan its declared methods for a name match that ignores case, and invoke the first
 * match with the class as receiver. The third asks the package manager for a system feature. Every
 * probe catches its own failures and falls back to false (or a {0,0} size), and no state is kept,
 * so each call repeats the lookup.
 */
package com.pelranor.unityandroidbase;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class NotchUtil {
	public static boolean IsHasNotch(Context mContext)
	{
		// A null context returns false before any probe runs, since every probe dereferences it.
		if (mContext == null){
			Log.i("Unity","IsHasNotch mContext Is null");
			return false;
		}

        // The first probe to return true short-circuits the rest, so later probes run only when
        // earlier ones say no or fail.
        if (IsHuaweiNotch(mContext)){
            return true;
        }
        else if (IsOppoNotch(mContext)) {
            return true;
        }
        else if (IsVivoNotch(mContext)) {
            return true;
        }

		return false;
	}

	public static boolean IsHuaweiNotch(Context mContext) {
        try{
            ClassLoader cl = mContext.getClassLoader();
            // When the class is absent, loadClass throws ClassNotFoundException, which is caught
            // below, so the result is false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (HwNotchSizeUtil != null)
            {
                Method[] methods = HwNotchSizeUtil.getDeclaredMethods();
                if (methods  != null)
                {
                    for (int i = 0; i < methods.length; i++)
                    {
                        Method method_get = methods[i];
                        String methodName = method_get.getName();
                        // Matching by name instead of getMethod avoids needing the exact parameter
                        // list. The first declared method with this name wins.
                        if (methodName.equalsIgnoreCase("hasNotchInScreen"))
                        {
                            // Passing the class as receiver works only for a static method, where
                            // the receiver is ignored. The cast unboxes the result, so a null
                            // return throws and is caught below as false.
                            return (boolean) method_get.invoke(HwNotchSizeUtil);
                        }
                    }
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            Log.e("Unity", "hasNotchInScreen ClassNotFoundException");
        }
        catch (Exception e)
        {
            Log.e("Unity", "hasNotchInScreen Exception");
        }
        catch (Throwable e)
        {
        }
        // Also reached when the class loads but no declared method has the wanted name.
        return false;
    }

    public static int[] GetHuaweiNotchSize(Context mContext) {
        // The default returned on any failure, so callers get {0,0} instead of null.
        int[] result = {0,0};
        try{
            ClassLoader cl = mContext.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (HwNotchSizeUtil != null)
            {
                Method[] methods = HwNotchSizeUtil.getDeclaredMethods();
                if (methods  != null)
                {
                    for (int i = 0; i < methods.length; i++)
                    {
                        Method method_get = methods[i];
                        String methodName = method_get.getName();
                        if (methodName.equalsIgnoreCase("getNotchSize"))
                        {
                            // The array is returned as the invoked method gives it. Its length and
                            // meaning come from that method.
                            return (int[]) method_get.invoke(HwNotchSizeUtil);
                        }
                    }
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            Log.e("Unity", "getNotchSize ClassNotFoundException");
        }
        catch (Exception e)
        {
            Log.e("Unity", "getNotchSize Exception");
        }
        catch (Throwable e)
        {
        }
        return result;
    }

    public static boolean IsOppoNotch(Context mContext) {
        try {
            // hasSystemFeature returns false for an undeclared feature, so the negative case needs
            // no exception.
            return mContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            Log.e("Unity", "IsOppoNotch: exception");
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean IsVivoNotch(Context mContext) {
        try{
            ClassLoader cl = mContext.getClassLoader();
            Class fTFeatureClass = cl.loadClass("android.util.FtFeature");
            if (fTFeatureClass != null)
            {
                Method[] methods = fTFeatureClass.getDeclaredMethods();
                if (methods  != null)
                {
                    for (int i = 0; i < methods.length; i++)
                    {
                        Method method_get = methods[i];
                        String methodName = method_get.getName();
                        if (methodName.equalsIgnoreCase("isFeatureSupport"))
                        {
                            // The single argument is boxed and passed through invoke's varargs. If
                            // the matched method takes a different parameter list, invoke throws
                            // and the result is false.
                            return (boolean) method_get.invoke(fTFeatureClass, 0x00000020);
                        }
                    }
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            Log.e("Unity", "hasNotchInScreen ClassNotFoundException");
        }
        catch (Exception e)
        {
            Log.e("Unity", "hasNotchInScreen Exception");
        }
        catch (Throwable e)
        {
        }
        return false;
    }
}
