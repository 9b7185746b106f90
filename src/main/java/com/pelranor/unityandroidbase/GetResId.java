package com.pelranor.unityandroidbase;

import android.content.Context;

/**
 * Looks up a resource id by its name and type in the context's package; 0 when there is none.
 */
public class GetResId {
	public static int getResId_Drawable(Context context, String strName)
	{
		return getResId(context, strName, "drawable");
	}

	public static int getResId_Layout(Context context, String strName)
	{
		return getResId(context, strName, "layout");
	}

	public static int getResId_Id(Context context, String strName)
	{
		return getResId(context, strName, "id");
	}

	private static int getResId(Context context, String strName, String strType)
	{
		return context.getResources().getIdentifier(strName, strType, context.getPackageName());
	}
}
