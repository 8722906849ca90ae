/*
 * Stand-in for the pelvomex MDM library's icon helper (com.pelvomex.mdm.library.AppIconUtils): draws a package's
 * launcher icon into a Bitmap for the status notification; null when the package or its icon can't be had.
 */
package com.pelvomex.mdm.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class AppIconUtils
{
	public static Bitmap getAppIcon(Context context, String packageName)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			Drawable icon = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
			if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null)
			{
				return ((BitmapDrawable) icon).getBitmap();
			}
			int width = Math.max(1, icon.getIntrinsicWidth());
			int height = Math.max(1, icon.getIntrinsicHeight());
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, width, height);
			icon.draw(canvas);
			return bitmap;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
